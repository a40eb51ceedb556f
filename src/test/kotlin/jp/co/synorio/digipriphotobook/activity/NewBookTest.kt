/*
 * Robolectric tests of the new-book flow, screen by screen. WebViewActivity's selectCourse starts
 * PageSizeSelectActivity, then PageCountSelectActivity, then DesignSelectActivity for cover and
 * body, and finally the PhotobookCoverPreviewActivity summary. open builds each screen from the
 * intent the previous screen started, after checking that intent targets the expected class, so
 * every step also proves the navigation. Choices accumulate in MyApp.photoBookSelectionValue,
 * which the summary's texts and price reflect. The summary's goto links re-enter single steps and
 * return to a new summary.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestHost.settle
import jp.co.synorio.digipriphotobook.TestHost.views
import jp.co.synorio.digipriphotobook.commonControl.DesignSelectView
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// A new book on the stand-in server's master data (stubs/server/master.json): the bridge's course, then size,
// page count, designs and the summary with its price.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class NewBookTest {

    @After
    fun stopServer() = TestHost.stopServer()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component!!.className)
        // windowFocusChanged(true) gives the screen window focus as if shown; settle then lets its
        // loads post back.
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get().also { settle() }
    }

    // The home web view's bridge picks the course; returns the size screen it opens.
    private fun startBook(course: Cource): PageSizeSelectActivity {
        TestHost.startApp()
        // The home screen is built without an intent, and selectCourse is called on it directly.
        val home = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        home.selectCourse(course)
        return open(PageSizeSelectActivity::class.java, shadowOf(home).nextStartedActivity)
    }

    // Taps the page count at the list's position; returns the intent it starts.
    private fun tapPageCount(screen: PageCountSelectActivity, position: Int): Intent {
        val list = screen.findViewById<ListView>(R.id.pageCountList)
        // getView builds the row for the position, and clicking it acts as a tap on that page
        // count.
        list.adapter.getView(position, null, list).performClick()
        return shadowOf(screen).nextStartedActivity
    }

    private fun tapDesign(screen: DesignSelectActivity, name: String) {
        // Items are matched by label inside design_select; first throws NoSuchElementException if
        // no item has that label.
        views(screen.findViewById(R.id.design_select)).filterIsInstance<DesignSelectView.DesignSelectViewItem>()
            .first { it.buttonNameLabel.text == name }.iconImageView.performClick()
        settle()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // course yokubari -> A5タテ (the narrower size comes first) -> 20 pages -> cover ポップ -> body ポップ.
    private fun walkToSummary(): PhotobookCoverPreviewActivity {
        val size = startBook(Cource.yokubari)
        val stack = size.findViewById<LinearLayout>(R.id.linear)
        // The size screen lists two sizes in this order, and the button at index 0 belongs to the
        // first.
        assertEquals(listOf("タテ", "スクエア"), views(stack).filterIsInstance<TextView>().map { it.text.toString() })
        views(stack).filterIsInstance<ImageButton>()[0].performClick()
        val count = open(PageCountSelectActivity::class.java, shadowOf(size).nextStartedActivity)
        // The first two page counts offered for this size are 20 and 30.
        assertEquals(listOf(20, 30), (0 until 2).map { count.findViewById<ListView>(R.id.pageCountList).adapter.getItem(it) })
        val design = open(DesignSelectActivity::class.java, tapPageCount(count, 0))
        tapDesign(design, "ポップ")
        // One screen serves both steps: the first next_button moves it from the cover designs to
        // the body designs, and the second starts the summary.
        design.findViewById<Button>(R.id.next_button).performClick()
        settle()
        tapDesign(design, "ポップ")
        design.findViewById<Button>(R.id.next_button).performClick()
        return open(PhotobookCoverPreviewActivity::class.java, shadowOf(design).nextStartedActivity)
    }

    @Test
    fun aNewBookWalksToTheSummaryWithThePriceOfItsSizeCountAndCourse() {
        val summary = walkToSummary()
        assertEquals("A5タテ", text(summary, R.id.size_text))
        assertEquals("20ページ", text(summary, R.id.page_count_text))
        assertEquals("ポップ", text(summary, R.id.cover_design_text))
        assertEquals("ポップ", text(summary, R.id.inner_design_text))
        assertEquals("4,480円", text(summary, R.id.price_text))
    }

    // The summary's help is the price list: each size of the master data with its page counts and yokubari prices.
    @Test
    fun theSummarysHelpListsThePricesOfTheMasterData() {
        val summary = walkToSummary()
        summary.findViewById<View>(R.id.helpButton).performClick()
        settle()
        val texts = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }
        // Empty texts are dropped and reading starts at the first size label: the size, its two
        // page counts, then their two prices, in the dialog's view order.
        assertEquals(listOf("A5スクエア", "20", "30", "3980円", "4480円"), texts.filter { it != "" }.dropWhile { it != "A5スクエア" }.take(5))
    }

    @Test
    fun changingThePageCountFromTheSummaryShowsItsPrice() {
        val summary = walkToSummary()
        summary.findViewById<TextView>(R.id.goto_page_count_select).performClick()
        val count = open(PageCountSelectActivity::class.java, shadowOf(summary).nextStartedActivity)
        // Position 1 is 30 pages, and choosing it leads straight back to a summary.
        val again = open(PhotobookCoverPreviewActivity::class.java, tapPageCount(count, 1))
        assertEquals("30ページ", text(again, R.id.page_count_text))
        assertEquals("4,980円", text(again, R.id.price_text))
    }

    // ポップ is not usable on rakuraku: tapping it asks to change the course; cancel keeps the design, OK moves to yokubari.
    @Test
    fun aDesignNotUsableOnRakurakuAsksForTheYokubariCourse() {
        val size = startBook(Cource.rakuraku)
        views(size.findViewById(R.id.linear)).filterIsInstance<ImageButton>()[0].performClick()
        val count = open(PageCountSelectActivity::class.java, shadowOf(size).nextStartedActivity)
        val design = open(DesignSelectActivity::class.java, tapPageCount(count, 0))
        // The rakuraku book starts with cover design 1.
        assertEquals(1, MyApp.photoBookSelectionValue.coverDesignId)
        val pop = views(design.findViewById(R.id.design_select)).filterIsInstance<DesignSelectView.DesignSelectViewItem>().first { it.buttonNameLabel.text == "ポップ" }
        // The ポップ item carries a ★ mark on this course.
        assertEquals(listOf("★"), views(pop).filterIsInstance<TextView>().map { it.text.toString() }.filter { it == "★" })

        tapDesign(design, "ポップ")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("コースを変更しますか？", dialog.findViewById<TextView>(R.id.title_label).text.toString())
        // The left button declines, so neither the design nor the course changes.
        dialog.findViewById<TextView>(R.id.left_button_label).performClick()
        assertEquals(1, MyApp.photoBookSelectionValue.coverDesignId)
        assertEquals(Cource.rakuraku, MyApp.photoBookSelectionValue.cource)

        tapDesign(design, "ポップ")
        // The right button accepts, setting design 2 and the yokubari course together.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.right_button_label).performClick()
        settle()
        assertEquals(2, MyApp.photoBookSelectionValue.coverDesignId)
        assertEquals(Cource.yokubari, MyApp.photoBookSelectionValue.cource)
    }

    // From the summary only sizes of the book's aspect ratio can be chosen; the square one is refused.
    @Test
    fun changingTheSizeFromTheSummaryRefusesAnotherAspectRatio() {
        val summary = walkToSummary()
        summary.findViewById<TextView>(R.id.goto_size_select).performClick()
        val size = open(PageSizeSelectActivity::class.java, shadowOf(summary).nextStartedActivity)
        val stack = size.findViewById<LinearLayout>(R.id.linear)
        // Exactly one size shows the refusal text.
        assertEquals(1, views(stack).filterIsInstance<TextView>().count { it.text == "レイアウトの一部が\n対応していないため\n選択出来ません" })
        // Destructuring takes the first two image buttons in view order: the first size, then the
        // second.
        val (tate, square) = views(stack).filterIsInstance<ImageButton>()
        // Clearing first means that a null after the square tap proves the tap started nothing.
        shadowOf(size).clearNextStartedActivities()
        square.performClick()
        assertNull(shadowOf(size).nextStartedActivity)
        tate.performClick()
        assertEquals("A5タテ", text(open(PhotobookCoverPreviewActivity::class.java, shadowOf(size).nextStartedActivity), R.id.size_text))
    }

    @Test
    fun changingTheBodyDesignFromTheSummaryShowsItThere() {
        val summary = walkToSummary()
        summary.findViewById<TextView>(R.id.goto_body_select).performClick()
        val design = open(DesignSelectActivity::class.java, shadowOf(summary).nextStartedActivity)
        tapDesign(design, "ホワイト")
        design.findViewById<Button>(R.id.next_button).performClick()
        val again = open(PhotobookCoverPreviewActivity::class.java, shadowOf(design).nextStartedActivity)
        // The cover design stays the same while only the body changes.
        assertEquals("ポップ", text(again, R.id.cover_design_text))
        assertEquals("ホワイト", text(again, R.id.inner_design_text))
    }

    // The body ポップ belongs to the cover ポップ: another cover asks, then brings its own body (ベーシック).
    @Test
    fun changingTheCoverDesignFromTheSummaryAsksToChangeTheBodyToo() {
        val summary = walkToSummary()
        summary.findViewById<TextView>(R.id.goto_cover_select).performClick()
        val design = open(DesignSelectActivity::class.java, shadowOf(summary).nextStartedActivity)
        tapDesign(design, "ベーシック")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("デザインを変更しますか？", dialog.findViewById<TextView>(R.id.title_label).text.toString())
        // Accepting the dialog brings the new cover's own body design with it, so the summary
        // shows that design for both cover and body.
        dialog.findViewById<TextView>(R.id.right_button_label).performClick()
        settle()
        design.findViewById<Button>(R.id.next_button).performClick()
        val again = open(PhotobookCoverPreviewActivity::class.java, shadowOf(design).nextStartedActivity)
        assertEquals("ベーシック", text(again, R.id.cover_design_text))
        assertEquals("ベーシック", text(again, R.id.inner_design_text))
    }
}
