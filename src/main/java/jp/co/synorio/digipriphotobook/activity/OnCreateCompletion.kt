/*
 * Finishes setting up the edit screen. Unless loading failed, it decodes the JSON snapshots taken
 * when the pages were opened into beforeEditPages and shows the current page. It then replays at
 * most one pending result from another screen, chosen by the activity's static flags. The
 * indicator is dismissed in every case.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageDataJsonDecoder
import kotlin.jvm.internal.Ref

class OnCreateCompletion internal constructor(
    private val isError: Ref.BooleanRef,
    private val activity: ContentPageEditActivity,
    private val strBeforeEditPages: Ref.ObjectRef<Array<String>>
) {
    fun execute() {
        if (isError.element) {
            Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
        } else {
            // A fresh list is assigned each run, so decoded pages never append to an earlier
            // snapshot.
            activity.beforeEditPages = ArrayList()

            for (strPage in strBeforeEditPages.element) {
                // 開いたタイミングの状態
                val beforeEditPage = SpreadPageDataJsonDecoder().decode(strPage, "body")
                activity.beforeEditPages.add(beforeEditPage)
            }
            activity.transitToPage(activity.isLeftPage, activity.editingSpreadIndex)

            // A false flag marks a pending call. The checks run in order (selection, photo edit,
            // text edit), so only the first pending call is replayed, and its flag is then reset
            // to true.
            if (!ContentPageEditActivity.canCallSelectionCompleteFromOnActivityResult) {
                activity.selectionComplete()
                ContentPageEditActivity.canCallSelectionCompleteFromOnActivityResult = true
            } else if (!ContentPageEditActivity.canCallPhotoEditFinishedFromOnActivityResult) {
                if (ContentPageEditActivity.resultIntent != null) {
                    activity.photoEditFinished(ContentPageEditActivity.resultIntent!!)
                }
                // The shared result intent is cleared even when it was null, so a later run cannot
                // replay it.
                ContentPageEditActivity.resultIntent = null
                ContentPageEditActivity.canCallPhotoEditFinishedFromOnActivityResult = true
            } else if (!ContentPageEditActivity.canCallTextEditEndedFromOnActivityResult) {
                if (ContentPageEditActivity.resultIntent != null)
                activity.textEditEnded(ContentPageEditActivity.resultIntent!!)
                ContentPageEditActivity.resultIntent = null
                ContentPageEditActivity.canCallTextEditEndedFromOnActivityResult = true
            }
        }
        dismissIndicator(activity)
    }
}
