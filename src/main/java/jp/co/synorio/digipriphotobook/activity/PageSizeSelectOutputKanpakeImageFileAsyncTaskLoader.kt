package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.KanpakeCreatingException
import jp.co.synorio.digipriphotobook.commonUtil.MyApp

/**
 * Loads once and caches the outcome; true means the image file was written, false means the write
 * threw and was logged.
 */
class PageSizeSelectOutputKanpakeImageFileAsyncTaskLoader(context: Context) :
    AsyncTaskLoader<Boolean>(context) {

    // This is where the data will be cached

    private var isSuccess: Boolean? = null

    /******************************************************************************************************/
    // Runs on a worker thread
    override fun loadInBackground(): Boolean? {

        // Set before the attempt so the result is true when photoBookData is null and nothing is
        // written.
        var isSuccess = true

        try {
            createKanpake()
        } catch (e: KanpakeCreatingException) {
            CrashAnalysisUtils.logHandledException(e)
            isSuccess = false
        }

        // Never null here: both paths above assign a value.
        return isSuccess
    }

    @Throws(KanpakeCreatingException::class)
    private fun createKanpake() {
        try {
            val photoBookData = MyApp.photoBookData
            // A null photoBookData is skipped silently, not treated as failure.
            photoBookData?.outputKanpakeImageFile()
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            Log.e("PageSize", String.format("完パケ画像の作成に失敗。 %s", e.message))
            // Wraps any failure so loadInBackground catches one type and reports false.
            throw KanpakeCreatingException("サイズ変更の完パケ作成に失敗しました。", e)
        }
    }

    /******************************************************************************************************/
    // Runs on the UI thread
    override fun deliverResult(isSuccess: Boolean?) {

        if (isReset) {
            // An async query came in while the loader is stopped
            return
        }

        this.isSuccess = isSuccess

        super.deliverResult(isSuccess)
    }

    override fun onStartLoading() {

        // Redelivers a cached result at once so a restart does not redo the work.
        if (this.isSuccess != null) {
            deliverResult(this.isSuccess)
        }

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

        // Clearing the cache makes the next start run a fresh load.
        this.isSuccess = null
    }
}
