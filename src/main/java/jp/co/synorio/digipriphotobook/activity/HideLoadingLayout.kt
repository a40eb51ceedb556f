/*
 * Hides the loading overlay, which ends INVISIBLE, so it keeps its layout space.
 */
package jp.co.synorio.digipriphotobook.activity

import android.view.View

internal fun TitleEditAndPhotoSelectActivity.hideLoadingLayout() {
    loadingLayout!!.visibility = View.GONE
    loadingLayout!!.visibility = View.INVISIBLE
}
