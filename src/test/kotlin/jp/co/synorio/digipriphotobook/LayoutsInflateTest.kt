package jp.co.synorio.digipriphotobook

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

// Inflates every layout of src/main/res/layout under the app theme, until each screen's own test inflates its layout.
@RunWith(RobolectricTestRunner::class)
class LayoutsInflateTest {

    @Test
    fun everyLayoutInflatesAndTheToolbarsHoldTheirDoneItems() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        val failures = names.mapNotNull { name ->
            val id = context.resources.getIdentifier(name, "layout", context.packageName)
            try {
                inflater.inflate(id, FrameLayout(context), false)
                null
            } catch (e: Exception) {
                "$name: ${generateSequence<Throwable>(e) { it.cause }.last()}"
            }
        }
        assertEquals(emptyList<String>(), failures)

        val photoEdit = inflater.inflate(R.layout.activity_photo_edit, null)
        assertNotNull(photoEdit.findViewById<Toolbar>(R.id.app_tool_bar)!!.menu.findItem(R.id.photo_edit_end))
        val textEdit = inflater.inflate(R.layout.activity_text_edit_view, null)
        assertNotNull(textEdit.findViewById<Toolbar>(R.id.app_tool_bar)!!.menu.findItem(R.id.text_edit_end))
    }
}
