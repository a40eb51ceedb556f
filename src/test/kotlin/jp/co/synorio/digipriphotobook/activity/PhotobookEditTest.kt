/*
 * Drives the book overview screen under Robolectric. Each test gets a fresh app, a book built by
 * TestBooks and a PhotobookEditActivity started from that book's edit intent and given window
 * focus, with the main looper drained before the test body runs. The pencil buttons and page views
 * are private, so they are read by reflection. Drags are made by passing synthetic DragEvents
 * straight to the activity's onDrag. Tests that change the book wait on canTap before the next
 * action, then read PhotoBook.json from the book folder; navigation tests only inspect the next
 * started intent.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Rect
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.widget.Button
import android.widget.ScrollView
import android.widget.TextView
import java.io.File
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestHost.views
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

// The overview of a book built by the app: page swap by drag and drop, save, and the editors and preview it opens.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PhotobookEditTest {
    private lateinit var book: TestBooks.Book
    private lateinit var edit: PhotobookEditActivity

    @Before
    fun start() {
        TestHost.startApp()
        book = TestBooks.build()
        // windowFocusChanged(true) gives the window focus as a device would; the looper idle that
        // follows runs layout and posted work, so the page views exist when a test starts.
        edit = Robolectric.buildActivity(PhotobookEditActivity::class.java, book.editIntent).setup().windowFocusChanged(true).get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stop() = TestHost.stopServer()

    // The pencil buttons the overview lays out: the cover's, then one a page.
    private fun pencil(index: Int) = ReflectionHelpers.getField<List<Button>>(edit, "editButtonList")[index]

    // A drag event as the system hands it to the scroll view's listener.
    private fun dragEvent(action: Int, x: Float = 0f, y: Float = 0f): DragEvent {
        // DragEvent has no public constructor, so its hidden static obtain is found by reflection.
        // The overload with the most parameters is chosen, and its arguments are filled by type
        // rather than by position, so the helper does not depend on the exact signature.
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxBy { it.parameterCount }
        var ints = 0
        var floats = 0
        val args = obtain.parameterTypes.map { t ->
            when (t) {
                // The first int parameter receives the action; every other int is zero.
                Int::class.javaPrimitiveType -> if (ints++ == 0) action else 0
                // The first two float parameters receive x and then y; the rest are zero.
                Float::class.javaPrimitiveType -> when (floats++) { 0 -> x; 1 -> y; else -> 0f }
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        // isAccessible is needed because obtain is not public; it is static, so the receiver
        // passed to invoke is null.
        return obtain.apply { isAccessible = true }.invoke(null, *args.toTypedArray()) as DragEvent
    }

    /**
     * pageNo is 1-based, so page 1 is index 0 of bodyPageData; only the page's first photo element
     * is read.
     */
    private fun photoOfPage(json: JSONObject, pageNo: Int) = json.getJSONArray("bodyPageData").getJSONObject(pageNo - 1)
        .getJSONArray("photoElements").getJSONObject(0).getString("resizedPictureFileName")

    @Test
    fun draggingPageTwoOntoTheMiddleOfPageFourSwapsThemAndSaveKeepsTheNewOrder() {
        // bodyPageList holds the body pages in display order, so index 1 is page 2 and index 3 is
        // page 4.
        val pages = ReflectionHelpers.getField<List<View>>(edit, "bodyPageList")
        // The long click picks page 2 as the page being moved; the synthetic events below carry
        // only an action and a position.
        pages[1].performLongClick()
        val scroll = edit.findViewById<ScrollView>(R.id.scroll_view)
        // The middle of page 4 as it is drawn, in the scroll view's coordinates.
        val target = Rect().also { pages[3].getDrawingRect(it); scroll.offsetDescendantRectToMyCoords(pages[3], it) }
        edit.onDrag(scroll, dragEvent(DragEvent.ACTION_DRAG_STARTED))
        // The target rect is in the scroll content's coordinates. Subtracting scrollY turns its
        // centre into a point on the visible scroll view, which is how a drop position is
        // reported.
        edit.onDrag(scroll, dragEvent(DragEvent.ACTION_DROP, target.exactCenterX(), target.exactCenterY() - scroll.scrollY))
        edit.onDrag(scroll, dragEvent(DragEvent.ACTION_DRAG_ENDED))
        // Waiting on canTap lets the swap finish before save is pressed.
        TestBooks.waitFor { edit.canTap }

        edit.findViewById<Button>(R.id.save_button).performClick()
        TestBooks.waitFor { edit.canTap }
        val saved = JSONObject(File(book.folder, "PhotoBook.json").readText())
        // Pages 2 and 4 have traded photos while pages 1, 3 and 5 keep theirs. Reading the saved
        // file shows that the swap reached disk and not just the screen.
        assertEquals(listOf("body0001.jpg", "body0004.jpg", "body0003.jpg", "body0002.jpg", "body0005.jpg"), (1..5).map { photoOfPage(saved, it) })
    }

    @Test
    fun theHelpButtonShowsThePageExchangeHelp() {
        edit.findViewById<View>(R.id.helpButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // views walks the dialog's whole decor view. The filter keeps only the two expected
        // titles, so the assert checks that both are present and in this order, whatever other
        // text the dialog has.
        val texts = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        assertEquals(listOf("ページの入れ替え", "ページ数の変更"), texts.filter { it == "ページの入れ替え" || it == "ページ数の変更" })
    }

    @Test
    fun theCoverPencilOpensTheCoverEditor() {
        // Index 0 is the cover's pencil.
        pencil(0).performClick()
        val intent = shadowOf(edit).nextStartedActivity
        assertEquals(CoverPageEditActivity::class.java.name, intent.component!!.className)
        // The default of true makes the check fail if the extra is missing, so a pass proves the
        // extra was sent as false.
        assertEquals(false, intent.getBooleanExtra("PHOTO_BOOK_EDIT_IS_CHANGED", true))
    }

    @Test
    fun aPagePencilOpensThePageEditorOnItsPageAndThePreviewButtonThePreview() {
        // With the cover at index 0, button 3 belongs to page 3, which the pageNo extra confirms.
        pencil(3).performClick()
        val intent = shadowOf(edit).nextStartedActivity
        assertEquals(ContentPageEditActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("pageNo", 0))

        // canTap is forced true here rather than waited on before the preview button is pressed.
        edit.canTap = true
        edit.findViewById<Button>(R.id.confirm_preview_button).performClick()
        assertEquals(PhotobookPagePreviewActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
    }
}
