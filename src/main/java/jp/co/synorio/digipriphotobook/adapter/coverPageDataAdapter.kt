/*
 * Builds a coverPageData from one JSON cover object, starting with three empty lists and replacing
 * fields as keys are met, so key order is free and unknown keys are skipped. Text and photo
 * element lists come from list adapters that moshi resolves, and stamps go through
 * stampElementsElemAdapter one object at a time. FACTORY offers this adapter for the coverPageData
 * class only and returns null otherwise, so Moshi tries its other factories.
 */
package jp.co.synorio.digipriphotobook.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import jp.co.synorio.digipriphotobook.model.coverPageData
import jp.co.synorio.digipriphotobook.model.photoElementsElem
import jp.co.synorio.digipriphotobook.model.stampElementsElem
import jp.co.synorio.digipriphotobook.model.textElementsElem
import java.lang.reflect.Type

class coverPageDataAdapter(
    val moshi : Moshi
) : JsonAdapter<coverPageData>() {
    companion object {
        val FACTORY = object : JsonAdapter.Factory {
            override fun create(type: Type, annotations: MutableSet<out Annotation>?, moshi: Moshi): coverPageDataAdapter? {
                if (type != coverPageData::class.java) {
                    return null
                }

                return coverPageDataAdapter(moshi)
            }
        }
    }

    @ToJson
    override fun toJson(writer: JsonWriter, value: coverPageData?) {
        TODO("Not yet implemented")
    }

    @FromJson
    override fun fromJson(reader: JsonReader): coverPageData {
        // Any field whose key is absent keeps what this constructor call gives it.
        var result = coverPageData(mutableListOf(), mutableListOf(), mutableListOf())
        reader.beginObject()
        while (reader.hasNext()) {
            // coverDesignId goes through nextInt, which fails on a value that isn't an exact int,
            // such as 2.5, and the string and boolean reads fail on a JSON null.
            val name = reader.nextName()
            when (name) {
                "coverDesignId" -> result.coverDesignId = reader.nextInt()
                "kanpakeFileName" -> {
                    result.kanpakeFileName = reader.nextString()
                }
                "isKanpakeFileImageBroken" -> result.isKanpakeFileImageBroken = reader.nextBoolean()
                "textElements" -> {
                    // A null list value leaves the starting list untouched, because let runs only
                    // on a non-null result.
                    moshi.adapter<MutableList<textElementsElem>>(Types.newParameterizedType(MutableList::class.java, textElementsElem::class.java)).fromJson(reader)?.let {
                        result.textElements = it
                    }
                }
                "photoElements" -> {
                    moshi.adapter<MutableList<photoElementsElem>>(Types.newParameterizedType(MutableList::class.java, photoElementsElem::class.java)).fromJson(reader)?.let {
                        result.photoElements = it
                    }
                }
                "stampElements" -> {
                    val stampElements = mutableListOf<stampElementsElem>()
                    // beginArray and endArray bracket the loop, so the reader ends past the
                    // closing bracket before the next key is read.
                    reader.beginArray()
                    val adapter = stampElementsElemAdapter(moshi)
                    while(reader.hasNext()) {
                        adapter.fromJson(reader)?.let {
                            stampElements.add(it)
                        }
                    }
                    result.stampElements = stampElements
                    reader.endArray()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return result
    }
}
