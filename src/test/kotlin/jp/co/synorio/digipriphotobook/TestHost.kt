package jp.co.synorio.digipriphotobook

import android.os.Looper
import java.net.URI
import java.time.Duration
import jp.co.synorio.digipriphotobook.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * What the tests share: the stand-in server on the plist's port, and the app's start through its
 * splash, which imports the server's master data (as a user's first start does).
 */
object TestHost {
    fun startServer() = StubServer.start(URI(LoadedConfiguration.configuration.apiBasePath).port)

    fun stopServer() = StubServer.stop()

    /** Starts the server and the app; the splash moves on after two seconds. */
    fun startApp(): SplashActivity {
        startServer()
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
    }
}
