/*
 * Ends selection completion: on error it shows the go-home dialog and stops, otherwise it replaces
 * the old editing page view with a newly created one and saves history afterwards.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

import kotlin.jvm.internal.Ref

/**
 * 選択完了終了する
 *
 * @param isError 成功失敗フラグ
 * @param activity Activity
 */
internal fun finishSelectionComplete(
    isError: Ref.BooleanRef,
    activity: ContentPageEditActivity
) {
    if (isError.element) {
        Common.displayGotoHomeDialog(
            activity,
            "画像の取得に失敗しました。",
            "もう一度お試しください。"
        )
        // The indicator is dismissed on the error path too, before the early return.
        dismissIndicator(activity)
        return
    }
    //古い編集中のページを破棄する
    val editingPageView = activity.editingPageView
    // The !! throws if no editing page view is set.
    editingPageView!!.removeFromSuperview()
    //新規の編集中のページを生成する
    activity.editingPageView = activity.createNextPageData()
    activity.saveHistoryAfter()
    dismissIndicator(activity)
}
