/*
 * Passes straight to setupBodyImages and does no work of its own.
 */
package jp.co.synorio.digipriphotobook.activity

internal fun TitleEditAndPhotoSelectActivity.setupBodyImagesAfterSave() {
    setupBodyImages()
}
