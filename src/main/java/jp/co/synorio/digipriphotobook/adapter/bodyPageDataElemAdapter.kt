/*
 * Turns one JSON body-page object into a bodyPageDataElem by starting from a default instance and
 * overwriting fields as their keys arrive, in any order, while skipping unknown keys. Text and
 * photo lists go to list adapters looked up from the Moshi instance this adapter holds, and stamp
 * entries are read one at a time through stampElementsElemAdapter. The companion FACTORY hands
 * this adapter to Moshi for the bodyPageDataElem class alone.
 */
package jp.co.synorio.digipriphotobook.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import jp.co.synorio.digipriphotobook.model.bodyPageDataElem
import jp.co.synorio.digipriphotobook.model.photoElementsElem
import jp.co.synorio.digipriphotobook.model.stampElementsElem
import jp.co.synorio.digipriphotobook.model.textElementsElem
import java.lang.reflect.Type

class bodyPageDataElemAdapter(
    val moshi : Moshi,
) : JsonAdapter<bodyPageDataElem>() {
    companion object {
        val FACTORY = object : JsonAdapter.Factory {
            // Returning null declines the type so Moshi asks its next factory; the check is exact
            // class equality, so a subclass of bodyPageDataElem doesn't match.
            override fun create(type: Type, annotations: MutableSet<out Annotation>?, moshi: Moshi): bodyPageDataElemAdapter? {
                if (type != bodyPageDataElem::class.java) {
                    return null
                }

                return bodyPageDataElemAdapter(moshi)
            }
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: bodyPageDataElem?) {
        TODO("Not yet implemented")
    }

    @FromJson
    override fun fromJson(reader: JsonReader): bodyPageDataElem {
        // Keys missing from the input leave the values set by this constructor call, so
        // {"bodyLayoutId":"A"} comes back with that id and every other field as constructed.
        var result = bodyPageDataElem("", mutableListOf(), mutableListOf(), mutableListOf())
        reader.beginObject()
        while (reader.hasNext()) {
            when(reader.nextName()) {
                "bodyLayoutId" -> result.bodyLayoutId = reader.nextString()
                "textElements" -> {
                    // A JSON null here makes the list adapter return null, and let then keeps the
                    // starting list instead of storing null.
                    moshi.adapter<List<textElementsElem>>(Types.newParameterizedType(MutableList::class.java, textElementsElem::class.java)).fromJson(reader)?.let {
                        result.textElements = it
                    }
                }
                "photoElements" -> {
                    moshi.adapter<List<photoElementsElem>>(Types.newParameterizedType(MutableList::class.java, photoElementsElem::class.java)).fromJson(reader)?.let {
                        result.photoElements = it
                    }
                }
                "stampElements" -> {
                    val dst = mutableListOf<stampElementsElem>()
                    // Each stamp is read by a freshly built stampElementsElemAdapter rather than
                    // one looked up from moshi, and a JSON null in place of the array makes
                    // beginArray throw.
                    reader.beginArray()
                    val adapter = stampElementsElemAdapter(moshi)
                    while (reader.hasNext()) {
                        adapter.fromJson(reader)?.let {
                            dst.add(it)
                        }
                    }
                    result.stampElements = dst
                    reader.endArray()
                }
                "kanpakeFileName" -> result.kanpakeFileName = reader.nextString()
                "isKanpakeFileImageBroken" -> result.isKanpakeFileImageBroken = reader.nextBoolean()
                else -> reader.skipValue()
            }
        }
        // Consuming the closing brace leaves the reader just past this object, which a caller
        // reading an enclosing array or object needs before it can go on.
        reader.endObject()
        return result
    }
}
