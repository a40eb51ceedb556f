/*
 * Finishes adding a stamp. If the shared error flag is set, it shows the go-home error dialog and
 * stops. Otherwise it rebuilds the editing page and saves history. The indicator is dismissed on
 * both paths.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import kotlin.jvm.internal.Ref

class AddStampElementCompletion internal constructor(private val isError: Ref.BooleanRef, private val activity: ContentPageEditActivity) {
    fun execute() {
        if (isError.element) {
            Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
            dismissIndicator(activity)
            return
        }
        activity.editingPageView = activity.createNextPageData()
        activity.saveHistoryAfter()
        dismissIndicator(activity)
    }
}
