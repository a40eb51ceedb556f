/*
 * Edits the cover spread of the current photobook. It loads the cover's photo, text and stamp
 * elements from MyApp.photoBookData into view lists scaled to the on-screen page, rebuilds an
 * EditingPageView from those lists, and writes them back to coverSpreadPage through
 * saveCurrentPage. Reloads run setPageObjects on Dispatchers.IO and then hand off to
 * onCreateCoroutine, addStampElementCoroutine or didSelectDesignCoroutine on the main thread,
 * which rebuild the page. Most handlers are gated by canTap: each sets it to false while it works
 * and sets it back afterwards. Photo and text edits go to other activities through
 * startActivityForResult. Done runs a Loader that produces the output; cancel restores the
 * beforeEditPage snapshot.
 */
package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.children
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import java.io.File
import java.io.FileOutputStream

import jp.co.synorio.digipriphotobook.CustomViewPager
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.ObjectSizeEditView
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIGestureRecognizer
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UILongPressGestureRecognizer
import jp.co.synorio.digipriphotobook.UIPanGestureRecognizer
import jp.co.synorio.digipriphotobook.UIRotateGestureRecognizer
import jp.co.synorio.digipriphotobook.UITapGestureRecognizer
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.addTarget
import jp.co.synorio.digipriphotobook.adapter.CoverSelectViewTabAdapter
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.StampSelectView
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageData
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageDataJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.firstIndex
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.size
import jp.co.synorio.digipriphotobook.commonUtil.min
import jp.co.synorio.digipriphotobook.commonUtil.pageSizeData
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.stampMasterElem
import jp.co.synorio.digipriphotobook.model.stampModel
import jp.co.synorio.digipriphotobook.userData.ElementOnPage
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementData
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils.PhotobookSavePlace
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.write
import kotlin.text.Charsets
import kotlin.jvm.internal.Ref

// テキスト編集画面識別キー
const val TEXT_EDIT_REQUEST = 5555

// 写真編集画面識別キー
const val PHOTO_EDIT_REQUEST = 6666

/**
 * Implements ObjectDeleteButtonDelegate so that delete buttons report back through objectDeleted
 * and saveHistoryBeforeFromDelete. The LoaderCallbacks<Boolean> carry the result of the output
 * step started in done.
 */
class CoverPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate,
    LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Guard against re-entry shared by most tap handlers. A handler that launches the photo or
     * text editor leaves it false, and onResume sets it back to true.
     */
    override var canTap = true

    //変数
    companion object {
        /**
         * Holds an edit result that arrived in onActivityResult while deferral was on.
         * onCreateCoroutine applies it once the page objects exist, then sets it to null. It is
         * static, so it outlives the activity instance.
         */
        var resultIntent: Intent? = null
        /**
         * Set to false in onCreate when PhotoEditActivity.hasTappedDoneButton is set. This defers
         * photoEditFinished until onCreateCoroutine, because photoObjects are only filled after
         * the background setPageObjects finishes. onCreateCoroutine sets it back to true.
         */
        var canCallPhotoEditFinishedFromOnActivityResult = true
        /**
         * Same deferral as the photo flag, for results from the text editor with request code
         * TEXT_EDIT_REQUEST.
         */
        var canCallTextEditEndedFromOnActivityResult = true
    }

    /**
     * Blocks a second "はい" tap while cancelCoroutine is running. CancelCoroutine sets it back to
     * true one second after finishing the screen.
     */
    var canTapCancelYesButton = true

    private var savedInstanceState: Bundle? = null
    /**
     * Resize handle of the stamp in delete mode. It is the most recent one made by
     * makeSizeEditView, and it is dismissed by finishObjectDeleteMode or removeStampElement.
     */
    var sizeEditView: ObjectSizeEditView? = null
    private var editingHistoryIndex: Int = 0


    // 変更履歴を保持する配列
    data class changeHistoryObject(var before: SpreadPageData, var after: SpreadPageData)

    private var changeHistory = ArrayList<changeHistoryObject>()

    // 編集前の見開き画像データ
    var beforeEditPage = SpreadPageData(CGSize())

    // 選択されたフォトブック
    var photoBook: PhotoBookData? = null

    // 表紙の編集ページ
    var editingPageView: EditingPageView? = null

    // 「全 + デザインの種類」から作られたカテゴリ一覧
    var designCategoryList: List<String>? = null

    // 裏表のどちらかが左に表示されているかのフラグ
    private var isLeftPage = false // 見開きの左右に表示されているか、左の場合true
    /**
     * True while the translationX slide runs. transitToPage ignores calls until the animator's
     * onAnimationEnd clears it.
     */
    var isPaging = false

    enum class ObjectKind {
        photo, stamp
    }

    // 選択されているオブジェクト
    private var selectingObjectIndex = ArrayList<Int>()

    /**
     * Half of the width lost when onCreate shrinks the page to fit the height limit, and 0 when no
     * shrinking is needed. It shifts the page right so the shrunk page stays centred within 1.7
     * screen widths.
     */
    var editMargin = 0F

    /**
     * Image view that fills the preview frame behind the page. It receives the deselect tap and
     * the rotate gesture that is passed on to stampRotate.
     */
    val backgroundView: UIImageView = UIImageView()
    val rotateView: UIImageView = UIImageView()
    /**
     * Container that the EditingPageView instances are attached to. transitToPage slides this
     * layout, not the page, by animating its translationX.
     */
    var editingPageViewLayout: FrameLayout? = null
    /**
     * photoObjects, textObjects and stampObjects hold the on-screen views, with coordinates scaled
     * to editingPageView's frame. setPageObjects and setDataFromHistory replace them with new
     * lists instead of clearing them in place.
     */
    var photoObjects = ArrayList<PhotoElementView>()
    var textObjects = ArrayList<TextElementView>()
    var stampObjects = ArrayList<StampElementView>()

    //ツールバー
    var stampGenreList: List<String>? = null
    /**
     * Stamp that is currently in delete mode. stampRotate acts only on it, and stampRotate returns
     * early while it is null.
     */
    var selectingStamp: StampElementView? = null
    /**
     * Stamp picked in the toolbar. While it is non-null, a tap on the page, a photo or a text
     * places a copy of this stamp instead of doing that tap's usual action.
     */
    var selectingStampModel: stampModel? = null
    lateinit var toolBarAdapter: CoverSelectViewTabAdapter


    var deleteButton: ObjectDeleteButton? = null
    /**
     * True from a long press on a stamp until finishObjectDeleteMode. While it is true, the next
     * tap on a photo or text only ends the mode.
     */
    var isDeleteMode = false

    // ドラッグ開始位置
    var beforeTransferX = 0
    /**
     * Together with beforeTransferX, this holds the touch position at the start of the current
     * drag, taken from sender.firstEvent. stampMove and objectSizeEdit subtract it from each
     * event's position.
     */
    var beforeTransferY = 0

    var maxHistoryCount = 3

    internal var isPhotoBookEditChanged = false //フォトブックが編集されたかどうかのフラグ

    //各種参照値
    val screenWidth: Float
        get() = screenSize.x.toFloat()

    val screenHeight: Float
        get() = screenSize.y.toFloat()

    /**
     * Top offset of the editing page, 5% of screen height. For example, a 2000 px tall screen
     * gives 100 px.
     */
    val editTop: Float
        get() = screenSize.y * 0.05f

    /**
     * Clears selection and the edit-history fields, and replaces beforeEditPage with an empty
     * snapshot sized like the cover. It is called after cancel has restored the page and after the
     * output step finishes. It requires photoBook and its coverSpreadPage to be non-null.
     */
    fun resetParam() {

        changeHistory = ArrayList<changeHistoryObject>()
        editingHistoryIndex = 0
        beforeEditPage = SpreadPageData(photoBook!!.coverSpreadPage!!.pixelSize)
        isLeftPage = false
        selectingObjectIndex = ArrayList()
    }

    /**
     * Selects the first toolbar tab. Nothing is done when onCreate found the photobook data
     * missing.
     */
    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("CoverPageEditActivity viewDidLoad")
        if (isGlobalVariableNull) return
        val tabLayout: TabLayout = findViewById(R.id.select_tab)
        tabLayout.getTabAt(0)?.select()
    }

    /**
     * Back goes through the same confirmation dialog as the cancel button, so edits are never
     * dropped without asking.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        cancel()
    }

    /**
     * Screen tracking is recorded every time the screen becomes visible, including on return from
     * the photo or text editor.
     */
    protected override fun onStart() {

        CrashAnalysisUtils.leaveBreadcrumbs("CoverPageEditActivity onStart")
        super.onStart()
        //画面トラッキング
        val screenName = getString(R.string.screen_cover_edit)
        trackScreen(this, screenName)
    }

    protected override fun onResume() {

        CrashAnalysisUtils.leaveBreadcrumbs("CoverPageEditActivity onResume")

        super.onResume()
        // Re-enables taps after the photo or text editor returns. The handlers that launched those
        // editors left canTap set to false.
        canTap = true


    }


    private var isGlobalVariableNull =
        false //trueの場合、グローバル変数がnullになっている事を示し、タップこれ以外の処理をスルーする


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        //フォトブック変更フラグ
        outState.putBoolean("IS_PHOTOBOOK_EDIT_CHANGED", isPhotoBookEditChanged)

        // beforeEditPage is stored as JSON so the pre-edit snapshot survives recreation. It is
        // stored only when MyApp.photoBookData is non-null at save time.
        MyApp.photoBookData?.let {
            outState.putString("BEFORE_EDIT_PAGE", SpreadPageDataJsonEncoder(it.albumId).encode(beforeEditPage))
        }
    }


    /**
     * Sets up the screen in this order: change flag, a check that the photobook data exists,
     * missing selection values filled in, toolbar tabs, preview frame and gestures, page sizing
     * and the EditingPageView. It then loads the page objects in the background. Each early return
     * after an error dialog leaves isGlobalVariableNull set to true, so viewDidLoad does nothing.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {

        //クラッシュ調査のための記録を残すために使用
        CrashAnalysisUtils.leaveBreadcrumbs("CoverPageEditActivity onCreate")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_page_edit)

        this.savedInstanceState = savedInstanceState

        // A value in saved state takes precedence over the launch intent's extra, so a recreated
        // activity keeps what it had recorded before.
        if (savedInstanceState != null){
            isPhotoBookEditChanged = savedInstanceState.getBoolean("IS_PHOTOBOOK_EDIT_CHANGED")
        }else{
            isPhotoBookEditChanged = intent.getBooleanExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        }

        //Applicationのフォトブックデータを読み込む
        val pb = MyApp.photoBookData
        // This covers both a missing photobook and a missing cover page. The dialog's OK button
        // leads back to home.
        if (pb?.coverSpreadPage == null){
            isGlobalVariableNull = true
            val dialog = IosOkDialog(
                this@CoverPageEditActivity,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK")
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }
            dialog.show()
            return
        }else{
            photoBook = pb
        }

        //未設定の選択値を補完
        if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            // Only unset selection values are taken from the photobook; values that are already
            // set are kept.
            MyApp.photoBookSelectionValue.pageSizeType = photoBook!!.sizeCode
        }
        if (MyApp.photoBookSelectionValue.pageCount == null) {
            MyApp.photoBookSelectionValue.pageCount = photoBook!!.pageCount
        }
        if (MyApp.photoBookSelectionValue.cource == null) {
            MyApp.photoBookSelectionValue.cource = photoBook!!.cource
        }

        val backBtn = findViewById<TextView>(R.id.back)
        backBtn.setOnClickListener { cancel() }

        val doneBtn = findViewById<TextView>(R.id.done)
        doneBtn.setOnClickListener { done() }


        //タブに使用するカテゴリーをセット
        setCategoryToToolBar()

        //Tabを取得
        val tabLayout: TabLayout = findViewById(R.id.select_tab)



        //ViewPagerを取得
        val viewPager: ViewPager = findViewById(R.id.select_view)
        //アダプターをセット
        toolBarAdapter = CoverSelectViewTabAdapter(supportFragmentManager, this, viewPager)
        // This check runs after cource was filled in from the photobook, so it fails only when the
        // photobook itself has no cource.
        if (MyApp.photoBookSelectionValue.cource == null) {
            isGlobalVariableNull = true
            val dialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK")
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        // The tab titles depend on the course, which is why the course is checked before this
        // call.
        toolBarAdapter.setTabTitles(MyApp.photoBookSelectionValue.cource!!)
        viewPager.adapter = toolBarAdapter

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // didSelectStamp(null) always leaves no stamp selected. If a stamp was selected, its
            // id differs from null, so the selection becomes the null argument. If none was
            // selected, null equals null, so it is set to null. stampReload then clears the icon
            // highlights.
            override fun onPageSelected(position: Int) {
                // カテゴリ切り替え時に選択状態を解除
                didSelectStamp(null)
                stampReload()
            }

        })


        //ViewPagerをセット
        tabLayout.setupWithViewPager(viewPager)

        // In the rakuraku course the tab at index 1 is disabled.
        if (MyApp.photoBookSelectionValue.cource == Cource.rakuraku){
            // スタンプタブを選択不可にする
            tabLayout.getTabAt(1)?.view?.isEnabled = false
        }

        //背景のUIImageViewを作成
        val previewOuterFrame = findViewById<FrameLayout>(R.id.preview_outer_frame)

        // 編集画面のサイズを設定
        val lps = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The frame is twice the screen width so the whole spread fits inside it and the page
        // layout can slide horizontally. Its height is 53% of the screen.
        lps.width = screenWidth.toInt() * 2
        lps.height = (screenHeight * (0.53f)).toInt()
        previewOuterFrame.layoutParams = lps
        previewOuterFrame.addView(backgroundView)
        backgroundView.superLayout = previewOuterFrame
        // A tap on the background ends the current edit and saves the page.
        backgroundView.addGestureRecognizer(makeRecogDeselect())

        //背景に回転ジェスチャーをセット
        var rRecog = UIRotateGestureRecognizer(this) {
            // The recognizer passes itself to stampRotate, which acts only while a stamp is
            // selected in delete mode.
            stampRotate(this)
        }
        this.backgroundView.addGestureRecognizer(rRecog as UIGestureRecognizer)

        // 編集部分を表示する

        editingPageViewLayout = FrameLayout(this)
        previewOuterFrame.addView(editingPageViewLayout)




        // Page size is derived from the cover's pixel size and trimming position. The aspect ratio
        // of the editing page follows from it.
        val coverSpreadPage = photoBook!!.coverSpreadPage!!
        val pageSizeData = pageSizeData(
            coverSpreadPage.pixelSize.width,
            coverSpreadPage.pixelSize.height,
            coverSpreadPage.trimmingPosition
        )
        // The page starts at 1.7 screen widths wide, and its height follows the page aspect ratio.
        // If the height exceeds screenHeight/2.3, both sides are scaled down. Example: screen
        // 1080×2000 and a 2:1 page give 1836×918. The limit is about 869.6, so the rate is about
        // 0.947, giving about 1739×869.6. editMargin is then (1836−1739)/2, about 48.4.
        var editWidth = screenWidth * 1.7f
        var editHeight = screenWidth * 1.7f * pageSizeData.height / pageSizeData.width
        if (editHeight > screenHeight / 2.3f) {
            val rate = screenHeight / 2.3f / editHeight
            editWidth *= rate
            editHeight *= rate
        }
        editMargin = (((screenWidth * 1.7 - editWidth) / 2).toFloat())


        // The x position adds 0.1 screen widths to editMargin, and the y position is editTop.
        val editingPageViewFrame =
            CGRect(editMargin + screenWidth * 0.1f, editTop, editWidth, editHeight)
        editingPageView =
            EditingPageView(this, editingPageViewLayout!!, editingPageViewFrame, pageSizeData, true)

        // いったん親から外す
        editingPageView!!.removeFromSuperview()

        // 写真・テキスト編集の完了ボタンから戻ってきた場合
        if (PhotoEditActivity.hasTappedDoneButton) {
            // Clears the editor's done flag and turns on deferral. Whichever result
            // onActivityResult delivers then waits in resultIntent until onCreateCoroutine, after
            // the page objects have loaded. The photo flag is checked first, so only one of the
            // two flags is deferred.
            PhotoEditActivity.hasTappedDoneButton = false
            canCallPhotoEditFinishedFromOnActivityResult = false
        }else if (TextEditViewActivity.hasTappedDoneButton) {
            TextEditViewActivity.hasTappedDoneButton = false
            canCallTextEditEndedFromOnActivityResult = false
        }


        // ページのオブジェクトをバックグラウンドで読み込む
        GlobalScope.launch(Dispatchers.IO) {
            // The exception flag is carried to the main thread boxed in a Ref.BooleanRef, because
            // the continuation function takes a reference.
            var isThrowErr = false
            try {
                // Runs on an IO thread and reads editingPageView's frame, so the page view must
                // already exist. Any exception is logged, and onCreateCoroutine then shows a
                // go-home dialog.
                setPageObjects()
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                isThrowErr = true
            }

            withContext(Dispatchers.Main) {
                onCreateCoroutine(Ref.BooleanRef().apply { element = isThrowErr }, this@CoverPageEditActivity, savedInstanceState)
            }
        }

    }

    //ViewPagerの中にあるスタンプ設置エリアを作る
    fun stampReload() {
        // Only the yokubari course has the stamp pager. The code clears the background of every
        // StampSelectViewItem on every page. The casts assume each page's stamp_list_layout
        // contains only those items.
        if (MyApp.photoBookSelectionValue.cource == Cource.yokubari) {
            val stampSelectView: CustomViewPager = findViewById(R.id.stamp_select_view)
            for (layout in stampSelectView.children) {
                val linearLayout = (layout as ViewGroup).findViewById<LinearLayout>(R.id.stamp_list_layout)
                for (stampView in linearLayout.children) {
                    (stampView as StampSelectView.StampSelectViewItem).iconImageView.background = null
                }
            }
        }
    }

    /**
     * Builds both category lists from master data and closes IosRealm at the end.
     * designCategoryList gets "all" inserted at the front; for example, categories [A, B] become
     * [all, A, B]. stampGenreList is taken from the stamp genres as they are.
     */
    fun setCategoryToToolBar() {
        var categoryName: java.util.ArrayList<String>? = null

        //「絵柄」を選択した場合
        Log.d("DesignSelectTabAdapter", "setCategoryList start. ")
        val categoryBundleList =
            MasterDataDao.getCategoryAndCoverDesignList(
                MyApp.photoBookSelectionValue,
                photoBook!!.cource == Cource.rakuraku
            )
        categoryName = java.util.ArrayList<String>()
        for (category in categoryBundleList) {
            categoryName.add(category.category.name)
        }
        categoryName.add(0, "all")
        designCategoryList = categoryName.toList()


        //「スタンプ」を選択した場合
        Log.d("StampSelectTabAdapter", "setCategoryList start. ")
        val stampCategoryBundleList =
            MasterDataDao.getCategoryAndStampList()
        categoryName = java.util.ArrayList<String>()
        for (category in stampCategoryBundleList) {
            categoryName.add(category.genre)
        }
        stampGenreList = categoryName.toList()

        //RealmをClose
        IosRealm.close()
    }

    //ツールバースタンプアイコンタップ時
    fun stampIconTapped(
        stampId: Int,
        stampElem: stampMasterElem,
        image: Bitmap
    ): Boolean {


        // Returns true when the tapped stamp becomes the selection. It returns false when the same
        // stampId is tapped again, which deselects it, or when taps are blocked. Tapping a
        // different id replaces the selection.
        if (canTap){
            canTap = false
            // 同じスタンプを再度タップした場合は選択を解除
            if (selectingStampModel != null) {
                if (selectingStampModel!!.stampId == stampId) {
                    selectingStampModel = null
                    canTap = true
                    return false
                }
            }

            selectingStampModel = stampModel(stampId, stampElem,image)
            canTap = true
            return true

        }else{
            return false
        }




    }


    /**
     * The tap on the background ends delete mode if it is active and saves the current page. It
     * runs only when canTap allows it.
     */
    fun makeRecogDeselect(): UITapGestureRecognizer {
        val recogDeselect = UITapGestureRecognizer()
        recogDeselect.addTarget(this) {
            if(canTap){
                canTap = false
                objectFinishEditing()
                canTap = true
            }
            return@addTarget true
        }
        return recogDeselect
    }

    // 編集前のページデータを保持する
    fun setBeforePageData() {
        // Takes the pre-edit snapshot that cancel restores. new ArrayList copies only the list of
        // photo elements; the element objects themselves are shared. Stamps are taken from the
        // current stamp views, and texts from the cover data, both scaled to the on-screen page
        // size.
        val coverSpreadPage = photoBook!!.coverSpreadPage!!
        val pageData = SpreadPageData(coverSpreadPage.pixelSize).apply {
            isLeftPage = this@CoverPageEditActivity.isLeftPage
            designId = photoBook!!.coverDesignId
            elementsDataIdLeft = coverSpreadPage.elementsDataId.left
            elementsDataIdRight = coverSpreadPage.elementsDataId.right
            val size = editingPageView!!.frame.size
            val textElementsWithScaling = coverSpreadPage.getTextElementsWithScaling(size)
            photoElements = ArrayList(coverSpreadPage.photoElements)
            setStampElementsWithScaling(stampObjects, size)
            setTextElementsWithScaling(textElementsWithScaling, size)
        }
        beforeEditPage = pageData
    }

    /**
     * Rebuilds all three view lists from coverSpreadPage at the current page size. Callers first
     * save the page or change coverSpreadPage, because anything held only in the old views is lost
     * here.
     */
    fun setPageObjects(){
            val size = editingPageView!!.frame.size
            val coverSpreadPage = photoBook!!.coverSpreadPage!!
            photoObjects = coverSpreadPage.getPhotoElementsWithScaling(size)
            textObjects = coverSpreadPage.getTextElementsWithScaling(size)
            stampObjects = coverSpreadPage.getStampElementsWithScaling(size)

    }



    /**
     * Builds a new EditingPageView with the current frame and page size. The caller assigns it to
     * editingPageView. Layers are added bottom to top: photos, the design overlay, texts, then
     * stamps. The background image is set last. A tap on the page itself places the selected
     * stamp.
     */
    fun createNextPageData(): EditingPageView {

        val page = EditingPageView(
            this, editingPageViewLayout!!, editingPageView!!.frame, editingPageView!!.pageSize, true)

        //ページをタップしたときのrecordをセット
        page.addGestureRecognizer(makeRecogStamp())

        // ページ送りのジェスチャー
         addRecogPaging(page as UIImageView)

        for (photoView in photoObjects) {
            setupGestureRecognizer(photoView = photoView)
            // A photo slot with no picture gets the bt_effect placeholder and the file name
            // "temp", so the empty slot is still drawn and can be tapped.
            if (photoView.resizedPictureView == null) {
                photoView.setPhoto(Common.getBitmap(R.drawable.bt_effect)!!)
                photoView.setResizedPictureFileName(("temp"))
                photoView.reloadCroppedImageView()
            }
            page.elementLayer.addSubview(photoView)
        }

        //デザインごとの取り出し
        val overlay = MasterImageModel.getOverlayImage(
            photoBook!!.coverDesignId,
            photoBook!!.sizeCode,
            photoBook!!.pageCount
        )

        // The overlay covers the whole page from (0,0). It sits above the photos and below the
        // texts and stamps.
        if (overlay != null){
            val overlayUIImage = UIImageView(overlay)

            overlayUIImage.frame = CGRect(CGPoint( 0f, 0f),
                editingPageView!!.frame.size)
            page.elementLayer.addSubview(overlayUIImage)
        }

        for (textView in textObjects) {
            setupGestureRecognizer(label = textView)
            page.elementLayer.addSubview(textView)
        }

        for (stampView in stampObjects) {
            setupGestureRecognizer(stamp = stampView)
            page.elementLayer.addSubview(stampView)
        }

        val backgroundImage = MasterImageModel.getCoverBackgroundImage(
            photoBook!!.coverDesignId,
            photoBook!!.sizeCode,
            photoBook!!.pageCount
        )
        // With no background image for the design, the page keeps whatever image the new view
        // starts with.
        if (backgroundImage != null){
            page.setImageBitmap(backgroundImage)
        }
        return page
    }


    /**
     * Ends editing first, then slides only when the left page is showing. It returns false in
     * every case.
     */
    fun transitToNextPage(): Boolean {
        objectFinishEditing()
        if (!isLeftPage) return false
        transitToPage(!isLeftPage)
        return false
    }

    fun transitToPrevPage(): Boolean {
        objectFinishEditing()
        if (isLeftPage) return false
        transitToPage(!isLeftPage)
        return false
    }

    fun setupGestureRecognizer(photoView: PhotoElementView) {

        val recog =
            UITapGestureRecognizer(this) {
                photoObjectTapped(
                    sender = this
                )
            }
        photoView.addGestureRecognizer(recog)
    }

    /**
     * Checks run in this order: stamp placement, then leaving delete mode, then opening the photo
     * editor. For placement, the tap position is shifted into page coordinates by the photo's
     * origin; for example, a tap at (10,20) in a photo at (100,50) places the stamp at (110,70).
     * When the editor opens, canTap stays false until onResume.
     */
    fun photoObjectTapped(sender: UITapGestureRecognizer): Boolean {

        if (canTap) {
            canTap = false
            if (selectingStampModel != null) {
                addStampElement(
                    CGPoint(
                        sender.location()!!.x + (sender.view as UIImageView).frame.origin.x,
                        sender.location()!!.y + (sender.view as UIImageView).frame.origin.y
                    )
                )
                canTap = true
                return false
            }
            if (isDeleteMode) {
                finishObjectDeleteMode()
                canTap = true
                return false
            }

            val photoView = sender.view as? PhotoElementView
            val index = photoObjects.firstIndex(photoView!!)
            selectingObjectIndex = arrayListOf(index)
            // A slot without a picture has nothing to edit, so only the selection index is
            // recorded.
            if (photoView.resizedPictureView == null) {
                canTap = true
                return false
            }
            transitToPhotoEdit(index = index)
        }
        return false
    }


    /**
     * Uses the view's asset when it has one. Otherwise the resized temporary picture is loaded and
     * re-encoded as PNG into a temp file in the external cache, and a PHAsset is built from that
     * file's URI, modification time and path. The asset is null if the picture cannot be loaded.
     */
    fun transitToPhotoEdit(index: Int) {

        val photoTmp = FileUtils.PhotobookSavePlace.tmp
        val asset: PHAsset? =
            if (photoObjects[index].asset != null) {
                photoObjects[index].asset
            }else {
                //一時画像から読み込む
                val tmpDir = FileUtils.getResizedPictureURL(photoTmp, MyApp.photoBookData!!.albumId, photoObjects[index].resizedPictureFileName!!)
                val tmpFilePath = tmpDir.path
                val bitmap = FileUtils.loadImageFromPath(tmpFilePath)

                //一時ファイルを作る
                if (bitmap != null){
                    val file = File.createTempFile("tmp", null, this.externalCacheDir)

                    //ファイルにbitmapを保存する
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out) // 90: 出力品質 0-100
                    }

                    //一時ファイルからAssetを作成する
                    val data = Uri.fromFile(file)
                    PHAsset(
                        data,
                        file.lastModified(),
                        file.path
                    )
                }else{
                    null
                }
            }

        // The editor receives a clone of the resized picture, so its changes do not touch this
        // view's bitmap until photoEditFinished applies the result.
        var intent = PhotoEditActivity.createIntent(
            this,
            Common.clone(photoObjects[index].resizedPictureView)!!,
            null,
            index,
            photoObjects[index].frame.size,
            asset,
            photoObjects[index].skinCorrect,
            photoObjects[index].brightness,
            photoObjects[index].tint
        )

        //新しいActivityを起動させる時に与えるフラグの設定
        //今あるActivityを落として、新たにActivityを起動
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // PHOTO_EDIT_REQUEST marks a photo edit result in onActivityResult; TEXT_EDIT_REQUEST marks a
        // text edit.
        startActivityForResult(intent, PHOTO_EDIT_REQUEST)
    }


    /**
     * Uses the same priority as photoObjectTapped. Index 1 opens as SubTitle and every other index
     * as Title. Tapping text 2 edits text 0 instead, with text 0's medium font size. textEditEnded
     * then copies the Title result onto text 2.
     */
    fun editText(sender: UITapGestureRecognizer): Boolean {


        if (canTap){
            canTap = false
            if (selectingStampModel != null) {
                addStampElement(
                    CGPoint(
                        sender.location()!!.x + (sender.view as TextElementView).frame.origin.x,
                        sender.location()!!.y + (sender.view as TextElementView).frame.origin.y
                    )
                )
                canTap = true
                return true
            }
            if (isDeleteMode) {
                finishObjectDeleteMode()
                canTap = true
                return false
            }

            var label = sender.view as TextElementView
            var index = textObjects.firstIndex(label)
            val type: TextEditType = if (index == 1) TextEditType.SubTitle else TextEditType.Title

            //フォントサイズの初期値を取得
            var sizeValue = 0f
            val size = editingPageView!!.frame.size
            // Ratio between cover pixels and on-screen points. For example, a 4000 px wide cover
            // shown 1739 wide gives about 2.3.
            val ratioToPixel =
                photoBook!!.coverSpreadPage!!.pixelSize.width / size.width
            // All three initial font sizes passed to the editor use the medium value of the chosen
            // text element. For any index above 2, sizeValue stays 0.
            when (index) {
                0 -> {
                    sizeValue = photoBook!!.coverSpreadPage!!.textElements[index]
                        .fixedFontSizeValue!!.medium
                }

                1 -> {
                    sizeValue = photoBook!!.coverSpreadPage!!.textElements[index]
                        .fixedFontSizeValue!!.medium
                }

                2 -> {
                    sizeValue = photoBook!!.coverSpreadPage!!.textElements[0]
                        .fixedFontSizeValue!!.medium
                    label = textObjects.first!!
                    index = 0
                }
            }


            var intent = TextEditViewActivity.createIntent(
                this, index, label, type, ratioToPixel,
                TextElementView.FixedFontSizeValueObject(sizeValue, sizeValue, sizeValue)
            )

            //新しいActivityを起動させる時に与えるフラグの設定
            //今あるActivityを落として、新たにActivityを起動
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            startActivityForResult(intent, TEXT_EDIT_REQUEST)

            return true
        }
        return false
    }
    /**
     * The old recognizers are removed first, so repeated setup does not stack several tap handlers
     * on one label.
     */
    fun setupGestureRecognizer(label: TextElementView) {
        label.gestureRecognizers = null
        val recog =
            UITapGestureRecognizer(this) { editText(sender = this) }
        label.addGestureRecognizer(recog)
    }



    /**
     * Tap on the page itself. A stamp is placed if one is selected in the toolbar; otherwise the
     * tap ends editing.
     */
    fun makeRecogStamp(): UIGestureRecognizer {

        val recog = UITapGestureRecognizer(this) { addStampElement(sender = this) }
        return recog as UIGestureRecognizer
    }

    fun addStampElement(sender: UITapGestureRecognizer): Boolean {
        if (canTap) {
            canTap = false
            addStampElement(sender.location()!!)
            canTap = true
        }
        return false
    }

    /**
     * Scales the stamp so its longest side is at most screenWidth/6. For example, on a 1080 wide
     * screen a 360×240 image becomes 180×120. The new view is added, the page saved, and the page
     * rebuilt through IO and addStampElementCoroutine. With nothing selected, the tap only ends
     * editing.
     */
    fun addStampElement(location: CGPoint): Boolean {
        if (selectingStampModel != null) {
            saveHistoryBefore()
            var imageSize = selectingStampModel!!.stampImage.size
            var maxValue = Math.max(imageSize.width, imageSize.height)
            if (maxValue > screenWidth / 6f) {
                imageSize = CGSize(
                    imageSize.width * (screenWidth / 6f / maxValue),
                    imageSize.height * (screenWidth / 6f / maxValue)
                )
            }
            val stampView = StampElementView(
                StampElementData(
                    selectingStampModel!!.stampId, location, imageSize,
                    PageSideType.both
                )
            )
            stampView.image = selectingStampModel!!.stampImage
            stampObjects.add(stampView)
            // The page must be saved before setPageObjects, which rebuilds the lists from
            // coverSpreadPage. Without this save the new stamp would disappear.
            saveCurrentPage()

            // UI再描画
            editingPageView!!.removeFromSuperview()
            startIndicator(this)
            GlobalScope.launch(Dispatchers.IO) {
                var isThrowErr = false
                try {
                    setPageObjects()
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isThrowErr = true
                }

                withContext(Dispatchers.Main) {
                    addStampElementCoroutine(Ref.BooleanRef().apply { element = isThrowErr }, this@CoverPageEditActivity)
                }
            }

        }else{
            objectFinishEditing()
        }
       return false
    }

    /**
     * Removes the stamp view from the page and from stampObjects, then dismisses the resize handle
     * if one exists.
     */
    fun removeStampElement(stamp: StampElementView) {
        stamp.removeFromSuperview()
        stampObjects.removeAt(stampObjects.firstIndex(stamp))
        if (sizeEditView != null) {
            sizeEditView!!.dismissSelf()
        }

    }


    /**
     * Clearing the recognizers also removes the pan recognizer added in delete mode. When
     * finishObjectDeleteMode calls this, the stamps respond only to long press again.
     */
    fun setupGestureRecognizer(stamp: StampElementView) {
        stamp.setGestureRecognizers(null)
        val recog = UILongPressGestureRecognizer(this) {
            startObjectDeleteMode(
                sender = this
            )
        }

        stamp.addGestureRecognizer(recog)
    }


    // スタンプの移動時
    fun setupStampMoveRecognizer(stamp: StampElementView) {
        // Added only in startObjectDeleteMode, so a stamp can be dragged only while it is
        // selected.
        val recog = UIPanGestureRecognizer(this) { stampMove(sender = this) }
        stamp.addGestureRecognizer(recog)
    }


    /**
     * The gesture ends when mIsScrolling is false. The first scrolling event records the start
     * point. The displacement is rotated by the stamp's rotationDeg before it is added to the
     * frame origin. Example: at 90°, a displacement of (10,0) adds (0,10).
     */
    fun stampMove(sender: UIPanGestureRecognizer): Boolean {
        if (canTap){
            canTap = false
        }
        var stampView = sender.view as StampElementView
        if (!stampView.mIsScrolling) {
            saveHistoryAfter()
            stampView.isMoving = false
            canTap = true
            return false
        }

        if (stampView.mIsScrolling && !stampView.isMoving) {
            stampView.isMoving = true
            saveHistoryBefore()
            beforeTransferX = sender.firstEvent!!.x.toInt()
            beforeTransferY = sender.firstEvent!!.y.toInt()
        }
        val displacementX = sender.event!!.x.toInt() - beforeTransferX
        val displacementY = sender.event!!.y.toInt() - beforeTransferY
        // スタンプの回転を考慮する
        val addX = displacementX * cos(stampView.rotationDeg * PI / 180) -
                sin(stampView.rotationDeg * PI / 180) * displacementY
        val addY = displacementX * sin(stampView.rotationDeg * PI / 180) +
                displacementY * cos(stampView.rotationDeg * PI / 180)
        Log.d("sizeEdit", "addX %f".format(addX))
        Log.d("sizeEdit", "addY %f".format(addY))
        // Only the origin changes; the size stays the same. The resize handle and delete button
        // are then re-centred on the moved stamp.
        stampView.frame = CGRect( CGPoint( stampView.frame.origin.x + addX.toFloat(),  stampView.frame.origin.y +  addY.toFloat()), stampView.frame.size)
        if (sizeEditView != null) {
            sizeEditView!!.setCenter()
        }
        if (this.deleteButton != null) {
            this.deleteButton!!.setCenter()
        }

        canTap = true
        return false
    }

    fun releaseStampSelect() {
        this.selectingStamp = null
    }

    // スタンプの編集
    // サイズの変更

    fun objectSizeEdit(sender: UIPanGestureRecognizer): Boolean {
        if (canTap) {
            canTap = false
        }
        val tappedLocation: CGPoint = CGPoint(sender.event!!.x, sender.event!!.y)
        val sizeEditView = sender.view as ObjectSizeEditView
        val stampElementView = sizeEditView.targetObject as StampElementView
        if (!sizeEditView.mIsScrolling) {
            saveHistoryAfter()
            stampElementView.isSizeEditing = false
            canTap = true
            return false
        }

        if (sizeEditView.mIsScrolling && !stampElementView.isSizeEditing) {
            stampElementView.isSizeEditing = true
            saveHistoryBefore()
            beforeTransferX = sender.firstEvent!!.x.toInt()
            beforeTransferY = sender.firstEvent!!.y.toInt()
            sizeEditView.editStart()
        }

        var displacementX = sender.event!!.x.toInt() - beforeTransferX
        var displacementY = sender.event!!.y.toInt() - beforeTransferY
        // 縦横の変化量の大きい方を使う
        var displacement = max(displacementX, displacementY)
        // 各種値をセットする
        sizeEditView.frame = CGRect(
            CGPoint(
                sizeEditView.frame.origin.x + displacement,
                sizeEditView.frame.origin.y + displacement
            ),
            sizeEditView.frame.size
        )
        // 値をstampElementViewに反映
        sizeEditView.targetSizeEditing(displacement)
        canTap = true
        return true

    }

    // スタンプの回転
    fun stampRotate(sender: UIRotateGestureRecognizer): Boolean {
        if (this.selectingStamp == null) return false
        if (sender.isRotating && !this.selectingStamp!!.isRotating) {
            this.selectingStamp!!.isRotating = true
            saveHistoryBefore()
        }
        val matrix = Matrix(this.selectingStamp!!.mat)
        matrix.postRotate(sender.degrees, sender.focusX, sender.focusY)
        this.selectingStamp!!.setImageMatrix(matrix)
        this.selectingStamp!!.rotationDeg = Common.getRotation(matrix)
        this.selectingStamp!!.setAffineMatrix()


        if (!sender.isRotating) {
            saveHistoryAfter()
            this.selectingStamp!!.isRotating = false
        }
        return true
    }

    /**
     * Shows the confirmation dialog. "いいえ" closes it and re-enables taps. "はい" is ignored while
     * canTapCancelYesButton is false; otherwise it closes IosRealm and runs cancelCoroutine on an
     * IO thread. On that path canTap stays false because the screen finishes.
     */
    fun cancel() {
        if (canTap){
            canTap = false
            val dialog = IosAlertDialog(
                this,
                "変更をキャンセルしますか？",
                "変更内容が削除されます。\nよろしいですか？",
                "いいえ",
                "はい"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.left_button_label).setOnClickListener {
                Log.d("CoverEdit", "【debug】表紙編集：change reset cancel")
                dialog.dismiss()
                canTap = true
            }
            dialog.findViewById<TextView>(R.id.right_button_label).setOnClickListener {
                if (!canTapCancelYesButton){
                    canTap = true
                    return@setOnClickListener
                }
                canTapCancelYesButton = false
                Log.d("CoverEdit", "【debug】表紙編集：change reset")

                IosRealm.close()
                GlobalScope.launch(Dispatchers.IO) {
                    cancelCoroutine(this@CoverPageEditActivity, dialog)
                }
            }
            dialog.show()
        }
    }

    /**
     * Ends editing, which saves the page, then starts loader 0 with the first text's content as
     * the title. This requires at least one text object. LoaderManager reuses an existing loader
     * with the same id instead of calling onCreateLoader again. onLoadFinished continues the flow.
     */
    fun done() {
        if (canTap) {
            canTap = false
            Log.d("", "【debug】表紙編集 完了ボタンタップ")
            objectFinishEditing()

            if (MyApp.photoBookData == null) {
                val dialog = IosOkDialog(
                    this@CoverPageEditActivity,
                    "エラーが発生しました。",
                    "お手数ですが最初から\nフォトブックを作成してください。",
                    "OK"
                )
                dialog.create()
                dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                    Common.gotoHome(this@CoverPageEditActivity)
                    dialog.dismiss()
                    canTap = true
                }
                dialog.show()
                return
            }
            startIndicator(this)
            val loaderManager = LoaderManager.getInstance(this)
            val args = Bundle().apply{
                putString("title", textObjects[0].getText())
            }
            loaderManager.initLoader(0,args,this)
        }
    }



    //その他
    fun correctObjectPosition(view: UIView, transVector: CGPoint): CGRect {
        // Moves the frame by transVector, then clamps it to the page. The right and bottom edges
        // are clamped first, then the left and top. Example: page width 1000, view width 200, x
        // 700 plus 200 gives maxX 1100, so x becomes 800. A view wider than the page gets a
        // negative x from the first clamp, and the second clamp sets it to 0.
        var newRect = CGRect(
            view.frame.origin.x + transVector.x,
            view.frame.origin.y + transVector.y,
            view.frame.width,
            view.frame.height
        )

        // はみ出し部分を補正 ①
        var correctX = newRect.origin.x
        var correctY = newRect.origin.y
        if (newRect.maxX > editingPageView!!.frame.width) {
            correctX = editingPageView!!.frame.width - view.frame.width

        }
        if (newRect.maxY > editingPageView!!.frame.height) {
            correctY = editingPageView!!.frame.height - view.frame.height

        }
        newRect.origin = CGPoint(correctX, correctY)

        // はみ出し部分を補正 ②
        if (newRect.minX < 0) {
            correctX =  0F
        }
        if (newRect.minY < 0) {
            correctY = 0F
        }

        newRect.origin = CGPoint(correctX, correctY)
        return newRect
    }

    /**
     * In-place version of the clamp above, working on the view's frame with no offset.
     */
    fun correctObjectPosition(view: UIView) {
        // はみ出し部分を補正 ①
        var correctX = view.frame.origin.x
        var correctY = view.frame.origin.y
        if (view.frame.maxX > editingPageView!!.frame.width) {
            correctX = editingPageView!!.frame.width - view.frame.width
        }
        if (view.frame.maxY > editingPageView!!.frame.height) {
            correctY = editingPageView!!.frame.height - view.frame.height
        }

        view.frame.origin = CGPoint(correctX, correctY)

        // はみ出し部分を補正 ②
        if (view.frame.minX < 0) correctX = 0F
        if (view.frame.minY < 0) correctY = 0F

        view.frame.origin = CGPoint(correctX, correctY)

    }


    /**
     * Caps the requested scale so the view, grown about its centre, stays inside the page. Each
     * ratio is the distance from the centre to one edge divided by the half-size. Example: a
     * 100×100 view centred at (100,100) on a 1000 page gives ratios 2, 2, 18, 18, so a requested
     * scale of 3 becomes 2.
     */
    fun correctObjectScale(view: UIView, scale: Float): Float {
        val size = editingPageView!!.frame.size
        return min(
                min(view.center.y / (view.frame.height / 2),
                    (size.width - view.center.x) / (view.frame.width / 2),
                    (size.height - view.center.y) / (view.frame.height / 2),
                    (view.center.x / (view.frame.width / 2))),
            scale)
    }

    /**
     * Long press on a stamp; it is ignored in the rakuraku course. Any existing delete mode is
     * ended first, so only one stamp is selected. The stamp gets a delete button, a dashed border,
     * a resize handle and a pan recognizer. The toolbar selection is cleared, so taps do not also
     * place stamps.
     */
    fun startObjectDeleteMode(sender: UILongPressGestureRecognizer): Boolean {
        if (canTap){
            canTap = false
            if (photoBook!!.cource == Cource.rakuraku){
                canTap = true
                return true
            }
            if (isDeleteMode) finishObjectDeleteMode()
            isDeleteMode = true
            this.selectingStamp = sender.view as StampElementView
            makeDeleteButton(target = this.selectingStamp!!)
            this.selectingStamp!!.setDashedBorderLine()
            makeSizeEditView(target = this.selectingStamp!!)
            setupStampMoveRecognizer(stamp = this.selectingStamp!!)

            selectingStampModel = null

            val stampSelectView = toolBarAdapter.getStampSelectView()
            stampSelectView?.selectingIndex = null


            canTap = true
            return false
        }
        return true
    }


    // ページ送りのためのジェスチャー設定
    fun addRecogPaging(view: UIImageView) {
    }


    /**
     * The button is added to the editing page's element layer, so it is replaced together with the
     * page.
     */
    fun makeDeleteButton(target: ElementOnPage) {
        val button = ObjectDeleteButton(this, target, this)
        editingPageView?.elementLayer!!.addSubview(button)
        button.displaySelf()
        deleteButton = button

    }

    /**
     * Only one pan recognizer is left on the handle, and it sends events to objectSizeEdit.
     */
    fun makeSizeEditView(target: ElementOnPage) {
        val editView = ObjectSizeEditView(this, target, this)
        editingPageView?.elementLayer!!.addSubview(editView)
        editView.displaySelf()
        var recog = UIPanGestureRecognizer(this) { objectSizeEdit(sender = this) }
        editView.setGestureRecognizers(null)

        editView.addGestureRecognizer(recog)
        sizeEditView = editView

    }

    /**
     * Clears the selection and dismisses both handles. Every stamp's recognizers are reset, which
     * removes the drag ability from the previously selected stamp.
     */
    fun finishObjectDeleteMode() {
        isDeleteMode = false
        releaseStampSelect()
        if (deleteButton != null) deleteButton!!.dismissSelf()
        if (sizeEditView != null) sizeEditView!!.dismissSelf()
        for (stampView in stampObjects) {
            setupGestureRecognizer(stamp = stampView)
            stampView.removeDashedBorderLine()
        }
    }

    // オブジェクトの選択状態を解除し、現在のページを保存する
    fun objectFinishEditing(): Boolean {
        // Returns true in every case. The page is saved even when nothing was selected.
        if (isDeleteMode) {
            finishObjectDeleteMode()
        }
        saveCurrentPage()
        return true
    }

    /**
     * Restores the design id and the left/right element ids from the snapshot. The snapshot's
     * elements are rebuilt as views at the current page size and written back into
     * coverSpreadPage. The snapshot must have a designId. The page view itself is not rebuilt
     * here.
     */
    fun setDataFromHistory(spreadPageData: SpreadPageData) {

        photoBook!!.coverDesignId = spreadPageData.designId!!

        val coverSpreadPage = photoBook!!.coverSpreadPage!!
        coverSpreadPage.elementsDataId.left = spreadPageData.elementsDataIdLeft
        coverSpreadPage.elementsDataId.right = spreadPageData.elementsDataIdRight



        val size = editingPageView!!.frame.size
        photoObjects = spreadPageData.getPhotoElementsWithScaling(size)
        textObjects = spreadPageData.getTextElementsWithScaling(size)
        stampObjects = spreadPageData.getStampElementsWithScaling(size)
        coverSpreadPage.setPhotoElementsWithScaling(photoObjects, size, 999, true, true)
        coverSpreadPage.setTextElementsWithScaling(textObjects, size)
        coverSpreadPage.setStampElementsWithScaling(stampObjects, size)

    }


    // ページ送り
    fun transitToPage(toLeftPage: Boolean) {


        // Returns early while a slide is running or when the requested side is already shown. In
        // both cases isPaging is left false afterwards.
        if (isPaging) return
        isPaging = true

        if (isLeftPage == toLeftPage) {
            isPaging = false
            return
        }
        // Moving to the left page slides the layout from −0.9 screen widths to 0. Moving to the
        // right page slides it back to −0.9, the offset onCreateCoroutine starts from.
        if (toLeftPage){
            val transitionXLeft = ObjectAnimator.ofFloat(editingPageViewLayout, "translationX", -screenWidth* 0.9f, 0f)
            transitionXLeft.duration = 300
            transitionXLeft.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                }
            })
            transitionXLeft.start()


        }else{

            val transitionXRight = ObjectAnimator.ofFloat(editingPageViewLayout, "translationX", 0f, -screenWidth* 0.9f)
            transitionXRight.duration = 300
            transitionXRight.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                }
            })
            transitionXRight.start()

        }

        // isLeftPage changes immediately, before the 300 ms animation finishes.
        isLeftPage = toLeftPage


        // 写真の補正位置を考慮
        for (photoView in photoObjects) {
            photoView.reloadCroppedImageView()
        }
    }


    // 今のページの各配列をフォトブックデータに格納
    fun saveCurrentPage(isSavedResizedPictureView: Boolean = true, isSavedCorrectionPicture: Boolean = true){


        val size = editingPageView!!.frame.size
        val coverSpreadPage = photoBook!!.coverSpreadPage!!
        // 写真
        coverSpreadPage.setPhotoElementsWithScaling(photoObjects, size, 999, isSavedResizedPictureView, isSavedCorrectionPicture)
        // テキスト
        coverSpreadPage.setTextElementsWithScaling(textObjects, size)
        // スタンプ
        coverSpreadPage.setStampElementsWithScaling(stampObjects, size)
    }

    /**
     * Saves the current page content for the new design by setting coverDesignId and rebuilding in
     * the background. canTap is set back to true in didSelectDesignCoroutine, not here.
     */
    fun didSelectDesign(designId: Int) {
        if (canTap){
            canTap = false
            saveHistoryBefore()
            if (isDeleteMode) finishObjectDeleteMode()
            photoBook!!.coverDesignId = designId
            val ep = editingPageView!!
            ep.removeFromSuperview()
            startIndicator(this)
            GlobalScope.launch(Dispatchers.IO) {
                var isThrowErr = false
                try {
                    setPageObjects()
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isThrowErr = true
                }

                withContext(Dispatchers.Main) {
                    didSelectDesignCoroutine(Ref.BooleanRef().apply { element = isThrowErr }, this@CoverPageEditActivity)
                }
            }

        }
    }

    /**
     * Toggles the selection. Choosing the same stampId again clears it; any other value, including
     * null, becomes the selection.
     */
    fun didSelectStamp(layoutData: stampModel?) {
        if (selectingStampModel?.stampId == layoutData?.stampId) {
            selectingStampModel = null
        } else {
            selectingStampModel = layoutData
        }
    }

    /**
     * Ignores results other than RESULT_OK and results without data. A result is applied now, or
     * stored in resultIntent when onCreate turned on deferral for that editor.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != RESULT_OK) {
            return
        }

        //requestCodeで各処理を振り分ける
        when (requestCode) {
            TEXT_EDIT_REQUEST -> {
                if (data == null) return
                if (canCallTextEditEndedFromOnActivityResult) {
                    textEditEnded(data)
                } else {
                    resultIntent = data
                }
            }

            PHOTO_EDIT_REQUEST -> {
                if (data == null) {
                    return
                }
                if (canCallPhotoEditFinishedFromOnActivityResult) {
                    photoEditFinished(data)
                } else {
                    resultIntent = data
                }
            }
        }

    }



    /**
     * The loader receives the title, the photobook data, and the design id from the pre-edit
     * snapshot.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
        Log.d("CoverPageEditActivity", "onCreateLoader")

       //RealmをClose
        IosRealm.close()
        val title = args!!.getString("title")
        return CoverPageEditOutputKanpakeImageFileAsyncTaskLoader(this, title!!, MyApp.photoBookData!!, beforeEditPage.designId)
    }

    /**
     * Only an explicit false shows the error dialog and leads home. true and null both return to
     * PhotobookEditActivity with the change flag set, then finish this screen.
     */
    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean?) {
        Log.d("CoverPageEditActivity", "onLoadFinished")

        resetParam()
        dismissIndicator(this)
        if (data == false) {
            val dialog = IosOkDialog(
                this@CoverPageEditActivity,
                "アルバム作成中に\nエラーが発生しました。",
                "もう一度お試しください。",
                "OK")
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
                canTap = true
            }
            dialog.show()

        } else {

            val intent = Intent(this, PhotobookEditActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

            //フォトブックが変更された事を伝える
            intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", true)

            startActivity(intent)

            finish()
        }
    }

    override fun onLoaderReset(loader: Loader<Boolean>) {
        Log.d("CoverPageEditActivity", "onLoaderReset")
    }

    fun saveHistoryBefore(){
    }

    fun saveHistoryAfter(){
    }

    override fun saveHistoryBeforeFromDelete() {
        saveHistoryBefore()
    }

    /**
     * Only stamps are removed. Photo and text deletions just re-enable taps and return.
     */
    override fun objectDeleted(target: ElementOnPage) {
        when (target.elementType) {
            ElementType.photo -> {
                canTap = true
                return
            }

            ElementType.stamp -> {
                removeStampElement(stamp = target as StampElementView)
                canTap = true

            }
            ElementType.text -> {
                canTap = true
                return
            }
            else -> {}

        }


        saveHistoryAfter()
    }

