/*
 * Robolectric tests of ContentPageEditActivity on books that EditorBooks writes straight into the
 * temporary album. Each test builds a book and opens the editor on a page number. It then drives
 * the layout thumbnails, drag events, a long press with the delete button, stamps or the photo
 * picker. Results are read back from MyApp.photoBookData through spread and frames; a frame string
 * joins a photo element's geometry and file name, so one comparison covers both. After each step,
 * settle lets background saves and renders finish before the test asserts.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.io.File
import java.time.Duration
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestHost.settle
import jp.co.synorio.digipriphotobook.TestHost.tap
import jp.co.synorio.digipriphotobook.TestHost.touch
import jp.co.synorio.digipriphotobook.TestHost.views
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.fragment.InsideTabFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

// Editing one spread of a book built by the app, opened with the intent PhotobookEditActivity starts.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentPageEditTest {

    @After
    fun stopServer() = TestHost.stopServer()

    /**
     * pageNo is a page number while spread indexes bodySpreadPages; these tests pair page 2 with
     * spread 1 and page 6 with spread 3.
     */
    private fun open(pageNo: Int): ContentPageEditActivity {
        val intent = Intent(MyApp.applicationContext, ContentPageEditActivity::class.java)
            .putExtra("pageNo", pageNo).putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        // The controller is kept in a field so that a test can pause and resume the activity
        // around a delivered result.
        controller = Robolectric.buildActivity(ContentPageEditActivity::class.java, intent).setup()
        return controller.get().also { settle() }
    }

    private lateinit var controller: org.robolectric.android.controller.ActivityController<ContentPageEditActivity>

    private fun spread(i: Int) = MyApp.photoBookData!!.bodySpreadPages[i]
    /**
     * Each element becomes "x,y,width,height:fileName"; an empty frame ends in ":null" because a
     * string template prints null as null, and the delete test counts those.
     */
    private fun frames(i: Int) = spread(i).photoElements.map { "${it.frame.origin.x},${it.frame.origin.y},${it.frame.width},${it.frame.height}:${it.resizedPictureFileName}" }

    // Taps the n-th layout thumbnail in the layout tab.
    private fun chooseLayout(a: ContentPageEditActivity, n: Int) {
        // Layout thumbnails sit in nested fragments, so the search covers the activity's fragments
        // and each one's child fragments.
        val tab = a.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        // Only the first InsideTabFragment is searched, and only its clickable UIImageViews count.
        // n therefore indexes thumbnails in depth-first view order, and an n out of range throws
        // IndexOutOfBoundsException.
        val thumbs = tab.filterIsInstance<InsideTabFragment>().take(1).flatMap { f -> f.view?.let { views(it) } ?: emptyList() }
            .filter { it is UIImageView && it.hasOnClickListeners() }
        thumbs[n].performClick()
        settle()
    }

    @Test
    fun anotherLayoutChangesTheFramesAndDoneRendersTheSpreadAnew() {
        EditorBooks.build(Cource.yokubari)
        val page = File(FileUtils.getTmpPath(), "${EditorBooks.ALBUM}/fullImage/page003.jpg")
        // Taken before the editor opens, so the later assertion compares against the book exactly
        // as it was written.
        val before = frames(1)
        val a = open(2)
        // The screen draws, its page background with it.
        a.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        chooseLayout(a, 0)
        // Layout 0 must move or resize at least one frame; a layout equal to the current one would
        // make this assertion fail.
        assertNotEquals(before, frames(1))
        val dir = File(FileUtils.getTmpPath(), "${EditorBooks.ALBUM}/fullImage")
        // The images are hashed after the layout change but before done. The comparison below
        // therefore shows that done itself rewrote page003.jpg, not the layout tap.
        val rendered = dir.listFiles()!!.associate { it.name to it.readBytes().contentHashCode() }
        a.findViewById<TextView>(R.id.done).performClick()
        settle()
        assertNotEquals(rendered[page.name], page.readBytes().contentHashCode())
        // Done returns control to the book overview.
        assertEquals(PhotobookEditActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    private fun drag(a: ContentPageEditActivity, action: Int, x: Float, y: Float) {
        // A DragEvent is obtained reflectively and its private action and coordinates are set.
        // onDrag is then called directly with a null view, so no real drag source is involved.
        val e = org.robolectric.util.ReflectionHelpers.callStaticMethod<android.view.DragEvent>(android.view.DragEvent::class.java, "obtain")
        org.robolectric.util.ReflectionHelpers.setField(e, "mAction", action)
        org.robolectric.util.ReflectionHelpers.setField(e, "mX", x)
        org.robolectric.util.ReflectionHelpers.setField(e, "mY", y)
        a.onDrag(null, e)
    }

    private fun cancelEdits(a: ContentPageEditActivity) {
        a.findViewById<TextView>(R.id.back).performClick()
        // The tests rely on the latest dialog's right button to confirm leaving without saving;
        // settle lets the restored book land.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.right_button_label).performClick()
        settle()
    }

    @Test
    fun dragSwapsTwoPhotosAndCancelLeavesTheSpreadAsItWas() {
        EditorBooks.build(Cource.rakuraku)
        val before = frames(1) + frames(2)
        val a = open(2)
        // Destructuring needs at least two photo objects: p is the dragged frame and q the target,
        // each hit at its centre.
        val (p, q) = a.photoObjects.map { it.frame }
        drag(a, android.view.DragEvent.ACTION_DRAG_STARTED, p.midX, p.midY)
        drag(a, android.view.DragEvent.ACTION_DRAG_LOCATION, q.midX, q.midY)
        // STARTED, then LOCATION, then DROP is the order a real drag delivers, so the handler sees
        // the source before the target.
        drag(a, android.view.DragEvent.ACTION_DROP, q.midX, q.midY)
        settle()
        val names = spread(1).photoElements.map { it.resizedPictureFileName }
        // The expected list is the first two names reversed: if spread 1 held A then B, it must
        // now hold B then A. Because names is the whole list, spread 1 must also have exactly two
        // photo elements.
        assertEquals(before.map { it.substringAfter(':') }.take(2).reversed(), names)
        cancelEdits(a)
        // Cancel must restore both spreads, frames and file names alike.
        assertEquals(before, frames(1) + frames(2))
    }

    @Test
    fun aLongPressAndTheDeleteButtonEmptyAPhotoFrameAndCancelUndoesIt() {
        EditorBooks.build(Cource.yokubari)
        val before = frames(1)
        val a = open(2)
        // The assertion below expects exactly one ":null" afterwards, so the chosen photo must be
        // the only frame emptied.
        val photo = a.photoObjects.first { it.resizedPictureView != null }
        photo.performLongClick()
        settle()
        val button = views(a.window.decorView).first { it is jp.co.synorio.digipriphotobook.ObjectDeleteButton }
        // Only ACTION_UP is sent, at (1,1) inside the button, with no ACTION_DOWN before it.
        touch(button, android.view.MotionEvent.ACTION_UP, 1f, 1f)
        settle()
        assertEquals(1, frames(1).count { it.endsWith(":null") })
        cancelEdits(a)
        assertEquals(before, frames(1))
    }

    @Test
    fun autoFillClosesAGapLeftByAPhotoMovedIntoAnEmptyFrame() {
        // Six body photos do not fill a 20-page book, so later frames stay empty; the move and the
        // auto-fill both need such empty frames.
        EditorBooks.build(Cource.yokubari, photos = 6)
        val a = open(6)
        val (p, q) = a.photoObjects.map { it.frame }
        drag(a, android.view.DragEvent.ACTION_DRAG_STARTED, p.midX, p.midY)
        drag(a, android.view.DragEvent.ACTION_DRAG_LOCATION, q.midX, q.midY)
        drag(a, android.view.DragEvent.ACTION_DROP, q.midX, q.midY)
        settle()
        // After p's photo moves into q, the leftmost frame of spread 3 is empty; auto-fill must
        // then put 6.jpg there.
        assertEquals(null, spread(3).photoElements.minByOrNull { it.frame.origin.x }!!.resizedPictureFileName)
        a.findViewById<View>(R.id.auto_photo_set_button).performClick()
        // The auto-fill runs on a coroutine: the spread is read until it has saved.
        TestBooks.waitFor { settle(1); spread(3).photoElements.minByOrNull { it.frame.origin.x }!!.resizedPictureFileName == "6.jpg" }
    }

    @Test
    fun aStampIsAddedAndMovedOnAYokubariBook() {
        EditorBooks.build(Cource.yokubari)
        val a = open(2)
        // Tab 1 holds the stamp picker that the next lookup searches.
        a.findViewById<com.google.android.material.tabs.TabLayout>(R.id.select_tab).getTabAt(1)!!.select()
        settle()
        val item = views(a.window.decorView).filterIsInstance<jp.co.synorio.digipriphotobook.commonControl.StampSelectView.StampSelectViewItem>().first()
        item.iconImageView.performClick()
        settle()
        // last() takes the final EditingPageView in depth-first order, the one that receives the
        // tap placing the stamp.
        val page = views(a.window.decorView).filterIsInstance<jp.co.synorio.digipriphotobook.commonControl.EditingPageView>().last()
        tap(page, 100f, 100f)
        settle()
        val stamp = a.stampObjects.single()
        val added = stamp.frame.origin
        // The stamp is pressed, held for one second of looper time and released before the drag
        // gesture that follows.
        touch(stamp, android.view.MotionEvent.ACTION_DOWN, 5f, 5f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch(stamp, android.view.MotionEvent.ACTION_UP, 5f, 5f)
        touch(stamp, android.view.MotionEvent.ACTION_DOWN, 5f, 5f)
        // Two moves from (5,5) to (25,35) and then (45,65) in the stamp's own coordinates, 40 by
        // 60 in all, must leave its origin changed.
        touch(stamp, android.view.MotionEvent.ACTION_MOVE, 25f, 35f)
        touch(stamp, android.view.MotionEvent.ACTION_MOVE, 45f, 65f)
        touch(stamp, android.view.MotionEvent.ACTION_UP, 45f, 65f)
        settle()
        assertNotEquals(added, stamp.frame.origin)
        a.findViewById<TextView>(R.id.done).performClick()
        settle()
        // Only done writes the stamp into spread 1 of the book data.
        assertEquals(1, spread(1).stampElements.size)
    }

    @Test
    fun aPhotoPickedForAnEmptyFrameIsOnItsRenderedPageAndInTheSavedBook() {
        EditorBooks.build(Cource.rakuraku, photos = 1)
        TestBooks.gallery(1)
        val a = open(2)
        // Tapping an empty frame starts the photo picker for a result.
        tap(a.photoObjects[0], 1f, 1f)
        val picker = shadowOf(a).nextStartedActivityForResult
        // The selection reaches the editor through PhotoImagePickerActivity's static
        // selectedAssets, so it is set before the result is delivered.
        PhotoImagePickerActivity.selectedAssets = ArrayList(TestBooks.assets())
        // Pausing and resuming around receiveResult follows the lifecycle of a returning result,
        // so the result is handled before the activity resumes.
        controller.pause()
        shadowOf(a).receiveResult(picker.intent, android.app.Activity.RESULT_OK, Intent(picker.intent))
        controller.resume()
        settle()
        val book = EditorBooks.doneAndSave(a)
        val name = book.getJSONArray("bodyPageData").getJSONObject(1).getJSONArray("photoElements").getJSONObject(0).getString("resizedPictureFileName")
        assertTrue(FileUtils.getResizedPictureURL(FileUtils.PhotobookSavePlace.saved, EditorBooks.ALBUM, name).exists())
        // The gallery's photo is blue over red; the empty frame's placeholder is red.
        val frame = spread(1).photoElements[0].frame
        val page = File(FileUtils.getKanpakeImageFolder(FileUtils.PhotobookSavePlace.saved, EditorBooks.ALBUM), "page003.jpg")
        // The centre pixel of the frame on the saved rendered page shows which image is drawn
        // there: more blue than red means the picked photo.
        val pixel = android.graphics.BitmapFactory.decodeFile(page.path).getPixel(frame.midX.toInt(), frame.midY.toInt())
        assertTrue(android.graphics.Color.blue(pixel) > android.graphics.Color.red(pixel))
    }
}
