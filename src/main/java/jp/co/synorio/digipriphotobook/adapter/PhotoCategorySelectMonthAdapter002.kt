/*
 * Backs a list with one row per month, showing a "month / year" label and a thumbnail of the last
 * asset in that month's photo list. Each row's thumbnail comes from a position-keyed memory cache;
 * on a miss it is requested on an IO coroutine and then set on the main thread. A position tag on
 * the image view lets a recycled row drop a late result. Set the container width and height before
 * rows are drawn, since their setters size the photo views and recompute the requested thumbnail
 * size.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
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

class PhotoCategorySelectMonthAdapter002(
    context: Context,
    contentResolver: ContentResolver,
    categoryList: ArrayList<PhotoCategorySelectMonthAdapter002.ListItem>
) : BaseAdapter() {
    var isSinglePhotoSelectMode = false
    var context: Context = context
    /**
     * Each assignment recomputes thumbnailSize1, so the requested size follows the most recently
     * set container dimensions.
     */
    var imageViewContainerWidth = 1f
        set(p){
            field = p
            initThumbnailSize()
        }

    var imageViewContainerHeight = 1f
        set(p){
            field = p
            initThumbnailSize()
        }

    var categoryList: ArrayList<PhotoCategorySelectMonthAdapter002.ListItem> = categoryList
    var thumbnailSize1 = CGSize()
    var thumbnailSize4 = CGSize()
    /**
     * No sizeOf override, so this holds up to 10 bitmaps by count, keyed by list position rather
     * than by asset.
     */
    private val memoryCache: LruCache<Int, Bitmap> = LruCache(10)

    class ListItem (val m_year: String, val m_month: String, val m_photoList: List<PHAsset>)

    // Scales the container size so that both sides of the thumbnail reach at least 500.
    private fun initThumbnailSize(){
        // Example: width 200 and height 100 give scales 2.5 and 5; the larger one, 5, yields 1000
        // x 500.
        val widthScale = 500f / imageViewContainerHeight
        val heightScale = 500f / imageViewContainerWidth
        val scale = Math.max(widthScale, heightScale)
        thumbnailSize1 =
            CGSize(imageViewContainerWidth * scale,
                imageViewContainerHeight * scale)
    }

    var layoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return categoryList.size
    }

    override fun getItem(position: Int): Any {
        return categoryList[position]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view: View
        var holder: ViewHolder
        // Inflates and caches child lookups only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.photo_category_select_month_item_002, parent, false)
            holder = ViewHolder()
            holder.m_tv_month = view.findViewById<TextView>(R.id.tv_month)
            holder.m_iv_photo1 = view.findViewById<ImageView>(R.id.iv_photo1)
            holder.m_background_image = view.findViewById<ImageView>(R.id.background_image)
            holder.m_month_frame = view.findViewById(R.id.month_frame)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.m_tv_month!!.text = "${categoryList[position].m_month} / ${categoryList[position].m_year}"

        var bgLP = holder.m_background_image!!.layoutParams
        // The background is 20 larger than the photo in each dimension.
        bgLP.width = imageViewContainerWidth.toInt() + 20
        bgLP.height = imageViewContainerHeight.toInt() + 20
        holder.m_background_image!!.layoutParams = bgLP

        var lp = holder.m_iv_photo1!!.layoutParams
        lp.width = imageViewContainerWidth.toInt()
        lp.height = imageViewContainerHeight.toInt()
        holder.m_iv_photo1!!.layoutParams = lp

        // Clears the image first, so a recycled row does not show the previous position's picture
        // while loading.
        holder.m_iv_photo1!!.setImageDrawable(null)
        // Records which position this view now shows; the check after loading compares against it.
        holder.m_iv_photo1!!.tag = position
        var bitmap = memoryCache.get(position)
        if (bitmap == null) {
            // last() throws on an empty m_photoList, so every month must hold at least one asset.
            GlobalScope.launch(Dispatchers.IO) {
                bitmap = Common.requestThumbnailImage(
                    categoryList[position].m_photoList.last(), thumbnailSize1, false
                )
                if (bitmap != null) {
                    // Null results are not cached, so a later getView tries again.
                    memoryCache.put(position, bitmap!!)
                }
                withContext(Dispatchers.Main) {
                    // If the view was recycled for another position meanwhile, the bitmap stays
                    // cached but is not shown here.
                    if (holder.m_iv_photo1!!.tag == position) {
                        holder.m_iv_photo1!!.setImageBitmap(bitmap)
                    }
                }
            }

        } else {
            holder.m_iv_photo1!!.setImageBitmap(bitmap)
        }

        return view
    }

    inner class ViewHolder {
        var m_tv_month: TextView? = null
        var m_iv_photo1: ImageView? = null
        var m_background_image:ImageView? = null
        var m_month_frame:FrameLayout? = null
    }
}
