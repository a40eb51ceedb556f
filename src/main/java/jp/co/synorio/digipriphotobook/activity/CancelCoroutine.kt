/*
 * Runs the "はい" path of the cancel dialog off the main thread. It shows the indicator, restores
 * the cover from beforeEditPage, clears the edit parameters, closes IosRealm and deletes unneeded
 * photobook files. It then returns to PhotobookEditActivity on the main thread and finishes this
 * screen. View work is wrapped in async(Dispatchers.Main) blocks. The first block is awaited, so
 * the indicator is visible before the restore starts.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Handler

import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

// キャンセルボタンを押したとき

suspend fun CoroutineScope.cancelCoroutine(activity: CoverPageEditActivity, dialog: IosAlertDialog) {
    // インジケーター表示
    async(Dispatchers.Main) {
        // Awaiting this block keeps the restore below from starting until the indicator is on
        // screen.
        startIndicator(activity)
    }.await()

    // 編集前の状態に戻す
    activity.setDataFromHistory(activity.beforeEditPage)
    // Runs after setDataFromHistory, because resetParam replaces beforeEditPage with an empty
    // snapshot and would otherwise erase the data being restored.
    activity.resetParam()

    // IosRealmのクローズ
    IosRealm.close()

    // ファイルクリア
    FileUtils.deleteUnnecessaryPhotoBookFiles()

    // スプレッドページ編集画面に戻る（別の画面を表示し、遷移してきた本画面を終了する）
    async(Dispatchers.Main) {

        // インジケーター非表示
        dismissIndicator(activity)

        val intent = Intent(activity, PhotobookEditActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Passes back the flag as it was received on entry (or restored from saved state), so
        // changes made on earlier screens are still reported.
        intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", activity.isPhotoBookEditChanged)
        activity.startActivity(intent)
        dialog.dismiss()

        // 自画面終了
        activity.finish()
        // Handler() binds to the current looper, which is the main one inside this
        // Dispatchers.Main block. canTapCancelYesButton becomes true again 1000 ms after finish.
        val handler = Handler()
        handler.postDelayed({
            activity.canTapCancelYesButton = true
        }, 1000)
    }

}
