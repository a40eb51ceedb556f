/*
 * Sets the displayed save progress directly to 40 percent.
 */
package jp.co.synorio.digipriphotobook.activity

internal fun TitleEditAndPhotoSelectActivity.saveProgress40() {
    showProgress(40F)
}
