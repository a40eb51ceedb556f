/*
 * Creates one InsideTabFragment page per layout category, with titles from the category names.
 * Each page receives only its index, passed in the argsPosition argument.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import jp.co.synorio.digipriphotobook.fragment.InsideTabFragment
import jp.co.synorio.digipriphotobook.model.LayoutData

class InsideTabAdapter (fm: FragmentManager, private val context: Context)
    : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var layoutCategories: List<LayoutData.layoutDataCategory> =  ArrayList()
        set(value) {
            field = value
            // Only assigning a new list refreshes the pager; changing the same list in place does
            // not trigger this.
            notifyDataSetChanged()

        }


    override fun getItem(position: Int): Fragment {

        val fragment = InsideTabFragment()
        val args = Bundle()
        // The fragment receives the index, not the category object.
        args.putInt("argsPosition", position)
        fragment.arguments = args
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return layoutCategories[position].name
    }

    override fun getCount(): Int {
        return layoutCategories.size
    }

    fun makeFragmentName(viewId: Int, id: Long): String {
        return "android:switcher:$viewId:$id"
    }

    /**
     * POSITION_NONE makes each notifyDataSetChanged drop and recreate every page, so pages never
     * outlive a replaced category list.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
