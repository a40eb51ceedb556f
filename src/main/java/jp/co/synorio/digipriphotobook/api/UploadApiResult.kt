/*
 * Holds an upload response's status; UploadApi treats only Success as done.
 */
package jp.co.synorio.digipriphotobook.api

data class UploadApiResult(val status: String)
