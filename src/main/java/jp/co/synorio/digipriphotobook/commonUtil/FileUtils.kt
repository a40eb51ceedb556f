/*
 * Maps each photobook storage place and album id to folders under the app's internal files
 * directory, and saves, copies, loads and prunes the JSON, resized, correction, full-page and
 * thumbnail images kept there. Every helper sits in the companion object and holds no state of its
 * own; the image, copy and pruning routines read the current book from MyApp.photoBookData and
 * throw PhotoBookIOException when it is null. copyPhotobook and deleteUnnecessaryPhotoBookFiles
 * walk the cover's first photo element and every body page element, so the image files they keep
 * or copy follow what that book currently references. Full-page and correction images are
 * regenerated on demand when a read finds no file.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Bitmap
import android.util.Log

import java.io.File

import jp.co.synorio.digipriphotobook.ISPImaging.ImagingSmartWrapper
import jp.co.synorio.digipriphotobook.userData.CoverSpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoElementData

import kotlin.math.ceil

import kotlinx.coroutines.runBlocking

/**
 * Has no instance members; callers use the companion object's functions directly.
 */
class FileUtils {

    /**
     * Selects the root a photobook folder lives under; the image-folder and image-file getters and
     * copyPhotobook call fatalError when given cart.
     */
    enum class PhotobookSavePlace {
        tmp,
        saved,
        cart,
        cache
    }

