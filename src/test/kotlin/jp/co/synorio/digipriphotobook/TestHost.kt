/*
 * Shared helpers that drive the app under Robolectric. A test calls startApp (or startServer, then
 * launch) before it touches app state, and stopServer in its teardown. Background work posts back
 * to the main looper, so settle alternates real sleeps with virtual looper time. views walks a
 * view tree depth first, which lets tests find widgets by type. touch, tap and page imitate a
 * finger or the page's script.
 */
package jp.co.synorio.digipriphotobook

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import java.net.URI
import java.time.Duration
import jp.co.synorio.digipriphotobook.activity.SplashActivity
import jp.co.synorio.digipriphotobook.activity.WebViewActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * What the tests share: the stand-in server on the plist's port, and the app's start through its
 * splash, which imports the server's master data (as a user's first start does).
 */
object TestHost {
    /**
     * The port comes from the configured API base path, so the server listens exactly where the
     * app sends its requests; a base path with no explicit port makes URI.port return -1.
     */
    fun startServer() = StubServer.start(URI(LoadedConfiguration.configuration.apiBasePath).port)

    fun stopServer() = StubServer.stop()

    /** Starts the server and the app. */
    fun startApp(): SplashActivity {
        startServer()
        return launch()
    }

    /** Starts the app from the launcher; the splash moves on after two seconds. */
    fun launch(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }

    /** Lets background work post back: `times` real waits of 0.1 s, each followed by half a second of the main looper. */
    fun settle(times: Int = 10) = repeat(times) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) }

    /** v and every view under it. */
    fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** A finger's event on v at (x, y), in v's coordinates. */
    fun touch(v: View, action: Int, x: Float = 2f, y: Float = 2f) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    /** A tap on v: down and up at (x, y). */
    fun tap(v: View, x: Float = 2f, y: Float = 2f) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { touch(v, it, x, y) }

    /** The web view of a WebViewActivity. */
    fun web(a: WebViewActivity) = shadowOf(a.findViewById<WebView>(R.id.webview))

    /** Calls the bridge as the page's script does: android[m](JSON.stringify(o)). */
    fun page(a: WebViewActivity, method: String, json: String = "{}") {
        val android = web(a).getJavascriptInterface("android")
        // The bridge method is looked up by name with a single String parameter, so a misspelt
        // name or a different signature throws NoSuchMethodException instead of doing nothing.
        android.javaClass.getMethod(method, String::class.java).apply { isAccessible = true }.invoke(android, json)
        // A bridge call may post UI work to the main thread; idling the looper runs that work
        // before the test asserts anything.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
