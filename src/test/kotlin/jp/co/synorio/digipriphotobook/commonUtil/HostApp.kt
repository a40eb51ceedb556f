/*
 * Registers FirebaseInitProvider and FolderMediaStoreProvider before MyApp.onCreate runs, so the
 * app's startup finds both in place.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import com.google.firebase.provider.FirebaseInitProvider
import mediastore.FolderMediaStoreProvider
import org.robolectric.Robolectric

/**
 * The app under Robolectric, which creates the manifest's content providers only when first asked
 * for: the host's part of a start, FirebaseInitProvider runs before MyApp.onCreate, as on a device,
 * and the device's photo gallery (the stand-in MediaStore provider) answers.
 */
class HostApp : MyApp() {
    override fun onCreate() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "$packageName.firebaseinitprovider")
        // Registered under the authority media, which MediaStore content URIs use.
        Robolectric.setupContentProvider(FolderMediaStoreProvider::class.java, "media")
        super.onCreate()
    }
}
