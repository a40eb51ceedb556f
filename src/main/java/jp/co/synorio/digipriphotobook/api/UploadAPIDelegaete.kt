/*
 * Callbacks UploadApi fires for each uploaded page and for completion, cancellation or failure.
 */
package jp.co.synorio.digipriphotobook.api

interface UploadAPIDelegaete {

    fun didCompleteAllUploads()
    fun didUploadOneImage()
    fun didCancelUpload()
    fun didFailUpload()
}
