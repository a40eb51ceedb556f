/*
 * Loads one sample image per body design ID on a background thread and returns the images in the
 * same order as the IDs. When an image can't be fetched, a bundled icon takes its place, so the
 * list length always equals the number of IDs. The last delivered list is cached in bitmapList.
 * onStartLoading re-delivers that cache and reloads only when the content changed or there is no
 * cache yet. onReset clears the cache.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.model.MasterImageModel

// ボディーサンプルデザイン画像取得
class BodySampleDesignImageAsyncTaskLoader(
        context: Context,
        private val bodyDesignIdList : List<Int>,
        private val pageSizeType: String,
        private val pageCount: Int
    ): AsyncTaskLoader<List<Bitmap>>(context){

    /**
     * Holds the last delivered result; null means nothing has loaded yet or the loader was reset.
     */
    private var bitmapList: MutableList<Bitmap>? = null

    override fun loadInBackground(): List<Bitmap> {
        Log.d("BodySampleDesignImageAsyncTaskLoader", "loadInBackground start")
        val bitmapList = mutableListOf<Bitmap>()
        // ボディーデザインごとにループ
        for (designId in bodyDesignIdList) {
            // 画像取得
            var bitmap = MasterImageModel.getBodySampleImage(designId, pageSizeType, pageCount)
            if (bitmap == null) {
                Log.d("BodySampleDesignImageAsyncTaskLoader", "loadInBackground APIから画像が取得できなかった")
                // 画像が取得できなかった
                val options = BitmapFactory.Options()
                // inScaled false decodes the icon at its stored pixel size, with no scaling for
                // screen density.
                options.inScaled = false
                bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_image, options)
            }
            bitmapList.add(bitmap!!)
        }
        return bitmapList
    }

    override fun deliverResult(data: List<Bitmap>?) {
        // リセットされている場合
        if (isReset) {
            Log.d("BodySampleDesignImageAsyncTaskLoader", "isReset true")
            return
        }
        bitmapList = data?.toMutableList()
        super.deliverResult(data)
    }

    override fun onStartLoading() {
        bitmapList?.let {
            deliverResult(it)
        }
        // If the cache exists and the content is unchanged, the loader reuses the cache and skips
        // the background work.
        if (takeContentChanged() || bitmapList == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()
        onStopLoading()
        // Clearing the cache makes the next onStartLoading call forceLoad.
        bitmapList = null
    }
}
