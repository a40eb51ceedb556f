/*
 * Runs the screen where the user sets the photobook's cover title, subtitle and cover photo, picks
 * the body photos, and then has the finished images built and the photobook saved. Photo choices
 * go to a picker activity. They come back through onActivityResult, or an onStart intent flag,
 * into selectionComplete. On a background coroutine it rotates each photo and writes it as a .jpg
 * file under a timestamp-named tmp folder, recording its name and size. gotoEditWholePageConfirm
 * checks the selection against the course and page count, sometimes through page-count dialogs.
 * gotoEditWholePage then restarts a Loader, and onLoadFinished encodes its result to JSON and
 * copies it to saved storage. Selection fields survive recreation through onSaveInstanceState and
 * onCreate, while course and page values live in MyApp.photoBookSelectionValue.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.mikhaellopez.circularprogressbar.CircularProgressBar

import io.realm.RealmResults
import io.realm.Sort

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UITapGestureRecognizer
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.adapter.TitlePhotoSelectAdapter
import jp.co.synorio.digipriphotobook.commonControl.CustomSpinner
import jp.co.synorio.digipriphotobook.commonControl.ImagesMoreThanPageDialog
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.StoredImage
import jp.co.synorio.digipriphotobook.commonUtil.String
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.getIndex
import jp.co.synorio.digipriphotobook.commonUtil.drawUnderline
import jp.co.synorio.digipriphotobook.commonUtil.description
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.sorted
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.rotateImageIfRequired
import jp.co.synorio.digipriphotobook.commonUtil.size
import jp.co.synorio.digipriphotobook.commonUtil.getField
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.coverDesignBySizeElem
import jp.co.synorio.digipriphotobook.model.coverDesignElem
import jp.co.synorio.digipriphotobook.model.pageCountListElem
import jp.co.synorio.digipriphotobook.model.textElementListElem
import jp.co.synorio.digipriphotobook.model.textElementsDataElem
import jp.co.synorio.digipriphotobook.userData.CoverSpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue
import jp.co.synorio.digipriphotobook.userData.TextElementData
import jp.co.synorio.digipriphotobook.userData.TextElementView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**タイトル編集ボタン */
const val TITLE_TEXT_EDIT_REQUEST = 1001

/**サブタイトル編集ボタン */
const val SUBTITLE_TEXT_EDIT_REQUEST = 1002

/**表紙写真選択ボタン */
const val COVER_PHOTO_SELECT_REQUEST = 1003

/**本体写真選択ボタン */
const val BODY_PHOTO_SELECT_REQUEST = 1004

/**
 * Acts as the LoaderManager callbacks for the loader started in gotoEditWholePage; the extension
 * functions in this package reach its public loadingLayout, coverPHAsset and unselectedImage.
 */
