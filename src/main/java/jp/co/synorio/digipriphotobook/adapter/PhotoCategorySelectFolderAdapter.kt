/*
 * Supplies rows for a list of photo folders, each showing a folder name, a count and a square
 * thumbnail. getView reuses row views through a ViewHolder kept in the view tag, sizes the image
 * from cellHeight, and fills it from a ten-entry LruCache keyed by position. On a cache miss, a
 * coroutine builds the thumbnail on the IO dispatcher, then caches and shows it on the main
 * thread. cellHeight must be set before rows are drawn, because it starts at 0.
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

class PhotoCategorySelectFolderAdapter(context: Context, contentResolver: ContentResolver, categoryList: ArrayList<ListItem>) : BaseAdapter(){

    var context: Context
    var layoutInflater: LayoutInflater
    var categoryList:ArrayList<ListItem>
    var isSinglePhotoSelectMode = false
    /**
     * Row height in pixels, used to size the thumbnail in getView.
     */
    var cellHeight = 0
    /**
     * Holds at most 10 bitmaps keyed by row position; putting an eleventh drops the least recently
     * used one.
     */
    val memoryCache = LruCache<Int,Bitmap>(10)

    init{
        this.context = context
        this.categoryList = categoryList
        this.layoutInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        Common.showNow("PhotoCategorySelectFolderAdapter getView start")

        var view: View? = null
        var holder = ViewHolder()

        // A new view is inflated and its child views are looked up once into the holder; a
        // recycled view hands back that holder from its tag.
        if(convertView == null){
            view = layoutInflater.inflate(R.layout.photo_category_select_folder_item, parent, false)
            holder.m_tv_category = view.findViewById(R.id.tv_category)
            holder.m_tv_count = view.findViewById(R.id.tv_count)
            holder.m_iv_photo = view.findViewById(R.id.iv_photo)
            view.tag = holder
        }else{
            view = convertView
            holder = view.tag as ViewHolder
        }

        holder.m_tv_category!!.text = categoryList[position].m_category
        holder.m_tv_count!!.text = categoryList[position].m_count.toString()

        //横と縦の大きさが同じになるようにする
        //x:yの大きさが同じにしたい場合、動的にリサイズの大きさを求めなければならない
        var param = holder.m_iv_photo!!.getLayoutParams()
        // Both sides are cellHeight less 22, so with cellHeight 200 the image is 178 by 178.
        param.width = cellHeight - 22
        param.height = cellHeight - 22
        holder.m_iv_photo!!.setLayoutParams(param);
        // Records which position this view now shows, so the coroutine below can check it before
        // setting its bitmap.
        holder.m_iv_photo!!.tag = position

        val cacheImage = this.memoryCache.get(position)
        if(cacheImage == null){
            // On a cache miss the thumbnail loads on the IO dispatcher. The holder is captured
            // now, so if this row view is recycled before loading finishes, the bitmap is only
            // set when the view still shows this position.
            GlobalScope.launch(Dispatchers.IO) { // バックグランドのスレッドで実行
                var thumbnailImage:Bitmap?
                // 対象のフォルダにサムネイル画像が存在しない場合
                if(categoryList[position].m_photoAssets.isEmpty()){
                    // A folder with no assets shows the noselected drawable.
                    thumbnailImage = Common.getBitmap(R.drawable.noselected)!!
                }else{
                    // Otherwise the last asset in the folder is requested as a 300 by 300
                    // thumbnail.
                    thumbnailImage = Common.requestThumbnailImage(categoryList[position].m_photoAssets.last(),CGSize(300f, 300f))!!
                }
                withContext(Dispatchers.Main) {
                    // The bitmap is cached even when the view has since moved to another position,
                    // so a later getView for this position finds it.
                    this@PhotoCategorySelectFolderAdapter.memoryCache.put(position, thumbnailImage!!)
                    if(holder.m_iv_photo!!.tag == position){
                        holder.m_iv_photo!!.setImageBitmap(thumbnailImage)
                    }
                }
            }
        }else{
            // A cache hit sets the bitmap at once, with no coroutine.
            holder.m_iv_photo!!.setImageBitmap(cacheImage)
        }

        Common.showNow("PhotoCategorySelectFolderAdapter getView end")

        return view!!
    }

    override fun getCount(): Int {
        return this.categoryList.size
    }

    override fun getItem(position: Int): Any {
        return this.categoryList.get(position)
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0.
        return 0
    }

    /**
     * Keeps one row's child views so a recycled row does not look them up again.
     */
    inner class ViewHolder(){
        //フォルダ名
        var m_tv_category: TextView?=null
        //枚数
        var m_tv_count: TextView?=null
        var m_iv_photo:ImageView?=null
    }

    // リストアイテムのデータクラス
    // ※フォルダ名、枚数、写真全て
    class ListItem(category:String, count:Int, photoAssets:List<PHAsset>) {
        /**
         * The count is given by the caller and is not taken from the size of m_photoAssets.
         */
        val m_category: String
        val m_count: Int
        val m_photoAssets:List<PHAsset>

        init {
            m_category = category
            m_count = count
            m_photoAssets = photoAssets
        }
    }

}
