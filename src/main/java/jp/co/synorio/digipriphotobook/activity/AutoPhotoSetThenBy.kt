/*
 * Sorts in two levels: page position through the wrapped comparator, then photoIndex ascending,
 * used only when positions tie. For example, indices 2 and 0 at one position sort as 0, 2.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.userData.PhotoElementView

internal class AutoPhotoSetThenBy(private val thenBy: AutoPhotoSetCompareBy) : Comparator<PhotoElementView> {
    override fun compare(o1: PhotoElementView, o2: PhotoElementView): Int {
        val pagePos = thenBy.compare(o1, o2)
        return if (pagePos == 0) {
            compareValues(o1.photoIndex,
                o2.photoIndex
            )
        } else {
            pagePos
        }
    }
}
