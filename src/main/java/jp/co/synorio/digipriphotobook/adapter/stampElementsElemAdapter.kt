/*
 * Reads one stamp object into a stampElementsElem, creating it with five zero arguments and then
 * setting each field whose key appears, while other keys are skipped. It has no factory, so the
 * page adapters construct it directly for every entry of a stamp array.
 */
package jp.co.synorio.digipriphotobook.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import jp.co.synorio.digipriphotobook.model.stampElementsElem

class stampElementsElemAdapter(
    val moshi: Moshi
) : JsonAdapter<stampElementsElem?>() {
    @ToJson
    override fun toJson(writer: JsonWriter, value: stampElementsElem?) {
        TODO("Not Implemented")
    }

    @FromJson
    override fun fromJson(reader: JsonReader): stampElementsElem? {
        var result = stampElementsElem(0, 0, 0, 0, 0)
        reader.beginObject()
        while (reader.hasNext()) {
            // scale and rotationDeg are parsed as doubles and narrowed to Float, so 1.5 stays
            // exact while 0.1 becomes the nearest float; the other keys must hold exact ints.
            when(reader.nextName()) {
                "stampId" -> result.stampId = reader.nextInt()
                "height" -> result.height = reader.nextInt()
                "pagePosition" -> result.pagePosition = reader.nextInt()
                "scale" -> result.scale = reader.nextDouble().toFloat()
                "width" -> result.width = reader.nextInt()
                "centerX" -> result.centerX = reader.nextInt()
                "centerY" -> result.centerY = reader.nextInt()
                "rotationDeg" -> result.rotationDeg = reader.nextDouble().toFloat()
                else -> reader.skipValue()
            }
        }
        // Reached once every key is read, closing this element's object.
        reader.endObject()
        return result
    }
}
