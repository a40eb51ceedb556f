package jp.co.synorio.digipriphotobook.commonControl

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpDialogTest {

    @Test
    fun pagerShowsTheCodesPagesAndTheIndicatorFollowsIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = HelpDialog(activity, HelpDialogCode.DeleteDeformation)
        dialog.show()
        val pager = dialog.findViewById<ViewPager>(R.id.viewpager)
        val indicator = dialog.findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(4, indicator.count)
        pager.currentItem = 2
        assertEquals(2, indicator.selection)
    }
}
