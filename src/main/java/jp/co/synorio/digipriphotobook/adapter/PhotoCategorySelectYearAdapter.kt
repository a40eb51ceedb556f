/*
 * Fills a list of year rows, each showing the year label and a thumbnail of that year's last photo
 * asset over a background image 20 pixels larger in each dimension. getView reuses rows through a
 * ViewHolder kept in the view tag and sizes both images from imageViewWidth and imageViewHeight.
 * It takes the thumbnail from a small position-keyed cache, or loads it on an IO coroutine and
 * sets it on the main thread.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.LruCache

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.max

class PhotoCategorySelectYearAdapter(context: Context, contentResolver: ContentResolver, categoryList: ArrayList<ListItem>) :
    BaseAdapter() {
    var isSinglePhotoSelectMode = false

    var categoryList: ArrayList<ListItem>

    /**
     * Holds at most 10 bitmaps keyed by row position. Without a custom sizeOf, each entry counts
     * as one, so evicted rows are loaded again.
     */
    private val memoryCache: LruCache<Int, Bitmap> = LruCache(10)

    var context: Context

    var layoutInflater: LayoutInflater

    /**
     * Starts at 1x1 from the default dimensions and is recomputed only when imageViewWidth or
     * imageViewHeight is set.
     */
    var thumbnailSize: CGSize

    var imageViewWidth = 1f
        set(value) {
            field = value
            initThumbnailSize()
        }

    var imageViewHeight = 1f
        set(value) {
            field = value
            initThumbnailSize()
        }

    /**
     * One row: the year text, shown as given, and the assets of that year, of which only the last
     * is drawn.
     */
    class ListItem(year: String, photoAssets: List<PHAsset>) {
        val m_year: String = year
        val m_photoAssets: List<PHAsset> = photoAssets
    }

    override fun getCount(): Int {
        return categoryList.size
    }

    override fun getItem(position: Int): Any {
        return categoryList[position]
    }

    /**
     * Every row reports id 0, so ids do not tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView

        val holder : ViewHolder

        // A null convertView means a new row is inflated and its child views are looked up once.
        // Recycled rows get the holder back from the tag.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.photo_category_select_year_item, parent, false)
            holder = ViewHolder()
            holder.m_tv_year = view.findViewById<View>(R.id.tv_year) as TextView
            holder.m_iv_photo = view.findViewById<View>(R.id.iv_photo) as ImageView
            holder.m_background_image = view.findViewById(R.id.background_image)
            view.tag = holder
        } else {
            holder = convertView!!.tag as ViewHolder
        }


        holder.m_tv_year!!.text = categoryList[position].m_year

        var layoutParams = holder.m_background_image!!.layoutParams
        // Sizes truncate toward zero. For example, a width of 150.7 gives a photo view of 150 and
        // a background of 170.
        layoutParams.width = imageViewWidth.toInt() + 20
        layoutParams.height = imageViewHeight.toInt() + 20
        holder.m_background_image!!.layoutParams = layoutParams

        layoutParams = holder.m_iv_photo!!.layoutParams
        layoutParams.width = (imageViewWidth).toInt()
        layoutParams.height = (imageViewHeight).toInt()
        holder.m_iv_photo!!.layoutParams = layoutParams
        // Clearing the old bitmap and tagging the view with this position keep a recycled row from
        // showing another year's thumbnail while the load runs.
        holder.m_iv_photo!!.setImageDrawable(null)
        holder.m_iv_photo!!.tag = position


        var image = memoryCache[position]
        if (image == null) {
            // Load the thumbnail of the last photo in the background, then cache and show it on the main thread
            GlobalScope.launch(Dispatchers.IO) {
                // Each item needs at least one asset, as last() throws on an empty list. The
                // request uses the view size, not thumbnailSize.
                image = Common.requestThumbnailImage(categoryList[position].m_photoAssets.last(), CGSize(imageViewWidth, imageViewHeight),false )
                withContext(Dispatchers.Main) {
                    // A null result caches nothing, so the row stays blank until a later getView
                    // tries again.
                    val loaded = image ?: return@withContext
                    memoryCache.put(position, loaded)
                    // The holder may have been recycled for another row by the time the load
                    // finishes. The bitmap is only set if the view still shows this position.
                    if (holder.m_iv_photo!!.tag == position) holder.m_iv_photo!!.setImageBitmap(loaded)
                }
            }
        } else {
            holder.m_iv_photo!!.setImageBitmap(image)
        }

        return view!!
    }

    init {
        this.categoryList = categoryList
        this.context = context
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        thumbnailSize = CGSize(imageViewWidth, imageViewHeight)
    }

    // Scales the view size so that its shorter side reaches 500
    private fun initThumbnailSize(){
        // For example, a 200x100 view gives max(5, 2.5) = 5 and a 1000x500 thumbnail size.
        val zoom = max(500f / imageViewHeight, 500f / imageViewWidth)
        thumbnailSize = CGSize(imageViewWidth * zoom, imageViewHeight * zoom)
    }

    /**
     * Keeps a row's three child views so getView does not repeat findViewById.
     */
    inner class ViewHolder {

        var m_tv_year: TextView? = null
        var m_iv_photo: ImageView? = null
        var m_background_image: ImageView? = null
    }
}
