/*
 * Resets the progress display to 0 and makes the activity's loading layer visible; loadingLayout
 * must be non-null here.
 */
package jp.co.synorio.digipriphotobook.activity

import android.view.View

/**
 * ローディングレイヤーを表示する
 */
suspend fun TitleEditAndPhotoSelectActivity.showLoadingLayout() {

    // プログレスバー表示更新
    showProgress(0.0f)

    // 一旦ローディングレイヤーを非表示にすることで、layoutAnimationを再表示し、アニメーションを再実行する。
    loadingLayout!!.visibility = View.GONE
    loadingLayout!!.visibility = View.VISIBLE
}
