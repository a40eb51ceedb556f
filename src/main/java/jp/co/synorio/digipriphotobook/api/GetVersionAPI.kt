/*
 * Fetches version information from the configured server. getVersion builds the endpoint URL from
 * LoadedConfiguration, which must already be loaded, adds os_type=1, and passes a callback to
 * Common.executeAPI. The callback logs failures. On success it decodes the UTF-8 JSON body with
 * Moshi into GetVersionAPIRawResult and replaces the returned GetVersionAPIResult with selected
 * fields. The method returns whatever apiResult holds once executeAPI returns.
 */
package jp.co.synorio.digipriphotobook.api

import android.util.Log
import com.github.kittinunf.result.Result
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.commonUtil.Common

class GetVersionAPI {
    companion object {
        // バージョン情報を取得
        fun getVersion(): GetVersionAPIResult {

            // API URL
            val apiUrl =
                LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.getVersion
            // This default is returned when the response fails or decodes to null, so every field,
            // including the status code, stays null.
            var apiResult = GetVersionAPIResult(templateUpdateDate = null)
            print("apiUrl: " + apiUrl)
            // The callback captures this value, and it reaches the result only on a decoded
            // success.
            var httpStatusCode: Int? = null

            // httpリクエストを実行
            Common.executeAPI(
                apiUrl + "?os_type=1",
                { _, httpResponse, result ->
                    // 結果のステータスコード
                    httpStatusCode = httpResponse.statusCode
                    when (result) {
                        is Result.Failure -> { // レスポンス異常の場合
                            if (httpResponse.statusCode == 404) {
                                Log.d("", "APIからバージョンを取得できなかった。 404 not found.")
                            } else {
                                Log.d("", "APIからバージョンを取得できなかった。")
                            }
                        }
                        is Result.Success -> { // レスポンス正常の場合

                            val moshi = Moshi.Builder()
                                .add(KotlinJsonAdapterFactory())
                                .build()
                            val adapter = moshi.adapter(
                                GetVersionAPIRawResult::class.java
                            )
                            // component1() is the success payload, and its bytes are read as UTF-8
                            // before parsing.
                            val rawResult = adapter.fromJson(
                                result.component1()!!.toString(Charsets.UTF_8)
                            )
                            if (rawResult != null) {
                                // data_version becomes masterVersion, and the two *_min fields are
                                // not carried over.
                                apiResult = GetVersionAPIResult(
                                    httpStatusCode,
                                    rawResult.data_version,
                                    rawResult.app_version,
                                    rawResult.template_update_date
                                )
                            }
                        }
                    }
                },
                8.0F,
                false
            )

            return apiResult
        }
    }
}
