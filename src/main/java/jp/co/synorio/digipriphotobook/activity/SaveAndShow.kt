/*
 * Saves the photobook in the background, then reports the result on the main thread. First it
 * writes the encoded JSON to the given file. Then it copies the album's data from the tmp place to
 * the saved place. A failure in either step is caught and recorded in one flag. That flag chooses
 * a centered dark toast and, on success, switches the save and order buttons.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import java.io.File

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.write
import jp.co.synorio.digipriphotobook.userData.PhotoBookData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PhotobookPagePreviewActivity.saveAndShow(encoder: PhotobookJsonEncoder, photoBook: PhotoBookData, fileURL: File) {
    var isError = false
    try {
        // Encoding and writing run before the copy; if they throw, the copy is skipped and the
        // error path is taken.
        encoder.encode(photoBook).write(fileURL, false, Charsets.UTF_8)
        FileUtils.copyPhotobook(photoBook.albumId, FileUtils.PhotobookSavePlace.tmp, FileUtils.PhotobookSavePlace.saved, true)
    } catch (e: Exception) {
        // Exceptions are logged rather than rethrown, so the indicator is still dismissed and a
        // message is still shown.
        CrashAnalysisUtils.logHandledException(e)
        isError = true
    }
    withContext(Dispatchers.Main) {
        dismissIndicator(this@saveAndShow)
        if (isError) {
            val toast = Toast.makeText(this@saveAndShow, "保存に失敗しました", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            val gradientDrawable = GradientDrawable()
            // The float overload of argb gives black at 80% opacity; the corner radius is in
            // pixels.
            gradientDrawable.setColor(Color.argb(0.8f, 0f, 0f, 0f))
            gradientDrawable.cornerRadius = 15f
            // The toast's view can be null, and then the background and text color styling is
            // silently skipped.
            toast.view?.background = gradientDrawable
            toast.view?.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            toast.show()
        } else {
            val toast = Toast.makeText(this@saveAndShow, "保存しました", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.argb(0.8f, 0f, 0f, 0f))
            gradientDrawable.cornerRadius = 15f
            toast.view?.background = gradientDrawable
            toast.view?.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            toast.show()
            // On success, save is disabled and dimmed to 0.4 alpha and order is enabled at full
            // alpha; the failure path leaves both buttons as they were.
            findViewById<Button>(R.id.bt_save).isClickable = false
            findViewById<Button>(R.id.bt_save).alpha = 0.4f
            findViewById<Button>(R.id.bt_order).isClickable = true
            findViewById<Button>(R.id.bt_order).alpha = 1.0f
        }
    }
}
