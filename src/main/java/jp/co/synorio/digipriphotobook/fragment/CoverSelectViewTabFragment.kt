/*
 * Chooses which selector view to show from a tab type written into the arguments by newInstance:
 * position 0 gives a DesignSelectView, position 1 a StampSelectView, and any other position no
 * view at all. The fragment must be made through newInstance, because onCreateView reads the
 * arguments with !! and throws if they are missing.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import jp.co.synorio.digipriphotobook.commonControl.DesignSelectView
import jp.co.synorio.digipriphotobook.commonControl.StampSelectView

class CoverSelectViewTabFragment : NavHostFragment() {
    companion object {
        private val ARGS_NAME_1 = "TYPE"
        private val TYPE1 = "DESIGN"
        private val TYPE2 = "STAMP"

        fun newInstance(position: Int): CoverSelectViewTabFragment {
            val fragment = CoverSelectViewTabFragment()
            val args = Bundle()
            // Any position other than 0 or 1 stores a value matching neither type, so onCreateView
            // later returns null.
            val aString: String = when (position) {
                0 -> TYPE1
                1 -> TYPE2
                else -> ""
            }
            args.putString(ARGS_NAME_1, aString)
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val tabType = arguments!!.getString(ARGS_NAME_1)
        return if (tabType == TYPE1) {
            val context: Context = this.context!!
            val view = DesignSelectView(context)
            // The design view gets the parent fragment manager, while the stamp view below gets
            // this fragment's child manager.
            view.setSupportFragmentManager(parentFragmentManager)
            view
        } else if (tabType == TYPE2) {
            val context: Context = this.context!!
            val view = StampSelectView(context)
            view.setSupportFragmentManager(childFragmentManager)
            view
        } else {
            // With no view returned, this tab shows no content.
            null
        }
    }
}
