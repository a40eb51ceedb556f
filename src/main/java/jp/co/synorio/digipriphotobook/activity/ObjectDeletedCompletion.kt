/*
 * Finishes deleting an object. On error it shows the go-home dialog. Otherwise it rebuilds the
 * editing page, slides the layout and refreshes the page number label. Taps are re-enabled either
 * way.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import kotlin.jvm.internal.Ref

class ObjectDeletedCompletion(
    private val isError: Ref.BooleanRef,
    private val activity: ContentPageEditActivity
) {
    fun execute() {
        if (isError.element) {
            Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
            dismissIndicator(activity)
            activity.canTap = true
            return
        }
        activity.editingPageView = activity.createNextPageData()
        // A left page sits at offset 0, and a right page shifts left by 90% of the screen width,
        // e.g. -972 on a 1080-pixel screen.
        if (activity.isLeftPage) {
            activity.editingPageViewLayout!!.translationX = 0f
        } else {
            activity.editingPageViewLayout!!.translationX = -activity.screenWidth * 0.9f
        }
        activity.reloadPageNumberLabel()
        dismissIndicator(activity)
        activity.canTap = true
    }
}
