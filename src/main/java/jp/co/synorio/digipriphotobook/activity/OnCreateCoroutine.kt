/*
 * Finishes onCreate on the main thread once setPageObjects has run. It builds the editing page,
 * shifts the layout 0.9 screen widths to the left, and records the pre-edit snapshot. It then
 * applies any photo or text result that onActivityResult had deferred into resultIntent. The
 * snapshot is taken before the deferred result is applied, so cancel returns to the state before
 * that edit. After a load error, only a go-home dialog is shown.
 */
package jp.co.synorio.digipriphotobook.activity

import android.os.Bundle

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageDataJsonDecoder

import kotlin.jvm.internal.Ref

suspend fun onCreateCoroutine(isError: Ref.BooleanRef, activity: CoverPageEditActivity, savedInstanceState: Bundle?) {

    if (isError.element) {
        Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
        dismissIndicator(activity)
        return
    }


    // 編集対象ページ作成
    activity.editingPageView = activity.createNextPageData()

    // スプレッド編集画面を左に隠す
    activity.editingPageViewLayout!!.translationX = -activity.screenWidth.toFloat() * 0.9F

    // recogPagingを追加する
    activity.addRecogPaging(view = activity.backgroundView)

    // 編集前の状態を記録に取っておく
    if (savedInstanceState != null) {
        // The snapshot saved in onSaveInstanceState is decoded as a "cover" page, so the pre-edit
        // state survives recreation.
        val jsonText = savedInstanceState.getString("BEFORE_EDIT_PAGE")
        val decoder = SpreadPageDataJsonDecoder()
        activity.beforeEditPage = decoder.decode(jsonText!!, "cover")
    } else {
        activity.setBeforePageData()
    }


    // 各種編集画面から帰ってきた時
    if (!CoverPageEditActivity.canCallPhotoEditFinishedFromOnActivityResult) {
        if (CoverPageEditActivity.resultIntent != null) {
            activity.photoEditFinished(CoverPageEditActivity.resultIntent!!)
        }
        CoverPageEditActivity.resultIntent = null
        CoverPageEditActivity.canCallPhotoEditFinishedFromOnActivityResult = true

    } else if (!CoverPageEditActivity.canCallTextEditEndedFromOnActivityResult) {
        if (CoverPageEditActivity.resultIntent != null) {
            activity.textEditEnded(CoverPageEditActivity.resultIntent!!)
        }
        CoverPageEditActivity.resultIntent = null
        CoverPageEditActivity.canCallTextEditEndedFromOnActivityResult = true
    }

}
