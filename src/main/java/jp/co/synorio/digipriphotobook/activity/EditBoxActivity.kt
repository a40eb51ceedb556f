/*
 * Lists the photobooks saved on the device after a leading "create new" entry, and sends taps
 * either to creating a new book or to editing a saved one. On every resume, resetDataSetList
 * clears the shared lists and rebuilds them on an IO coroutine. createNewBtn seeds the first
 * entry, loadJsonData reads each album folder's PhotoBook.json, and setupEditBox appends one
 * display row per album; creatListView then binds the lists on the main thread. Opening an album
 * loads the full JSON into MyApp state, copies its folder from saved to tmp, and moves to the edit
 * screen. A cover title edited on another screen returns through onActivityResult to
 * textEditEnded, which rewrites the cover text, saves it back to disk and reloads the list.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.util.Log.d
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import java.io.File
import java.util.Date

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.EditBoxCustomListAdapter
import jp.co.synorio.digipriphotobook.api.UseDeadLineCheckAPI
import jp.co.synorio.digipriphotobook.commonControl.CustomListView
import jp.co.synorio.digipriphotobook.commonControl.EditBoxCell
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.TopMenuBarSet
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Config
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils.Companion.leaveBreadcrumbs
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.LimitUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonDecoder
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.sizeListElem
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue
import jp.co.synorio.digipriphotobook.userData.PhotobookPartialData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils.PhotobookSavePlace
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.write
import kotlin.text.Charsets

class EditBoxActivity : BaseActivity(), DotButtonTappedInterface
{
    /**
     * アルバムボタン制御フラグ
     */
    private var canTapAlbumButton = false
    
    /**
     * 新規ボタン制御フラグ
     */
    private var canTapNewButtonTapped = false
    
    /**
     * 画面の横幅
     */
    var screenWidth = 0f
    
    /**
     * 画面の縦幅
     */
    var screenHeight = 0f
    
    /**
     * 表紙設定画面でのタイトル編集の為のデータ
     */
    override var titleEditingPhotoBook: PhotoBookData? = null
    
    // Request code passed to startActivityForResult in moveTextEditViewActivity; onActivityResult
    // acts only on results that carry this code.
    val Edit_BOX_CODE = 61
    
    /**
     * 更新とプレビュー画像制御データ
     */
    data class dataSetObject(var photoBook: PhotobookPartialData, var updateAt: Date)
    
    /**
     * エラー種別データ
     */
    enum class ErrorType
    {
        // loadJsonData derives this from two independent flags. resetDataSetList shows one dialog
        // per flag, so the combined value produces both dialogs one after the other.
        success,
        illegalData,
        thumbnailReadFailure,
        illegalDataAndThumbnailReadFailure
    }
    
    /**
     * Editボックスdata
     */
    var boxes = arrayListOf<EditBoxCell>()
    
    /**
     * ファイル保存先
     */
    var fileManager = MyApp.applicationContext.filesDir
    
    /**
     * 編集画像とタイトル、日付など一覧を表示するデータ項目
     */
    var dataSetList = arrayListOf<dataSetObject>()
    
    /**
     * フォトブックの保存フォルダのパス
     */
    val savedPath = FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.saved).path
    
    /**
     * プレビュー画像
     */
    var previewImages = arrayListOf<Bitmap>()
    
    /**
     * アルバムの一意のIDのリスト
     */
    var albumIds = arrayListOf<String>()
    
    /**
     * アルバムのタイトルリスト
     */
    var titles = arrayListOf<String>()
    
    /**
     * ページ数とサイズ
     */
    var pageAndSizes = arrayListOf<String>()
    
    /**
     * 最終更新日をテキストに設定
     */
    var updateDates = arrayListOf<String>()
    
    /**
     * 表示データのリセットを許可するか
     */
    var canResetDataSetList = true
    
    override fun onCreate(savedInstanceState: Bundle?)
    {
        leaveBreadcrumbs("EditBoxActivity onCreate")
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_edit_box)
        
        // プロセスが死んだ時の処理
        if (savedInstanceState != null)
        {
            // 表紙設定画面でのタイトル編集の為のデータ
            val titleEditingPhotobookJson =
                savedInstanceState.getString("TITLE_EDITING_PHOTOBOOK")
            // A null or empty string leaves titleEditingPhotoBook unset, so a late text-edit
            // result has no book to apply to and is ignored.
            if ((titleEditingPhotobookJson != null) && (0 < titleEditingPhotobookJson.length))
            {
                // Restored from the JSON that onSaveInstanceState wrote under the same key, so a
                // title edit can still be applied after the activity is recreated.
                titleEditingPhotoBook =
                        PhotobookJsonDecoder().decode(titleEditingPhotobookJson)
            }
        }
        
        TopMenuBarSet(this, R.id.top_menu_bar)
        
        val size: Point = Common.getDisplaySize(this)
        screenWidth = size.x.toFloat()
        screenHeight = size.y.toFloat()
        
        // The on-screen back area follows the same path as the device back key.
        findViewById<ConstraintLayout>(R.id.back_wrapper).setOnClickListener { backButtonTapped() }
    }
    
    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)
        
        // 表紙設定画面でのタイトル編集の為のデータ
        if (null != titleEditingPhotoBook)
        {
            val titleEditingPhotobookJson =
                PhotobookJsonEncoder().encode(titleEditingPhotoBook!!)
            outState.putString("TITLE_EDITING_PHOTOBOOK", titleEditingPhotobookJson)
        }
    }
    
    override fun viewDidLoad()
    {
        
        leaveBreadcrumbs("EditBoxActivity viewDidLoad")
        
        d("EditBoxActivity", "viewDidLoad")
    }
    
    // Runs on first display and again on every return from another screen, so the list always
    // reflects the files currently on disk unless canResetDataSetList suppresses the rebuild.
    override fun onResume()
    {
        leaveBreadcrumbs("EditBoxActivity onResume")
        
        super.onResume()
        
        // 終了
        IosRealm.close()
        
        // 表示データのリセット処理
        if (canResetDataSetList)
        {
            // Passing true starts the indicator here; the coroutine dismisses it once the list is
            // bound.
            resetDataSetList(true)
        }
    }
    
    /**
     * 表示データのリセット
     */
    override fun resetDataSetList(shouldStartIndicator: Boolean)
    {
        dataSetList = arrayListOf()
        boxes = arrayListOf()
        previewImages = arrayListOf()
        albumIds = arrayListOf()
        titles = arrayListOf()
        pageAndSizes = arrayListOf()
        updateDates = arrayListOf()
        
        // インジケータ表示開始
        if (shouldStartIndicator)
        {
            startIndicator()
        }
        
        // The order matters: createNewBtn must add its entry before any album so the new button
        // stays at position 0. The list view is built only after loading finishes, on the main
        // thread.
        GlobalScope.launch(Dispatchers.IO) {
            
            // 新規ボタン作成
            createNewBtn()
            
            // jsonデータ読み込み
            val errorType = loadJsonData()
            
            withContext(Dispatchers.Main) {
                // エラー発生時処理
                if ((errorType == ErrorType.illegalData) || (errorType == ErrorType.illegalDataAndThumbnailReadFailure))
                {
                    val dialog = IosOkDialog(
                        this@EditBoxActivity,
                        "データ読み込みエラー",
                        "一部のアルバムデータが読み込めませんでした。",
                        "OK"
                    )
                    dialog.create()
                    dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
                
                if ((errorType == ErrorType.thumbnailReadFailure) || (errorType == ErrorType.illegalDataAndThumbnailReadFailure))
                {
                    val dialog = IosOkDialog(
                        this@EditBoxActivity,
                        "データ読み込みエラー",
                        "一部のサムネイル画像を取得できませんでした。",
                        "OK"
                    )
                    dialog.create()
                    dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
                
                // リストビュー作成
                creatListView()
                // インジケータ表示終了
                dismissIndicator()
            }
        }
    }
    
    /**
     * 「新規ボタン用」のプレビュー画像等を用意する
     */
    fun createNewBtn()
    {
        // The cast requires app_icon to be a bitmap drawable; any other drawable type throws here.
        previewImages.add((getDrawable(R.drawable.app_icon) as BitmapDrawable).bitmap)
        titles.add(getString(R.string.create_photobook))
    }
    
    /**
     * JSONデータからデータを取得し、各オブジェクトへ保存
     */
    private fun loadJsonData(): ErrorType
    {
        // Runs on the IO thread. It fills dataSetList and, through setupEditBox, the display
        // lists. An album that fails at any step is logged and deleted from disk rather than
        // shown.
        d("EditBoxActivity", "loadJsonData")
        val errorType: ErrorType
        var dataError = false
        var thumbnailError = false
        
        // 保存フォルダ内のフォルダ名一覧
        val fileNames = FileUtils.getFolderNames(savedPath)
        
        // _tmpで終わるフォルダを削除
        fileNames.filter { name: String -> name.endsWith("_tmp") }.forEach { name ->
            val targetFolder = File(savedPath, name)
            FileUtils.removePath(targetFolder)
        }
        
        // フォルダ名が14文字のもの以外を無視
        val albumFolderList = fileNames.filter { it.length == 14 }
        
        // 一覧に追加できたアルバムの数
        var index = 0
        // Sorted in ascending string order, which fixes the display order.
        albumFolderList.sorted().forEach {
            val jsonName = it + "/PhotoBook.json"
            try
            {
                val file = File(savedPath, jsonName)
                val jsonText = file.readText(Charsets.UTF_8)
                val start = System.currentTimeMillis()
                // デコード
                val c = PhotobookPartialData(jsonText)
                // A missing thumbnail does not reject the album. The file_not_found resource is
                // shown in its place and thumbnailError is set.
                if (c.preViewImage == null)
                {
                    // 存在しない場合はnoImageFoundを表示する
                    val ops = BitmapFactory.Options()
                    // With inScaled off, the resource is decoded at its stored pixel size instead
                    // of being scaled for screen density.
                    ops.inScaled = false
                    c.preViewImage =
                        BitmapFactory.decodeResource(
                            MyApp.applicationContext.resources,
                            R.drawable.file_not_found,
                            ops
                        )
                    thumbnailError = true
                }
                
                print("デコード:" + (System.currentTimeMillis() - start) + "ms")
                
                // The update date shown in the list comes from the JSON file's modification time,
                // not from any field inside the data.
                val photoBookDataModel =
                    dataSetObject(
                        c,
                        Date(file.lastModified())
                    )
                
                dataSetList.add(photoBookDataModel)
                
                // Editボックスのセットアップ
                setupEditBox(index)
                index++
            }
            catch (error: Exception)
            {
                CrashAnalysisUtils.logHandledException(error)
                
                // 表示できなかったデータは一覧から外す
                if (dataSetList.size > index)
                {
                    dataSetList.removeAt(index)
                }
                
                dataError = true
                
                d("EditBoxActivity", "取得失敗")
                d("error.toString()", error.toString())
                d("error.stackTrace.contentToString()", error.stackTrace.contentToString())
                
                // The failing album's JSON and then its whole folder are removed, so the album
                // will not appear on later loads either.
                d("EditBoxActivity", "ファイル削除： $jsonName")
                d(
                    "EditBoxActivity",
                    "成功した？: ${FileUtils.removePath(File(savedPath, jsonName))}"
                )
                d("EditBoxActivity", "フォルダ削除： $it")
                d("EditBoxActivity", "成功した？: ${FileUtils.removePath(File(savedPath, it))}")
            }
        }
        
        // エラー種別を判定して指定する
        errorType = when (true)
        {
            (dataError && thumbnailError) -> ErrorType.illegalDataAndThumbnailReadFailure
            dataError ->
                // json読み取りエラー
                ErrorType.illegalData
            thumbnailError ->
                
                // サムネイル読み取りエラー
                ErrorType.thumbnailReadFailure
            else ->
                // 異常なし
                ErrorType.success
        }
        
        return errorType
    }
    
    /**
     * リストビューを作成
     */
    fun creatListView()
    {
        d("EditBoxActivity", "listview")
        
        // Called on the main thread after loading, and again on every reload, each time with a new
        // adapter over the current lists.
        val listView: CustomListView = findViewById(R.id.photobook_data_list_view)
        
        // リストビュー表示データソース
        val adapter = EditBoxCustomListAdapter(
            this,
            previewImages, albumIds, titles, pageAndSizes, updateDates, screenHeight
        )
        // Lets the adapter call back into this activity through DotButtonTappedInterface.
        adapter.listener = this
        
        listView.adapter = adapter
        
        // 設定アイテムが選択された時のイベントリスナ
        listView.setOnItemClickListener { _, _, position, _ ->
            Log.d(
                "",
                "【debug】編集BOX　アルバムタップ"
            )
            
            // アイテムがタップされた
            if (position == 0)
            {
                // 「新規」ボタンをタップ
                newButtonTapped()
            }
            else
            {
                val id = dataSetList[position - 1].photoBook.albumId
                // A row whose album has no ID does nothing when tapped.
                if (id != null)
                {
                    moveToEdit(position - 1, id)
                }
            }
        }
        
        adapter.notifyDataSetChanged()
    }
    
    /**
     * Editボックスをセットアップ
     *
     * 指定位置のアルバムの表示データを用意する
     */
    @Throws(Exception::class)
    private fun setupEditBox(index: Int)
    {
        // アルバムデータセット
        val data: PhotobookPartialData = dataSetList[index].photoBook
        val title = data.albumTitle
        var previewImage = data.preViewImage
        val albumId = data.albumId
        
        val sizeCode = data.sizeCode
        val numOfPages = data.pageCount
        // The display name of the size comes from the Realm sizeListElem rows whose sizeCode
        // matches the album's; only the first match is used.
        val predicate = NSPredicate("sizeCode", NSPredicate.PredicateType.equal, sizeCode)
        
        val sizeList = Common.realm.where(sizeListElem::class.java).findAll()
        val sizeArray = sizeList.filter(predicate).first
        val sizeName = sizeArray?.sizeName
        
        // 終了
        IosRealm.close()
        
        // For example, a sizeName of "X" with pageCount 20 gives "X/20P". When no size row
        // matches, the result is null and the album is rejected below.
        val pageAndSize: String? = when (true)
        {
            (sizeName != null) ->
                sizeName + "/" + numOfPages + "P"
            else ->
                null
        }
        
        val updateDate = "更新日 " + Common.dateJP.format(dataSetList[index].updateAt)
        
        val beforeTime = System.currentTimeMillis()
        var check: UseDeadLineCheckAPI.Companion.UseDeadLineCheckResult? = null
        
        val trimCode: String? = data.sizeCode
        if ((null != trimCode) && (null != data.coverDesignId) && (null != data.bodyDesignId))
        {
            // A blocking API call made once per album on the IO thread. It is skipped when the
            // size code, cover design ID or body design ID is missing, which leaves the album not
            // expired.
            check = UseDeadLineCheckAPI.check(
                trimCode, data.coverDesignId!!, data.bodyDesignId!!, data.frameLayoutId!!.filterNotNull()
            )
        }
        val afterTime = System.currentTimeMillis()
        print("API:" + (afterTime - beforeTime) + "ms")
        
        var isExpired = false
        if (null != check)
        {
            // "NoData" and "Expired" both mark the album as expired. "Valid" and any other status
            // leave it displayable.
            when (check.status)
            {
                "NoData" ->
                    isExpired = true
                "Valid" ->
                {
                }
                "Expired" ->
                    isExpired = true
            }
        }
        
        if (isExpired)
        {
            // An expired album's thumbnail is replaced with a new bitmap of the same size that has
            // nothing drawn on it.
            previewImage = Bitmap.createBitmap(
                previewImage!!.width, previewImage.height,
                Bitmap.Config.ARGB_8888
            )
        }
        
        d("", "debug ======================================================")
        d("", "debug ======================= start ========================")
        d("", "debug ======================================================")
        if (title == null)
        {
            d("", "debug title: null")
        }
        else
        {
            d("", "debug title: $title")
        }
        if (previewImage == null)
        {
            d("", "debug previewImage: null")
        }
        else
        {
            d("", "debug previewImage: $previewImage")
        }
        if (albumId == null)
        {
            d("", "debug albumId: null")
        }
        else
        {
            d("", "debug albumId: $albumId")
        }
        if (pageAndSize == null)
        {
            d("", "debug pageAndSize: null")
        }
        else
        {
            d("", "debug pageAndSize: $pageAndSize")
        }
        d("", "debug ======================================================")
        d("", "debug =======================  end  ========================")
        d("", "debug ======================================================")
        
        // Every required value is checked before anything is appended, so a rejected album never
        // leaves a partial row and all five lists grow together.
        if (title == null)
        {
            throw Exception(
                "titleがnullです。"
            )
        }
        if (previewImage == null)
        {
            throw Exception(
                "previewImageがnullです。"
            )
        }
        if (albumId == null)
        {
            throw Exception(
                "albumIdがnullです。"
            )
        }
        if (pageAndSize == null)
        {
            throw Exception(
                "pageAndSizeがnullです。"
            )
        }
        
        titles.add(title)
        previewImages.add(previewImage)
        albumIds.add(albumId)
        pageAndSizes.add(pageAndSize)
        updateDates.add(updateDate)
    }
    
    /**
     * 編集BOX 新規ボタン
     */
    fun newButtonTapped()
    {
        // Tap guard: the flag is cleared on the first tap, so repeated taps are ignored until
        // onStart or the delayed reset below sets it again.
        if (!canTapNewButtonTapped)
        {
            return
        }
        
        Log.d(
            "",
            "【debug】編集Box フォトブックを新規作成"
        )
        canTapNewButtonTapped = false
        
        // The first value of the pair decides whether a new book may be created; the second is the
        // message shown when it may not.
        val canCreate = LimitUtils.canCreateNewPhotoBook()
        if (canCreate.first)
        {
            // アルバム作成上限を超えていない場合
            MyApp.photoBookSelectionValue.cource = Cource.yokubari
            // On this path the flag stays false until onStart runs again when the user returns to
            // this screen.
            Common.transit(this, PageSizeSelectActivity::class.java)
        }
        else
        {
            // アルバム作成上限を超えている場合
            val message = Toast.makeText(this, canCreate.second, Toast.LENGTH_LONG)
            message.setGravity(Gravity.CENTER, 0, 0)
            val drawable = GradientDrawable()
            drawable.setColor(Color.argb(0.8f, 0.0f, 0.0f, 0.0f))
            drawable.cornerRadius = 15F
            // The view may be null, in which case the toast is shown without the custom background
            // and text color.
            message.view?.background = drawable
            message.view?.findViewById<TextView>(android.R.id.message)
                ?.setTextColor(Color.WHITE)
            message.show()
            
            // Lets the user tap again one second after the limit message is shown.
            Handler().postDelayed({ canTapNewButtonTapped = true }, 1000)
        }
    }
    
    /**
     * Moves to edit.
     *
     * @param index 位置
     * @param albumId アルバムID
     */
    override fun moveToEdit(index: Int, albumId: String)
    {
        if (!canTapAlbumButton)
        {
            return
        }
        canTapAlbumButton = false
        
        Log.d(
            "",
            "【debug】編集Box　編集画面に遷移"
        )
        startIndicator()
        
        // Reads the full PhotobookJsonDecoder form of the book, not the partial data used for the
        // list, and stores it in MyApp before the edit screen opens.
        GlobalScope.launch(Dispatchers.IO) {
            // フォトブックのデータを取得し、Appに保存
            var isError = false
            try
            {
                val jsonPath =
                    FileUtils.getJsonPath(FileUtils.PhotobookSavePlace.saved, albumId)
                val jsonString = jsonPath.readText(Charsets.UTF_8)
                val photoBook = PhotobookJsonDecoder().decode(jsonString)
                MyApp.photoBookData = photoBook
                MyApp.photoBookSelectionValue.cource = photoBook.cource
                MyApp.photoBookSelectionValue.pageSizeType = photoBook.sizeCode
                MyApp.photoBookSelectionValue.pageCount = photoBook.pageCount
                MyApp.photoBookSelectionValue.coverDesignId = photoBook.coverDesignId
                MyApp.photoBookSelectionValue.bodyDesignId = photoBook.bodyDesignId
                
                // フォルダを移動させる saved -> tmp
                FileUtils.copyPhotobook(
                    albumId,
                    FileUtils.PhotobookSavePlace.saved,
                    FileUtils.PhotobookSavePlace.tmp
                )
                
                // 更新日
                val photoBookUpdatetime = dataSetList[index].updateAt
                
                // テンプレート更新日を過ぎていて、アルバムの更新日がそれ以前なら裏表紙画像とサムネイルを再作成
                val templateUpdateDate = Config.templateUpdateDate
                // All three conditions must hold: a template update date is set, that date has
                // already passed, and the album was last modified on or before it. For example, an
                // album modified before a template date that is now past gets its back-cover and
                // thumbnail images regenerated.
                if ((templateUpdateDate != null) && (templateUpdateDate < Date()) && (photoBookUpdatetime <= templateUpdateDate))
                {
                    val coverSpreadPage = photoBook.coverSpreadPage!!
                    coverSpreadPage.outputKanpakeImageFile()
                    
                    // 表紙サムネイル画像を作成。
                    val coverSpreadPageA = photoBook.coverSpreadPage!!
                    coverSpreadPageA.createThumbnailImage()
                }
            }
            catch (error: Exception)
            {
                CrashAnalysisUtils.logHandledException(error)
                
                isError = true
            }
            
            // 終了
            IosRealm.close()
            
            withContext(Dispatchers.Main) {
                dismissIndicator()
                
                // ダイアログ表示と遷移
                if (isError)
                {
                    val dialog = IosOkDialog(
                        this@EditBoxActivity,
                        "アルバムの読み込みに失敗しました。",
                        "もう一度お試しください。",
                        "OK"
                    )
                    dialog.create()
                    dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                    
                    // Taps are re-enabled only after a failure. After a successful move, onStart
                    // re-enables them when the user returns.
                    Handler().postDelayed({ canTapAlbumButton = true }, 1000)
                }
                else
                {
                    Common.transit(this@EditBoxActivity, PhotobookEditActivity::class.java)
                }
            }
        }
    }
    
    /**
     * 戻るボタン押下処理
     */
    private fun backButtonTapped()
    {
        // Clears the shared photobook state before leaving, so the next screen starts without a
        // selected book.
        MyApp.photoBookData = null
        MyApp.photoBookSelectionValue = PhotoBookSelectionValue()
        
        val intent = Intent(this, WebViewActivity::class.java)
        // CLEAR_TOP brings an existing WebViewActivity to the front instead of stacking a new one,
        // and finish removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        Common.activityForPrintMemoryUsage = this
        startActivity(intent)
        finish()
    }
    
    /**
     * 端末のバックキーを押下した際の処理
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed()
    {
        backButtonTapped()
    }
    
    override fun moveTextEditViewActivity(intent: Intent)
    {
        // Lets the adapter open the text-edit screen while this activity still receives the
        // result.
        startActivityForResult(intent, Edit_BOX_CODE)
    }
    
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored, which leaves titleEditingPhotoBook unchanged.
        if (resultCode != RESULT_OK)
        {
            return
        }
        when (requestCode)
        {
            Edit_BOX_CODE ->
            {
                if (data != null)
                {
                    textEditEnded(data)
                }
            }
            else ->
            {
            } // nothing
        }
    }
    
    override fun onStart()
    {
        leaveBreadcrumbs("EditBoxActivity onStart")
        
        super.onStart()
        
        // タップ可能に
        canTapNewButtonTapped = true
        // Re-enabled every time the screen becomes visible again, which undoes the guards left set
        // by a successful navigation.
        canTapAlbumButton = true
        
        // 画面トラッキング
        trackScreen(this, getString(R.string.screen_bookshelf))
    }

// Applies the text-edit result to titleEditingPhotoBook, which must already hold the book whose
// cover is being edited. Font, size and color are parsed from their string extras, and a missing
// text becomes an empty string.
internal fun textEditEnded(intent: Intent){

    var text = intent.getStringExtra("TEXT_EDIT_TEXT")
    val fontStr = intent.getStringExtra("TEXT_EDIT_FONT")
    val fontSizeStr = intent.getStringExtra("TEXT_EDIT_SIZE")
    val fontColorStr = intent.getStringExtra("TEXT_EDIT_COLOR")
    val alignValue = intent.getIntExtra("TEXT_EDIT_ALIGN", 0)
    val defaultText = intent.getBooleanExtra("TEXT_EDIT_DEFAULT_TEXT", false)

    // Textを設定する
    if (text == null) {
        text = ""
    }

    val font = FixedFont.fromString(fontStr)
    val fontSize = FontSizeType.fromString(fontSizeStr)
    val fontColor = FixedTextColor.fromString(fontColorStr)
    getNSTextAlignment(alignValue)

    // 表紙ページを取得する
    val photoBook = titleEditingPhotoBook
    // Returns without changes when there is no book being edited, no cover spread page or no text
    // element list.
    val textView2 = photoBook?.coverSpreadPage?.textElements?.first() ?: return

    // 設定されたレイアウトを保存する
    photoBook.albumTitle = text
    textView2.fontIdentifier = font
    textView2.fontSize = fontSize
    // The first text element takes the alignment chosen on the edit screen, while the last one is
    // always set to left. When the list has only one element, first and last are the same object,
    // so it ends up left-aligned.
    textView2.textAlignment = alignValue
    textView2.textColorIdentifier = fontColor
    textView2.isDefaultText = defaultText
    textView2.text = text

    // 設定されたレイアウトを保存する
    val textView = photoBook?.coverSpreadPage?.textElements?.last() ?: return
    textView.fontIdentifier = font
    textView.fontSize = fontSize
    textView.textAlignment = NSTextAlignment.left.value
    textView.textColorIdentifier = fontColor
    textView.isDefaultText = defaultText
    textView.text = text

    // onActivityResult runs before onResume, so clearing the flag here makes that onResume skip
    // its rebuild; the reload below replaces it once the file is written.
    canResetDataSetList = false

    startIndicator()
    GlobalScope.launch(Dispatchers.IO) {
        var isError = false
        // The book is placed in MyApp only for the duration of the save and cleared afterward
        // whether or not the save failed.
        MyApp.photoBookData = titleEditingPhotoBook
        try {
            // 編集中フォルダにデータをコピーする
            val photoBookId = photoBook.albumId
            // The steps run in order: copy the saved folder to tmp, render the new cover into tmp,
            // copy tmp back to saved, then write the JSON into the saved folder.
            FileUtils.copyPhotobook(
                photoBookId, PhotobookSavePlace.saved, PhotobookSavePlace.tmp
            )

            // 変更後のカバーを生成する
            val tmpPath = FileUtils.getKanpakeImageFolder(PhotobookSavePlace.tmp, photoBookId)
            photoBook.outputKanpakeCoverImageFile(tmpPath)

            // 編集したデータを保存する
            FileUtils.copyPhotobook(
                photoBookId, PhotobookSavePlace.tmp, PhotobookSavePlace.saved, true
            )

            // PhotoBook.jsonの書き出し
            val photoBookPath = savedPath + "/" + photoBook.albumId
            val json = PhotobookJsonEncoder().encode(photoBook)
            val jsonFile = File(photoBookPath, "PhotoBook.json")
            json.write(jsonFile, false, Charsets.UTF_8)
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            isError = true
        }
        MyApp.photoBookData = null
        withContext(Dispatchers.Main) {
            if (isError) {
                val iosOkDialog = IosOkDialog(this@EditBoxActivity, "アルバムの保存に失敗しました。", "もう一度お試しください。", "OK")
                iosOkDialog.create()
                val okButton: TextView = iosOkDialog.findViewById(R.id.ok_button_label) as TextView
                okButton.setOnClickListener {
                    iosOkDialog.dismiss()
                }
                iosOkDialog.show()
                // On failure the indicator is dismissed here; canResetDataSetList stays false, so
                // later resumes skip the rebuild.
                dismissIndicator()
            } else {
                // アルバムリストの再読み込み
                resetDataSetList(false)
                canResetDataSetList = true
            }
        }
    }
}
}
