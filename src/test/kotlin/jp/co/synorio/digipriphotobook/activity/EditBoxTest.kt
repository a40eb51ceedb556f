/*
 * Robolectric tests of EditBoxActivity, the list of saved books, over books that TestBooks.build
 * makes after startApp has run. openShelf builds the activity and waits until its list has an
 * adapter. The shelf replaces its adapter after a rename, copy or delete, so reloaded waits for a
 * different adapter instance rather than a changed one. menu opens a row's dialog and presses one
 * button. editStarted drains started intents until it finds the overview. savedTitle checks the
 * saved book on disk.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import java.io.File
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.adapter.EditBoxCustomListAdapter
import jp.co.synorio.digipriphotobook.commonControl.CustomListView
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

// The bookshelf of books built by the app: list, rename, copy, delete, open; the limit of ten saved books.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class EditBoxTest {
    private lateinit var shelf: EditBoxActivity

    @Before
    fun start() { TestHost.startApp() }

    @After
    fun stop() = TestHost.stopServer()

    private fun openShelf() {
        // Intents left over from the splash would otherwise be seen by editStarted and by the
        // refusal check.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        shelf = Robolectric.buildActivity(EditBoxActivity::class.java, Intent(RuntimeEnvironment.getApplication(), EditBoxActivity::class.java))
            .setup().windowFocusChanged(true).get()
        TestBooks.waitFor { listView().adapter != null }
    }

    private fun listView() = shelf.findViewById<CustomListView>(R.id.photobook_data_list_view)
    private fun adapter() = listView().adapter as EditBoxCustomListAdapter
    /**
     * Row 0 of the list is not a book (titles.drop(1) skips it), so a book's row is its albumIds
     * index plus one; an unknown id gives -1 + 1 = 0.
     */
    private fun row(albumId: String) = adapter().albumIds.indexOf(albumId) + 1

    // Waits for the list the shelf builds anew after a change.
    private fun reloaded(before: EditBoxCustomListAdapter, done: (EditBoxCustomListAdapter) -> Boolean = { true }) =
        TestBooks.waitFor { adapter() !== before && done(adapter()) }

    // Taps a book's menu and one of the dialog's buttons.
    private fun menu(albumId: String, button: Int) {
        val a = adapter()
        // getView builds a fresh row for that position; clicking its menu layout shows the
        // adapter's mDialog, whose button is pressed next.
        a.getView(row(albumId), null, listView()).findViewById<LinearLayout>(R.id.menuLayout).performClick()
        a.mDialog.findViewById<Button>(button)!!.performClick()
    }

    // Waits until the shelf starts the overview; hands back its intent.
    private fun editStarted(): Intent {
        var edit: Intent? = null
        // Each poll drains every started intent and keeps the first one for the overview, so
        // intents for other screens are dropped.
        TestBooks.waitFor { generateSequence { shadowOf(shelf).nextStartedActivity }.toList()
            .firstOrNull { it.component!!.className == PhotobookEditActivity::class.java.name }?.also { edit = it } != null }
        return edit!!
    }

    private fun savedTitle(albumId: String) =
        JSONObject(File(FileUtils.getPhotobookFolderPath(FileUtils.PhotobookSavePlace.saved, albumId), "PhotoBook.json").readText()).getString("albumTitle")

    @Test
    fun twoBooksAreListedRenamedCopiedDeletedAndOpened() {
        val summer = TestBooks.build(title = "夏の旅")
        val winter = TestBooks.build(title = "冬の旅")
        openShelf()
        assertEquals(setOf(summer.albumId, winter.albumId), adapter().albumIds.toSet())
        assertEquals(setOf("夏の旅", "冬の旅"), adapter().titles.drop(1).toSet())

        // Rename: the text editor's result (request 61) comes back to textEditEnded.
        var before = adapter()
        menu(summer.albumId, R.id.btn_change_album_title)
        val textEdit = shadowOf(shelf).nextStartedActivityForResult
        // 61 is the request code the shelf uses for the title editor.
        assertEquals(61, textEdit.requestCode)
        shadowOf(shelf).receiveResult(textEdit.intent, Activity.RESULT_OK, Intent(textEdit.intent).putExtra("TEXT_EDIT_TEXT", "秋の旅"))
        reloaded(before)
        assertEquals("秋の旅", savedTitle(summer.albumId))
        assertEquals("秋の旅", adapter().titles[row(summer.albumId)])

        // Copy, then delete the copy.
        before = adapter()
        menu(summer.albumId, R.id.btn_copy_album)
        reloaded(before)
        // The copy is the one id that matches neither original; single fails unless exactly one
        // book was added.
        val copy = (adapter().albumIds - setOf(summer.albumId, winter.albumId)).single()
        assertEquals("秋の旅", savedTitle(copy))
        before = adapter()
        menu(copy, R.id.btn_delete_album)
        reloaded(before)
        assertEquals(setOf(summer.albumId, winter.albumId), adapter().albumIds.toSet())
        assertFalse(FileUtils.getPhotobookFolderPath(FileUtils.PhotobookSavePlace.saved, copy).exists())

        // Open the other book.
        val r = row(winter.albumId)
        // Clicking a book's row loads it into MyApp.photoBookData and starts the overview.
        listView().performItemClick(adapter().getView(r, null, listView()), r, r.toLong())
        val edit = editStarted()
        assertEquals(winter.albumId, MyApp.photoBookData!!.albumId)
        val overview = Robolectric.buildActivity(PhotobookEditActivity::class.java, edit).setup().windowFocusChanged(true).get()
        shadowOf(Looper.getMainLooper()).idle()
        // bodyPageList is private and read by reflection; a 20-page book gives 20 entries.
        assertEquals(20, ReflectionHelpers.getField<List<*>>(overview, "bodyPageList").size)
    }

    @Test
    fun theMenusEditOpensTheLastBook() {
        val book = TestBooks.build()
        openShelf()
        // albumIds.last() is the only book on the shelf here.
        menu(adapter().albumIds.last(), R.id.btn_edit_album)
        editStarted()
        assertEquals(book.albumId, MyApp.photoBookData!!.albumId)
    }

    @Test
    fun withTenSavedBooksTheEleventhIsRefused() {
        val book = TestBooks.build()
        openShelf()
        // Nine copies through the shelf's copy (album ids are the copy's second).
        repeat(9) {
            val before = adapter()
            // A one-second pause before each copy gives the copy an id different from every
            // earlier one.
            Thread.sleep(1000)
            menu(book.albumId, R.id.btn_copy_album)
            // After the k-th copy (it = k - 1), the list holds the original plus k copies, that is
            // it + 2 books, which makes ten after the ninth.
            reloaded(before) { a -> a.albumIds.size == it + 2 }
        }
        // Row 0 is the entry that starts a new book; with ten books saved it shows the limit toast
        // and does not start the size screen.
        listView().performItemClick(adapter().getView(0, null, listView()), 0, 0)
        assertEquals("保存できるフォトブックの個数は10個までです。ホーム画面の作成・編集からフォトブックを削除をお願いいたします。", ShadowToast.getTextOfLatestToast())
        assertFalse(generateSequence { shadowOf(shelf).nextStartedActivity }.any { it.component!!.className == PageSizeSelectActivity::class.java.name })
    }
}
