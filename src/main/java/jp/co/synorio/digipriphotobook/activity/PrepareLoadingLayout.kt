/*
 * Resets progress to zero before the loading overlay is shown, so old progress isn't displayed.
 */
package jp.co.synorio.digipriphotobook.activity

import android.view.View

internal fun TitleEditAndPhotoSelectActivity.prepareLoadingLayout() {
    showProgress(0F)
    loadingLayout!!.visibility = View.GONE
    loadingLayout!!.visibility = View.VISIBLE
}
