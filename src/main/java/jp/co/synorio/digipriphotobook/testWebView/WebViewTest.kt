/*
 * Reads the bundled asset masterDataJSONForTest.json and returns its whole content as one string,
 * decoded with the platform default charset.
 */
package jp.co.synorio.digipriphotobook.testWebView

import android.content.Context

import java.io.BufferedReader
import java.io.InputStreamReader

class WebViewTest {

    companion object {
        fun getSampleMasterData(context: Context): String {
            val inputStream  = context.resources.assets.open("masterDataJSONForTest.json")
            val reader = BufferedReader(InputStreamReader(inputStream))
            return reader.readText()
        }
    }
}
