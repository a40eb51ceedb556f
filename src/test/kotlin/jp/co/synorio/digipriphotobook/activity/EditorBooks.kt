/*
 * Builds a finished book for the editor tests without going through the title screen. write fills
 * MyApp.photoBookSelectionValue and saves generated photos under the album's resizedPicture
 * folder. It then runs PhotoBookDataOutputKanpakeImageFileAsyncTaskLoader on the calling thread,
 * so MyApp.photoBookData and the rendered pages exist when it returns. build starts the app first.
 * doneAndSave presses an editor's done button, opens the overview that starts and presses save,
 * then reads the saved PhotoBook.json. Every book uses the same ALBUM id, so a test sees only the
 * last book written.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import java.io.File
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.TestHost
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// A book built as the title step builds it (its loader writes files/<albumId>/...), without the title screen's
// picking that TestBooks.build goes through.
internal object EditorBooks {
    const val ALBUM = "20260101120000"

    /** Starts the app, then writes the book. */
    fun build(cource: Cource, photos: Int = 20): PhotoBookData {
        TestHost.startApp()
        return write(cource, photos)
    }

    /** The book of `photos` body photos in files/ALBUM, as the loader leaves it in MyApp.photoBookData (the app already started). */
    fun write(cource: Cource, photos: Int = 20, title: String = "Title"): PhotoBookData {
        MyApp.photoBookSelectionValue = PhotoBookSelectionValue().apply {
            pageSizeType = "A5SQ"; this.cource = cource; pageCount = 20; coverDesignId = 1; bodyDesignId = 11
        }
        val dir = File(FileUtils.getTmpPath(), "$ALBUM/resizedPicture")
        fun photo(name: String, i: Int): CGSize {
            // Even-numbered photos are 400x300 and odd ones 300x300, so layouts get both wide and
            // square images; the cover, with i = 0, is 400x300.
            val w = if (i % 2 == 0) 400 else 300
            // Each photo gets its own red value, i * 10, with blue fixed at 200: photo 3 is
            // rgb(30, 100, 200).
            FileUtils.saveImage(Bitmap.createBitmap(w, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(i * 10, 100, 200)) }, File(dir, "$name.jpg"))
            return CGSize(w.toFloat(), 300f)
        }
        val cover = PhotoBookData.Companion.PhotoNameAndSizeObject("cover.jpg", photo("cover", 0))
        val body = ArrayList((1..photos).map {
            // Each body photo's content URI and asset id both come from its number.
            tmpBodyPhotoFileNameAndSizeObject("$it.jpg", photo("$it", it), it, PHAsset(Uri.parse("content://media/$it"), it.toLong()))
        })
        val loader = PhotoBookDataOutputKanpakeImageFileAsyncTaskLoader(MyApp.applicationContext, body,
            MyApp.photoBookSelectionValue, ALBUM, cover,
            title, NSTextAlignment.center, FixedTextColor.fromString("1"), FixedFont.fromString("1"),
            "Sub", NSTextAlignment.center, FixedTextColor.fromString("1"), FixedFont.fromString("1"),
            ALBUM, "/fullImage")
        // loadInBackground is called directly, so it runs on the test thread; check throws
        // IllegalStateException unless it returns true.
        check(loader.loadInBackground() == true)
        return MyApp.photoBookData!!
    }

    /** Taps an editor's done button, then save in the overview it starts; the book's PhotoBook.json in saved/. */
    fun doneAndSave(editor: Activity): JSONObject {
        // Started intents are kept app-wide: the ones before (the pickers') are let go.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        editor.findViewById<TextView>(R.id.done).performClick()
        var intent: Intent? = null
        // Polls until the editor has started an activity; after the clear above, that must be the
        // one done started.
        TestBooks.waitFor { shadowOf(editor).nextStartedActivity?.also { intent = it } != null }
        val overview = Robolectric.buildActivity(PhotobookEditActivity::class.java, intent).setup().windowFocusChanged(true).get()
        overview.findViewById<Button>(R.id.save_button).performClick()
        // The test waits for canTap to become true, which it treats as the end of the save.
        TestBooks.waitFor { overview.canTap }
        return JSONObject(FileUtils.getJsonPath(FileUtils.PhotobookSavePlace.saved, ALBUM).readText())
    }
}
