/*
 * Predicate that keeps photo elements on the left page, including those spanning both pages.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.PageSideType

object LeftPhotoElementFilter: (PhotoElementData) -> Boolean {
    override fun invoke(it: PhotoElementData): Boolean {
        return it.pagePosition == PageSideType.left || it.pagePosition == PageSideType.both
    }
}
