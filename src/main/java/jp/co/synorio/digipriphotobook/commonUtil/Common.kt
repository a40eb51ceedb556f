/*
 * Collects app-wide helpers in one companion object. They cover image loading from content URIs,
 * files and resources, with bounds-only first passes, power-of-two subsampling, EXIF thumbnails
 * and orientation, and a placeholder drawable when decoding fails. They also cover matrix and
 * point, size and rect arithmetic, parsing of alignment and font-size strings, Realm access with
 * crash diagnostics, HTTP fetching, and screen, keyboard and navigation utilities. Many image
 * paths end in getBitmap(bitmap, requestSize) for optional final scaling, or in
 * calculateInSampleSize for subsampled decoding. Shared mutable state lives in the companion: date
 * formatters, the weak-reference recycle registry, and the asset fields isFileNotFound,
 * orientation and isSetOrientation, which decoding sets as a side effect.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.MediaStore
import android.util.Log
import android.view.Display
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.exifinterface.media.ExifInterface

import com.appsflyer.AppsFlyerLib
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result

import io.realm.Realm

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.activity.PhotoEditActivity
import jp.co.synorio.digipriphotobook.activity.WebViewActivity
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.userData.CustomTextView
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * Holds no instance state; every member sits in the companion object, so callers use Common.xxx
 * without constructing anything.
 */
class Common {

