/*
 * Launches the app as the launcher would, through TestHost.launch, and follows the intents that
 * the splash and first-boot screens start. The server is either running, not started, or set to
 * report a given app version. Each screen is built from the intent its predecessor started. The
 * after hook stops the server and clears the version property, so one test's setting cannot leak
 * into the next.
 */
package jp.co.synorio.digipriphotobook.activity

import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestHost.launch
import jp.co.synorio.digipriphotobook.commonUtil.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// The start from the launcher: splash, first boot, the home web view, against the stand-in server.
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @After
    fun stopServer() {
        TestHost.stopServer()
        // This is cleared in the after hook rather than in the test, so it is removed even when an
        // assertion fails.
        System.clearProperty("stubserver.appVersion")
    }

    @Test
    fun firstStartShowsTheTermsThenHomeWithTheTrackingNumberAndASecondStartGoesHome() {
        TestHost.startServer()
        // On a first start the splash goes to FirstBootActivity rather than straight home.
        val firstBootIntent = shadowOf(launch()).nextStartedActivity
        assertEquals(FirstBootActivity::class.java.name, firstBootIntent.component!!.className)

        val firstBoot = Robolectric.buildActivity(FirstBootActivity::class.java, firstBootIntent).setup().get()
        // Agreeing starts the home web view.
        firstBoot.findViewById<Button>(R.id.agree_button).performClick()
        val homeIntent = shadowOf(firstBoot).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, homeIntent.component!!.className)

        val home = Robolectric.buildActivity(WebViewActivity::class.java, homeIntent).setup().get()
        val url = shadowOf(home.findViewById<WebView>(R.id.webview)).lastLoadedUrl
        // The URL is passed as the assertion message, so a failure shows what was loaded.
        assertTrue(url, url.startsWith(LoadedConfiguration.configuration.apiBasePath))
        assertTrue(url, url.contains("tracking_no=${Config.trackingNo}"))

        // A second launch in the same test skips first boot and goes straight home, which shows
        // the agreement was kept.
        assertEquals(WebViewActivity::class.java.name, shadowOf(launch()).nextStartedActivity.component!!.className)
    }

    @Test
    fun withTheServerDownTheNoNetworkDialogStopsTheStart() {
        // No server is started here, so the splash starts nothing and shows the error dialog
        // instead.
        val splash = launch()
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals("ネットワークエラー", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title_label).text)
    }

    @Test
    fun aNewerAppVersionOnTheServerAsksForTheUpdate() {
        // The property is set before startServer so that the server reports this version; the
        // splash then stops at the update dialog.
        System.setProperty("stubserver.appVersion", "129")
        TestHost.startServer()
        val splash = launch()
        assertNull(shadowOf(splash).nextStartedActivity)
        assertEquals("お使いのバージョンは最新ではありません。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title_label).text)
    }
}
