/*
 * Supplies ViewPager tabs for stamp genres, one StampSelectTabFragment per position. Titles and
 * the page count come from the hosting CoverPageEditActivity's stampGenreList when the context is
 * that activity. Otherwise they come from the list loaded through MasterDataDao when the adapter
 * is built.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

import jp.co.synorio.digipriphotobook.activity.CoverPageEditActivity
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.fragment.StampSelectTabFragment

@SuppressWarnings
class StampSelectTabAdapter(fm: FragmentManager, private val context: Context)
    : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**スタンプカテゴリ & スタンプリスト データ*/
    // Daoから取得
    private val stampGenreList = MasterDataDao.getCategoryAndStampList()

    /**各ページで表示するFragmentを返す*/
    override fun getItem(position: Int): Fragment {
        return StampSelectTabFragment.newInstance(position)
    }

    /**各ページのページ名を返す*/
    override fun getPageTitle(position: Int):CharSequence {
        // Both getCount and getPageTitle branch on the same check, so titles are always indexed
        // within the list that gave the count. The !! throws if the activity's list is null.
        if(context is CoverPageEditActivity) {
            return context.stampGenreList!![position]
        } else {
            return stampGenreList[position].genre
        }
    }

    /**ページ数を返す*/
    override fun getCount(): Int {
        if(context is CoverPageEditActivity) {
            return context.stampGenreList!!.size
        }
        else {
            return stampGenreList.size
        }
    }

    fun makeFragmentName(viewId: Int, id: Long): String {
        // Builds the same tag format that FragmentPagerAdapter gives the fragments it adds, so a
        // page's fragment can be found with findFragmentByTag.
        return "android:switcher:$viewId:$id"
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
        // keeping existing fragments.
        return PagerAdapter.POSITION_NONE
    }
}
