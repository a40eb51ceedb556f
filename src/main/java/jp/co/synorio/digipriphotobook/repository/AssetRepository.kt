/*
 * Loads a photo asset as a Bitmap by opening its content URI, decoding it as mutable, then passing
 * it through rotateImageIfRequired with the asset's orientation and through Common.resizeBitmap. A
 * null from any step makes getBitmap return null.
 */
package jp.co.synorio.digipriphotobook.repository

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.rotateImageIfRequired

class AssetRepository(val context: Context) {

    fun getBitmap(asset : PHAsset) : Bitmap? {
            return context.contentResolver.openInputStream(asset.uri)?.use { inputStream ->
                BitmapFactory.Options().run {
                    // Asks the decoder for a mutable bitmap, so its pixels can be changed in
                    // place.
                    inMutable = true
                    BitmapFactory.decodeStream(inputStream, null, this)
                }?.let { bitmap ->
                    bitmap.rotateImageIfRequired(asset.orientation)
                }?.let { bitmap ->
                    Common.resizeBitmap(bitmap)
                }
            }

    }

}
