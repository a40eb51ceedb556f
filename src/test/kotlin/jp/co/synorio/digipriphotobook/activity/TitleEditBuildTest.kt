package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

// Title, photos and the build, on the stand-in master data.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TitleEditBuildTest {
    @Before
    fun start() { org.robolectric.shadows.ShadowLog.stream = System.out; TestHost.startApp() }

    @After
    fun stop() = TestHost.stopServer()

    @Test
    fun aRakurakuBookIsBuiltSavedAndOpened() {
        val book = TestBooks.build()
        assertEquals(PhotobookEditActivity::class.java.name, book.editIntent.component!!.className)
        val json = File(book.folder, "PhotoBook.json").readText()
        println(json.take(3000))
        println(book.folder.walkTopDown().joinToString("\n"))
        println(FileUtils.getPhotobookFolderPath(FileUtils.PhotobookSavePlace.tmp, book.albumId).walkTopDown().joinToString("\n"))
    }
}
