/*
 * Places a cart order for an album through CreateCartApi, then copies that album's fullImage
 * folder and PhotoBook.json from the temporary area into a fresh ordered tree under the documents
 * path. It then switches to the main thread to dismiss the indicator. On success it loads the cart
 * page in the web view; otherwise it calls createCartError. A null API result or any IOException
 * during the copy sends control to the error path. execute is a suspend function, and the file
 * work runs on the caller's dispatcher.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.IOException
import java.nio.file.Paths
import jp.co.synorio.digipriphotobook.api.CreateCartApi
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.PhotoBookIOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateCartTask(private val loginToken: String, private val albumId: String, private val albumName: String, private val courseCode: String, private val sizeCode: String, private val pageCount: Int, private val coverDesignId: Int, private val bodyDesignId: Int, private val expirationDate: String, private val uiImage: Bitmap, val activity: WebViewActivity) {

    suspend fun execute() {
        // Set only when the copy fails; together with a null result, it decides the branch taken
        // on the main thread.
        var isError = false
        val result = CreateCartApi().exec(loginToken = loginToken, albumId = albumId, albumTitle = albumName, courseCode = courseCode, sizeCode = sizeCode, pageCount = pageCount, coverDesignId = coverDesignId, bodyDesignId = bodyDesignId, expirationDate = expirationDate, thumbnail = uiImage)
        if (result != null) {
            val basePath = FileUtils.getDocumentsPath()
            val atPath = FileUtils.getTmpPath()
            val ordered = File(basePath, "ordered")
            // Any earlier ordered tree is deleted first, so only the latest cart's files remain
            // under it.
            if (FileUtils.existsPath(ordered)) {
                FileUtils.removePath(ordered)
            }
            // The album data is copied to ordered/<parentId>/<childId>/<itemId>
            val (_, parentId, childId, itemId) = result
            // The destructuring above ignores the first component; directories are created down to
            // childId, and itemId is the copy target beneath them.
            val path = Paths.get("ordered", parentId.toString(), childId.toString())
            val toPath = basePath.toPath().resolve(path)
            val toPathFile = toPath.toFile()
            FileUtils.createDir(toPathFile)

            val fromPath = atPath.toPath().resolve(albumId)
            val toPath2 = toPath.resolve(itemId.toString())
            println("atPath:$fromPath")
            println("toPath:$toPath2")
            try {
                val fromFile = fromPath.toFile()
                val toFile = toPath2.toFile()
                val fullImagePath = fromFile.resolve("fullImage")
                // The error handler rethrows each per-file failure as PhotoBookIOException, which
                // stops the copy at the first error.
                fullImagePath.copyRecursively(toFile.resolve("fullImage"), overwrite = false) {_, exceptoin -> throw PhotoBookIOException("完パケフォルダのコピーに失敗", exceptoin = exceptoin)}
                val photoBookJsonInputPath = fromFile.resolve("PhotoBook.json")
                // With overwrite=false, copyTo throws if the target already exists; the catch
                // below then marks the cart as failed.
                photoBookJsonInputPath.copyTo(toFile.resolve("PhotoBook.json"), overwrite = false)
            } catch (e: IOException) {
                CrashAnalysisUtils.logHandledException(e)
                isError = true
            }
        }

        withContext(Dispatchers.Main) {
            dismissIndicator(activity)

            // Success needs both a non-null result and a copy without errors.
            if (!isError && result != null) {
                val contentUrlString = activity.root
                val contentUrl = Uri.parse(contentUrlString)
                val templateURL = contentUrl.buildUpon()

                // The cart URL is activity.root with each segment of EntryPoint.Cart.paths
                // appended in order; for example, root x and paths [a, b] give x/a/b.
                EntryPoint.Cart.paths.forEach {
                    templateURL.appendPath(it)
                }
                val templateURLString = templateURL.toString()

                // This code already runs on Main, so runOnUiThread performs the load immediately.
                activity.runOnUiThread {
                    activity.myWebView.loadUrl(templateURLString)
                }
            } else {
                activity.createCartError(activity)
            }
        }
    }
}
