/*
 * Keeps one shared settings object, loaded from setting.json in the documents path when the
 * companion is first used. Callers change setting and then call write to save it back.
 */
package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File

import jp.co.synorio.digipriphotobook.commonUtil.FileUtils

// JSON -> DataModels間の橋渡しをする

class SettingJsonStore {
    companion object {
        val file =
                File(FileUtils.getDocumentsPath(), "setting.json")
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        // データファイルが読めなければ，最初の起動だと判定する．
        var setting = read() ?: SettingJsonModel(null, true)

        /**
         * Any exception from reading or parsing becomes null, and JSON that parses to null also
         * yields null.
         */
        fun read(): SettingJsonModel? =
                try {
                    val json = file.readText()
                    moshi.adapter(SettingJsonModel::class.java).fromJson(json)
                } catch (_: Exception) {
                    null
                }

        fun write() {
            // Serializes the in-memory shared setting, not the file's current contents.
            val str = moshi.adapter(SettingJsonModel::class.java).toJson(setting)
            file.delete()
            file.writeText(str)
        }
    }
}
