/*
 * Fetches design and UI images for the photo book screens by building an API URL from the loaded
 * configuration and passing it to cacheImage. cacheImage maps the URL to a file under the image
 * cache folder and returns that file's bitmap if it decodes. Otherwise it calls the API, decodes
 * the response bytes, and writes the raw bytes to the same file, so the next call for that URL is
 * read from disk. All state lives in the companion object: the cache folder name and the request
 * timeout, with no in-memory cache. LoadedConfiguration.configuration must be set before any
 * getter runs, because each getter dereferences it with !!.
 */
package jp.co.synorio.digipriphotobook.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.github.kittinunf.result.Result

import java.io.File

import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.CharacterSet
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.addingPercentEncoding
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.deletingLastPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.replacingOccurrences
import jp.co.synorio.digipriphotobook.commonUtil.write
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

/**
 * All members live in the companion object, so callers use the class name and never need an
 * instance.
 */
class MasterImageModel {

    /**
     * Names the two selection-button image kinds; the getters below take image IDs directly and do
     * not read this enum.
     */
    enum class imageType {
        pageSizeSelectionButton,        // ページサイズ選択ボタン
        pageCountSelectionButton        // ページ数選択ボタン
    }

    companion object {
        /// APIリクエスト待ち受け時間
        const val apiWaitingTime = 8.0

        /// 画像キャッシュフォルダ
        private val imageCacheFolder = "imagecache"

        /**
         * ページサイズ選択ボタン画像の取得
         * @param  sizeItemImageId   ページサイズ項目IDの画像ID
         * @return ページサイズ選択ボタン画像
         */
        fun getPageSizeSelectionButton(sizeItemImageId: Int): Bitmap? {
            // The Int ID is appended in decimal, e.g. ID 3 gives "...?ID=3", so it needs no
            // percent-encoding.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.pageSizeSelectButton + "?ID=" + sizeItemImageId
            )
        }

