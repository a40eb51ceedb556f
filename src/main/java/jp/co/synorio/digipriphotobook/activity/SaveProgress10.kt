/*
 * Sets the displayed save progress directly to 10 percent.
 */
package jp.co.synorio.digipriphotobook.activity

internal fun TitleEditAndPhotoSelectActivity.saveProgress10() {
    showProgress(10F)
}
