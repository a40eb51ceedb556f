/*
 * Predicate that keeps text elements on the left page, including those spanning both pages.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.PageSideType

object LeftTextElementFilter: (TextElementData) -> Boolean {
    override fun invoke(it: TextElementData): Boolean {
        return it.pagePosition == PageSideType.left || it.pagePosition == PageSideType.both
    }
}
