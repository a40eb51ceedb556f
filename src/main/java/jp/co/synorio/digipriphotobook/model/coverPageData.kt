package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.JsonClass

/**
 * 表紙編集のページ毎データ
 * @property coverDesignId： カバーデザインＩＤ
 * @property photoElements： 表紙にはめ込んだ画像（画像名、変形データ付き）
 * @property textElements： 表紙に入れた文字データ
 * @property stampElements： 表紙に貼ったシール
 * @property isKanpakeFileImageBroken： 完パケファイル画像が壊れているか
 */
@JsonClass(generateAdapter = true)
class coverPageData(
        var photoElements: MutableList<photoElementsElem>,
        var textElements: MutableList<textElementsElem>,
        var stampElements: MutableList<stampElementsElem>
) {
    /**
     * Null until a cover design is chosen; Moshi leaves it null when the JSON lacks the key.
     */
    var coverDesignId: Int? = null
    var kanpakeFileName: String? = null
    /**
     * Defaults to true, so broken is assumed until the flag is set to false.
     */
    var isKanpakeFileImageBroken: Boolean? = true
}
