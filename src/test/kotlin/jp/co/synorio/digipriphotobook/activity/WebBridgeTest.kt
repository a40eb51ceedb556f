/*
 * Each test builds a WebViewActivity in open(), hands a bridge method name and its JSON to page(),
 * and checks what the call left behind. That can be the settings file, the URL a freshly built
 * activity loads, the activity started next along with MyApp.photoBookSelectionValue, the
 * JavaScript evaluated back into the WebView, Toasts, or lines the SDKs log. Only the login test
 * starts the server, through serverLogin, and stopServer runs after every test.
 */
package jp.co.synorio.digipriphotobook.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.appsflyer.AppsFlyerLib
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestHost.page
import jp.co.synorio.digipriphotobook.TestHost.web
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.model.SettingJsonStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

// The web page's calls into the app: the `android` object of WebViewActivity, called as the
// stand-in server's pages do (android[m](JSON.stringify(o))), with their JSON.
@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {
    private lateinit var activity: WebViewActivity
    /**
     * A getter, so the base path is read from LoadedConfiguration on each use; the login form URL
     * and the URL logout must load are both built from it.
     */
    private val root get() = LoadedConfiguration.configuration.apiBasePath

    @Before
    fun open() {
        // Cleared before the activity is built so every test starts without a token; a stored
        // token is appended to the first URL an activity loads, as nextLoad shows.
        SettingJsonStore.setting.onetimepw = null
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    }

    @After
    fun stopServer() = TestHost.stopServer()

    /** The server's login page after the form is sent: its call to android.login, and the token it issued. */
    private fun serverLogin(): Pair<String, String> {
        TestHost.startServer()
        val c = URL("${root}login/index").openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { it.write("loginId=hanako&password=pw".toByteArray()) }
        val html = c.inputStream.use { it.readBytes().decodeToString() }
        // The page embeds the cipher text in call('login',{onetimepw:'...'}); for
        // call('login',{onetimepw:'Q1'}) the group is Q1, and the !! fails the test when the call
        // is absent.
        val cipher = Regex("call\\('login',\\{onetimepw:'([^']*)'\\}\\)").find(html)!!.groupValues[1]
        // The first onetimepw= followed by word characters is the plain token the server issued,
        // which the cipher text must decrypt to.
        val issued = Regex("onetimepw=(\\w+)").find(html)!!.groupValues[1]
        return """{"onetimepw":"$cipher"}""" to issued
    }

    /**
     * A second activity is built so that the first URL its WebView loads, ending in the stored
     * token's onetimepw query, can be read.
     */
    private fun nextLoad() = web(Robolectric.buildActivity(WebViewActivity::class.java).setup().get()).lastLoadedUrl

    @Test
    fun loginStoresTheDecryptedTokenAndSendsItOnTheNextLoadAndLogoutClearsIt() {
        val (json, issued) = serverLogin()
        page(activity, "login", json)
        assertTrue(SettingJsonStore.file.readText().contains("\"onetimepw\":\"$issued\""))
        assertTrue(nextLoad().endsWith("onetimepw=$issued"))

        // Logout sends the WebView back to root and deletes the token from the file, so the next
        // load carries an empty onetimepw.
        page(activity, "logout")
        assertEquals(root, web(activity).lastLoadedUrl)
        assertFalse(SettingJsonStore.file.readText().contains(issued))
        assertTrue(nextLoad().endsWith("onetimepw="))
    }

    @Test
    fun aCipherTextThatDoesNotDecryptLogsNobodyIn() {
        // Twenty zero bytes in Base64 are well-formed input but no token's cipher text; the
        // setting must stay null.
        page(activity, "login", """{"onetimepw":"${Base64.getEncoder().encodeToString(ByteArray(20))}"}""")
        assertNull(SettingJsonStore.setting.onetimepw)
        assertTrue(nextLoad().endsWith("onetimepw="))
    }

    @Test
    fun selectCourseStartsThePageSizeChoiceForThatCourse() {
        page(activity, "selectCourse", """{"courseCode":"yokubari"}""")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PageSizeSelectActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertEquals(Cource.yokubari, MyApp.photoBookSelectionValue.cource)
    }

    @Test
    fun selectCourseWithTenSavedBooksShowsTheLimit() {
        (1..10).forEach { File(activity.filesDir, "saved/202612140000%02d".format(it)).mkdirs() }
        // The ten folders above sit under saved/ with suffixes 01 to 10 from %02d, so every name
        // differs and the count reaches the limit; then no activity starts and the limit message
        // appears as a Toast.
        page(activity, "selectCourse", """{"courseCode":"rakuraku"}""")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("保存できるフォトブックの個数は10個までです。ホーム画面の作成・編集からフォトブックを削除をお願いいたします。",
            ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun selectDesignOpensTheDesignChoiceFromTheTop() {
        page(activity, "selectDesign", """{"courseCode":"rakuraku","sizeCode":"A5SQ","pageCount":20}""")
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(DesignSelectActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("DESIGN_SELECT_IS_TOP", false))
        val selection = MyApp.photoBookSelectionValue
        assertEquals(listOf(Cource.rakuraku, "A5SQ", 20), listOf(selection.cource, selection.pageSizeType, selection.pageCount))
    }

    @Test
    fun theLocationFillsLatAndLngAndSubmitsTheForm() {
        page(activity, "setupLocationManager")
        // setupLocationManager asks for fine location while it is not granted; the test then
        // grants it as a user answering the prompt would.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        page(activity, "getLocation")
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.681; longitude = 139.767 }
        // simulateLocation hands the fix to listeners registered with the shadow LocationManager,
        // and idling the main looper runs their callbacks before the script is read.
        shadowOf(activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
        val js = web(activity).lastEvaluatedJavascript
        assertTrue(js, js.contains("document.getElementById('lat').value = 35.681;document.getElementById('lng').value = 139.767;"))
        assertTrue(js, js.endsWith("document.forms[0].submit();"))
    }

    @Test
    fun getAppsFlyeridWritesTheSdksIdIntoTheTerminalField() {
        page(activity, "get_appsFlyerid")
        val id = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)!!
        assertEquals("document.getElementById('terminalid').value = '$id'", web(activity).lastEvaluatedJavascript)
    }

    /** Waits up to five seconds for a line of the log (the SDKs send from their own threads). */
    private fun logged(text: String) = (1..50).any {
        // Up to 50 tries 100 ms apart: while no log message contains text, false.also sleeps and
        // idles the main looper so posted work runs, and any goes on; the first match returns
        // true, the last miss false.
        ShadowLog.getLogs().any { text in it.msg } || false.also { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun appsFlyerEventsReachTheSdkAndAPurchaseStartsTheReviewFlow() {
        // Debug logging makes the SDK write the sendTrackingWithEvent lines that logged waits for.
        AppsFlyerLib.getInstance().setDebugLog(true)
        page(activity, "appsFlyer", """{"event":"news_view"}""")
        page(activity, "af_purchase", """{"eventName":"af_purchase","eventValue":{"af_order_id":"1001","af_revenue":3600,"af_quantity":1,"af_currency":"JPY"}}""")
        assertTrue(logged("sendTrackingWithEvent: news_view"))
        assertTrue(logged("sendTrackingWithEvent: af_purchase"))
        assertTrue(logged("ReviewService : requestInAppReview (${activity.packageName})"))
    }

    @Test
    fun anAlertBecomesAToastAndBackOnThePreviewsPageClosesTheScreen() {
        web(activity).webChromeClient.onJsAlert(activity.myWebView, root, "保存しました", null)
        assertEquals("保存しました", ShadowToast.getTextOfLatestToast())

        @Suppress("DEPRECATION") activity.onBackPressed()
        // Back does not close the screen at once: it evaluates window.back() in the page and waits
        // for the answer.
        assertEquals("window.back();", web(activity).lastEvaluatedJavascript)
        // evaluateJavascript results arrive JSON-encoded, hence the quotes; the answer preview
        // makes the activity finish.
        web(activity).lastEvaluatedJavascriptCallback.onReceiveValue("\"preview\"")
        assertTrue(activity.isFinishing)
    }
}
