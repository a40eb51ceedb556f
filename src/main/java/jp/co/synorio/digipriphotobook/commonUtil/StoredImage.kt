package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Bitmap

/**
 * A photo as saved into the work folder: its corrected image and its file name there.
 */
class StoredImage(val image: Bitmap, val fileName: String)
