/*
 * Holds two lists of spread page data, together with the shown spread index and page side, which
 * stay null until set.
 */
package jp.co.synorio.digipriphotobook.commonUtil

class HistoryData{
    var showSpreadIndex: Int? = null

    var isLeftPage: Boolean? = null

    var spreadPageDataBefore = ArrayList<SpreadPageData>()
    var spreadPageDataAfter = ArrayList<SpreadPageData>()

}
