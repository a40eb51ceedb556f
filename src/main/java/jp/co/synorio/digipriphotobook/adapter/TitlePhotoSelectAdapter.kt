/*
 * Shows a grid of photo thumbnails whose first cell is an edit button, and loads each photo's
 * scaled and rotated bitmap on an IO coroutine, keeping recent results in a small LRU cache.
 * Setting the list puts a dummy entry in front and clears the cache, so list indexes match grid
 * positions and no cached bitmap outlives its list. The constructor sets the list and then sets
 * the GridView's height to fit every row. Clicks go to callbacks stored by position, which callers
 * register through setOnItemClicked.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView

import androidx.collection.LruCache

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.tmpBodyPhotoFileNameAndSizeObject
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.rotateImageIfRequired

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.ceil

class TitlePhotoSelectAdapter(val context: Context, var contentResolver: ContentResolver, iList: List<tmpBodyPhotoFileNameAndSizeObject>, val screenSize: CGSize, val parentView: GridView) : BaseAdapter() {

    private var inflater : LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var onItemClickFuncs : ArrayList<()->Boolean> = arrayListOf()
    private var memoryCache = LruCache<Int, Bitmap>(10)

    // The first entry is a placeholder for the edit button cell
    var photoFileNameAndSizeList:List<tmpBodyPhotoFileNameAndSizeObject> = emptyList()
    get () {
        return field
    }
        set(value) {
            var buf = arrayListOf<tmpBodyPhotoFileNameAndSizeObject>()
            // The dummy entry with an empty Uri is never loaded, because getView draws position 0
            // as the edit button instead.
            buf.add(tmpBodyPhotoFileNameAndSizeObject("Dummy", CGSize(), 0, PHAsset(Uri.EMPTY, 0)))
            buf.addAll(value)
            // Cache keys are positions, so without this eviction a new list could show the old
            // list's bitmap at the same position.
            memoryCache.evictAll()
            field = buf
        }

    var layoutInflater : LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        photoFileNameAndSizeList = iList
        setParentViewHeight()
    }

    /**
     * This inserts at index position and shifts any later callbacks along. ArrayList throws if
     * position is greater than the current size, so callbacks must be added in ascending order.
     * Index 0 is the edit button cell.
     */
    fun setOnItemClicked(position: Int, onItemClickedFunc:()->Boolean){
        onItemClickFuncs.add(position, onItemClickedFunc)
    }

    private fun setParentViewHeight(){
        // Each row is a quarter of the padded width plus 2. For example, with a width of 375 and 4
        // columns, (375 - 30) / 4 + 2 = 88.25; 9 cells need ceil(9 / 4) = 3 rows, giving a height
        // of 264. The count includes the edit button cell. This runs only from init, so a later
        // list change does not resize the grid.
        val heightPerLine = (((screenSize.width - (Companion.layoutPadding * 2)) / 4) + 2) * ceil(count.toFloat() / parentView.numColumns).toFloat()
        // A zero or negative result leaves the GridView's layout height unchanged.
        if (heightPerLine <= 0) return
        // 縦が確定
        val layoutParams = parentView.layoutParams
        layoutParams.height = heightPerLine.toInt()
        parentView.layoutParams = layoutParams
    }

    override fun getCount(): Int {
        return photoFileNameAndSizeList.size
    }

    override fun getItem(position: Int): Any {
        return photoFileNameAndSizeList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView

        val holder: ViewHolder
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.photo_title_select_grid_item, parent, false)
            holder = ViewHolder()
            holder.imageView = convertView!!.findViewById(R.id.image_view)

            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }
        // Records which position this view now shows, for the check made when the coroutine
        // finishes.
        holder.imageView?.tag = position

        // Cell side for four columns. For example, (375 - 30 - 6) / 4 = 84.75. The same value
        // becomes the cell height further down, which makes each cell square.
        val elementWidth = (screenSize.width - (Companion.layoutPadding * 2) - 6) / 4
        // 最初の要素は編集ボタンの特別扱いUI
        if (position == 0){
            holder.imageView!!.setImageDrawable(context.resources.getDrawable(R.drawable.shape_button_title_edit_and_photo_select_001, null))
            // The button is inset on all four sides by 15% of the cell side. For example, 84.75 *
            // 0.15 = 12.7, truncated to 12.
            val addViewHeight = (elementWidth * buttonMarginRatio)
            val itemEditButtonLayoutParmas = holder.imageView!!.layoutParams as ViewGroup.MarginLayoutParams
            itemEditButtonLayoutParmas.setMargins(addViewHeight.toInt(), addViewHeight.toInt(), addViewHeight.toInt(), addViewHeight.toInt())
            holder.imageView!!.layoutParams = itemEditButtonLayoutParmas
        } else {
            val currentItem = photoFileNameAndSizeList[position]
            // The cache is keyed by position and holds 10 bitmaps. Setting a new list clears the
            // cached entries.
            val cache = memoryCache.get(position)
            if (cache == null){
                // The load runs off the main thread. A recycled holder can be bound to another
                // position by the time it finishes, so the result is set only while it still
                // shows this position.
                GlobalScope.launch(Dispatchers.IO) {
                    // A failed load gives null, and then nothing is cached.
                    val bitmap = Common.getScaledBitmap(currentItem.asset, CGSize(400f, 400f))
                    val imageBitmap = if (bitmap != null) bitmap.rotateImageIfRequired(currentItem.asset.orientation) else null
                    if (imageBitmap != null){
                        memoryCache.put(position, imageBitmap)
                    }
                    withContext(Dispatchers.Main) {
                        // When the load failed, imageBitmap is null and the image is cleared.
                        if (holder.imageView?.tag == position) holder.imageView?.setImageBitmap(imageBitmap)
                    }
                }
            } else holder.imageView?.setImageBitmap(cache)
        }

        // The listener is set again on every bind so that it uses the current position. Positions
        // with no registered callback ignore the click, and the callback's Boolean result is
        // discarded.
        holder.imageView?.setOnClickListener {
            if (onItemClickFuncs.count() > position) {
                onItemClickFuncs[position]()
            }
        }

        // 縦を設定
        val itemLayoutParams = convertView.layoutParams
        // Sets the cell height to the cell width.
        itemLayoutParams.height = elementWidth.toInt()
        convertView.layoutParams = itemLayoutParams
        return convertView
    }

    // バインディング
    inner class ViewHolder {
        var imageView: ImageView? = null
    }

    // 定数
    companion object {
        const val buttonMarginRatio = 0.15f
        /**
         * Padding in pixels, applied on both sides of the screen width.
         */
        const val layoutPadding = 15
    }
}
