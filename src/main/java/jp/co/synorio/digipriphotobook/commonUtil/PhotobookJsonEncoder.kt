/*
 * Serializes PhotoBookData to indented JSON. encode converts the data to PhotobookDataModel, then
 * encodeFromModel writes it through a Moshi adapter into an in-memory buffer.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.synorio.digipriphotobook.model.PhotobookDataModel
import jp.co.synorio.digipriphotobook.userData.PhotoBookData

import okio.Buffer

class PhotobookJsonEncoder {

    fun encode(data: PhotoBookData): String {
        val model = data.toDataModel()
        return encodeFromModel(model)
    }

    fun encodeFromModel(dataModel: PhotobookDataModel):String {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter: JsonAdapter<PhotobookDataModel> = moshi.adapter(PhotobookDataModel::class.java)

        val buf = Buffer()
        val jsonWriter = JsonWriter.of(buf)
        // Two-space indentation produces multi-line, pretty-printed JSON.
        jsonWriter.indent = "  "
        try {
            jsonAdapter.toJson(jsonWriter, dataModel)
        }catch(e: IOException){
            CrashAnalysisUtils.logHandledException(e)
            e.printStackTrace()
        }
        return buf.readUtf8()
    }
}
