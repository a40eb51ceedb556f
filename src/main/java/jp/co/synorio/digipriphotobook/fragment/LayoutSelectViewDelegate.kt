/*
 * Callback a tab uses to report the chosen layout and page side.
 */
package jp.co.synorio.digipriphotobook.fragment

import jp.co.synorio.digipriphotobook.commonUtil.PageSideType

interface LayoutSelectViewDelegate {
    fun didSelectLayout(elementsDataId: String, toPage: PageSideType)
}
