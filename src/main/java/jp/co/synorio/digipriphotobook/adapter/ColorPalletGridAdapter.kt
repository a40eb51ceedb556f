package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.google.android.material.button.MaterialButton

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor

/**
 * カラーピッカーアダプター
 */
class ColorPalletGridAdapter(
    context: Context,
    private val layoutId: Int,
    private val contentResolver: ContentResolver,
    selectedIndex: Int
) : BaseAdapter() {
    inner class ViewHolder {
        lateinit var cell: MaterialButton
    }
    var selectedIndex: Int = selectedIndex
        set(index) {
            field = index
        }

    private var mOnItemClickListener: ((View, Int) -> Unit)? = null

    private val views: MutableList<MaterialButton> = ArrayList()

    override fun getCount(): Int {
        return CommonData.colorList.size
    }

    override fun getItem(position: Int): Any {
        return CommonData.colorList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view: View
        if (convertView == null) {
            // A cell's background color is set only when its view is first inflated, so a recycled
            // view keeps the color of the position it was created for.
            view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            holder = ViewHolder()
            holder.cell = view.findViewById(R.id.color_pallet_cell)
            holder.cell.setBackgroundColor(CommonData.colorList[position] as Int)
            // Every inflated cell is kept here in creation order, so select() matches cells to
            // colors by index.
            views.add(holder.cell)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        // Cells are only ever checked here, never unchecked; clearing the old selection is left to
        // select().
        if (position == selectedIndex) {
            holder.cell.isChecked = true
        }

        holder.cell.setOnClickListener { v: View ->
            selectedIndex = position
            mOnItemClickListener?.invoke(v,position)
        }

        return view
    }

    fun setOnItemClickListener(listener: (View, Int) -> Unit) {
        this.mOnItemClickListener = listener
    }

    fun select(color: FixedTextColor) {
        // The index from toIndex() is assumed to be a position in CommonData.colorList.
        selectedIndex = color.toIndex()
        views.forEachIndexed { i, o ->
            o.isChecked = (i == selectedIndex)
        }
    }

}
