/*
 * Applies skin correction to an already resized bitmap, using the photo's skinCorrect, brightness
 * and tint values. The result is stored on the photo as its correction picture, under a newly
 * created file name.
 */
package jp.co.synorio.digipriphotobook.userData

import android.graphics.Bitmap

import jp.co.synorio.digipriphotobook.ISPImaging.ImagingSmartWrapper

suspend fun bihadaPhotoElement(resizeBitmap: Bitmap, photo: PhotoElementData) {
    val skinCorrect = photo.skinCorrect
    val brightness = photo.brightness
    val tint = photo.tint
    ImagingSmartWrapper.bihadaImage(resizeBitmap, skinCorrect, brightness, tint, object : ImagingSmartWrapper.OnCompleteListener {
        override fun onComplete(correctedBitmap: Bitmap) {
            val fileName = photo.createCorrectionPictureName()
            photo.setCorrectionPicture(correctedBitmap, fileName)
        }
    }, object : ImagingSmartWrapper.OnErrorListener {
        // If correction fails, the uncorrected resized bitmap is stored instead, so the photo
        // still ends up with a correction picture.
        override fun onError() {
            val fileName = photo.createCorrectionPictureName()
            photo.setCorrectionPicture(resizeBitmap, fileName)
        }
    })
}
