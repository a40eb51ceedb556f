/*
 * Builds each screen on its own through Robolectric, with no shared setup, and checks one thing
 * per screen: where a button leads, how the demo picker groups photos by day, what the progress
 * meter draws, how the web view test screen lays out its tab bar, and that NotificationUtils posts
 * on its default channel. The tests that decode, draw or measure real pixels run in native
 * graphics mode.
 */
package jp.co.synorio.digipriphotobook.activity

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.ListAdapter
import jp.co.synorio.digipriphotobook.commonControl.ProgressMeterView
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NotificationUtils
import jp.co.synorio.digipriphotobook.webviewTestSystem.WebViewTestActivity
import mediastore.FolderMediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The screens beside the main path, each from its own start, and the notification call.
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    @Test
    fun topPageCourseButtonOpensTheSizeScreenForThatCourse() {
        val top = Robolectric.buildActivity(TopPageActivity::class.java).setup().get()
        // The tap must both record the course in MyApp's selection and open the size screen. The
        // default of true in getBooleanExtra makes the check fail if the extra is missing.
        top.findViewById<ImageView>(R.id.rakuraku).performClick()
        val next = shadowOf(top).nextStartedActivity
        assertEquals(PageSizeSelectActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("PAGE_SIZE_IS_CHANGED_KEY", true))
        assertEquals(Cource.rakuraku, MyApp.photoBookSelectionValue.cource)
    }

    @Test
    fun mainActivityButtonOpensTheOldEditor() {
        // MainActivity is deprecated, so the warning is suppressed where it is built.
        @Suppress("DEPRECATION")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.bt_to_edit).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PageEditViewController::class.java.name, next.component!!.className)
        // Building the editor from the started intent checks only that it can be created and set
        // up without throwing.
        Robolectric.buildActivity(PageEditViewController::class.java, next).setup()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun demoPickerListsTheGalleryByDayWhenReadingIsAllowed() {
        val gallery = Files.createTempDirectory("gallery").toFile()
        // Two photos fall on one day and one on an earlier day. Each is a small JPEG whose
        // modification time is set to the given time, and the picker is expected to group by that
        // time.
        for ((name, date) in listOf("1.jpg" to "2024-05-03 10:00", "2.jpg" to "2024-05-03 15:00", "3.jpg" to "2024-04-20 09:00")) {
            File(gallery, name).apply {
                outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
                setLastModified(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date)!!.time)
            }
        }
        // root is shared static state: the provider serves whatever folder it names.
        FolderMediaStoreProvider.root = gallery
        val controller = Robolectric.buildActivity(PhotoImagePickerActivityDemo::class.java)
        // The demo's own permission check is barred (it throws "呼び出し禁止"); the gallery is read once reading is granted.
        assertEquals("呼び出し禁止", assertThrows(Exception::class.java) { controller.create() }.message)
        val demo = controller.get()
        // Reports read permission as granted for request 10, which is expected to load the gallery
        // into the list's adapter.
        demo.onRequestPermissionsResult(10, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val sections = (demo.findViewById<ListView>(R.id.image_list).adapter as ListAdapter).imageList
        // Sections run from the earlier day to the later one, and within a day the photos run in
        // time order.
        assertEquals(listOf("2024年04月20日", "2024年05月03日"), sections.map { it.sectionName })
        // (the demo keeps each photo's path in folderName)
        assertEquals(listOf(listOf("3.jpg"), listOf("1.jpg", "2.jpg")), sections.map { s -> s.imageList.map { File(it.folderName!!).name } })
        val list = demo.findViewById<ListView>(R.id.image_list)
        // Row 1 is the later day; its inner grid must hold its two photos, and building cell 0
        // checks that a thumbnail view can be made.
        val row = list.adapter.getView(1, null, list)
        assertEquals("2024年05月03日", row.findViewById<TextView>(R.id.image_date).text)
        val grid = row.findViewById<GridView>(R.id.image_grid)
        assertEquals(2, grid.adapter.count)
        grid.adapter.getView(0, null, grid)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun progressMeterShowsThreeQuartersOfItsRing() {
        val meter = Robolectric.buildActivity(ProgressMeterActivity::class.java).setup().get()
        val view = meter.findViewById<LinearLayout>(R.id.progress_meter).getChildAt(0) as ProgressMeterView
        // The bitmap is 550 square with its centre at 275, and the ring's radius is 258, so 275 +
        // 258 = 533 and 275 - 258 = 17. At (93, 93) the distance from the centre is 182 × √2 ≈
        // 257, which puts it on the ring at 45° in the upper-left quarter; that pixel must stay
        // transparent (0).
        val bitmap = Bitmap.createBitmap(550, 550, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // On the thick ring (radius 258): drawn at 3, 6 and 9 o'clock, not in the quarter from 9 to 12.
        val orange = meter.getColor(R.color.orange2)
        assertEquals(orange, bitmap.getPixel(533, 275))
        assertEquals(orange, bitmap.getPixel(275, 533))
        assertEquals(orange, bitmap.getPixel(17, 275))
        assertEquals(0, bitmap.getPixel(93, 93))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun webViewTestLoadsThisMachinesPage() {
        val screen = Robolectric.buildActivity(WebViewTestActivity::class.java).setup().get()
        val url = shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The page must come from a server on the loopback host, on whatever port it was given.
        assertTrue(url.startsWith("http://127.0.0.1:"))
        // Over the page, the tab bar's row is tall enough to show its words whole.
        shadowOf(Looper.getMainLooper()).idle()
        val label = screen.toolBar!!.createButton.buttonNameLabel
        val shown = Rect().also { label.getGlobalVisibleRect(it) }
        // getGlobalVisibleRect gives only the part of the label that shows. A visible height equal
        // to the full height means no row clips the label.
        assertTrue("${shown.height()} of ${label.height}", label.height > 0 && shown.height() == label.height)
    }

    @Test
    fun notifyPostsOnTheChannelThatTheStartCreates() {
        val context = RuntimeEnvironment.getApplication()
        // Posts a notification with the app icon, a title and a text.
        NotificationUtils(context).notify(R.drawable.app_icon, "お知らせ", "フォトブックの注文を受け付けました")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if the call posted no notification or more than one.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals(NotificationUtils.DEFAULT_CHANNEL_ID, posted.channelId)
        assertEquals("お知らせ", shadowOf(posted).contentTitle)
        assertEquals("フォトブックの注文を受け付けました", shadowOf(posted).contentText)
    }
}
