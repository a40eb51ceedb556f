/*
 * Keeps a bitmap on disk rather than in memory. The bitmap constructors save it as a file in the
 * photobook cache folder and then recycle it. getBitmap decodes that file again on every call.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Bitmap

import java.io.File
import java.util.UUID

// ビットマップをキャッシュファイルに保存し、必要な時に読み込む
class CachedBitmap {
    var path: File

    constructor(filePath: File) {
        if (!filePath.isFile) {
            throw Error("ファイルを指定してください")
        }

        this.path = filePath
    }

    /**
     * A random UUID name ending in .jpg gives each cached file its own path.
     */
    constructor(bitmap: Bitmap) : this(bitmap, UUID.randomUUID().toString() + ".jpg")

    constructor(bitmap: Bitmap, fileName: String) {
        val cacheDir = FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.cache)
        val cachePath = cacheDir.appendingPathComponent(fileName)
        this.path = cachePath

        FileUtils.saveImage(bitmap, cachePath)
        // After this the caller's bitmap is recycled, so the image must be read back through
        // getBitmap.
        bitmap.recycle()
    }

    fun getBitmap(): Bitmap {
        return Common.getBitmap(this.path)!!
    }
}
