/*
 * Builds PrintTestSystem on a fresh install, clicks the view with id back, and checks that one
 * JPEG per page of the asset book is written to outputPath, with a landscape cover.
 */
package jp.co.synorio.digipriphotobook.printTestSystem

import android.graphics.BitmapFactory
import android.widget.TextView
import java.io.File
import jp.co.synorio.digipriphotobook.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class PrintTestSystemTest {
    @Test
    fun printButtonRendersEveryPageOfTheAssetBookOnTheDebugMasterData() {
        // A fresh install: the screen loads the debug master data itself.
        val screen = Robolectric.buildActivity(PrintTestSystem::class.java).setup().get()
        screen.findViewById<TextView>(R.id.back).performClick()
        // The asset book has 20 pages: the cover spread is page001 and the pages page002 to page021.
        val pages = screen.outputPath.listFiles { f -> f.name.endsWith(".jpg") }!!.map { it.name }.sorted()
        // Only .jpg names are kept and sorted, and the !! above fails if outputPath is not a
        // readable directory; %03d pads to three digits, so the names run page001.jpg to
        // page021.jpg.
        assertEquals((1..21).map { "page%03d.jpg".format(it) }, pages)
        val cover = BitmapFactory.decodeFile(File(screen.outputPath, "page001.jpg").path)
        assertTrue(cover.width > cover.height)
    }
}
