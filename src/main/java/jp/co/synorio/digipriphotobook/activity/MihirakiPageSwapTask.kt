/*
 * Finishes a spread swap by placing four new images into their page views by page number, then
 * updating long-click settings so that only the spread using the double page layout can be
 * long-pressed. A create error or any missing image shows a go-home dialog instead. Every exit
 * path, including the early returns, hides the indicator and sets canTap back to true.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import android.widget.ImageView
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.MyApp

fun mihirakiPageSwap(activity: PhotobookEditActivity, isKanpakeCreateError: Boolean, kanpakeImage1: Bitmap?, kanpakeImage1_2: Bitmap?, kanpakeImage2: Bitmap?, kanpakeImage2_2: Bitmap?, pageNo1: Int, pageNo1_2: Int, pageNo2: Int, pageNo2_2: Int, bodyIndex: Int, bodyIndex2: Int){
    if (isKanpakeCreateError) {
        Common.displayGotoHomeDialog(
            activity = activity,
            title = "アルバム作成中に\nエラーが発生しました。",
            message = "もう一度お試しください。"
        )
        dismissIndicator(activity)
        activity.canTap = true
        return
    }

    // All four images must be present, because each one is force-unwrapped when it is inserted
    // below.
    val hasKanpakes = kanpakeImage1 != null && kanpakeImage1_2 != null && kanpakeImage2 != null && kanpakeImage2_2 != null
    if (!hasKanpakes) {
        Common.displayGotoHomeDialog(
            activity = activity,
            title = "画像の取得に失敗しました。",
            message = "もう一度お試しください。"
        )
        dismissIndicator(activity)
        activity.canTap = true
        return
    }

    // set new kanpakes of page1, page1_2, page2, page2_2 to activity.bodyImageView_<pageNo> respectively.
    activity.insertImage(pageNo1, kanpakeImage1!!)
    activity.insertImage(pageNo1_2, kanpakeImage1_2!!)
    activity.insertImage(pageNo2, kanpakeImage2!!)
    activity.insertImage(pageNo2_2, kanpakeImage2_2!!)

    // bodyIndex and bodyIndex2 index the spreads in the shared photo book data, while the page
    // numbers are 1-based view positions.
    val usesDoublePageLayout1 = MyApp.photoBookData!!.bodySpreadPages[bodyIndex].usesDoublePageLayout
    val usesDoublePageLayout2 = MyApp.photoBookData!!.bodySpreadPages[bodyIndex2].usesDoublePageLayout

    // If both selected spreads use the double page layout, leave long click settings as they are.
    if (usesDoublePageLayout1 && usesDoublePageLayout2) {
        dismissIndicator(activity)
        activity.canTap = true
        return
    }

    val bodySpreadIndex: Int

    // pageNo1, pageNo1_2 || pageNo2, pageNo2_2 の大小が動的になっている。swapなど処理間で変更される可能もあるため、両方を比較して小・大を一時的に取得する。
    var leftPageNo: Int
    var rightPageNo: Int

    // Exactly one spread is expected to use the double page layout at this point, since the case
    // where both use it has already returned.
    if (usesDoublePageLayout1) {
        // disable long click on the other spread
        bodySpreadIndex = bodyIndex

        leftPageNo = pageNo2
        rightPageNo = pageNo2_2

        // Orders the pair so that the lower number is the left page; for example, pages 6 and 5
        // become left 5 and right 6.
        if (leftPageNo >= rightPageNo) {
            val tmp = rightPageNo
            rightPageNo = leftPageNo
            leftPageNo = tmp
        }

        // The other spread's central layout and both of its page image views lose long-click.
        activity.bodyPageCentralLayoutList[bodyIndex2].isLongClickable = false
        (activity.bodyImageViewList[pageNo1 - 1] as ImageView).isLongClickable = false
        (activity.bodyImageViewList[pageNo1_2 - 1] as ImageView).isLongClickable = false
    } else if (usesDoublePageLayout2){
        bodySpreadIndex = bodyIndex2

        leftPageNo = pageNo1
        rightPageNo = pageNo1_2

        if (leftPageNo >= rightPageNo){
            val tmp = rightPageNo
            rightPageNo = leftPageNo
            leftPageNo = tmp
        }

        activity.bodyPageCentralLayoutList[bodyIndex].isLongClickable = false
        (activity.bodyImageViewList[pageNo2 - 1] as ImageView).isLongClickable = false
        (activity.bodyImageViewList[pageNo2_2 - 1] as ImageView).isLongClickable = false
    } else {
        // Reaching this branch means neither spread uses the double page layout, and it throws.
        throw Error("見開きレイアウト入れ替えで、両ページとも見開きレイアウトでないことはあり得ない。")
    }

    /* 見開きレイアウト側のビューのみ長押しを有効にする。 */
    val pageLayout = activity.bodyPageCentralLayoutList[bodySpreadIndex]
    // The page numbers start at 1, so page 5 maps to list index 4.
    val imageView1 = activity.bodyImageViewList[leftPageNo - 1] as ImageView
    val imageView1_2 = activity.bodyImageViewList[rightPageNo - 1] as ImageView
    pageLayout.isLongClickable = true
    imageView1.isLongClickable = true
    imageView1_2.isLongClickable = true

    dismissIndicator(activity)
    activity.canTap = true
}
