/*
 * Ends a page transition: on error it shows the go-home dialog, otherwise it opens the spread
 * editor for the current side and spread index, and it dismisses the indicator in both cases.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

import kotlin.jvm.internal.Ref

internal fun finishPageTransit(
    isError: Ref.BooleanRef,
    activity: ContentPageEditActivity
) {
    if (isError.element) {
        Common.displayGotoHomeDialog(
            activity,
            "画像の取得に失敗しました。",
            "もう一度お試しください。"
        )
    } else {
        //見開き編集画面に遷移
        activity.transitToPage(activity.isLeftPage, activity.editingSpreadIndex)
    }
    dismissIndicator(activity)
}
