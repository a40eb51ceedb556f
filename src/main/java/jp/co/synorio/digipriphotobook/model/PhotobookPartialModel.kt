/*
 * Mirrors the photobook model with every field nullable, using the partial cover and body page
 * classes.
 */
package jp.co.synorio.digipriphotobook.model

// フォトブックの部分データ
class PhotobookPartialModel {
    var albumId: String? = null
    var albumTitle: String? = null
    var pageSizeCode: String? = null
    var pageCount: Int? = null

    var coverPageData: PartialCoverPageData? = null
    var bodyDesignId: Int? = null
    var bodyPageData: List<PartialBodyPageData>? = null
}
