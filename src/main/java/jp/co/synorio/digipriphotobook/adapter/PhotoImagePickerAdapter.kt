/*
 * Binds a list of photo cells to a three-column grid, decides which photos may be picked, and
 * tracks the user's picks in the shared PhotoImagePickerActivity.selectedAssets list. getView
 * reuses views through ViewHolder and takes thumbnails from a position-keyed LruCache or decodes
 * them on the IO dispatcher. It then runs the size, extension and file checks, which mark cells
 * unselectable, and draws the selection overlay and numbers from selectedAssets. onItemClick adds
 * or removes the tapped asset or shows a toast with the reason it can't be picked, then updates
 * the count label and calls notifyDataSetChanged so every visible cell is bound again. screenSize
 * must be set before the grid is shown, because each cell's size comes from it.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.collection.LruCache
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivity
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Config
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * Grid adapter whose selection state lives outside it, in PhotoImagePickerActivity.selectedAssets,
 * so every instance reads and changes the same list.
 */
class PhotoImagePickerAdapter(
    val context: Context,
    contentResolver: ContentResolver,
    iList: List<PhotoCellData>,
    currentSelectionLabel: TextView
) : BaseAdapter() {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var contentResolver: ContentResolver = contentResolver
    var screenSize: CGSize = CGSize()

    /**
     * When true, cells show no number frame or order numbers, and picking at the limit clears the
     * earlier picks instead of blocking.
     */
    var isSingleEachImageSelectMode: Boolean = false

    /**
     * Fractions of the cell side used for the number frame's size and its top and right margins;
     * for a 360 px cell, the frame is 90 px and the margins are 18 px.
     */
    var numberFrameRatio: Float = 0.25.toFloat()
    var numberFrameMarginRatio: Float = 0.05.toFloat()

    private val photoCellDataList: List<PhotoCellData> = iList

    /**
     * Upper bound used by isSelectionDisabled, by the single-mode clearing in onItemClick and by
     * the count label.
     */
    var maxSelectableCount = 120

    /**
     * Set in single mode when a selected cell is bound or a cell is picked.
     */
    var currentSelectedCell: PhotoCellData? = null
    val currentSelectionLabel = currentSelectionLabel
    var cellWidth: Float = 1.0f

    /**
     * Because sizeOf counts each entry as 1, the cache holds at most 60 thumbnails and evicts the
     * least recently used one. Keys are list positions, not assets.
     */
    var memoryCache: LruCache<Int, Common.Companion.BitmapWithOriginalSize> = object: LruCache<Int, Common.Companion.BitmapWithOriginalSize>(60) {
        override fun sizeOf(key: Int, value: Common.Companion.BitmapWithOriginalSize): Int {
            // 1エントリを1件として数える
            return 1
        }
    }
    var layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getCount(): Int {
        return photoCellDataList.count()
    }

    override fun getItem(position: Int): Any {
        return photoCellDataList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Keeps the child views found once per inflated cell, so a recycled cell skips findViewById.
     */
    inner class ViewHolder {
        //アイテムレイアウトのTextViewを保持
        var textView: TextView? = null
        //アイテムレイアウトのImageViewを保持
        var imageView: ImageView? = null
        //アイテムレイアウトの被選択数フレームを保持
        var numberFrame: FrameLayout? = null
        //選択不可の場合の説明を保持
        var unselectableView: TextView? = null

        /**
         * Shows the order number; it becomes visible only in multi-select mode for a picked cell.
         */
        var imageSelectNumberView: ImageView? = null
        /**
         * Overlay that marks a cell as picked in either mode.
         */
        var selected_view: View? = null
        //現在表示中のセル位置を保持
        var boundPosition: Int = -1
    }

    /**
     * Binds one cell. The image comes from the cache when present; otherwise it is decoded
     * asynchronously, and the same checks and selection drawing then run on the main thread.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        Common.showNow("PhotoImagePickerAdapter getView start")

        val cell = photoCellDataList[position]
        val view: View
        val holder: ViewHolder

        //未使用のConvertViewが「ない」場合
        val isNewView: Boolean
        if (convertView == null) {
            isNewView = true
            view = layoutInflater.inflate(R.layout.photo_category_select_individual_item, parent, false)

            holder = ViewHolder()
            holder.imageView = view.findViewById<ImageView>(R.id.image_view)
            holder.imageSelectNumberView = view.findViewById<ImageView>(R.id.image_select_number_view)
            holder.textView = view.findViewById<TextView>(R.id.text_view)
            holder.numberFrame = view.findViewById<FrameLayout>(R.id.number_frame)
            holder.unselectableView = view.findViewById<TextView>(R.id.unselectableView)
            holder.selected_view = view.findViewById<View>(R.id.selected_view)

            // New cells start with all overlays hidden; the binding code below turns on the ones
            // that apply.
            holder.unselectableView!!.visibility = View.INVISIBLE
            holder.numberFrame!!.visibility = View.INVISIBLE
            holder.selected_view!!.visibility = View.INVISIBLE

            view.tag = holder
        }
        //使用済のConvertViewを使用する場合
        else {
            isNewView = false
            view = convertView
            holder = view.tag as ViewHolder
        }

        // Recomputed on every bind; a 1080 px wide screen gives 360 px cells. The same value is
        // the decode target here and in getBitmapInfByAsset.
        cellWidth = screenSize.width / 3
        //初回作成時のみサイズを設定
        if (isNewView) {
            //セルの高さをスクリーン幅の1/3にする
            val size = cellWidth.toInt()
            val layoutParams = view.layoutParams
            layoutParams.height = size
            view.layoutParams = layoutParams

            //番号表示Frameのサイズと余白はセルサイズに対する比率で設定
            val numberFrameLayoutParams =
                holder.numberFrame!!.layoutParams as ViewGroup.MarginLayoutParams
            numberFrameLayoutParams.width = (size * numberFrameRatio).toInt()
            numberFrameLayoutParams.height = (size * numberFrameRatio).toInt()
            numberFrameLayoutParams.topMargin = (size * numberFrameMarginRatio).toInt()
            numberFrameLayoutParams.rightMargin = (size * numberFrameMarginRatio).toInt()
            holder.numberFrame!!.layoutParams = numberFrameLayoutParams
        }

        // Clears the recycled cell's previous picture so it does not show while the new one loads.
        holder.imageView?.setImageDrawable(null)

        // Recorded before any async work so the coroutine can tell whether this holder was rebound
        // to another position.
        holder.boundPosition = position
        var imageInf = memoryCache.get(position)
        if (imageInf == null) {
            // On a cache miss the bitmap is decoded on the IO dispatcher and the cell is bound on
            // Main. The holder may have been recycled for another position by then, so the
            // binding is skipped when it no longer shows this cell.
            GlobalScope.launch(Dispatchers.IO) {
                // Decodes at cell size. The result also carries the photo's original size, which
                // the size checks use.
                imageInf = Common.getScaledBitmapWithOriginalSize(cell.thumbnailImageAsset, CGSize(cellWidth, cellWidth))

                if (imageInf != null) {
                    memoryCache.put(position, imageInf!!)
                }

                withContext(Dispatchers.Main) {
                    // The holder was reused for another position while decoding, so this result is
                    // only kept in the cache.
                    if (holder.boundPosition != position) return@withContext
                    holder.imageView?.setImageBitmap(imageInf!!.bitmap)
                    val cellAsset = cell.thumbnailImageAsset
                    // The checks run in order and only the first that matches applies. A photo
                    // that is both too small and has an unsupported extension is reported as too
                    // small.
                    if (isTooSmall(imageInf!!)) {
                        cell.canSelect = false
                        cell.cantSelectedReason = CantSelectedReason.tooSmall
                        holder.unselectableView!!.text = "写真サイズが\n小さすぎます"
                        holder.unselectableView!!.visibility = View.VISIBLE
                        holder.numberFrame!!.visibility = View.INVISIBLE
                    } else if (isTooBig(imageInf!!)) {
                        cell.canSelect = false
                        cell.cantSelectedReason = CantSelectedReason.tooBig
                        holder.unselectableView!!.text = "写真サイズが\n大きすぎます"
                        holder.unselectableView!!.visibility = View.VISIBLE
                        holder.numberFrame!!.visibility = View.INVISIBLE
                    } else if (isIncorrectExtension(cellAsset)) {
                        cell.canSelect = false
                        cell.cantSelectedReason = CantSelectedReason.incorrectExtension
                        holder.unselectableView!!.text = "対応できない\nファイル形式\nです"
                        holder.unselectableView!!.visibility = View.VISIBLE
                        holder.numberFrame!!.visibility = View.INVISIBLE
                    } else if (isFileNotFound(cellAsset)) {
                        cell.canSelect = false
                        cell.cantSelectedReason = CantSelectedReason.fileNotFound
                        holder.numberFrame!!.visibility = View.INVISIBLE
                    }
                    // Nothing here sets canSelect back to true, so a cell judged unselectable
                    // stays unselectable on later binds. PhotoCellData objects are mutated in
                    // place.
                    if (cell.canSelect) {
                        holder.unselectableView!!.visibility = View.INVISIBLE
                        holder.numberFrame!!.visibility =
                            if (isSingleEachImageSelectMode) View.INVISIBLE else View.VISIBLE

                        if (PhotoImagePickerActivity.selectedAssets.contains(cell.thumbnailImageAsset)) {
                            print("選択されている")
                            if (isSingleEachImageSelectMode) {
                                currentSelectedCell = cell
                            }
                        }
                    }
                    // The shown number is the 1-based order in which the asset was picked: an
                    // asset at index 2 of selectedAssets shows "3".
                    var count =
                        PhotoImagePickerActivity.selectedAssets.indexOf(cell.thumbnailImageAsset)
                    if (count >= 0) {
                        if (!isSingleEachImageSelectMode) {
                            holder.imageSelectNumberView?.visibility = View.VISIBLE
                            holder.textView?.text = "${count + 1}"
                        }
                        holder.selected_view!!.visibility = View.VISIBLE
                    } else {
                        holder.imageSelectNumberView?.visibility = View.INVISIBLE
                        holder.textView?.text = ""
                        holder.selected_view!!.visibility = View.INVISIBLE
                    }
                }
            }
        }
        else {
            // Cache hit: the same checks and selection drawing as the async path, but run at once
            // on the calling thread.
            holder.imageView?.setImageBitmap(imageInf!!.bitmap)
            val cellAsset = cell.thumbnailImageAsset
            if (isTooSmall(imageInf!!)) {
                cell.canSelect = false
                cell.cantSelectedReason = CantSelectedReason.tooSmall
                holder.unselectableView!!.text = "写真サイズが\n小さすぎます"
                holder.unselectableView!!.visibility = View.VISIBLE
                holder.numberFrame!!.visibility = View.INVISIBLE
            } else if (isTooBig(imageInf!!)) {
                cell.canSelect = false
                cell.cantSelectedReason = CantSelectedReason.tooBig
                holder.unselectableView!!.text = "写真サイズが\n大きすぎます"
                holder.unselectableView!!.visibility = View.VISIBLE
                holder.numberFrame!!.visibility = View.INVISIBLE
            } else if (isIncorrectExtension(cellAsset)) {
                cell.canSelect = false
                cell.cantSelectedReason = CantSelectedReason.incorrectExtension
                holder.unselectableView!!.text = "対応できない\nファイル形式\nです"
                holder.unselectableView!!.visibility = View.VISIBLE
                holder.numberFrame!!.visibility = View.INVISIBLE
            } else if (isFileNotFound(cellAsset)) {
                cell.canSelect = false
                cell.cantSelectedReason = CantSelectedReason.fileNotFound
                holder.numberFrame!!.visibility = View.INVISIBLE
            }
            if (cell.canSelect) {
                holder.unselectableView!!.visibility = View.INVISIBLE
                holder.numberFrame!!.visibility =
                    if (isSingleEachImageSelectMode) View.INVISIBLE else View.VISIBLE

                if (PhotoImagePickerActivity.selectedAssets.contains(cell.thumbnailImageAsset)) {
                    print("選択されている")
                    if (isSingleEachImageSelectMode) {
                        currentSelectedCell = cell
                    }
                }
            }
            var count = PhotoImagePickerActivity.selectedAssets.indexOf(cell.thumbnailImageAsset)
            if (count >= 0) {
                if (!isSingleEachImageSelectMode) {
                    holder.imageSelectNumberView?.visibility = View.VISIBLE
                    holder.textView?.text = "${count + 1}"
                }
                holder.selected_view!!.visibility = View.VISIBLE
            } else {
                holder.imageSelectNumberView?.visibility = View.INVISIBLE
                holder.textView?.text = ""
                holder.selected_view!!.visibility = View.INVISIBLE
            }
        }

        Common.showNow("PhotoImagePickerAdapter getView end")
        return view
    }

    /**
     * Acts on a tap. An unselectable cell only explains why and returns early, leaving the label
     * and the grid untouched.
     */
    fun onItemClick(view: View, position: Int) {
        val data = photoCellDataList[position]
        if (!data.canSelect) {
            // getView sets cantSelectedReason whenever it sets canSelect to false, so a reason is
            // present for cells that have been bound.
            when (data.cantSelectedReason!!) {
                CantSelectedReason.tooSmall ->
                    Toast.makeText(
                        MyApp.applicationContext,
                        "サイズが960×640未満、または640×960未満の写真はご利用できません。",
                        Toast.LENGTH_LONG
                    ).show()
                CantSelectedReason.tooBig ->
                    Toast.makeText(
                        MyApp.applicationContext,
                        "6,000×4,000より大きいサイズの写真はご利用できません。",
                        Toast.LENGTH_LONG
                    ).show()
                CantSelectedReason.incorrectExtension ->
                    Toast.makeText(
                        MyApp.applicationContext,
                        "対応可能なファイル形式は\nJPEG、PNG、HEIFです。",
                        Toast.LENGTH_LONG
                    ).show()
                CantSelectedReason.fileNotFound ->
                    Toast.makeText(
                        MyApp.applicationContext,
                        "写真を取得できませんでした。",
                        Toast.LENGTH_LONG
                    ).show()
            }
            return
        } else {
            // Tapping a picked asset removes it. Later picks then move down one index, and their
            // numbers drop by one on the rebind below.
            if (PhotoImagePickerActivity.selectedAssets.contains(data.thumbnailImageAsset)) {
                removeSelectedAssets(position)
            } else {
                if (isSingleEachImageSelectMode) {
                    // At the limit, single mode starts over. With maxSelectableCount = 1, each new
                    // pick replaces the previous one; below the limit, picks accumulate.
                    if (PhotoImagePickerActivity.selectedAssets.size == maxSelectableCount) {
                        PhotoImagePickerActivity.selectedAssets.clear()
                    }
                    appendSelectedAssets(position)
                    currentSelectedCell = data
                } else {
                    // In multi-select mode a tap past the limit adds nothing, but the label and
                    // grid are still refreshed.
                    if (!isSelectionDisabled) {
                        appendSelectedAssets(position)
                    }
                    print("=====")
                    print("PhotoCategorySelectIndividualActivity.selectedAssets.count: " + PhotoImagePickerActivity.selectedAssets.size)
                    print("maxSelectableCount: " + maxSelectableCount)
                    print("isSingleEachImageSelectMode: " + isSingleEachImageSelectMode)
                    print("=====")
                }
            }
        }
        // Shows the count against the limit, for example "5 / 120枚".
        currentSelectionLabel.text = "${PhotoImagePickerActivity.selectedAssets.size} / ${maxSelectableCount}枚"
        // Rebinds all visible cells so the overlays and order numbers match the changed selection.
        this.notifyDataSetChanged()
    }

    /**
     * True only in multi-select mode once the selection has reached maxSelectableCount; single
     * mode never blocks.
     */
    val isSelectionDisabled: Boolean
        get() = PhotoImagePickerActivity.selectedAssets.count() >= maxSelectableCount && !isSingleEachImageSelectMode

    private fun appendSelectedAssets(position: Int) {
        val item = photoCellDataList[position]
        PhotoImagePickerActivity.selectedAssets.add(item.thumbnailImageAsset)
    }

    private fun removeSelectedAssets(position: Int) {
        val item = photoCellDataList[position]
        PhotoImagePickerActivity.selectedAssets.remove(item.thumbnailImageAsset)
    }

    /**
     * Finds the list index of the asset, taking the last match, and uses it as the cache key. On a
     * miss it decodes synchronously on the caller's thread at the current cellWidth and caches the
     * result.
     */
    fun getBitmapInfByAsset(asset: PHAsset): Common.Companion.BitmapWithOriginalSize {
        var count = 0
        photoCellDataList.forEachIndexed { index, photoCellData ->
            if (photoCellData.thumbnailImageAsset == asset) {
                count = index
            }
        }
        var imageInf = memoryCache.get(count)
        if (imageInf == null) {
            imageInf = Common.getScaledBitmapWithOriginalSize(asset, CGSize(cellWidth, cellWidth))
            if (imageInf != null) {
                memoryCache.put(count, imageInf)
            }
        }
        return imageInf!!
    }

    /**
     * Each reason has its own toast in onItemClick. The cell label is set for every reason except
     * fileNotFound.
     */
    enum class CantSelectedReason {
        tooSmall,
        tooBig,
        incorrectExtension,
        fileNotFound
    }

    /**
     * Per-cell state. canSelect and cantSelectedReason start as selectable and are changed by
     * getView's checks.
     */
    class PhotoCellData(
        var thumbnailImageAsset: PHAsset,
        var canSelect: Boolean = true,
        var cantSelectedReason: CantSelectedReason? = null
    )

    companion object {
        /**
         * Rejects a photo only if it fits in neither 960×640 nor 640×960. For example, 800×600 is
         * rejected, while 900×700 and 700×900 pass because each reaches one of the two minimums.
         */
        fun isTooSmall(imageInf: Common.Companion.BitmapWithOriginalSize): Boolean {
            return imageInf.size.width < 960f && imageInf.size.height < 640f ||
                    imageInf.size.width < 640f && imageInf.size.height < 960f
        }

        /**
         * The limit follows orientation: landscape up to 6000×4000, portrait up to 4000×6000, and
         * a square side up to 4000. For example, 6000×4001 and 5000×5000 are both too big.
         */
        fun isTooBig(imageInf: Common.Companion.BitmapWithOriginalSize): Boolean {
            return if (imageInf.size.width > imageInf.size.height) {
                imageInf.size.width > 6000 || imageInf.size.height > 4000
            } else if (imageInf.size.width < imageInf.size.height) {
                imageInf.size.height > 6000 || imageInf.size.width > 4000
            } else {
                imageInf.size.width > 4000
            }
        }

        /**
         * Compares the text after the last dot, lowercased, against Config.extensions, so
         * "photo.JPG" is checked as "jpg". A name with no dot is not rejected.
         */
        fun isIncorrectExtension(asset: PHAsset): Boolean {
            val split = asset.filename.split(".")
            if (split.size >= 2) {
                val extension = split[split.size - 1].lowercase(Locale.getDefault())
                return !Config.extensions.contains(extension)
            }
            return false
        }

        /**
         * Uses the flag the asset already carries; no file access happens here.
         */
        fun isFileNotFound(asset: PHAsset): Boolean {
            return asset.isFileNotFound
        }
    }
}
