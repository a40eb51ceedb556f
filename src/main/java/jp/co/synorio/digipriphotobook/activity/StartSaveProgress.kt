/*
 * Resets the displayed save progress to zero.
 */
package jp.co.synorio.digipriphotobook.activity

internal fun TitleEditAndPhotoSelectActivity.startSaveProgress() {
    showProgress(0F)
}
