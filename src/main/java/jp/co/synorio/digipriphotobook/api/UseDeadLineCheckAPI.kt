/*
 * Posts a size code, cover and page design ids and frame layout ids as form parameters to the
 * configured use-period check endpoint, then parses the JSON reply into UseDeadLineCheckResult.
 * The URL and parameters sit in companion fields that each check call overwrites. The request runs
 * on the IO dispatcher, but runBlocking holds the calling thread until a reply arrives or the
 * 5-second timeout passes.
 */
package jp.co.synorio.digipriphotobook.api

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 期限切れチェック設定API
 */
class UseDeadLineCheckAPI {

    companion object {

        /**
         * API URL保存用
         */
        var apiUrl: String = ""

        /**
         * パラメーター保存用
         */
        var param: List<Pair<String, Any?>> = listOf(Pair("sizeCode", 0),
                Pair("coverDesignId", 0),
                Pair("pageDesignId", 0),
                Pair("frameLayoutIdBySize", ""))

        /**
         * 結果保存用
         */
        var result: String = ""

        /**
         * 結果データ
         */
        data class UseDeadLineCheckResult(
                val status: String,
                val expirationDate: String?,
                val expiredItem: Array<String>
        )

        /**
         * 期限切れチェック設定API
         */
        fun check(sizeCode: String,
                  coverDesignId: Int,
                  pageDesignId: Int,
                  frameLayoutIdBySize: List<String>):UseDeadLineCheckResult {
            /**
             * The placeholder defaults are replaced here before any request, so only the caller's
             * values are posted.
             */
            param = listOf(Pair("sizeCode", sizeCode),
                    Pair("coverDesignId", coverDesignId),
                    Pair("pageDesignId", pageDesignId),
                    Pair("frameLayoutIdBySize", frameLayoutIdBySize))
            /**
             * Both !! throw NullPointerException if the configuration has not been loaded before
             * check is called.
             */
            apiUrl = LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.checkUsePeriod
            print("apiUrl: " + apiUrl)
            val (request, response, result) = runBlocking {
                withContext(Dispatchers.IO){
                    // This sets the timeout on the shared FuelManager instance, so it also applies
                    // to other Fuel requests made through it.
                    FuelManager.instance.timeoutInMillisecond = 5000
                    Fuel.post(apiUrl, param).responseString()
                }
            }
            val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
            val jsonAdapter = moshi.adapter(UseDeadLineCheckResult::class.java)
            /**
             * result.get() rethrows the request's error, such as a timeout or failed HTTP status,
             * and !! throws if the body parses to JSON null.
             */
            return jsonAdapter.fromJson(result.get())!!
        }
    }
}
