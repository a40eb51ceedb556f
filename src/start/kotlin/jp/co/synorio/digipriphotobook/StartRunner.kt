package jp.co.synorio.digipriphotobook

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import java.io.File
import java.net.URI
import java.time.Duration
import jp.co.synorio.digipriphotobook.activity.FirstBootActivity
import jp.co.synorio.digipriphotobook.activity.WebViewActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer

/**
 * The start command (README): the host's part and no more. It starts the stand-in server, launches
 * the manifest's launcher activity, runs the main looper, follows each activity that a screen
 * starts, agrees on the first-boot screen (the one screen that waits for the user), and prints each
 * screen with a PNG of it under target/start/. It starts the app twice, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartRunner {

    @Test
    fun start() {
        StubServer.start(URI(LoadedConfiguration.configuration.apiBasePath).port)
        try {
            for (run in 1..2) {
                println("== start $run")
                val app = RuntimeEnvironment.getApplication()
                val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
                val launcher = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
                var intent: Intent? = Intent(main).setClassName(launcher.packageName, launcher.name)
                var screen = 0
                while (intent != null) {
                    val activity = show(intent, "$run-${++screen}")
                    if (activity is WebViewActivity) {
                        println("   loads ${shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl}")
                        break
                    }
                    intent = shadowOf(activity).nextStartedActivity
                    if (intent == null && activity is FirstBootActivity) {
                        println("   agrees to the terms")
                        activity.findViewById<Button>(R.id.agree_button).performClick()
                        intent = shadowOf(activity).nextStartedActivity
                    }
                }
            }
        } finally {
            StubServer.stop()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun show(intent: Intent, name: String): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val file = File("target/start/$name-${type.simpleName}.png")
        snapshot(activity.window.decorView, file)
        println("${type.simpleName}  ($file)")
        return activity
    }

    private fun snapshot(view: View, file: File) {
        file.parentFile!!.mkdirs()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
