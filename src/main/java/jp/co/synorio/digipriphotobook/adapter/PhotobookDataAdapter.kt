/*
 * Reads a PhotobookDataModel from JSON with Moshi's streaming JsonReader instead of reflection.
 * FACTORY hands out this adapter only for that exact class. fromJson starts from a model filled
 * with defaults and walks the object's keys. It assigns scalar fields directly and passes the
 * coverPageData object to coverPageDataAdapter and each bodyPageData array item to
 * bodyPageDataElemAdapter. Unknown keys are skipped.
 */
package jp.co.synorio.digipriphotobook.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import java.lang.reflect.Type
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.model.PhotobookDataModel
import jp.co.synorio.digipriphotobook.model.bodyPageDataElem
import jp.co.synorio.digipriphotobook.model.coverPageData

/**
 * The Moshi instance is kept so that fromJson can build the nested cover and body-page adapters.
 */
class PhotobookDataAdapter(val moshi : Moshi) : JsonAdapter<PhotobookDataModel>() {

    companion object {
        val FACTORY = object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): PhotobookDataAdapter? {
                // This factory matches only the PhotobookDataModel class itself, with no
                // type arguments. For any other type it returns null, and Moshi then tries the
                // next adapter.
                return if (type == PhotobookDataModel::class.java) {
                    PhotobookDataAdapter(moshi)
                } else {
                    null
                }
            }
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: PhotobookDataModel?) {
        TODO("Not yet implemented")
    }

    @FromJson
    override fun fromJson(reader: JsonReader): PhotobookDataModel? {
        reader.beginObject()

        // Any key that is missing from the JSON leaves its default here: empty strings, zero, or
        // empty lists.
        val photobookData = PhotobookDataModel("", "", 0,
        coverPageData(ArrayList(), ArrayList(), ArrayList()),
        ArrayList<bodyPageDataElem>()
        )

        while(reader.hasNext()){
            // Each branch must consume exactly one value. The else branch's skipValue keeps the
            // reader in step when the JSON has keys this code does not handle.
            when(reader.nextName()){

                "albumId" -> photobookData.albumId = reader.nextString()
                "cartAdminId" -> photobookData.cartAdminId = reader.nextInt()
                "cartSetId" -> photobookData.cartSetId = reader.nextInt()
                "cartDetailId" -> photobookData.cartDetailId = reader.nextInt()
                "pageSizeCode" -> photobookData.pageSizeCode = reader.nextString()
                "course" -> photobookData.course = Cource.fromString(reader.nextString() )
                "pageCount" -> photobookData.pageCount = reader.nextInt()
                "albumTitle" -> photobookData.albumTitle = reader.nextString()
                "bodyDesignId" -> photobookData.bodyDesignId = reader.nextInt()

                "coverPageData" -> {

                    // The nested adapter reads the whole cover object. If it returns null, the
                    // empty default cover stays in place.
                    val coverPageData = coverPageDataAdapter(moshi).fromJson(reader)

                    if (coverPageData != null) {
                        photobookData.coverPageData = coverPageData
                    }

                }

                "bodyPageData" -> {

                    val bodyPageDataList = ArrayList<bodyPageDataElem>()
                    // One element adapter is built per array and reused for every item.
                    val bodyPageDataElemAdapter = bodyPageDataElemAdapter(moshi)

                    reader.beginArray()

                    while(reader.hasNext()){
                        val bodyPageData =  bodyPageDataElemAdapter.fromJson(reader)

                        // Null elements are dropped, so the list can be shorter than the JSON
                        // array.
                        bodyPageData?.let {
                            bodyPageDataList.add(it)
                        }
                    }

                    photobookData.bodyPageData = bodyPageDataList

                    reader.endArray()
                }

                else -> reader.skipValue()
            }
        }

        // This closes the object opened at the start. The result is never null, even for an empty
        // object.
        reader.endObject()
        return photobookData

    }

}
