/*
 * Rebuilds, off the main thread, the finished page images that a page-count change needs, and
 * reports success as a Boolean. loadInBackground runs createKanpake, which turns any failure into
 * KanpakeCreatingException and so into a false result. The last delivered result is cached in
 * isSuccess. onStartLoading resends that cached result and starts a load only when nothing is
 * cached or content changed, onStopLoading cancels, and onReset clears the cache.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.KanpakeCreatingException
import jp.co.synorio.digipriphotobook.commonUtil.MyApp

class PageCountSelectOutputKanpakeImageFileAsyncTaskLoader(
    context: Context,
    private var sprCntBefChg: Int,
    private var sprCntAftChg: Int
) : AsyncTaskLoader<Boolean>(context) {
    private var isSuccess: Boolean? = null

    @Override
    override fun loadInBackground(): Boolean {
        // 処理結果フラグの初期化
        var isSuccess = true

        // Only KanpakeCreatingException is caught here, but createKanpake wraps every exception
        // into that type, so any failure yields false.
        try {
            createKanpake()
        } catch (ex: KanpakeCreatingException) {
            // 処理済み例外をクラッシュ解析ログに出力
            CrashAnalysisUtils.logHandledException(ex)

            isSuccess = false
        }
        return isSuccess
    }

    @Throws(KanpakeCreatingException::class)
    private fun createKanpake() {
        try {
            // ページ数の増減判定
            if (sprCntBefChg < sprCntAftChg) {

                // ページ数を増やす場合
                MyApp.photoBookData?.let {
                    // 表紙完パケ作成
                    it.outputKanpakeCoverImageFile(FileUtils.getKanpakeImageFolder(FileUtils.PhotobookSavePlace.tmp, it.albumId), false)
                }

                // 追加された見開き分の完パケ作成
                for (i in (sprCntBefChg -1) until sprCntAftChg ) {
                    MyApp.photoBookData?.bodySpreadPages?.get(i)?.outputKanpakeImageFile()
                }
            } else if (sprCntAftChg < sprCntBefChg) {

                // ページ数を減らす場合
                MyApp.photoBookData?.let {
                    // 表紙完パケ作成
                    it.outputKanpakeCoverImageFile(FileUtils.getKanpakeImageFolder(FileUtils.PhotobookSavePlace.tmp, it.albumId), false)
                }

                // 最終ページ見開きの完パケ作成
                MyApp.photoBookData?.bodySpreadPages?.get(sprCntAftChg - 1)?.outputKanpakeImageFile()
            }
        } catch (ex: Exception) {
            // 処理済み例外をクラッシュ解析ログに出力
            CrashAnalysisUtils.logHandledException(ex)

            Log.e(TAG, String.format("完パケ画像の作成に失敗。 %s", ex.message))
            // The wrapped exception keeps the cause, so loadInBackground can log it again before
            // returning false.
            throw KanpakeCreatingException("ページ数変更の完パケ作成に失敗しました。", ex)
        }
    }

    // ワーカースレッドが処理を完了し、結果を配信するのに呼ばれる
    @Override
    override fun deliverResult(data: Boolean?) {
        // A reset loader drops the result instead of caching or delivering it.
        if (isReset) {
            // ロードがキャンセルされた、もう結果は必要ない
            return
        }
        // 結果をキャッシュしておく
        isSuccess = data
        super.deliverResult(data)
    }

    @Override
    protected override fun onStartLoading() {
        // A cached result is resent at once when loading starts again, so the caller gets it
        // without rerunning the rebuild.
        if (isSuccess != null) {
            deliverResult(isSuccess)
        }

        // A new load starts only when no result is cached or a content change is pending.
        if (takeContentChanged() || isSuccess == null) {
            forceLoad()
        }
    }

    @Override
    protected override fun onStopLoading() {
        // 実行中のロードのキャンセルを試みる
        cancelLoad()
    }

    protected override fun onReset() {
        // Stopping first and then clearing the cache means a later start reruns the whole rebuild.
        super.onReset()

        // 確実にローダを止める
        onStopLoading()

        // 必要ならすべてのロード済データを解放する
        isSuccess = null
    }

    companion object {
        private val TAG = "PageCount"
    }
}
