/*
 * Runs on a loader background thread to finish cover editing. It moves the body design id to
 * follow the cover when the cover design changed, sets the album title, and writes the cover
 * finished image into the tmp folder. It then rewrites the body spread images when needed and
 * deletes leftover files. loadInBackground drives coverEditFinished, which calls createKanpake and
 * wraps any failure in KanpakeCreatingException; the loader turns that into a false result instead
 * of throwing. The last delivered Boolean is cached in isSuccess so onStartLoading can hand it
 * back.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Context

import androidx.loader.content.AsyncTaskLoader

import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.KanpakeCreatingException
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PhotoBookIOException
import jp.co.synorio.digipriphotobook.userData.PhotoBookData

class CoverPageEditOutputKanpakeImageFileAsyncTaskLoader(
    context: Context,
    private var title: String,
    private var photoBook: PhotoBookData,
    private var oldDesignId: Int?
) : AsyncTaskLoader<Boolean>(context) {

    /**
     * Cached last delivered result; null means nothing has been delivered since construction or
     * the last reset, which makes onStartLoading force a load.
     */
    private var isSuccess: Boolean? = null

    @Throws(KanpakeCreatingException::class)
    fun coverEditFinished(isDesignChanged: Boolean) {
        try {
            this.createKanpake()
        } catch (e: Exception) {
            throw KanpakeCreatingException(
                "表紙編集完了の完パケ作成に失敗しました。",
                e
            )
        }
        if (isDesignChanged) {
            // With no recorded body id in the shared selection value, the let is skipped and the
            // elvis yields true; stored 3 against photoBook 5 gives true, 5 against 5 gives false.
            val isBodyDesignNeedUpdate = MyApp.photoBookSelectionValue.bodyDesignId?.let {
                it != this.photoBook.bodyDesignId
            } ?: true
            // 本身デザインIDに変更があれば完パケ作成
            if (isBodyDesignNeedUpdate) {
                // Body pages are only regenerated when the design changed and the body id differs;
                // a failure here is wrapped, like createKanpake.
                try {
                    this.photoBook.bodySpreadPages.forEach {
                        it.outputKanpakeImageFile()
                    }
                } catch (e: Exception) {
                    throw KanpakeCreatingException(
                        "表紙編集完了の完パケ作成に失敗しました。",
                        e
                    )
                }
            }
            // 選択値更新
            MyApp.photoBookSelectionValue.coverDesignId = this.photoBook.coverDesignId
            // Only reached when both image steps succeeded, since either failure throws before
            // this point.
            MyApp.photoBookSelectionValue.bodyDesignId = this.photoBook.bodyDesignId
        }
    }

    /**
     * フォトブック用の完成画像を作成します。
     */
    @Throws(PhotoBookIOException::class)
    private fun createKanpake() {
        val tmpSaveFolder =
            FileUtils.getKanpakeImageFolder(FileUtils.PhotobookSavePlace.tmp, this.photoBook.albumId)

        this.photoBook.outputKanpakeCoverImageFile(tmpSaveFolder, false)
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

        // takeContentChanged clears the changed flag as it reads it, so one pending content change
        // causes one reload even right after a cached result was delivered.
        if (takeContentChanged() || this.isSuccess == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        // Cancels the loading process in case it has started yet
        cancelLoad()
    }

    override fun loadInBackground(): Boolean? {
        var isSuccess = true
        // 前回のデザインIDが無いか、表紙デザインが変わった場合は変更ありとみなす
        var isDesignChanged = oldDesignId == null || oldDesignId != this.photoBook.coverDesignId

        // 本文のデザインIDを表紙にあわせる
        if (isDesignChanged && MasterDataDao.getCoverDesignRelatedToBodyDesign(this.photoBook.bodyDesignId) != null) {
            // Reached only when the cover changed and the current body design has a related cover
            // design; the body then follows the new cover, e.g. cover 7 with no related body sets
            // bodyDesignId to 7.
            val bodyId = MasterDataDao.getBodyDesignRelatedToCoverDesign(this.photoBook.coverDesignId)
            if (bodyId != null) {
                this.photoBook.bodyDesignId = bodyId
            } else {
                this.photoBook.bodyDesignId = this.photoBook.coverDesignId
            }
        }

        val photoBook = this.photoBook

        photoBook.albumTitle = title

        // 完パケ作成
        try {
            // A KanpakeCreatingException is logged and turned into false rather than propagated
            // out of the loader.
            coverEditFinished(isDesignChanged)
        } catch (e: KanpakeCreatingException) {
            CrashAnalysisUtils.logHandledException(e)
            isSuccess = false
        }
        // Runs whether creation succeeded or failed.
        FileUtils.deleteUnnecessaryPhotoBookFiles()

        return isSuccess
    }

    /**
     * Clearing the cache after stopping means the next start always loads again.
     */
    override fun onReset() {
        super.onReset()

        // Ensure the loader is stopped
        onStopLoading()

        // At this point we can release the resources associated with 'data'
        // if needed.
        this.isSuccess = null
    }

}
