/*
 * Builds a default photo book from the chosen cover photo, body photos and cover texts on a worker
 * thread, and stores it as MyApp.photoBookData. It then reloads each photo element's cropped image
 * on the cover and body spreads and writes kanpake image files into a freshly recreated temp
 * directory. loadInBackground turns any failure into false. deliverResult caches that result so
 * onStartLoading can send it again without rebuilding, and onReset clears it so the next start
 * runs the whole build again.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Context

import androidx.loader.content.AsyncTaskLoader

import java.io.File
import java.util.ArrayList

import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.KanpakeCreatingException
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.userData.CoverSpreadPageElement
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue
import jp.co.synorio.digipriphotobook.userData.PhotoElementView

/**
 * The constructor values are kept only for this one build; the body photo list is passed on in its
 * given order.
 */
class PhotoBookDataOutputKanpakeImageFileAsyncTaskLoader(
    context: Context,
    private val tmpBodyPhotoFileNameAndSize: ArrayList<tmpBodyPhotoFileNameAndSizeObject>,
    private val photoBookSelectionValue: PhotoBookSelectionValue,
    private val albumId: String,
    private val coverPhotoFileNameAndSize: PhotoBookData.Companion.PhotoNameAndSizeObject,
    private val coverMainText: String,
    private val coverMainTextAlignment: NSTextAlignment,
    private val coverMainTextColorId: FixedTextColor,
    private val coverMainTextFontId: FixedFont,
    private val coverSubText: String,
    private val coverSubTextAlignment: NSTextAlignment,
    private val coverSubTextColorId: FixedTextColor,
    private val coverSubTextFontId: FixedFont,
    private val dateDir: String,
    private val kanpakeDir: String
) : AsyncTaskLoader<Boolean>(context) {

    // This is where the data will be cached

    private var isSuccess: Boolean? = null

    /******************************************************************************************************/
    // Runs on a worker thread
    override fun loadInBackground(): Boolean? {
        // The result stays true unless createPhotoBookAndKanpake throws.
        var isSuccess = true

        try {
            createPhotoBookAndKanpake()
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            isSuccess = false
        }

        // This runs after the try block, so it is reached on both the success and the failure
        // path.
        IosRealm.close()

        // The result is kept in this call, so a reset or restart of the loader meanwhile does not
        // change it.
        return isSuccess
    }

    @Throws(KanpakeCreatingException::class)
    private fun createPhotoBookAndKanpake() {

        // Converts each temporary entry into a PhotoNameAndSizeObject in the same order; an empty
        // input gives an empty list.
        val bodyPhotoFileNameAndSize: MutableList<PhotoBookData.Companion.PhotoNameAndSizeObject> = ArrayList()
        for (bodyPhotoFile: tmpBodyPhotoFileNameAndSizeObject in this.tmpBodyPhotoFileNameAndSize) {
            val photoName: String = bodyPhotoFile.name
            val photoSize: CGSize = bodyPhotoFile.size
            val bodyPhotoFileNameAndSizeObject =
                PhotoBookData.Companion.PhotoNameAndSizeObject(photoName, photoSize)
            bodyPhotoFileNameAndSize.add(bodyPhotoFileNameAndSizeObject)
        }

        val photoBookData = PhotoBookData.createDefaultPhotoBookData(
            this.photoBookSelectionValue,
            this.albumId,
            this.coverPhotoFileNameAndSize,
            bodyPhotoFileNameAndSize,
            this.coverMainText,
            this.coverMainTextAlignment,
            this.coverMainTextColorId,
            this.coverMainTextFontId,
            this.coverSubText,
            this.coverSubTextAlignment,
            this.coverSubTextColorId,
            this.coverSubTextFontId
        )

        // The book is published before any image is written, so if output fails later,
        // MyApp.photoBookData still holds this new book.
        MyApp.photoBookData = photoBookData

        //表紙
        val coverSpreadPage: CoverSpreadPageElement? = photoBookData.coverSpreadPage
        if (null != coverSpreadPage) {
            val coverPhotoViewList: ArrayList<PhotoElementView> =
                coverSpreadPage.getPhotoElementsWithScaling(null)

            for (pv: PhotoElementView in coverPhotoViewList) {
                try {
                    // A cover reload failure is only logged, and the correction file name below is
                    // still set; body elements instead skip both steps together.
                    pv.reloadCroppedImageView()
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                }
                pv.setCorrectionPictureFileName(pv.createCorrectionPictureName())
            }

            coverSpreadPage.setPhotoElementsWithScaling(coverPhotoViewList, null, 0, true)
        }

        //本体
        val bodySpreadPages = photoBookData.bodySpreadPages
        for (bsp: BodySpreadPageElement in bodySpreadPages) {
            val bodyPhotoViewList: ArrayList<PhotoElementView> = bsp.getPhotoElementsWithScaling(null)
            for (pv: PhotoElementView in bodyPhotoViewList) {
                try {
                    // Body elements without a resizedPictureView are left unchanged, but they are
                    // still written back at the end of the loop.
                    if (null != pv.resizedPictureView) {
                        pv.reloadCroppedImageView()
                        pv.setCorrectionPictureFileName(pv.createCorrectionPictureName())
                    }
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                }
            }

            bsp.setPhotoElementsWithScaling(bodyPhotoViewList, null, 0, true)
        }

        val tmpPath: File = FileUtils.getTmpPath()
        // No separator is inserted between the two parts, so "a/" + "b" gives the subpath a/b
        // under the temp path.
        val datePhotoBookTmpPath: String = dateDir + kanpakeDir
        val tmpKanpakePhotoBookDir = File(tmpPath, datePhotoBookTmpPath)
        // Earlier output in the same directory is removed first, so files from a previous run
        // cannot remain. The results of removePath and createDir are only printed, never checked.
        if (FileUtils.existsPath(tmpKanpakePhotoBookDir)) {
            var logMessage: String? =
                "フォルダ削除 kanpake: " + FileUtils.removePath(tmpKanpakePhotoBookDir)
            print(logMessage)
        }
        var logMessage: String? =
            "フォルダ作成 kanpake: " + FileUtils.createDir(tmpKanpakePhotoBookDir)
        print(logMessage)

        try {
            photoBookData.outputKanpakeImageFile(tmpKanpakePhotoBookDir, false)
            // This writes the cached field, not loadInBackground's local variable; the delivered
            // value still comes from that local.
            isSuccess = true
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            logMessage = "error: $e"
            print(logMessage)
            // The wrapped exception makes loadInBackground return false, and it is logged both
            // here and there.
            throw KanpakeCreatingException("タイトル・写真選択完了の完パケ作成に失敗しました。", e)
        }
    }

    /******************************************************************************************************/
    // Runs on the UI thread
    override fun deliverResult(isSuccess: Boolean?) {

        // A result that arrives after a reset is dropped and never cached.
        if (isReset) {
            // An async query came in while the loader is stopped
            return
        }

        this.isSuccess = isSuccess

        super.deliverResult(isSuccess)
    }

    override fun onStartLoading() {

        // A cached result is sent again at once. For example, after a load that returned true,
        // restarting delivers true without rebuilding the book.
        if (this.isSuccess != null) {
            deliverResult(this.isSuccess)
        }

        // A new build runs only when the content changed or no result is cached yet.
        if (takeContentChanged() || this.isSuccess == null) {
            forceLoad()
        }
    }

    // Must be called from the UI thread
    override fun onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad()
    }


    override fun onReset() {
        super.onReset()

        // Ensure the loader is stopped
        onStopLoading()

        // Clearing the cache makes the next onStartLoading run the whole build again, including
        // deleting and recreating the kanpake directory.
        this.isSuccess = null
    }
}
