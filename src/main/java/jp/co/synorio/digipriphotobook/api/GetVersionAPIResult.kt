/*
 * getVersion leaves every field null unless it decodes a successful response.
 */
package jp.co.synorio.digipriphotobook.api

class GetVersionAPIResult(
    var httpStatusCode: Int? = null, //　httpステータスコード
    var masterVersion: Int? = null, //　マスター用バージョン
    var appVersion: Int? = null, // アプリ用バージョン
    var templateUpdateDate: String?
){

}
