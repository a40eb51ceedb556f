/*
 * Builds one tab per design category for either the design select screen or the cover page editor,
 * chosen by which activity is passed as the context. Titles and the count are read from that
 * activity's category list on each call, so the list must be set before the pager asks. Each page
 * is a DesignSelectTabFragment for its position.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import jp.co.synorio.digipriphotobook.activity.CoverPageEditActivity
import jp.co.synorio.digipriphotobook.activity.DesignSelectActivity
import jp.co.synorio.digipriphotobook.fragment.DesignSelectTabFragment

/**
 * デザイン選択画面のカテゴリTabアダプタ
 */
class DesignSelectTabAdapter(
    fm: FragmentManager,
    private val context: Context
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        Log.d("DesignSelectTabAdapter", String.format("getItem. position:%d", position))
        return DesignSelectTabFragment.newInstance(position)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (context is DesignSelectActivity) {
            context.categoryList!![position]
        } else {
            (context as CoverPageEditActivity).designCategoryList!![position]
        }
    }

    override fun getCount(): Int {
        return if (context is DesignSelectActivity) {
            context.categoryList!!.size
        } else {
            (context as CoverPageEditActivity).designCategoryList!!.size
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // Makes the pager rebuild its pages on notifyDataSetChanged, so tabs follow a changed
        // category list.
        return PagerAdapter.POSITION_NONE
    }
}
