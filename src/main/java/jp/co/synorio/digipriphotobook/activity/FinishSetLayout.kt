/*
 * Ends a layout set or re-placement: on error it shows the go-home dialog, otherwise it redisplays
 * the current spread, refreshes the page number label and saves history.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

import kotlin.jvm.internal.Ref

/**
 * レイアウトセット・レイアウト再配置終了する
 *
 * @param isError 成功失敗フラグ
 * @param activity Activity
 */
internal fun finishSetLayout(
    isError: Ref.BooleanRef,
    activity: ContentPageEditActivity
) {
    if (isError.element) {
        Common.displayGotoHomeDialog(
            activity,
            "画像の取得に失敗しました。",
            "もう一度お試しください。"
        )
        dismissIndicator(activity)
        // canTap is restored on both paths, so taps work again once the layout work ends.
        activity.canTap = true
        return
    }
    activity.transitToPage(activity.isLeftPage, activity.editingSpreadIndex)
    activity.reloadPageNumberLabel()
    activity.saveHistoryAfter()
    dismissIndicator(activity)
    activity.canTap = true
}
