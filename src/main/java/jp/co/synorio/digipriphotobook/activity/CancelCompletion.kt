/*
 * Discards this session's page edits when cancel is confirmed. It deletes the stored before-edit
 * file and restores the pages captured when editing began, using the history-restore path. It then
 * closes the database and removes unneeded files. Finally, on the main dispatcher, it leaves for
 * the preview or book-edit screen.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Handler
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.HistoryData
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CancelCompletion internal constructor(
    private val activity: ContentPageEditActivity,
    private val dialog: IosAlertDialog
) {
    fun execute(scope: CoroutineScope) {
        val path = FileUtils.getBeforeEditPagesFile()
        if (FileUtils.existsPath(path)) {
            FileUtils.removePath(path)
        }
        // This history record carries only the before-edit spreads, so setDataFromHistory rolls
        // the activity back to them.
        val data = HistoryData()
        data.spreadPageDataBefore = activity.beforeEditPages
        activity.setDataFromHistory(data, true)
        activity.resetParam()

        IosRealm.close()
        FileUtils.deleteUnnecessaryPhotoBookFiles()

        // Starting the activity, dismissing the dialog and finishing are posted to
        // Dispatchers.Main, whatever dispatcher the caller's scope uses.
        scope.async(Dispatchers.Main) {
            dismissIndicator(activity)

            val intent: Intent = if (activity.isPreview) {
                Intent(activity, PhotobookPagePreviewActivity::class.java)
            } else {
                Intent(activity, PhotobookEditActivity::class.java).apply{
                    putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", activity.isPhotoBookEditChanged)
                }
            }
            //2つ前のページに戻らないようにフラグを設定
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
            dialog.dismiss()
            activity.finish()

            // The cancel Yes button is re-armed one second later on the current thread's looper.
            val handler = Handler()
            handler.postDelayed({ activity.canTapCancelYesButton = true }, 1000)
        }
    }
}
