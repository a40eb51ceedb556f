/*
 * Decodes Configuration.plist once, when the companion is first accessed.
 */
package jp.co.synorio.digipriphotobook

class LoadedConfiguration {
    companion object {
        val configuration: Configuration = PlistDecoder("Configuration.plist").decode()
    }
}
