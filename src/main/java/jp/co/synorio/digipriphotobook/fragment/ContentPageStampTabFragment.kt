/*
 * Shows a StampSelectView and relays each stamp choice (id, master element and image, any of which
 * may be null) through a delegate to the listener set with setOnStampSelectListener. The
 * PageStampViewModel is scoped to this fragment alone, and the view receives the child fragment
 * manager.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import jp.co.synorio.digipriphotobook.commonControl.StampSelectView
import jp.co.synorio.digipriphotobook.model.stampMasterElem
import jp.co.synorio.digipriphotobook.viewModel.PageStampViewModel

class ContentPageStampTabFragment : Fragment() {
    private var viewModel: PageStampViewModel? = null

    private var mStampSelectViewDelegate: StampSelectViewDelegate? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Taken from this fragment's own store, so it is not shared with the activity or sibling
        // fragments and lives as long as this fragment.
        viewModel = ViewModelProvider(viewModelStore,
            defaultViewModelProviderFactory
        )[PageStampViewModel::class.java]

        val context: Context = this.context!!
        val view = StampSelectView(context)
        view.setSupportFragmentManager(childFragmentManager)
        // The delegate is read at selection time, so a listener set later still applies; with
        // none, the choice is ignored.
        view.setOnStampSelectListener { stampId, stampElem, image ->
            mStampSelectViewDelegate?.didSelectLayout(stampId, stampElem, image)
        }
        return view
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    fun setOnStampSelectListener(listener: ((stampId: Int?, stampElem: stampMasterElem?, image: Bitmap?) -> Unit)) {
        this.mStampSelectViewDelegate = object: StampSelectViewDelegate {
            override fun didSelectLayout(stampId: Int?, stampElem: stampMasterElem?, image: Bitmap?) {
                listener(stampId, stampElem, image)
            }

        }
    }
}
