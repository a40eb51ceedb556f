package jp.co.synorio.digipriphotobook.activity

import android.content.Context

import androidx.loader.content.AsyncTaskLoader

import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.KanpakeCreatingException
import jp.co.synorio.digipriphotobook.commonUtil.MyApp

/**
 * 完パケ画像ファイル生成タスク
 */
class ContentPageEditOutputKanpakeImageFileAsyncTaskLoader(context: Context) :
    AsyncTaskLoader<Boolean>(context) {

    /**
     * Null means no result yet; onStartLoading uses that to decide whether to force a load.
     */
    private var isSuccess: Boolean? = null

    override fun loadInBackground(): Boolean {
        var isSuccess = true

        // pagesフォルダを削除
        val beforeEditPagesFile = FileUtils.getBeforeEditPagesFile()
        if (FileUtils.existsPath(beforeEditPagesFile)) {
            FileUtils.removePath(beforeEditPagesFile)
        }
        // Only KanpakeCreatingException is caught here; the unneeded-file cleanup below still runs
        // and the load reports false.
        try {
            //完パケを作成
            pageEditFinished(ContentPageEditActivity.editedSpreadIndex)
        } catch (e: KanpakeCreatingException) {
            CrashAnalysisUtils.logHandledException(e)
            isSuccess = false
        }

        //不要なファイルを削除
        FileUtils.deleteUnnecessaryPhotoBookFiles()

        return isSuccess
    }

    /**
     * 個別編集ページの編集完了後呼び出し
     * 対象見開きをタップ時用
     */
    @Throws(KanpakeCreatingException::class)
    fun pageEditFinished(pageIndexs: ArrayList<Int>) {

        // Sorted copy is used only for the index list below; the kanpake loop uses the original
        // order.
        val sortedIndexes = pageIndexs.sorted()

        val mayoiIndexs = ArrayList<Int>()

        for (i in sortedIndexes) {
            // Spread i maps to page indexes 2i and 2i+1; spread 0 contributes only index 1.
            val firstPreIndex = i * 2

            //前後の見開き
            if (i != 0) {
                mayoiIndexs.add(firstPreIndex)
            }
            mayoiIndexs.add(firstPreIndex + 1)
        }
        //個別編集完了した見開きのみ完パケ作成
        for (i in pageIndexs) {
            try {
                createKanpake(i)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                // Any failure on one spread is logged and rethrown, stopping the remaining
                // spreads.
                throw KanpakeCreatingException("個別編集完了の完パケ作成に失敗しました。", e)
            }
        }
    }

    private fun createKanpake(bodyIndex: Int) {
        //tempに完パケ用フォルダ取得
        val saveFolder = FileUtils.PhotobookSavePlace.tmp
        //完パケフォルダ
        val kanpakeImageFolder = FileUtils.getKanpakeImageFolder(
            saveFolder, MyApp.photoBookData!!.albumId
        )
        //完パケ作成
        MyApp.photoBookData!!.outputKanpakeBodyImageFile(bodyIndex, kanpakeImageFolder,false)
    }

    override fun deliverResult(data: Boolean?) {
        // A reset loader discards the result without caching it, so a later start reloads.
        if (isReset) {
            // The loader has been reset; drop the result
            return
        }
        isSuccess = data
        super.deliverResult(data)
    }

    /**
     * Starts an asynchronous load. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still valid
     * the result may be passed to the callbacks immediately.
     *
     *
     * Must be called from the UI thread
     */
    override fun onStartLoading() {
        if (isSuccess != null) {
            // If we currently have a result available, deliver it immediately.
            deliverResult(isSuccess)
        }

        // Has something interesting in the configuration changed since we last loaded?
        // The data has changed. Force a load.
        if (takeContentChanged() || isSuccess == null) {
            forceLoad()
        }
    }

    /**
     * Must be called from the UI thread
     */
    override fun onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad()
    }

    /**
     * Must be called from the UI thread
     */
    override fun onReset() {
        super.onReset()

        // Ensure the loader is stopped
        onStopLoading()

        // Clearing the cache forces a fresh load on the next start.
        if (isSuccess != null) {
            isSuccess = null
        }
    }
}
