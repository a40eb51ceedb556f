/*
 * Serializes a spread page to JSON: encode converts the SpreadPageData into a SpreadPageDataModel
 * tagged with albumId, and encodeFromModel writes it with a Moshi adapter.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.IOException

import jp.co.synorio.digipriphotobook.model.SpreadPageDataModel

class SpreadPageDataJsonEncoder(var albumId: String) {
    fun encode(data: SpreadPageData): String {
        return encodeFromModel(data.toDataModel(albumId))
    }

    fun encodeFromModel(dataModel: SpreadPageDataModel): String {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter = moshi.adapter(SpreadPageDataModel::class.java)

        var returnValue = ""
        // An IOException is logged and gives back an empty string instead of being thrown.
        try {
            returnValue = jsonAdapter.toJson(dataModel)
        } catch (e: IOException) {
            CrashAnalysisUtils.logHandledException(e)
            e.printStackTrace()
        }
        return returnValue
    }
}
