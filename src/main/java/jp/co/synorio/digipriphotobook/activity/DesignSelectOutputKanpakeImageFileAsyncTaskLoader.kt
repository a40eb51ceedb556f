/*
 * Rewrites finished images after a design selection on a loader background thread, comparing the
 * chosen cover and body ids with those stored in photoBook and rebuilding only the side that
 * differs. For a cover change it loads the first photo element's resized picture and resets that
 * element's affine matrix to the picture's size before writing the cover spread image and
 * thumbnail. Each failure is logged and rethrown as KanpakeCreatingException, which
 * loadInBackground turns into false before closing IosRealm. The Boolean result is cached for
 * redelivery on restart.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.KanpakeCreatingException
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoElementData

class DesignSelectOutputKanpakeImageFileAsyncTaskLoader(
    context: Context,
    private var coverDesignId: Int,
    private var bodyDesignId: Int,
    private var photoBook: PhotoBookData
) : AsyncTaskLoader<Boolean>(context) {

    private var isSuccess: Boolean? = null

    override fun loadInBackground(): Boolean? {
        var isSuccess = true
        // 完パケ作成
        try {
            this.createKanpake()
        } catch (e: KanpakeCreatingException) {
            CrashAnalysisUtils.logHandledException(e)
            isSuccess = false
        }
        // Closed after both success and failure, since the exception is caught above.
        IosRealm.close()
        return isSuccess
    }

    @Throws(KanpakeCreatingException::class)
    private fun createKanpake() {
        // 表紙デザインに変更があれば完パケ作成
        if (this.coverDesignId != this.photoBook.coverDesignId) {
            Log.d("DesignSelect", "Create cover Kanpake.")
            // The id is written through the shared MyApp.photoBookData, and the write is skipped
            // when that is null.
            MyApp.photoBookData?.coverDesignId = this.coverDesignId

            try {
                // Built as documents folder, albumId, resizedPicture, then the file name without a
                // leading slash, e.g. album x and name /a.jpg give <docs>/x/resizedPicture/a.jpg;
                // any null along the way throws and is wrapped below.
                val resizedImagePath =
                    FileUtils.getDocumentsPath().toString() + "/" + this.photoBook.albumId +
                            "/resizedPicture/" +
                            (this.photoBook.coverSpreadPage!!.photoElements[0] as PhotoElementData).resizedPictureFileName!!.removePrefix(
                                "/"
                            )
                // original size for image size
                val resizedImage = FileUtils.loadImageFromPath(resizedImagePath)!!
                // The loaded picture's width and height become the size passed to
                // initAffineMatrix.
                val imageWidth = resizedImage.width.toFloat()
                val imageHeight = resizedImage.height.toFloat()

                (this.photoBook.coverSpreadPage!!.photoElements[0] as PhotoElementData).initAffineMatrix(
                    CGSize(
                        imageWidth,
                        imageHeight
                    )
                )
                // Output comes after the matrix reset, so the cover image uses the reset
                // placement.
                this.photoBook.coverSpreadPage!!.outputKanpakeImageFile()
                this.photoBook.coverSpreadPage!!.createThumbnailImage()
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                Log.e(
                    "DesignSelect",
                    String.format("表紙デザインの完パケ画像の作成に失敗。 %s", e.message)
                )
                throw KanpakeCreatingException("表紙デザインの完パケ作成に失敗しました。", e)
            }
        }
        // 本文デザインに変更があれば完パケ作成
        if (this.bodyDesignId != this.photoBook.bodyDesignId) {
            // Checked independently of the cover branch, so both can run in one load; a cover
            // failure throws before this is reached.
            Log.d("DesignSelect", "Create body Kanpake.")
            MyApp.photoBookData?.bodyDesignId = this.bodyDesignId
            try {
                this.photoBook.outputKanpakeImageFile()
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                Log.e(
                    "DesignSelect",
                    String.format("本身デザインの完パケ画像の作成に失敗。 %s", e.message)
                )
                throw KanpakeCreatingException("本身デザインの完パケ作成に失敗しました。", e)
            }
        }
    }


    // Deliver the result asynchronously
    override fun deliverResult(data: Boolean?) {
        // 何もしない主な動作は AsyncTaskLoaderのContract参照
        if (this.isReset) {
            return
        }
        isSuccess = data

        super.deliverResult(data)
    }

    override fun onStartLoading() {
        val successNull = this.isSuccess
        if (successNull != null) {
            deliverResult(successNull)
        }

        if (takeContentChanged() || this.isSuccess == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        // Cancels the loading process in case it has started yet
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()

        // Ensure the loader is stopped
        onStopLoading()

        // At this point we can release the resources associated with 'data'
        // if needed.
        this.isSuccess = null
    }

}