    companion object {
        /*
         Documentフォルダ
         */
        fun getDocumentsPath(): File {
            // The saved, cart and cache roots are all built on this internal folder of
            // MyApp.applicationContext.
            return MyApp.applicationContext.filesDir
        }

        // Cachesフォルダ
        fun getCachesPath(): File {
            // Resolves to filesDir/cache, inside the internal files directory rather than a
            // separate cache directory, which is why eraseCacheFiles deletes it explicitly.
            return File(getDocumentsPath(), "cache")
        }

        // tmpフォルダ
        fun getTmpPath(): File {
            // Returns the same folder as getDocumentsPath, so the tmp root is the folder that also
            // holds saved, cart and cache, and tmp album folders sit beside them.
            return MyApp.applicationContext.filesDir
        }

        fun getImagePickerPHAssetsFile(): File {
            return getTmpPath().appendingPathComponent("ImagePicker_PHAssets.txt")
        }

        fun getBeforeEditPagesFile(): File {
            return getTmpPath().appendingPathComponent("ContentPageEdit_BeforeEditPages.txt")
        }

        fun getApplicationSupportPath(): File {
            TODO("mac固有のディレクトリ？詳細不明のため未実装")
        }

        fun getSavedPhotobookRootPath(): File {
            return File(getDocumentsPath(), "saved")
        }

        /**
         * The roots are filesDir for tmp, filesDir/saved for saved, filesDir/cart for cart and
         * filesDir/cache for cache; every album and image path here starts from one of them.
         */
        fun getPhotobookRootPath(place: PhotobookSavePlace): File {
            return when (place) {
                PhotobookSavePlace.tmp -> {
                    getTmpPath()
                }
                PhotobookSavePlace.saved -> {
                    File(getDocumentsPath(), "saved")
                }
                PhotobookSavePlace.cart -> {
                    File(getDocumentsPath(), "cart")
                }
                PhotobookSavePlace.cache -> {
                    getCachesPath()
                }
            }
        }

        fun getPhotobookFolderPath(place: PhotobookSavePlace, albumId: String): File {
            return getPhotobookRootPath(place).appendingPathComponent(albumId)
        }

        /**
         * Defaults to PhotoBook.json, the same name saveJson writes by default and copyPhotobook
         * copies.
         */
        fun getJsonPath(place: PhotobookSavePlace, albumId: String, name: String = "PhotoBook.json"): File {
            return getPhotobookFolderPath(place, albumId).appendingPathComponent(name)
        }

        /**
         * Of the four image-folder getters only this one also rejects an empty albumId, and
         * getResizedPictureURL inherits that check by calling it.
         */
        fun getResizedPictureFolder(place: PhotobookSavePlace, albumId: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            //albumId 安全対策用
            if (albumId == "") {
                fatalError("albumIdが未指定です")
            }
            return getPhotobookRootPath(place).appendingPathComponent(albumId).appendingPathComponent("resizedPicture")
        }

        fun getCorrectionPictureFolder(place: PhotobookSavePlace, albumId: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            return getPhotobookRootPath(place).appendingPathComponent(albumId).appendingPathComponent("correction")
        }

        fun getKanpakeImageFolder(place: PhotobookSavePlace, albumId: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            return getPhotobookRootPath(place).appendingPathComponent(albumId).appendingPathComponent("fullImage")
        }

        fun getThumbImageFolder(place: PhotobookSavePlace, albumId: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            return getPhotobookRootPath(place).appendingPathComponent(albumId).appendingPathComponent("thumb")
        }

        fun getResizedPictureURL(place: PhotobookSavePlace, albumId: String, name: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            return getResizedPictureFolder(place, albumId).appendingPathComponent(name)
        }

        fun getCorrectionPictureURL(place: PhotobookSavePlace, albumId: String, name: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            return getCorrectionPictureFolder(place, albumId).appendingPathComponent(name)
        }

        fun getKanpakeImageURL(place: PhotobookSavePlace, albumId: String, name: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            return getKanpakeImageFolder(place, albumId).appendingPathComponent(name)
        }

        fun getThumbImageURL(place: PhotobookSavePlace, albumId: String, name: String): File {
            //cart_id 安全対策用
            if (place == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある")
            }
            return getThumbImageFolder(place, albumId).appendingPathComponent(name)
        }

        fun saveImage(cgImage: Bitmap, path: String): Boolean {
            return saveImage(cgImage, File(path))
        }

        /**
         * Creates the parent folder first when absent and returns false if it cannot be made, or
         * if writing the JPEG bytes throws, in which case the exception is logged through
         * CrashAnalysisUtils instead of rethrown. Encoding through jpegData runs before the try,
         * so an exception there is not caught.
         */
        fun saveImage(image: Bitmap, url: File, compressionQuality: Float = 1.0f): Boolean {
            Log.d("FileUtils", "path: " + url.path)
            val src_dir: File = url.parentFile
            // Existence is tested first because mkdirs returns false for a folder that already
            // exists, which would otherwise look like a failure.
            if (!existsPath(src_dir)) {
                if (!createDir(src_dir)) {
                    return false
                }
            }
            val jpegImage = image.jpegData(compressionQuality)
            return try {
                jpegImage.write(url)
                true
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                false
            }
        }

        /**
         * Writes to the root of place, then albumId, then name, and returns that path as a string;
         * unlike saveImage it creates no folder itself.
         */
        fun saveJson(jsonData: String, albumId: String, name: String = "PhotoBook.json", place: PhotobookSavePlace = PhotobookSavePlace.tmp): String {
            val path: File = getPhotobookRootPath(place).appendingPathComponent(albumId).appendingPathComponent(name)
            jsonData.write(path, false, Charsets.UTF_8)
            return path.path
        }

        /**
         * Copies one file after making dst's parent folder, so a name such as temp/a.jpg lands one
         * level below the image folder. copyTo runs without overwrite, so an existing dst throws
         * and the method returns false, as it does for a missing src.
         */
        fun copyUntilSecondLayer(src: File, dst: File): Boolean {
            val src_dir: File = dst.parentFile
            if (!existsPath(src_dir)) {
                if (!createDir(src_dir)) {
                    return false
                }
            }
            return try {
                src.copyTo(dst)
                true
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                false
            }
        }

        /**
         * Deletes resized and correction JPEGs in the tmp album folder that the current book no
         * longer references. Names are compared as paths relative to each folder without a leading
         * slash: a file at resizedPicture/temp/a.jpg becomes temp/a.jpg, matching a stored name of
         * /temp/a.jpg once its slash is stripped. Only files whose extension is exactly jpg are
         * considered, so any other file is kept.
         */
        fun deleteUnnecessaryPhotoBookFiles() {
            if (MyApp.photoBookData == null) {
                throw PhotoBookIOException("photoBookDataオブジェクトがnull")
            }
            val documentsPath = getPhotobookRootPath(PhotobookSavePlace.tmp)
            // The album folder comes from the current book's albumId under the tmp root, that is
            // filesDir joined with the albumId.
            val albumDir = documentsPath.resolve(MyApp.photoBookData!!.albumId)
            val resizedPictureDir = albumDir.resolve("resizedPicture")
            val correctionDir = albumDir.resolve("correction")

            //存在する全ファイル名取得
            var fileNames: MutableList<String> = mutableListOf()
            var correctionFileNames: MutableList<String> = mutableListOf()
            // walkTopDown also descends into subfolders such as temp; a missing folder yields no
            // entries, so its list stays empty and nothing is deleted there.
            resizedPictureDir.walkTopDown().forEach {
                if (it.extension == "jpg") {
                    fileNames.add(it.absolutePath.removePrefix(resizedPictureDir.absolutePath).removePrefix("/"))
                }
            }
            correctionDir.walkTopDown().forEach {
                if (it.extension == "jpg") {
                    correctionFileNames.add(it.absolutePath.removePrefix(correctionDir.absolutePath).removePrefix("/"))
                }
            }

            // Only the cover's first photo element is kept; this throws if coverSpreadPage is null
            // or has no photo elements.
            MyApp.photoBookData!!.coverSpreadPage!!.photoElements[0].resizedPictureFileName?.let {
                fileNames.remove(it.removePrefix("/"))
            }
            MyApp.photoBookData!!.coverSpreadPage!!.photoElements[0].correctionPictureFileName?.let {
                correctionFileNames.remove(it.removePrefix("/"))
            }

            // remove drops one matching entry, and each file appears once in the walk, so one
            // removal per referenced name is enough; a referenced name with no file is simply not
            // found.
            MyApp.photoBookData!!.bodySpreadPages.forEach {
                it.photoElements.forEach {
                    it.resizedPictureFileName?.let { name ->
                        fileNames.remove(name.removePrefix("/"))
                    }
                    it.correctionPictureFileName?.let { name ->
                        correctionFileNames.remove(name.removePrefix("/"))
                    }
                }
            }
            // Each unused name is removed only from the folder it was found in. A missing path
            // makes deleteRecursively return true, so this is harmless.
            fileNames.forEach {
                removePath(resizedPictureDir.resolve(it))
            }
            correctionFileNames.forEach {
                removePath(correctionDir.resolve(it))
            }
        }

        /**
         * Copies an album's JSON, thumb and fullImage folders, plus only those resized and
         * correction images the current book references, from one place to another. With useMiddle
         * the copy is built in an albumId_tmp folder, and the existing target is deleted and
         * replaced by a rename only after every copy succeeded; without it the target is deleted
         * before copying. The image list comes from MyApp.photoBookData, not from the copied JSON,
         * and any failure throws PhotoBookIOException.
         */
        fun copyPhotobook(albumId: String, from: PhotobookSavePlace, to: PhotobookSavePlace, useMiddle: Boolean = false) {
            //cart_idの場合は未考慮
            if (from == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある。未実装。")
            }
            if (to == PhotobookSavePlace.cart) {
                fatalError("cartの場合はcart_idを指定する必要がある。未実装。")
            }
            if (MyApp.photoBookData == null) {
                throw PhotoBookIOException("photoBookDataオブジェクトがnull")
            }

            val fromDocumentsPath = getPhotobookRootPath(from).appendingPathComponent(albumId)
            val toDocumentsPath = getPhotobookRootPath(to)
            var classPath = toDocumentsPath.appendingPathComponent(albumId)
            if (useMiddle) {
                classPath = toDocumentsPath.appendingPathComponent("${albumId}_tmp")
                // Any existing _tmp folder is cleared so the copies below, none of which
                // overwrite, start from an empty folder.
                if (existsPath(classPath)) {
                    if (!removePath(classPath)) {
                        throw PhotoBookIOException("albumId_tmpフォルダの削除に失敗")
                    }
                }
            }

            //コピー先のルートフォルダ作成
            if (!existsPath(toDocumentsPath)) {
                if (!createDir(toDocumentsPath)) {
                    throw PhotoBookIOException("savedフォルダの作成に失敗")
                }
            }
            //既存のalbumIdフォルダ削除
            if (!useMiddle && existsPath(classPath)) {
                // Without useMiddle the old album folder is gone before any copy runs, so a later
                // failure leaves no complete album at the destination.
                if (!removePath(classPath)) {
                    throw PhotoBookIOException("albumIdフォルダの削除に失敗")
                }
            }

            Log.d("FileUtils", "from: " + fromDocumentsPath.absolutePath)
            Log.d("FileUtils", "to  : " + classPath.absolutePath)

            //PhotoBook.jsonコピー
            try {
                // copyTo creates classPath as the missing parent of the target. The thumb and
                // fullImage copies that follow call their error handler for a missing source
                // folder as well as for a failed file, so both folders must exist or
                // PhotoBookIOException is thrown.
                fromDocumentsPath.resolve("PhotoBook.json").copyTo(classPath.resolve("PhotoBook.json"))
            } catch (e: Exception) {
                throw PhotoBookIOException("PhotoBook.jsonのコピーに失敗", e)
            }

            //サムネイルフォルダコピー
            fromDocumentsPath.resolve("thumb").copyRecursively(classPath.resolve("thumb"), false) { file, exceptoin ->
                throw PhotoBookIOException("サムネフォルダのコピーに失敗", exceptoin)
            }

            //完パケフォルダコピー
            fromDocumentsPath.resolve("fullImage").copyRecursively(classPath.resolve("fullImage"), false) { file, exceptoin ->
                throw PhotoBookIOException("完パケフォルダのコピーに失敗", exceptoin)
            }

            //preparePicture, correctionフォルダ

            //リサイズフォルダ
            val fromPreparePictureDir = fromDocumentsPath.resolve("resizedPicture")
            // mkdirs returns false for an existing folder, so this relies on classPath having been
            // emptied above; both image folders are made even when the book references no images.
            val toPreparePictureDir = classPath.resolve("resizedPicture")
            if (!createDir(toPreparePictureDir)) {
                throw PhotoBookIOException("リサイズフォルダの作成に失敗")
            }
            //correctionフォルダ
            val fromCorrectPictureDir = fromDocumentsPath.resolve("correction")
            val toCorrectPictureDir = classPath.resolve("correction")
            if (!createDir(toCorrectPictureDir)) {
                throw PhotoBookIOException("補正フォルダの作成に失敗")
            }
            //tempフォルダ配下の画像の判定用
            val tempDirRegex = "temp/".toRegex()


            //表紙の処理
            //リサイズ写真
            val resizedPictureFileName = MyApp.photoBookData!!.coverSpreadPage!!.photoElements[0].resizedPictureFileName?.removePrefix("/")
            //tempフォルダ配下の場合はtempフォルダを作成
            if (resizedPictureFileName != null && tempDirRegex.containsMatchIn(resizedPictureFileName)) {
                // Reached when the name contains temp/ anywhere, such as temp/a.jpg. The resized
                // and correction temp folders are made together, and only when the resized one is
                // absent.
                val toTempDir = toPreparePictureDir.resolve("temp")
                val toCorrectTempDir = toCorrectPictureDir.resolve("temp")
                if (!existsPath(toTempDir)) {
                    if (!createDir(toTempDir)) {
                        throw PhotoBookIOException("リサイズフォルダのtempフォルダの作成に失敗")
                    }
                    if (!createDir(toCorrectTempDir)) {
                        throw PhotoBookIOException("補正フォルダのtempフォルダの作成に失敗")
                    }
                }
            }
            //コピー
            if (resizedPictureFileName != null && !copyUntilSecondLayer(fromPreparePictureDir.resolve(resizedPictureFileName), toPreparePictureDir.resolve(resizedPictureFileName))) {
                throw PhotoBookIOException("表紙のリサイズ画像のコピーに失敗")
            }
            //補正画像
            //todo リサイズ画像があるのに補正画像がない場合be_nil
            val correctionPictureFileName = MyApp.photoBookData!!.coverSpreadPage!!.photoElements[0].correctionPictureFileName?.removePrefix("/")
            // Copied independently of the resized name, so a cover correction image is copied even
            // when the cover has no resized image.
            if (correctionPictureFileName != null && !copyUntilSecondLayer(fromCorrectPictureDir.resolve(correctionPictureFileName), toCorrectPictureDir.resolve(correctionPictureFileName))) {
                throw PhotoBookIOException("表紙の補正画像のコピーに失敗")
            }

            //本体の処理
            MyApp.photoBookData!!.bodySpreadPages.forEach {
                // Body elements without a resized name are skipped entirely, including any
                // correction name, so unlike the cover a body correction image is copied only when
                // its element also has a resized name.
                it.photoElements.forEach {
                    //リサイズ画像のファイル名がない場合はスキップ
                    if (it.resizedPictureFileName != null) {
                        //リサイズ写真
                        val resizedPictureFileName = it.resizedPictureFileName!!.removePrefix("/")
                        //tempフォルダ配下の場合はtempフォルダを作成
                        if (tempDirRegex.containsMatchIn(resizedPictureFileName)) {
                            val toTempDir = toPreparePictureDir.resolve("temp")
                            val toCorrectTempDir = toCorrectPictureDir.resolve("temp")
                            if (!existsPath(toTempDir)) {
                                if (!createDir(toTempDir)) {
                                    throw PhotoBookIOException("リサイズフォルダのtempフォルダの作成に失敗")
                                }
                                if (!createDir(toCorrectTempDir)) {
                                    throw PhotoBookIOException("補正フォルダのtempフォルダの作成に失敗")
                                }
                            }
                        }
                        //コピー
                        if (!copyUntilSecondLayer(fromPreparePictureDir.resolve(resizedPictureFileName), toPreparePictureDir.resolve(resizedPictureFileName))) {
                            throw PhotoBookIOException("本身のリサイズ画像のコピーに失敗")
                        }
                        //補正画像
                        //補正画像のファイル名がある場合のみコピー
                        if (it.correctionPictureFileName != null) {
                            val correctionPictureFileName = it.correctionPictureFileName!!.removePrefix("/")
                            if (!copyUntilSecondLayer(fromCorrectPictureDir.resolve(correctionPictureFileName), toCorrectPictureDir.resolve(correctionPictureFileName))) {
                                throw PhotoBookIOException("本身の補正画像のコピーに失敗")
                            }
                        }
                    }
                }
            }

            if (useMiddle) {
                // The old album folder is deleted only now, after every copy succeeded, and the
                // _tmp folder is moved into its place; renameTo reports failure by returning
                // false, hence the explicit check.
                val savedPath = toDocumentsPath.appendingPathComponent(albumId)
                if (existsPath(savedPath)) {
                    if (!removePath(savedPath)) {
                        throw PhotoBookIOException("albumIdフォルダの削除に失敗")
                    }
                }
                if (!classPath.renameTo(savedPath)) {
                    throw PhotoBookIOException("albumId_tmpフォルダのリネームに失敗")
                }
            }
        }


        fun createDir(path: String): Boolean {
            return createDir(File(path))
        }

        /**
         * Returns the result of mkdirs, which is false both on failure and when the folder already
         * exists, so callers test existsPath first wherever an existing folder is acceptable.
         */
        fun createDir(dir: File): Boolean {
            return try {
                dir.mkdirs()
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                false
            }
        }

        fun existsPath(path: String): Boolean {
            return File(path).exists()
        }

        fun existsPath(file: File): Boolean {
            return file.exists()
        }

        fun removePath(path: String): Boolean {
            return removePath(File(path))
        }

        fun removePath(file: File): Boolean {
            return try {
                // deleteRecursively removes a folder together with its contents and returns false
                // if any entry could not be deleted, in which case some entries may already be
                // gone.
                file.deleteRecursively()
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                false
            }
        }

        fun getFileNames(path: String): List<String> {
            val fileNames: MutableList<String> = mutableListOf()
            try {
                // listFiles returns null when the path is not a readable folder; the resulting
                // NullPointerException is caught, logged and turned into an empty list. Only
                // regular files are returned, in listFiles order without sorting.
                File(path).listFiles().forEach {
                    if (it.isFile) {
                        fileNames.add(it.name)
                    }
                }
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                return listOf()
            }
            return fileNames
        }

        fun getFileNames(file: File): List<String> {
            val fileNames: MutableList<String> = mutableListOf()
            try {
                file.listFiles().forEach {
                    if (it.isFile) {
                        fileNames.add(it.name)
                    }
                }
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                return listOf()
            }
            return fileNames
        }


        fun getFolderNames(path: String): List<String> {
            val folderNames: MutableList<String> = mutableListOf()
            try {
                // The safe call makes a missing folder give an empty list without logging, unlike
                // getFileNames.
                File(path).listFiles()?.forEach {
                    if (it.isDirectory) {
                        folderNames.add(it.name)
                    }
                }
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                return listOf()
            }
            return folderNames
        }


        fun loadImageFromPath(path: String): Bitmap? {
            return loadImageFromFile(File(path))
        }

        fun loadImageFromFile(file: File): Bitmap? {
            val image = Common.getBitmap(file)
            // A null result is only logged here; getKanpakeImage and getCorrectionImage use that
            // null to decide when to regenerate the image.
            if (image == null) Log.d("FileUtils", "missing image at: (" + file + ")")
            return image
        }

        fun getTestDirectoryPath(fileName: String): File {
            return File(MyApp.applicationContext.filesDir, "test/$fileName")
        }

        fun loadImage(url: File): Bitmap? {
            return loadImageFromFile(url)
        }

        fun copyItem(at: File, to: File) {
            Log.d("FileUtils", "at: " + at.absolutePath)
            Log.d("FileUtils", "to  : " + to.absolutePath)
            // copyTo runs without overwrite, so this throws if to already exists; missing parent
            // folders of to are created.
            at.copyTo(to)
        }

        fun removeItem(at: File) {
            // The result of delete is ignored, and a non-empty folder is left in place.
            at.delete()
        }

        fun existsCoverKanpakeImage(place: PhotobookSavePlace = PhotobookSavePlace.tmp): Boolean {
            // The cover full-page image is always page001.jpg; this throws if MyApp.photoBookData
            // is null.
            return getKanpakeImageFolder(place, MyApp.photoBookData!!.albumId).resolve("page001.jpg").exists()
        }

        fun existsBodyKanpakeImage(index: Int, place: PhotobookSavePlace = PhotobookSavePlace.tmp): Boolean {
            // Body index 0 maps to page002.jpg and index 9 to page011.jpg; from index 998 the
            // number has four digits, page1000.jpg.
            return getKanpakeImageFolder(place, MyApp.photoBookData!!.albumId).resolve("page${"%03d".format(index + 2)}.jpg").exists()
        }

        fun getCoverKanpakeImage(requestSize: CGSize? = null, place: PhotobookSavePlace = PhotobookSavePlace.tmp): Bitmap? {
            return getKanpakeImage(-1, requestSize, place)
        }

        fun getBodyKanpakeImage(index: Int, requestSize: CGSize? = null, place: PhotobookSavePlace = PhotobookSavePlace.tmp): Bitmap? {
            return getKanpakeImage(index, requestSize, place)
        }

        //index:-1だったら表紙
        private fun getKanpakeImage(index: Int, requestSize: CGSize?, place: PhotobookSavePlace): Bitmap? {
            // Reads page001.jpg for index -1, otherwise the page numbered index plus 2. With
            // requestSize it reads a resized bitmap, without it the full file. When that read
            // gives null it asks photoBookData to write the page into folderURL and reads the same
            // path once more; an exception during that retry is logged and null returned.
            if (MyApp.photoBookData == null) {
                throw PhotoBookIOException("photoBookDataオブジェクトがnull")
            }
            val folderURL: File = getKanpakeImageFolder(place, MyApp.photoBookData!!.albumId)
            var path: String
            //表紙の場合
            if (index == -1) {
                path = folderURL.resolve("page001.jpg").absolutePath
            } else {
                path = folderURL.resolve("page${"%03d".format(index + 2)}.jpg").absolutePath
            }

            var image: Bitmap? = null
            if (requestSize != null) {
                //指定サイズ を優先で取得
                image = Common.getResizedBitmap(path, requestSize, false)
                //読み込めなかったら完パケ画像を生成してから、その後さらにもう一度指定サイズ でリサイズしてみる

                if (image == null) {
                    try {
                        //表紙
                        if (index == -1) {
                            MyApp.photoBookData!!.outputKanpakeCoverImageFile(folderURL, false)
                        } else {
                            //2で割り切れる場合はそのまま、はみ出す場合は切り上げ
                            val bodyIndex = ceil(index / 2.toDouble()).toInt()
                            // ceil of index / 2 gives 0 for index 0, 1 for indexes 1 and 2, and 2
                            // for indexes 3 and 4, so each such pair passes the same body index.
                            MyApp.photoBookData!!.outputKanpakeBodyImageFile(bodyIndex, folderURL, false)
                        }
                        // If generation wrote nothing at this path, image stays null and null is
                        // returned.
                        image = Common.getResizedBitmap(path, requestSize, false)
                    } catch (e: Exception) {
                        CrashAnalysisUtils.logHandledException(e)
                    }
                }
            } else {
                //完パケ画像を優先で取得
                image = loadImageFromPath(path)
                //読み込めなかったら完パケ画像を生成し、その後さらにもう一度完パケ画像を読んでみる
                if (image == null) {
                    try {
                        //表紙
                        if (index == -1) {
                            MyApp.photoBookData!!.outputKanpakeCoverImageFile(folderURL, false)
                        } else {
                            //2で割り切れる場合はそのまま、はみ出す場合は切り上げ
                            val bodyIndex = ceil(index / 2.toDouble()).toInt()
                            MyApp.photoBookData!!.outputKanpakeBodyImageFile(bodyIndex, folderURL, false)
                        }
                        // Same retry as the requestSize branch, reading the full file instead of a
                        // resized one.
                        image = loadImageFromPath(path)
                    } catch (e: Exception) {
                        CrashAnalysisUtils.logHandledException(e)
                    }
                }
            }
            return image
        }

        /**
         * Returns the stored correction image when its file loads; otherwise builds one from the
         * resized image through ImagingSmartWrapper.bihadaImage with the element's skinCorrect,
         * brightness and tint, saves it at the correction path and returns it. Returns null when
         * the element has no resized name or its file does not load, and throws if
         * correctionPictureFileName is null or place is cart.
         */
        fun getCorrectionImage(photoElementData: PhotoElementData, place: PhotobookSavePlace = PhotobookSavePlace.tmp): Bitmap? {
            if (MyApp.photoBookData == null) {
                throw PhotoBookIOException("photoBookDataオブジェクトがnull")
            }
            val albumId = MyApp.photoBookData!!.albumId
            val correctionPictureFileName = photoElementData!!.correctionPictureFileName!!
            //fullpath生成
            val correctionPictureURL = getCorrectionPictureURL(place, albumId, correctionPictureFileName)
            //ファイルがある場合には即返す
            var newImage = loadImageFromPath(correctionPictureURL.path)
            //ファイルが無い場合にはリサイズ画像を取得し、補正画像を生成する

            //元にするリサイズ画像を取得
            if (newImage == null) {
                //リサイズ画像がない場合はそもそもリサイズ画像の存在しない画像枠になる
                if (photoElementData!!.resizedPictureFileName == null) {
                    return null
                } else {
                    val resizedPictureFileName = photoElementData!!.resizedPictureFileName!!
                    //fullpath生成
                    val resizedPictureURL = getResizedPictureURL(place, albumId, resizedPictureFileName)
                    //元にするリサイズ画像を取得
                    val sourceImage = loadImageFromPath(resizedPictureURL.path)
                    //存在しない画像枠の場合
                    if (sourceImage == null) {
                        return null
                    } else {
                        //補正処理
                        runBlocking {
                            // newImage is read only after runBlocking returns, so it is set only
                            // if onComplete has run by then; onError leaves it null, and the
                            // method then returns null without saving.
                            ImagingSmartWrapper.bihadaImage(sourceImage!!, photoElementData!!.skinCorrect, photoElementData!!.brightness, photoElementData!!.tint,
                                object : ImagingSmartWrapper.OnCompleteListener {
                                    override fun onComplete(image: Bitmap) {
                                        newImage = image
                                    }
                                },
                                object : ImagingSmartWrapper.OnErrorListener {
                                    override fun onError() {}
                                })
                        }

                        //補正画像を保存
                        if (newImage != null) {
                            // The result of saveImage is ignored, so the image is returned even
                            // when it could not be stored.
                            saveImage(newImage!!, correctionPictureURL.path)
                        }
                    }
                }
            }
            return newImage
        }

        fun getThumbnailImage(coverSpreadPageElement: CoverSpreadPageElement, place: PhotobookSavePlace = PhotobookSavePlace.tmp): Bitmap? {
            // The thumbnail is always thumb001.jpg in the element's own album folder, which need
            // not be the current book's album.
            val thumbPath = getThumbImageURL(place, coverSpreadPageElement.albumId, "thumb001.jpg")
            //まずはサムネフォルダのものを使う、無ければ自分で作る
            var image: Bitmap?
            image = loadImage(thumbPath)
            if (image != null) {
                return image
            }
            try {
                // This method does not write the generated thumbnail to thumbPath itself; an
                // exception from generation is logged and null returned.
                image = coverSpreadPageElement.createThumbnailImage(place)
                return image
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                return null
            }
        }

        fun removeFolder(file: File): Boolean {
            // Unlike removePath, exceptions are not caught here and propagate to the caller.
            return file.deleteRecursively()
        }

        fun eraseCacheFiles(): Boolean {
            // The result of deleting the imagecache entry is ignored; only the cache folder's
            // deletion decides the return value.
            removeFolder(MyApp.applicationContext.filesDir.appendingPathComponent("imagecache"))
            return removeFolder(getCachesPath())
        }


    }
}