/**
 * Reads the editor's result extras; the photo index defaults to 0. When the photo changed, the new
 * asset, which must be present, replaces the old one and the matrix is not reinitialised.
 * Otherwise the existing picture is repositioned and its affine matrix reset. The returned matrix
 * and corrections are then applied, and only this photo is written back.
 */
fun photoEditFinished(intent: Intent) {
    saveHistoryBefore()

    val photoObjectIndex = intent.getIntExtra(CommonData.PHOTO_EDIT_KEY_1, 0)
    val matrix = Matrix()
    matrix.setValues(intent.getFloatArrayExtra("PHOTO_EDIT_MATRIX"))
    val photoChanged = intent.getBooleanExtra("PHOTO_EDIT_PHOTO_CHANGED", false)
    val asset: PHAsset? = intent.getStringExtra("PHOTO_EDIT_ASSET")?.let { PHAsset.deserialize(it) }
    val skinCorrect = intent.getIntExtra("PHOTO_EDIT_SKIN", 0)
    val brightness = intent.getIntExtra("PHOTO_EDIT_BRIGHTNESS", 0)
    val tint = intent.getIntExtra("PHOTO_EDIT_TINT", 0)

    val photoElement = photoObjects[photoObjectIndex] as PhotoElementView
    var needToInitMatrix = true

    if (photoChanged) {
        // 写真の変更
        photoElement.removePhoto()
        photoElement.setPhotoAsset(asset!!)
        needToInitMatrix = false
    } else {
        // 写真要素の位置などの調整
        photoElement.correctResizedPhotoViewPosition()
        photoElement.initAffineMatrix()
    }

    photoElement.resizedPictureView?.imageMatrix = matrix
    photoElement.skinCorrect = skinCorrect
    photoElement.brightness = brightness
    photoElement.tint = tint

    photoElement.reloadCroppedImageView(false, needToInitMatrix, true)

    // データ更新
    val editingPageSize = editingPageView!!.frame.size
    val photoBookData = MyApp.photoBookData!!
    // The resized picture is saved only when the photo itself did not change, passed as
    // !photoChanged. Correction saving is off.
    photoBookData.coverSpreadPage!!.setPhotoElementWithScaling(
        photoObjectIndex, photoObjects, editingPageSize, 999, !photoChanged, false
    )

    // トリミング画像のファイル名をPhotoElementViewに記録
    val photoBookData1 = MyApp.photoBookData!!
    val coverSpreadPage1 = photoBookData1.coverSpreadPage!!
    // Copies the file names produced by the save back into the view, so later saves and edits
    // refer to the same files.
    val resizedPictureFileName = (coverSpreadPage1.photoElements[photoObjectIndex] as PhotoElementData).resizedPictureFileName
    if (resizedPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).setResizedPictureFileName(resizedPictureFileName)
    }

    // 補正画像のファイル名をPhotoElementViewに記録
    val photoBookData2 = MyApp.photoBookData!!
    val coverSpreadPage2 = photoBookData2.coverSpreadPage!!
    val correctionPictureFileName = (coverSpreadPage2.photoElements[photoObjectIndex] as PhotoElementData).correctionPictureFileName
    if (correctionPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).setCorrectionPictureFileName(correctionPictureFileName)
    }

    saveHistoryAfter()
}

