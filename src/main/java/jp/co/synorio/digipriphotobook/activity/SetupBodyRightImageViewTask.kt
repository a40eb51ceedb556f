/*
 * Loads the body image for one page index, crops out the right-hand page of the spread and shows
 * it in iv_right_preview. Loading runs on whatever dispatcher invokes the task, and all view work
 * then moves to Dispatchers.Main. If the image is missing or the crop comes out zero pixels high,
 * a go-home dialog is shown and the indicator is dismissed instead. On success, setupBodyShadow
 * runs only after the bitmap is set. Trimming values use the same units as bodyPaperSizeWidth,
 * which spans the whole spread.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import android.widget.ImageView
import jp.co.synorio.digipriphotobook.R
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
 * 本文(右側)セットアップ
 * */
class SetupBodyRightImageViewTask(
        private val index: Int,
        private val activity: PhotobookPagePreviewActivity,
        private val bodyPaperSizeWidth: Int,
        private val bodyPaperSizeHeight: Int,
        private val trimmingTop: Int,
        private val trimmingRight: Int,
        private val trimmingBottom: Int) {

    suspend operator fun invoke() {
        val rightImage = Ref.ObjectRef<Bitmap?>()
        // The image is loaded before the switch to Main, so the file read stays off the UI
        // dispatcher when the caller uses a background one.
        rightImage.element = FileUtils.getBodyKanpakeImage(this.index)
        withContext(Dispatchers.Main) {
            if (rightImage.element == null) {
                Common.displayGotoHomeDialog(
                        this@SetupBodyRightImageViewTask.activity!!,
                        "画像の取得に失敗しました。",
                        "もう一度お試しください。")
                // インジケータなどの除去
                activity.dismissIndicator()
                return@withContext
            }
            // 画像を取得できた場合、トリミングする
            // 横方向の割合（見開きの半分が右側画像）
            val hRate = rightImage.element!!.size.width * 2 / this@SetupBodyRightImageViewTask.bodyPaperSizeWidth.toFloat()
            // 縦方向の割合
            val vRate = rightImage.element!!.size.height / this@SetupBodyRightImageViewTask.bodyPaperSizeHeight.toFloat()
            // x stays 0 because the image already begins at the centre of the spread. For example,
            // image width 1000 and paper width 2000 give hRate 1.0, so trimmingRight 1900 yields a
            // crop width of (1900 - 1000) * 1.0 = 900 px. y and height scale trimmingTop and the
            // top-to-bottom span by vRate.
            rightImage.element = rightImage.element!!.cropping(
                    CGRect(
                            0f,
                            this@SetupBodyRightImageViewTask.trimmingTop * vRate,
                            ((this@SetupBodyRightImageViewTask.trimmingRight - this@SetupBodyRightImageViewTask.bodyPaperSizeWidth / 2f) * hRate),
                            (this@SetupBodyRightImageViewTask.trimmingBottom.toFloat() - this@SetupBodyRightImageViewTask.trimmingTop) * vRate
                    )
            )
            // A trimming rectangle with no height leaves nothing to show, so this is handled like
            // a failed load.
            if (rightImage.element!!.height == 0) {
                Common.displayGotoHomeDialog(
                        this@SetupBodyRightImageViewTask.activity!!,
                        "画像の取得に失敗しました。",
                        "もう一度お試しください。")
                // インジケータなどの除去
                activity.dismissIndicator()
                return@withContext
            }
            this@SetupBodyRightImageViewTask.activity!!.findViewById<ImageView>(R.id.iv_right_preview).setImageBitmap(rightImage.element)
            this@SetupBodyRightImageViewTask.activity!!.setupBodyShadow()
        }
    }
}
