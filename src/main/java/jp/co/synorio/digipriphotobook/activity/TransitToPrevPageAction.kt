/*
 * Starts the animated turn back to the previous page, or shows a go-home error dialog if that
 * page's image could not be loaded; the indicator is dismissed on both paths.
 */
package jp.co.synorio.digipriphotobook.activity

import android.animation.ObjectAnimator
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

import kotlin.jvm.internal.Ref

 class TransitToPrevPageAction(
  private val isError: Ref.BooleanRef,
  private val activity: ContentPageEditActivity,
  private val previewOuterFrame: FrameLayout,
  private val prevLayout: FrameLayout
) {

    fun execute() {
        //次ページの画像が取れなかった場合
        if (isError.element) {
            //エラーを表示
            Common.displayGotoHomeDialog(
                activity,
                "画像の取得に失敗しました。",
                "もう一度お試しください。"
            )
            dismissIndicator(activity)
            return
        }

        // Built before the animation so the listener can install it as the current page when the
        // slide ends.
        val nextView = activity.createNextPageData()

        // Moves editingPageViewLayout one screen width to the right, e.g. from -1900 to -900 on a
        // 1000px-wide screen.
        val valueAnimator =
            ObjectAnimator.ofFloat(
                activity.editingPageViewLayout, "translationX", -activity.screenWidth * 1.9f,
                -activity.screenWidth * 0.9f
            )
        valueAnimator.duration = 300
        valueAnimator.addListener(
            TransitToPrevPageAnimatorListener(previewOuterFrame, prevLayout, activity, nextView)
        )
        valueAnimator.start()
        dismissIndicator(activity)
    }
}
