/*
 * Drives a photobook order through Robolectric. Each test builds a book on disk and in
 * MyApp.photoBookData, taps the page preview's order button, then replays the server pages'
 * JavaScript calls into WebViewActivity through TestHost.page. The start hook launches the app and
 * sets a one-time password that must reappear in the first URL loaded. The end hook stops the
 * local server and clears the system properties that choose its data folder and the upload it
 * refuses, so no test carries those settings into the next. toCart is shared by the upload tests
 * and checks the cart state both start from.
 */
package jp.co.synorio.digipriphotobook.activity

import android.widget.Button
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.URL
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks.waitFor
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestHost.page
import jp.co.synorio.digipriphotobook.TestHost.web
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.model.SettingJsonStore
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The order of a finished book from its page preview: the expiry check, the cart and the upload of
// every page, against the stand-in server.
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    /**
     * Both are custom getters, so every use reads the configuration and application of the test
     * that is running, not values captured when the instance was made.
     */
    private val root get() = LoadedConfiguration.configuration.apiBasePath
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Clearing the queue drops whatever the app's start launched, so later nextStartedActivity
        // checks see only activities this test caused.
        shadowOf(TestHost.startApp()).clearNextStartedActivities()
        // toCart expects this token verbatim as the onetimepw parameter of the first page's URL.
        SettingJsonStore.setting.onetimepw = "order-test-token"
    }

    @After
    fun stop() {
        TestHost.stopServer()
        // These properties are process-wide: a refused page number left set would make every later
        // upload fail at that page.
        System.clearProperty("stubserver.dir")
        System.clearProperty("stubserver.failUploadPage")
    }

    /**
     * A 20-page rakuraku book built as the app's build step does (the title and photo screen's
     * loader, then its JSON): photos in files/<albumId>/resizedPicture, the book in MyApp.photoBookData,
     * its pages in files/<albumId>/fullImage, files/<albumId>/PhotoBook.json.
     */
    private fun buildBook(): String {
        EditorBooks.write(Cource.rakuraku, title = "夏の旅")
        // The JSON is encoded from the book that EditorBooks.write has just put in
        // MyApp.photoBookData, so the file and the in-memory book describe the same pages.
        FileUtils.saveJson(PhotobookJsonEncoder().encode(MyApp.photoBookData!!), EditorBooks.ALBUM, "PhotoBook.json", FileUtils.PhotobookSavePlace.tmp)
        return EditorBooks.ALBUM
    }

    /** The page preview's order button. */
    private fun order(): PhotobookPagePreviewActivity =
        Robolectric.buildActivity(PhotobookPagePreviewActivity::class.java).setup().get().apply {
            // The tap happens inside apply, so the returned activity has already handled it;
            // callers then read its next started activity or its latest dialog.
            findViewById<Button>(R.id.bt_order).performClick()
        }

    /** Orders the book up to the cart page; returns the web view and the cart's startUpload JSON from that page. */
    private fun toCart(albumId: String): Pair<WebViewActivity, String> {
        // The order button must go straight to WebViewActivity, carrying the nearest expiry it
        // found as an extra.
        val next = shadowOf(order()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("2099/12/31 23:59:59", next.getStringExtra("nearestExpired"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, next).setup().get()
        // The first page loaded is the add-to-cart notice, marked as coming from the preview and
        // carrying the token set in start.
        assertEquals("${root}notification/start_add_cart?app_from=preview&onetimepw=order-test-token", web(web).lastLoadedUrl)

        // Replays the page's startAddCart call with no cart already active; the app is then
        // expected to load cart/amount, which waitFor polls for.
        page(web, "startAddCart", """{"start_add_cart":true,"active_cart":false}""")
        waitFor { web(web).lastLoadedUrl == "${root}cart/amount" }
        // The cart page is fetched again straight from the server so its text can be searched; it
        // must name the book's title, its size and its 20 pages.
        val cart = URL("${root}cart/amount").readText()
        assertTrue(cart, cart.contains("夏の旅 A5SQ 20ページ"))
        // Pulls the three ids from the page's startUpload call. For
        // "cart_admin_id:5,cart_detail_id:6,cart_set_id:7", groupValues is [whole match, "5", "6",
        // "7"], so the ids are at indices 1 to 3.
        val ids = Regex("call\\('startUpload',\\{cart_admin_id:(\\d+),cart_detail_id:(\\d+),cart_set_id:(\\d+)\\}\\)").find(cart)!!.groupValues
        // Adding to the cart must copy the book under ordered/<admin>/<detail>/<set>, with the
        // same page file names and a PhotoBook.json.
        val ordered = File(context.filesDir, "ordered/${ids[1]}/${ids[2]}/${ids[3]}")
        assertEquals(File(context.filesDir, "$albumId/fullImage").list()!!.sorted(), File(ordered, "fullImage").list()!!.sorted())
        assertTrue(File(ordered, "PhotoBook.json").isFile)
        // Rebuilds the argument the page would pass to startUpload, with the ids as plain numbers.
        return web to """{"cart_admin_id":${ids[1]},"cart_detail_id":${ids[2]},"cart_set_id":${ids[3]}}"""
    }

    @Test
    fun orderingCreatesTheCartAndUploadsEveryPageInOrder() {
        val albumId = buildBook()
        val (web, upload) = toCart(albumId)
        page(web, "startUpload", upload)
        // The progress bar has slid up into the window once pages are being sent.
        waitFor { (web.uploadApi?.completedPages ?: 0) > 0 }
        // getLocationInWindow fills [x, y], so index 1 is the bar's top. The bar counts as wholly
        // shown when its top is at least 0 and its bottom edge is within the decor view's height.
        val top = IntArray(2).also { web.bottomNavBar.getLocationInWindow(it) }[1]
        assertTrue("bar at $top", top >= 0 && top + web.bottomNavBar.height <= web.window.decorView.height)
        // The upload is complete only when all 21 files are sent and isUploadNow has cleared.
        waitFor { web.uploadApi?.completedPages == 21 && !web.isUploadNow }

        // The digits of the upload JSON come in the order admin, detail, set, and name the
        // server's storage folder, for example target/stubserver/5/6/7.
        val ids = Regex("\\d+").findAll(upload).map { it.value }.toList()
        val stored = File("target/stubserver/${ids.joinToString("/")}")
        // "page%03d.jpg" turns 1 into page001.jpg and 21 into page021.jpg.
        val pages = (1..21).map { "page%03d.jpg".format(it) }
        // Each stored file must equal the local fullImage page byte for byte.
        pages.forEach { assertArrayEquals(it, File(context.filesDir, "$albumId/fullImage/$it").readBytes(), File(stored, it).readBytes()) }
        // Sorting the names by the stored files' modification times must leave them unchanged, so
        // the pages arrived one after another in name order. sortedBy is stable, so files with
        // equal times keep their order.
        assertEquals(pages, pages.sortedBy { File(stored, it).lastModified() })
        assertEquals(context.getString(R.string.upload_progress_message, 21, 21), web.uploadProgressMessage.text.toString())
    }

    @Test
    fun anExpiredCoverDesignStopsTheOrderWithTheCodesMessage() {
        // The server's data is copied into a cache folder and the server is pointed at it through
        // stubserver.dir, so only this test sees the edited expiry.
        val data = File(context.cacheDir, "server").apply { mkdirs() }
        listOf("master.json", "version.json").forEach { File("stubs/server/$it").copyTo(File(data, it)) }
        // Rewrites entry "1" of expiry.json to a past time. The search text must match the file
        // exactly; if it did not, nothing would change and the order would go ahead.
        File(data, "expiry.json").writeText(File("stubs/server/expiry.json").readText().replace("\"1\":\"2099/12/31 23:59:59\"", "\"1\":\"2020/03/31 23:59:59\""))
        System.setProperty("stubserver.dir", data.path)
        buildBook()

        val preview = order()
        // No activity is started: the order stops on the preview, and the dialog carries the title
        // and the message for the expired code.
        assertEquals(null, shadowOf(preview).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("選択したデータの期限が切れています。", dialog.findViewById<TextView>(R.id.title_label).text)
        assertEquals("表紙デザインが存在しません。\n", dialog.findViewById<TextView>(R.id.discription_label).text)
    }

    @Test
    fun aPageTheServerRefusesIsTriedThreeTimesThenTheFailureDialogLeadsBackToTheCart() {
        val (web, upload) = toCart(buildBook())
        // Set after toCart so that creating the cart is unaffected; only the third page's upload
        // is refused.
        System.setProperty("stubserver.failUploadPage", "3")
        val out = System.out
        val log = ByteArrayOutputStream()
        // The server's request log goes to System.out, so it is captured here. The finally block
        // restores the real stream even when waitFor gives up.
        System.setOut(PrintStream(log, true))
        try {
            page(web, "startUpload", upload)
            waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title_label)?.text == "アップロードに失敗しました。\nもう一度お試しください。" }
        } finally {
            System.setOut(out)
        }
        // Pages 1 and 2 succeed, page 3 is refused three times, and no later page is tried, which
        // is why completedPages stays at 2.
        assertEquals(listOf(200, 200, 500, 500, 500),
            Regex("POST /api/upload (\\d+)").findAll(log.toString()).map { it.groupValues[1].toInt() }.toList())
        assertEquals(2, web.uploadApi!!.completedPages)

        // OK on the failure dialog must reload the cart page.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.ok_button_label).performClick()
        assertEquals("${root}cart/amount", web(web).lastLoadedUrl)
    }
}