    companion object {

        /**
         * Goes through getRealm() on every read and never caches. The JvmName gives the generated
         * getter a different JVM name from the getRealm() function below, whose signature would
         * otherwise be the same.
         */
        @get:JvmName("getRealmInstance")
        val realm: Realm
            get() = getRealm()

        fun getAppsFlyerId(context: Context): String? {

            return AppsFlyerLib.getInstance().getAppsFlyerUID(context)
        }

        fun showNow(str: String = "") {
            // Builds a new formatter on each call and logs with an empty tag, appending the
            // current time down to milliseconds.
            Log.d("", "@@debug@@: $str ${SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(Date(System.currentTimeMillis()))}")
        }

        /**
         * Decodes each asset at full resolution, with the placeholder on failure, and rotates it
         * by asset.orientation. A null result is dropped, so the output list can be shorter than
         * the input but keeps the input order.
         */
        fun requestFullSizeImages(assets: List<PHAsset>): List<Bitmap> {
            val images = arrayListOf<Bitmap>()
            for (asset in assets) {
                val image = getBitmap(asset)?.let { it.rotateImageIfRequired(asset.orientation) }
                if (image != null) {
                    images.add(image)
                }
            }
            return images
        }

        /**
         * Decodes at full size through getBitmap, with the placeholder on failure, then caps the
         * longer side at 2500 px. Unlike requestFullSizeImages, it applies no rotation.
         */
        fun assetToImage(asset: PHAsset): Bitmap {
            val image = getBitmap(asset)?.let { resizeBitmap(it) }
            return image!!
        }

        // 長辺が上限を超える場合のみ、縦横比を保って縮小する
        fun resizeBitmap(bitmap: Bitmap): Bitmap {
            // A 4000×3000 image is landscape, so ratio 0.625 gives 2500×1875. A 3000×3000 image
            // takes the else branch and becomes 2500×2500. A 2000×1500 image keeps its size, and
            // createScaledBitmap then hands back the same Bitmap object.
            val maxImageSize = 2500f
            var imageWidth = bitmap.width.toFloat()
            var imageHeight = bitmap.height.toFloat()
            if (imageWidth > imageHeight) {
                val ratio = maxImageSize / imageWidth
                if (imageWidth > maxImageSize) {
                    imageHeight *= ratio
                    imageWidth = maxImageSize
                }
            } else {
                val ratio = maxImageSize / imageHeight
                if (imageHeight > maxImageSize) {
                    imageWidth *= ratio
                    imageHeight = maxImageSize
                }
            }
            return Bitmap.createScaledBitmap(bitmap, imageWidth.toInt(), imageHeight.toInt(), true)
        }

        var activityForPrintMemoryUsage: Activity? = null

        fun printMemoryUsage() {
        }


        /**
         * Scalar, point, size and rect overloads all multiply by one factor and return new values.
         */
        fun scale(f: Float, scale: Float): Float {
            return f * scale
        }

        /**
         * Unlike the other overloads, this calls postScale on the caller's matrix and returns that
         * same instance, so the argument is changed.
         */
        fun scale(matrix: Matrix, scale: Float): Matrix {
            matrix.postScale(scale, scale)
            return matrix
        }
        fun scale(point: CGPoint, scale: Float): CGPoint {
            return CGPoint(point.x * scale, point.y * scale)
        }
        fun scale(size: CGSize, scale: Float): CGSize {
            return CGSize(size.width * scale, size.height * scale)
        }
        /**
         * Origin and size are both scaled, so (10, 20, 100, 50) × 2 becomes (20, 40, 200, 100).
         */
        fun scale(rect: CGRect, scale: Float): CGRect {
            return CGRect().apply {
                origin = CGPoint(rect.origin.x * scale, rect.origin.y * scale)
                size = CGSize(rect.size.width * scale, rect.size.height * scale)
            }
        }

        /**
         * Issues a GET for the URL. With isAsync the call returns at once. Otherwise runBlocking
         * holds the calling thread until the loop on Dispatchers.IO ends, so a caller on the main
         * thread waits for every retry.
         */
        fun executeAPI(
            imageUrlString: String,
            onResponse: ((Request, Response, Result<ByteArray, FuelError>) -> Unit)? = null,
            apiWaitingTime: Float = 2.0f,
            isAsync: Boolean = true
        ) {
            if (isAsync) {
                // The request runs in the background and this branch returns at once; onResponse
                // is called when the request finishes.
                imageUrlString.httpGet().response { request, response, result ->
                    onResponse?.invoke(request, response, result)
                }
            } else {
                runBlocking {
                    println("runBlockingを実行しているスレッドはid:${Thread.currentThread().id}、name:${Thread.currentThread().name}")
                    // await below keeps runBlocking from returning before the retry loop has
                    // finished.
                    val acyn = async(Dispatchers.IO) {
                        println("asyncを実行しているスレッドはid:${Thread.currentThread().id}、name:${Thread.currentThread().name}:")
                        val startTime = System.currentTimeMillis()
                        while (true) {
                            // Each attempt uses apiWaitingTime truncated to whole seconds as its
                            // timeout, so 2.5f gives 2000 ms. Connection: close is sent on every
                            // attempt.
                            val (request, response, result) = imageUrlString.httpGet()
                                .header(mapOf("Connection" to "close"))
                                .timeout(apiWaitingTime.toInt() * 1000)
                                .response()
                            // Runs on the IO thread for every attempt, so onResponse can be called
                            // several times for one executeAPI call.
                            onResponse?.invoke(request, response, result)
                            // ステータス200で結果が失敗のときだけ再取得する
                            if (response.statusCode != 200 || result !is Result.Failure) {
                                break
                            }
                            // Elapsed time is compared in whole seconds. With 2.0f, 2999 ms gives
                            // 2, which is not over 2.0, so another attempt starts; the loop stops
                            // only once 3000 ms or more have passed.
                            if ((System.currentTimeMillis() - startTime) / 1000 > apiWaitingTime) {
                                print("画像取得に${apiWaitingTime}秒以上かかったのでタイムアウトします。")
                                break
                            }
                        }
                        println("async_end")
                    }
                    acyn.await()
                    println("runBlocking_end")
                }
                println("runBlockingのうしろを実行しているスレッドはid:${Thread.currentThread().id}、name:${Thread.currentThread().name}")
            }
        }

        /**
         * Takes one scale from the longer side only: landscape uses maxWidth, anything else uses
         * maxHeight. 4000×3000 with limits 1000×800 gives 0.25 and 1000×750. 300×400 with the same
         * limits gives 2, clamped to 1, so it stays 300×400.
         */
        fun resize(image: Bitmap, maxWidth: Float, maxHeight: Float): Bitmap {
            val originalWidth = image.width.toFloat()
            val originalHeight = image.height.toFloat()

            var scale = if (originalWidth > originalHeight) {
                maxWidth / originalWidth
            } else {
                maxHeight / originalHeight
            }
            // scaleが1より大きい場合だけ1に強制したいため
            // ifでの判定を使っている
            if (scale > 1F) {
                scale = 1F
            }

            // 求めたscaleの率で画像を縮小させる。
            return Bitmap.createScaledBitmap(
                image,
                (originalWidth * scale).toInt(), (originalHeight * scale).toInt(), true
            )
        }


        /**
         * Builds a new UIImageView on the application context with a mutable ARGB_8888 copy of the
         * source bitmap, so recycling one bitmap leaves the other usable. Center and bounds are
         * copied into new CGPoint and CGRect values, and a source without an image yields a clone
         * whose image is null.
         */
        fun clone(image: UIImageView?): UIImageView? {
            if (image == null) {
                return null
            }
            return UIImageView(MyApp.applicationContext).apply {
                val tmpBitmap = image.image?.copy(Bitmap.Config.ARGB_8888, true)
                this.image = tmpBitmap
                this.center = CGPoint(image.center.x, image.center.y)
                this.bounds = CGRect(image.bounds.origin.x, image.bounds.origin.y, image.bounds.width, image.bounds.height)
                this.imageMatrix = image.imageMatrix
            }
        }

        /**
         * Produces a bitmap of exactly size. It loads the image, rotates it by the asset's
         * orientation, scales it to cover size and crops the centre. Null comes back only if
         * loading or rotation yields null.
         */
        fun requestThumbnailImage(asset: PHAsset, size: CGSize, useExif: Boolean = true): Bitmap? {

            // The EXIF path also fills asset.orientation when it is not yet set. With useExif
            // false, orientation keeps whatever value the asset already had.
            var resizedBitmap: Bitmap? = if (useExif) {
                getThumbnailFromExif(asset)
            } else {
                null
            }

            if (resizedBitmap == null) {
                // Falls back to a subsampled decode, which substitutes the placeholder and sets
                // isFileNotFound on failure.
                resizedBitmap = getResizedBitmap(MyApp.applicationContext, asset, size)
            }

            // Rotation runs before scaling, so x and y below are the rotated width and height.
            var image: Bitmap? = resizedBitmap?.let { it.rotateImageIfRequired(asset.orientation) }
            image?.let { img ->
                val x = img.width.toFloat()
                val y = img.height.toFloat()

                // 指定サイズを覆う倍率
                val scale: Float = max(size.width / x, size.height / y)
                // A 400×300 image with size 200×200 gives max(0.5, 0.667) = 0.667, so it is scaled
                // to about 266.7×200 and covers size with no gap on either axis.
                val resizeSize = CGSize(x * scale, y * scale)
                val scaledImage = Bitmap.createScaledBitmap(
                    img,
                    resizeSize.width.toInt(), resizeSize.height.toInt(), true
                )

                // 余った領域はカットする
                // はみ出た分の半分ずつをずらして中央を切り出す
                val widthDef = max((resizeSize.width - size.width) / 2, 0f)
                val heightDef = max((resizeSize.height - size.height) / 2, 0f)
                // Continuing the example, widthDef = (266.7 − 200) / 2 ≈ 33.3 and heightDef = 0.
                // The crop starts at (33, 0) and is 200×200, which trims equal amounts from the
                // left and right edges.
                val cropRect = CGRect(widthDef, heightDef, size.width, size.height)
                image = scaledImage?.let { it.cropping(cropRect) }
            }
            return image
        }

        /**
         * Returns the instance or throws. Every branch of the catch ends in a rethrow after
         * logging, so failures reach the caller unchanged.
         */
        fun getRealm(): Realm {

            // ライブラリ独自のインスタンス取得方法
            val realm = try {
                IosRealm.getInstance()
            } catch (e: Throwable) {

                // Only RealmCreationFailedError gets memory and storage data attached before
                // logging. Any other throwable is logged and rethrown as is.
                if (e is RealmCreationFailedError) {
                    // 取得処理自体の例外も記録するためここにもcatchを付ける
                    try {
                        // 端末情報セット
                        // 各情報を取得
                        val activityManager: ActivityManager = MyApp.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

                        // 端末情報
                        val info = ActivityManager.MemoryInfo()
                        // totalMem is in bytes. For example, 3,758,096,384 / 1024³ = 3.5, times
                        // 100, rounded, then divided by 100 gives "3.5GB", so two decimals are
                        // kept.
                        activityManager.getMemoryInfo(info)
                        // Indexing [0] below relies on the single pid passed here.
                        val processMemoryInfo = activityManager.getProcessMemoryInfo(intArrayOf(Process.myPid()))
                        // [総メモリ量]
                        CrashAnalysisUtils.addExtraData(
                            "[システム]デバイスのメモリ容量",
                            "${Math.round((info.totalMem / 1024.0 / 1024.0 / 1024.0) * 100.0) / 100.0}GB"
                        )
                        // [使用可能メモリ量]
                        CrashAnalysisUtils.addExtraData(
                            "[システム]空きメモリ",
                            "${info.availMem / 1024 / 1024}MB"
                        )
                        // lowMemory reports whether the system considers itself low on memory
                        // relative to threshold.
                        CrashAnalysisUtils.addExtraData(
                            "[システム]メモリ不足か",
                            info.lowMemory.toString()
                        )
                        // [閾値]
                        CrashAnalysisUtils.addExtraData(
                            "[システム]メモリ不足の閾値",
                            "${info.threshold / 1024 / 1024}MB"
                        )
                        // The process memory fields are in kilobytes, so one division by 1024
                        // gives MB. availMem and threshold are in bytes and need two.
                        CrashAnalysisUtils.addExtraData(
                            "[アプリ]使用中のメモリサイズ(totalPrivateDirty)",
                            "${processMemoryInfo[0].totalPrivateDirty / 1024}MB"
                        )
                        CrashAnalysisUtils.addExtraData(
                            "[アプリ]プロセスの使用メモリ合計サイズ(totalPss)",
                            "${processMemoryInfo[0].totalPss / 1024}MB"
                        )
                        CrashAnalysisUtils.addExtraData(
                            "[アプリ]共有メモリの使用合計サイズ(totalSharedDirty)",
                            "${processMemoryInfo[0].totalSharedDirty / 1024}MB"
                        )
                        // [端末情報] ここまで

                        // ストレージ
                        CrashAnalysisUtils.addExtraData("[ストレージ]空き容量", "${LimitUtils.availableSize}GB")

                        // The original error is logged only after all extra data has been
                        // attached, so the crash report carries it.
                        CrashAnalysisUtils.logHandledException(e)
                        throw e
                    } catch (e: Exception) {

                        // Reached when an Exception is thrown inside the diagnostics block. It
                        // adds a note, then logs and rethrows the caught exception.
                        CrashAnalysisUtils.addExtraData(
                            "メモ",
                            "メモリ、ストレージのデータを取得しようとしたが例外が発生し取得できなかった。"
                        )
                        CrashAnalysisUtils.logHandledException(e)

                        throw e
                    }
                } else {
                    CrashAnalysisUtils.logHandledException(e)

                    throw e
                }
            }
            return realm!!
        }

        const val EXTRA_MESSAGE = "/data/app/com.example.digipriphotobook_android_demo.MESSAGE"
        const val EXTRA_MESSAGE2 = "/data/app/com.example.digipriphotobook_android_demo.MESSAGE2"
        const val EXTRA_MESSAGE3 = "/data/app/com.example.digipriphotobook_android_demo.MESSAGE3"

        /**
         * Matching is exact and case-sensitive, so "Left" or " left" returns null.
         */
        fun NSTextAlignment(string: String): NSTextAlignment? {
            return when (string) {
                "left" -> NSTextAlignment.left
                "center" -> NSTextAlignment.center
                "right" -> NSTextAlignment.right
                else -> null
            }
        }

        /**
         * Uses the same mapping, but a null or unrecognised string falls back to ifNil instead of
         * null.
         */
        fun NSTextAlignment(string: String?, ifNil: NSTextAlignment): NSTextAlignment {
            return when {
                string != null -> {
                    when {
                        string == "left" -> NSTextAlignment.left
                        string == "center" -> NSTextAlignment.center
                        string == "right" -> NSTextAlignment.right
                        else -> ifNil
                    }
                }
                else -> ifNil
            }
        }

        /**
         * "justified" and "natural" are written here, but neither parser above accepts them, so
         * reading them back gives null or ifNil.
         */
        fun NSTextAlignmentToString(align: NSTextAlignment): String {
            return when(align) {
                NSTextAlignment.left -> "left"
                NSTextAlignment.right -> "right"
                NSTextAlignment.center -> "center"
                NSTextAlignment.justified -> "justified"
                NSTextAlignment.natural -> "natural"
                else -> ""
            }
        }

        /**
         * Exact, case-sensitive match; any other string returns null.
         */
        fun FontSizeType(string: String): FontSizeType? {
            return when (string) {
                "medium" -> FontSizeType.medium
                "large" -> FontSizeType.large
                "small" -> FontSizeType.small
                else -> null
            }
        }

        /**
         * A null or unrecognised string yields ifNil.
         */
        fun FontSizeType(str: String?, ifNil: FontSizeType): FontSizeType {
            return when (str) {
                "medium" -> FontSizeType.medium
                "large" -> FontSizeType.large
                "small" -> FontSizeType.small
                else -> ifNil
            }
        }

        /**
         * Returns the square root of the absolute determinant of the 2×2 part, which is the
         * uniform scale even under rotation. A 2× scale rotated 90° has scaleX 0, skewX −2 and
         * skewY 2, so |0 − (−4)| = 4 and the result is 2.
         */
        fun getScale(trans: Matrix): Float {
            val floatArray = FloatArray(9)
            trans.getValues(floatArray)
            return sqrt(abs((floatArray[Matrix.MSCALE_X] * floatArray[Matrix.MSCALE_Y]) - (floatArray[Matrix.MSKEW_X] * floatArray[Matrix.MSKEW_Y]))
            )
        }

        /**
         * Converts atan2(skewY, scaleX) to degrees, in the range −180 to 180. A 90° rotation gives
         * skewY > 0 and scaleX 0, so the result is 90. Skew or non-uniform scale distorts the
         * result.
         */
        fun getRotation(trans: Matrix): Float {
            val floatArray = FloatArray(9)
            trans.getValues(floatArray)
            return ((atan2(floatArray[Matrix.MSKEW_Y], floatArray[Matrix.MSCALE_X]) * 180) / Math.PI).toFloat()
        }

        /**
         * Reads only the translation entries; scale and rotation do not affect them.
         */
        fun getTranslation(trans: Matrix): CGPoint {
            val floatArray = FloatArray(9)
            trans.getValues(floatArray)
            return CGPoint(floatArray[Matrix.MTRANS_X], floatArray[Matrix.MTRANS_Y])
        }


        // StringをIntに変換
        // null returnあり
        fun StringToInt(string: String?): Int? {

            if (string != null) {

                // parseInt throws NumberFormatException for text such as "" or "1.5", so only null
                // maps to null.
                return Integer.parseInt(string)
            }
            return null
        }

        /**
         * Loads the full image behind uri and shows it in imageView.
         */
        fun setImage(contentResolver: ContentResolver, imageView: ImageView?, uri: Uri?) {
            try {

                // A null uri skips decoding and leaves the view untouched.
                uri?.let {
                    // Below API 28, MediaStore.Images.Media.getBitmap is used; from 28 on,
                    // ImageDecoder decodes the source.
                    val bitmap = if(Build.VERSION.SDK_INT < 28) {
                        MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    } else {
                        val source = ImageDecoder.createSource(contentResolver, uri)
                        ImageDecoder.decodeBitmap(source)
                    }
                    imageView!!.setImageBitmap(bitmap)
                }
            } catch (e: IOException) {
                // Only IOException is caught and logged; the view then keeps its previous image.
                CrashAnalysisUtils.logHandledException(e)
                e.printStackTrace()
            }
        }

        fun UIGraphicsBeginImageContextWithOptions(size: CGSize, opaque: Boolean = true, scale: Float = 1.0f) {
            if (scale == 0.0f) {
                TODO("未実装。現状は未使用")
            }

            if (!opaque) {
                TODO("未実装。現状は未使用")
            }

        }

        fun closeSoftKeyboard(context: Context, v: View) {
            // ソフトキーボード閉じる
            val inputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Uses v's window token, so v must be attached to a window. HIDE_NOT_ALWAYS leaves the
            // keyboard up if it was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(
                v.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }

        /**
         * requestSizeが指定された場合はそのサイズに拡縮する
         */
        fun getBitmap(bitmap: Bitmap, requestSize: CGSize? = null): Bitmap {
            // Width and height are truncated to Int and applied as given, so the aspect ratio
            // follows requestSize rather than the source.
            return if (requestSize != null) {
                Bitmap.createScaledBitmap(bitmap, requestSize.width.toInt(), requestSize.height.toInt(), true)
            } else {
                bitmap
            }
        }

        fun getBitmap(context: Context, file: File, requestSize: CGSize? = null): Bitmap {
            val bitmap = getBitmap(file)
            // A file that cannot be decoded gets the not-found placeholder, as in the uri version.
            return getBitmap(bitmap ?: getBitmap(context, R.drawable.file_not_found), requestSize)
        }

        /**
         * Reads only the bounds, so no pixels are allocated and the options carry outWidth,
         * outHeight and outMimeType. Any exception gives null, and the descriptor is closed in
         * every case.
         */
        fun getBitmapOption(context: Context, uri: Uri): BitmapFactory.Options? {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            var fileDescriptor: AssetFileDescriptor? = null
            try {
                fileDescriptor = context.contentResolver.openAssetFileDescriptor(uri, "r")
                val fd = fileDescriptor?.fileDescriptor
                BitmapFactory.decodeFileDescriptor(fd, null, options)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                return null
            } finally {
                fileDescriptor?.close()
            }
            return options
        }

        /**
         * Decodes the whole image at native resolution. A thrown exception or a null decode marks
         * the asset as not found and substitutes the file_not_found drawable. requestSize then
         * rescales the result through getBitmap(bitmap, requestSize).
         */
        fun getBitmap(context: Context, uri: Uri, requestSize: CGSize? = null, asset: PHAsset? = null): Bitmap {

            var bitmap: Bitmap? = null
            var fileDescriptor: AssetFileDescriptor? = null
            var fd: FileDescriptor? = null
            try {
                fileDescriptor = context.contentResolver.openAssetFileDescriptor(uri, "r")
                if (fileDescriptor != null) {
                    fd = fileDescriptor.fileDescriptor
                }
                bitmap = BitmapFactory.decodeFileDescriptor(fd)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                asset?.isFileNotFound = true
                val options = BitmapFactory.Options()
                // inScaled false keeps the drawable at its stored pixel size instead of scaling it
                // to the screen density.
                options.inScaled = false
                bitmap = BitmapFactory.decodeResource(MyApp.applicationContext.getResources(), R.drawable.file_not_found, options)
            } finally {
                fileDescriptor?.close()
            }
            // Covers data the decoder cannot read, which returns null without throwing.
            if (bitmap == null) {
                asset?.isFileNotFound = true
                val options = BitmapFactory.Options()
                options.inScaled = false
                bitmap = BitmapFactory.decodeResource(MyApp.applicationContext.getResources(), R.drawable.file_not_found, options)
            }

            return getBitmap(bitmap!!, requestSize)
        }

        fun getBitmap(uri: Uri): Bitmap {
            return getBitmap(MyApp.applicationContext, uri)
        }

        /**
         * As with the placeholder, inScaled false returns the resource at its stored pixel size on
         * every density.
         */
        fun getBitmap(context: Context, resourceId: Int): Bitmap {

            val options = BitmapFactory.Options()
            options.inScaled = false

            return BitmapFactory.decodeResource(context.getResources(), resourceId, options)
        }

        fun getBitmap(resourceId: Int): Bitmap {
            return getBitmap(MyApp.applicationContext, resourceId)
        }

        fun getBitmap(context: Context, asset: PHAsset, requestSize: CGSize? = null): Bitmap {
            // Passes the asset along so that decode failures set its isFileNotFound flag.
            return getBitmap(context, asset.uri, requestSize, asset)
        }

        /**
         * Makes two passes over the file. The first reads only the bounds, which
         * calculateInSampleSize turns into a power-of-two divisor; the second decodes at that
         * reduced size. When the source is larger than requestSize, both decoded sides stay at or
         * above it rather than matching it exactly. With useDefault false, a failed decode returns
         * null instead of the placeholder.
         */
        fun getResizedBitmap(path: String, requestSize: CGSize, useDefault: Boolean = true): Bitmap? {
            var bitmap: Bitmap? = null


            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                // Must be reset before the second pass, which would otherwise return no pixels
                // again.
                options.inJustDecodeBounds = false
                options.inSampleSize = calculateInSampleSize(options, requestSize.width.toInt(), requestSize.height.toInt())
                bitmap = BitmapFactory.decodeFile(path, options)
                Log.d("", "【debug】bitmap is null? => ${bitmap == null}")
            } catch (e: FileNotFoundException) {
                // ファイル削除された場合
                CrashAnalysisUtils.logHandledException(e)
                bitmap = null
            }

            if (bitmap == null && useDefault) {
                val options = BitmapFactory.Options()
                options.inScaled = false
                bitmap = BitmapFactory.decodeResource(MyApp.applicationContext.getResources(), R.drawable.file_not_found, options)
            }


            return bitmap
        }

