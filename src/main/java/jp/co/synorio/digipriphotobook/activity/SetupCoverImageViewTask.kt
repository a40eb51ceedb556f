/*
 * Crops the shared cover bitmap to the trimming rectangle and shows it in iv_cover, or shows a
 * go-home dialog when no bitmap is present. Trimming edges are in paper units and are converted to
 * pixels by the ratio of bitmap size to coverPaperSize. The method reads and writes views without
 * switching threads, so callers must invoke it on the main thread. The indicator is dismissed on
 * both the failure and success paths.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import android.widget.ImageView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.size
import kotlin.jvm.internal.Ref

/**
 * 表紙のセットアップ
 * */
class SetupCoverImageViewTask(
        private val coverImage: Ref.ObjectRef<Bitmap?>,
        private val activity: PhotobookPagePreviewActivity,
        private val coverPaperSizeWidth: Int,
        private val coverPaperSizeHeight: Int,
        private val trimmingLeft: Int,
        private val trimmingTop: Int,
        private val trimmingRight: Int,
        private val trimmingBottom: Int) {


    operator fun invoke() {
        if (this.coverImage.element == null) {
            Common.displayGotoHomeDialog(
                    this.activity!!,
                    "画像の取得に失敗しました。",
                    "もう一度お試しください。")
            this.activity!!.dismissIndicator()
            return
        }
        // 画像を取得できた場合にトリミング
        // 横方向の割合  画像存在前提
        val hRate = this.coverImage.element!!.size.width / coverPaperSizeWidth.toFloat()
        // 縦方向の割合  画像存在前提
        val vRate = this.coverImage.element!!.size.height / coverPaperSizeHeight.toFloat()
        // The cropped bitmap replaces the element of the passed-in Ref, so the caller's holder
        // sees the cropped result. For example, a 1200 px wide image on 2400-wide paper gives
        // hRate 0.5, so left 200 and right 2200 become x 100 and width 1000.
        this.coverImage.element = this.coverImage.element!!.cropping(
                CGRect(
                        this.trimmingLeft * hRate,
                        this.trimmingTop * vRate,
                        ((this.trimmingRight - this.trimmingLeft) * hRate),
                        ((this.trimmingBottom - this.trimmingTop) * vRate)
                )
        )
        this.activity.findViewById<ImageView>(R.id.iv_cover).setImageBitmap(this.coverImage.element)
        // adjustViewBounds lets the ImageView resize to the cropped bitmap's aspect ratio.
        this.activity.findViewById<ImageView>(R.id.iv_cover).adjustViewBounds = true
        // インジケータなどの除去
        this.activity!!.dismissIndicator()
    }
}
