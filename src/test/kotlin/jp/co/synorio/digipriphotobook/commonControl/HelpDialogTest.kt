/*
 * Opens a HelpDialog for HelpDialogCode.DeleteDeformation on a bare AppCompatActivity, pages to
 * the fourth page and checks the title of each of the four pages in order.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.TestHost.views
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpDialogTest {

    @Test
    fun pagerShowsTheCodesPagesInOrder() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = HelpDialog(activity, HelpDialogCode.DeleteDeformation)
        dialog.show()
        // Idling the main looper lets the dialog's show and layout run before the pager is read.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = dialog.findViewById<ViewPager>(R.id.viewpager)
        // Paging to the last page makes the pages on the way; the pager keeps every page it made, side by side.
        pager.currentItem = 3
        shadowOf(Looper.getMainLooper()).idle()
        // Children are sorted by their left edge, since the pager's child order need not follow
        // page order; the first TextView of each page gives its title.
        val pages = (0 until pager.childCount).map { pager.getChildAt(it) }.sortedBy { it.left }
        assertEquals(listOf("写真の入れ替え", "削除と変形", "写真の自動配置", "断ち切り線について"),
            pages.map { views(it).filterIsInstance<TextView>().first().text.toString() })
    }
}
