/*
 * Requests a tracking number from the configured endpoint with os_type=1 added to the URL. A
 * successful body is parsed into GetTrackingNoAPIRawResult and its tracking_no is returned.
 * Otherwise the method returns null. As with the master fetch, the value is captured inside the
 * executeAPI callback.
 */
package jp.co.synorio.digipriphotobook.api

import android.util.Log
import com.github.kittinunf.result.Result
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.commonUtil.Common

class GetTrackingNoAPI {

    companion object {
        fun getTrackingNo(): String? {

            val url = LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.getTrackingNo
            // The query is appended with "?", which assumes the configured path has no query
            // string of its own.
            val urlChangedOsType = url + "?os_type=1"    // OSタイプに "1" を指定
            // This stays null unless the success branch assigns it.
            var trackingNo: String? = null

            Common.executeAPI(urlChangedOsType, { request, response, result ->
                when (result) {

                    is Result.Success -> {

                        // "tracking_no" を含むJsonパース
                        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                        val jsonAdapter =
                                moshi.adapter(GetTrackingNoAPIRawResult::class.java)
                        // tracking_no is nullable with a default, so a body without it parses and
                        // yields null. A malformed body still throws from fromJson.
                        val encryptedResult =
                                jsonAdapter.fromJson(
                                        String(result.component1()!!, Charsets.UTF_8))

                        // "tracking_no" の取得
                        trackingNo = encryptedResult?.tracking_no
                    }

                    is Result.Failure -> {
                        // A 404 is logged separately from other failures, and both cases leave
                        // trackingNo null.
                        if (response.statusCode == 404) {
                            Log.d("", "問い合わせ番号取得APIから問い合わせ番号を取得できなかった。 404 not found.")
                        } else {
                            Log.d("", "問い合わせ番号取得APIから問い合わせ番号を取得できなかった。")
                        }
                    }
                }
            }, 8.0F, false)
            return trackingNo
        }
    }
}
