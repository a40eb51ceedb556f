/*
 * Builds a yokubari book after starting the app, reads back its PhotoBook.json, decodes it and
 * encodes it again.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import java.io.File
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// A book's PhotoBook.json, as the bookshelf and the restore read it back.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PhotobookJsonTest {

    @After
    fun stopServer() = TestHost.stopServer()

    @Test
    fun aSavedBookDecodesToTheSameBook() {
        TestHost.startApp()
        val book = TestBooks.build(Cource.yokubari)
        val saved = File(book.folder, "PhotoBook.json").readText()
        val decoded = PhotobookJsonDecoder().decode(saved)
        // Re-encoding must give the saved text exactly, so the encoder's field order and
        // formatting must match what saving wrote; the album id and course then confirm the
        // decoder read the right fields.
        assertEquals(saved, PhotobookJsonEncoder().encode(decoded))
        assertEquals(book.albumId, decoded.albumId)
        assertEquals(Cource.yokubari, decoded.cource)
    }
}
