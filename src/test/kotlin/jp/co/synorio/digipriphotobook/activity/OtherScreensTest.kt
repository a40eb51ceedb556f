package jp.co.synorio.digipriphotobook.activity

import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.ProgressMeterView
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NotificationUtils
import jp.co.synorio.digipriphotobook.webviewTestSystem.WebViewTestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The screens beside the main path, each from its own start, and the notification call.
@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {

    @Test
    fun topPageCourseButtonOpensTheSizeScreenForThatCourse() {
        val top = Robolectric.buildActivity(TopPageActivity::class.java).setup().get()
        top.findViewById<ImageView>(R.id.rakuraku).performClick()
        val next = shadowOf(top).nextStartedActivity
        assertEquals(PageSizeSelectActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("PAGE_SIZE_IS_CHANGED_KEY", true))
        assertEquals(Cource.rakuraku, MyApp.photoBookSelectionValue.cource)
    }

    @Test
    fun mainActivityButtonOpensTheOldEditor() {
        @Suppress("DEPRECATION")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.bt_to_edit).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PageEditViewController::class.java.name, next.component!!.className)
        Robolectric.buildActivity(PageEditViewController::class.java, next).setup()
    }

    @Test
    fun progressMeterShowsItsMeter() {
        val meter = Robolectric.buildActivity(ProgressMeterActivity::class.java).setup().get()
        assertTrue(meter.findViewById<LinearLayout>(R.id.progress_meter).getChildAt(0) is ProgressMeterView)
    }

    @Test
    fun webViewTestLoadsThisMachinesPage() {
        val screen = Robolectric.buildActivity(WebViewTestActivity::class.java).setup().get()
        val url = shadowOf(screen.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertEquals(LoadedConfiguration.configuration.apiBasePath, url)
        assertTrue(url.startsWith("http://127.0.0.1:"))
    }

    @Test
    fun notifyPostsOnTheChannelThatTheStartCreates() {
        val context = RuntimeEnvironment.getApplication()
        NotificationUtils(context).notify(R.drawable.app_icon, "お知らせ", "フォトブックの注文を受け付けました")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals(NotificationUtils.DEFAULT_CHANNEL_ID, posted.channelId)
        assertEquals("お知らせ", shadowOf(posted).contentTitle)
        assertEquals("フォトブックの注文を受け付けました", shadowOf(posted).contentText)
    }
}
