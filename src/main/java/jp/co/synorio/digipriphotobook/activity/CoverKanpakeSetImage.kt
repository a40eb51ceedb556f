package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

/* Try to fetch body kanpake after cover kanpake. */
fun coverKanpakeSetImage(activity: PhotobookEditActivity, coverBmp: Bitmap?) {
    // A missing cover stops the whole load; body kanpakes are only fetched once the cover has been
    // set.
    if (coverBmp == null) {
        dismissIndicator(activity)
        Common.displayGotoHomeDialog(
            activity = activity,
            title = "画像の取得に失敗しました。",
            message = "もう一度お試しください。"
        )
        return
    }

    // change cover image view to kanpake
    activity.coverImageView.setImageBitmap(coverBmp)

    // start fetching body kanpake from the first page
    activity.fetchBodyKanpake(0)
}
