/*
 * Backs a ListView of fonts from CommonData.fontList, where each pair holds an asset path first
 * and a display name second. getView reuses rows through the ViewHolder tag and loads the sample
 * typeface from that asset path. It draws the row at selectedIndex with the selected background.
 * selectFont repaints the visible rows at once, then stores the position so rows drawn later
 * match.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CommonData

class FontListAdapter(private val context: Context) : BaseAdapter() {
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val fontList = CommonData.fontList

    /**
     * Row that getView highlights; starts at the first font.
     */
    var selectedIndex = 0

    override fun getCount(): Int {
        return fontList.size
    }

    /**
     * Returns the position itself, not the font pair.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var set = convertView
        val holder: ViewHolder
        if (set == null) {
            set = inflater.inflate(R.layout.font_list_item, parent, false)
            holder = ViewHolder()
            holder.nameTextView = set.findViewById(R.id.font_name_text_view) as TextView
            holder.fontTextView = set.findViewById(R.id.font_example_text_view) as TextView
            set.tag = holder
        } else {
            holder = set.tag as ViewHolder
        }
        // The text views are looked up again from the row view rather than read from the holder
        // fields.
        val fontExample = set!!.findViewById(R.id.font_example_text_view) as TextView
        // A new Typeface is created from assets on each getView call for the row.
        fontExample.typeface =
            Typeface.createFromAsset(context.assets, CommonData.fontList[position].first as String)

        val fontName = set.findViewById(R.id.font_name_text_view) as TextView
        fontName.text = CommonData.fontList[position].second

        // The background is set in both cases, so a reused row never keeps an old highlight.
        set.setBackgroundResource(
            if (position == selectedIndex) R.drawable.selected_font_list_image else R.drawable.font_list_image)

        return set
    }

    inner class ViewHolder {
        var nameTextView: TextView? = null
        var fontTextView: TextView? = null
    }

    fun selectFont(position: Int, convertView: View?){
        // convertView must be a row attached to a ListView; a null view throws at !!.
        val listView = convertView!!.parent as ListView
        // getChildAt only covers visible rows, so the loop runs over the visible children.
        for (i in 0 until listView.childCount){
            listView.getChildAt(i).setBackgroundResource(R.drawable.font_list_image)
        }
        // Only the clicked row is highlighted after every visible row is reset.
        convertView.setBackgroundResource(R.drawable.selected_font_list_image)
        selectedIndex = position
    }
}
