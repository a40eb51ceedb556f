/*
 * Fills the progress display to 100, then posts a task that hides the loading layer 500 ms later,
 * and returns whether postDelayed queued it.
 */
package jp.co.synorio.digipriphotobook.activity

import android.os.Handler
import android.view.View

/**
 * ローディングレイヤー非表示にする
 */
suspend fun TitleEditAndPhotoSelectActivity.delayHideLoadingLayout(): Boolean {
    // プログレスバー画像を更新する
    showProgress(100.0f)
    // 500ミリ秒後にローディング画面を非表示にする
    val handler = Handler()
    return handler.postDelayed(
        {
            loadingLayout!!.visibility = View.GONE
            loadingLayout!!.visibility = View.INVISIBLE

        }, 500
    )

}
