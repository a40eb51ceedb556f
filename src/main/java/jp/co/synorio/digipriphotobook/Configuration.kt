/*
 * Holds the API base path, the endpoint paths and the app version string.
 */
package jp.co.synorio.digipriphotobook

class Configuration {
    var apiPath:ApiPath = ApiPath()
    var apiBasePath = ""
    var appVersion = ""
}
