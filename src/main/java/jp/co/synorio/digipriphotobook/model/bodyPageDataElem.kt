/*
 * Moshi model, with a generated adapter, for one inner page: a layout ID and its photo, text and
 * stamp element lists, plus an image file name and a nullable broken flag that starts as true.
 */
package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class bodyPageDataElem (
    // 内ページレイアウトID
    var bodyLayoutId: String,
    // 写真要素
    var photoElements: List<photoElementsElem>,
    // テキスト要素
    var textElements: List<textElementsElem>,
    // スタンプ要素
    var stampElements: List<stampElementsElem>
) {
    // 「体裁画像パーツ」のファイル名
    var kanpakeFileName: String? = null
    // 上記画像が壊れている可能性があるか否か
    var isKanpakeFileImageBroken: Boolean? = true
}
