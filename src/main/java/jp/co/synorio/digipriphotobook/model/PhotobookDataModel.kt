/*
 * Models a whole photobook and is serialized by a Moshi-generated adapter. Title, page size code,
 * page count, cover data and body page list arrive through the constructor and are stored by the
 * init block. Album id, course, body design id and the cart ids start null and are set afterwards
 * by callers.
 */
package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.JsonClass

import jp.co.synorio.digipriphotobook.commonUtil.Cource

// フォトブックのデータモデル
@JsonClass(generateAdapter = true) // ←これあるとJSON変換用のコードが勝手に作られる．
class PhotobookDataModel(albumTitle: String, pageSizeCode: String, pageCount: Int, coverPageData: coverPageData, bodyPageData: List<bodyPageDataElem>) {
    var albumId: String? = null
    var albumTitle: String
    var pageSizeCode: String
    var pageCount: Int
    var course: Cource? = null
    var bodyDesignId: Int? = null
    // ---以下，カートに放り込むとき用
    var cartAdminId: Int? = null
    var cartDetailId: Int? = null
    var cartSetId: Int? = null


    /**
     * プロパティ（可変）
     */
    var coverPageData: jp.co.synorio.digipriphotobook.model.coverPageData
    var bodyPageData: List<jp.co.synorio.digipriphotobook.model.bodyPageDataElem>

    /**
     * The constructor takes plain parameters rather than properties, so this block is what assigns
     * the non-null fields.
     */
    init {
        this.albumTitle = albumTitle
        this.pageSizeCode = pageSizeCode
        this.pageCount = pageCount
        this.coverPageData = coverPageData
        this.bodyPageData = bodyPageData
    }
}
