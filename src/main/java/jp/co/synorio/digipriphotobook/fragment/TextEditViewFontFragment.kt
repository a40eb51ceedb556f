package jp.co.synorio.digipriphotobook.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.FixedFontListRecyclerViewAdapter
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FontListStruct
import jp.co.synorio.digipriphotobook.viewModel.TextEditViewModel

/**
 * The font tab of the text editor: lists the fixed fonts and hands the tapped one to the listener
 * the activity sets; the checked row follows the shared TextEditViewModel's fixedFont.
 */
class TextEditViewFontFragment : Fragment() {
    lateinit var viewModel: TextEditViewModel
    private var mOnSelectedFontChanged: ((FontListStruct) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_text_edit_view_font, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.font_list)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = FixedFontListRecyclerViewAdapter()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = view.findViewById<RecyclerView>(R.id.font_list).adapter as FixedFontListRecyclerViewAdapter
        adapter.setOnItemClickListener { holder ->
            mOnSelectedFontChanged?.invoke(holder.itemView.tag as FontListStruct)
        }
        viewModel = ViewModelProvider(requireActivity()).get(TextEditViewModel::class.java)
        viewModel.fixedFont.observe(viewLifecycleOwner, Observer { font: FixedFont? -> adapter.select(font!!) })
    }

    fun setOnSelectedFontChanged(listener: (FontListStruct) -> Unit) {
        mOnSelectedFontChanged = listener
    }
}
