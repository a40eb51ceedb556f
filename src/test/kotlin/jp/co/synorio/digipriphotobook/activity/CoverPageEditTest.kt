/*
 * Robolectric tests of CoverPageEditActivity on books that EditorBooks writes into the temporary
 * album. open keeps the ActivityController so that editTitle can pause and resume the activity
 * around the text editor's result. cover reads the cover spread back from MyApp.photoBookData.
 * page001 is the cover's rendered image, and its byte hash shows whether done redrew it. Tests
 * change the design, the title or a stamp, then press done and check the book, or press back and
 * confirm, then check nothing changed.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import java.io.File
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestHost.settle
import jp.co.synorio.digipriphotobook.TestHost.tap
import jp.co.synorio.digipriphotobook.TestHost.views
import jp.co.synorio.digipriphotobook.commonControl.DesignSelectView
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

// Editing the cover of a book built by the app, opened with the intent PhotobookEditActivity starts.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CoverPageEditTest {

    @After
    fun stopServer() = TestHost.stopServer()

    private fun open(): CoverPageEditActivity {
        val intent = Intent(MyApp.applicationContext, CoverPageEditActivity::class.java)
            .putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        controller = Robolectric.buildActivity(CoverPageEditActivity::class.java, intent).setup()
        return controller.get().also { settle() }
    }

    private lateinit var controller: org.robolectric.android.controller.ActivityController<CoverPageEditActivity>

    /**
     * Either !! fails the test with a NullPointerException if no book is loaded or the book has no
     * cover spread.
     */
    private fun cover() = MyApp.photoBookData!!.coverSpreadPage!!
    private val page001 get() = File(FileUtils.getTmpPath(), "${EditorBooks.ALBUM}/fullImage/page001.jpg")

    // Taps the title on the cover and returns from the text editor with a new text.
    private fun editTitle(a: CoverPageEditActivity) {
        // The first TextElementView in depth-first order is taken as the title.
        val title = views(a.window.decorView).filterIsInstance<jp.co.synorio.digipriphotobook.userData.TextElementView>().first()
        tap(title)
        settle()
        val started = shadowOf(a).nextStartedActivityForResult
        // The result copies the starting intent and adds the new text, so any extras the editor
        // was started with come back with it.
        val result = Intent(started.intent).putExtra("TEXT_EDIT_TEXT", "New title")
        // Pausing and resuming around receiveResult lets the activity handle the result as it
        // would when returning from another activity.
        controller.pause()
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result)
        controller.resume()
        settle()
    }

    @Test
    fun anotherDesignIsSavedInTheBook() {
        EditorBooks.build(Cource.yokubari)
        val a = open()
        val items = views(a.window.decorView).filterIsInstance<DesignSelectView.DesignSelectViewItem>()
        // Items are matched by their label text; first throws NoSuchElementException if no item
        // has that label.
        items.first { it.buttonNameLabel.text == "ポップ" }.iconImageView.performClick()
        settle()
        a.findViewById<TextView>(R.id.done).performClick()
        settle()
        // The design picked here has id 2 in the book data, where EditorBooks wrote 1.
        assertEquals(2, MyApp.photoBookData!!.coverDesignId)
        assertEquals(PhotobookEditActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The new design's photo fills its frame centred: the photo overhangs both sides alike.
        val photo = cover().photoElements[0]
        val image = android.graphics.BitmapFactory.decodeFile(FileUtils.getResizedPictureURL(FileUtils.PhotobookSavePlace.tmp, EditorBooks.ALBUM, photo.resizedPictureFileName!!).path)
        // When centred, the overhang is equal on both sides, so frame size minus scaled image size
        // equals twice the offset, within 4. For example, a 400-wide image at scale 1 in a
        // 300-wide frame overhangs by 100 in all, so transferX is -50.
        assertEquals(photo.frame.width - image.width * photo.scale, 2f * photo.transferX, 4f)
        assertEquals(photo.frame.height - image.height * photo.scale, 2f * photo.transferY, 4f)
    }

    @Test
    fun anEditedTitleIsSavedAndTheCoverRenderedAnew() {
        EditorBooks.build(Cource.rakuraku)
        // The hash is taken before editing, so the final assertion shows that done redrew the
        // cover.
        val rendered = page001.readBytes().contentHashCode()
        val a = open()
        editTitle(a)
        settle()
        a.findViewById<TextView>(R.id.done).performClick()
        settle()
        assertEquals("New title", cover().textElements[0].text.toString())
        assertNotEquals(rendered, page001.readBytes().contentHashCode())
    }

    @Test
    fun aStampIsAddedOnAYokubariCover() {
        EditorBooks.build(Cource.yokubari)
        val a = open()
        a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.select_tab).getTabAt(1)!!.select()
        settle()
        views(a.window.decorView).filterIsInstance<jp.co.synorio.digipriphotobook.commonControl.StampSelectView.StampSelectViewItem>()
            .first().iconImageView.performClick()
        settle()
        val page = views(a.window.decorView).filterIsInstance<jp.co.synorio.digipriphotobook.commonControl.EditingPageView>().last()
        // The tap lands at the default (2,2), near the page's corner.
        tap(page)
        settle()
        // The stamp exists in the editor before done, and appears in the book data only after it.
        assertEquals(1, a.stampObjects.size)
        a.findViewById<TextView>(R.id.done).performClick()
        settle()
        assertEquals(1, cover().stampElements.size)
    }

    @Test
    fun cancelLeavesTheCoverAsItWas() {
        EditorBooks.build(Cource.rakuraku)
        val before = cover().textElements.map { it.text.toString() }
        val a = open()
        editTitle(a)
        settle()
        a.findViewById<TextView>(R.id.back).performClick()
        // The latest dialog's right button confirms leaving without saving.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.right_button_label).performClick()
        settle()
        assertEquals(before, cover().textElements.map { it.text.toString() })
    }
}
