/*
 * Builds a summary of one saved photobook from a JSON string. Moshi decodes the string into
 * PhotobookPartialModel. The size code is mapped to a display name through a Realm sizeListElem
 * lookup, falling back to the code itself. The distinct body layout IDs are collected, and a
 * preview is loaded from thumb001.jpg in the saved folder. If that image cannot be loaded, the
 * full PhotoBook.json is decoded into MyApp.photoBookData just long enough to render the cover
 * thumbnail.
 */
package jp.co.synorio.digipriphotobook.userData

import android.graphics.Bitmap
import android.util.Log

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File
import java.io.FileNotFoundException

import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonDecoder
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.model.PhotobookPartialModel
import jp.co.synorio.digipriphotobook.model.sizeListElem

class PhotobookPartialData @Throws(FileNotFoundException::class) constructor(data: String) {
    var albumId: String? = null
    var albumTitle: String? = null
    var pageSizeName: String? = null
    var pageCount: Int? = null
    var sizeCode: String? = null
    var coverDesignId: Int? = null
    var bodyDesignId: Int? = null
    var frameLayoutId: List<String?>? = null
    var preViewImage: Bitmap? = null
    /**
     * This initializer runs before init and gives "null/nullP". init recomputes it once decoding
     * succeeds.
     */
    var sizeAndPages = "$pageSizeName/${pageCount}P"

    init {
        val model: PhotobookPartialModel? = decodeToModel(data)
        if(model != null){
            albumId = model.albumId
            albumTitle = model.albumTitle
            pageSizeName = Common.realm.where(sizeListElem::class.java).findAll().filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, model.pageSizeCode)).first?.sizeName ?: model.pageSizeCode
            pageCount = model.pageCount
            sizeAndPages = "$pageSizeName/${pageCount}P"
            sizeCode = model.pageSizeCode
            coverDesignId = model.coverPageData?.coverDesignId
            bodyDesignId = model.bodyDesignId
            // Duplicate layout IDs are dropped, but null entries remain.
            frameLayoutId =model.bodyPageData?.map { it?.bodyLayoutId }?.distinct()
            preViewImage = FileUtils.loadImageFromPath(albumId?.let { FileUtils.getThumbImageURL(FileUtils.PhotobookSavePlace.saved, it, "thumb001.jpg") }.toString())

            if(preViewImage == null){
                val path = FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.saved).path
                val file = File(path,  "$albumId/PhotoBook.json")

                // The shared MyApp.photoBookData is overwritten and then set to null, so any value
                // held there before is not restored.
                MyApp.photoBookData = PhotobookJsonDecoder().decode(file.inputStream().bufferedReader().use {it.readText()});
                preViewImage = FileUtils.getThumbnailImage(MyApp.photoBookData!!.coverSpreadPage!!, FileUtils.PhotobookSavePlace.saved)
                MyApp.photoBookData = null
            }
        }else{
            Log.d("PhotobookPartialData.init", "[error][error]JSONからデータを作れなかった[error][error]")
        }

        // Runs after either branch, but is skipped when a read or decode above throws.
        IosRealm.close()
    }


    /**
     * A new Moshi instance is built on every call. fromJson returns null for a JSON null and
     * throws on malformed input.
     */
    private fun decodeToModel(data: String): PhotobookPartialModel? =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
            .adapter(PhotobookPartialModel::class.java)
            .fromJson(data)
}
