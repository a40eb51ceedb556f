/*
 * Builds the right page of a body spread. It loads the spread bitmap by index, crops the part
 * right of the paper's centre line within the top, right and bottom trimming, and scales it to
 * half the preview width and the full preview height. It then adds it to the activity's constraint
 * layout, pinned to the right edge. The file read runs in the caller's context and all view work
 * on the main thread. A missing bitmap shows the go-home dialog and hides the indicator; otherwise
 * it ends by passing both page views to activity.setupBodyShadow.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.size
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * rightImageView must already hold a view. leftImageView is not drawn here; it is only passed on
 * for the shadow.
 */
class SetupBodyRightImageViewCoroutine(
    private val index: Int,
    private val activity: PhotobookFullscreenPreviewActivity,
    private val bodyPaperSizeWidth: Int,
    private val bodyPaperSizeHeight: Int,
    private val trimmingTop: Int,
    private val trimmingRight: Int,
    private val trimmingBottom: Int,
    private val rightImageView: Ref.ObjectRef<UIImageView>,
    private val leftImageView: UIImageView
) {

    suspend fun load() {
        val rightImage = Ref.ObjectRef<Bitmap>()
        rightImage.element = FileUtils.getBodyKanpakeImage(index)

        withContext(Dispatchers.Main) {


            if (rightImage.element == null) {
                Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
                activity.dismissIndicator()

                return@withContext
            }

            // The scale factors match the left page, so a 1000 px wide bitmap over a paper width
            // of 200 gives 10 px per unit.
            val rightImageWidth =
                rightImage.element!!.size.width.toFloat() * 2f / bodyPaperSizeWidth
            val rightImageHeight =
                rightImage.element!!.size.height.toFloat() / bodyPaperSizeHeight
            // The crop starts at x 0, and its width is how far trimmingRight lies past the centre.
            // With width 200 and trimmingRight 190, that is (190 - 100) * 10 = 900 px.
            rightImage.element = rightImage.element!!.cropping(
                CGRect(
                    0f,
                    trimmingTop.toFloat() * rightImageHeight,
                    (trimmingRight - bodyPaperSizeWidth / 2f) * rightImageWidth,
                    (trimmingBottom - trimmingTop) * rightImageHeight
                )
            )

            // This truncated half width matches the left page, so the two halves share the preview
            // width.
            val rightImageViewWidth = (activity.imageViewWidth / 2).toInt()

            rightImage.element = Bitmap.createScaledBitmap(rightImage.element!!,
                rightImageViewWidth,
                activity.imageViewHeight.toInt(),
                true)

            rightImageView.element!!.setImageBitmap(rightImage.element)
            rightImageView.element!!.layoutParams = ConstraintLayout.LayoutParams(rightImageViewWidth, activity.imageViewHeight.toInt())

            // The view goes into the activity's own layout before cloning, so applyTo reaches the
            // new view.
            activity.imageViewConstraintLayout.addView(rightImageView.element!!)
            val set = ConstraintSet()
            set.clone(activity.imageViewConstraintLayout)
            set.connect(rightImageView.element!!.id, ConstraintSet.RIGHT, 0, ConstraintSet.RIGHT)
            set.applyTo(activity.imageViewConstraintLayout)

            // This is called last, once both page views are in the layout.
            activity.setupBodyShadow(leftImageView, rightImageView.element!!)
        }
    }
}
