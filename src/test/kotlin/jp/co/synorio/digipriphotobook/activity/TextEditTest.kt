/*
 * Exercises TextEditViewActivity in two ways: opened directly on a bare text frame, and opened
 * from the cover and page editors of a book that EditorBooks builds. In the second case the
 * editor's result is fed back and the book is saved. Typing replaces the edit text, and done fires
 * the toolbar's end item, after which the result code and extras are read. The page-editor path
 * pauses the editor before delivering the result and resumes it afterwards. Refusals are shown by
 * the activity staying open with no result and a message on screen.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.time.Duration
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.fragment.InsideTabFragment
import jp.co.synorio.digipriphotobook.userData.TextElementData
import jp.co.synorio.digipriphotobook.userData.TextElementView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// Editing a text frame's text, font, colour and alignment, opened as the page editor opens it, and from the
// cover and page editors of a book built by the app. Native graphics: the frame's width check measures the glyphs.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TextEditTest {

    @After
    fun stop() = TestHost.stopServer()

    // A 300 x 100 text frame of a page, its sizes large 40, medium 30, small 20.
    private fun open(): TextEditViewActivity {
        val element = TextElementView(TextElementData(0, CGRect(0f, 0f, 300f, 100f), PageSideType.both, 40f, 30f, 20f))
        // The 3 passed here comes back as the result's TEXT_EDIT_KEY, as the first test asserts.
        val intent = TextEditViewActivity.createIntent(
            RuntimeEnvironment.getApplication(), 3, element, TextEditType.TextElement, 1f,
            TextElementView.FixedFontSizeValueObject(40f, 30f, 20f)
        )
        return Robolectric.buildActivity(TextEditViewActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun type(activity: Activity, text: String) {
        // setText replaces the whole text; idling then runs anything the change posted to the main
        // looper.
        activity.findViewById<EditText>(R.id.edit_text).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun done(activity: Activity) {
        // The end action is fired through the toolbar's menu, as a tap would fire it. The idle
        // afterwards puts a refusal dialog or a result in place before the test reads it.
        activity.findViewById<Toolbar>(R.id.app_tool_bar).menu.performIdentifierAction(R.id.text_edit_end, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun twoLinesInAChosenFontAndColourComeBackToTheEditor() {
        val activity = open()
        type(activity, "春の旅\n京都にて")

        val fonts = activity.findViewById<RecyclerView>(R.id.font_list)
        // Fonts are picked by adapter position, which equals the font's index; the holder has to
        // be bound already, hence the !!.
        fonts.findViewHolderForAdapterPosition(FixedFont.mincho.toIndex())!!.itemView.performClick()
        // Tab 1 shows the colour palette, and the grid child at the colour's index is the one
        // tapped.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val colours = activity.findViewById<GridView>(R.id.color_pallet_grid)
        colours.getChildAt(FixedTextColor.red.toIndex()).findViewById<View>(R.id.color_pallet_cell).performClick()
        // The alignment buttons sit below the size buttons, not over them.
        assertTrue(activity.findViewById<View>(R.id.text_alignment_group).top >= activity.findViewById<View>(R.id.font_size_group).bottom)
        activity.findViewById<View>(R.id.text_alignment_center).performClick()
        done(activity)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(3, result.getIntExtra(CommonData.TEXT_EDIT_KEY, -1))
        assertEquals("春の旅\n京都にて", result.getStringExtra("TEXT_EDIT_TEXT"))
        assertEquals(FixedFont.mincho.rawValue, result.getStringExtra("TEXT_EDIT_FONT"))
        // No size button was pressed, yet the result reports medium.
        assertEquals(FontSizeType.medium.rawValue, result.getStringExtra("TEXT_EDIT_SIZE"))
        assertEquals(FixedTextColor.red.rawValue, result.getStringExtra("TEXT_EDIT_COLOR"))
        // Alignment travels as NSTextAlignment's int value, whereas font, size and colour travel
        // as raw strings.
        assertEquals(NSTextAlignment.center.value, result.getIntExtra("TEXT_EDIT_ALIGN", -1))
    }

    // Taps a text of a page editor, runs the text editor it starts with `edit` done there, and hands
    // its result back, the page editor paused meanwhile as it is while the text editor shows.
    private fun editOnPage(page: ActivityController<out Activity>, text: View, edit: (Activity) -> Unit) {
        // The tap makes the page editor start the text editor for a result, and that intent builds
        // the editor here.
        TestHost.tap(text)
        val started = shadowOf(page.get()).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(TextEditViewActivity::class.java, started.intent).setup().get()
        edit(editor)
        done(editor)
        // Pausing before receiveResult and resuming after it follows the order a real return goes
        // through, so any work the editor does on resume sees the new text.
        page.pause()
        shadowOf(page.get()).receiveResult(started.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        page.resume()
    }

    @Test
    fun aRightAlignedTitleAndTheUntouchedCentredSubtitleAreSavedWithTheirAlignment() {
        EditorBooks.build(Cource.rakuraku)
        val cover = Robolectric.buildActivity(CoverPageEditActivity::class.java, Intent(MyApp.applicationContext, CoverPageEditActivity::class.java)).setup()
        // The cover's texts are attached after layout, so the test waits for the first one before
        // tapping it.
        TestBooks.waitFor { cover.get().textObjects.firstOrNull()?.isAttachedToWindow == true }
        editOnPage(cover, cover.get().textObjects[0]) { it.findViewById<View>(R.id.text_alignment_right).performClick() }
        val texts = EditorBooks.doneAndSave(cover.get()).getJSONObject("coverPageData").getJSONArray("textElements")
        // Only the first text was edited, and the second keeps its centre alignment.
        assertEquals(listOf("right", "center"), (0..1).map { texts.getJSONObject(it).getString("textAlignment") })
    }

    // A spread editor whose left page (page003.jpg) has the layout tab's two-photo layout, which has a text frame.
    private fun pageWithText(): ActivityController<ContentPageEditActivity> {
        EditorBooks.build(Cource.yokubari)
        val page = Robolectric.buildActivity(ContentPageEditActivity::class.java,
            Intent(MyApp.applicationContext, ContentPageEditActivity::class.java).putExtra("pageNo", 2)).setup()
        val a = page.get()
        // The layout tab is switched only once photos have appeared and canTap is true.
        TestBooks.waitFor { a.photoObjects.isNotEmpty() && a.canTap }
        a.findViewById<TabLayout>(R.id.layout_select_tab).getTabAt(1)!!.select()
        // The lambda finds the fragment again on every call, because the tab's fragment and its
        // images may not exist yet when first asked for.
        val layouts = { a.supportFragmentManager.fragments.filterIsInstance<InsideTabFragment>().first { it.position == 1 }.images }
        TestBooks.waitFor { layouts().isNotEmpty() }
        // Choosing this layout adds its text frame to textObjects, which the wait below relies on.
        layouts()[0].performClick()
        TestBooks.waitFor { a.textObjects.firstOrNull()?.isAttachedToWindow == true && a.canTap }
        return page
    }

    @Test
    fun aLongPressAndTheDeleteButtonClearATypedPageText() {
        val page = pageWithText()
        val a = page.get()
        editOnPage(page, a.textObjects[0]) { type(it, "Family trip") }
        // Holding the down event for one second of looper time makes it a long press, which brings
        // up the delete button. The button is then found anywhere in the window by its type.
        TestHost.touch(a.textObjects[0], MotionEvent.ACTION_DOWN)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        TestHost.touch(a.textObjects[0], MotionEvent.ACTION_UP)
        TestHost.touch(TestHost.views(a.window.decorView).first { it is ObjectDeleteButton }, MotionEvent.ACTION_UP)
        TestHost.settle()
        // Index 1 of bodyPageData holds the page edited here.
        val text = EditorBooks.doneAndSave(a).getJSONArray("bodyPageData").getJSONObject(1).getJSONArray("textElements").getJSONObject(0)
        // The delete empties the text but keeps the element, so textString is an empty string
        // rather than the element being gone.
        assertEquals("", text.getString("textString"))
    }

    @Test
    fun aTwoLinePageTextIsSavedCentredAndDrawnOnTwoLines() {
        val page = pageWithText()
        val a = page.get()
        editOnPage(page, a.textObjects[0]) {
            type(it, "Family trip\n京都にて")
            it.findViewById<View>(R.id.text_alignment_center).performClick()
        }

        val text = EditorBooks.doneAndSave(a).getJSONArray("bodyPageData").getJSONObject(1).getJSONArray("textElements").getJSONObject(0)
        assertEquals(listOf("Family trip\n京都にて", "center"), listOf(text.getString("textString"), text.getString("textAlignment")))
        // The rendered page's text frame (150..1650 x 1530..1650): its rows of ink make two bands.
        val image = BitmapFactory.decodeFile(File(FileUtils.getTmpPath(), "${EditorBooks.ALBUM}/fullImage/page003.jpg").path)
        // A row from 1530 to 1649 counts as ink if any pixel from x 150 to 1649 has a luminance
        // below 0.3.
        val ink = (1530 until 1650).filter { y -> (150 until 1650).any { x -> Color.luminance(image.getPixel(x, y)) < 0.3f } }
        // Bands are one plus the number of gaps between consecutive ink rows. For example, rows
        // 1540..1570 and 1600..1630 contain one gap, which makes two bands.
        assertEquals(2, 1 + ink.zipWithNext().count { (p, q) -> q > p + 1 })
    }

    @Test
    fun emojiIsRefusedWithTheCodesMessage() {
        val activity = open()
        type(activity, "誕生日🎂")
        done(activity)

        // A refusal leaves the editor open with no result set, and the message is read from the
        // latest dialog.
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).resultIntent)
        assertEquals("テキストに絵文字などの\n使用できない文字が含まれています。",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.discription_label).text.toString())
    }

    @Test
    fun textWiderThanTheFrameIsRefusedWithTheCodesMessage() {
        val activity = open()
        // Thirty full-width characters are more than the 300-wide frame holds.
        type(activity, "あ".repeat(30))
        done(activity)

        assertFalse(activity.isFinishing)
        val message = activity.findViewById<TextView>(R.id.width_over_notification_text)
        // This refusal shows an inline notice, whose parent is made visible, rather than a dialog.
        assertEquals(View.VISIBLE, (message.parent as View).visibility)
        assertEquals("文字数が多すぎます", message.text.toString())
    }
}