/**
 * Applies a text editor result to textObjects[index], where missing strings fall back to empty
 * text and the type to "TextElement". A Title result edits text 0 and copies the text, font, size
 * and colour to text 2 with left alignment. Empty text marks a label as default text. The
 * alignment must map to a value. All texts are then written back into the cover.
 */
@Suppress("DEPRECATION")
internal fun textEditEnded(intent: Intent) {

    /* Textの編集終了 */
    //履歴保存
    saveHistoryBefore()

    // Extraデータを取得する
    val index = intent.getIntExtra(CommonData.TEXT_EDIT_KEY, 0)

    var text = intent.getStringExtra("TEXT_EDIT_TEXT")
    val fontStr = intent.getStringExtra("TEXT_EDIT_FONT")
    val fontSizeStr = intent.getStringExtra("TEXT_EDIT_SIZE")
    val fontColorStr = intent.getStringExtra("TEXT_EDIT_COLOR")
    val alignValue = intent.getIntExtra("TEXT_EDIT_ALIGN", 0)
    val editType = intent.getStringExtra("TEXT_EDIT_TYPE") ?: "TextElement"

    // Textを設定する
    if (text == null) {
        text = ""
    }

    val font = FixedFont.fromString(fontStr)
    val fontSize = FontSizeType.fromString(fontSizeStr)
    val fontColor = FixedTextColor.fromString(fontColorStr)
    val align = getNSTextAlignment(alignValue)
    // valueOf throws IllegalArgumentException for a name that is not a TextEditType constant.
    val editTypeEnum = TextEditType.valueOf(editType)

    var textView = textObjects[index] as TextElementView

    when (editTypeEnum) {
        TextEditType.Title -> {
            textView = textObjects[0] as TextElementView
            val textView2 = textObjects[2] as TextElementView

            if(text == ""){
                textView2.setText("")
                textView2.isDefaultText = true
            }else {
                textView2.setText(text)
                textView2.isDefaultText = false
            }
            textView2.fontIdentifier = font
            textView2.fontSize = fontSize
            textView2.textAlignment = NSTextAlignment.left.value
            textView2.textColorIdentifier = fontColor
            textView2.fontReload()
        }
        else -> {
        }
    }

    if(text == ""){
        textView.setText("")
        textView.isDefaultText = true
    }else {
        textView.setText(text)
        textView.isDefaultText = false
    }
    textView.fontIdentifier = font
    textView.fontSize = fontSize
    textView.textAlignment = align!!.value
    textView.textColorIdentifier = fontColor

    textView.fontReload()

    val baseSize = editingPageView!!.frame.size

    // All text views are written back together, since a Title edit can change two of them.
    photoBook!!.coverSpreadPage!!.setTextElementsWithScaling(textObjects, baseSize)
    // 更新したデータを保存する
    saveHistoryAfter()
}
}
