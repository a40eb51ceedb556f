/*
 * Shows one row per year, each holding a year label and a nested ListView of that year's items,
 * which a cached PhotoCategorySelectMonthAdapter002 fills. getView reuses row views through
 * ViewHolder tags, gets or creates the child adapter for the row position, copies the image
 * container size into it, and fixes the nested list's height after layout. Clicks inside any
 * nested list go to the listener set by setOnNestedItemClickListener, together with the outer row
 * position.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import jp.co.synorio.digipriphotobook.R

class PhotoCategorySelectMonthAdapter001(context: Context, contentResolver: ContentResolver, categoryList: ArrayList<ListItem>) : BaseAdapter() {

    var context: Context

    var isSinglePhotoSelectMode: Boolean = false

    //ListViewに表示させるもの
    var categoryList: ArrayList<ListItem>
    //位置ごとの子ListView用アダプター
    val adapterList = HashMap<Int?,PhotoCategorySelectMonthAdapter002>()
    //レイアウトインフレーター
    var layoutInflater: LayoutInflater

    //ネストしたListViewのクリックを呼び出し元へ返す
    interface OnNestedItemClickListener {
        fun onItemClick(parentPosition: Int, parent: AdapterView<*>, view: View, position: Int, id: Long)
    }

    /**
     * Wraps the lambda in an OnNestedItemClickListener; calling again replaces the earlier
     * listener.
     */
    fun setOnNestedItemClickListener(listener: (parentPosition: Int, parent: AdapterView<*>, view: View, position: Int, id: Long) -> Unit) {

        mNestedItemClickListener = object : OnNestedItemClickListener {
            override fun onItemClick(parentPosition: Int, parent: AdapterView<*>, view: View, position: Int, id: Long) {
                listener(parentPosition, parent, view, position, id)
            }
        }
    }

    private var mNestedItemClickListener: OnNestedItemClickListener? = null

    /**
     * Rows use whatever values these fields hold when getView runs, both for the child adapter and
     * for the nested list height.
     */
    var imageViewContainerWidth: Float = 0f
    var imageViewContainerHeight: Float = 0f

    /**
     * Pairs the year label text with the month items that become the child adapter's data.
     */
    class ListItem(year: String, listData: ArrayList<PhotoCategorySelectMonthAdapter002.ListItem>) {
        val m_year:String
        val m_listData:ArrayList<PhotoCategorySelectMonthAdapter002.ListItem>
        init {
            this.m_year = year
            this.m_listData = listData
        }
    }

    init {
        this.context = context
        this.categoryList = categoryList
        this.layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return categoryList.size
    }

    override fun getItem(position: Int): Any {
        return categoryList[position]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup?): View {
        var view = convertView
        var holder: ViewHolder
        if (view == null) {
            view = layoutInflater.inflate(R.layout.photo_category_select_month_item_001, viewGroup, false)
            holder = ViewHolder()
            holder.m_tv_year = view.findViewById<TextView>(R.id.tv_year)
            holder.m_listView = view.findViewById<ListView>(R.id.list_view)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        //年表示
        holder.m_tv_year!!.text = categoryList[position].m_year

        // Keyed by outer position, so scrolling back to a row reuses its adapter; once created, an
        // entry stays for that position for this adapter's lifetime.
        var adapter = adapterList.get(position)
        if (adapter == null) {
            //アダプターがnullの時、初期化する
            adapter = PhotoCategorySelectMonthAdapter002(context!!, context!!.contentResolver, categoryList[position].m_listData)
            adapterList.put(position, adapter)
        }

        adapter!!.imageViewContainerWidth = imageViewContainerWidth
        adapter!!.imageViewContainerHeight = imageViewContainerHeight

        //写真のListViewの高さFix
        holder.m_tv_year!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val viewTreeObserver = holder.m_tv_year!!.viewTreeObserver
                holder.m_listView!!.layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        ((imageViewContainerHeight + holder.m_tv_year!!.height + 30) * categoryList[position].m_listData.size).toInt() + 1)
                // Removing the listener after the first layout pass sets the height once per
                // registration, and each getView call registers a new one.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        holder.m_listView!!.adapter = adapter

        // Captures the outer position so the caller can tell which year's list was clicked; with
        // no listener set, the click is ignored.
        holder.m_listView?.setOnItemClickListener { parent, childItem, childPosition, childId ->
            var listener = mNestedItemClickListener
            listener?.onItemClick(position, parent, childItem, childPosition, childId)
        }

        // Gives the row a click handler that does nothing.
        view.setOnClickListener {
        }
        return view!!
    }

    inner class ViewHolder {
        var m_tv_year: TextView? = null
        var m_listView: ListView? = null
    }

}
