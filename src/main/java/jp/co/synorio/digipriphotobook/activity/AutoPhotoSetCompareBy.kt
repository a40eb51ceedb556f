/*
 * Sorts photo elements by the raw value of their page position, ascending; elements at the same
 * position compare as equal.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.userData.PhotoElementView

internal class AutoPhotoSetCompareBy : Comparator<PhotoElementView> {
    override fun compare(o1: PhotoElementView, o2: PhotoElementView): Int {
        // ページ位置の昇順
        return compareValues(
            o1.pagePosition.rawValue,
            o2.pagePosition.rawValue
        )
    }
}
