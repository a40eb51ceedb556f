/*
 * Predicate that keeps text elements on the right page, including those spanning both pages.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.PageSideType

object RightTextElementFilter: (TextElementData) -> Boolean {
    override fun invoke(it: TextElementData): Boolean {
        return it.pagePosition == PageSideType.right || it.pagePosition == PageSideType.both
    }
}
