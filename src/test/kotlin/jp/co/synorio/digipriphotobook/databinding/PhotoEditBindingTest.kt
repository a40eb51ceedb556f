/*
 * Writes a flat-colored PNG, opens PhotoEditActivity on it, and moves the brightness SeekBar. It
 * checks that the new value reaches PhotoEditViewModel.brightness, that the view model's corrected
 * image becomes the photo shown, and that the label follows. The test reaches the activity's view
 * model through ViewModelProvider(activity).
 */
package jp.co.synorio.digipriphotobook.databinding

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import jp.co.synorio.digipriphotobook.EditingPhotoView
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestBooks
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.activity.PhotoEditActivity
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.viewModel.PhotoEditViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoEditBindingTest {

    @Test
    fun brightnessSeekBarReachesTheViewModelAndTheImage() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.cacheDir, "photo.png")
        file.outputStream().use {
            // A 40×30 bitmap of one color, so the centre pixel before and after differs only by
            // the correction.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(120, 100, 80)) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val intent = PhotoEditActivity.createIntent(
            context, UIImageView(context), null, 0, CGSize(200f, 150f),
            PHAsset(Uri.fromFile(file), file.lastModified()), 1, 3, 3
        )
        val activity = Robolectric.buildActivity(PhotoEditActivity::class.java, intent).setup().get()
        val viewModel = ViewModelProvider(activity).get(PhotoEditViewModel::class.java)
        // single() fails unless R.id.self has exactly one EditingPhotoView child.
        val photoView = activity.findViewById<FrameLayout>(R.id.self).let { self ->
            (0 until self.childCount).map { self.getChildAt(it) }.filterIsInstance<EditingPhotoView>().single()
        }
        // The photo loads asynchronously; waitFor polls until the image is set.
        TestBooks.waitFor(5) { photoView.image != null }
        val before = photoView.image!!
        val seek = activity.findViewById<SeekBar>(R.id.brightness_seek)
        assertEquals(3, seek.progress)

        seek.progress = 5

        assertEquals(5, viewModel.brightness.value)
        // The image is replaced by a new Bitmap, so identity, not equality, is what signals the
        // update.
        TestBooks.waitFor(5) { photoView.image !== before }
        assertSame(viewModel.correctedImage.value, photoView.image)
        val after = photoView.image!!
        // Raising brightness from 3 to 5 must make the centre pixel's red channel larger.
        assertTrue(Color.red(after.getPixel(after.width / 2, after.height / 2)) > Color.red(before.getPixel(before.width / 2, before.height / 2)))
        assertEquals("5", activity.findViewById<TextView>(R.id.brightness_value).text.toString())
    }
}
