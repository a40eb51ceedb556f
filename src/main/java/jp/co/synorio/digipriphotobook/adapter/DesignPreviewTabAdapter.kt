/*
 * Serves the preview screen's two fixed tabs, cover design at position 0 and contents design at 1,
 * each a DesignPreviewTabFragment made for its position.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import jp.co.synorio.digipriphotobook.fragment.DesignPreviewTabFragment

/**
 * プレビュー画面のTabアダプタ
 */
class DesignPreviewTabAdapter(
    fm: FragmentManager,
    private val context: Context
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return DesignPreviewTabFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "表紙デザイン"
            1 -> "中身のデザイン"
            else -> ""
        }
    }

    override fun getCount(): Int {
        return 2
    }

    override fun getItemPosition(`object`: Any): Int {
        // On notifyDataSetChanged the pager treats every page as gone and instantiates each one
        // again instead of keeping it in place.
        return PagerAdapter.POSITION_NONE
    }
}
