/*
 * Predicate that keeps photo elements on the right page, including those spanning both pages.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.PageSideType

object RightPhotoElementFilter: (PhotoElementData) -> Boolean {
    override fun invoke(it: PhotoElementData): Boolean {
        return it.pagePosition == PageSideType.right || it.pagePosition == PageSideType.both
    }
}
