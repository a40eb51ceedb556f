/*
 * Sends a multipart POST to the configured create-cart endpoint, with the album and order fields
 * as form parts and the thumbnail as a JPEG file part. The calling thread blocks until the
 * response arrives or the request times out. A successful body is parsed with Moshi into
 * CreateCartApiResult. A failed request returns null.
 */
package jp.co.synorio.digipriphotobook.api

import android.graphics.Bitmap
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.BlobDataPart
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.result.Result
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.time.LocalDateTime
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class CreateCartApi {

    fun exec(
        loginToken: String,
        albumId: String,
        albumTitle: String,
        courseCode: String,
        sizeCode: String,
        pageCount: Int,
        coverDesignId: Int,
        bodyDesignId: Int,
        expirationDate: String,
        thumbnail: Bitmap): CreateCartApiResult? {

        // Both configuration reads use !!, so calling exec before the configuration is loaded
        // throws NullPointerException.
        val path = LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.createCart

        // Numbers are sent as decimal strings, so a pageCount of 24 is sent as "24".
        val params = listOf(
            "loginToken" to loginToken,
            "courseCode" to courseCode,
            "sizeCode" to sizeCode,
            "pageCount" to pageCount.toString(),
            "coverDesignId" to coverDesignId.toString(),
            "bodyDesignId" to bodyDesignId.toString(),
            "albumId" to albumId,
            "albumTitle" to albumTitle,
            "expirationDate" to expirationDate
        )

        // The thumbnail is compressed at JPEG quality 100, and the whole image is held in memory
        // before the upload starts.
        var fis = ByteArrayInputStream(
            ByteArrayOutputStream().let {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.toByteArray()
            })

        println(path)
        // loginToken is filtered out of this log line, while the other fields are printed.
        println(params.filter { it.first != "loginToken" })

        // runBlocking makes exec synchronous even though the network work runs on the IO
        // dispatcher.
        val (request, response, result) = runBlocking {
            withContext(Dispatchers.IO) {

                // The timeout is set on the shared FuelManager instance, so it also applies to
                // later requests made through that instance.
                FuelManager.instance.timeoutInMillisecond = 5000
                Fuel.upload(path, Method.POST, params)
                    .add(BlobDataPart(fis, "thumbnailImage", "thumbnail.jpg"))
                    .responseString()
            }
        }

        println("現在時刻" + LocalDateTime.now())
        println(request)

        var resultDto: CreateCartApiResult? = null

        when (result) {
            is Result.Success -> {
                println(result.get())
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()

                val jsonAdapter = moshi.adapter(CreateCartApiResult::class.java)
                // The Kotlin adapter throws if the body is malformed or a non-null field is
                // missing, so such errors surface as exceptions rather than as null.
                resultDto = jsonAdapter.fromJson(result.get())


            }
            is Result.Failure -> {
                // A failure is only printed, so resultDto stays null.
                println(result) //エラー処理
            }
        }

        return resultDto

    }
}
