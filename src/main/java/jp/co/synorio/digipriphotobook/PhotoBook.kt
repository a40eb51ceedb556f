/*
 * Holds one photo book's page size type, dpi and background image index, together with its spread
 * pages and the assets the user selected.
 */
package jp.co.synorio.digipriphotobook

import java.util.ArrayList

import jp.co.synorio.digipriphotobook.commonUtil.CommonData

class PhotoBook(pageSizeType: CommonData.pageSizeType, dpi: Double, pageCount: Int, backgroundImageIndex: Int) {
    val pageSizeType: CommonData.pageSizeType
    val dpi: Double
    val backgroundImageIndex: Int
    var pagesData: ArrayList<SpreadPageObject> = arrayListOf()

    var selectedAssetList: ArrayList<PHAsset> = arrayListOf()

    init {
        this.pageSizeType = pageSizeType
        this.dpi = dpi
        this.backgroundImageIndex = backgroundImageIndex
        // Pages pair into spreads, so 24 pages would give spread indices 0 through 11.
        if (pageCount % 2 != 0) {
            Error("pageCount is invalid.")
        } else {
            for ((idx, _) in (0..(pageCount / 2 - 1)).withIndex()) {
            }
        }
    }
}