        /**
         * ページ数選択ボタン画像の取得
         * @param  pageItemImageId   ページ数項目IDの画像ID
         * @return ページ数選択ボタン画像
         */
        fun getPageCountSelectionButton(pageItemImageId: Int): Bitmap? {
            // Same URL shape as the page size button, differing only in the configured API path.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.pageCountSelectButton + "?ID=" + pageItemImageId
            )
        }

        /**
         * 編集支援線
         * @param maskId マスクID
         * @return マスク
         */
        fun getMaskImage(maskId: String): Bitmap? {
            // Unlike the Int IDs, the mask ID is a free string, so it is percent-encoded with the
            // host-allowed set before it goes into the query, e.g. a space is escaped. The !!
            // throws if encoding yields null.
            val maskId = maskId.addingPercentEncoding(CharacterSet.urlHostAllowed)!!
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.getMaskImage + "?ID=" + maskId
            )
        }

        // スタンプ
        fun getStampImage(stampImageId: Int): Bitmap? {
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.stampImage + "?ID=" + stampImageId
            )
        }

        /**
         * 表紙デザインサンプル画像の取得
         * @param photoBookSelectionValue   定義値クラス
         * @return 表紙デザインサンプル画像
         */
        fun getCoverSampleImage(photoBookSelectionValue: PhotoBookSelectionValue): Bitmap? {
            // Cover variants read coverDesignId while the body variants read bodyDesignId; both
            // use pageSizeType as the size code and also use pageCount.
            val designId = photoBookSelectionValue.coverDesignId
            val sizeCode = photoBookSelectionValue.pageSizeType
            val pageCount = photoBookSelectionValue.pageCount

            // If any one selection is missing, the method returns null with no cache lookup or
            // request, so callers get null instead of a request for an incomplete selection.
            return if ((designId == null) || (sizeCode == null) || (pageCount == null)) {
                // 値がnullの場合処理なし
                null
            } else {
                getCoverSampleImage(designId, sizeCode, pageCount)
            }
        }

        /**
         * 表紙デザインサンプル画像の取得
         * @param designId    デザインID
         * @param pageSize    写真集サイズコード
         * @param pageCount   ページ数
         * @return 表紙デザインサンプル画像
         */
        fun getCoverSampleImage(designId: Int, pageSize: String, pageCount: Int): Bitmap? {
            // For design 1, size A4SQ and 24 pages, the URL ends in
            // "?ID=1&sizeCode=A4SQ&pageCount=24". pageSize is appended without encoding, so it
            // must already be URL-safe. Each distinct triple gives a distinct URL and therefore a
            // distinct cache file.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.coverDesignSampleImage + "?ID=" + designId + "&sizeCode=" + pageSize + "&pageCount=" + pageCount
            )
        }

        /**
         * 本文デザインサンプル画像の取得
         * @param photoBookSelectionValue   定義値クラス
         * @return 本文デザインサンプル画像
         */
        fun getBodySampleImage(photoBookSelectionValue: PhotoBookSelectionValue): Bitmap? {
            val designId = photoBookSelectionValue.bodyDesignId
            val sizeCode = photoBookSelectionValue.pageSizeType
            val pageCount = photoBookSelectionValue.pageCount

            return if ((designId == null) || (sizeCode == null) || (pageCount == null)) {
                // 値がnullの場合処理なし
                null
            } else {
                // Delegates to the three-argument overload only after all three values are known
                // to be non-null.
                getBodySampleImage(designId, sizeCode, pageCount)
            }
        }

        /**
         * 本文デザインサンプル画像の取得
         * @param designId    デザインID
         * @param pageSize    写真集サイズコード
         * @param pageCount   ページ数
         * @return 本文デザインサンプル画像
         */
        fun getBodySampleImage(designId: Int, pageSize: String, pageCount: Int): Bitmap? {
            // Same query shape as the cover sample, so cover and body sample images are kept apart
            // only by the configured API path.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.bodyDesignSampleImage + "?ID=" + designId + "&sizeCode=" + pageSize + "&pageCount=" + pageCount
            )
        }

        /**
         * 表紙サムネイルサークル画像の取得
         * @param photoBookSelectionValue   定義値クラス
         * @return 表紙サムネイルサークル画像
         */
        fun getCoverThumbnailCircleImage(photoBookSelectionValue: PhotoBookSelectionValue): Bitmap? {
            val designId = photoBookSelectionValue.coverDesignId
            val sizeCode = photoBookSelectionValue.pageSizeType
            val pageCount = photoBookSelectionValue.pageCount

            return if ((designId == null) || (sizeCode == null) || (pageCount == null)) {
                // 値がnullの場合処理なし
                null
            } else {
                getCoverThumbnailCircleImage(designId, sizeCode, pageCount)
            }
        }

        /**
         * 表紙サムネイルサークル画像の取得
         * @param designId    デザインID
         * @param pageSize    写真集サイズコード
         * @param pageCount   ページ数
         * @return 表紙サムネイルサークル画像
         */
        fun getCoverThumbnailCircleImage(designId: Int, pageSize: String, pageCount: Int): Bitmap? {
            // Thumbnail circles use the same design, size and page count query as the samples;
            // only the API path differs.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.coverThumbnailCircleImage + "?ID=" + designId + "&sizeCode=" + pageSize + "&pageCount=" + pageCount
            )
        }

        /**
         * 本文サムネイルサークル画像の取得
         * @param photoBookSelectionValue   定義値クラス
         * @return 本文サムネイルサークル画像
         */
        fun getBodyThumbnailCircleImage(photoBookSelectionValue: PhotoBookSelectionValue): Bitmap? {
            val designId = photoBookSelectionValue.bodyDesignId
            val sizeCode = photoBookSelectionValue.pageSizeType
            val pageCount = photoBookSelectionValue.pageCount

            return if ((designId == null) || (sizeCode == null) || (pageCount == null)) {
                // 値がnullの場合処理なし
                null
            } else {
                getBodyThumbnailCircleImage(designId, sizeCode, pageCount)
            }
        }

        /**
         * 本文サムネイルサークル画像の取得
         * @param designId    デザインID
         * @param pageSize    写真集サイズコード
         * @param pageCount   ページ数
         * @return 本文サムネイルサークル画像
         */
        fun getBodyThumbnailCircleImage(designId: Int, pageSize: String, pageCount: Int): Bitmap? {
            // Body thumbnail circle, built the same way as the cover version but called with the
            // body design ID by the overload above.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.bodyThumbnailCircleImage + "?ID=" + designId + "&sizeCode=" + pageSize + "&pageCount=" + pageCount
            )
        }

        /**
         * 表紙の背景画像の取得
         * @param designId    デザインID
         * @param pageSize    写真集サイズコード
         * @param pageCount   ページ数
         * @return 表紙の背景画像
         */
        fun getCoverBackgroundImage(designId: Int, pageSize: String, pageCount: Int): Bitmap? {
            // Cover background uses the full design, size and page count query, so each page count
            // has its own cached file.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.coverDesignBackgroundImage + "?ID=" + designId + "&sizeCode=" + pageSize + "&pageCount=" + pageCount
            )
        }

        /**
         * 表紙の前景画像の取得
         * @param designId    デザインID
         * @param pageSize    写真集サイズコード
         * @param pageCount   ページ数
         * @return 表紙の前景画像
         */
        fun getOverlayImage(designId: Int, pageSize: String, pageCount: Int): Bitmap? {
            // Overlay image uses the same query as the cover background; it is cached separately
            // because the API path differs.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.coverDesignOverlayImage + "?ID=" + designId + "&sizeCode=" + pageSize + "&pageCount=" + pageCount
            )
        }

        /**
         * 本文の背景画像の取得
         * @param designId    デザインID
         * @param pageSize    写真集サイズコード
         * @param requestSize 縮小サイズ
         * @return 本文の背景画像
         */
        fun getBodyBackgroundImage(
            designId: Int,
            pageSize: String,
            requestSize: CGSize? = null
        ): Bitmap? {
            // The body background URL carries no pageCount, so one cached file serves every page
            // count for a given design and size. requestSize only affects images loaded from the
            // cache file; on a first download, cacheImage returns the bitmap decoded at full size.
            return cacheImage(
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.bodyDesignBackgroundImage + "?ID=" + designId + "&sizeCode=" + pageSize,
                requestSize
            )
        }

        /**
         * 画像キャッシュフォルダ名を取得する
         * @return 画像キャッシュフォルダ名
         */
        fun getImageCacheFolder(): String {
            return imageCacheFolder
        }

        /**
         * 画像のキャッシュを取得する
         * @param imageUrlString 画像URL文字列
         * @param requestSize    縮小サイズ
         * @return 取得画像
         */
        fun cacheImage(imageUrlString: String, requestSize: (CGSize)? = null): Bitmap? {
            // An exact match on this literal returns null before any file or network access.
            if (imageUrlString == "https://~~~") {
                return null
            }

            // キャッシュがあれば読み込んで返す
            val cacheFile = getCacheFilePath(imageUrlString)
            // A cache file that exists but fails to load (loadImageFromCache gives null) is not
            // fatal. Control falls through to the download, which rewrites the file if it
            // succeeds.
            if (cacheFile!!.exists()) {
                // useDefault is passed as false; it only reaches Common.getResizedBitmap, and
                // plays no part when requestSize is null because FileUtils.loadImage is used then.
                val cacheImage = loadImageFromCache(cacheFile, requestSize, false)
                if (cacheImage != null) {
                    return cacheImage
                }
            }

            // 無ければAPIで取得
            var responseImage: Bitmap? = null
            Common.executeAPI(
                imageUrlString,
                { _, response, result ->
                    when (result) {
                        is Result.Success -> {
                            // キャッシュ保存
                            val data = result.get()
                            // Bytes that do not decode leave responseImage null and are not
                            // cached, so a later call repeats the request instead of hitting a bad
                            // file.
                            responseImage = BitmapFactory.decodeByteArray(data, 0, data.size)
                            if (responseImage != null) {
                                // The original bytes are saved rather than a re-encoded bitmap, so
                                // a later cache hit decodes exactly what the server sent.
                                saveImageToCache(data, imageUrlString)
                            }

                        }
                        is Result.Failure -> {
                            // The status code only chooses the log message; both branches leave
                            // the result null and write nothing to the cache.
                            if (response.statusCode == 404) {
                                print(imageUrlString + " から画像を取得できなかった。 404 not found.")
                            } else {
                                print(imageUrlString + " から画像を取得できなかった。")
                            }
                        }
                    }
                },
                apiWaitingTime.toFloat(),
                false
            )

            return responseImage
        }

        /**
         * 画像キャッシュパスの取得
         * @return ファイル情報
         */
        private fun getCacheFilePath(orig: String): File {
            val filePath = orig
                .replacingOccurrences("/", "_")
                .replacingOccurrences(":", "")
                .replacingOccurrences("?", "_")
                .replacingOccurrences("<", "_")
                .replacingOccurrences(">", "_")
                .replacingOccurrences("*", "_")
                .replacingOccurrences("\"", "_")
                .replacingOccurrences("|", "_")

            // The result is caches/imagecache/sanitized-URL. The file may not exist yet;
            // saveImageToCache(ByteArray) creates the parent folder on its first write.
            return FileUtils.getCachesPath().appendingPathComponent(getImageCacheFolder()).
                appendingPathComponent(filePath)
        }

        /**
         * キャッシュから画像を取得する
         * @param cacheFile   キャッシュファイル情報
         * @param requestSize 縮小サイズ
         * @param useDefault  デフォルト画像を使用
         * @return 画像
         */
        private fun loadImageFromCache(cacheFile: File, requestSize: (CGSize)? = null, useDefault: Boolean = true): Bitmap? {
            // Without a requested size, the file is loaded as-is through FileUtils.loadImage. With
            // one, its absolute path is passed to Common.getResizedBitmap together with the size
            // and the useDefault flag.
            if (requestSize == null) {
                return FileUtils.loadImage(cacheFile)
            } else {
                return Common.getResizedBitmap(cacheFile.absolutePath, requestSize, useDefault)
            }
        }

        /**
         * 画像をキャッシュに書き込む（テスト用）
         * @param image 画像
         * @param url   画像URL
         */
        fun saveTestImageToCache(image: Bitmap, url: String) {
            // Seeds the cache with a Bitmap at the same path that cacheImage looks up for url, so
            // a following cacheImage(url) is served from disk once the file has been written.
            saveImageToCache(image, url)
        }

        /**
         * 画像をキャッシュに書き込む
         * @param image 画像
         * @param url   画像URL
         */
        private fun saveImageToCache(image: Bitmap, url: String) {
            // Re-encodes the bitmap through FileUtils.saveImage. Unlike the ByteArray overload, it
            // does not create the cache folder first.
            FileUtils.saveImage(image, getCacheFilePath(url)!!)
        }

        /**
         * 画像をキャッシュに書き込む
         * @param data  画像
         * @param url   画像URL
         */
        fun saveImageToCache(data: ByteArray, url: String) {
            val cache = getCacheFilePath(url)!!

            // The parent folder is checked and created on demand, so the first write into an empty
            // caches directory can succeed. If creation fails, the method prints the path and
            // returns without attempting the write.
            if (!FileUtils.existsPath(cache.deletingLastPathComponent()))
            {
                if (!FileUtils.createDir(cache.deletingLastPathComponent().path))
                {
                    print("キャッシュ保存に失敗しました。保存先：" + cache.path)
                    return
                }
            }

            // Write errors are logged to crash analysis, printed and then swallowed. The caller
            // still receives its decoded image; the next call for the URL just misses the cache.
            try
            {
                data.write(cache)
            }
            catch (e: Exception)
            {
                CrashAnalysisUtils.logHandledException(e)
                print("キャッシュ保存に失敗しました。保存先：" + cache.path)
            }

            return
        }

        /**
         * ページサイズ選択ボタン画像の取得（テスト用）
         * @return ページサイズ選択ボタン画像
         */
        private fun getPageSizeSelectionButtonTest(): (Bitmap)? {
            // Returns the image of a newly constructed UIImageView, with no network or cache
            // access.
            return UIImageView().image
        }

        /**
         * ページ数選択ボタン画像の取得（テスト用）
         * @return ページ数選択ボタン画像
         */
        private fun getPageCountSelectionButtonTest(): (Bitmap)? {
            // Same as the page size test helper: a new UIImageView's image, with no request made.
            return UIImageView().image
        }

        /**
         * 表紙の背景画像の取得（テスト用）
         * @param designId    デザインID
         * @param sizeCode    写真集サイズコード
         * @param pageCount   ページ数
         * @return 表紙の背景画像
         */
        private fun getCoverBackgroundImageTest(designId: String, sizeCode: String, pageCount: Int): (Bitmap)? {
            val image = UIImageView()
            var imageName: Int? = R.drawable.sample_back04
            var imagePath: File? = null

            // Each branch picks a test file by exact match on all three values. Any combination
            // not listed keeps imagePath null and imageName at sample_back04.
            if (designId == "1" && sizeCode == "A4SQ" && pageCount == 24) {
                imagePath = FileUtils.getTestDirectoryPath("dplb_ot_A4SQ_sc_anv_01_24.jpg")
                imageName = null
            } else if (designId == "1" && sizeCode == "A5SQ" && pageCount == 24) {
                imagePath = FileUtils.getTestDirectoryPath("dplb_ot_A5SQ_ta_flr_01_72.jpg")
                imageName = null
            } else if (designId == "1" && sizeCode == "A4SQ" && pageCount == 48) {
                imagePath = FileUtils.getTestDirectoryPath("dplb_ot_A5SQ_ta_hok_02_48.jpg")
                imageName = null
            } else if (designId == "1" && sizeCode == "A4SQ" && pageCount == 120) {
                imagePath = FileUtils.getTestDirectoryPath("dplb_ot_A4SQ_sc_anv_03_120.jpg")
                imageName = null
            } else if (designId == "2" && sizeCode == "A4SQ" && pageCount == 24) {
                imagePath = FileUtils.getTestDirectoryPath("dplb_ot_A4SQ_sc_anv_02_24.jpg")
                imageName = null
            } else if (designId == "3" && sizeCode == "A4SQ" && pageCount == 24) {
                imagePath = FileUtils.getTestDirectoryPath("dplb_ot_A4SQ_sc_anv_03_24.jpg")
                imageName = null
            } else if (designId == "3" && sizeCode == "A4SQ" && pageCount == 120) {
                imagePath = FileUtils.getTestDirectoryPath("dplb_ot_A4SQ_sc_anv_03_120.jpg")
                imageName = null
            }

            if (imagePath != null) {
                if (!FileUtils.existsPath(imagePath)) {
                    imageName = R.drawable.sample_back04
                }
            }

            // パス、ファイル名をもとに画像を取得して表示。
            if (imagePath != null) {
                // A resolved file path takes priority over the drawable; the drawable is used only
                // when no branch matched.
                image.image = Common.getBitmap(imagePath)
            } else if (imageName != null) {
                image.image = Common.getBitmap(imageName)
            }

            // 通信中を表すインジケータを読み込む
            return Common.getBitmap(MyApp.applicationContext, R.drawable.bt_effect)
        }

        /**
         * 表紙の前景画像の取得（テスト用）
         * @param designId    デザインID
         * @param sizeCode    写真集サイズコード
         * @param pageCount   ページ数
         * @return 表紙の前景画像
         */
        private fun getOverlayImageTest(designId: String, sizeCode: String, pageCount: Int): (Bitmap)? {
            val image = UIImageView()
            var imagePath: File? = null

            // Only design "1", size "A4SQ" and 24 pages resolve to a file; for any other input, no
            // bitmap is set on the new view.
            if (designId == "1" && sizeCode == "A4SQ" && pageCount == 24) {
                imagePath = FileUtils.getTestDirectoryPath("p_dplb_ot_A4SQ_ta_flr_01_24.png")
            }

            if (imagePath != null) {
                image.image = Common.getBitmap(imagePath)
            }

            return image.image
        }

        /**
         * 本文の背景画像の取得（テスト用）
         * @param designId    デザインID
         * @param sizeCode    写真集サイズコード
         * @return 本文の背景画像
         */
        private fun getBodyBackgroundImageTest(designId: String, sizeCode: String): (Bitmap)? {
            val image = UIImageView()
            var imageName: Int? = R.drawable.sample_back04
            var imagePath: File? = null

            // Branches match on design and size only, as the body background has no page count.
            // Unlisted pairs keep sample_back04 as imageName.
            if (designId == "1" && sizeCode == "A4SQ") {
                imagePath = FileUtils.getTestDirectoryPath("dplb_in_A4SQ_sc_anv_01.jpg")
                imageName = null
            } else if (designId == "1" && sizeCode == "A5SQ") {
                imagePath = FileUtils.getTestDirectoryPath("dplb_in_A5SQ_sc_anv_03.jpg")
                imageName = null
            } else if (designId == "2" && sizeCode == "A4SQ") {
                imagePath = FileUtils.getTestDirectoryPath("dplb_in_A4SQ_sc_anv_02.jpg")
                imageName = null
            } else if (designId == "3" && sizeCode == "A4SQ") {
                imagePath = FileUtils.getTestDirectoryPath("dplb_in_A4SQ_sc_anv_03.jpg")
                imageName = null
            }

            if (imagePath != null) {
                if (!FileUtils.existsPath(imagePath)) {
                    imageName = R.drawable.sample_back04
                }
            }

            // パス、ファイル名をもとに画像を取得して表示。
            if (imagePath != null) {
                image.image = Common.getBitmap(imagePath)
            } else if (imageName != null) {
                image.image = Common.getBitmap(imageName)
            }

            // 通信中を表すインジケータを読み込む
            return Common.getBitmap(MyApp.applicationContext, R.drawable.bt_effect)
        }

        /**
         * 編集支援線
         * @return マスク
         */
        private fun getMaskImageTest(maskId: String): Bitmap? {
            var image = UIImageView()
            // The mask ID is used directly as a file name with ".png" appended, e.g. "m01" gives
            // "m01.png", and that string is passed to Common.getBitmap.
            val imagePath = "$maskId.png"

            image.image = Common.getBitmap(imagePath)
            return image.image
        }
    }
}
