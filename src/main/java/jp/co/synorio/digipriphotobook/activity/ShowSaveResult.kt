/*
 * Dismisses the indicator, then either shows an error dialog or goes on to the photobook edit
 * screen.
 */
package jp.co.synorio.digipriphotobook.activity

import android.os.Handler
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common

internal fun TitleEditAndPhotoSelectActivity.showSaveResult(isError: Boolean) {
    dismissIndicator(this)
    if (isError) {
        val alertDialog = IosOkDialog(this, "\u4fdd\u5b58\u30a8\u30e9\u30fc", "\u7de8\u96c6\u5185\u5bb9\u3092\u4fdd\u5b58\u3059\u308b\u969b\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002", "OK")
        run {
            alertDialog.create()
            alertDialog.show()
        }
        val handler = Handler()
        // Sets the flag back to true one second later, on the looper of the thread that created
        // this Handler.
        handler.postDelayed({ canTapSetPictureButton2 = true }, 1000)
    } else {
        // On success, leaves canTapSetPictureButton2 unchanged and goes to PhotobookEditActivity.
        Common.transit(this, PhotobookEditActivity::class.java)
    }
}
