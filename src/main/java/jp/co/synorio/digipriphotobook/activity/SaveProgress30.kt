/*
 * Sets the displayed save progress directly to 30 percent.
 */
package jp.co.synorio.digipriphotobook.activity

internal fun TitleEditAndPhotoSelectActivity.saveProgress30() {
    showProgress(30F)
}
