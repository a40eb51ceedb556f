/*
 * Lists character-set choices; urlHostAllowed is the only value defined.
 */
package jp.co.synorio.digipriphotobook.commonUtil

enum class CharacterSet {
    urlHostAllowed
}
