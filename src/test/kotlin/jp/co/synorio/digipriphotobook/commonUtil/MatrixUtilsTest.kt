/*
 * Checks the scale that MatrixUtils.getInscribeMatrix gives when a photo must cover a wider frame.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Matrix
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MatrixUtilsTest {

    @Test
    fun photoSmallerThanItsFrameIsEnlargedToCoverIt() {
        val frame = CGRect(0f, 0f, 200f, 100f)
        val photo = CGRect(0f, 0f, 100f, 100f)
        val m = MatrixUtils.getInscribeMatrix(frame, photo, CGPoint(0f, 0f), Matrix())
        val v = FloatArray(9).also { m.getValues(it) }
        // Covering a 200×100 frame with a 100×100 photo needs the larger ratio, max(200/100,
        // 100/100) = 2, on both axes.
        assertEquals(2f, v[Matrix.MSCALE_X], 1e-4f)
        assertEquals(2f, v[Matrix.MSCALE_Y], 1e-4f)
    }
}
