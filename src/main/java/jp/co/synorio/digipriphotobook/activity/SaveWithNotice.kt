/*
 * Encodes the shared MyApp.photoBookData to JSON, writes it as UTF-8 to the given file, then
 * copies the album folder from the tmp place to the saved place. Any exception in these steps is
 * logged and reported as a failed save instead of propagating. On the main thread it then
 * dismisses the indicator, shows a centered toast for success or failure and re-enables taps.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.write

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

import kotlin.text.Charsets

suspend fun saveWithNotice(
    activity: PhotobookEditActivity,
    encoder: PhotobookJsonEncoder,
    fileURL: File
) {
    var errorFlag = false
    try {
        // If photoBookData is null, the !! throws, and the catch below reports that as a save
        // failure.
        val photobookJsonString = encoder.encode(MyApp.photoBookData!!)
        photobookJsonString.write(fileURL, false, Charsets.UTF_8)

        //独自方式のフォルダの移動
        FileUtils.copyPhotobook(
            MyApp.photoBookData!!.albumId,
            FileUtils.PhotobookSavePlace.tmp,
            FileUtils.PhotobookSavePlace.saved,
            true
        )

    } catch (e: Exception) {
        CrashAnalysisUtils.logHandledException(e)
        errorFlag = true
    }

    // The toast and view changes must run on the main thread, whichever dispatcher ran the file
    // work above.
    withContext(Dispatchers.Main) {
        dismissIndicator(activity)
        if (errorFlag) {
            //保存に失敗しました
            val toast = Toast.makeText(activity, "保存に失敗しました", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            val shape = GradientDrawable() //背景をカスタム
            // Despite the name, this is black at 80% alpha, about 204 of 255.
            var colorWhitePartialTransparent = Color.argb(0.8f, 0f, 0f, 0f)
            shape.setColor(colorWhitePartialTransparent)
            val customRadius = 15f
            shape.cornerRadius = customRadius
            // The ?. calls keep the default toast look when view is null.
            toast.view?.background = shape
            val text = toast.view?.findViewById<View>(android.R.id.message) as TextView?
            text?.setTextColor(Color.WHITE)
            toast.show()
        } else {
            //保存しました
            val toast = Toast.makeText(activity, "保存しました", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            val shape = GradientDrawable() //背景をカスタム
            var colorWhitePartialTransparent = Color.argb(0.8f, 0f, 0f, 0f)
            shape.setColor(colorWhitePartialTransparent)
            val customRadius = 15f
            shape.cornerRadius = customRadius
            toast.view?.background = shape
            val text = toast.view?.findViewById<View>(android.R.id.message) as TextView?
            text?.setTextColor(Color.WHITE)
            toast.show()
            // Only a successful save clears isChanged, so after a failure the edits still count as
            // unsaved.
            activity.isChanged = false
        }
        activity.canTap = true
    }
}
