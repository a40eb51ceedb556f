/*
 * Loads one body spread's bitmap by index, crops the left page out of it using the trimming
 * margins, and scales it to half the activity's preview width and the full preview height. It then
 * adds the page to the constraint layout, pinned to the left edge. The file read runs in the
 * caller's coroutine context, and all view work runs inside withContext(Dispatchers.Main). On a
 * missing bitmap or a non-positive view size it shows the go-home dialog, hides the indicator and
 * stops. Otherwise it ends by handing the right-page parameters and the finished left view to
 * activity.setupBodyRightImageView.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import android.util.Log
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
 * leftImageView must already hold a view before load runs, because its element is dereferenced
 * with !! on the main thread.
 */
class SetupBodyImageViewCoroutine(
    private val index: Int,
    private val activity: PhotobookFullscreenPreviewActivity,
    private val bodyPaperSizeWidth: Int,
    private val bodyPaperSizeHeight: Int,
    private val trimmingLeft: Int,
    private val trimmingTop: Int,
    private val trimmingBottom: Int,
    private val leftImageView: Ref.ObjectRef<UIImageView>,
    private val imageViewConstraintLayout: ConstraintLayout,
    private val spreadIndex: Int,
    private val trimmingRight: Int,
) {

    suspend fun load() {
        val leftImage = Ref.ObjectRef<Bitmap>()
        // The image is read before switching to Main, so this load stays on whichever dispatcher
        // called load.
        leftImage.element = FileUtils.getBodyKanpakeImage(index)

        withContext(Dispatchers.Main) {
            if (leftImage.element == null) {
                Common.displayGotoHomeDialog(
                    activity,
                    "画像の取得に失敗しました。",
                    "もう一度お試しください。"
                )
                activity.dismissIndicator()

                // Returning from withContext skips cropping, layout and the right page altogether.
                return@withContext
            }

            // These are pixels per paper unit, with the width factor doubled. A 1000 px wide
            // bitmap and bodyPaperSizeWidth 200 give 1000 * 2 / 200 = 10, and an 800 px height
            // over 400 gives 2. With trimmingLeft 10, the crop below starts at x = 100 and is (100
            // - 10) * 10 = 900 px wide.
            val leftImageWidth =
                leftImage.element!!.size.width.toFloat() * 2f / bodyPaperSizeWidth
            val leftImageHeight =
                leftImage.element!!.size.height.toFloat() / bodyPaperSizeHeight

            // 見開き画像から左ページ部分を切り出す
            leftImage.element =
                leftImage.element!!.cropping(
                    CGRect(
                        trimmingLeft.toFloat() * leftImageWidth,
                        trimmingTop.toFloat() * leftImageHeight,
                        (bodyPaperSizeWidth / 2f - trimmingLeft) * leftImageWidth,
                        (trimmingBottom - trimmingTop) * leftImageHeight
                    )
                )

            // This is half the preview width, truncated. An imageViewWidth of 1 gives 0 here and
            // takes the failure path below.
            val leftImageViewWidth = (activity.imageViewWidth / 2).toInt()
            // A width or height of zero or less is logged, the dialog is shown and the right page
            // is never set up.
            if (leftImageViewWidth <= 0 || activity.imageViewHeight.toInt() <= 0) {
                Log.d("", "【fnf】leftImageWidth: ${activity.imageViewWidth / 2}")
                Log.d("", "【fnf】imageViewHeight: ${activity.imageViewHeight}")
                Common.displayGotoHomeDialog(
                    activity,
                    "画像の取得に失敗しました。",
                    "もう一度お試しください。"
                )
                activity.dismissIndicator()

                return@withContext
            }

            // The crop is scaled straight to the view size, so its own aspect ratio is not kept.
            // The true flag requests filtered scaling.
            leftImage.element = Bitmap.createScaledBitmap(
                leftImage.element!!,
                leftImageViewWidth,
                activity.imageViewHeight.toInt(),
                true
            )

            leftImageView.element!!.setImageBitmap(leftImage.element)
            leftImageView.element!!.layoutParams = ConstraintLayout.LayoutParams(
                leftImageViewWidth, activity.imageViewHeight.toInt()
            )

            // The view is added before cloning, because applyTo only affects children already in
            // the layout.
            imageViewConstraintLayout.addView(leftImageView.element!!)
            val set = ConstraintSet()
            set.clone(imageViewConstraintLayout)
            // Target id 0 is ConstraintSet.PARENT_ID, so the view's left side is tied to the
            // parent's left edge.
            set.connect(leftImageView.element!!.id, ConstraintSet.LEFT, 0, ConstraintSet.LEFT)
            set.applyTo(imageViewConstraintLayout)
            // The right page is started only after the left view is in place. It receives that
            // view so both can be used together afterwards.
            activity.setupBodyRightImageView(
                spreadIndex,
                bodyPaperSizeWidth,
                bodyPaperSizeHeight,
                trimmingTop,
                trimmingRight,
                trimmingBottom,
                leftImageView.element!!
            )
        }
    }
}
