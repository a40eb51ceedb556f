/*
 * Finishes addStampElement on the main thread. If the background reload failed, it shows a go-home
 * dialog. Otherwise it rebuilds the editing page from the freshly loaded view lists, records
 * history and hides the indicator.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

import kotlin.jvm.internal.Ref

suspend fun addStampElementCoroutine(isError: Ref.BooleanRef, activity: CoverPageEditActivity) {

    if (isError.element) {
        Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
        dismissIndicator(activity)
        return
    }

    // 仮登録ページ生成
    activity.editingPageView = activity.createNextPageData()

    // Historyに変更後状態をセット
    activity.saveHistoryAfter()

    // インジケーターを消す
    dismissIndicator(activity)

}
