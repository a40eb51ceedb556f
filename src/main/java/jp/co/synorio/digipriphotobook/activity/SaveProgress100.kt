/*
 * Sets the displayed save progress directly to 100 percent.
 */
package jp.co.synorio.digipriphotobook.activity

internal fun TitleEditAndPhotoSelectActivity.saveProgress100() {
    showProgress(100F)
}
