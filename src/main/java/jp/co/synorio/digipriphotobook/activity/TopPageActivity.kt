/*
 * Shows the home screen. The two course buttons start a fresh photobook flow at page size
 * selection, and debug links jump straight to later screens. Picking a course resets the shared
 * selection in MyApp and discards any current photobook data before the next activity opens.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.TopMenuBar
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonDecoder
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen

class TopPageActivity : BaseActivity() {

    /** トップメニューバー */
    var toolBar: TopMenuBar? = null

    /**
     * アクティビティ起動時（activityオブジェクト作成時）
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("TopPageActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_page)

        // メニューバー生成
        toolBar = TopMenuBar(this)

        // よくばりコースボタン定義
        findViewById<ImageView>(R.id.yokubari).setOnClickListener {
            // Each course button goes through transitToPageSizeSelect with its own course.
            transitToPageSizeSelect(Cource.yokubari)
        }

        // デバッグ用（C14へ）
        val tvDebugC14 = findViewById<TextView>(R.id.tv_debag_C14)
        tvDebugC14.setOnClickListener {
            transitToPageC14()
        }

        // デバッグ用（C15へ）
        val tvDebugC15 = findViewById<TextView>(R.id.tv_debag_C15)
        tvDebugC15.setOnClickListener {
            // Opens category selection with the second createIntent argument false, whereas
            // selectCoverImages passes true for the cover picker.
            val intent = PhotoCategorySelectActivity.createIntent(this, false)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        // デバッグ用（C54へ）
        val tvDebugC54 = findViewById<TextView>(R.id.tv_debag_C54)
        tvDebugC54.setOnClickListener {
            transitToPageC54()
        }


        // らくらくコースボタン定義
        findViewById<ImageView>(R.id.rakuraku).setOnClickListener {
            transitToPageSizeSelect(Cource.rakuraku)

        }
    }

    /**
     * ユーザ操作可能状態に遷移した時
     */
    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("TopPageActivity viewDidLoad")
    }

    /**
     * サイズ選択画面に遷移する
     */
    fun transitToPageSizeSelect(cource: Cource) {
        // Sets the chosen course and clears the page size, page count and both design ids, so
        // nothing from an earlier flow carries over; PAGE_SIZE_IS_CHANGED_KEY is false for a fresh
        // start.
        val intent = Intent(this, PageSizeSelectActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("PAGE_SIZE_IS_CHANGED_KEY", false)
        MyApp.photoBookSelectionValue.cource = cource
        MyApp.photoBookSelectionValue.pageSizeType = null
        MyApp.photoBookSelectionValue.pageCount = null
        MyApp.photoBookSelectionValue.coverDesignId = null
        MyApp.photoBookSelectionValue.bodyDesignId = null
        // グローバル変数のフォトブックを破棄する
        MyApp.photoBookData = null
        startActivity(intent)
    }

    /**
     * デバッグ用  C14へ遷移する
     */
    fun transitToPageC14() {
        // Opens the title and photo screen directly, with whatever selection MyApp already holds.
        val intent = Intent(this, TitleEditAndPhotoSelectActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * デバッグ用  C15へ遷移する
     */
    fun transitToPageC15() {
        val intent = Intent(this, PhotoCategorySelectActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }


    /**
     * デバッグ用  C54へ遷移する
     */
    fun transitToPageC54() {

        // Reads PhotoBook.json from a fixed folder under the tmp photobook root, decodes it with
        // this activity attached to the decoder, and stores the result as MyApp.photoBookData
        // before opening the preview. That folder must already hold the file.
        val intent = Intent(this, PhotobookPagePreviewActivity::class.java)

        //新しいActivityを作成する 既に作成済みであればそれを使う
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // フォトブックのJSON取得（TMPフォルダ）
        val folderPath =
            FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.tmp).appendingPathComponent("20200521110628")

        // フォルダ配下PhotoBook.jsonのFileを取得
        val jsonFile = folderPath.appendingPathComponent("PhotoBook.json")
        val jsonString = Common.getJsonString(jsonFile)

        // JSONデコードを行い、PhotoBookDataのインスタンスを生成
        val photoBookJsonDecoder = PhotobookJsonDecoder()
        photoBookJsonDecoder.activity = this
        val photoBookData = photoBookJsonDecoder.decode(jsonString)
        MyApp.photoBookData = photoBookData

        Common.activityForPrintMemoryUsage = this
        startActivity(intent)
    }
    /**
     * デバッグ用  C55へ遷移する
     */
    fun transitToPageC55() {
        val intent = Intent(this, PhotobookFullscreenPreviewActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**ヘルプボタンがタップされた時の処理 */
    fun helpButtonTapped() {
        // Shows a plain dialog with a title and body text; no button handlers are set here.
        val dialog = IosOkDialog(
            this
            , "説明"
            ,
            "説明をいれてください。説明をいれてください。説明をいれてください。"
        )
        dialog.create()
        dialog.show()
    }

    /**
     * 画面が表示される時の処理
     */
    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("TopPageActivity onStart")
        super.onStart()
        // アナリティクスのスクリーン名を出力
        val at = getString(R.string.screen_home)
        trackScreen(this, at)
    }
}
