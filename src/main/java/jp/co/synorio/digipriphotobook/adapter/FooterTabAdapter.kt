/*
 * Builds a two-page footer pager: a layout tab and a second tab. The top-level TAB_TITLES array
 * supplies both the titles and the choice of fragment to create. setTabTitles swaps that array by
 * Cource, giving yokubari a stamp tab and any other course an empty-titled one.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.fragment.ContentPageLayoutTabFragment
import jp.co.synorio.digipriphotobook.fragment.ContentPageStampTabFragment

/**
 * File-level, so every FooterTabAdapter instance shares it and setTabTitles changes it for all of
 * them.
 */
private var TAB_TITLES = arrayOf(
    R.string.tab_name_layout,
    R.string.tab_name_stamp
    )

class FooterTabAdapter (fm: FragmentManager, private val context: Context)
    : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Any title other than the layout one, including tab_name_empty, yields the stamp
        // fragment.
        return if (TAB_TITLES[position] == R.string.tab_name_layout) {
            ContentPageLayoutTabFragment()
        } else {
            // stamp
            ContentPageStampTabFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }

    // Builds the same tag FragmentPagerAdapter gives the fragments it adds, so callers can find a
    // live page by tag; view id 5 and item id 1 give android:switcher:5:1.
    fun makeFragmentName(viewId: Int, id: Long): String {
        return "android:switcher:$viewId:$id"
    }

    fun setTabTitles(cource: Cource) {
        if (cource == Cource.yokubari) {
            TAB_TITLES = arrayOf(
                R.string.tab_name_layout,
                R.string.tab_name_stamp
            )
        } else {
            TAB_TITLES = arrayOf(
                R.string.tab_name_layout,
                R.string.tab_name_empty
            )
        }
    }
}
