/*
 * Two-tab ViewPager adapter for text editing, with a font tab and then a color tab. Tab titles
 * come from the string resources in TAB_TITLES.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import jp.co.synorio.digipriphotobook.R

import jp.co.synorio.digipriphotobook.fragment.TextEditViewColorFragment
import jp.co.synorio.digipriphotobook.fragment.TextEditViewFontFragment

private val TAB_TITLES = arrayOf(
    R.string.tab_name_font,
    R.string.tab_name_color
)

class TextEditViewPagerAdapter(private val context: Context, fm: FragmentManager): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val manager: FragmentManager = fm

    override fun getItem(position: Int): Fragment {
        // The fragment is chosen by the title resource at this position, so reordering TAB_TITLES
        // also reorders the fragments. Any position that is not the font tab gets the color
        // fragment.
        if( TAB_TITLES[position] == R.string.tab_name_font) {
            return TextEditViewFontFragment()
        }
        return TextEditViewColorFragment()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(TAB_TITLES[position])
    }

    // Gives the tag that FragmentPagerAdapter uses for the page with this id.
    fun makeFragmentName(viewId: Int, id: Long): String {
        return "android:switcher:$viewId:$id"
    }

    override fun getCount(): Int {
        // This must equal the size of TAB_TITLES, or getPageTitle indexes past the end of the
        // array.
        return 2
    }

}
