/*
 * Adds an increment to a shared running percentage and shows the new total.
 */
package jp.co.synorio.digipriphotobook.activity

import kotlin.jvm.internal.Ref

internal fun TitleEditAndPhotoSelectActivity.addSaveProgress(
    percentage: Ref.FloatRef,
    increasePercent: Float
) {
    // Changes the caller's ref in place, so 30 plus 10 shows 40.
    percentage.element += increasePercent
    showProgress(percentage.element)
}
