/*
 * Reads a JSON object into a PhotobookDataModel by walking its names one at a time with a Moshi
 * JsonReader. The companion factory gives Moshi this adapter only for the exact PhotobookDataModel
 * type. The adapter keeps that Moshi instance so fromJson can build the nested cover and body page
 * element adapters from it. fromJson starts from a model filled with defaults and overwrites one
 * field for each recognised key.
 */
package jp.co.synorio.digipriphotobook.adapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

import jp.co.synorio.digipriphotobook.model.PhotobookDataModel
import jp.co.synorio.digipriphotobook.model.bodyPageDataElem
import jp.co.synorio.digipriphotobook.model.coverPageData

/**
 * The moshi field is passed on to each nested adapter that fromJson creates.
 */
class PhotobookPartialDataAdapter(val moshi: Moshi) : JsonAdapter<PhotobookDataModel>() {

    companion object {
        val FACTORY = object : Factory {
            override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): PhotobookPartialDataAdapter? {
                // The requested type is compared against PhotobookDataModel, so this factory
                // only returns an adapter when that comparison holds; otherwise null lets Moshi
                // try the next factory.
                if (type == PhotobookDataModel::class.java) {
                    return PhotobookPartialDataAdapter(moshi)
                }
                return null
            }
        }
    }


    /**
     * The reader must be positioned at the start of an object, or beginObject throws. A field
     * whose key is absent keeps the value given by the default constructor call.
     */
    override fun fromJson(reader: JsonReader): PhotobookDataModel? {
        reader.beginObject()

        System.out.print("PhotobookPartialDataAdapter 00")

        // デフォルトインスタンス
        val photobookDataModel = PhotobookDataModel("", "" , 0
            , coverPageData(mutableListOf(), mutableListOf(), mutableListOf())
            , mutableListOf())

        System.out.print("PhotobookPartialDataAdapter 01")


        // Each matching key overwrites its field, so if a key appears twice the last value wins.
        while (reader.hasNext()) {
            val s = reader.nextName()

            // Keys not listed here have their values skipped, so the next nextName call meets
            // the following name.
            when (s) {
                "albumId" ->            photobookDataModel.albumId              = reader.nextString()
                "albumTitle" ->         photobookDataModel.albumTitle           = reader.nextString()
                "pageCount" ->          photobookDataModel.pageCount            = reader.nextInt()
                "pageSizeCode" ->       photobookDataModel.pageSizeCode         = reader.nextString()
                "coverPageData" ->      coverPageDataAdapter(moshi).fromJson(reader)
                    ?.let { photobookDataModel.coverPageData = it }
                "bodyDesignId" ->       photobookDataModel.bodyDesignId         = reader.nextInt()
                "bodyPageData" ->{
                    val bodyPageData = mutableListOf<bodyPageDataElem>()

                    // One element adapter is created per array and reused for every item in it.
                    val lstAdapter = bodyPageDataElemAdapter(moshi)
                    // A JSON null instead of an array makes beginArray throw.
                    reader.beginArray()
                    // An item for which the element adapter returns null is dropped, so a 5-item
                    // array can yield a shorter list.
                    while(reader.hasNext()) {
                        (lstAdapter).fromJson(reader)?.let { bodyPageData.add(it) }
                    }
                    photobookDataModel.bodyPageData         = bodyPageData
                    reader.endArray()
                }
                else -> reader.skipValue()
            }

        }

        // Consuming the closing brace leaves the reader at the token after this object, ready for
        // a caller that is reading an enclosing document.
        reader.endObject()
        // This path returns a non-null model, even though the signature allows null.
        return photobookDataModel

    }

    override fun toJson(writer: JsonWriter, value: PhotobookDataModel?) {
        TODO("Not yet implemented")
    }
}
