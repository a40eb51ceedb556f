/*
 * Loads the left page of a body spread into the preview. The image is fetched on the calling
 * dispatcher, and the trimming is cropped and displayed on the main thread. A missing image or an
 * empty crop shows a go-home dialog, dismisses the indicator and stops there. Otherwise the right
 * page is handed to setupBodyRightImageView.
 */
package jp.co.synorio.digipriphotobook.activity

import android.widget.ImageView

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.size

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PhotobookPagePreviewActivity.loadBodyImage(
    index: Int,
    bodyPaperSizeWidth: Int,
    bodyPaperSizeHeight: Int,
    trimmingLeft: Int,
    trimmingTop: Int,
    trimmingBottom: Int,
    spreadIndex: Int,
    trimmingRight: Int
) {
    var leftImage = FileUtils.getBodyKanpakeImage(index)
    withContext(Dispatchers.Main) {
        if (leftImage == null) {
            Common.displayGotoHomeDialog(
                this@loadBodyImage,
                "画像の取得に失敗しました。",
                "もう一度お試しください。"
            )
            dismissIndicator(this@loadBodyImage)
            return@withContext
        }

        // The source image is a two-page spread; only its left half is cropped here
        val scaleX = leftImage!!.size.width * 2f / bodyPaperSizeWidth
        val scaleY = leftImage!!.size.height / bodyPaperSizeHeight.toFloat()
        leftImage = leftImage!!.cropping(
            CGRect(
                trimmingLeft * scaleX,
                trimmingTop * scaleY,
                (bodyPaperSizeWidth / 2f - trimmingLeft) * scaleX,
                (trimmingBottom.toFloat() - trimmingTop) * scaleY
            )
        )


        // An empty crop result gets the same dialog and exit as a failed load.
        if (leftImage!!.height == 0) {
            Common.displayGotoHomeDialog(
                this@loadBodyImage,
                "画像の取得に失敗しました。",
                "もう一度お試しください。"
            )
            dismissIndicator(this@loadBodyImage)
            return@withContext
        }
        findViewById<ImageView>(R.id.iv_left_preview).setImageBitmap(leftImage)
        setupBodyRightImageView(
            spreadIndex,
            bodyPaperSizeWidth,
            bodyPaperSizeHeight,
            trimmingTop,
            trimmingRight,
            trimmingBottom
        )
    }
}
