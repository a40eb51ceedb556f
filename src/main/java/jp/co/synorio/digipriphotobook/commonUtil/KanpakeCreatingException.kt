package jp.co.synorio.digipriphotobook.commonUtil

/**
 * The print-ready page images (kanpake) could not be made.
 */
class KanpakeCreatingException(message: String, cause: Throwable? = null) : Exception(message, cause)
