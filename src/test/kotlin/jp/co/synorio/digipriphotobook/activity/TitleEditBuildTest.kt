/*
 * Builds whole books through the title and photo-selection screen and checks what lands on disk,
 * as well as the dialogs shown when the photo count does not fit the page count. The built-book
 * test reads PhotoBook.json, the resized photos and the rendered full images from the saved
 * folder, and compares the JSON with the work copy. pressBuild sets the course, a gallery of the
 * given size, a title and the photo picks, then presses build, and the dialog tests read what that
 * leaves on screen. Photos are told apart by the red channel of their centre pixel.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import java.io.File
import kotlin.math.abs
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// Title, photos and the build of a book, on the stand-in master data (A5 square, 20 pages).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TitleEditBuildTest {
    @Before
    fun start() { TestHost.startApp() }

    @After
    fun stop() = TestHost.stopServer()

    /**
     * Only the centre pixel's red channel is read, which is enough to tell the gallery photos
     * apart.
     */
    private fun red(file: File) = BitmapFactory.decodeFile(file.path).let { Color.red(it.getPixel(it.width / 2, it.height / 2)) }

    @Test
    fun aRakurakuBookIsBuiltSavedAndTheOverviewOpened() {
        val book = TestBooks.build(title = "夏の旅", subtitle = "2024")
        assertEquals(PhotobookEditActivity::class.java.name, book.editIntent.component!!.className)

        val json = JSONObject(File(book.folder, "PhotoBook.json").readText())
        val cover = json.getJSONObject("coverPageData")
        assertEquals("cover.jpg", cover.getJSONArray("photoElements").getJSONObject(0).getString("resizedPictureFileName"))
        val texts = cover.getJSONArray("textElements")
        assertEquals(listOf("夏の旅", "2024"), (0..1).map { texts.getJSONObject(it).getString("textString") })
        val pages = json.getJSONArray("bodyPageData").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        assertEquals(20, pages.size)
        // Body photos are named body0001.jpg to body0020.jpg in page order.
        assertEquals((1..20).map { "body%04d.jpg".format(it) },
            pages.map { it.getJSONArray("photoElements").getJSONObject(0).getString("resizedPictureFileName") })
        // Each page's stored photo is the one picked in its place (the gallery's photos differ in red).
        val resized = File(book.folder, "resizedPicture")
        val reds = listOf(red(File(resized, "cover.jpg"))) + (1..20).map { red(File(resized, "body%04d.jpg".format(it))) }
        // Photo n, counting the cover as 1, must have a red value within 4 of 10 n. For example,
        // body0003.jpg is photo 4, so its red must be 36 to 44.
        reds.forEachIndexed { i, r -> assertTrue("photo ${i + 1}: $r", abs(r - 10 * (i + 1)) <= 4) }

        val rendered = File(book.folder, "fullImage").list()!!.toSet()
        // Every kanpakeFileName in the JSON names a file in fullImage, and nothing else is there.
        assertEquals((listOf(cover) + pages).map { it.getString("kanpakeFileName") }.toSet(), rendered)
        // 21 is the cover plus 20 pages, so no two pages share a rendered file name.
        assertEquals(21, rendered.size)
        // The work folder in files/ and its copy in saved/ hold the same book.
        val work = FileUtils.getPhotobookFolderPath(FileUtils.PhotobookSavePlace.tmp, book.albumId)
        // The two JSON texts must match character for character.
        assertEquals(File(work, "PhotoBook.json").readText(), File(book.folder, "PhotoBook.json").readText())
        assertTrue(book.folder.path.contains("/saved/"))
    }

    // A titled rakuraku book of the first photo for the cover and the rest for the body, its build button pressed.
    private fun pressBuild(photoCount: Int): TitleEditAndPhotoSelectActivity {
        // The course is chosen and the gallery filled before the title screen opens.
        TestBooks.select(Cource.rakuraku)
        TestBooks.gallery(photoCount)
        val photos = TestBooks.assets()
        val screen = TestBooks.openTitleScreen()
        TestBooks.enterText(screen, "夏の旅")
        // The flag is true for the cover pick and false for the body picks.
        TestBooks.pickPhotos(screen, photos.take(1), true)
        TestBooks.pickPhotos(screen, photos.drop(1), false)
        screen.findViewById<Button>(R.id.bt_set_pict).performClick()
        return screen
    }

    // 25 photos for 20 pages: the dialog offers 30 pages, which asks for the 5 photos still missing.
    @Test
    fun aRakurakuBookWithMorePhotosThanPagesOffersTheNextPageCount() {
        // 26 gallery photos are one for the cover and 25 for the body.
        pressBuild(26)

        val offer = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.bottom_button_label)
        assertEquals("30ページに変更して進む", offer.text)
        // Accepting the offer raises the page count to 30, which leaves 30 - 25 = 5 photos to
        // pick.
        offer.performClick()
        assertEquals("残り5枚お選びください。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.discription_label).text)
    }

    // A finger on the middle of the empty title field, through the window, opens the text editor.
    @Test
    fun tappingTheEmptyTitleFieldOpensTheTextEditor() {
        TestBooks.select(Cource.rakuraku)
        val screen = TestBooks.openTitleScreen()
        val field = screen.findViewById<TextView>(R.id.title_text)
        // getLocationInWindow gives the field's top-left corner in window coordinates. Adding half
        // the size gives the centre, in the coordinates the decor view expects.
        val at = IntArray(2).also { field.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // Dispatching through the decor view makes the touch go through the real hit testing
            // instead of calling the field directly.
            screen.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + field.width / 2f, at[1] + field.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TextEditViewActivity::class.java.name, shadowOf(screen).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aRakurakuBookWithTooFewPhotosAsksForTheRest() {
        // 6 photos are one for the cover and 5 for a 20-page body, so 15 are still needed.
        val screen = pressBuild(6)

        assertEquals("残り15枚お選びください", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.discription_label).text)
        // The started intents are drained until null, and none of them may be the overview, which
        // shows the build did not go ahead.
        assertTrue(generateSequence { shadowOf(screen).nextStartedActivity }.none { it.component!!.className == PhotobookEditActivity::class.java.name })
    }
}
