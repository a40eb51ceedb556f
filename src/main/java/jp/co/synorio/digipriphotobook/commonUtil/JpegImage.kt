/*
 * Pairs a bitmap with a JPEG quality and writes it to a file, logging and rethrowing any
 * IOException.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

data class JpegImage(val bitmap: Bitmap, var compressionQuality: Float) {

    /**
     * Quality is capped at 1 because write scales it to a 0..100 value, e.g. 0.5 -> 50.
     */
    init {
        if (compressionQuality > 1) {
            compressionQuality = 1F
        }
    }

    fun write(to: File) {
        val path = to.absolutePath.toString()
        try {
            val fos = FileOutputStream(path)
            bitmap.compress(Bitmap.CompressFormat.JPEG, (compressionQuality * 100).toInt(), fos)
            fos.flush()
            fos.close()
        } catch (ex: IOException) {
            // The exception is reported before it is rethrown, so the caller still sees the
            // failure.
            CrashAnalysisUtils.logHandledException(ex)
            ex.printStackTrace()
            throw ex
        }
    }
}
