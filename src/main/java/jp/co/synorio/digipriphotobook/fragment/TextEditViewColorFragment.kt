/*
 * Shows a grid of fixed text colors, reports a tapped color through a callback and highlights the
 * color held in a shared TextEditViewModel. onCreateView attaches the adapter. onViewCreated reads
 * that adapter back from the grid, wires taps to it and starts observing the ViewModel.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import jp.co.synorio.digipriphotobook.CustomGridView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.ColorPalletGridAdapter
import jp.co.synorio.digipriphotobook.commonUtil.ColorListStruct
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.fixedTextColorList
import jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel

class TextEditViewColorFragment : Fragment() {
    lateinit var viewModel: TextEditViewModel
    private var mOnSelectedColorChanged: ((ColorListStruct) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(R.layout.fragment_text_edit_view_color, container, false)
        val colorPalletGridAdapter: ColorPalletGridAdapter = ColorPalletGridAdapter(
            context!!,
            R.layout.color_pallet_items,
            context!!.getContentResolver(),
            0
        )
        val gridview: GridView? = view.findViewById<GridView>(R.id.color_pallet_grid)
        gridview!!.setAdapter(colorPalletGridAdapter)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's color_pallet_grid must be a CustomGridView, or this cast throws.
        val adapter: ColorPalletGridAdapter =
            (view.findViewById<View>(R.id.color_pallet_grid) as CustomGridView).adapter as ColorPalletGridAdapter
        adapter.setOnItemClickListener({ view: View, position: Int ->
            val structList =
                fixedTextColorList
            // The tapped position is used directly as an index into fixedTextColorList. The
            // listener field is read at tap time, so a listener set later still takes effect.
            val selectColor = structList[position] as ColorListStruct
            // Callback by color selection
            if (mOnSelectedColorChanged != null) {
                mOnSelectedColorChanged!!.invoke(selectColor)
            }
        })
        val activity = activity
        if (activity != null) {
            // Scoping to the activity's ViewModelStore shares one instance with other fragments of
            // the same activity. If the fragment has no activity here, viewModel stays
            // uninitialized and reading it throws.
            viewModel = ViewModelProvider(
                activity.getViewModelStore(),
                getDefaultViewModelProviderFactory()
            ).get<TextEditViewModel>(
                TextEditViewModel::class.java
            )
            // Using the view lifecycle owner stops updates once the view is destroyed. A null
            // color would throw at the !!.
            viewModel.fixedColor.observe(
                getViewLifecycleOwner(),
                Observer { tempColor: FixedTextColor? -> adapter.select(tempColor!!) })
        }
    }

    fun setOnSelectedColorChanged(listener: (ColorListStruct) -> Unit) {
        mOnSelectedColorChanged = listener
    }
}
