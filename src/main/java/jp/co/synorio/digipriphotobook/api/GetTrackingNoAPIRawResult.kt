package jp.co.synorio.digipriphotobook.api

/**
* 問い合わせ番号取得APIの結果
*/
class GetTrackingNoAPIRawResult(
        var tracking_no: String? = null,
)
