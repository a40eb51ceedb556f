package jp.co.synorio.digipriphotobook.commonUtil

import java.io.IOException

/**
 * A book's files could not be written, copied or read.
 */
class PhotoBookIOException(message: String, exceptoin: Throwable? = null) : IOException(message, exceptoin)
