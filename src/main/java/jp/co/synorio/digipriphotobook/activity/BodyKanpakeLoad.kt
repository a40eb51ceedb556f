/*
 * Loads the body page image for one index, scales it into that page's image view on the main
 * thread, then asks the activity to fetch the next index, so pages load one after another. A null
 * image ends this chain with a go-home dialog and hides the indicator.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import android.widget.ImageView
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun bodyKanpakeLoad(activity: PhotobookEditActivity, index: Int) {
    // The image is requested at half the central view width and full height, for example 500x700
    // for a 1000x700 view.
    val bitmap = FileUtils.getBodyKanpakeImage(
        index,
        CGSize(activity.pageCentralImageViewWidth!!.toFloat() / 2, activity.pageCentralImageViewHeight!!.toFloat())
    )

    withContext(Dispatchers.Main){
        if(bitmap == null){
            Common.displayGotoHomeDialog(activity = activity,
                title = "画像の取得に失敗しました。",
                message = "もう一度お試しください。"
            )
            dismissIndicator(activity)
            return@withContext
        }

        val afterResizeBitmap = Bitmap.createScaledBitmap(
            bitmap, activity.bodyImageViewWidth!!, activity.bodyImageViewHeight!!, true)

        (activity.bodyImageViewList[index] as ImageView).setImageBitmap(afterResizeBitmap)

        // Continues the chain with the next page index.
        activity.fetchBodyKanpake(index + 1)
    }

}
