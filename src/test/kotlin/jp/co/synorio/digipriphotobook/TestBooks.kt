package jp.co.synorio.digipriphotobook

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import java.io.File
import java.nio.file.Files
import java.util.Date
import jp.co.synorio.digipriphotobook.activity.PhotoCategorySelectActivity
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivity
import jp.co.synorio.digipriphotobook.activity.PhotobookEditActivity
import jp.co.synorio.digipriphotobook.activity.TitleEditAndPhotoSelectActivity
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue
import mediastore.FolderMediaStoreProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Books built through the app's own title and photo screen, as a user builds one. Call
 * TestHost.startApp() first (it imports the stand-in master data) and run the test class with
 * @GraphicsMode(GraphicsMode.Mode.NATIVE) (the build renders the pages).
 */
object TestBooks {
    /** A built book: the intent that started PhotobookEditActivity, its album id and saved/ folder, the photos' file names. */
    class Book(val editIntent: Intent, val albumId: String, val folder: File, val coverPhoto: String, val bodyPhotos: List<String>,
               val screen: TitleEditAndPhotoSelectActivity)

    // The stand-in master data (stubs/server/master.json): A5 square, 20 pages, each course's designs.
    private val designs = mapOf(Cource.rakuraku to (1 to 11), Cource.yokubari to (2 to 12))

    /** Selection values as the new-book screens leave them in MyApp. */
    fun select(course: Cource, pageCount: Int = 20) {
        MyApp.photoBookSelectionValue = PhotoBookSelectionValue().apply {
            cource = course
            pageSizeType = "A5SQ"
            this.pageCount = pageCount
            coverDesignId = designs.getValue(course).first
            bodyDesignId = designs.getValue(course).second
        }
        MyApp.photoBookData = null
    }

    /** A gallery folder of `count` photos (p01.jpg, ... a minute apart), served by the stand-in MediaStore. */
    fun gallery(count: Int): File {
        val root = Files.createTempDirectory("gallery").toFile()
        for (i in 1..count) File(root, "camera/p%02d.jpg".format(i)).apply {
            parentFile!!.mkdirs()
            val bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(10 * i % 256, 80, 160)) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            setLastModified(1_700_000_000_000L + i * 60_000L)
        }
        FolderMediaStoreProvider.root = root
        Robolectric.setupContentProvider(FolderMediaStoreProvider::class.java, "media")
        return root
    }

    /** The gallery's photos as PhotoCategorySelectActivity reads them, oldest first, orientation set as the picker's done button sets it. */
    fun assets(): List<PHAsset> = Robolectric.buildActivity(PhotoCategorySelectActivity::class.java).get().readAssets().reversed()
        .onEach { it.orientation = 1; it.isSetOrientation = true }

    /** Runs the main looper, with real waits for the loader's and coroutines' threads, until `done` holds. */
    fun waitFor(seconds: Int = 120, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Opens the title and photo screen as PhotobookCoverPreviewActivity does, after select(); the first focus runs viewDidLoad. */
    fun openTitleScreen(): TitleEditAndPhotoSelectActivity {
        val app = RuntimeEnvironment.getApplication()
        // Started intents are kept app-wide: the ones before (the splash's) are let go.
        shadowOf(app).clearNextStartedActivities()
        return Robolectric.buildActivity(TitleEditAndPhotoSelectActivity::class.java, Intent(app, TitleEditAndPhotoSelectActivity::class.java))
            .setup().windowFocusChanged(true).get().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Taps the title (or subtitle) and hands back TextEditViewActivity's result for request 1001 (1002). */
    fun enterText(screen: TitleEditAndPhotoSelectActivity, text: String, subtitle: Boolean = false) {
        screen.findViewById<TextView>(if (subtitle) R.id.subtitle_text else R.id.title_text).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        val result = Intent().putExtra("TEXT_EDIT_TEXT", text)
            .putExtra("TEXT_EDIT_FONT", started.intent.getStringExtra("TEXT_EDIT_FONT"))
            .putExtra("TEXT_EDIT_SIZE", started.intent.getStringExtra("TEXT_EDIT_SIZE"))
            .putExtra("TEXT_EDIT_COLOR", started.intent.getStringExtra("TEXT_EDIT_COLOR"))
            .putExtra("TEXT_EDIT_ALIGN", started.intent.getIntExtra("TEXT_EDIT_ALIGN", 0))
            .putExtra("TEXT_EDIT_TYPE", started.intent.getStringExtra("TEXT_EDIT_TYPE"))
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result)
    }

    /** Taps the cover photo (request 1003) or the body's add cell (1004) and hands back the picked assets as the picker and category screens do. */
    fun pickPhotos(screen: TitleEditAndPhotoSelectActivity, picked: List<PHAsset>, cover: Boolean) {
        if (cover) screen.findViewById<TextView>(R.id.tv_change_pict).performClick() else screen.selectBodyImages()
        val started = shadowOf(screen).nextStartedActivityForResult
        PhotoImagePickerActivity.selectedAssets = ArrayList(picked)
        // The category screen finishes with RESULT_OK and its own intent once the picker is done.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, Intent(started.intent))
        if (cover) waitFor { screen.coverPhotoFileNameAndSize != null }
        else waitFor { screen.tmpBodyPhotoFileNameAndSize.size == picked.size && screen.loadingLayout!!.visibility != android.view.View.VISIBLE }
    }

    private var lastAlbumId: String? = null

    /**
     * Builds a book as a user does: the course's selection, a gallery of one photo more than the
     * pages (or `bodyCount`), title and subtitle, the first photo for the cover and the others for
     * the body, then the build button; waits until PhotobookEditActivity is started.
     */
    fun build(course: Cource = Cource.rakuraku, title: String = "夏の旅", subtitle: String = "2024", bodyCount: Int = 20): Book {
        // Album ids are the build's second: a second book waits for the next one.
        while (Common.yyyyMMddHHmmss.format(Date()) == lastAlbumId) Thread.sleep(50)
        select(course)
        gallery(bodyCount + 1)
        val photos = assets()
        val screen = openTitleScreen()
        enterText(screen, title)
        enterText(screen, subtitle, true)
        pickPhotos(screen, photos.take(1), true)
        pickPhotos(screen, photos.drop(1), false)
        screen.findViewById<Button>(R.id.bt_set_pict).performClick()
        var edit: Intent? = null
        // Started intents are kept app-wide, the pickers' too: the overview's is looked for, the rest let go.
        waitFor { generateSequence { shadowOf(screen).nextStartedActivity }.toList()
            .firstOrNull { it.component!!.className == PhotobookEditActivity::class.java.name }?.also { edit = it } != null }
        val albumId = MyApp.photoBookData!!.albumId
        lastAlbumId = albumId
        return Book(edit!!, albumId, FileUtils.getPhotobookFolderPath(FileUtils.PhotobookSavePlace.saved, albumId),
            photos[0].filename, photos.drop(1).map { it.filename }, screen)
    }
}
