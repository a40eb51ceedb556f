/*
 * Runs the photo category screen and the picker it opens against a temporary gallery served by
 * FolderMediaStoreProvider. setUp writes five images with set modification times, registers the
 * provider, and empties PhotoImagePickerActivity.selectedAssets, which is static and would
 * otherwise carry over between tests. Each test opens the categories from a plain caller, chooses
 * a tab and a group, and builds the picker from the intent the categories started. It then taps
 * cells, presses done, and hands the picker's result back to the categories by hand with
 * receiveResult. The selection is read from selectedAssets.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.WrapperListAdapter
import androidx.appcompat.app.AppCompatActivity
import `in`.srain.cube.views.GridViewWithHeaderAndFooter
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.text.SimpleDateFormat
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestHost.settle
import jp.co.synorio.digipriphotobook.adapter.PhotoImagePickerAdapter
import mediastore.FolderMediaStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// Gallery: folder a holds 1.jpg and 2.jpg of 3 May 2024 and 3.jpg of April; folder b holds 4.png and 5.gif of 2023
// (5.gif: an extension that Config.extensions refuses).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PhotoCategorySelectActivityTest {
    /**
     * Made anew in each setUp, so every test gets a fresh folder.
     */
    private lateinit var gallery: File

    private fun image(path: String, date: String) = File(gallery, path).apply {
        parentFile!!.mkdirs()
        // Every file gets JPEG bytes of the same 1200 × 900 image whatever its name says, so 4.png
        // and 5.gif differ only by extension.
        outputStream().use { Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        // The time is parsed in the default time zone and becomes the file's modification time.
        setLastModified(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date)!!.time)
    }

    @Before
    fun setUp() {
        // A run aborted once when the picker's IO thread was the first user of the native graphics' NIO
        // class references (Class not found: java/nio/DoubleBuffer); one use on this thread comes first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        gallery = Files.createTempDirectory("gallery").toFile()
        image("a/1.jpg", "2024-05-03 10:00")
        image("a/2.jpg", "2024-05-03 15:00")
        image("a/3.jpg", "2024-04-20 09:00")
        image("b/4.png", "2023-12-24 12:00")
        image("b/5.gif", "2023-08-01 08:00")
        FolderMediaStoreProvider.root = gallery
        // Registers the provider under the "media" authority, so the app's media queries reach the
        // temporary gallery.
        Robolectric.setupContentProvider(FolderMediaStoreProvider::class.java, "media")
        PhotoImagePickerActivity.selectedAssets.clear()
    }

    // The caller opens the category screen; returns it, set up.
    private fun openCategories(cover: Boolean): PhotoCategorySelectActivity {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Request code 1004; starting from a real caller puts the intent that createIntent builds
        // for cover or non-cover mode in the shadow's queue.
        caller.startActivityForResult(PhotoCategorySelectActivity.createIntent(caller, cover), 1004)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(PhotoCategorySelectActivity::class.java, intent).setup().get()
    }

    // Taps the tab's first section's first group (in the day tab: 3 May 2024); returns the picker, its thumbnails checked.
    private fun openFirstGroup(categories: PhotoCategorySelectActivity, tab: Int): Pair<PhotoImagePickerActivity, Intent> {
        categories.findViewById<RadioButton>(tab).performClick()
        // Clicking the tab only changes the grouping; idling lets the list rebuild before its rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        val outer = categories.findViewById<ListView>(R.id.list_view)
        // Each outer row is a section holding its own inner list of groups. Both lists use the id
        // list_view, so the inner one is looked up inside the section's row view.
        val section = outer.adapter.getView(0, null, outer)
        val days = section.findViewById<ListView>(R.id.list_view)
        // Clicks position 0 with a freshly built row view and an id of 0, as a tap on the first
        // group would.
        days.performItemClick(days.adapter.getView(0, null, days), 0, 0)
        val pickerIntent = shadowOf(categories).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(PhotoImagePickerActivity::class.java, pickerIntent).setup().get()
        val grid = picker.findViewById<GridViewWithHeaderAndFooter>(R.id.gridview)
        val adapter = pickerAdapter(picker)
        // Each cell's size and extension checks run on the IO dispatcher, then on the main looper.
        for (i in 0 until adapter.count) adapter.getView(i, null, grid)
        // The wait lets those checks finish, so each cell's selectability is settled before the
        // test taps.
        settle(30)
        return picker to pickerIntent
    }

    private fun pickerAdapter(picker: PhotoImagePickerActivity): PhotoImagePickerAdapter {
        val a = picker.findViewById<GridViewWithHeaderAndFooter>(R.id.gridview).adapter
        // GridViewWithHeaderAndFooter may wrap its adapter; unwrapping reaches the
        // PhotoImagePickerAdapter whether it is wrapped or not.
        return ((a as? WrapperListAdapter)?.wrappedAdapter ?: a) as PhotoImagePickerAdapter
    }

    private fun tap(picker: PhotoImagePickerActivity, vararg positions: Int) {
        val grid = picker.findViewById<GridViewWithHeaderAndFooter>(R.id.gridview)
        // Each tap builds the cell's view anew and clicks it at its position, one tap after
        // another.
        positions.forEach { grid.performItemClick(pickerAdapter(picker).getView(it, null, grid), it, 0) }
    }

    private fun done(categories: PhotoCategorySelectActivity, picker: PhotoImagePickerActivity, pickerIntent: Intent) {
        picker.findViewById<TextView>(R.id.done).performClick()
        // The picker's result code and intent are delivered to the categories under the same
        // intent that started the picker, as the platform would match them.
        shadowOf(categories).receiveResult(pickerIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun twoImagesOfOneDayPickedAreReturnedToTheCaller() {
        val categories = openCategories(false)
        val (picker, pickerIntent) = openFirstGroup(categories, R.id.tab_day)
        // The day tab's first group is the latest day, which has two photos.
        assertEquals(2, pickerAdapter(picker).count)
        tap(picker, 0, 1)
        done(categories, picker, pickerIntent)

        assertEquals(Activity.RESULT_OK, shadowOf(categories).resultCode)
        // The categories screen finishes once it has passed the result on.
        assertEquals(true, categories.isFinishing)
        // Compared as a set, so the order of selection does not matter.
        assertEquals(setOf("1.jpg", "2.jpg"), PhotoImagePickerActivity.selectedAssets.map { it.filename }.toSet())
    }

    // The month tab's first group is May 2024 (two photos), the year tab's first row 2024 (three).
    @Test
    fun monthAndYearTabsGroupThePhotosByMonthAndYear() {
        val categories = openCategories(false)
        assertEquals(2, pickerAdapter(openFirstGroup(categories, R.id.tab_month).first).count)
        categories.findViewById<RadioButton>(R.id.tab_year).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val years = categories.findViewById<ListView>(R.id.list_view)
        // The year tab's list holds the years directly, so the click goes to the outer list rather
        // than to an inner group list.
        years.performItemClick(years.adapter.getView(0, null, years), 0, 0)
        val picker = Robolectric.buildActivity(PhotoImagePickerActivity::class.java, shadowOf(categories).nextStartedActivityForResult.intent).setup().get()
        assertEquals(3, pickerAdapter(picker).count)
    }

    @Test
    fun coverModeKeepsOneImageOnly() {
        val categories = openCategories(true)
        val (picker, pickerIntent) = openFirstGroup(categories, R.id.tab_day)
        // Cover mode shows none chosen out of a limit of one.
        assertEquals("0 / 1枚", picker.findViewById<TextView>(R.id.currentSelectionLabel).text.toString())
        // Two taps in cover mode must still leave exactly one image selected.
        tap(picker, 0, 1)
        done(categories, picker, pickerIntent)

        assertEquals(Activity.RESULT_OK, shadowOf(categories).resultCode)
        assertEquals(1, PhotoImagePickerActivity.selectedAssets.size)
    }

    @Test
    fun fileWithARefusedExtensionIsLeftOut() {
        val categories = openCategories(false)
        // Folder b is the second: folders come in the order of their newest image.
        categories.findViewById<RadioButton>(R.id.tab_folder).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val folders = categories.findViewById<ListView>(R.id.list_view)
        // Position 1 opens folder b.
        folders.performItemClick(folders.adapter.getView(1, null, folders), 1, 0)
        val pickerIntent = shadowOf(categories).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(PhotoImagePickerActivity::class.java, pickerIntent).setup().get()
        val adapter = pickerAdapter(picker)
        val grid = picker.findViewById<GridViewWithHeaderAndFooter>(R.id.gridview)
        for (i in 0 until adapter.count) adapter.getView(i, null, grid)
        settle(30)
        // The gif is found by file name rather than by position, so the order of the cells does
        // not matter.
        val gif = (0 until adapter.count).first { (adapter.getItem(it) as PhotoImagePickerAdapter.PhotoCellData).thumbnailImageAsset.filename == "5.gif" }
        assertFalse((adapter.getItem(gif) as PhotoImagePickerAdapter.PhotoCellData).canSelect)

        // Every cell is tapped, the refused one included; it must not be selected, so 4.png is the
        // only file returned.
        tap(picker, *(0 until adapter.count).toList().toIntArray())
        done(categories, picker, pickerIntent)
        assertEquals(listOf("4.png"), PhotoImagePickerActivity.selectedAssets.map { it.filename })
    }
}
