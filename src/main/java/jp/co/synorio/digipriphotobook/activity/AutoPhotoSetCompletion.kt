/*
 * Runs after automatic photo placement. It hides the indicator first, then either shows the
 * go-home dialog on error, or moves to the current spread and side. Taps are re-enabled only on
 * success.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import kotlin.jvm.internal.Ref

class AutoPhotoSetCompletion internal constructor(private val activity: ContentPageEditActivity, private val isError: Ref.BooleanRef) {
    fun execute() {
        dismissIndicator(activity)
        if (isError.element) {
            Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
        } else {
            activity.transitToPage(activity.isLeftPage, activity.editingSpreadIndex)
            activity.canTap = true
        }
    }
}
