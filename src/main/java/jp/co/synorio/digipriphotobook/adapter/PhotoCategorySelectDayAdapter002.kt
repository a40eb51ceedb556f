/*
 * Backs a list in which each row shows a day label and up to four photo thumbnails laid out from a
 * shared container size. getView inflates a row or reuses a recycled one, then loads thumbnails
 * through Common.requestThumbnailImage and caches them per row position in bitmapList. The
 * thumbnail request sizes are recomputed by initThumbnailSize whenever either container dimension
 * is assigned, so both dimensions should be set before rows are drawn. A single photo fills the
 * container, while two or more photos go into a grid of half-width, half-height cells.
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

import java.util.WeakHashMap

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common

class PhotoCategorySelectDayAdapter002(context: Context, contentResolver: ContentResolver, categoryList: ArrayList<ListItem>) : BaseAdapter() {
    var context = context

    /**
     * Assigning this recomputes both thumbnail sizes, but bitmaps already in bitmapList are not
     * reloaded at the new size.
     */
    var imageViewContainerWidth = 1.0f
        set(value) {
            field = value
            initThumbnailSize()
        }

    var imageViewContainerHeight = 1.0f
        set(value) {
            field = value
            initThumbnailSize()
        }

    var categoryList = categoryList
    var layoutInflater: LayoutInflater
    var thumbnailSize1 = CGSize()
    var thumbnailSize4 = CGSize()
    /**
     * Holds the loaded thumbnails for each row position. Because it is a WeakHashMap, an entry can
     * disappear, in which case getView loads that row's thumbnails again.
     */
    var bitmapList = WeakHashMap<Int, ArrayList<Bitmap?>>()
    var isSinglePhotoSelectMode: Boolean = false

    init {
        layoutInflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return categoryList.size
    }

    override fun getItem(position: Int): Any {
        return categoryList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Stored in the row's tag, so a recycled row reuses its looked-up views instead of calling
     * findViewById again.
     */
    inner class ViewHolder {
        var m_tv_day: TextView? = null
        var m_tv_year: TextView? = null
        var m_iv_photo1: ImageView? = null
        var m_iv_photo2: ImageView? = null
        var m_iv_photo3: ImageView? = null
        var m_iv_photo4: ImageView? = null
        var m_background_image: ImageView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val viewHolder: ViewHolder

        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.photo_category_select_day_item_002, parent, false)
            viewHolder = ViewHolder()
            viewHolder.m_tv_day = view.findViewById(R.id.tv_day)

            viewHolder.m_iv_photo1 = view.findViewById(R.id.iv_photo1)
            viewHolder.m_iv_photo2 = view.findViewById(R.id.iv_photo2)
            viewHolder.m_iv_photo3 = view.findViewById(R.id.iv_photo3)
            viewHolder.m_iv_photo4 = view.findViewById(R.id.iv_photo4)
            viewHolder.m_background_image = view.findViewById(R.id.background_image)
            view.tag = viewHolder
        } else {
            viewHolder = convertView!!.tag as ViewHolder
            view = convertView
        }

        // Produces a label such as "12 / 2020", with the day before the year.
        viewHolder.m_tv_day!!.text = "${categoryList[position].m_day} / ${categoryList[position].m_year}"

        var bitmaps = bitmapList[position]
        if (bitmaps == null) {
            // 画像サムネイルを読み込み(最大4枚)、位置ごとにキャッシュする
            bitmaps = ArrayList<Bitmap?>()


            // Holds the last index of the photo list. For example, one photo gives 0 and a single
            // full-size thumbnail, while six photos give 5, which is capped to 3 so that the loop
            // over 0..3 loads four quarter-size thumbnails.
            val photoNumber = categoryList[position].m_photoList.size - 1

            if (photoNumber == 0) {
                bitmaps.add(Common.requestThumbnailImage(categoryList[position].m_photoList[0], thumbnailSize1))
            } else {
                var numFor = 3

                if (photoNumber <= 3) {
                    numFor = photoNumber
                } else {
                    numFor = 3
                }
                if (numFor >= 0) {
                    for (i in 0..numFor) {
                        bitmaps.add(Common.requestThumbnailImage(categoryList[position].m_photoList[i], thumbnailSize4))
                    }
                }

            }

            // Later calls for the same position reuse this list instead of requesting the
            // thumbnails again.
            bitmapList.put(position, bitmaps)
        }

        if (categoryList[position].m_photoList.size == 1) {

            // 写真が1枚のときはiv_photo1だけを表示
            viewHolder.m_iv_photo1!!.setImageBitmap(bitmaps[0])
            // The single photo takes the whole container size and the other three cells are
            // hidden. setFourPartedLayout makes them visible again if this row is later reused for
            // several photos.
            var mass = viewHolder.m_iv_photo1!!.layoutParams

            mass.width = imageViewContainerWidth.toInt()
            mass.height = imageViewContainerHeight.toInt()

            viewHolder.m_iv_photo1!!.layoutParams = mass

            viewHolder.m_iv_photo2!!.visibility = View.GONE
            viewHolder.m_iv_photo3!!.visibility = View.GONE
            viewHolder.m_iv_photo4!!.visibility = View.GONE
        } else if (categoryList[position].m_photoList.size == 2) {

            // 写真が2枚のときは1枚目をiv_photo1、2枚目をiv_photo4に入れる
            viewHolder.m_iv_photo1!!.setImageBitmap(bitmaps[0])
            // These two middle cells are cleared so a recycled row does not keep images from an
            // earlier position.
            viewHolder.m_iv_photo2!!.setImageBitmap(null)
            viewHolder.m_iv_photo3!!.setImageBitmap(null)
            viewHolder.m_iv_photo4!!.setImageBitmap(bitmaps[1])
            setFourPartedLayout(viewHolder)
        } else if (categoryList[position].m_photoList.size == 3) {

            // 写真が3枚のときはiv_photo1〜iv_photo3に入れ、iv_photo4は空にする
            viewHolder.m_iv_photo1!!.setImageBitmap(bitmaps[0])
            viewHolder.m_iv_photo2!!.setImageBitmap(bitmaps[1])
            viewHolder.m_iv_photo3!!.setImageBitmap(bitmaps[2])
            viewHolder.m_iv_photo4!!.setImageBitmap(null)
            setFourPartedLayout(viewHolder)
        } else {

            // 写真が4枚以上のときは先頭4枚をiv_photo1〜iv_photo4に入れる
            viewHolder.m_iv_photo1!!.setImageBitmap(bitmaps[0])
            viewHolder.m_iv_photo2!!.setImageBitmap(bitmaps[1])
            viewHolder.m_iv_photo3!!.setImageBitmap(bitmaps[2])
            viewHolder.m_iv_photo4!!.setImageBitmap(bitmaps[3])
            setFourPartedLayout(viewHolder)
        }

        // Only freshly inflated rows get the background sized 20 px larger than the container in
        // each direction. Recycled rows keep the size they were given when first inflated.
        if (convertView == null) {
            var mass = viewHolder.m_background_image!!.layoutParams

            mass.width = imageViewContainerWidth.toInt() + 20
            mass.height = imageViewContainerHeight.toInt() + 20

            viewHolder.m_background_image!!.layoutParams = mass

        }
        return view
    }

    /**
     * Each of the four cells gets half of the truncated container size. For example, a width of
     * 301.7 becomes 301, and integer division gives 150. The call also restores the visibility of
     * cells 2 to 4, which the single-photo branch hides.
     */
    private fun setFourPartedLayout(viewHolder: ViewHolder){

        var mass = viewHolder.m_iv_photo1!!.layoutParams

        mass.width = imageViewContainerWidth.toInt() / 2
        mass.height = imageViewContainerHeight.toInt() / 2

        viewHolder.m_iv_photo1!!.layoutParams = mass

        mass = viewHolder.m_iv_photo2!!.layoutParams

        mass.width = imageViewContainerWidth.toInt() / 2
        mass.height = imageViewContainerHeight.toInt() / 2

        viewHolder.m_iv_photo2!!.layoutParams = mass

        mass = viewHolder.m_iv_photo3!!.layoutParams

        mass.width = imageViewContainerWidth.toInt() / 2
        mass.height = imageViewContainerHeight.toInt() / 2

        viewHolder.m_iv_photo3!!.layoutParams = mass

        mass = viewHolder.m_iv_photo4!!.layoutParams

        mass.width = imageViewContainerWidth.toInt() / 2
        mass.height = imageViewContainerHeight.toInt() / 2

        viewHolder.m_iv_photo4!!.layoutParams = mass

        viewHolder.m_iv_photo2!!.visibility = View.VISIBLE
        viewHolder.m_iv_photo3!!.visibility = View.VISIBLE
        viewHolder.m_iv_photo4!!.visibility = View.VISIBLE
    }


    /**
     * The rate is the larger of 1600/height and 1600/width, capped at 1, so it only ever shrinks
     * the size. For example, w=800 and h=400 give 4 and 2, which caps to 1, so thumbnailSize1 is
     * 800x400 and thumbnailSize4 is 200x100. With w=4000 and h=3200 the values are 0.4 and 0.5, so
     * the rate is 0.5, giving 2000x1600 and 500x400.
     */
    private fun initThumbnailSize() {
        var rate = 1600.0f / imageViewContainerHeight
        if (1600.0f / imageViewContainerWidth > rate) {
            rate = 1600.0f / imageViewContainerWidth
        }

        if (rate > 1) {
            rate = 1f
        }
        thumbnailSize1 = CGSize(imageViewContainerWidth * rate, imageViewContainerHeight * rate)
        thumbnailSize4 = CGSize(imageViewContainerWidth * rate / 4.0f, imageViewContainerHeight * rate / 4.0f)
    }

    /**
     * One row's data: the year and day strings shown in the label, and the photos whose first four
     * are displayed.
     */
    class ListItem(year: String, day: String, photoList: List<PHAsset>) {
        val m_year = year
        val m_day = day
        val m_photoList = photoList
    }
}
