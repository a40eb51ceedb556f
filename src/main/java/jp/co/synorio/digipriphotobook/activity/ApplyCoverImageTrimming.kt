/*
 * Crops the cover bitmap held in a shared reference to a trimming rectangle given in cover-paper
 * units, then scales it to the activity's image view size and shows it. The reference is
 * overwritten at each step, so the caller sees the final bitmap. Both paths end by dismissing the
 * activity's indicator.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.graphics.Bitmap
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.size
import kotlin.jvm.internal.Ref

internal fun applyCoverImageTrimming(
    coverImage: Ref.ObjectRef<Bitmap?>,
    activity: PhotobookFullscreenPreviewActivity,
    coverPaperSizeWidth: Int,
    coverPaperSizeHeight: Int,
    trimmingLeft: Int,
    trimmingTop: Int,
    trimmingRight: Int,
    trimmingBottom: Int,
    coverImageView: UIImageView
) {

    // With no bitmap, a dialog leading home is shown and nothing is cropped.
    if (coverImage.element == null) {
        Common.displayGotoHomeDialog(
            activity as Activity,
            "画像の取得に失敗しました。",
            "もう一度お試しください。"
        )
        activity.dismissIndicator()
        return
    }

    // ratio between the image pixels and the cover paper size
    val scaleGapX: Float = coverImage.element!!.size.width.toFloat() / coverPaperSizeWidth
    // Paper units become pixels per axis. For example, a 2000-pixel-wide image on 1000-wide paper
    // gives 2, so trimming from 100 to 600 crops at x 200 with width 1000.
    val scaleGapY: Float = coverImage.element!!.size.height.toFloat() / coverPaperSizeHeight

    // crop
    coverImage.element = coverImage.element!!.cropping(
        CGRect(
            trimmingLeft * scaleGapX,
            trimmingTop * scaleGapY,
            (trimmingRight - trimmingLeft) * scaleGapX,
            (trimmingBottom - trimmingTop) * scaleGapY
        )
    )

    // scale to the image view size
    coverImage.element = Bitmap.createScaledBitmap(
        coverImage.element!!,
        activity.imageViewWidth.toInt(),
        activity.imageViewHeight.toInt(),
        true
    )

    coverImageView.setImageBitmap(coverImage.element)
    activity.dismissIndicator()
}
