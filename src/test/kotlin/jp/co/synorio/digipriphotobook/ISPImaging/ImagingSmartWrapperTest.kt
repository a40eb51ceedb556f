package jp.co.synorio.digipriphotobook.ISPImaging

import android.graphics.Bitmap
import android.graphics.Color
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImagingSmartWrapperTest {

    private fun filtered(photo: Bitmap, skinCorrect: Int, brightness: Int, tint: Int): Bitmap {
        var result: Bitmap? = null
        runBlocking {
            ImagingSmartWrapper.bihadaImage(photo, skinCorrect, brightness, tint,
                object : ImagingSmartWrapper.OnCompleteListener {
                    override fun onComplete(image: Bitmap) {
                        result = image
                    }
                },
                object : ImagingSmartWrapper.OnErrorListener {
                    override fun onError() = fail("skin filter failed")
                })
        }
        return result!!
    }

    @Test
    fun skinCorrectionChangesThePixelsByItsSettings() {
        // skin with a fine grain: neighbours differ a little
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        for (y in 0 until 8) for (x in 0 until 8) {
            photo.setPixel(x, y, if ((x + y) % 2 == 0) Color.rgb(200, 150, 120) else Color.rgb(210, 160, 130))
        }
        val grain = photo.getPixel(3, 3)

        val smoothed = filtered(photo, 1, 3, 3).getPixel(3, 3)
        assertNotEquals(grain, smoothed)
        assertTrue(Color.red(smoothed) in 201..209)

        val brighter = filtered(photo, 1, 5, 3).getPixel(3, 3)
        assertTrue(Color.red(brighter) > Color.red(smoothed))
        assertTrue(Color.green(brighter) > Color.green(smoothed))
        assertTrue(Color.blue(brighter) > Color.blue(smoothed))

        // tint, not brightness: red against blue, green kept
        val warmer = filtered(photo, 1, 3, 5).getPixel(3, 3)
        assertTrue(Color.red(warmer) > Color.red(smoothed))
        assertEquals(Color.green(smoothed), Color.green(warmer))
        assertTrue(Color.blue(warmer) < Color.blue(smoothed))

        // without skin correction the photo stays as it is, and the caller's bitmap is never changed
        assertEquals(grain, filtered(photo, 0, 5, 5).getPixel(3, 3))
        assertEquals(grain, photo.getPixel(3, 3))
    }
}
