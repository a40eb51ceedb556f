/*
 * Shows each entry of fixedFontList as a radio-button row drawn in its own typeface, and tracks
 * one checked row. onBindViewHolder fills a row and makes a row click act as a radio-button click.
 * It also records the holder in boundViewHolder under its position. When a button becomes checked,
 * its listener updates mSelectedPosition and calls the callback given to setOnItemClickListener.
 * select() changes the choice from outside by rechecking the holders still in boundViewHolder, and
 * rows bound later read their state from mSelectedPosition.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.fixedFontList

class FixedFontListRecyclerViewAdapter : RecyclerView.Adapter<FixedFontListRecyclerViewAdapter.ViewHolder>() {

    /**
     * -1 means no choice has been made yet, and binding then shows row 0 as checked by default.
     */
    private var mSelectedPosition = -1
    private var mOnItemClickListener: ((ViewHolder) -> Unit)? = null
    private val boundViewHolder = HashMap<Int, ViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        val view: View = layoutInflater.inflate(R.layout.recycler_view_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fixedFontList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val list = fixedFontList
        val struct = list[position]

        holder.radioButton.text = struct.name
        holder.radioButton.typeface = struct.font.typeface
        holder.itemView.tag = struct
        // With no selection, row 0 is drawn checked but mSelectedPosition stays -1 until a checked
        // event or select() sets it.
        if (mSelectedPosition == -1 && position == 0) {
            holder.radioButton.isChecked = true
        } else {
            holder.radioButton.isChecked = (mSelectedPosition == position)
        }
        holder.radioButton.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // layoutPosition is read when the event fires, so a holder rebound to another row
                // reports the row it shows now, not the position captured at bind.
                mSelectedPosition = holder.layoutPosition
                mOnItemClickListener?.let {
                    it(holder)
                }
            }
        }

        holder.itemView.setOnClickListener {
            holder.radioButton.performClick()
        }
        // Keyed by position, so a later bind of another holder at the same position replaces the
        // entry.
        boundViewHolder[position] = holder
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Drops the recycled holder so select() stops changing its radio button.
        val position = holder.adapterPosition
        boundViewHolder.remove(position)
    }

    fun setOnItemClickListener(listener: (ViewHolder) -> Unit) {
        mOnItemClickListener = listener
    }

    /**
     * toIndex() gives the list position of the font. Setting isChecked to true on a bound button
     * fires its checked listener, which also reports to the item-click callback. Unbound rows pick
     * up the choice from mSelectedPosition when they are bound.
     */
    fun select(font: FixedFont) {
        mSelectedPosition = font.toIndex()
        for (holder in boundViewHolder) {
            holder.value.radioButton.isChecked = (holder.key == mSelectedPosition)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radioButton: RadioButton = itemView.findViewById(R.id.rb_font_list_item) as RadioButton
    }
}
