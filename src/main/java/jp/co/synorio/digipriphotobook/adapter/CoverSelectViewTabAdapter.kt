/*
 * Pages the cover editor between two tabs, each a CoverSelectViewTabFragment built for its
 * position. setTabTitles swaps TAB_TITLES by course and blanks the second title unless the course
 * is yokubari, so the page count stays two either way. getStampSelectView reaches the second
 * page's fragment through instantiateItem and casts that fragment's root view to StampSelectView.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import jp.co.synorio.digipriphotobook.commonControl.StampSelectView
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.fragment.CoverSelectViewTabFragment

/**
 * 表紙の選択Tabアダプタ
 */
class CoverSelectViewTabAdapter(
    fm: FragmentManager,
    val activity: AppCompatActivity,
    val viewPager: ViewPager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var TAB_TITLES = arrayOf("表紙デザイン", "スタンプ")

    var delegate: CoverPageEditToolBarDelegate? = null

    fun getStampSelectView(): StampSelectView? {
        // Gives null when the fragment has no view yet; any other root view type makes the cast
        // fail.
        return findFragmentByPosition(1)?.view as StampSelectView?
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }

    override fun getItem(position: Int): Fragment {
        return CoverSelectViewTabFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> TAB_TITLES[position]
            1 -> TAB_TITLES[position]
            else -> ""
        }
    }

    private fun findFragmentByPosition(position: Int): Fragment? {
        // FragmentPagerAdapter returns the fragment it already holds for this position, or adds a
        // new one from getItem.
        return this.instantiateItem(viewPager, position) as Fragment?
    }

    fun setTabTitles(cource: Cource) {
        if (cource == Cource.yokubari) {
            TAB_TITLES = arrayOf("表紙デザイン", "スタンプ")
        } else {
            // Keeps two entries, so getCount still gives 2 and the stamp page stays reachable.
            TAB_TITLES = arrayOf("表紙デザイン", "")
        }
    }
}
