/*
 * Shows a LayoutSelectView as the whole fragment view and forwards each layout choice (element
 * data id plus target page side) through a delegate to the listener set with
 * setOnLayoutSelectListener. Layout categories come from a PageLayoutViewModel taken from the
 * activity's store, so other users of that store share it, and each update is pushed into the
 * view's tab adapter. onDestroyView clears the delegate, adapter and view model, so a listener
 * must be set again after the view is recreated.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import jp.co.synorio.digipriphotobook.commonControl.LayoutSelectView
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter

class ContentPageLayoutTabFragment : Fragment() {
    var viewModel: PageLayoutViewModel? = null
    private var mLayoutSelectViewDelegate: LayoutSelectViewDelegate? = null

    var tabAdapter: PagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Throws if the fragment is not attached to a context.
        val context: Context = this.context!!
        val view = LayoutSelectView(context)
        view.supportFragmentManager = parentFragmentManager
        // The delegate is looked up when a layout is picked, not here, so a listener set after the
        // view exists still gets selections; with no delegate the choice is dropped.
        view.setOnLayoutSelectListener { elementsDataId, toPage ->
            mLayoutSelectViewDelegate?.didSelectLayout(elementsDataId, toPage)
        }
        val activity = this.activity
        if (activity != null) {
            // If the fragment has no activity, no view model is fetched and no categories are
            // observed.
            viewModel = ViewModelProvider(activity.viewModelStore, defaultViewModelProviderFactory).get(PageLayoutViewModel::class.java)
            // Tied to viewLifecycleOwner, so updates stop when this view is destroyed; they are
            // skipped while the view has no tab adapter.
            viewModel!!.layoutCategories.observe(viewLifecycleOwner) { categories ->
                view.tabAdapter?.layoutCategories = categories
            }
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.mLayoutSelectViewDelegate = null
        this.tabAdapter = null
        this.viewModel = null
    }

    fun refreshTab() {
        // Requires tabAdapter to be set; the !! throws when it is null, including after
        // onDestroyView.
        tabAdapter!!.notifyDataSetChanged()
    }

    fun setOnLayoutSelectListener(listener: ((elementsDataId: String, toPage: PageSideType) -> Unit)) {
        this.mLayoutSelectViewDelegate = object: LayoutSelectViewDelegate {
            override fun didSelectLayout(
                elementsDataId: String,
                toPage: PageSideType
            ) {
                listener(elementsDataId, toPage)
            }

        }
    }
}
