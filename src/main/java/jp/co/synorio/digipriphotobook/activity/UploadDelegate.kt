/*
 * Receives upload events and shows them in the WebViewActivity. Each finished image advances the
 * progress bar and the message text. Completion, cancel and failure all hide the progress by
 * sliding the bottom navigation bar down. Failure also shows an OK dialog whose button loads the
 * cart page in the web view. hideProgress checks the activity's isUploadNow flag, so the slide
 * runs once per upload.
 */
package jp.co.synorio.digipriphotobook.activity

import android.net.Uri
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.api.UploadAPIDelegaete
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog

class UploadDelegate(private val activity: WebViewActivity, private val bottomHeight: Float) : UploadAPIDelegaete {
    override fun didCompleteAllUploads() {
        hideProgress()
    }

    override fun didUploadOneImage() {
        // Progress is kept in thousandths; for example, 3 of 8 pages gives 1000*3/8 = 375 with
        // integer division.
        activity.progressBar.max = 1000
        val completedPages = activity.uploadApi?.completedPages ?: 0
        // When uploadApi is null, the fallback of 1 keeps the division below from dividing by
        // zero.
        val totalPageNumber = activity.uploadApi?.totalPageNumber ?: 1
        val progress = (1000 * completedPages / totalPageNumber)
        activity.progressBar.setProgress(progress, true)
        activity.uploadProgressMessage.text = activity.getString(R.string.upload_progress_message, completedPages, totalPageNumber)
    }

    override fun didFailUpload() {
        hideProgress()
        val iosOkDialog = IosOkDialog(
            activity, "アップロードに失敗しました。\nもう一度お試しください。", ""
        )
        // create() is called first so that the OK label can be looked up in the dialog's layout.
        iosOkDialog.create()
        val yesButton = iosOkDialog.findViewById<TextView>(R.id.ok_button_label)
        yesButton.setOnClickListener {
            iosOkDialog.dismiss()

            val contentUrlString = activity.root
            val contentUrl = Uri.parse(contentUrlString)
            val templateURL = contentUrl.buildUpon()

            EntryPoint.Cart.paths.forEach {
                templateURL.appendPath(it)
            }
            val templateURLString = templateURL.toString()

            activity.myWebView.loadUrl(templateURLString)
        }

        iosOkDialog.show()
    }

    override fun didCancelUpload() {
        hideProgress()
    }

    fun hideProgress() {
        // The flag is cleared before the animation, so a later call, such as cancel after failure,
        // skips it.
        if (activity.isUploadNow) {
            activity.isUploadNow = false
            val navBar = activity.bottomNavBar
            // The bar waits 1 s, then moves down by bottomHeight over 1 s.
            navBar.animate()
                .setStartDelay(1000)
                .translationYBy(bottomHeight)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(1000)
                .start()
        }
    }
}
