/*
 * Completes didSelectDesign on the main thread. If loading failed, it shows a go-home dialog.
 * Otherwise it rebuilds the editing page and resets the first photo's transform to a plain scale
 * for the new design. Both paths hide the indicator and set canTap back to true, which
 * didSelectDesign had left false.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Matrix

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.userData.PhotoElementView

import kotlin.jvm.internal.Ref

suspend fun didSelectDesignCoroutine(isError: Ref.BooleanRef, activity: CoverPageEditActivity) {

    if (isError.element) {
        Common.displayGotoHomeDialog(activity, "画像の取得に失敗しました。", "もう一度お試しください。")
        dismissIndicator(activity)
        activity.canTap = true
        return
    }

    // 編集対象ページ作成
    activity.editingPageView = activity.createNextPageData()

    // Requires at least one photo object, and casts the first one to PhotoElementView.
    val photoElementView = activity.photoObjects.first!! as PhotoElementView

    if (photoElementView.resizedPictureView != null) {
        photoElementView.resizedPictureView?.imageMatrix = Matrix()

        photoElementView.initAffineMatrix()

        // Scale is the on-screen page height divided by the cover pixel height. For example, 870 /
        // 3000 gives about 0.29. It is applied after the matrix reset.
        val scaleRatio = activity.editingPageView!!.frame.size.height / activity.photoBook!!.coverSpreadPage!!.pixelSize.height
        photoElementView.resizedPictureView!!.imageMatrix.postScale(scaleRatio, scaleRatio)

        photoElementView.reloadCroppedImageView()
    }

    // インジケーター非表示
    dismissIndicator(activity)
    activity.canTap = true


}
