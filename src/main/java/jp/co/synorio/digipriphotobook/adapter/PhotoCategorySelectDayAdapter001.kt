/*
 * Shows a list of years, each row holding a year label and a nested ListView of that year's photos
 * driven by its own PhotoCategorySelectDayAdapter002. Each year's child adapter is cached by row
 * position, and the selection mode and container sizes are copied onto it every time the row is
 * bound. Taps inside a nested list are passed on to one registered listener together with the year
 * row's position. The host registers the listener and sets the mode and sizes, and calls
 * notifyDataSetChanged after changing categoryList.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import java.util.ArrayList
import java.util.HashMap

import jp.co.synorio.digipriphotobook.R

class PhotoCategorySelectDayAdapter001(
        var context: Context,
        contentResolver: ContentResolver,
        var categoryList: ArrayList<PhotoCategorySelectDayAdapter001.ListItem>
) : BaseAdapter() {

    /**
     * Maps an outer row position to the child adapter built for it; filled lazily in getView and
     * emptied by notifyDataSetChanged.
     */
    val adapterList: HashMap<Int, PhotoCategorySelectDayAdapter002>
    var layoutInflater: LayoutInflater

    ///////////////////////////////////////////////////////////////////////////
    // ネストしたリストの項目クリック通知先
    ///////////////////////////////////////////////////////////////////////////
    private var mNestedItemClickListener: OnNestedItemClickListener? = null

    ///////////////////////////////////////////////////////////////////////////
    // 画像1枚だけのモード
    ///////////////////////////////////////////////////////////////////////////
    var isSinglePhotoSelectMode = false

    ///////////////////////////////////////////////////////////////////////////
    // 子アダプターに渡す画像コンテナのサイズ
    ///////////////////////////////////////////////////////////////////////////
    var imageViewContainerWidth: Float = 0.toFloat()
    var imageViewContainerHeight: Float = 0.toFloat()
    var yearHeight: Int? = null

    init {
        this.adapterList = HashMap()

        // The inflater comes from the supplied context and is used to inflate every year row.
        this.layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * One year row: the label shown in tv_year and the photo items handed unchanged to that year's
     * child adapter.
     */
    class ListItem(
            val m_year: String,
            val m_listData: ArrayList<PhotoCategorySelectDayAdapter002.ListItem>
    )

    override fun getCount(): Int {
        return this.categoryList.size
    }

    override fun getItem(position: Int): Any {
        return this.categoryList[position]
    }

    /**
     * Every row reports id 0, so row ids cannot tell years apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun notifyDataSetChanged() {
        // Emptied before super.notifyDataSetChanged so that the getView calls the notification
        // triggers find no stale child adapters.
        adapterList.clear()
        super.notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // Inflated rows store their ViewHolder in the tag, so a recycled convertView is expected
        // to have come from this branch.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.photo_category_select_day_item_001, parent, false)

            holder = ViewHolder()
            holder.m_tv_year = view.findViewById(R.id.tv_year)
            holder.m_listView = view.findViewById(R.id.list_view)

            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        ///////////////////////////////////////////////////////////////////////////
        // 年のテキストセット
        ///////////////////////////////////////////////////////////////////////////
        holder.m_tv_year!!.text = categoryList[position].m_year

        ///////////////////////////////////////////////////////////////////////////
        // アダプターからフォルダの画像データ格納用リストにセット
        ///////////////////////////////////////////////////////////////////////////
        var adapter2: PhotoCategorySelectDayAdapter002? = adapterList[position]
        // Child adapters are cached by row position, so each year's list keeps the same adapter
        // object across recycling. The cache is cleared in notifyDataSetChanged, so a change to
        // categoryList rebuilds each position's adapter from the current m_listData.
        if (adapter2 == null) {
            // For example, with three years, the first bind of position 1 builds an adapter over
            // categoryList[1].m_listData, and later binds of position 1 reuse that object until
            // the cache is cleared.
            adapter2 = PhotoCategorySelectDayAdapter002(context, this.context.contentResolver, this.categoryList[position].m_listData)

            adapterList[position] = adapter2
        }

        // Copied on every bind, so a changed mode or size reaches a cached child adapter the next
        // time its row is bound.
        adapter2.isSinglePhotoSelectMode = this.isSinglePhotoSelectMode
        adapter2.imageViewContainerWidth = this.imageViewContainerWidth
        adapter2.imageViewContainerHeight = this.imageViewContainerHeight

        // Set on each bind because a recycled row's ListView may still hold another year's
        // adapter.
        holder.m_listView!!.adapter = adapter2

        ///////////////////////////////////////////////////////////////////////////
        // クリックリスナーのセット
        ///////////////////////////////////////////////////////////////////////////
        if (holder.m_listView != null) {
            // Replaced on each bind so the captured position matches the year now shown. Tapping
            // the third photo of the second year reports parentPosition 1 and itemPosition 2. The
            // listener field is read at tap time, so registering it after binding still works.
            holder.m_listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, itemPosition, id ->
                if (mNestedItemClickListener != null) {

                    mNestedItemClickListener!!.onItemClick(position,
                            parent,
                            view,
                            itemPosition,
                            id)
                }
            }
        }

        ///////////////////////////////////////////////////////////////////////////
        // 行自体のクリックでは何もしない
        ///////////////////////////////////////////////////////////////////////////
        view.setOnClickListener {  }

        return view!!
    }

    /**
     * Wraps the lambda in an OnNestedItemClickListener; each call replaces the previous listener,
     * so only one receives taps.
     */
    fun setOnNestedItemClickListener(listener: (parentPosition: Int, parent: AdapterView<*>, view: View, position: Int, id: Long) -> Unit) {
        this.mNestedItemClickListener = object : OnNestedItemClickListener {
            override fun onItemClick(parentPosition: Int, parent: AdapterView<*>, view: View, position: Int, id: Long) {
                listener(parentPosition, parent, view, position, id)
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 親の行位置付きで子リストの項目クリックを受け取るリスナー
    ///////////////////////////////////////////////////////////////////////////
    interface OnNestedItemClickListener {
        fun onItemClick(parentPosition: Int, parent: AdapterView<*>, view: View, position: Int, id: Long)
    }

    /**
     * Holds the year label and nested list found in a row, so recycled rows skip findViewById.
     */
    inner class ViewHolder {
        var m_tv_year: TextView? = null
        var m_listView: ListView? = null
    }
}
