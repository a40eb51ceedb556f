/*
 * Fetches master data from the configured endpoint through Common.executeAPI and returns the body
 * decoded as UTF-8 text. The callback writes its result into jsonData, so the return value is
 * non-null only if a success callback has run before the return.
 */
package jp.co.synorio.digipriphotobook.api

import android.util.Log
import com.github.kittinunf.result.Result
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.commonUtil.Common

class GetMasterAPI {

    companion object {

        fun getMaster(): String? {

            val url = LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.getMstData

            var jsonData: String? = null

            Common.executeAPI(url, { request, response, result ->
                val (bytes, error) = result
                when (result) {
                    is Result.Success -> {
                        // bytes!! assumes that a successful result always carries a body.
                        jsonData = String(bytes!!, Charsets.UTF_8)
                    }
                    is Result.Failure -> {

                        // A 404 gets its own debug message and every other failure shares a
                        // generic one, but neither changes the null result.
                        if (response.statusCode == 404) {
                            Log.d("", "マスタAPIからマスタを取得できなかった。 404 not found.")
                        } else {
                            Log.d("", "マスタAPIからマスタを取得できなかった。")
                        }

                    }
                }

            }, 8.0F, false)

            return jsonData
        }

    }
}
