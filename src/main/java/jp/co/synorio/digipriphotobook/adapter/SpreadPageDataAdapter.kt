/*
 * Reads one spread page's JSON object into a SpreadPageDataModel. A companion factory matches only
 * that exact type. Photo and text element lists are handed to the list adapters that Moshi
 * supplies for their parameterized types. Stamp elements are read one item at a time with
 * stampElementsElemAdapter. The model starts from a constructor call with three empty lists, and
 * each recognised key overwrites one field.
 */
package jp.co.synorio.digipriphotobook.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types

import java.lang.reflect.Type

import jp.co.synorio.digipriphotobook.model.SpreadPageDataModel
import jp.co.synorio.digipriphotobook.model.photoElementsElem
import jp.co.synorio.digipriphotobook.model.stampElementsElem
import jp.co.synorio.digipriphotobook.model.textElementsElem

class SpreadPageDataAdapter(val moshi: Moshi) : JsonAdapter<SpreadPageDataModel>() {

    companion object {
        val FACTORY = object : Factory {
            override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): SpreadPageDataAdapter? {
                // Matching requires the requested type to equal the model class or null is returned.
                if (type == SpreadPageDataModel::class.java) {
                    return SpreadPageDataAdapter(moshi)
                }
                return null
            }
        }
    }


    @ToJson override fun toJson(writer: JsonWriter, value: SpreadPageDataModel?) {
        TODO("Not yet implemented")
    }

    /**
     * The reader must be at the start of an object. Any key that is not present leaves the
     * constructor's value in place.
     */
    @FromJson override fun fromJson(reader: JsonReader): SpreadPageDataModel? {
        reader.beginObject()
        val spreadPageData = SpreadPageDataModel(mutableListOf(), mutableListOf(), mutableListOf())

        while (reader.hasNext()) {
            // Only these keys are read; an unlisted key has its value skipped.
            when (reader.nextName()) {
                "designId" -> spreadPageData.designId = reader.nextInt()
                "pixelSizeWidth" -> spreadPageData.pixelSizeWidth = reader.nextDouble().toFloat()
                "pixelSizeHeight" -> spreadPageData.pixelSizeHeight = reader.nextDouble().toFloat()
                "isLeftPage" -> spreadPageData.isLeftPage = reader.nextBoolean()
                "photoElements" ->
                    moshi.adapter<MutableList<photoElementsElem>>(Types.newParameterizedType(MutableList::class.java, photoElementsElem::class.java)).fromJson(
                        reader
                    )?.let { spreadPageData.photoElements = it }
                "textElements" ->
                    moshi.adapter<MutableList<textElementsElem>>(Types.newParameterizedType(MutableList::class.java, textElementsElem::class.java)).fromJson(
                        reader
                    )?.let { spreadPageData.textElements = it }

                "stampElements" -> {
                    val stampList = mutableListOf<stampElementsElem>()
                    // One adapter instance decodes every stamp in the array.
                    val elemAdapter = stampElementsElemAdapter(moshi)
                    // A JSON null here makes beginArray throw, unlike the photo and text branches.
                    reader.beginArray()
                    while (reader.hasNext()) {
                        // A stamp for which the adapter returns null is left out of the list.
                        elemAdapter.fromJson(reader)?.let { stampList.add(it) }
                    }
                    spreadPageData.stampElements = stampList
                    reader.endArray()
                }
                "spreadIndex" -> spreadPageData.spreadIndex = reader.nextInt()
                "elementsDataIdLeft" -> spreadPageData.elementsDataIdLeft = reader.nextString()
                "elementsDataIdRight" -> spreadPageData.elementsDataIdRight = reader.nextString()
                else -> reader.skipValue()
            }
        }
        // After endObject the reader sits past this object's closing brace.
        reader.endObject()
        return spreadPageData

    }

}
