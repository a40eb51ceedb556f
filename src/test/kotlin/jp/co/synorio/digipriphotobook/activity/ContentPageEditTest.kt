package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Looper
import java.time.Duration
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

// Editing one spread of a book built by the app, as PhotobookEditActivity opens it.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentPageEditTest {

    @After
    fun stopServer() = TestHost.stopServer()

    private fun settle() {
        repeat(10) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }
    }

    private fun open(pageNo: Int): ContentPageEditActivity {
        val intent = Intent(MyApp.applicationContext, ContentPageEditActivity::class.java)
            .putExtra("pageNo", pageNo).putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        return Robolectric.buildActivity(ContentPageEditActivity::class.java, intent).setup().get()
            .also { settle() }
    }

    @Test
    fun opens() {
        ShadowLog.stream = System.out
        EditorBooks.build(Cource.rakuraku)
        val a = open(1)
        println("spread " + a.editingSpreadIndex)
    }
}
