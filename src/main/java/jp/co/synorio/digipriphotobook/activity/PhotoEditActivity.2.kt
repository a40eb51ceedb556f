package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.graphics.Matrix
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView

/**
 * Applies the photo edit screen's result to one photo element. The saveHistoryBefore and
 * saveHistoryAfter calls bracket every change so it can be undone as one step.
 */
fun ContentPageEditActivity.photoEditFinished(intent: Intent) {
    didPressDoneButtonInPhotoEdit = true

    saveHistoryBefore()

    // A missing index falls back to 0, the first photo object.
    val photoObjectIndex = intent.getIntExtra(CommonData.PHOTO_EDIT_KEY_1, 0)
    val matrix = Matrix()
    // The editor returns the crop as a flat value array, which is rebuilt into a Matrix and later
    // set on the resized picture view.
    matrix.setValues(intent.getFloatArrayExtra("PHOTO_EDIT_MATRIX"))
    val photoChanged = intent.getBooleanExtra("PHOTO_EDIT_PHOTO_CHANGED", false)
    val asset: PHAsset? = intent.getStringExtra("PHOTO_EDIT_ASSET")?.let { PHAsset.deserialize(it) }
    val skinCorrect = intent.getIntExtra("PHOTO_EDIT_SKIN", 0)
    val brightness = intent.getIntExtra("PHOTO_EDIT_BRIGHTNESS", 0)
    val tint = intent.getIntExtra("PHOTO_EDIT_TINT", 0)

    val photoElement = photoObjects[photoObjectIndex] as PhotoElementView
    var needToInitMatrix = true

    if (photoChanged) {
        // 写真の変更
        photoElement.removePhoto()
        // When the photo was changed, the asset extra must be present. A missing asset throws here
        // before any data is updated.
        photoElement.photoAsset = asset!!
        // For a new photo, the matrix is not reset on reload, so the matrix from the editor is
        // kept.
        needToInitMatrix = false
    } else {
        // 写真要素の位置などの調整
        photoElement.correctResizedPhotoViewPosition()
        // For an unchanged photo, the view is repositioned and its affine matrix reset before the
        // editor's matrix is applied.
        photoElement.initAffineMatrix()
    }

    photoElement.resizedPictureView?.imageMatrix = matrix
    photoElement.skinCorrect = skinCorrect
    photoElement.brightness = brightness
    photoElement.tint = tint

    // The reload must follow the matrix and correction values so that they are used for the new
    // cropped image.
    photoElement.reloadCroppedImageView(false, needToInitMatrix, true)

    // データ更新
    val editingPageSize = editingPageView!!.frame.size
    val photoBookData = MyApp.photoBookData!!
    val spreadPage = photoBookData.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
    // The flag passed is the opposite of photoChanged, so scaling treats an unchanged photo
    // differently from a replaced one.
    spreadPage.setPhotoElementWithScaling(
        photoObjectIndex, photoObjects, editingPageSize, editingSpreadIndex, !photoChanged, false
    )

    // トリミング画像のファイル名をPhotoElementViewに記録
    val photoBookData1 = MyApp.photoBookData!!
    val spreadPage1 = photoBookData1.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
    // The file names are read back only after setPhotoElementWithScaling, which updates the stored
    // element.
    val resizedPictureFileName = (spreadPage1.photoElements[photoObjectIndex] as PhotoElementData).resizedPictureFileName
    // A null name leaves the view's previous file name in place.
    if (resizedPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).resizedPictureFileName = resizedPictureFileName
    }

    // 補正画像のファイル名をPhotoElementViewに記録
    val photoBookData2 = MyApp.photoBookData!!
    val spreadPage2 = photoBookData2.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
    val correctionPictureFileName = (spreadPage2.photoElements[photoObjectIndex] as PhotoElementData).correctionPictureFileName
    if (correctionPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).correctionPictureFileName = correctionPictureFileName
    }

    // The history snapshot is taken only after both the data and the view names agree.
    saveHistoryAfter()
}

fun CoverPageEditActivity.photoEditFinished(intent: Intent) {
    saveHistoryBefore()

    val photoObjectIndex = intent.getIntExtra(CommonData.PHOTO_EDIT_KEY_1, 0)
    val matrix = Matrix()
    matrix.setValues(intent.getFloatArrayExtra("PHOTO_EDIT_MATRIX"))
    val photoChanged = intent.getBooleanExtra("PHOTO_EDIT_PHOTO_CHANGED", false)
    val asset: PHAsset? = intent.getStringExtra("PHOTO_EDIT_ASSET")?.let { PHAsset.deserialize(it) }
    val skinCorrect = intent.getIntExtra("PHOTO_EDIT_SKIN", 0)
    val brightness = intent.getIntExtra("PHOTO_EDIT_BRIGHTNESS", 0)
    val tint = intent.getIntExtra("PHOTO_EDIT_TINT", 0)

    val photoElement = photoObjects[photoObjectIndex] as PhotoElementView
    var needToInitMatrix = true

    if (photoChanged) {
        // 写真の変更
        photoElement.removePhoto()
        photoElement.photoAsset = asset!!
        needToInitMatrix = false
    } else {
        // 写真要素の位置などの調整
        photoElement.correctResizedPhotoViewPosition()
        photoElement.initAffineMatrix()
    }

    photoElement.resizedPictureView?.imageMatrix = matrix
    photoElement.skinCorrect = skinCorrect
    photoElement.brightness = brightness
    photoElement.tint = tint

    photoElement.reloadCroppedImageView(false, needToInitMatrix, true)

    // データ更新
    val editingPageSize = editingPageView!!.frame.size
    val photoBookData = MyApp.photoBookData!!
    // The cover passes 999 where body pages pass the spread index.
    photoBookData.coverSpreadPage!!.setPhotoElementWithScaling(
        photoObjectIndex, photoObjects, editingPageSize, 999, !photoChanged, false
    )

    // トリミング画像のファイル名をPhotoElementViewに記録
    val photoBookData1 = MyApp.photoBookData!!
    val coverSpreadPage1 = photoBookData1.coverSpreadPage!!
    val resizedPictureFileName = (coverSpreadPage1.photoElements[0] as PhotoElementData).resizedPictureFileName
    if (resizedPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).resizedPictureFileName = resizedPictureFileName
    }

    // 補正画像のファイル名をPhotoElementViewに記録
    val photoBookData2 = MyApp.photoBookData!!
    val coverSpreadPage2 = photoBookData2.coverSpreadPage!!
    val correctionPictureFileName = (coverSpreadPage2.photoElements[0] as PhotoElementData).correctionPictureFileName
    if (correctionPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).correctionPictureFileName = correctionPictureFileName
    }

    saveHistoryAfter()
}
