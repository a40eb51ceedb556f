/*
 * Finishes a page swap: if image creation failed or either image is null, it shows a go-home error
 * dialog, otherwise it inserts both images at their page numbers. Every path dismisses the
 * indicator and sets canTap to true.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

suspend fun pageSwapResult(
    activity: PhotobookEditActivity,
    isKanpakeCreateError: Boolean,
    kanpakeImage1: Bitmap?,
    kanpakeImage2: Bitmap?,
    pageNo1: Int,
    pageNo2: Int
) {
    if (isKanpakeCreateError) {
        Common.displayGotoHomeDialog(activity, "アルバム作成中に\nエラーが発生しました。", "もう一度お試しください。")
        dismissIndicator(activity)
        activity.canTap = true
    } else {
        // Both images must be present, so one null image drops the whole swap rather than
        // inserting a single page.
        if ((kanpakeImage1 != null) && (kanpakeImage2 != null)) {
            activity.insertImage(pageNo1, kanpakeImage1)
            activity.insertImage(pageNo2, kanpakeImage2)
            dismissIndicator(activity)
            activity.canTap = true
            return
        } else {
            Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
            dismissIndicator(activity)
            activity.canTap = true
        }
    }
}
