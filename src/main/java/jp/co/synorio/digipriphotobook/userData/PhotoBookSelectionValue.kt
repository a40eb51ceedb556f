/*
 * Holds the photo book choices (size type, course, page count, cover and body design IDs), each
 * null until set.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.Cource

class PhotoBookSelectionValue {
    //サイズ区分タイプ
    var pageSizeType: String? = null
    //コース区分
    var cource: Cource? = null
    //ページ数
    var pageCount: Int? = null
    //表紙デザインID
    var coverDesignId: Int? = null
    //中身デザインID
    var bodyDesignId: Int? = null
}
