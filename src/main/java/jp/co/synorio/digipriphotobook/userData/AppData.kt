/*
 * Holds the master data version and a first-startup flag, true by default.
 */
package jp.co.synorio.digipriphotobook.userData

class AppData {
    //マスターデータのバージョン
    var masterDataVersion = 0f
    var isFirstStartup = true
}
