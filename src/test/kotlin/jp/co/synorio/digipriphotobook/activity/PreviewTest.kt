/*
 * Follows one book from the overview into the page preview and then the full-screen preview,
 * checking that each one turns to the next spread. Every screen is built from the intent the
 * previous one started, so the test fails early if a navigation target changes. Spread images
 * appear asynchronously. Each step therefore waits for the bitmaps before reading
 * currentSpreadIndex.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Leafing through a book built by the app: the page preview's arrows and the full-screen preview's swipe.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    @Before
    fun start() {
        // Each test starts the app afresh, and stop() shuts the server down after it.
        TestHost.startApp()
    }

    @After
    fun stop() = TestHost.stopServer()

    @Test
    fun thePreviewsArrowAndTheFullScreenSwipeTurnToTheNextSpread() {
        val book = TestBooks.build()
        val edit = Robolectric.buildActivity(PhotobookEditActivity::class.java, book.editIntent).setup().windowFocusChanged(true).get()
        // The preview button is pressed only after canTap turns true.
        TestBooks.waitFor { edit.canTap }
        edit.findViewById<Button>(R.id.confirm_preview_button).performClick()
        val preview = Robolectric.buildActivity(PhotobookPagePreviewActivity::class.java, shadowOf(edit).nextStartedActivity)
            .setup().windowFocusChanged(true).get()
        // Idling runs the preview's posted work, so its first spread is set up before the arrows
        // are used.
        shadowOf(Looper.getMainLooper()).idle()
        // The page shown in each half of the spread, null for a blank half.
        fun page(id: Int) = (preview.findViewById<ImageView>(id).drawable as? BitmapDrawable)?.bitmap

        // Spread 1 has page 1 on the right only; spread 2 has pages 2 and 3.
        preview.findViewById<View>(R.id.next_btn).performClick()
        // A bitmap in the right half means spread 1 has loaded. Its left half must stay empty,
        // because page 1 sits on the right.
        TestBooks.waitFor { page(R.id.iv_right_preview) != null }
        assertEquals(1, preview.currentSpreadIndex)
        assertNull(page(R.id.iv_left_preview))
        preview.findViewById<View>(R.id.next_btn).performClick()
        // Spread 2 is known to have loaded once its left half has a bitmap, since spread 1 had
        // none there.
        TestBooks.waitFor { page(R.id.iv_left_preview) != null }
        assertEquals(2, preview.currentSpreadIndex)

        preview.findViewById<View>(R.id.iv_fullsceeen).performClick()
        val full = Robolectric.buildActivity(PhotobookFullscreenPreviewActivity::class.java, shadowOf(preview).nextStartedActivity)
            .setup().windowFocusChanged(true).get()
        shadowOf(Looper.getMainLooper()).idle()
        val spread = full.findViewById<ViewGroup>(R.id.image_view_constraint_layout)
        fun shown() = (0 until spread.childCount).map { spread.getChildAt(it) }
        // The cover's child views are captured before the swipe; the wait below checks that none
        // of these same view objects remain.
        val cover = shown()
        // A swipe from right to left, 200 px in 100 ms.
        val t = SystemClock.uptimeMillis()
        // All three events share downTime t. x falls from 600 to 400 at a fixed y of 300 and the
        // events go straight into onTouchEvent, not through the view tree.
        full.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600f, 300f, 0))
        full.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 500f, 300f, 0))
        full.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400f, 300f, 0))
        // The cover's views give way to the first spread's page.
        TestBooks.waitFor { shown().none { it in cover } && shown().any { ((it as? ImageView)?.drawable as? BitmapDrawable)?.bitmap != null } }
        // One swipe advances exactly one spread.
        assertEquals(1, full.currentSpreadIndex)
    }
}