class TitleEditAndPhotoSelectActivity : BaseActivity(),
    LoaderManager.LoaderCallbacks<Boolean> {
    /**
     * Full-screen overlay holding the progress bar. It is hidden in onCreate, shown while body
     * photos are saved, and set to null in onDestroy, so code reaches it through ?. or !! only
     * while the activity is alive.
     */
    var loadingLayout: ConstraintLayout? = null
    private var m_switch = false
    var coverTitleTextElement: TextElementView? = null
    var subTitleTextElement: TextElementView? = null
    /**
     * Set once in onCreate from the screen width; see there for the arithmetic.
     */
    var bodyImageViewSideLength: Float? = null

    // 写真枚数の上限
    private var maxPhotoCount = 120

    /**
     * Page count offered by the too-many-photos dialogs; changePageCountAndGotoEditWholePage
     * writes it into photoBookSelectionValue.pageCount, and increaseImages compares the photo
     * count against it.
     */
    private var newPageCount: Int = 0

    /**
     * Both views are written only through showProgress; after onDestroy they are null and the ?.
     * calls there do nothing.
     */
    private var progressBar: CircularProgressBar? = null
    private var progressText: TextView? = null

    // 選択した写真の状況
    // 表紙の写真
    var coverPHAsset: PHAsset? = null
    // 本体の写真
    var bodyPHAssets = arrayListOf<PHAsset>()
    // PhotoBookDataにセットする表紙の写真
    var coverPhotoFileNameAndSize: PhotoBookData.Companion.PhotoNameAndSizeObject? = null
    // PhotoBookDataにセットする本体の写真
    var tmpBodyPhotoFileNameAndSize = arrayListOf<tmpBodyPhotoFileNameAndSizeObject>()

    /**
     * Order used for the body grid. The spinner changes it, it is saved across recreation, and
     * both changeSortOption and the end of saveBodyImages apply it.
     */
    var currentSortOrder = SortOrder.selection

    /**
     * Title and subtitle text with their font, color and alignment. They are filled from
     * TextEditViewActivity results, saved in onSaveInstanceState and handed to the loader; an
     * empty coverMainText blocks gotoEditWholePageConfirm.
     */
    private var coverMainText = ""
    private var coverSubText = ""
    private var coverMainTextColorId = FixedTextColor.black
    private var coverMainTextFontId = FixedFont.normal
    private var coverMainTextAlignment = NSTextAlignment.center
    private var coverSubTextColorId = FixedTextColor.black
    private var coverSubTextFontId = FixedFont.normal
    private var coverSubTextAlignment = NSTextAlignment.center

    private val fontSize = 20F


    /**
     * Cleared when either photo picker is opened and set again in onActivityResult for any result
     * code, so further taps cannot open a second picker in the meantime.
     */
    private var canClickChangePhotoButton = true
    /**
     * Debounce for the move-to-edit button: false for 1 s after each accepted tap.
     */
    var canTapSetPictureButton1 = true
    /**
     * Lets gotoEditWholePage start the loader once; onStart sets it back to true.
     */
    var canTapSetPictureButton2 = true
    /**
     * Placeholder bitmap for the cover preview while no cover photo is selected.
     */
    val unselectedImage: Bitmap = Common.getBitmap(R.drawable.noselected)

    /**
     * Spinner labels; positions 0 and 1 map to SortOrder.selection and SortOrder.date in
     * onItemSelected.
     */
    private val spinnerItems = arrayOf("選択順で配置", "日付順で配置")

    enum class SortOrder { selection, date }

    /**
     * Makes saveImage call clearTmpFolder only on its first call in this activity instance; the
     * flag is not kept in the saved bundle.
     */
    private var isClearTmpFolder = false
    /**
     * The first picker launch gives albumId and dateDir the same timestamp string. dateDir names
     * the album folder under the tmp path and must be non-null before any file here is read or
     * written.
     */
    private var albumId: String? = null
    private var dateDir: String? = null
    /**
     * Subfolders under tmp/dateDir: resized photos are written to the first, the second is created
     * and deleted alongside it, and the third is passed to the loader.
     */
    private val resizedPictureDir = "/resizedPicture"
    private val correctionDir = "/correction"
    private val kanpakeDir = "/fullImage"

    // 本体用ImageViewのリスト
    var bodyImageViews = arrayListOf<UIImageView>()
    // 本体用ImageViewの上下左右のマージン
    val bodyImageViewOuterMargin = 22F
    // 本体用ImageView同士のマージン
    val bodyImageViewInnerMargin = 2F
    // 下部ナビゲーションバーの高さ
    val bottomNavBarHeight = 100F

    // ダイアログ背景
    var dialogBackgroundView = UIView()


    /**
     * Restores state before wiring the views. The keys read here must match those written in
     * onSaveInstanceState, and each getSerializable cast assumes its key is present, which holds
     * for bundles that method produced.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("TitleEditAndPhotoSelectActivity onCreate")
        super.onCreate(savedInstanceState)
        Log.d("", "TitleEditAndPhotoSelectActivity onCreate")
        setContentView(R.layout.activity_title_edit_and_photo_select)

        savedInstanceState?.let {
            coverMainText = it.getString("COVER_MAIN_TEXT", "")
            coverMainTextColorId = it.getSerializable("COVER_MAIN_TEXT_COLOR_ID") as FixedTextColor
            coverMainTextFontId = it.getSerializable("COVER_MAIN_TEXT_FONT_ID") as FixedFont
            coverMainTextAlignment = it.getSerializable("COVER_MAIN_TEXT_ALIGNMENT") as NSTextAlignment

            coverSubText = it.getString("COVER_SUB_TEXT", "")
            coverSubTextColorId = it.getSerializable("COVER_SUB_TEXT_COLOR_ID") as FixedTextColor
            coverSubTextFontId = it.getSerializable("COVER_SUB_TEXT_FONT_ID") as FixedFont
            coverSubTextAlignment = it.getSerializable("COVER_SUB_TEXT_ALIGNMENT") as NSTextAlignment

            currentSortOrder = it.getSerializable("CURRENT_SORT_ORDER") as SortOrder

            albumId = it.getString("ALBUM_ID")
            dateDir = it.getString("DATE_DIR")

            // A missing cover key falls back to an empty string before deserialize; body entries
            // are force-unwrapped, so each stored string must deserialize to an asset.
            coverPHAsset = PHAsset.deserialize(it.getString("COVER_PHASSET") ?: "")
            bodyPHAssets.addAll(it.getStringArray("BODY_PHASSETS")?.map { e -> PHAsset.deserialize(e)!! } ?: listOf())
            coverPhotoFileNameAndSize = PhotoBookData.Companion.PhotoNameAndSizeObject.deserialize(
                it.getString("COVER_PHOTO_FILE_NAME_AND_SIZE") ?: ""
            )
            tmpBodyPhotoFileNameAndSize.addAll(it.getStringArray("TMP_BODY_PHOTO_FILE_NAME_AND_SIZE")?.map { e ->
                tmpBodyPhotoFileNameAndSizeObject.deserialize(
                    e
                )
            } ?: listOf())
        }


        // A quarter of the width left after subtracting 50; for example, a width of 1080 gives
        // (1080 - 50) / 4 = 257.5.
        bodyImageViewSideLength = (screenSize.x - 50) / 4.0f
        findViewById<TextView>(R.id.back).setOnClickListener {
            gotoBack()
        }



        val changePictTextView = findViewById<TextView>(R.id.tv_change_pict)
        changePictTextView.drawUnderline()
        val coverImageView = findViewById<ImageView>(R.id.iv_title_edit_and_photo_select_icon)

        // 表紙写真選択
        changePictTextView.setOnClickListener {
            selectCoverImages()
        }
        // The cover image and the change link both open the same cover picker.
        coverImageView.setOnClickListener {
            selectCoverImages()
        }


        // 本体写真選択の並び順で選択で配置/日付順で配置
        val adapterSpinner = ArrayAdapter(
            applicationContext,
            android.R.layout.simple_spinner_item,
            spinnerItems
        )
        adapterSpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinnerView = findViewById<CustomSpinner>(R.id.spn_title_edit_and_photo_select)
        spinnerView.adapter = adapterSpinner
        // レイアウトの変更用コールバック
        spinnerView.setSpinnerEventsListener(object : CustomSpinner.OnSpinnerEventsListener {
            override fun onSpinnerOpened(spinner: Spinner) {
                // The background swaps between the selected and normal drawables as the drop-down
                // opens and closes, and padding is set back to 0 after each swap.
                spinner?.background = resources.getDrawable(
                    R.drawable.spinner_title_background_selected,
                    null
                )
                spinner?.setPadding(0, 0, 0, 0)
            }

            override fun onSpinnerClosed(spinner: Spinner) {
                spinner?.background = resources.getDrawable(
                    R.drawable.spinner_title_background,
                    null
                )
                spinner?.setPadding(0, 0, 0, 0)
            }
        })
        // アイテムを選択
        spinnerView.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            // Position 0 picks selection order and position 1 date order; changeSortOption then
            // re-sorts and rebuilds the grid on every selection, even when the order did not
            // change.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinnerValue = (parent as Spinner).selectedItem as String
                when (position) {
                    // "選択順で配置"が選ばれた時
                    0 -> {
                        currentSortOrder = SortOrder.selection
                    }
                    // "日付順で配置"が選ばれた時
                    1 -> {
                        currentSortOrder = SortOrder.date
                    }
                }
                changeSortOption()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }



        // 全体ページ編集画面へ移行ボタン
        findViewById<Button>(R.id.bt_set_pict).setOnClickListener {
            // Ignores taps for 1 s after an accepted one so gotoEditWholePageConfirm and its
            // dialogs are not started twice.
            if (canTapSetPictureButton1) {
                canTapSetPictureButton1 = false
                gotoEditWholePageConfirm()
                Handler().postDelayed({
                    canTapSetPictureButton1 = true
                }, 1000)
            }
        }



        // 写真添付部分
        val gridView = findViewById<GridView>(R.id.gridview)
        // The adapter gets the current list object; when that field is later replaced,
        // setupBodyImages attaches a new adapter.
        gridView.adapter = TitlePhotoSelectAdapter(this,
            contentResolver,
            tmpBodyPhotoFileNameAndSize,
            CGSize(screenSize.x, screenSize.y),
            gridView)
            .apply {
                // The handler registered with setOnItemClicked(0) opens the body photo picker.
                setOnItemClicked(0) {
                    selectBodyImages()
                }
            }


        loadingLayout = findViewById(R.id.loading_layout)
        progressBar = findViewById(R.id.progress_bar)
        progressText = findViewById(R.id.progress_text)

        // The overlay starts hidden and ends up INVISIBLE.
        loadingLayout!!.visibility = View.GONE
        loadingLayout!!.visibility = View.INVISIBLE
        // Returning true consumes every touch on the overlay, so views beneath it get no taps
        // while it is shown.
        loadingLayout!!.setOnTouchListener { _, _ -> true }
    }

    /**
     * Writes every restorable field under the keys onCreate reads; assets and file-name records
     * are stored as strings through their own serialize helpers.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("COVER_MAIN_TEXT", coverMainText)
        outState.putSerializable("COVER_MAIN_TEXT_COLOR_ID", coverMainTextColorId)
        outState.putSerializable("COVER_MAIN_TEXT_FONT_ID", coverMainTextFontId)
        outState.putSerializable("COVER_MAIN_TEXT_ALIGNMENT", coverMainTextAlignment)

        outState.putString("COVER_SUB_TEXT", coverSubText)
        outState.putSerializable("COVER_SUB_TEXT_COLOR_ID", coverSubTextColorId)
        outState.putSerializable("COVER_SUB_TEXT_FONT_ID", coverSubTextFontId)
        outState.putSerializable("COVER_SUB_TEXT_ALIGNMENT", coverSubTextAlignment)

        outState.putSerializable("CURRENT_SORT_ORDER", currentSortOrder)

        outState.putString("ALBUM_ID", albumId)
        outState.putString("DATE_DIR", dateDir)

        outState.putString("COVER_PHASSET", PHAsset.serialize(coverPHAsset))
        outState.putStringArray("BODY_PHASSETS",
            bodyPHAssets.map { e -> PHAsset.serialize(e) }.toTypedArray())

        outState.putString("COVER_PHOTO_FILE_NAME_AND_SIZE",
            PhotoBookData.Companion.PhotoNameAndSizeObject.serialize(coverPhotoFileNameAndSize))
        outState.putStringArray("TMP_BODY_PHOTO_FILE_NAME_AND_SIZE",
            tmpBodyPhotoFileNameAndSize
                .map { e -> tmpBodyPhotoFileNameAndSizeObject.serialize(e) }
                .toTypedArray())
    }

    /**
     * Re-arms canTapSetPictureButton2 so the loader can be started again after returning to this
     * screen. A PHOTO_SELECT_DONE_FLAG_KEY extra routes into selectionComplete, with
     * PHOTO_SELECT_IS_SINGLE_RETURN choosing cover (true) or body (false) handling; without it
     * only the screen view is tracked.
     */
    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("TitleEditAndPhotoSelectActivity onStart")
        super.onStart()
        canTapSetPictureButton2 = true
        if (intent.getBooleanExtra("PHOTO_SELECT_DONE_FLAG_KEY", false)) {
            // The flag is cleared before it is handled, so a later onStart with the same intent
            // does not process the selection again.
            intent.putExtra("PHOTO_SELECT_DONE_FLAG_KEY", false)
            if (intent.getBooleanExtra("PHOTO_SELECT_IS_SINGLE_RETURN", false)) {
                selectionComplete(true)
            } else {
                selectionComplete(false)
            }
        } else {
            trackScreen(this, getString(R.string.screen_title))
        }
    }

    override fun onBackPressed() {
        // Back goes through the cancel confirmation instead of closing at once.
        gotoBack()
    }

    /**
     * Reads MyApp's shared object on every access, so writes such as pageCount in
     * changePageCountAndGotoEditWholePage land in MyApp.photoBookSelectionValue.
     */
    val photoBookSelectionValue: PhotoBookSelectionValue
        get() {
            return MyApp.photoBookSelectionValue
        }
    fun getFontSize(): Float {
        return fontSize
    }

    /**
     * Applies the course's photo cap, the cover design's default text color, the cover and body
     * previews, the text click handlers and the selected-count label.
     */
    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("TitleEditAndPhotoSelectViewController viewDidLoad")
        print("TitleEditAndPhotoSelectViewController viewDidLoad")
        setTitle("タイトル･写真選択")
        print("cource: " + (photoBookSelectionValue.cource?.toString()  ?: "(null)"))
        print("pageSizeType: " + (photoBookSelectionValue.pageSizeType  ?: "(null)"))
        print("pageCount: " + (photoBookSelectionValue.pageCount?.description  ?: "(null)"))
        print("coverDesignId: " + (photoBookSelectionValue.coverDesignId?.description  ?: "(null)"))
        print("bodyDesignId: " + (photoBookSelectionValue.bodyDesignId?.description  ?: "(null)"))

        // 選択可能写真上限
        if (photoBookSelectionValue.cource == Cource.rakuraku) {
            // Both courses set the cap to 120; any other course keeps the current maxPhotoCount.
            maxPhotoCount = 120
        } else if (photoBookSelectionValue.cource == Cource.yokubari) {
            maxPhotoCount = 120
        }

        // 表紙用データ取得
        val results = Common.realm.where(coverDesignElem::class.java).findAll()
        // Picks the cover design matching the selected coverDesignId; its defaultFontColorId is
        // copied out before IosRealm.close.
        val elems = results.filter{
            it.coverDesignId == photoBookSelectionValue.coverDesignId
        }
        val elem: coverDesignElem? = elems.first
        val defaultFontColorId = elem?.defaultFontColorId
        IosRealm.close()
        if (defaultFontColorId != null) {
            // The stored id is a numeric string that is parsed to an Int and mapped through
            // getIndex; a non-numeric value makes parseInt throw NumberFormatException. With no
            // design or no id the color is black.
            coverMainTextColorId = FixedTextColor.indexToFixedTextColor(getIndex(
                Integer.parseInt(defaultFontColorId)
            ))
        } else {
            coverMainTextColorId = FixedTextColor.black
        }
        // The subtitle always starts with the same color as the title.
        coverSubTextColorId = coverMainTextColorId

        // 表紙用再表示
        setupCoverImage()

        // タイトルテキスト設定
        val titleTextView = findViewById<TextView>(R.id.title_text)
        // Tapping the title opens the editor with isCover false; the subtitle below passes true.
        titleTextView.setOnClickListener {
            textFieldShouldBeginEditing(titleTextView, false)
        }
        // Only non-empty saved text is written back, so an empty value leaves the layout's own
        // text in place.
        if (coverMainText != "") {
            setTextView(coverMainText, titleTextView)
        }

        // サブタイトルテキスト設定
        val subTitleText = findViewById<TextView>(R.id.subtitle_text)
        subTitleText.setOnClickListener {
            textFieldShouldBeginEditing(subTitleText, true)
        }
        if (coverSubText != "") {
            setTextView(coverSubText, subTitleText)
        }

        // フォトブック本体用ImageViewリセット
        for (iv in bodyImageViews) {
            iv.removeFromSuperview()
        }
        // 写真追加部分（本体）


        if (!bodyPHAssets.isEmpty()) {
            // The grid is rebuilt only when there are body photos; onCreate already attached an
            // adapter for the empty list.
            setupBodyImages()
        }

        val selectedCountTextView = findViewById<TextView>(R.id.tv_selected_count)
        // At exactly the cap the first number turns red through an HTML font tag: 120 photos show
        // 120/120枚選択済 with the first 120 in red, while 35 photos show a plain 35/120枚選択済.
        if (bodyPHAssets.size == maxPhotoCount) {
            val fromHtml =
                HtmlCompat.fromHtml(
                    "<font color=#ff0000>" +
                        maxPhotoCount +
                        "</font>/" +
                        maxPhotoCount +
                            "枚選択済",
                    HtmlCompat.FROM_HTML_MODE_COMPACT
                )
            selectedCountTextView.text = fromHtml
        } else {
            val frontColorText = bodyPHAssets.size.toString()
            val text = frontColorText + "/" + maxPhotoCount + "枚選択済"
            selectedCountTextView.text = text
        }

    }


    /**
     * Drops references to assets, views and the grid adapter after super.onDestroy; the overlay
     * and progress fields become null, so later callbacks must reach them through ?..
     */
    override fun onDestroy() {
        super.onDestroy()
        coverPHAsset = null
        bodyPHAssets = arrayListOf()
        coverPhotoFileNameAndSize = null
        tmpBodyPhotoFileNameAndSize = arrayListOf()
        loadingLayout = null
        progressBar = null
        progressText = null
        findViewById<GridView>(R.id.gridview).adapter = null
    }

    /**
     * Makes the cover image and its sibling layout squares of half the parent's width, using
     * integer division: a width of 721 gives 360 by 360, and a parent not yet laid out has width 0
     * and gives 0 by 0. It then shows a 200 by 200 thumbnail of the cover asset, or the
     * placeholder.
     */
    fun setupCoverImage() {
        val selectCoverParentLayout = findViewById<LinearLayout>(R.id.select_cover_parent_layout)
        val selectCoverSubLayout = findViewById<LinearLayout>(R.id.select_cover_layout)
        val parentWidth = selectCoverParentLayout.width

        val coverImageView = findViewById<ImageView>(R.id.iv_title_edit_and_photo_select)
        val coverImageViewParams = coverImageView.layoutParams
        coverImageViewParams.width = parentWidth / 2
        coverImageViewParams.height = parentWidth / 2
        coverImageView.layoutParams = coverImageViewParams

        val selectCoverSubLayoutParams = selectCoverSubLayout.layoutParams
        selectCoverSubLayoutParams.width = parentWidth / 2
        selectCoverSubLayoutParams.height = parentWidth / 2
        selectCoverSubLayout.layoutParams = selectCoverSubLayoutParams

        if (coverPHAsset == null) {
            coverImageView.setImageBitmap(unselectedImage)
        } else {
            coverImageView.setImageBitmap(
                Common.requestThumbnailImage(coverPHAsset!!,
                    CGSize(200F, 200F))
            )
        }
    }

    // よくばりコース・選択画像数がプロダクトを超えてしまった場合に出されるダイアログ一覧
    // ある場合は次のページ数のダイアログを、繰り上がるページ数がない場合は最大ページ数をそのまま使う場合のダイアログを出す
    private fun setupImagesMoreThanPagesYokubariDialog() {

        val results: RealmResults<pageCountListElem> =
            Common.realm.where(pageCountListElem::class.java).findAll()
        // Takes the first entry, in query order, whose pageCount is at least the number of body
        // photos: with entries 24, 36, 48 and 30 photos that is 36. If none is large enough, the
        // largest pageCount is used, so 60 photos give 48.
        val elem: pageCountListElem? = results.firstOrNull { it.pageCount >= bodyPHAssets.size }
        if (elem == null) {
            val maxPage: pageCountListElem? = Common.realm.where(pageCountListElem::class.java)
                .findAll()
                .sort("pageCount", Sort.DESCENDING)
                .first()
            newPageCount = maxPage!!.pageCount
        } else {
            newPageCount = elem.pageCount
        }
        // newPageCount is copied out before IosRealm.close.
        IosRealm.close()

        // Offers to keep the current page count or switch to newPageCount, and warns that the
        // price changes.
        val dialog: ImagesMoreThanPageDialog =
            ImagesMoreThanPageDialog(this,
                photoBookSelectionValue.pageCount!!.toString() + "ページでよろしいでしょうか？",
                "選択されたページ数よりも、\n多く選択されています。",
                photoBookSelectionValue.pageCount!!.toString() + "ページのまま進む",
                newPageCount.description + "ページに変更して進む",
                "ページ数を変更すると、\nフォトブックの料金が変更されます。")
        dialog.create()
        val okButton: TextView = dialog.findViewById(R.id.top_button_label)
        // The top button proceeds with the current page count; the bottom one writes newPageCount
        // and then proceeds.
        okButton.setOnClickListener {
            print("いいえ")
            dialog.dismiss()
            this.gotoEditWholePage()
        }
        val okButton2: TextView = dialog.findViewById(R.id.bottom_button_label)
        okButton2.setOnClickListener {
            print("はい")
            dialog.dismiss()
            this.changePageCountAndGotoEditWholePage()
        }

        dialog.show()
    }

    /**
     * Chooses newPageCount the same way as the yokubari dialog, falling back to the largest
     * pageCount, but its buttons never proceed directly: the top one states how many photos are
     * allowed and the bottom one goes through increaseImages.
     */
    private fun setupImagesMoreThanPagesRakurakuDialog() {
        val results = Common.realm.where(pageCountListElem::class.java).findAll()
        val elem: pageCountListElem? = results.filter { it.pageCount >= bodyPHAssets.size }.first
        newPageCount = elem?.pageCount ?: results.sort("pageCount", Sort.DESCENDING).first()!!.pageCount
        IosRealm.close()

        val dialog: ImagesMoreThanPageDialog =
            ImagesMoreThanPageDialog(this,
                photoBookSelectionValue.pageCount!!.toString() + "ページでよろしいでしょうか？",
                "選択されたページ数よりも、\n多く選択されています。",
                photoBookSelectionValue.pageCount!!.toString() + "ページのまま進む",
                newPageCount.description + "ページに変更して進む",
                "ページ数を変更すると、\nフォトブックの料金が変更されます。")
        dialog.create()
        val okButton: TextView = dialog.findViewById(R.id.top_button_label)
        okButton.setOnClickListener {
            print("いいえ")
            dialog.dismiss()
            this.reduceImages()
        }
        val okButton2: TextView = dialog.findViewById(R.id.bottom_button_label)
        okButton2.setOnClickListener {
            print("はい")
            dialog.dismiss()
            this.increaseImages()
        }
        dialog.show()
    }


    /**
     * Asks for confirmation before cancelling. On yes, it deletes the resized and correction
     * folders under tmp/dateDir when dateDir is set, then finishes; the fullImage folder is left
     * alone here. On no, only the dialog closes.
     */
    fun gotoBack() {
        print("前のページに戻ります")

        val dialog: IosAlertDialog =
            IosAlertDialog(this,
                "選択をキャンセルしますか？",
                "選択内容が削除されます。\nよろしいですか？",
                "いいえ",
                "はい")

        dialog.create()
        val okButton1: TextView = dialog.findViewById(R.id.left_button_label)
        okButton1.setOnClickListener {
            print("いいえ")
            dialog.dismiss()
        }
        val okButton2: TextView = dialog.findViewById(R.id.right_button_label)
        okButton2.setOnClickListener {
            print("はい")
            // フォルダ削除
            if (dateDir != null) {
                val resizedPictureDirFile = File(FileUtils.getTmpPath(), dateDir!! + resizedPictureDir)
                val correctionDirFile = File(FileUtils.getTmpPath(), dateDir!! + correctionDir)

                print("フォルダ削除 " + "resizedPictureDir: " + FileUtils.removePath(resizedPictureDirFile))
                print("フォルダ削除 " + "correctionDir: " + FileUtils.removePath(correctionDirFile))
            }
            finish()
            dialog.dismiss()
        }

        dialog.show()
    }


    /**
     * Opens the picker for the cover photo, preselecting the current cover if there is one; the
     * guard flag stays false until onActivityResult.
     */
    fun selectCoverImages() {
        if (canClickChangePhotoButton) {
            print("表紙の画像選択")
            canClickChangePhotoButton = false

            // The first picker launch fixes albumId and dateDir to the current time as
            // yyyyMMddHHmmss. All files of this session then share one folder, and clearTmpFolder
            // recognises other sessions' folders by the same pattern.
            if (dateDir == null) {
                albumId = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
                dateDir = albumId
            }

            // The picker reads its preselection from the static selectedAssets list: a new PHAsset
            // built from the cover, or an empty list.
            coverPHAsset?.let {
                PhotoImagePickerActivity.selectedAssets = arrayListOf(PHAsset(it))
            } ?: PhotoImagePickerActivity.selectedAssets.clear()

            val intent = PhotoCategorySelectActivity.createIntent(this, true)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The result arrives in onActivityResult under COVER_PHOTO_SELECT_REQUEST.
            startActivityForResult(intent, COVER_PHOTO_SELECT_REQUEST)
        }
    }

    /**
     * Replaces the field with a newly sorted list and then rebuilds the grid. Selection order
     * sorts ascending by selectionNum, so values 2, 0, 1 come out as 0, 1, 2.
     */
    fun changeSortOption() {
        when (currentSortOrder) {
            SortOrder.selection -> {
                tmpBodyPhotoFileNameAndSize = arrayListOf<tmpBodyPhotoFileNameAndSizeObject>().apply {
                    addAll(tmpBodyPhotoFileNameAndSize.sorted { v1, v2 -> v1.selectionNum - v2.selectionNum })
                }
            }
            SortOrder.date -> {
                tmpBodyPhotoFileNameAndSize = arrayListOf<tmpBodyPhotoFileNameAndSizeObject>().apply {
                    // The creationDate values are compared directly, so photos are ordered from
                    // oldest to newest however far apart they are.
                    addAll(tmpBodyPhotoFileNameAndSize.sorted { v1, v2 -> v1.asset.creationDate.compareTo(v2.asset.creationDate) })
                }
            }
        }
        setupBodyImages()
    }


    /**
     * Opens the body photo picker with the current body assets preselected; the result comes back
     * under BODY_PHOTO_SELECT_REQUEST. Returns true whether or not the picker opened.
     */
    fun selectBodyImages(): Boolean {
        if (canClickChangePhotoButton) {
            print("本身の画像選択")
            canClickChangePhotoButton = false

            if (dateDir == null) {
                albumId = Common.yyyyMMddHHmmss.format(Date())
                dateDir = albumId
            }

            // A new list is handed over, so changes to the picker's list do not alter bodyPHAssets
            // until saveBodyImages copies the result back.
            PhotoImagePickerActivity.selectedAssets = ArrayList(bodyPHAssets)
            val intent = PhotoCategorySelectActivity.createIntent(this)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivityForResult(intent, BODY_PHOTO_SELECT_REQUEST)
        }
        return true
    }


    /**
     * Writes newPageCount into the shared selection before moving on, so later screens see the new
     * count.
     */
    private fun changePageCountAndGotoEditWholePage() {
        photoBookSelectionValue.pageCount = newPageCount
        this.gotoEditWholePage()
    }

    /**
     * Only informs: it states the page count as the photo limit and leaves the trimming to the
     * user.
     */
    private fun reduceImages() {
        val dialog: IosOkDialog =
            IosOkDialog(this,
                "写真数の調整",
                "使用できる写真は" + photoBookSelectionValue.pageCount!!.toString() + "枚までです。",
            )
        dialog.create()
        dialog.show()
    }

    /**
     * Proceeds with the new page count only when the photo count already equals it; otherwise it
     * asks for the difference, so newPageCount 36 with 30 photos asks for 6 more.
     */
    private fun increaseImages() {
        if (bodyPHAssets.size == newPageCount) {
            changePageCountAndGotoEditWholePage()
        } else {
            val dialog: IosOkDialog = IosOkDialog(this,
                "写真数の調整",
                "残り" + (newPageCount - bodyPHAssets.size).description + "枚お選びください。",
            )
            dialog.create()
            dialog.show()
        }
    }



    /**
     * Gate before the photobook is built: checks missing items, then the course, then the photo
     * count against pageCount, and only then calls gotoEditWholePage.
     */
    fun gotoEditWholePageConfirm() {
        Log.d("", "【debug】全体ページ編集画面へ遷移")
        var errorMessage = ""
        // Each missing item adds its own line, so no title and no cover photo give a two-line
        // message in a single dialog.
        if (coverMainText == "") {
            errorMessage += "表紙タイトルを選択してください。\n"
        }
        if (coverPHAsset == null) {
            errorMessage += "表紙写真を選択してください。\n"
        }
        if (bodyPHAssets.isEmpty()) {
            errorMessage += "写真を選択してください。\n"
        }
        if (errorMessage != "") {
            val dialog = IosOkDialog(this,
                "未選択項目",
                errorMessage,
                "OK")
            dialog.create()
            val okButton = dialog.findViewById<TextView>(R.id.ok_button_label)
            okButton.setOnClickListener { dialog.dismiss() }
            dialog.show()
            return
        }
        // Without a course the flow cannot go on; OK returns to the home screen.
        if (photoBookSelectionValue.cource == null) {
            val dialog = IosOkDialog(this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK")
            dialog.create()
            val okButton = dialog.findViewById<TextView>(R.id.ok_button_label)
            okButton.setOnClickListener { Common.gotoHome(this)
                dialog.dismiss() }
            dialog.show()
            return
        }
        // 本体用ページ数一覧の中で最大のページ数を取得する
        val maxPageCount = Common.realm.where(pageCountListElem::class.java)
            .findAll()
            .sort("pageCount", Sort.DESCENDING)
            .first()!!
            .pageCount
        // maxPageCount is read before IosRealm.close.
        IosRealm.close()
        if (photoBookSelectionValue.cource == Cource.rakuraku) {
            // Rakuraku needs exactly pageCount photos: more opens the page-count dialog, fewer
            // asks for the rest (pageCount 24 with 20 photos asks for 4), and an equal count
            // proceeds.
            if (bodyPHAssets.size > photoBookSelectionValue.pageCount!!) {
                displayImagesMoreThanPagesRakurakuDialog()
            } else if (bodyPHAssets.size < photoBookSelectionValue.pageCount!!) {
                val dialog = IosOkDialog(this,
                    "写真数の調整",
                    "残り" + (photoBookSelectionValue.pageCount!! - bodyPHAssets.size) + "枚お選びください",
                    "OK")
                dialog.create()
                val okButton = dialog.findViewById<TextView>(R.id.ok_button_label)
                okButton.setOnClickListener { dialog.dismiss() }
                dialog.show()
                return
            } else {
                this.gotoEditWholePage()
            }
        } else if (photoBookSelectionValue.cource == Cource.yokubari) {
            // For yokubari, a larger page count is offered only while one exists; at the largest
            // count, extra photos fall through to the else branch below and proceed as they are.
            if ((bodyPHAssets.size > photoBookSelectionValue.pageCount!!) && (photoBookSelectionValue.pageCount!! < maxPageCount)) {

                // 選択写真数がページ数を超え、より大きいページ数が選べる場合
                displayImagesMoreThanPagesYokubariDialog()
                return
            }

            // Fewer photos than pages are allowed after confirmation, and the remaining pages stay
            // blank.
            if (bodyPHAssets.size < photoBookSelectionValue.pageCount!!) {
                val dialog: IosAlertDialog = IosAlertDialog(this,
                    "この写真枚数で進みますか？",
                    "選択済みの写真枚数が\nページ数を下回る場合、\n残りのページは空白ページとなります。",
                    "キャンセル",
                    "はい")

                dialog.create()
                val okButton1: TextView = dialog.findViewById(R.id.left_button_label)
                okButton1.setOnClickListener {
                    print("キャンセル")
                    dialog.dismiss()
                }
                val okButton2: TextView = dialog.findViewById(R.id.right_button_label)
                okButton2.setOnClickListener {
                    print("はい")
                    this.gotoEditWholePage()
                    dialog.dismiss()
                }

                dialog.show()
            } else {
                this.gotoEditWholePage()
            }
        }
    }

    /**
     * Runs once per onStart cycle: canTapSetPictureButton2 stays false until onStart sets it
     * again, so repeated taps or dialog buttons do not start a second loader. The indicator shown
     * here is dismissed on onLoadFinished's error paths.
     */
    private fun gotoEditWholePage() {
        if (!canTapSetPictureButton2) {
            return
        }
        canTapSetPictureButton2 = false

        Log.d("", "【debug】完パケ作成")
        startIndicator((this as AppCompatActivity))
        dialogBackgroundView.removeFromSuperview()
        val bundle = Bundle()
        // Loader id 0 is restarted so a new loader is created from the current selection, and
        // onCreateLoader needs albumId, dateDir and the cover photo to be non-null by then.
        LoaderManager.getInstance(this).restartLoader(0, bundle, this)
    }

    fun displayImagesMoreThanPagesYokubariDialog() {
        setupImagesMoreThanPagesYokubariDialog()
    }

    fun displayImagesMoreThanPagesRakurakuDialog() {
        setupImagesMoreThanPagesRakurakuDialog()
    }

    fun removeDialog(sender: UITapGestureRecognizer) {
        dialogBackgroundView.removeFromSuperview()
    }



    /**
     * Re-enables the picker guard for any result, then acts only on RESULT_OK results that carry
     * data; a cancelled picker or editor changes nothing else.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        canClickChangePhotoButton = true
        if(resultCode == Activity.RESULT_OK && resultData != null) {
            when (requestCode) {
                TITLE_TEXT_EDIT_REQUEST -> {
                    // 表紙タイトルテキスト編集欄
                    titleTextEditEnded(resultData)
                }
                SUBTITLE_TEXT_EDIT_REQUEST -> {
                    // 表紙サブタイトルテキスト編集欄
                    subtitleTextEditEnded(resultData)

                }
                COVER_PHOTO_SELECT_REQUEST -> {
                    // 表紙の画像が選択されたときの処理
                    selectionComplete(true)
                }
                BODY_PHOTO_SELECT_REQUEST -> {
                    // 本体の画像が選択されたときの処理
                    selectionComplete(false)
                }
            }
        }
    }

    // 選択完了
    // 表紙の場合isSingleEachImageSelectModeはtrue
    // 本体の場合isSingleEachImageSelectModeはfalse
    fun selectionComplete(isSingleEachImageSelectMode: Boolean) {
        // Runs on an IO coroutine, and each UI step is sent to the main thread and awaited, so the
        // indicator is up before files are touched and goes away only after saving ends. dateDir
        // must already be set; selectCoverImages and selectBodyImages set it before opening a
        // picker.
        GlobalScope.launch(Dispatchers.IO) {
            print("TitleEditAndPhotoSelectViewController selectionComplete")


            async(Dispatchers.Main) {
                // ここからIndicatorスタート
                startIndicator(this@TitleEditAndPhotoSelectActivity)
            }.await()

            // フォルダ新規作成
            val resizedPictureDirFile = File(FileUtils.getTmpPath(),
                dateDir!! + resizedPictureDir)
            val correctionDirFile = File(FileUtils.getTmpPath(), dateDir!! + correctionDir)

            // Each folder is created only if it is absent, so repeated selections reuse them.
            if (!FileUtils.existsPath(resizedPictureDirFile)) {
                print("フォルダ作成 " + "resizedPictureDir: " + FileUtils.createDir(resizedPictureDirFile))
            }
            if (!FileUtils.existsPath(correctionDirFile)
            ) {
                print("フォルダ作成 " + "correctionDir: " + FileUtils.createDir(correctionDirFile))
            }

            // A body selection rewrites all body files through saveBodyImages; a cover selection
            // first deletes the old cover file, so clearing the cover leaves no old file behind.
            if (!isSingleEachImageSelectMode) { // 本体
                saveBodyImages(this).await()
            } else { // 表紙
                removeImage("cover")

                val coverImageView = findViewById<ImageView>(R.id.iv_title_edit_and_photo_select)

                // An empty picker result clears the cover. Otherwise the first asset becomes the
                // cover, is previewed at 200 by 200 and saved as cover.jpg, and its stored name
                // and image size are recorded for the loader.
                if (PhotoImagePickerActivity.selectedAssets.isEmpty())  {
                    // 写真が選択されていない場合

                    coverPHAsset = null

                    async(Dispatchers.Main) {
                        coverImageView.setImageBitmap(unselectedImage)
                    }.await()
                } else {
                    coverPHAsset = PHAsset(PhotoImagePickerActivity.selectedAssets[0])
                    async(Dispatchers.Main) {
                        coverImageView.setImageBitmap(Common.requestThumbnailImage(coverPHAsset!!,
                            CGSize(200F, 200F)))
                    }.await()

                    val pic = saveImage(coverPHAsset!!, "cover")

                    coverPhotoFileNameAndSize =
                        PhotoBookData.Companion.PhotoNameAndSizeObject(
                            pic.fileName,
                            pic.image.size
                        )
                }
            }

            IosRealm.close()

            async(Dispatchers.Main) {
                // Indicator終わり
                dismissIndicator(this@TitleEditAndPhotoSelectActivity)
            }.await()
        }
    }

    /**
     * The first call per activity instance clears other sessions' folders. The asset is loaded,
     * rotated by its orientation and written to tmp/dateDir/resizedPicture/<fileName>.jpg; the
     * returned StoredImage holds the rotated bitmap and only the file's name, not its path.
     */
    private fun saveImage(assetFile: PHAsset, fileName: String): StoredImage {

        if (!isClearTmpFolder) {
            isClearTmpFolder = true
            clearTmpFolder()
        }

        // 登録画像の読み込みと回転補正
        val image = Common.assetToImage(assetFile)
        val correctImage = image.rotateImageIfRequired(assetFile.orientation)


        // resizedPicture
        val resizedPicturePath = File(FileUtils.getTmpPath(),
            dateDir!! + resizedPictureDir + "/" + fileName + ".jpg")
        print("保存結果 " + "resizedPicturePath: " +
                FileUtils.saveImage(correctImage, resizedPicturePath))
        return StoredImage(correctImage, resizedPicturePath.name)
    }

    /**
     * Deletes <fileName>.jpg from the resized folder if it exists; a missing file is simply
     * skipped.
     */
    private fun removeImage(fileName: String) {
        // ファイルが存在すれば削除
        val resizedPicturePath = File(FileUtils.getTmpPath(),
            dateDir!! + resizedPictureDir + "/" + fileName + ".jpg")
        if (FileUtils.existsPath(resizedPicturePath)) {
            print(
                "ファイル削除 " + "resizedPictureDir: " +
                    FileUtils.removePath(resizedPicturePath)
            )
        }
    }

    /**
     * Deletes each entry in the tmp path, except the current dateDir, whose name parses with the
     * shared yyyyMMddHHmmss format; names that fail to parse are kept. listFiles returns null when
     * the tmp path is not a directory, and the !! needs that to hold.
     */
    private fun clearTmpFolder() {
        val sdfDate = Common.yyyyMMddHHmmss
        for (f in FileUtils.getTmpPath().listFiles()!!) {
            if (f.name != dateDir) {
                // tmpフォルダ内の今回選んだアルバムではないフォルダを削除する
                // 一応変なフォルダを消さないように文字列を日付に変換してから消す(とれなければcatchのみ)
                try {
                    sdfDate.parse(f.name)
                } catch (e: Exception) {
                    continue
                }
                // deleteRecursively removes the folder together with everything inside it.
                f.deleteRecursively()
            }
        }
    }


    // 本体の写真をGridViewに反映
    internal fun setupBodyImages() {
        // Attaches a new adapter instead of updating the old one, because after
        // tmpBodyPhotoFileNameAndSize is reassigned the old adapter still holds the previous list
        // object.
        val gridView = findViewById<GridView>(R.id.gridview)
        gridView.adapter = TitlePhotoSelectAdapter(this,
            contentResolver,
            tmpBodyPhotoFileNameAndSize,
            CGSize(screenSize.x, screenSize.y),
            gridView)
            .apply {
                setOnItemClicked(0) {
                    selectBodyImages()
                }
            }
    }


    /**
     * Runs in the caller's scope, off the main thread, and returns a Deferred that finishes only
     * after every queued main-thread step. Old body files are deleted, the picker result becomes
     * bodyPHAssets, and each asset is saved under a body-prefixed name in selection order. If date
     * order is active the list is re-sorted, and then the grid and counter are refreshed.
     */
    private fun saveBodyImages(scope: CoroutineScope) = scope.async {

        // Main-thread steps are collected here and awaited at the end, so the caller's await
        // covers them all.
        val deferreds = mutableListOf<Deferred<Any?>>()
        // Indicatorを閉じて進捗表示に切り替える
        deferreds.add(async(Dispatchers.Main) { dismissIndicator(this@TitleEditAndPhotoSelectActivity) })
        deferreds.add(async(Dispatchers.Main) { loadingLayout?.visibility = View.VISIBLE })
        deferreds.add(async(Dispatchers.Main) { showProgress(0F) })

        if (dateDir != null) {
            for (fileName in FileUtils.getFileNames(File(FileUtils.getTmpPath(),
                dateDir!! + resizedPictureDir))
            ) {
                // The cover file in the same folder is kept.
                if (fileName == "cover") {
                    continue
                }
                removeImage(fileName)
            }
        }


        // フォトブック本体用ImageViewに登録された写真を削除
        for (iv in bodyImageViews) {
            iv.removeFromSuperview()
        }

        deferreds.add(async(Dispatchers.Main) { showProgress(20F) })

        // 写真追加部分（本体）
        bodyPHAssets = ArrayList(PhotoImagePickerActivity.selectedAssets)

        bodyImageViews = arrayListOf()
        deferreds.add(async(Dispatchers.Main) { showProgress(40F) })

        var progress = 40F
        // Progress runs 0, 20, 40 and then splits 60 evenly across the photos: with 3 photos each
        // adds 20, reaching 60, 80 and 100. With no photos the share is infinite but never added.
        val addProgress = 60F / bodyPHAssets.size
        tmpBodyPhotoFileNameAndSize = arrayListOf()
        bodyPHAssets.forEachIndexed { i, asset ->
            val pic = saveImage(asset, "body" + String("%04d", i + 1))
            // Each record keeps the file name, the image size, the selection index i and the
            // asset; changeSortOption later sorts by the index or by the asset's creationDate.
            tmpBodyPhotoFileNameAndSize.add(
                tmpBodyPhotoFileNameAndSizeObject(pic.fileName,
                    pic.image.size,
                    i,
                    asset)
            )

            // 進捗表示
            async(Dispatchers.Main) {
                // Awaited for each photo, so the shared progress counter is changed only on the
                // main thread and the bar moves in step with saving.
                progress += addProgress
                showProgress(progress)
            }.await()
        }


        // The new list starts in selection order, so date order is applied here to make a fresh
        // selection follow the spinner.
        if (currentSortOrder == SortOrder.date) {
            tmpBodyPhotoFileNameAndSize = arrayListOf<tmpBodyPhotoFileNameAndSizeObject>().apply {
                addAll(tmpBodyPhotoFileNameAndSize.sorted { v1, v2 -> v1.asset.creationDate.compareTo(v2.asset.creationDate) })
            }
        }


        deferreds.add(async(Dispatchers.Main) { setupBodyImages() })


        deferreds.add(async(Dispatchers.Main) { showProgress(100F) })

        // The overlay ends up INVISIBLE once the bar has reached 100.
        val hideLoading = async(Dispatchers.Main) { loadingLayout?.visibility = View.INVISIBLE }
        deferreds.add(hideLoading)

        // 選択後に「○枚選択済み」テキスト表示
        val selectedCountTextView = findViewById<TextView>(R.id.tv_selected_count)

        // Same counter rule as in viewDidLoad: the first number is red only at exactly
        // maxPhotoCount.
        deferreds.add(async(Dispatchers.Main) { if (bodyPHAssets.size == maxPhotoCount) {
            // 枚数が上限になった場合、赤く表示
            val fromHtml = HtmlCompat.fromHtml(
                "<font color=#ff0000>$maxPhotoCount" +
                    "</font>/" +
                    maxPhotoCount +
                        "枚選択済",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            selectedCountTextView.text = fromHtml
        } else {
            val frontColorText = bodyPHAssets.size.toString()
            val text = frontColorText + "/" + maxPhotoCount + "枚選択済"
            selectedCountTextView.text = text
        } })

        deferreds.add(hideLoading)

        deferreds.forEach {
            it.await()
        }
    }


    /**
     * Opens the text editor for the title (isCover false) or the subtitle (isCover true). It
     * passes the current text and style and the box size taken from the cover's text element list.
     * Missing page size, page count or cover design shows an error that returns home. Returns
     * false on every path.
     */
    fun textFieldShouldBeginEditing(textField: TextView, isCover: Boolean): Boolean {

        var alert: IosOkDialog? = null

        if (photoBookSelectionValue.pageSizeType == null) {
            // ページサイズの情報が存在しない
            val dialog = IosOkDialog(this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK")
            alert = dialog
        } else if (photoBookSelectionValue.pageCount == null) {
            // 選択されたページが存在しない
            val dialog = IosOkDialog(this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK")
            alert = dialog
        } else if (photoBookSelectionValue.coverDesignId == null) {
            // 表紙のデザインの情報が存在しない
            val dialog = IosOkDialog(this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK")
            alert = dialog
        }

        // Only one of the three checks can set the alert, and this error path returns before any
        // query runs.
        if (alert != null) {
            alert.create()
            val okButton = alert.findViewById<TextView>(R.id.ok_button_label)
            okButton.setOnClickListener {
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return false
        }

        // テキストの一覧
        val textElements: CoverSpreadPageElement = CoverSpreadPageElement(
            photoBookSelectionValue.pageSizeType!!,
            photoBookSelectionValue.pageCount!!,
            photoBookSelectionValue.coverDesignId!!,
            "タイトル・サブタイトルのテキストのMaxSize取得のために生成しただけ"
        )
        // coverデザインdataId
        val coverTextElementsDataId = textElements.elementsDataId.right!!
        // テキストの一覧取得
        val textElementsData = Common.realm.where(textElementsDataElem::class.java).findAll()
            .filter { it.getField("id") == coverTextElementsDataId }
            .first

        // seq 1 gives the title box and seq 2 the subtitle box; their width and height become the
        // editor's size.
        val tmpCoverTitleTextElement: textElementListElem? = textElementsData!!.elementList.filter { it.seq == 1 }.first
        val tmpCoverSubTitleTextElement: textElementListElem? = textElementsData.elementList.filter { it.seq == 2 }.first

        val coverDesign: coverDesignElem? = Common.realm.where(coverDesignElem::class.java)
            .findAll()
            .filter(NSPredicate("coverDesignId", NSPredicate.PredicateType.equal, photoBookSelectionValue.coverDesignId!!))
            .first
        // A cover design id missing from coverDesignElem, or a page size missing from its
        // coverDesignBySize, stops through fatalError.
        if (coverDesign == null) {
            fatalError("coverDesignIdが" + photoBookSelectionValue.coverDesignId!!.description + "のデータがcoverDesignElemにありません。")
        }

        val coverTitleTextElementSizeCodes: coverDesignBySizeElem? = coverDesign?.coverDesignBySize
            ?.filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, photoBookSelectionValue.pageSizeType!!))
            ?.first
        if (coverTitleTextElementSizeCodes == null) {
            fatalError("sizeCodeが" + photoBookSelectionValue.pageSizeType!! + "のデータがcoverDesignBySizeにありません。")
        }

        val coverTitleTextElementMediumFontSize = coverTitleTextElementSizeCodes!!.realFontSize1
        val coverSubTitleTextElementMediumFontSize = coverTitleTextElementSizeCodes.realFontSize2

        val elements = CoverSpreadPageElement(
            photoBookSelectionValue.pageSizeType!!,
            photoBookSelectionValue.pageCount!!,
            photoBookSelectionValue.coverDesignId!!,
            "fixedFontSizeの取得のために生成しただけ"
        )
        // A second element is built only to read the medium fixed font size of text elements 0 and
        // 1, which is then passed as all three values of FixedFontSizeValueObject.
        val coverTitleElementFixedFontSize = (elements.textElements[0] as TextElementData).fixedFontSizeValue.medium
        val coverSubTitleElementFixedFontSize = (elements.textElements[1] as TextElementData).fixedFontSizeValue.medium

        if (!isCover) {
            // 表紙タイトル画面編集画面へ移動。
            print("表紙タイトル編集画面へ遷移")

            var orgString: String = coverMainText
            // isNotEmpty comes from the on-cover text view rather than coverMainText; with no view
            // the font size defaults to medium.
            val isNotEmpty = coverTitleTextElement != null && coverTitleTextElement!!.getText() != ""
            val txtFldForm = TextEditViewActivity.createIntent(
                this,
                -9999,
                orgString,
                coverMainTextFontId.toIndex(),
                coverTitleTextElement?.fontSize ?: FontSizeType.medium,
                coverMainTextAlignment,
                coverMainTextColorId.toIndex(),
                isNotEmpty,
                CGSize(tmpCoverTitleTextElement!!.width.toFloat(), tmpCoverTitleTextElement.height.toFloat()),
                TextEditType.Title,
                TextElementView.FixedFontSizeValueObject(coverTitleElementFixedFontSize, coverTitleElementFixedFontSize,
                    coverTitleElementFixedFontSize)
            )
            txtFldForm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The edited result comes back through onActivityResult to titleTextEditEnded.
            startActivityForResult(txtFldForm, TITLE_TEXT_EDIT_REQUEST)
        } else {
            print("表紙サブタイトル編集画面へ遷移")
            val isNotEmpty = subTitleTextElement != null && subTitleTextElement!!.getText() != ""
            var orgString: String = coverSubText
            val txtFldForm = TextEditViewActivity.createIntent(
                this,
                -9999,
                orgString,
                coverSubTextFontId.toIndex(),
                subTitleTextElement?.fontSize ?: FontSizeType.medium,
                coverSubTextAlignment,
                coverSubTextColorId.toIndex(),
                isNotEmpty,
                CGSize(tmpCoverSubTitleTextElement!!.width.toFloat(), tmpCoverSubTitleTextElement.height.toFloat()),
                TextEditType.SubTitle,
                TextElementView.FixedFontSizeValueObject(coverSubTitleElementFixedFontSize,
                    coverSubTitleElementFixedFontSize,
                    coverSubTitleElementFixedFontSize)
            )
            txtFldForm.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The edited result comes back through onActivityResult to subtitleTextEditEnded.
            startActivityForResult(txtFldForm, SUBTITLE_TEXT_EDIT_REQUEST)
        }
        // Called after the values from both queries have been put into the intent.
        IosRealm.close()
        return false
    }

    /**
     * Copies the editor's text, font, color and alignment into the title fields and the on-screen
     * label. A missing text extra becomes empty, the alignment index defaults to 0, and a null
     * from getNSTextAlignment would throw at the !!.
     */
    fun titleTextEditEnded(intent: Intent) {
        val textView = findViewById<TextView>(R.id.title_text)
        val text = intent.getStringExtra("TEXT_EDIT_TEXT") ?: ""
        val font = intent.getStringExtra("TEXT_EDIT_FONT")
        val color = intent.getStringExtra("TEXT_EDIT_COLOR")
        val align = getNSTextAlignment(intent.getIntExtra("TEXT_EDIT_ALIGN", 0))
        coverMainText = text
        coverMainTextFontId = FixedFont.fromString(font)
        coverMainTextColorId = FixedTextColor.fromString(color)
        coverMainTextAlignment = align!!
        this.setTextView(text, textView)
    }

    /**
     * Same as titleTextEditEnded, but for the subtitle fields and label.
     */
    fun subtitleTextEditEnded(intent: Intent) {
        val textView = findViewById<TextView>(R.id.subtitle_text)
        val text = intent.getStringExtra("TEXT_EDIT_TEXT") ?: ""
        val font = intent.getStringExtra("TEXT_EDIT_FONT")
        val color = intent.getStringExtra("TEXT_EDIT_COLOR")
        val align = getNSTextAlignment(intent.getIntExtra("TEXT_EDIT_ALIGN", 0))

        coverSubText = text
        coverSubTextFontId = FixedFont.fromString(font)
        coverSubTextColorId = FixedTextColor.fromString(color)
        coverSubTextAlignment = align!!


        this.setTextView(text, textView)
    }


    fun setTextView(text: String, textObject: TextView) {
        textObject.text = text
    }



    // 完パケ画像ファイルを出力するローダーを生成する
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
        Log.d("TitleEditAndPhotoSelectActivity", "onCreateLoader")
        // Every force-unwrapped value must be set by now. albumId and dateDir come from a picker
        // launch, and coverPhotoFileNameAndSize is set together with coverPHAsset in
        // selectionComplete. The body list, texts and styles are passed as they currently are.
        return PhotoBookDataOutputKanpakeImageFileAsyncTaskLoader(
            this,
            tmpBodyPhotoFileNameAndSize,
            photoBookSelectionValue,
            albumId!!,
            coverPhotoFileNameAndSize!!,
            coverMainText,
            coverMainTextAlignment,
            coverMainTextColorId,
            coverMainTextFontId,
            coverSubText,
            coverSubTextAlignment,
            coverSubTextColorId,
            coverSubTextFontId,
            dateDir!!,
            kanpakeDir
        )
    }

    /**
     * Sets the bar and a label of the truncated integer followed by a smaller % sign, so 45.9
     * shows 45% with the % at 0.8 size; null views are left untouched.
     */
    fun showProgress(percentage: Float) {
        progressBar?.progress = percentage
        val pText = SpannableStringBuilder()
        pText.append(percentage.toInt().toString())
        val length = pText.length
        pText.append("%")
        pText.setSpan(RelativeSizeSpan(0.8f), length, pText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        progressText?.text = pText
    }

    /**
     * A false result shows an error that returns home, while null counts as success. Otherwise
     * MyApp.photoBookData must exist; on an IO coroutine it is encoded to PhotoBook.json in the
     * tmp album folder and copied to saved storage.
     */
    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean?) {
        Log.d("TitleEditAndPhotoSelectActivity", "onLoadFinished")

        if (data == false) {
            val dialog: IosOkDialog = IosOkDialog(this,
                "アルバム作成中に\nエラーが発生しました。",
                "もう一度お試しください。",
                "OK"
            )
            dialog.create()
            val okButton: TextView = dialog.findViewById(R.id.ok_button_label)
            okButton.setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }
            dialog.show()
            // The indicator started in gotoEditWholePage is closed on each error path.
            dismissIndicator((this as AppCompatActivity))
            return
        }




        // photoBookDataがnullの時は最初から作成の警告ダイアログ
        if (MyApp.photoBookData == null) {
            val dialog: IosOkDialog = IosOkDialog(this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            dialog.create()
            val okButton: TextView = dialog.findViewById(R.id.ok_button_label)
            okButton.setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }
            dialog.show()
            dismissIndicator((this as AppCompatActivity))
            return
        }


        GlobalScope.launch(Dispatchers.IO) {

            // photobookDataをjsonファイルにしてtmpフォルダに保存する
            val jsonEncorder = PhotobookJsonEncoder()
            // Only the copy step is inside the try, so copyFailed reports copy failures alone.
            val encodeResult = jsonEncorder.encode(MyApp.photoBookData!!)
            FileUtils.saveJson(encodeResult, MyApp.photoBookData!!.albumId, "PhotoBook.json", FileUtils.PhotobookSavePlace.tmp)

            // savedフォルダにphotobookフォルダをコピー
            var copyFailed = false
            try {
                // A copy failure is logged and passed to showSaveResult instead of being thrown.
                FileUtils.copyPhotobook(MyApp.photoBookData!!.albumId, FileUtils.PhotobookSavePlace.tmp, FileUtils.PhotobookSavePlace.saved, true)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                copyFailed = true
            }

            withContext(Dispatchers.Main) {
                // ここからIndicator終わり
                showSaveResult(copyFailed)
            }
        }


    }

    override fun onLoaderReset(loader: Loader<Boolean>) {
        Log.d("TitleEditAndPhotoSelectActivity", "onLoaderReset")
    }
}
