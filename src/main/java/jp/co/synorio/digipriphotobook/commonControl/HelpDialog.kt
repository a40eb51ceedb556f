/*
 * Alert dialog that shows paged help for a HelpDialogCode. The code picks a list of layout
 * resources. A ViewPagerAdapter receives that list, the inflater and the code, and a
 * PageIndicatorView bound to the same pager shows the current page. All of this runs once, from
 * init, while the dialog is being constructed.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.app.Activity
import android.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.ViewPagerAdapter
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode

class HelpDialog(activity: Activity, code: HelpDialogCode): AlertDialog(activity) {

    init {
        init(code)
    }
    private fun init(code: HelpDialogCode) {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.view_help_dialog, null)

        // Each code maps to its ordered help pages. Any code not listed falls through to the
        // single security code page.
        val arr = when (code) {
            HelpDialogCode.SecurityCode -> intArrayOf(R.layout.view_security_code)
            HelpDialogCode.IntroductionPriceList -> intArrayOf(R.layout.view_introduction_price_list)
            HelpDialogCode.DesignUpSell -> intArrayOf(R.layout.view_desgin_up_sell)
            // Four pages in this order: photo swap, delete deformation, automatic stuffing,
            // cutting line.
            HelpDialogCode.DeleteDeformation -> intArrayOf(R.layout.view_photo_swap, R.layout.view_delete_deformation, R.layout.view_automatic_stuffing, R.layout.view_cutting_line)
            HelpDialogCode.PageExchange -> intArrayOf(R.layout.view_page_exchange, R.layout.view_change_number_of_pages)
            else -> intArrayOf(R.layout.view_security_code)
        }

        val viewpager : ViewPager = view.findViewById(R.id.viewpager)
        val adapter = ViewPagerAdapter(arr, layoutInflater, code)
        viewpager.adapter = adapter
        // Bound after the adapter is set, so the indicator knows how many pages there are.
        view.findViewById<PageIndicatorView>(R.id.pageIndicatorView).setViewPager(viewpager)

        this.setView(view)

        // The window is taken with !!, so construction throws if the dialog has no window at this
        // point.
        window!!.setBackgroundDrawable(context.getDrawable(R.drawable.popup_bg))
    }
}
