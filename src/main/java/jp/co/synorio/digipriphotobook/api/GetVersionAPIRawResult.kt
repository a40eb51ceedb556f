/*
 * Mirrors the version endpoint's JSON keys for Moshi; getVersion reads only data_version,
 * app_version and template_update_date.
 */
package jp.co.synorio.digipriphotobook.api

class GetVersionAPIRawResult(
    var data_version : Int? = null, // Masterデータ バージョン
    var data_version_min : Int? = null, // Masterバージョンの最低バージョン
    var app_version: Int? = null, //　アプリで必要なMasterバージョン
    var app_version_min : Int? = null,// アプリの最低バージョン
    var template_update_date: String? //テンプレート更新日
)
