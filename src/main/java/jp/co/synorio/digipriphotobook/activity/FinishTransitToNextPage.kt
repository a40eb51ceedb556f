/*
 * Ends a move to the next page: on error it shows the go-home dialog and stops. Otherwise it
 * builds the next page data and slides the editing layout in from the right. When the slide ends,
 * it removes the old page root, swaps in the new page data, clears isPaging and updates the page
 * buttons.
 */
package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

import kotlin.jvm.internal.Ref

/**
 * 次ページ終了する
 *
 * @param isError 成功失敗フラグ
 * @param activity Activity
 * @param outerFrame 親FrameLayout
 * @param editingPageViewRoot 編集中のページの親FrameLayout
 */
internal fun finishTransitToNextPage(
    isError: Ref.BooleanRef,
    activity: ContentPageEditActivity,
    outerFrame: FrameLayout,
    editingPageViewRoot: FrameLayout
) {
    if (isError.element) {
        Common.displayGotoHomeDialog(
            activity,
            "画像の取得に失敗しました。",
            "もう一度お試しください。"
        )
        dismissIndicator(activity)
        return
    }
    // The new page data is built before the animation but only becomes editingPageView once the
    // animation ends.
    val newEditingPageData = activity.createNextPageData()
    // translationX runs from screenWidth (just off the right edge) to 0 over 300 ms.
    val transitAnimator = ObjectAnimator
        .ofFloat(
            activity.editingPageViewLayout,
            "translationX",
            activity.screenWidth, 0f
        )
        .setDuration(300L)
    transitAnimator.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animator: Animator) {
            // The old page root stays visible under the sliding layout until the animation ends.
            outerFrame.removeView(editingPageViewRoot)
            //変数入れ替え
            activity.editingPageView = newEditingPageData
            activity.isPaging = false
            activity.SetPageTransButton()
            val model = activity.pageLayoutViewModel!!
            model.isLeft().setValue(true)
        }
    })
    transitAnimator.start()
    // The indicator is dismissed as soon as the animation starts, without waiting for it to end.
    dismissIndicator(activity)
}
