package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.userData.TextElementData
import jp.co.synorio.digipriphotobook.userData.TextElementView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// Editing a text frame's text, font and colour, opened as the page editor opens it.
// Native graphics: the frame's width check measures the glyphs.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class TextEditTest {

    // A 300 x 100 text frame of a page, its sizes large 40, medium 30, small 20.
    private fun open(): TextEditViewActivity {
        val element = TextElementView(TextElementData(0, CGRect(0f, 0f, 300f, 100f), PageSideType.both, 40f, 30f, 20f))
        val intent = TextEditViewActivity.createIntent(
            RuntimeEnvironment.getApplication(), 3, element, TextEditType.TextElement, 1f,
            TextElementView.FixedFontSizeValueObject(40f, 30f, 20f)
        )
        return Robolectric.buildActivity(TextEditViewActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun type(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.edit_text).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun done(activity: Activity) {
        activity.findViewById<Toolbar>(R.id.app_tool_bar).menu.performIdentifierAction(R.id.text_edit_end, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun twoLinesInAChosenFontAndColourComeBackToTheEditor() {
        val activity = open()
        type(activity, "春の旅\n京都にて")

        val fonts = activity.findViewById<RecyclerView>(R.id.font_list)
        fonts.findViewHolderForAdapterPosition(FixedFont.mincho.toIndex())!!.itemView.performClick()
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val colours = activity.findViewById<GridView>(R.id.color_pallet_grid)
        colours.getChildAt(FixedTextColor.red.toIndex()).findViewById<View>(R.id.color_pallet_cell).performClick()
        activity.findViewById<View>(R.id.text_alignment_center).performClick()
        done(activity)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals(3, result.getIntExtra(CommonData.TEXT_EDIT_KEY, -1))
        assertEquals("春の旅\n京都にて", result.getStringExtra("TEXT_EDIT_TEXT"))
        assertEquals(FixedFont.mincho.rawValue, result.getStringExtra("TEXT_EDIT_FONT"))
        assertEquals(FontSizeType.medium.rawValue, result.getStringExtra("TEXT_EDIT_SIZE"))
        assertEquals(FixedTextColor.red.rawValue, result.getStringExtra("TEXT_EDIT_COLOR"))
        assertEquals(NSTextAlignment.center.value, result.getIntExtra("TEXT_EDIT_ALIGN", -1))
    }

    @Test
    fun emojiIsRefusedWithTheCodesMessage() {
        val activity = open()
        type(activity, "誕生日🎂")
        done(activity)

        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).resultIntent)
        assertEquals("テキストに絵文字などの\n使用できない文字が含まれています。",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.discription_label).text.toString())
    }

    @Test
    fun textWiderThanTheFrameIsRefusedWithTheCodesMessage() {
        val activity = open()
        type(activity, "あ".repeat(30))
        done(activity)

        assertFalse(activity.isFinishing)
        val message = activity.findViewById<TextView>(R.id.width_over_notification_text)
        assertEquals(View.VISIBLE, (message.parent as View).visibility)
        assertEquals("文字数が多すぎます", message.text.toString())
    }
}