        /**
         * Reads the pixel dimensions from the header without decoding pixels. The empty CGSize()
         * remains only when the FileNotFoundException branch runs.
         */
        fun getBitmapSize(path: String): CGSize {
            var size = CGSize()

            try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                size = CGSize(options.outWidth.toFloat(), options.outHeight.toFloat())
            } catch (e: FileNotFoundException) {
                // ファイル削除された場合
                CrashAnalysisUtils.logHandledException(e)
            }

            return size
        }

        /**
         * Follows the same two-pass scheme as the path version, on one descriptor opened from
         * asset.uri. Both an exception and a null decode set isFileNotFound and substitute the
         * placeholder.
         */
        fun getResizedBitmap(context: Context, asset: PHAsset, requestSize: CGSize): Bitmap? {
            val uri = asset.uri

            var fileDescriptor: AssetFileDescriptor? = null
            var bitmap: Bitmap? = null
            try {
                // BitmapFactory.Options を設定、ファイルよりBitmapのサイズを取得
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                fileDescriptor = context.contentResolver.openAssetFileDescriptor(uri, "r")
                val fd = fileDescriptor?.fileDescriptor
                BitmapFactory.decodeFileDescriptor(fd, null, options)
                // The same options object is reused, so bounds mode is switched off before the
                // real decode.
                options.inJustDecodeBounds = false
                options.inSampleSize = calculateInSampleSize(options, requestSize.width.toInt(), requestSize.height.toInt())
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options)
                Log.d("", "【debug】bitmap is null? => ${bitmap == null}")

            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                asset.isFileNotFound = true
            } finally {
                fileDescriptor?.close()
            }
            if (bitmap == null) {
                asset.isFileNotFound = true
                val options = BitmapFactory.Options()
                options.inScaled = false
                bitmap = BitmapFactory.decodeResource(MyApp.applicationContext.getResources(), R.drawable.file_not_found, options)
            }

            return bitmap
        }

        /**
         * 要求サイズに合わせたinSampleSize(2のべき乗)を求める
         */
        fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            // 画像の大きさを取得
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            // When the source already fits on both sides, 1 is returned and the image is decoded
            // at full size.
            if (height > reqHeight || width > reqWidth) {
                // inSampleSizeは2のべき乗。反映されるのは2,4,8,16...で3,5はかけても反映されない
                val halfHeight = height / 2
                val halfWidth = width / 2

                // For 4000×3000 and a 500×500 request, the halves are 2000×1500. Step 1 gives 2000
                // and 1500, both ≥ 500, so the size becomes 2. Step 2 gives 1000 and 750, so it
                // becomes 4. At 4 the halves give 500 and 375, and 375 < 500 stops the loop. The
                // result is 4, which decodes to 1000×750.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        fun getBitmap(asset: PHAsset, requestSize: CGSize? = null): Bitmap {
            return getBitmap(MyApp.applicationContext, asset, requestSize)
        }

        /**
         * Prefers the EXIF thumbnail and falls back to a subsampled decode, then scales to cover
         * requestSize without cropping or rotating. A 160×120 thumbnail with a 300×300 request
         * gives max(2.5, 1.875) = 2.5, so the result is 400×300.
         */
        fun getScaledBitmap(asset: PHAsset, requestSize: CGSize): Bitmap? {

            var scaledThumbnailBitmap = getThumbnailFromExif(asset)
            if (scaledThumbnailBitmap == null) {
                scaledThumbnailBitmap = getResizedBitmap(MyApp.applicationContext, asset, requestSize)
            }
            var scaleImg: Bitmap? = null
            if (scaledThumbnailBitmap != null) {
                val scale = max(requestSize.height / scaledThumbnailBitmap.height,
                    requestSize.width / scaledThumbnailBitmap.width)

                scaleImg = getBitmap(scaledThumbnailBitmap, CGSize(scaledThumbnailBitmap.width * scale, scaledThumbnailBitmap.height * scale))
                // A no-op scale returns the same Bitmap, and recycling it would also destroy
                // scaleImg, hence the identity check.
                if (scaledThumbnailBitmap != scaleImg) {
                    scaledThumbnailBitmap.recycle()
                }
            }
            return scaleImg
        }

        private fun getThumbnailFromExif(phAsset: PHAsset): Bitmap? {
            var inputStream: InputStream? = null
            var thumbnail: Bitmap? = null
            try {
                // A null stream trips !! and, like any other exception in this block, ends with a
                // null result.
                inputStream = MyApp.applicationContext.contentResolver.openInputStream(phAsset.uri)!!
                val exif = ExifInterface(inputStream)
                // 向きが未設定の場合のみEXIFから取得する
                if (!phAsset.isSetOrientation) {
                    val orientation = try {
                        // A missing tag yields 0, and that value is stored as the orientation.
                        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
                    } catch (e: IOException) {
                        CrashAnalysisUtils.logHandledException(e)
                        Log.d("getThumbnailFromExif", e.toString())
                        // An IOException while reading the tag falls back to 1.
                        1
                    }
                    phAsset.orientation = orientation
                    // Marks the orientation as read, so later calls keep the first value and skip
                    // this block.
                    phAsset.isSetOrientation = true
                }
                // Null when the file has no embedded thumbnail; callers then fall back to a
                // subsampled decode.
                thumbnail = exif.thumbnailBitmap
                Log.d("", "【debug】Common.BitmapWithOriginalSize サムネイル取得")
            } catch (e: Exception) {
                Log.d("", "【debug】Common.BitmapWithOriginalSize Error: $e")
            } finally {
                inputStream?.close()
            }
            return thumbnail
        }

        /**
         * Returns a display bitmap, rotated by the asset's orientation, together with the source
         * pixel size read from the header.
         */
        fun getScaledBitmapWithOriginalSize(asset: PHAsset, requestSize: CGSize): BitmapWithOriginalSize? {
            // ThumbNail
            // EXIFのサムネイルのときだけ元画像サイズを基準に拡縮する
            var canUseScaledBitmap = true
            // EXIFから取得
            var scaledThumbnailBitmap = getThumbnailFromExif(asset)
            if (scaledThumbnailBitmap == null) {
                Log.d("", "【debug】Common.BitmapWithOriginalSize exifから取得したサムネがnull")
                scaledThumbnailBitmap = getResizedBitmap(MyApp.applicationContext, asset, requestSize)
                // The fallback bitmap is already subsampled near requestSize, so it is used
                // without further scaling below.
                canUseScaledBitmap = false
            }

            // サイズ取得
            var orgHeight = 1000
            // 1000×1000 stays in effect when the bounds cannot be read or come back non-positive.
            var orgWidth = 1000

            getBitmapOption(MyApp.applicationContext, asset.uri)?.let {option ->
                if (option.outWidth > 0 && option.outHeight > 0) {
                    orgWidth = option.outWidth
                    orgHeight = option.outHeight
                }
            }

            var scaleImg: Bitmap? = null
            if (scaledThumbnailBitmap != null) {
                if (canUseScaledBitmap) {
                    // 実寸
                    val scale = max(requestSize.height / orgHeight, requestSize.width / orgWidth)
                    // An original of 4000×3000 with a 300×300 request gives max(0.075, 0.1) = 0.1
                    // and a size of 400×300. The small EXIF thumbnail is stretched to the
                    // original's proportions at that size.
                    val scaledSize = CGSize(orgWidth * scale, orgHeight * scale)
                    scaleImg = Bitmap.createScaledBitmap(scaledThumbnailBitmap, scaledSize.width.toInt(), scaledSize.height.toInt(), true)
                } else {
                    scaleImg = scaledThumbnailBitmap
                }
                // orgSize holds the header dimensions before the bitmap below is rotated.
                val orgSize = CGSize(orgWidth, orgHeight)
                val rotateImg = scaleImg!!.rotateImageIfRequired(asset.orientation)
                return BitmapWithOriginalSize(rotateImg, orgSize)
            }
            return null
        }


        /**
         * Pairs the returned bitmap with the source dimensions from the header, or the 1000×1000
         * default.
         */
        class BitmapWithOriginalSize(val bitmap: Bitmap, val size: CGSize)

        /**
         * Decodes the whole file. Any exception, including a missing file, gives null, and
         * decodeStream itself returns null for undecodable data. The stream is closed in finally
         * on every path.
         */
        fun getBitmap(file: File): Bitmap? {
            var inputStream: FileInputStream? = null
            try {
                inputStream = FileInputStream(file)
                return BitmapFactory.decodeStream(inputStream)
            } catch (exception: Exception) {
                CrashAnalysisUtils.logHandledException(exception)
                print(exception.message)
                return null
            } finally {
                inputStream?.close()
            }
        }


        fun getBitmap(filePath: String): Bitmap? {
            return getBitmap(File(filePath))
        }

        fun getEmptyBitmap(): Bitmap {
            // The smallest size is used here; Bitmap.createBitmap rejects sizes that are
            // not positive.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        }

        /**
         * Returns null for a missing path or a directory. use closes the stream even if decoding
         * throws. BitmapFactory rounds inSampleSize down to a power of two, so the default 5 acts
         * as 4 and 4000×3000 decodes to 1000×750.
         */
        @Throws(FileNotFoundException::class)
        fun getSampleBitmap(file: File, sampleSize: Int = 5): Bitmap? {
            if (file.exists() && file.isFile) {
                val options = BitmapFactory.Options().apply {
                    inSampleSize = sampleSize
                }

                return FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }
            }
            return null
        }

        fun getJsonString(file: File): String {
            // The leading UTF-8 BOM, if present, is skipped before the text is read.
            val stream = skipUTF8BOM(FileInputStream(file), "utf-8")
            // Reads the whole file into one string, using the reader's default charset.
            val jsonString = BufferedReader(InputStreamReader(stream)).readText()
            stream.close()
            return jsonString
        }

        /**
         * Shared formatter instances, and each property is a var that callers can reassign.
         */
        var yyyyMMddHHmmss = SimpleDateFormat("yyyyMMddHHmmss")
        var jpStaticDateTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        var dateJP = SimpleDateFormat("yyyy年M月d日")

        /**
         * Maps a key to weak references of bitmaps queued for bulk recycling. A bitmap collected
         * before recycleImage runs gives null from get() and is skipped.
         */
        var recycleImageList: HashMap<String, ArrayList<WeakReference<Bitmap>>> = hashMapOf()
        val recycleKanpakeImageKey: String = "RecycleKanpakeImageKey"
        var Selections = arrayListOf<String>()

        /**
         * Creates and stores the list on first use of a key. Adding the same bitmap twice stores
         * two references, and the isRecycled check in recycleImage skips the second.
         */
        fun addRecycleImage(key: String, bitmap: Bitmap) {
            val obj = recycleImageList[key] ?: arrayListOf<WeakReference<Bitmap>>().also {
                recycleImageList[key] = it
            }
            obj.add(WeakReference(bitmap))
        }
        /**
         * Recycles every live bitmap under key and clears each reference and the list. The key
         * remains mapped to an empty list, and an unknown key does nothing.
         */
        fun recycleImage(key: String) {
            val objs =  recycleImageList[key]

            objs?.let {
                for(obj in it){
                    val bitmap = obj.get()
                    if (bitmap != null && !bitmap.isRecycled) {
                        obj.get()?.recycle()
                    }
                    obj.clear()
                }
            }
            objs?.clear()
        }

        /**
         * getSize returns the app-usable area, which can be smaller than getRealSize because
         * system decorations are left out.
         */
        fun getDisplaySize(activity: Activity): Point {
            val disp = activity.windowManager.defaultDisplay
            val size = Point()
            disp.getSize(size)
            return size
        }

        /**
         * On API 17+, reports the full physical display size. On 13–16 it calls the hidden
         * getRawWidth and getRawHeight by reflection; below 13, or when reflection throws, it
         * returns 0×0.
         */
        fun getRealSize(activity: Activity): Point {
            val disp = activity.windowManager.defaultDisplay
            val size = Point(0, 0)

            if (Build.VERSION.SDK_INT >= 17) {
                disp.getRealSize(size)
                return size
            }
            // 失敗時デフォルトの画面サイズ
            if (Build.VERSION.SDK_INT >= 13) {
                try {
                    val mGetRawW = Display::class.java.getMethod("getRawWidth")
                    val mGetRawH = Display::class.java.getMethod("getRawHeight")
                    val realWidth = mGetRawW.invoke(disp) as Int
                    val realHeight = mGetRawH.invoke(disp) as Int
                    size.set(realWidth, realHeight)
                    return size
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    e.printStackTrace()
                    return size
                }

            }
            return size
        }

        /**
         * A view that has not been laid out yet reports 0×0.
         */
        fun getViewSize(view: View): Point {
            return Point(0, 0).apply {
                this.set(view.width, view.height)
            }
        }

        /**
         * With CLEAR_TOP, an instance of transitTo already in the task is brought forward and the
         * activities above it are finished.
         */
        fun transit(context: Context, transitTo: Class<*>) {
            val intent = Intent(context, transitTo).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        }

        fun transitToPhotoEdit(activity: Activity, index: Int) {
            val intent = Intent(activity, PhotoEditActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Passes the index under one key and the constant 1 under the other.
                putExtra(CommonData.PHOTO_EDIT_KEY_1, index)
                putExtra(CommonData.PHOTO_EDIT_KEY_2, 1)
            }
            activity.startActivity(intent)
        }


        /**
         * Returns the nine values in Matrix index order, MSCALE_X through MPERSP_2.
         */
        fun matrixToFloatArray(mat: Matrix): FloatArray {
            val tempFloatArray = FloatArray(9)
            mat.getValues(tempFloatArray)
            return tempFloatArray
        }

        fun readAssetFile(resources: Resources, filePath: String): String {
            // Reads an asset file as text, skipping a UTF-8 BOM the same way getJsonString does.
            val stream = resources.assets.open(filePath)
            val fixedStream = skipUTF8BOM(stream, "utf-8")
            val jsonString = BufferedReader(InputStreamReader(fixedStream)).readText()
            fixedStream.close()
            return jsonString
        }

        //BOMのスキップ
        @Throws(IOException::class)
        fun skipUTF8BOM(inputStream: InputStream, charSet: String): InputStream {
            // Only "UTF-8" in any letter case matches; a name such as "UTF8" returns the stream
            // untouched.
            val upper = charSet.uppercase();
            if (upper != "UTF-8") {
                return inputStream;
            }

            var stream: InputStream = inputStream;

            // mark and reset need mark support, so a stream without it is wrapped, and the caller
            // must use the returned stream.
            if (! stream.markSupported()) {
                stream = BufferedInputStream(stream);
            }

            // Limits the mark to the three bytes that may be read below.
            stream.mark(3);

            // 3バイト以上かつ、UTF-8BOMのバイト列でなければreset()
            if (stream.available() >= 3) {
                val byteArray = byteArrayOf(0,0,0);

                stream.read(byteArray, 0, byteArray.size);

                // If the bytes are EF BB BF, they stay consumed and reading starts after the BOM.
                // Any other bytes are put back by reset(). When available() reports fewer than 3
                // bytes, nothing is read or skipped.
                if (!((byteArray[0]) == 0xEF.toByte() && byteArray[1] == 0xBB.toByte() && byteArray[2] == 0xBF.toByte())) {
                    stream.reset();
                }

            }
            return stream;
        }


    /**
     * Splits the text on \n and keeps the widest line. The height is the line count times
     * getLineHeight, so "ab\ncde" counts 2 lines, and empty text still counts 1 line with width 0.
     * isFitView uses measureText, the full advance width, rather than the tighter inked width from
     * getTextBounds, so trailing spaces widen only the former.
     */
    fun getTextFitSize(textView: TextView, isFitView: Boolean = false): CGSize {
        var width: Float = 0F
        var lineCount = 0
        textView.getText().toString().split("\n").forEach { lineStr ->
            lineCount++
            val paint = textView.paint
            val r = Rect()
            paint.getTextBounds(lineStr, 0, lineStr.length, r)
            when {
                isFitView -> {
                    // fitView = true
                    width = max(width, paint.measureText(lineStr))
                }
                else -> {
                    // fitView = false
                    width = max(width, r.width().toFloat())
                }
            }
        }
        // 行数 × 行の高さ
        val height = lineCount * textView.getLineHeight().toFloat()
        return CGSize(width, height)
    }
        /**
         * Runs the same computation, taking paint and line height from the CustomTextView.
         */
        fun getTextFitSize(textView: CustomTextView, isFitView: Boolean = false): CGSize {

            var width: Float = 0F
            var lineCount = 0
            textView.getText().toString().split("\n").forEach { lineStr ->
                lineCount++
                val paint = textView.getPaint()
                val r = Rect()
                paint.getTextBounds(lineStr, 0, lineStr.length, r)
                when {
                    isFitView -> {
                        // fitView = true
                        width = max(width, paint.measureText(lineStr))
                    }
                    else -> {
                        // fitView = false
                        width = max(width, r.width().toFloat())
                    }
                }
            }
            // 行数 × 行の高さ
            val height = lineCount * textView.getLineHeight().toFloat()
            return CGSize(width, height)
    }

    /**
     * Replaces the view's background with a new GradientDrawable. Stroke width and corner radius
     * are in pixels, and the default fill is white.
     */
    fun setViewStroke(view: View, strokeWidth: Int, strokeColor: Int, cornerRadius: Float = 2F, backgroundColor: Int = Color.WHITE) {
        val shape = GradientDrawable()
        shape.setStroke(strokeWidth, strokeColor)
        shape.cornerRadius = cornerRadius
        shape.setColor(backgroundColor)
        view.background = shape
    }

    /**
     * Clears the app-wide photo book data and resets the selection before leaving, so the home
     * screen starts without them.
     */
    fun gotoHome(activity: Activity) {
        // ホームまでデータを消す
        MyApp.photoBookData = null
        MyApp.photoBookSelectionValue = PhotoBookSelectionValue()
        val intent = Intent(activity, WebViewActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        activity.startActivity(intent)
        // Finishing the current activity keeps it out of the stack even when WebViewActivity is
        // not below it.
        activity.finish()
    }

    fun displayGotoHomeDialog(activity: Activity, title: String, message: String) {
        // アラートの作成
        val fadeDialog = IosOkDialog(
            activity,
            title,
            message,
            "OK"
        )
        // The OK label is looked up only after create(), and its listener navigates home before
        // dismissing the dialog.
        fadeDialog.create()

        // OKでホームへ移動
        fadeDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener{
            gotoHome(activity)
            fadeDialog.dismiss()
        }
        // 表示
        fadeDialog.show()
    }

    // sizeがinchなら、dpiを引数に入れる
    fun pixel(mm: Float, dpi: Float): Float = mm / 25.4f * dpi
    }
}
