/*
 * Runs the ISPBihada filter on a mutable copy of a bitmap off the caller's thread and reports the
 * result through listeners, leaving the input unchanged. The suspend call returns only after the
 * filter and its callback finish, because the async block is awaited at once. Both callbacks run
 * on a Default-dispatcher thread.
 */
package jp.co.synorio.digipriphotobook.ISPImaging

import android.graphics.Bitmap
import jp.co.lanbetor.ispimaging.ISPBihada
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class ImagingSmartWrapper {
    companion object {
        suspend fun bihadaImage(original: Bitmap,
                                intensity: Int,
                                brightness: Int,
                                tint: Int,
                                onComplete: OnCompleteListener,
                                onError: OnErrorListener
        ) {
            withContext(Dispatchers.Default) {
                // The filter writes into this copy, so it is made mutable; a null config falls
                // back to ARGB_8888.
                val copiedBitmap = original.copy(original.config ?: Bitmap.Config.ARGB_8888, true)
                //画像処理関数の呼び出し
                async {
                    try {
                        ISPBihada.ISPBihadaFilter(
                            copiedBitmap,
                            intensity,
                            tint,
                            brightness)
                        onComplete.onComplete(copiedBitmap)
                    } catch (e: Exception) {
                        // エラーをロギング
                        CrashAnalysisUtils.logHandledException(e)
                        // Exceptions from the filter, or from onComplete itself, are logged and
                        // reported here instead of propagating.
                        onError.onError() // エラー処理の呼び出し
                    }
                }.await()
            }
        }
    }

    interface OnCompleteListener {
        fun onComplete(image: Bitmap)
    }

    interface OnErrorListener {
        fun onError()
    }
}
