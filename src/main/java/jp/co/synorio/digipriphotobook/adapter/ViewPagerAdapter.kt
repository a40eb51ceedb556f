/*
 * Feeds a ViewPager with pages inflated on demand from the given layout resource ids. For the
 * IntroductionPriceList help code, the page is also given a price table: one row for each of four
 * size codes in a fixed order. Each row is filled from the Realm size records, with page counts
 * and their "yokubari" course prices, and IosRealm.close() is called after the rows are built.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.viewpager.widget.PagerAdapter

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.model.sizeListElem

class ViewPagerAdapter(inArray: IntArray, inInflater: LayoutInflater, code: HelpDialogCode? = null): PagerAdapter() {

    private var viewsArray: IntArray = inArray
    private var inflater: LayoutInflater = inInflater
    private var helpDialogCode: HelpDialogCode? = code

    override fun getCount(): Int {
        return viewsArray.size
    }

    /**
     * The page key returned by instantiateItem is the view itself.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated without a parent; container.addView attaches it below.
        val view = inflater.inflate(viewsArray[position], null)
        if (helpDialogCode == HelpDialogCode.IntroductionPriceList) {
            // These casts expect ScrollView > ConstraintLayout > last child LinearLayout > last
            // child TableLayout. Any other layout shape throws ClassCastException.
            val scrollView = view as ScrollView
            val constraintLayout = scrollView.children.first() as ConstraintLayout
            val linearLayout = constraintLayout.children.last() as LinearLayout
            val tableLayout = linearLayout.children.last() as TableLayout

            for (sizeCode in listOf("A6", "A5", "A5SQ", "A4SQ")){
                // Inflating into tableLayout attaches the row and returns the table, so the new
                // row is then read back as the table's last child.
                inflater.inflate(R.layout.price_list_table_row, tableLayout)
                val tableRow = tableLayout.children.last() as TableRow
                val sizeElem = Common.realm.where(sizeListElem::class.java).findAll().filter { it.sizeCode == sizeCode }.firstOrNull()
                // A size code with no record keeps the row template's own text.
                if (sizeElem != null) {
                    (tableRow.getChildAt(0) as TextView).text = sizeElem.sizeName
                    // Entries are in ascending pageCount order. The i-th entry fills the i-th cell
                    // of columns 1 and 2, so the row layout needs at least as many cells as there
                    // are entries.
                    for ((i, p) in sizeElem.pageCountList.sort("pageCount").withIndex()) {
                        val pageCountText = "${p.pageCount}"
                        // first() throws if an entry has no "yokubari" price. For example, a price
                        // of 3000 is shown as "3000円".
                        val yokubariPrice = p.priceByCourse.filter { it.courseCode == "yokubari" }.first().price
                        val yokubariPriceText = "${yokubariPrice}円"
                        (((tableRow.getChildAt(1) as LinearLayout).getChildAt(i)) as TextView).text = pageCountText
                        (((tableRow.getChildAt(2) as LinearLayout).getChildAt(i)) as TextView).text = yokubariPriceText
                    }
                }
            }
            IosRealm.close()
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

    }
}
