/*
 * Shows one color cell per entry in CommonData.colorList and tracks which cell is checked. getView
 * inflates or reuses a cell, paints it with its color, tags it with its position and checks it
 * only when that position equals selectedIndex. A click stores the position as selectedIndex and
 * passes the view and position to the listener set by setOnItemClickListener. select() takes the
 * index from a FixedTextColor and re-checks every cell inflated so far by comparing tags.
 */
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
    /**
     * Keeps the button found once per inflated view, so a recycled view skips findViewById.
     */
    inner class ViewHolder {
        lateinit var cell: MaterialButton
    }
    /**
     * The setter only stores the value; cells change their check only when getView rebinds them or
     * select() runs.
     */
    var selectedIndex: Int = selectedIndex
        set(index) {
            field = index
        }

    private var mOnItemClickListener: ((View, Int) -> Unit)? = null

    /**
     * Grows by one for each inflated cell and is never cleared.
     */
    private val views: MutableList<MaterialButton> = ArrayList()

    override fun getCount(): Int {
        return CommonData.colorList.size
    }

    override fun getItem(position: Int): Any {
        return CommonData.colorList[position]
    }

    override fun getItemId(position: Int): Long {
        // Every item reports the same id, 0.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view: View
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            holder = ViewHolder()
            holder.cell = view.findViewById(R.id.color_pallet_cell)
            // Every inflated cell is kept here; select() finds each cell's position by its tag.
            views.add(holder.cell)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // A recycled view shows another position, so its color, tag and check are set each time.
        holder.cell.setBackgroundColor(CommonData.colorList[position] as Int)
        holder.cell.tag = position

        // For example, with selectedIndex 3 only the fourth cell is checked.
        holder.cell.isChecked = (position == selectedIndex)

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
        // toIndex must give a position in colorList, because it is matched against the Int tags
        // set in getView.
        selectedIndex = color.toIndex()
        views.forEach { o ->
            o.isChecked = (o.tag == selectedIndex)
        }
    }

}
