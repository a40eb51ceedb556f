/*
 * Uploads a saved photo book's page images one request at a time. execStart reads the page count
 * from PhotoBook.json, then exec posts pageNNN.jpg as multipart with the cart ids. Each successful
 * response calls execNext, which starts the next page from inside the previous callback until
 * completedPages reaches totalPageNumber. nextTrail retries a failed page up to maxNumberOfTrails
 * attempts before the run fails. The delegate hears of each page and the final outcome, and
 * execStop clears canContinue, which execNext checks after every uploaded page.
 */
package jp.co.synorio.digipriphotobook.api

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FileDataPart
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.result.Result
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.File
import java.nio.file.Files
import java.util.stream.Collectors
import jp.co.synorio.digipriphotobook.LoadedConfiguration
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonDecoder

class UploadApi(
    val cartAdminId: Int,
    val cartDetailId: Int,
    val cartSetId: Int
) {

    var completedPages: Int = 0
    /**
     * Set to pageCount + 1, so pageCount 10 means pages 1 through 11 are sent. It stays 0 if exec
     * is called without execStart, so the run ends after page 1.
     */
    var totalPageNumber: Int = 0
    var canContinue = true

    /**
     * Attempts per page, counting the first: trails goes 1, 2, 3, then the upload fails.
     */
    val maxNumberOfTrails = 3

    // url
    val url =
        LoadedConfiguration.configuration!!.apiBasePath + LoadedConfiguration.configuration!!.apiPath.upload

    // delegate
    var delegate: UploadAPIDelegaete? = null

    val documentPath = FileUtils.getDocumentsPath()
    /**
     * Fixed at construction as ordered/<cartAdminId>/<cartDetailId>/<cartSetId> under the
     * documents folder.
     */
    val photoBookFolderPath = File(documentPath, "ordered/$cartAdminId/$cartDetailId/$cartSetId")
    val imageFolderPath = File(photoBookFolderPath, "fullImage")
    val jsonPath = File(photoBookFolderPath, "PhotoBook.json")

    /**
     * JSONからページ数を読み込み
     */
    private fun loadPageNumber(): Boolean {
        // Any read or decode exception is logged and reported as false, leaving totalPageNumber
        // unchanged.
        return try {
            val json = Files.lines(
                jsonPath.toPath()
            ).collect(Collectors.joining(System.getProperty("line.separator")))
            val decoder = PhotobookJsonDecoder()
            val editModel = decoder.decodeToModel(json)
            totalPageNumber = editModel.pageCount + 1
            true
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            println(e.localizedMessage)
            println("読み込み失敗")
            false
        }
    }

    fun execStart() {
        // ページ数読み込み
        if (loadPageNumber()) {
            println(url)
            exec(pageNumber = 1)
        } else {
            delegate?.didFailUpload()
        }
    }

    private fun execNext(completedPage: Int) {
        completedPages = completedPage
        // The delegate is notified before the cancel check, so a stopped run still reports the
        // page just finished.
        delegate?.didUploadOneImage()
        if (!canContinue) {
            println("アップロード中止")
            delegate?.didCancelUpload()
            return
        }
        // 再帰的に呼び出し
        if (completedPages < totalPageNumber) {
            exec(completedPage + 1)
        } else {
            println("全ファイル送信完了")
            delegate?.didCompleteAllUploads()
        }
    }

    /**
     * This does not abort the request in flight or a retry; it takes effect after the next
     * successful page.
     */
    fun execStop() {
        canContinue = false;
    }

    fun exec(pageNumber: Int, trails: Int = 1) {

        // file path
        val str = String.format("%03d", pageNumber)
        // Page 7 gives page007.jpg.
        val filename = "page" + str + ".jpg"

        // パラメーター
        var pageType = "body"
        // Page 1 is sent as cover, and every other page as body.
        if (pageNumber == 1) {
            pageType = "cover"
        }
        val params = listOf(
            "cartAdminId" to cartAdminId.toString(),
            "cartDetailId" to cartDetailId.toString(),
            "cartSetId" to cartSetId.toString(),
            "pageType" to pageType,
            "pageNumber" to pageNumber.toString()
        )
        println(params)

        val req = Fuel.upload(
            url,
            Method.POST,
            params
        )

        // The response handler runs asynchronously, so exec returns before the upload finishes.
        req.add(FileDataPart(File(imageFolderPath, filename), "image"))
            .responseString { request, response, result ->
                println(request)
                println(response)
                println(result)
                when (result) {
                    is Result.Success -> {

                        val moshi = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                        val jsonAdapter = moshi.adapter(
                            UploadApiResult::class.java
                        )
                        val response = jsonAdapter.fromJson(
                            result.get()
                        )
                        // Only the exact status Success advances; any other value or a null parse
                        // retries the page.
                        if (response?.status == "Success") {
                            println("upload")
                            // 次の処理。再帰的に呼び出し
                            execNext(pageNumber)
                        } else {
                            println("api結果がfail")
                            nextTrail(trails, this@UploadApi, pageNumber)
                        }
                    }
                    is Result.Failure -> {
                        val ex = result.error
                        println(ex)
                        nextTrail(trails, this@UploadApi, pageNumber)
                    }
                }
            }
    }

    /**
     * 最大トライ回数に達していなければ再度アップロード。達していたら失敗処理
     */
    private fun nextTrail(trails: Int, api: UploadApi, pageNumber: Int) {
        if (trails < this.maxNumberOfTrails) {
            api.exec(pageNumber, trails + 1)
        } else {
            println("" + this.maxNumberOfTrails + "回失敗")
            delegate?.didFailUpload()
        }
    }
}
