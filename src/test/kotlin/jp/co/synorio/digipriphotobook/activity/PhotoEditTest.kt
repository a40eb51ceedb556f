/*
 * Robolectric tests that open PhotoEditActivity on one generated gallery image, drive it with
 * synthetic touches, button clicks and the toolbar's done item, then read the result intent it
 * sets. setUp writes a 400 x 300 PNG into a temporary folder and serves it through
 * FolderMediaStoreProvider, so media id 1 resolves to that image. open and opened build the
 * activity from a fixed intent and wait until its photo view holds a bitmap; photoView, done and
 * touch are the helpers the tests share. changeFirstPhoto chains a page or cover editor, the photo
 * editor it starts and a picker result, and returns the editor so the last two tests can check the
 * rendered page and the saved JSON. tearDown calls TestHost.stopServer after each test.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import java.io.File
import java.nio.file.Files
import java.time.Duration
import jp.co.synorio.digipriphotobook.EditingPhotoView
import jp.co.synorio.digipriphotobook.MaskView
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestHost
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.viewModel.PhotoEditViewModel
import mediastore.FolderMediaStoreProvider
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import kotlin.math.hypot

// Editing a photo in its frame, opened as the page and cover editors open it, on a gallery photo
// and a mask of the stand-in server's master data; a photo changed there, back on a spread and the cover.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoEditTest {

    @Before
    fun setUp() {
        TestHost.startApp()
        val gallery = Files.createTempDirectory("gallery").toFile()
        // skin with a fine grain: neighbours differ a little
        File(gallery, "a/1.png").apply { parentFile!!.mkdirs() }.outputStream().use {
            // Index it maps to x = it % 400 and y = it / 400, and the parity of x + y picks the
            // colour: (0,0) gives rgb(200,150,120) and (1,0) gives rgb(210,160,130). Both colours
            // have red above blue, which showsGalleryPhoto relies on.
            val pixels = IntArray(400 * 300) { if ((it % 400 + it / 400) % 2 == 0) Color.rgb(200, 150, 120) else Color.rgb(210, 160, 130) }
            // PNG is lossless, so the one-step grain survives decoding.
            Bitmap.createBitmap(pixels, 400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The root is set before the provider is registered under the "media" authority, which
        // MediaStore's external image URIs use.
        FolderMediaStoreProvider.root = gallery
        Robolectric.setupContentProvider(FolderMediaStoreProvider::class.java, "media")
    }

    @After
    fun tearDown() = TestHost.stopServer()

    private fun open(): PhotoEditActivity = opened().get()

    /**
     * Returns the controller rather than the activity, so a test can still recreate it.
     */
    private fun opened(): ActivityController<PhotoEditActivity> {
        val context = RuntimeEnvironment.getApplication()
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        // The 2 comes back in the result under CommonData.PHOTO_EDIT_KEY_1, and the frame is 300 x
        // 200, which the pinch test's final width check uses.
        val intent = PhotoEditActivity.createIntent(
            context, UIImageView(context), "mask_round", 2, CGSize(300f, 200f), PHAsset(uri, 0), 0, 0, 0
        )
        val controller = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().windowFocusChanged(true)
        // The photo loads asynchronously; waiting on a non-null bitmap keeps every test from
        // seeing an empty view.
        TestBooks.waitFor(5) { photoView(controller.get()).image != null }
        return controller
    }

    /**
     * Only direct children of R.id.self are searched, and single() fails on zero or several photo
     * views.
     */
    private fun photoView(activity: PhotoEditActivity) = activity.findViewById<FrameLayout>(R.id.self).let { self ->
        (0 until self.childCount).map { self.getChildAt(it) }.filterIsInstance<EditingPhotoView>().single()
    }

    /**
     * Fires the done menu item as a tap would, which makes the activity set its result.
     */
    private fun done(activity: PhotoEditActivity) =
        activity.findViewById<Toolbar>(R.id.app_tool_bar).menu.performIdentifierAction(R.id.photo_edit_end, 0)

    private fun touch(activity: Activity, action: Int, vararg points: Pair<Float, Float>) {
        // Pointer ids equal their indices, so pointer 1 stays the same finger from pointer-down to
        // pointer-up.
        val properties = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second } }
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.size, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        // Advancing the main looper 20 ms lets posted handlers and gesture detectors process each
        // event before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    @Test
    fun pinchAndQuarterTurnComeBackAsTheFramesMatrix() {
        val activity = open()
        // ViewModelProvider on the same activity returns the instance the activity itself uses.
        val viewModel = ViewModelProvider(activity).get(PhotoEditViewModel::class.java)
        assertNotNull(viewModel.shapeImage)
        assertEquals(1, activity.findViewById<FrameLayout>(R.id.self).let { self ->
            (0 until self.childCount).count { self.getChildAt(it) is MaskView }
        })
        val photoHeight = viewModel.originalImage.value!!.height
        // hypot of MSCALE_X and MSKEW_Y is the length of the matrix's first column, which rotation
        // leaves unchanged: a quarter turn at scale s stores 0 and s there and still measures s.
        val scale = { m: Matrix -> FloatArray(9).also { m.getValues(it) }.let { hypot(it[0], it[3]) } }
        val fitted = scale(viewModel.transform.value!!)

        // two fingers spread apart, then lifted
        val pointerDown = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        val pointerUp = MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        touch(activity, MotionEvent.ACTION_DOWN, 100f to 120f)
        touch(activity, pointerDown, 100f to 120f, 140f to 120f)
        // With one finger fixed at x = 100, the moves give spans of 200, 300 and 400.
        for (x in listOf(300f, 400f, 500f)) touch(activity, MotionEvent.ACTION_MOVE, 100f to 120f, x to 120f)
        touch(activity, pointerUp, 100f to 120f, 500f to 120f)
        touch(activity, MotionEvent.ACTION_UP, 100f to 120f)
        // One second of idling lets any settling animation finish before the matrix is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // the scale begins at a span of 200 and follows it to 400, undamped while the photo covers the frame
        assertEquals(fitted * 2, scale(viewModel.transform.value!!), 0.01f)

        activity.findViewById<Button>(R.id.bt_rotate).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        done(activity)

        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(2, result.getIntExtra(CommonData.PHOTO_EDIT_KEY_1, -1))
        // The matrix travels as its nine float values.
        val matrix = Matrix().apply { setValues(result.getFloatArrayExtra("PHOTO_EDIT_MATRIX")) }
        assertEquals(90f, Common.getRotation(matrix), 0.01f)
        // turned and fitted to the 300 x 200 frame, the photo would be 300 wide; zoomed in it is wider
        assertTrue(scale(matrix) * photoHeight > 300f * 1.2f)
    }

    @Test
    fun skinCorrectionChangesThePhotoAndIsHandedBack() {
        val activity = open()
        // Kept by reference so the wait below detects a new bitmap by identity.
        val before = photoView(activity).image!!

        activity.findViewById<Button>(R.id.bt_effect).performClick()
        TestBooks.waitFor(5) { photoView(activity).image !== before }
        val after = photoView(activity).image!!
        // Pixel (11,11) has x + y = 22, which is even, so it starts as the first grain colour; the
        // correction must change its value.
        assertNotEquals(before.getPixel(11, 11), after.getPixel(11, 11))

        done(activity)
        val result = shadowOf(activity).resultIntent
        // These are the values reported after one press of the effect button: skin 1, brightness 3
        // and tint 3.
        assertEquals(1, result.getIntExtra("PHOTO_EDIT_SKIN", -1))
        assertEquals(3, result.getIntExtra("PHOTO_EDIT_BRIGHTNESS", -1))
        assertEquals(3, result.getIntExtra("PHOTO_EDIT_TINT", -1))
    }

    // A rotation re-creates the editor: its photo view is measured once laid out, not before.
    @Test
    fun aRecreatedEditorMeasuresThePhotoViewOnceLaidOut() {
        // recreate() rebuilds the activity as a configuration change does, and get() returns the
        // new instance, so the waits target it.
        val activity = opened().recreate().get()
        TestBooks.waitFor(5) { photoView(activity).image != null }
        val view = photoView(activity)
        // The view's bounds must equal its laid-out width and height.
        assertEquals(listOf(view.width.toFloat(), view.height.toFloat()), view.bounds.size.let { listOf(it.width, it.height) })
    }

    // Opens an editor, taps its first photo, changes it to the gallery's photo (写真変更) and hands 完了's result back.
    private fun <T : Activity> changeFirstPhoto(editorController: ActivityController<T>, photos: (T) -> List<View>): T {
        val editor = editorController.setup().get()
        TestBooks.waitFor { photos(editor).firstOrNull()?.isAttachedToWindow == true }
        // Tapping a photo starts the photo editor for a result, and that intent is captured next.
        TestHost.tap(photos(editor)[0])
        val started = shadowOf(editor).nextStartedActivityForResult
        // The photo editor is built from the very intent the page editor sent, so its extras match
        // the app's own flow.
        val controller = Robolectric.buildActivity(PhotoEditActivity::class.java, started.intent).setup().windowFocusChanged(true)
        val activity = controller.get()
        TestBooks.waitFor(5) { photoView(activity).image != null }
        val before = photoView(activity).image
        activity.findViewById<Button>(R.id.bt_change_photo).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker's selection is set to media id 1, the only gallery photo, before its result
        // is delivered.
        PhotoImagePickerActivity.selectedAssets = arrayListOf(PHAsset(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), 0))
        // Pausing, delivering the result, then resuming follows the order Android uses when
        // returning from another activity.
        controller.pause()
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent(picker.intent))
        controller.resume()
        TestBooks.waitFor(5) { photoView(activity).image !== before }
        done(activity)
        editorController.pause()
        // The photo editor's done result goes back to the page editor under the request it started
        // with.
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).resultIntent)
        editorController.resume()
        return editor
    }

    // The gallery's photo is skin-coloured, red over blue; the book's photos are blue over red.
    private fun showsGalleryPhoto(file: File, x: Float, y: Float) =
        BitmapFactory.decodeFile(file.path).getPixel(x.toInt(), y.toInt()).let { Color.red(it) > Color.blue(it) }

    /**
     * saved resolves a resized photo of the saved album; page resolves a rendered page image;
     * firstPhoto reads the first photo element's file name.
     */
    private fun saved(name: String) = FileUtils.getResizedPictureURL(FileUtils.PhotobookSavePlace.saved, EditorBooks.ALBUM, name)
    private fun page(name: String) = File(FileUtils.getKanpakeImageFolder(FileUtils.PhotobookSavePlace.saved, EditorBooks.ALBUM), name)
    private fun firstPhoto(json: JSONObject) = json.getJSONArray("photoElements").getJSONObject(0).getString("resizedPictureFileName")

    @Test
    fun aPhotoChangedOnASpreadIsOnItsRenderedPageAndInTheSavedBook() {
        // A rakuraku-course book is written first, so the editor has pages to load.
        EditorBooks.write(Cource.rakuraku)
        // The overview's pencil clears the editors' done flags before it opens the spread editor.
        PhotoEditActivity.hasTappedDoneButton = false
        // The checks below read bodySpreadPages[1], bodyPageData entry 1 and page003.jpg.
        val intent = Intent(MyApp.applicationContext, ContentPageEditActivity::class.java).putExtra("pageNo", 2)
        val editor = changeFirstPhoto(Robolectric.buildActivity(ContentPageEditActivity::class.java, intent)) { it.photoObjects }
        val book = EditorBooks.doneAndSave(editor)
        val frame = MyApp.photoBookData!!.bodySpreadPages[1].photoElements[0].frame
        // The rendered page is sampled at the centre of the first photo's frame.
        assertTrue(showsGalleryPhoto(page("page003.jpg"), frame.midX, frame.midY))
        // 200,150 is the centre of the 400 x 300 gallery image.
        assertTrue(showsGalleryPhoto(saved(firstPhoto(book.getJSONArray("bodyPageData").getJSONObject(1))), 200f, 150f))
    }

    @Test
    fun aPhotoChangedOnTheCoverIsOnItsRenderedPageAndInTheSavedBook() {
        EditorBooks.write(Cource.rakuraku)
        // The cover editor is opened with the changed flag false, and its rendered page is
        // page001.jpg.
        val intent = Intent(MyApp.applicationContext, CoverPageEditActivity::class.java).putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        val editor = changeFirstPhoto(Robolectric.buildActivity(CoverPageEditActivity::class.java, intent)) { it.photoObjects }
        val book = EditorBooks.doneAndSave(editor)
        val frame = MyApp.photoBookData!!.coverSpreadPage!!.photoElements[0].frame
        assertTrue(showsGalleryPhoto(page("page001.jpg"), frame.midX, frame.midY))
        assertTrue(showsGalleryPhoto(saved(firstPhoto(book.getJSONObject("coverPageData"))), 200f, 150f))
    }
}
