/*
 * Loads one cover sample bitmap per design id, in list order, on a loader background thread. When
 * MasterImageModel returns no image it decodes the bundled icon_image resource instead, so the
 * result matches coverDesignIdList in length. A copy of the delivered list is cached in bitmapList
 * so onStartLoading can return it at once, reloading only on a content change or when nothing is
 * cached. onReset drops the cache.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import androidx.loader.content.AsyncTaskLoader

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.model.MasterImageModel

class CoverSampleDesignImageAsyncTaskLoader(
    context: Context,
    private var coverDesignIdList: List<Int>,
    private var pageSizeType: String,
    private var pageCount: Int,
) :
    AsyncTaskLoader<List<Bitmap>>(context) {

    private var bitmapList: MutableList<Bitmap>? = null

    override fun loadInBackground(): List<Bitmap> {
        Log.d("CoverSampleDesignImageAsyncTaskLoader", "loadInBackground start")
        val loadedList = mutableListOf<Bitmap>()
        for (designId in this.coverDesignIdList) {
            var b = MasterImageModel.getCoverSampleImage(designId, pageSizeType, pageCount)

            if (b == null) {
                Log.d("CoverSampleDesignImageAsyncTaskLoader", "loadInBackground APIから画像が取得できなかった")
                val options = BitmapFactory.Options().apply {
                    // inScaled false decodes the placeholder at its stored pixel size without
                    // density scaling.
                    inScaled = false
                }
                b = BitmapFactory.decodeResource(
                    this.context.resources,
                    R.drawable.icon_image,
                    options
                )
            }

            loadedList.add(b!!)
        }
        return loadedList
    }

    override fun deliverResult(data: List<Bitmap>?) {
        // 何もしない
        if (isReset) {
            Log.d("CoverSampleDesignImageAsyncTaskLoader", "isReset true")
            return
        }
        // A copy is kept, so later changes to the delivered list do not alter the cache.
        bitmapList = data?.toMutableList()

        super.deliverResult(data)
    }

    override fun onStartLoading() {
        val listNull = bitmapList
        if (listNull != null) {
            deliverResult(listNull)
        }

        if (takeContentChanged() || bitmapList == null) {
            forceLoad()
        }
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()

        // Ensure the loader is stopped
        onStopLoading()

        // At this point we can release the resources associated with 'data'
        // if needed.
        bitmapList = null
    }
}
