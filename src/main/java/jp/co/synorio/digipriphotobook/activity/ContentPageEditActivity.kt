/*
 * Runs the editing screen for one page of a photo book spread from MyApp.photoBookData. onCreate
 * sizes a page view to the screen, then an IO coroutine rebuilds the photo, text and stamp views
 * through setPageObjects and hands off to a main-thread completion; page transitions, stamp
 * placement, layout changes and deletions follow the same pattern. Edits write the views back into
 * the spread element with saveCurrentPage or the set-with-scaling calls, and record the spread
 * once in the shared editedSpreadIndex. The canTap and isPaging flags keep actions from
 * overlapping across animations and background work. Done starts a loader; cancel hands off to
 * CancelCompletion.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.loader.app.LoaderManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.util.ArrayList
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.ObjectSizeEditView
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.HistoryData
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageData
import jp.co.synorio.digipriphotobook.model.stampModel
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel
import jp.co.synorio.digipriphotobook.viewModel.PageStampViewModel
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIRotateGestureRecognizer
import jp.co.synorio.digipriphotobook.adapter.FooterTabAdapter
import jp.co.synorio.digipriphotobook.commonControl.HelpButton
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.pageSizeData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Serializable
import jp.co.synorio.digipriphotobook.UITapGestureRecognizer
import jp.co.synorio.digipriphotobook.addTarget
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageDataJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import android.view.DragEvent
import android.view.MotionEvent
import jp.co.synorio.digipriphotobook.UISwipeGestureRecognizer
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Matrix
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.view.children
import java.io.File
import java.io.FileOutputStream
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.UIGestureRecognizer
import jp.co.synorio.digipriphotobook.UILongPressGestureRecognizer
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.firstIndex
import jp.co.synorio.digipriphotobook.UIPanGestureRecognizer
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.size
import jp.co.synorio.digipriphotobook.userData.StampElementData
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import jp.co.synorio.digipriphotobook.commonControl.HelpDialog
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import jp.co.synorio.digipriphotobook.commonUtil.getHelpDialogHeight
import jp.co.synorio.digipriphotobook.userData.ElementOnPage
import jp.co.synorio.digipriphotobook.userData.TextElementData
import jp.co.synorio.digipriphotobook.commonUtil.shrinkAnimation
import jp.co.synorio.digipriphotobook.commonUtil.trackAction
import kotlinx.coroutines.async
import android.content.Context
import jp.co.synorio.digipriphotobook.commonControl.stopIndicator
import jp.co.synorio.digipriphotobook.commonUtil.removeFirst
import jp.co.synorio.digipriphotobook.fragment.ContentPageLayoutTabFragment
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import android.app.Activity
import androidx.loader.content.Loader
import java.util.UUID
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils.PhotobookSavePlace
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.write
import kotlin.text.Charsets

/**
 * The activity is its own delete-button delegate (objectDeleted, saveHistoryBeforeFromDelete), its
 * own loader callback for the work started by done, and the drag listener set on every page view
 * built by createNextPageData, where it swaps photos by drag and drop.
 */
class ContentPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate, LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {

    /**
     * Companion members outlive a single instance, so a copy that onResume restarts, or another
     * screen, can read what an earlier instance recorded.
     */
    companion object {
        /**
         * These key texts match the string literals that onResume and onSaveInstanceState use, so
         * the same keys work in both the saved bundle and the restart intent.
         */
        private const val SELECTING_OBJECT_INDEX = "SELECTING_OBJECT_INDEX"
        private const val EDITING_PAGE_INDEX = "EDITING_PAGE_INDEX"
        /**
         * onActivityResult parks text-edit or photo-edit result data here, instead of applying it,
         * when the matching canCall flag below is false.
         */
        internal var resultIntent : Intent? = null
        //右ページに変更のあるペア番号を記録する（フォトブックレイアウト画面では、ペア単位で変更をチェックするため）
        var editedSpreadIndex : ArrayList<Int> = ArrayList()

        //タイトルやあとがきの変更後にフォトブックレイアウトの画面で背面操作可能にするか
        var canDisplayPhotobookEdit : Boolean = true

        /**
         * onCreate clears one of these three flags when the picker, photo edit or text edit screen
         * reports that its done button was tapped; onActivityResult then skips applying that kind
         * of result. Nothing in this class sets them back to true.
         */
        internal var canCallSelectionCompleteFromOnActivityResult = true
        internal var canCallPhotoEditFinishedFromOnActivityResult = true
        internal var canCallTextEditEndedFromOnActivityResult = true
    }

    /**
     * Non-null only when this instance was recreated from saved state. In that case onResume
     * restarts the activity, onBackPressed ignores back, and onDestroy keeps the shared
     * editedSpreadIndex.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * This stays null until onCreate assigns it, and onDestroy sets it back to null.
     */
    internal var pageLayoutViewModel: PageLayoutViewModel? = null

    //写真のサムネイル配置
    private var selectTabLayout: TabLayout? = null

    //写真の詳細タブの背景
    private var selectViewPager: ViewPager? = null

    //編集画面のサイズ
    private var editingPageViewSize: CGSize? = null

    //編集画面を囲う枠の幅
    private var editMargin: Float = 0f

    //塗りつぶし色
    private val draggingBackgroundColor = Color.argb(178, 128, 128, 128)

    //操作履歴を取るための配列
    private var changeHistory: ArrayList<HistoryData> = ArrayList()

    //編集画面(EditingPageView)を囲うレイアウト
    internal var editingPageViewLayout: FrameLayout? = null

    //編集中のEditingPageView
    internal var editingPageView: EditingPageView? = null

    //編集中のページ番号
    private var editingPageIndex: Int = 0

    //編集中の見開き番号
    internal var editingSpreadIndex: Int = 0

    //削除モードかどうか
    private var isDeleteMode = false

    //長押し中かどうか
    private var isLongTap = false

    //ドラッグされている背景
    private var draggingBackgroundView: UIView? = null

    //PhotoObjectの複製関連
    //移動対象のPhotoObject
    private var dragPageView: PhotoElementView? = null

    //移動元の親ページ
    private var dragPhotoObjectsIndex: Int? = null

    //移動先の親ページ
    private var dropPageView: PhotoElementView? = null

    //移動先の親ページ
    private var dropPhotoObjectsIndex: Int? = null

    /**
     * Start point of the current pan, in event coordinates, taken from the first event of a pan on
     * a stamp or on the size handle. stampMove and objectSizeEdit measure dx and dy from here, not
     * from the previous call.
     */
    private var beforeTransferX: Int = 0
    /**
     * Paired with beforeTransferX; both are overwritten at the start of each new pan.
     */
    private var beforeTransferY: Int = 0

    //叩いているオブジェクトを取得するための変数
    private var selectingObjectIndex: ArrayList<Int> = ArrayList()

    /**
     * Cleared when a tap on an empty photo frame opens the picker and set again in
     * onActivityResult, so repeated taps before a result arrives open only one picker.
     */
    private var canClickChangePhotoButton = true

    //編集モードに入ったときのページを記録
    internal var beforeEditPages: ArrayList<SpreadPageData> = ArrayList()

    //編集している履歴を数字で記録
    private var editingHistoryIndex = 0

    //編集した中での最大履歴数
    private var maxHistoryCount = 3

    //画像加工で完了ボタンが押されたか
    var didPressDoneButtonInPhotoEdit = false

    //削除ボタン
    private var deleteButton: ObjectDeleteButton? = null

    //サイズ等編集用View
    private var sizeEditView: ObjectSizeEditView? = null

    //選択したスタンプ
    internal var selectingStampModel: stampModel? = null
    /**
     * Stamp currently in delete mode. startObjectDeleteMode sets it and releaseStampSelect clears
     * it; stampRotate does nothing while it is null.
     */
    private var selectingStamp: StampElementView? = null

    //ペアとしての編集か左右のみの編集かを判定するフラグ
    internal var isPaging = false

    //ボタンが多重起動しないようにするためのフラグ
    internal var canTapCancelYesButton = true

    //ページ移動の操作のみをしたかを判定するためのフラグ
    private var isReload = false

    //保存しようとしたときに、navigator等が無い場合にtrueとなり、保存処理を行わずに終了するようにする。
    private var isGlobalVariableNull = false

    //タップ可能かどうか
    override var canTap: Boolean = true

    //左ページ編集中ならtrue、右ページならfalse
    internal var isLeftPage = true

    //フォトブックの編集に変更があったか
    internal var isPhotoBookEditChanged: Boolean = false

    //プレビューモードかどうか
    internal var isPreview = false

    private var shadeView = UIImageView()

    /**
     * Full-size background behind the page. It carries the deselect tap, the stamp rotation
     * recognizer and the paging swipes, so gestures outside the page itself still reach the
     * activity.
     */
    private val backgroundView: UIImageView = UIImageView()

    /**
     * Views of the spread being edited, replaced as a whole by setPageObjects and
     * setDataFromHistory. The same index is used both here and in the spread's photoElements by
     * photoSwap, selectionComplete and photoEditFinished.
     */
    internal var photoObjects: ArrayList<PhotoElementView> = ArrayList()
    internal var textObjects: ArrayList<TextElementView> = ArrayList()
    internal var stampObjects: ArrayList<StampElementView> = ArrayList()

    /**
     * Like pageLayoutViewModel, this is null until onCreate assigns it.
     */
    private var pageStampViewModel : PageStampViewModel? = null

    /**
     * Screen size in pixels as floats; page size, margins and every paging offset below are
     * fractions of these two values.
     */
    val screenWidth: Float
        get() = this.screenSize.x.toFloat()

    val screenHeight: Float
        get() = this.screenSize.y.toFloat()

    /**
     * Top inset of the page view, 5% of the screen height: 120 px on a 2400 px tall screen.
     */
    val editTop: Float
        get() = this.screenSize.y * 0.05f

    /**
     * Builds the screen, reads intent extras, sizes the page view and starts loading the current
     * spread in the background. It returns early on missing photo book data, on reload (the
     * before-edit pages come from a file) and on restored state (no loading at all, since onResume
     * restarts the activity).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("", "ContentPageEditActivity onCreate")
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_page_edit)

        // The instance that onResume finished set FLAG_NOT_TOUCHABLE before restarting; clearing
        // it here makes the new window accept touches again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        canDisplayPhotobookEdit = true

        // IS_RELOAD is read only on a fresh start; after restoration isReload stays false, so the
        // restored path further down is taken instead.
        if (savedInstanceState == null) {
            isReload = intent.getBooleanExtra("IS_RELOAD", false)
        }
        this.savedInstanceState = savedInstanceState

        isPhotoBookEditChanged = intent.getBooleanExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        isPreview = intent.getBooleanExtra("PHOTO_BOOK_IS_PREVIEW", false)

        if (isReload) {
            // On reload the edited-spread list comes from the intent that onResume filled; the !!
            // throws if a reload intent lacks it.
            editedSpreadIndex = intent.getIntegerArrayListExtra("EDITED_SPREAD_INDEX")!!
        }

        // Both view models come from this activity's store, so they survive configuration changes;
        // initialize still runs on every onCreate.
        pageLayoutViewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory)
            .get(PageLayoutViewModel::class.java)
        pageLayoutViewModel?.initialize()
        pageStampViewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory)
            .get(PageStampViewModel::class.java)



        // Without photo book data or a first spread nothing can be sized or drawn. The dialog
        // sends the user home and onCreate stops here, leaving isGlobalVariableNull set so
        // viewDidLoad skips its work.
        if (MyApp.photoBookData == null || MyApp.photoBookData!!.bodySpreadPages.first == null) {
            isGlobalVariableNull = true
            val dialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        // Missing selection values are filled from the loaded photo book, so later code can use
        // them with !!.
        if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            MyApp.photoBookSelectionValue.pageSizeType = MyApp.photoBookData!!.sizeCode
        }
        if (MyApp.photoBookSelectionValue.pageCount == null) {
            MyApp.photoBookSelectionValue.pageCount = MyApp.photoBookData!!.pageCount
        }
        if (MyApp.photoBookSelectionValue.cource == null) {
            MyApp.photoBookSelectionValue.cource = MyApp.photoBookData!!.cource
        }

        findViewById<TextView>(R.id.back).setOnClickListener {
            cancel()
        }

        val helpButton = findViewById<HelpButton>(R.id.helpButton)
        helpButton.setOnClickListener {
            displayHelp()
        }
        val auto_photo_set_button = findViewById<ImageView>(R.id.auto_photo_set_button)
        auto_photo_set_button.setOnClickListener {
            autoPhotoSet()
        }

        findViewById<TextView>(R.id.done).setOnClickListener {
            done()
        }

        val prev_page_button = findViewById<ImageView>(R.id.prev_page_button)
        prev_page_button.setOnClickListener {
            transitToPrevPage()
        }

        val next_page_button = findViewById<ImageView>(R.id.next_page_button)
        next_page_button.setOnClickListener {
            transitToNextPage()
        }

        // The course can still be null here when the photo book data itself had none; the same
        // dialog and early exit as above apply.
        if (MyApp.photoBookSelectionValue.cource == null) {
            isGlobalVariableNull = true
            val dialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        // The adapter's tab titles depend on the course, which is why this runs only after the
        // null check above.
        val fragmentAdapter = FooterTabAdapter(supportFragmentManager, this)
        fragmentAdapter.setTabTitles(MyApp.photoBookSelectionValue.cource!!)
        selectViewPager = findViewById(R.id.select_view)
        selectViewPager?.adapter = fragmentAdapter

        // 正式なTab部分のセット
        selectTabLayout = findViewById(R.id.select_tab)
        selectTabLayout?.setupWithViewPager(selectViewPager)

        // 楽々フォトブックの場合はテキストをタップさせない
        val course = MyApp.photoBookSelectionValue.cource
        if (course == Cource.rakuraku) {
            selectTabLayout?.getTabAt(1)?.view?.isEnabled = false
        }

        // addOnPageChangeListener does not report the page already shown, so onPageSelected(0) is
        // called once by hand, posted so it runs after the pager is laid out.
        val optmpageChangeListener = ContentPageEditPageListener(
            fragmentAdapter,
            selectViewPager!!,
            this
        )
        selectViewPager?.addOnPageChangeListener(optmpageChangeListener)
        selectViewPager?.post(){
            optmpageChangeListener.onPageSelected(0)
        }

        // 大枠のレイアウトにディセレクトタップ可能な背景を置く
        val pagePreviewOuterFrame =
            findViewById<FrameLayout>(R.id.preview_outer_frame)
        // The outer frame is twice the screen width and 53% of its height, e.g. 2160 × 1272 px on
        // a 1080 × 2400 screen, so both pages of a spread fit side by side and can be slid
        // horizontally.
        val backgroundViewLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val width = screenWidth.toInt() * 2
        val height = (screenHeight * 0.53f).toInt()

        backgroundViewLayoutParams.width = width
        backgroundViewLayoutParams.height = height
        pagePreviewOuterFrame.layoutParams = backgroundViewLayoutParams
        pagePreviewOuterFrame.addView(backgroundView)
        backgroundView.superLayout = pagePreviewOuterFrame

        backgroundView.addGestureRecognizer(makeRecogDeselect())
        // Rotation is recognized at the background level and affects only selectingStamp (see
        // stampRotate); without a stamp in delete mode it does nothing.
        val recognizer = UIRotateGestureRecognizer(this) {
            stampRotate(
                this
            )
        }
        backgroundView.addGestureRecognizer(recognizer)

        //前の画面で選択されていたオブジェクトのインデックス
        if (editingPageIndex == 0)
            // editingPageIndex starts at 0, so the intent's page number is always read here; saved
            // state, when present, overrides it just below.
            editingPageIndex = intent.getIntExtra("pageNo", 0)
        if (savedInstanceState != null) {
            editingPageIndex = savedInstanceState
                .getInt(EDITING_PAGE_INDEX)
            // Only the first selected index is saved and restored; if none was saved, getInt
            // returns 0 and frame 0 becomes the selection.
            selectingObjectIndex = arrayListOf(savedInstanceState
                .getInt(SELECTING_OBJECT_INDEX))
        } else {
            // -1 means no selection was passed, which leaves selectingObjectIndex empty.
            val selectedIndex = intent.getIntExtra(SELECTING_OBJECT_INDEX, -1)
            if (selectedIndex != -1) {
                selectingObjectIndex = arrayListOf(selectedIndex)
            }
        }
        // Pages count two per spread, left page even: page 5 is the right page of spread 2.
        editingSpreadIndex = editingPageIndex / 2
        isLeftPage = editingPageIndex % 2 == 0

        editingPageViewLayout = FrameLayout(this)
        pagePreviewOuterFrame.addView(editingPageViewLayout)

        // Every spread is sized from the first spread's pixel size and trimming position.
        val firstPaperSize = pageSizeData(
            MyApp.photoBookData!!.bodySpreadPages.first!!.pixelSize.width,
            MyApp.photoBookData!!.bodySpreadPages.first!!.pixelSize.height,
            MyApp.photoBookData!!.bodySpreadPages.first!!.trimmingPosition
        )
        // The page view starts 1.7 screen widths wide with the paper's aspect ratio and shrinks to
        // fit 1/2.3 of the screen height. On 1080 × 2400 with paper 2000 × 1000: 1836 × 918, under
        // the 1043 limit, unchanged. With paper 2000 × 1500: height 1377 exceeds it, factor
        // ≈0.758, giving ≈1391 × 1043.
        var editingPageViewWidth =
            screenWidth * 1.7f
        var editingPageViewHeight =
            screenWidth * 1.7f *
                    firstPaperSize.height / firstPaperSize.width
        if (editingPageViewHeight > screenHeight / 2.3f) {
            val diff = screenHeight / 2.3f / editingPageViewHeight
            editingPageViewWidth *= diff
            editingPageViewHeight *= diff
        }
        // editMargin centres the shrunk page in the 1.7-width area: for the 1391 px example, (1836
        // − 1391) / 2 ≈ 222.
        editMargin = (screenWidth * 1.7 - editingPageViewWidth).toFloat() / 2
        editingPageViewSize = CGSize(editingPageViewWidth,
            editingPageViewHeight)

        // The frame's left edge is the margin plus 10% of the screen width, e.g. 222 + 108 = 330
        // on a 1080 px screen, and its top is editTop.
        val editingFrame = CGRect(editMargin + screenWidth * 0.1f,
            editTop, editingPageViewWidth, editingPageViewHeight)

        // This view is built only to carry a frame and page size: setPageObjects and
        // createNextPageData read both from editingPageView, so it must exist before any loading
        // starts.
        editingPageView = EditingPageView(this, editingPageViewLayout!!,
            editingFrame, firstPaperSize, false)
        //引き継いだ一時データリスト（編集中）を大枠の呼び出し前に描画しない
        editingPageView!!.removeFromSuperview()

        //右ページの場合は見開きを左にずらして表示
        if (!isLeftPage) {
            // The spread is shifted left by 0.9 screen widths to bring the right page into view;
            // transitToNextPage and transitToPrevPage animate between 0 and this same offset.
            editingPageViewLayout?.translationX = -screenWidth * 0.9f
        }

        SetPageTransButton() //下部のページ移動ボタンセット

        // The layout view model's isLeft value tracks the side being edited; the paging animations
        // set it again when they end.
        pageLayoutViewModel!!.isLeft().value = isLeftPage

        addRecogPaging(backgroundView) //ページ移動ジェスチャ登録

        reloadPageNumberLabel()

        // 完了ボタンを押して、onActivityResultから再びこの Activity が呼び出されたなら各種リスナーを呼ぶ必要はないのでフラグを false に戻す
        if (PhotoImagePickerActivity.hasTappedDoneButton) {
            // 次のリクエストのためにフラグを false に戻す
            PhotoImagePickerActivity.hasTappedDoneButton = false
            // Only the first matching done flag is handled; it is reset for the next request, and
            // the matching canCall flag makes onActivityResult skip that result.
            canCallSelectionCompleteFromOnActivityResult = false
        } else if (PhotoEditActivity.hasTappedDoneButton) {
            // Same handling for the photo edit screen and, in the next branch, the text edit
            // screen.
            PhotoEditActivity.hasTappedDoneButton = false
            canCallPhotoEditFinishedFromOnActivityResult = false
        } else if (TextEditViewActivity.hasTappedDoneButton) {
            TextEditViewActivity.hasTappedDoneButton = false
            canCallTextEditEndedFromOnActivityResult = false
        }

        // リロードの場合は保存済みの編集前ページを読み込む
        if (isReload) {
            // Reload path: on IO the before-edit pages file is read line by line and the spread's
            // views are rebuilt; a missing file or a failure in setPageObjects only sets the error
            // flag, and OnCreateCompletion receives the flag and the lines on the main thread.
            startIndicator(this)
            GlobalScope.launch(Dispatchers.IO) {
                val isError = Ref.BooleanRef()
                val savedFile = FileUtils.getBeforeEditPagesFile()
                // A missing file leaves lines empty and sets the error flag, but setPageObjects
                // still runs.
                if (!FileUtils.existsPath(savedFile)) {
                    isError.element = true
                }

                var lines = arrayOf<String>()
                if (!isError.element) {
                    // Each line is one encoded spread, in the order onSaveInstanceState wrote
                    // them.
                    savedFile.bufferedReader().use { br ->
                        br.forEachLine { line ->
                            lines += line
                        }
                    }
                }

                try {
                    setPageObjects(editingSpreadIndex)
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isError.element = true
                }
                // The completion touches views, so it is run inside withContext(Dispatchers.Main).
                withContext(Dispatchers.Main) {
                    OnCreateCompletion(
                        isError,
                        this@ContentPageEditActivity,
                        Ref.ObjectRef<Array<String>>().apply { element = lines }
                    ).execute()
                }
            }
            // The reload path does not build a fresh before-edit snapshot; the file supplied it.
            return
        }

        // 状態復元時は編集前データを作成しない
        if (savedInstanceState != null) {
            // A restored instance is about to be restarted by onResume, so it loads nothing here.
            return
        }
        startIndicator(this)
        // Fresh start: on IO, every spread is snapshotted into beforeEditPages, then the current
        // spread's views are built and finishPageTransit runs on the main thread with the error
        // flag.
        GlobalScope.launch(Dispatchers.IO) {

            // 編集前の状態を記録
            for (index in MyApp.photoBookData!!.bodySpreadPages.indices) {
                beforeEditPages.add(
                    createPageData(index)
                )
            }
            Log.d("", "ContentPageEditActivity beforeEditPages created")
            val isError = Ref.BooleanRef()
            try {
                setPageObjects(editingSpreadIndex)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                isError.element = true
            }
            withContext(Dispatchers.Main) {
                finishPageTransit(
                    isError,
                    this@ContentPageEditActivity
                )
            }
        }
    }

    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity onStart")
        super.onStart()
        // Runs on every start, including returns from the picker and the edit screens.
        this.trackScreen(getString(R.string.screen_page_edit))
    }

    override fun onResume() {
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity onResume")
        super.onResume()

        // canTap is reset on every resume, so a flag left false when a child screen was opened is
        // cleared once this activity comes back.
        this.canTap = true

        // 状態復元時は保存した内容で画面を再起動する
        savedInstanceState?.also {
            // With saved state this instance does no editing: it blocks touches, copies the saved
            // values into its own intent, finishes, and starts a fresh copy with IS_RELOAD set,
            // which then takes the reload path in onCreate.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            val intent = this.intent

            val isPhotoBookEditChanged = it.getBoolean("IS_PHOTOBOOK_EDIT_CHANGED")
            val isPreview = it.getBoolean("PHOTO_BOOK_IS_PREVIEW")
            val pageNo = it.getInt("EDITING_PAGE_INDEX")
            // The list is always present in the bundle, because onSaveInstanceState always writes
            // it.
            val editedSpreadIndexList = it.getIntegerArrayList("EDITED_SPREAD_INDEX") as ArrayList<Int>
            // When this instance already applied a done result from a child screen, the companion
            // list, which saveHistoryAfter may have extended since the save, is passed on instead
            // of the saved copy.
            val editedSpreadIndex = if(didPressDoneButtonInPhotoEdit)  Companion.editedSpreadIndex else editedSpreadIndexList
            didPressDoneButtonInPhotoEdit = false

            intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", isPhotoBookEditChanged)
            intent.putExtra("PHOTO_BOOK_IS_PREVIEW", isPreview)
            intent.putExtra("pageNo", pageNo)
            intent.putExtra("EDITED_SPREAD_INDEX", editedSpreadIndex as Serializable)
            if(selectingObjectIndex.isNotEmpty()) {
                intent.putExtra("SELECTING_OBJECT_INDEX", selectingObjectIndex[0])
            }
            intent.putExtra("IS_RELOAD", true)
            canDisplayPhotobookEdit = false
            // The transition overrides on both sides of finish, plus FLAG_ACTIVITY_NO_ANIMATION,
            // make the finish-and-restart look instant.
            overridePendingTransition(0,0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finish()

            overridePendingTransition(0,0)
            startActivity(intent)

        }


    }

    /**
     * Besides the bundle values, beforeEditPages are written to a file, one JSON-encoded spread
     * per line, because the reload path in onCreate reads them back from that file rather than
     * from the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("IS_PHOTOBOOK_EDIT_CHANGED", isPhotoBookEditChanged)
        outState.putBoolean("PHOTO_BOOK_IS_PREVIEW", isPreview)
        outState.putInt("EDITING_PAGE_INDEX", editingPageIndex)
        // EDITING_SPREAD_INDEX is stored, but onCreate recomputes the spread from the page index.
        outState.putInt("EDITING_SPREAD_INDEX", editingSpreadIndex)
        outState.putIntegerArrayList("EDITED_SPREAD_INDEX", editedSpreadIndex)
        // Without a selection no index is written, and a restore then reads 0.
        if(selectingObjectIndex.isNotEmpty()) {
            outState.putInt("SELECTING_OBJECT_INDEX", selectingObjectIndex[0])
        }
        val encodedDataList = beforeEditPages.map {
            val albumId = MyApp.photoBookData!!.albumId
            val encoder = SpreadPageDataJsonEncoder(albumId)
            encoder.encode(it)
        }
        // Any old file is removed first, so the file holds only the pages of this save.
        FileUtils.getBeforeEditPagesFile().apply {
            if(FileUtils.existsPath(this)) {
                FileUtils.removePath(this)
            }
            bufferedWriter().use { writer ->
                encodedDataList.forEach {
                    writer.appendLine(it)

                }
            }
        }
    }

    /**
     * Back is ignored on a restored instance, which onResume is about to restart; otherwise it
     * asks for cancellation, as the back label does.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        this.savedInstanceState?.also {
            return
        }
        this.cancel()
    }

    /**
     * Called from onLoadFinished; it clears navigation, history and selection state, including the
     * shared editedSpreadIndex.
     */
    fun resetParam() {
        editingPageIndex = 0
        editingSpreadIndex = 0
        editedSpreadIndex = ArrayList()
        changeHistory = ArrayList()   // 操作履歴
        editingHistoryIndex = 0
        isLeftPage = true  // 現在選択中のページが左右どちらの写真本ページか
        selectingObjectIndex = ArrayList()

        beforeEditPages = ArrayList()
    }

    /**
     * Skipped after the early-exit dialogs in onCreate, where the tab layout was never connected
     * to the pager.
     */
    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity viewDidLoad")
        if(this.isGlobalVariableNull) {
            return
        }
        // 先頭のタブを選択
        findViewById<TabLayout>(R.id.select_tab).getTabAt(0)?.select()
    }

    /**
     * Releases bitmaps, listeners and references held by this instance. The shared edited-spread
     * list is kept when this instance was restored from saved state.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (this.savedInstanceState == null) {
            Companion.editedSpreadIndex = ArrayList()
        }

        this.changeHistory = ArrayList()   // 操作履歴
        this.selectingObjectIndex = ArrayList()

        this.beforeEditPages = ArrayList()
        
        // The pager and tabs are detached from the adapter and listeners before the fields are
        // cleared.
        selectViewPager?.apply {
            adapter = null
            clearOnPageChangeListeners()
        }
        selectViewPager = null
        selectTabLayout?.apply {
            setupWithViewPager(null)
        }
        selectTabLayout = null
        pageLayoutViewModel = null
        pageStampViewModel = null

        this.backgroundView.apply {
            // For each image holder the order is the same: recycle the bitmap, clear the field,
            // then clear the drawable.
            image?.recycle()
            image = null
        }
        this.backgroundView.setImageDrawable(null)

        this.editingPageView?.apply {
            this.image?.recycle()
            this.image = null

            this.setImageDrawable(null)
        }
        editingPageViewLayout = null

        // For each photo view, the full image and resized image are released, then its photo and
        // correction picture are removed and its delegate cleared.
        this.photoObjects.forEach { photoObject ->
            photoObject.apply {
                this.image?.recycle()
                this.image = null

                resizedPictureView?.image?.recycle()
                resizedPictureView?.image = null
                resizedPictureView?.setImageDrawable(null)

                removePhoto()
                removeCorrectionPicture()
                
                delegate = null
            }
        }
        
        this.stampObjects.forEach { stampView ->
            stampView.apply {
                this.image?.recycle()
                this.image = null

                this.setImageDrawable(null)
            }
        }
        this.photoObjects = ArrayList()
        this.textObjects = ArrayList()
        this.stampObjects = ArrayList()

        this.deleteButton?.apply {
            this.image?.recycle()
        }
        this.deleteButton?.image = null
        this.deleteButton?.setImageDrawable(null)
        this.deleteButton = null
        this.sizeEditView?.apply {
            this.image?.recycle()
        }
        this.sizeEditView?.image = null
        this.sizeEditView?.setImageDrawable(null)
        this.sizeEditView = null
    }

    //========================================================================================
    // MARK: - TAP UI set
    //========================================================================================
    fun makeRecogDeselect() : UITapGestureRecognizer {
        // A tap on the background ends editing: it leaves delete mode and saves the current page.
        // canTap blocks overlapping actions and is restored right after.
        val recognizer = UITapGestureRecognizer()
        recognizer.addTarget(this) {
            if(canTap) {
                canTap = false
                objectFinishEditing()
                canTap = true
            }
            true
        }
        return recognizer
    }

    /**
     * A right swipe goes to the next page and a left swipe to the previous one; both are added to
     * whatever view is passed, which is the background and every new page view.
     */
    fun addRecogPaging(view: UIImageView) {
        // 右送りのスワイプを定義
        var recogSwipeRightSide = UISwipeGestureRecognizer()
        recogSwipeRightSide.direction = UISwipeGestureRecognizer.SwipeDirection.right
        recogSwipeRightSide.addTarget(this) {
            transitToNextPage()
        }
        view.addGestureRecognizer(recogSwipeRightSide)

        // 左送りのスワイプを定義
        val recogSwipeLeftSide = UISwipeGestureRecognizer()
        recogSwipeLeftSide.direction = UISwipeGestureRecognizer.SwipeDirection.left
        recogSwipeLeftSide.addTarget(this) {
            transitToPrevPage()
        }
        view.addGestureRecognizer(recogSwipeLeftSide)
    }

    /**
     * Builds fresh photo, text and stamp views for the given spread, scaled to the current
     * page-view frame, and replaces the three lists. It may throw, and most callers run it on IO,
     * catch and log the error and pass a flag to a main-thread completion. It does not attach the
     * views; createNextPageData does that.
     */
    fun setPageObjects(spreadIndex: Int) {
        val scaling = editingPageView!!.frame.size

        photoObjects = (MyApp.photoBookData!!.bodySpreadPages[spreadIndex] as BodySpreadPageElement).getPhotoElementsWithScaling(scaling)
        textObjects = (MyApp.photoBookData!!.bodySpreadPages[spreadIndex] as BodySpreadPageElement).getTextElementsWithScaling(scaling)
        stampObjects = (MyApp.photoBookData!!.bodySpreadPages[spreadIndex] as BodySpreadPageElement).getStampElementsWithScaling(scaling)
    }

    // ページデータを作成
    fun createNextPageData(): EditingPageView {
        // Builds a new page view with the current view's frame and page size, constructed with
        // editingPageViewLayout, and fills it from the current lists, so setPageObjects must have
        // run first; callers store the result in editingPageView.
        val nextView =
            EditingPageView(
                this,
                editingPageViewLayout!!,
                editingPageView!!.frame,
                editingPageView!!.pageSize,
                false)

        // 【スタンプ】を表示するレイヤーに対してジェスチャを付与
        nextView.addGestureRecognizer(makeRecogStamp())

        // スワイプを定義
        addRecogPaging(nextView)

        // D&D処理
        nextView.setOnDragListener(this)

        // 写真を設定
        photoObjects.forEach { photo ->

            // 背景色を設定
            if (photo.resizedPictureView == null) {
                // Empty frames, those with no resized picture, get the frame background colour so
                // the slot stays visible.
                photo.setBackgroundResource(R.color.photoFrameBackground)
            }

            // 写真を表示
            nextView.elementLayer.addSubview(photo)
            // D&D イベント設定
            photoElementViewAddDragEvent(photo)
        }

        // 文字を設定
        textObjects.forEach { label ->
            setupGestureRecognizer(label)

            nextView.elementLayer.addSubview(label)
        }

        // スタンプを設定
        stampObjects.forEach { stamp ->
            setupGestureRecognizer(stamp)

            nextView.elementLayer.addSubview(stamp)
        }

        // 背景
        val masterData = MasterImageModel.getBodyBackgroundImage(
            MyApp.photoBookData!!.bodyDesignId,
            MyApp.photoBookData!!.sizeCode,
            editingPageViewSize!!
        )
        // The master bitmap is recycled right after the resize result is set on the view.
        masterData?.let { bitmap ->

            nextView.setImageBitmap(
                Common.resize(
                    bitmap,
                    editingPageViewSize!!.width,
                    editingPageViewSize!!.height)
            )
            bitmap.recycle()
        }

        // D&D時の背景
        draggingBackgroundView = UIView(this)
        draggingBackgroundView!!.id = View.generateViewId()
        draggingBackgroundView!!.setBackgroundColor(draggingBackgroundColor)
        draggingBackgroundView!!.visibility = View.INVISIBLE
        val layout =
            FrameLayout.LayoutParams(
                nextView.frame.size.width.toInt(),
                nextView.frame.size.height.toInt()
            )
        draggingBackgroundView!!.layoutParams = layout
        nextView.addSubview(draggingBackgroundView!!)

        return nextView
    }

    // 写真のD&Dイベント設定
    private fun photoElementViewAddDragEvent(photoView: PhotoElementView) {

        // タップを検知
        photoView.setOnTouchListener { view, event ->
            Log.d("D&D", "【D&D】タップされた")

            // Empty frames open editing on each ACTION_UP and consume every event; since
            // View.onTouchEvent is then skipped, the long-press listener below never fires for
            // them.
            if (photoView.resizedPictureView == null) {
                // タップ時
                if (event.action == MotionEvent.ACTION_UP) {

                    // 編集モード開始
                    photoObjectTapped(photoView, event.x, event.y)
                }

                true

            } else {
                // タップ時
                if (event.action == MotionEvent.ACTION_UP) {

                    // 長押し後は実行させない
                    if (!isLongTap) {

                        if (!isLongTap && isDeleteMode) {

                            // デリートモードを終了
                            finishObjectDeleteMode()

                        } else {
                            // 編集モード開始
                            photoObjectTapped(photoView, event.x, event.y)
                        }

                        return@setOnTouchListener true
                    }
                }

                // Filled frames consume events only in delete mode without a prior long press;
                // otherwise false lets the view's own handling run, which is what detects long
                // presses. After a long press, isLongTap stays true until finishObjectDeleteMode,
                // so ACTION_UP no longer opens editing.
                !isLongTap && isDeleteMode
            }
        }

        // 長押しを検知
        photoView.setOnLongClickListener {
            Log.d("D&D", "【D&D】ロングタップされた")
            isLongTap = true

            // A long press on the photo that already carries the delete button starts a drag with
            // the view itself as local state; any other long press moves delete mode to this
            // photo.
            if (isDeleteMode && deleteButton != null && deleteButton!!.targetObject == photoView) {
                // D&D開始！
                it.startDragAndDrop(
                    null,
                    View.DragShadowBuilder(it),
                    it,
                    View.DRAG_FLAG_OPAQUE
                )

            } else {
                // デリートモード開始
                startObjectDeleteMode(photoView)
            }

            true
        }
    }

    /**
     * Set on each page view. The drag source and drop target are found by hit-testing event
     * coordinates against the photo frames. Returning true for every event keeps the page
     * receiving the rest of the drag.
     */
    override fun onDrag(v: View?, event: DragEvent?): Boolean {

        when(event!!.action){

            // ドラッグ開始
            DragEvent.ACTION_DRAG_STARTED -> {
                Log.d("D&D", "【D&D】ドラッグ開始というイベント")
                Log.d("D&D", "【D&D】event.x: ${event.x}, event.y: ${event.y}")

                // ドラッグ時に背景を変更
                draggingBackgroundView!!.visibility = View.VISIBLE

                //【D&D】
                //開始時に写真オブジェクトがあるか判定
                if (dragPhotoObjectsIndex == null) {
                    // 写真オブジェクトの範囲内か調べる
                    dragPhotoObjectsIndex = findPhotoObjectsIndex(event.x, event.y)

                    // タップ開始した時の位置から写真View取得
                    if (dragPhotoObjectsIndex != null) {
                        // The source is fixed once per drag, from where the start event lands.
                        dragPageView = photoObjects[dragPhotoObjectsIndex!!]
                    }
                }
            }

            // ドロップ可能
            DragEvent.ACTION_DRAG_LOCATION -> {
                Log.d("D&D", "【D&D】ドロップ可能というイベント")
                Log.d("D&D", "【D&D】event.x: ${event.x}, event.y: ${event.y}")

                //【D&D】
                //ロケーションイベント時に画像があるかどうかを判定
                dropPhotoObjectsIndex = findPhotoObjectsIndex(event.x, event.y)

                // 写真オブジェクトがない場合は処理しない
                if (dropPhotoObjectsIndex != null) {
                    // 一つ前のドロップ位置を初期化
                    dropPageView?.translationZ = 0.0f

                    // 現在の位置から写真View取得
                    dropPageView = photoObjects[dropPhotoObjectsIndex!!]
                    // ドロップ先ビューを前面表示
                    dropPageView?.translationZ = 100.0f
                }
            }

            // ドロップ
            DragEvent.ACTION_DROP -> {
                Log.d("D&D", "【D&D】ドロップされたというイベント")
                Log.d("D&D", "【D&D】event.x: ${event.x}, event.y: ${event.y}")
                Log.d("D&D", "【D&D】dragIndex: $dragPhotoObjectsIndex, dropIndex: $dropPhotoObjectsIndex")

                // A swap happens only between two different photos; a drop outside photos, or back
                // on the source, only clears the state.
                if (dragPhotoObjectsIndex != null &&
                    dropPhotoObjectsIndex != null &&
                    dragPhotoObjectsIndex != dropPhotoObjectsIndex) {

                    // 写真オブジェクト入れ替え
                    photoSwap(dragPhotoObjectsIndex!!, dropPhotoObjectsIndex!!)
                }

                // イベント終了
                dragPhotoObjectsIndex = null
                dropPhotoObjectsIndex = null
                dragPageView = null
                dropPageView?.translationZ = 0.0f
                dropPageView = null

                // デリートモード終了
                finishObjectDeleteMode()
            }

            // ドラッグ終了
            DragEvent.ACTION_DRAG_ENDED -> {
                // ENDED follows every drag, dropped or not, so the overlay is hidden here and not
                // in the DROP branch.
                Log.d("D&D", "【D&D】ドラッグ終了というイベント")

                // ドラッグ終了時に背景を変更
                draggingBackgroundView!!.visibility = View.INVISIBLE

                // ドロップされずに終わった場合も状態を初期化
                dragPhotoObjectsIndex = null
                dropPhotoObjectsIndex = null
                dragPageView = null
                dropPageView?.translationZ = 0.0f
                dropPageView = null
            }

            // ドロップ可能開始
            DragEvent.ACTION_DRAG_ENTERED -> {
                Log.d("D&D", "【D&D】ドロップ可能開始というイベント")
            }

            // ドロップ可能終了
            DragEvent.ACTION_DRAG_EXITED -> {
                Log.d("D&D", "【D&D】ドロップ可能終了というイベント")
            }
            else -> {
            }
        }

        return true
    }

    /**
     * Returns the first photo whose frame contains the point, edges included, so with overlapping
     * frames the lower index wins; null when none does. A frame at (100, 50) of size 200 × 100
     * contains (300, 150) but not (301, 150).
     */
    private fun findPhotoObjectsIndex(x: Float, y: Float): Int? {

        var index = 0
        photoObjects.forEach { page ->

            if (page.frame.origin.x <= x &&
                x <= page.frame.origin.x + page.frame.width &&
                page.frame.origin.y <= y &&
                y <= page.frame.origin.y + page.frame.height) {

                return index
            }

            index++
        }

        return null
    }

    /**
     * Exchanges the pictures of two photo frames while each frame keeps its position. When one
     * side was empty, the side that gave up its picture is replaced by a new empty view built from
     * its own frame data. Afterwards both indexes are written to the spread, file names are read
     * back onto the views, the spread is marked edited and the page view rebuilt.
     */
    private fun photoSwap(currentIndex: Int, swapToIndex: Int){
        val fromView = photoObjects[currentIndex]
        val toView = photoObjects[swapToIndex]

        val fromViewImageSet = fromView.resizedPictureView?.image != null
        val toViewImageSet = toView.resizedPictureView?.image != null

        // tmpFromView keeps fromView's state from before copy overwrites it, so the second branch
        // can still hand the original picture to toView.
        val tmpFromView = fromView.clone()

        if(toViewImageSet){
            fromView.copy(toView)
            fromView.resizedPictureView?.imageMatrix = Matrix()
            fromView.initAffineMatrix()

            // The copied picture's matrix is reset, then scaled by page-view height over the first
            // spread's pixel height, e.g. 1043 / 3000 ≈ 0.348.
            val scale = this.editingPageView!!.frame.size.height / (MyApp.photoBookData!!.bodySpreadPages.first!! as BodySpreadPageElement).pixelSize.height
            fromView.resizedPictureView!!.imageMatrix.postScale(scale, scale)
            fromView.reloadCroppedImageView()

            // fromView started empty, so toView's slot is replaced by an empty view with toView's
            // frame data and delegate.
            if(!fromViewImageSet){
                val delegate = toView.delegate
                this.photoObjects[swapToIndex] = PhotoElementView(PhotoElementData(toView.photoIndex, toView.frame,
                    toView.pagePosition, MyApp.photoBookData!!.albumId, toView.maskImageId), toView.realFrameSize)
                this.photoObjects[swapToIndex].delegate = delegate
            }
        }

        // Mirror of the branch above: toView takes the saved picture from tmpFromView.
        if(fromViewImageSet){
            toView.copy(tmpFromView)
            toView.resizedPictureView?.imageMatrix = Matrix()
            toView.initAffineMatrix()

            val scale = this.editingPageView!!.frame.size.height / (MyApp.photoBookData!!.bodySpreadPages.first!! as BodySpreadPageElement).pixelSize.height
            toView.resizedPictureView!!.imageMatrix.postScale(scale, scale)
            toView.reloadCroppedImageView()

            if(!toViewImageSet){
                val delegate = tmpFromView.delegate
                this.photoObjects[currentIndex] = PhotoElementView(PhotoElementData(tmpFromView.photoIndex, tmpFromView.frame,
                    tmpFromView.pagePosition, MyApp.photoBookData!!.albumId, tmpFromView.maskImageId), tmpFromView.realFrameSize)
                this.photoObjects[currentIndex].delegate = delegate
            }
        }

        // ObjectDataを更新
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).setPhotoElementWithScaling(currentIndex, this.photoObjects, editingPageView!!.frame.size, editingSpreadIndex, true, true)
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).setPhotoElementWithScaling(swapToIndex, this.photoObjects, editingPageView!!.frame.size, editingSpreadIndex, true, true)

        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[currentIndex].resizedPictureFileName?.let{
            // The views take the resized and correction file names now stored in the spread
            // element at each index; a null name leaves the view as it is.
            photoObjects[currentIndex].setResizedPictureFileName(it)
        }
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[currentIndex].correctionPictureFileName?.let{
            photoObjects[currentIndex].setCorrectionPictureFileName(it)
        }
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[swapToIndex].resizedPictureFileName?.let{
            photoObjects[swapToIndex].setResizedPictureFileName(it)
        }
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[swapToIndex].correctionPictureFileName?.let{
            photoObjects[swapToIndex].setCorrectionPictureFileName(it)
        }

        // Marks the current spread as edited (see saveHistoryAfter).
        this.saveHistoryAfter()

        // PageViewの再描画
        this.editingPageView!!.removeFromSuperview()
        this.editingPageView = this.createNextPageData()
    }

    /**
     * ページ番号の表示を更新します.
     */
    fun reloadPageNumberLabel() {
        // Shows editingPageIndex as a plain number, with no offset added.
        findViewById<TextView>(R.id.page_number_label).text = this.editingPageIndex.toString()
    }

    /**
     * ページ送りボタンの表示を,現在のページが左右どちらであるかに応じて設定します.
     */
    fun SetPageTransButton() {
        // Only one paging button shows at a time: the left page shows only previous, the right
        // page only next. Swipes still work in both directions.
        val prev = findViewById<ImageView>(R.id.prev_page_button)
        val next = findViewById<ImageView>(R.id.next_page_button)

        if (isLeftPage) {
            prev.visibility = View.VISIBLE
            next.visibility = View.GONE

        } else {
            prev.visibility = View.GONE
            next.visibility = View.VISIBLE
        }
        // Each button's word (in the layout, over it) shows with it.
        findViewById<View>(R.id.prev_page_label).visibility = prev.visibility
        findViewById<View>(R.id.next_page_label).visibility = next.visibility
    }

    /**
     * 次のページへ遷移します.
     */
    fun transitToNextPage(): Boolean {

        // canTap blocks re-entry for the whole call and, on paths with an animation, until it
        // ends; isPaging rejects a new transition while one is running.
        if (canTap) {

            canTap = false

            //finish editing of all objects
            objectFinishEditing(true)

            // The stop index is spreads × 2 − 2, the left page of the last spread: with 10
            // spreads, page 18 goes no further.
            if (editingPageIndex == MyApp.photoBookData!!.bodySpreadPages.size * 2 - 2) {

                //now, opening last page

                canTap = true
                return true
            } else if (isPaging) {
                //now, paging
                canTap = true
                return true
            }

            isPaging = true

            //page transition
            if (isLeftPage) {
                //now, left side page

                //page turning effect;
                isLeftPage = false

                // Left to right within a spread: the layout slides from 0 to −0.9 screen widths,
                // and the buttons and view model are updated when it ends.
                val pageEffect = ObjectAnimator.ofFloat(editingPageViewLayout, "translationX", 0f, -screenWidth * 0.9f)
                pageEffect.duration = 300
                pageEffect.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                        isPaging = false
                        SetPageTransButton()

                        pageLayoutViewModel!!.isLeft().value = isLeftPage
                        canTap = true
                    }
                })

                pageEffect.start()

            } else {
                //now, right side page

                //page turning effect;
                isLeftPage = true

                // Right page to the next spread: the current layout slides on to −1.9 screen
                // widths while a new FrameLayout is added; the next spread's views are built on IO
                // and finishTransitToNextPage receives the error flag and both layouts.
                val prevLayout = editingPageViewLayout
                val pageEffect = ObjectAnimator.ofFloat(prevLayout, "translationX", -screenWidth * 0.9f, -screenWidth * 1.9f)
                pageEffect.duration = 300
                pageEffect.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                        isPaging = false
                        canTap = true
                    }
                })
                pageEffect.start()

                //prepare next left page view
                val layout = findViewById<FrameLayout>(R.id.preview_outer_frame)

                // editingPageViewLayout points at the new layout before the views load, so later
                // layout work targets the next spread.
                layout.addView(FrameLayout(this).also { editingPageViewLayout = it })

                // The target index is captured before editingSpreadIndex is incremented below, so
                // the coroutine loads the right spread however late it runs.
                val spreadIndex = editingSpreadIndex + 1
                startIndicator(this)

                GlobalScope.launch(Dispatchers.IO) {
                    var isException = false
                    try {
                        setPageObjects(spreadIndex)
                    } catch (e: Exception) {
                        CrashAnalysisUtils.logHandledException(e)
                        isException = true
                    }

                    withContext(Dispatchers.Main) {
                        finishTransitToNextPage(Ref.BooleanRef().apply { element = isException }, this@ContentPageEditActivity, layout, prevLayout!!)
                    }
                }

                // Incremented right after launching; the coroutine already holds spreadIndex.
                editingSpreadIndex++
            }

            // Runs for both branches: one page forward, e.g. 3 (right of spread 1) becomes 4 (left
            // of spread 2).
            editingPageIndex++
            reloadPageNumberLabel()
        }

        return true
    }

    fun transitToPrevPage(): Boolean {
        if (!canTap) {
            return true
        }
        canTap = false
        objectFinishEditing(true)

        // Page index 1, the right page of spread 0, is the stop point for going back.
        if (editingPageIndex == 1) {
            canTap = true
            return true
        }
        // A second call while an animation runs is ignored; isPaging is cleared only by
        // isPaging = false at animation end.
        if (isPaging) {
            canTap = true
            return true
        } else {
            isPaging = true
        }

        // Left page to the previous spread: the current layout slides right by a full screen width
        // and a new layout is added, into which the previous spread is loaded on IO.
        if (isLeftPage) {
            isLeftPage = false
            val oldLayout = editingPageViewLayout
            ObjectAnimator.ofFloat(oldLayout, "translationX", 0f, screenWidth).run {
                duration = 300
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        isPaging = false
                        canTap = true
                    }
                })
                start()
            }

            val outerLayout = findViewById<FrameLayout>(R.id.preview_outer_frame)
            val layout = FrameLayout(this)
            editingPageViewLayout = layout
            outerLayout.addView(layout)

            // Captured before the decrement below, so the coroutine loads the earlier spread.
            val spreadIndex = editingSpreadIndex - 1

            startIndicator(this)
            // setPageObjects runs on the IO dispatcher; any exception is logged and turned into
            // the error flag, so TransitToPrevPageAction still runs on the main thread and receives
            // both layouts in either case.
            GlobalScope.launch(Dispatchers.IO) {
                val isError = Ref.BooleanRef()
                try {
                    setPageObjects(spreadIndex)
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isError.element = true
                }
                withContext(Dispatchers.Main) {
                    TransitToPrevPageAction(isError, this@ContentPageEditActivity, outerLayout, oldLayout!!).execute()
                }
            }

            editingSpreadIndex -= 1
        } else {
            // Right page back to the left page of the same spread: the layout slides from −0.9
            // screen widths to 0.
            isLeftPage = true

            val duration = 300
            ObjectAnimator.ofFloat(editingPageViewLayout, "translationX", -screenWidth * 0.9f, 0f).run {
                this.duration = duration.toLong()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        isPaging = false
                        SetPageTransButton()
                        pageLayoutViewModel!!.isLeft().value = isLeftPage
                        canTap = true

                    }
                })
                start()
            }
        }

        // One page back, e.g. 4 becomes 3.
        editingPageIndex--
        reloadPageNumberLabel()

        return true
    }

    /**
     * Clears the photo, detaches the view and drops it from photoObjects; objectDeleted calls this
     * on an IO coroutine.
     */
    fun removePhotoElement(photo: PhotoElementView) {
        photo.removePhoto()
        photo.removeFromSuperview()
        photoObjects.removeAt(photoObjects.firstIndex(photo))
    }

    //思い出写真タップ
    fun photoObjectTapped(sender: UITapGestureRecognizer): Boolean {
        // Gesture version: with a stamp selected, the tap places it at the tap point moved to page
        // coordinates by adding the view's origin; in delete mode it only leaves delete mode;
        // otherwise the page is saved and either the picker (empty frame) or the photo edit screen
        // opens.
        if (!canTap) return false
        canTap = false
        if (selectingStampModel != null) {

            val location = CGPoint(
                sender.location()!!.x + (sender.view as UIImageView).frame.origin.x,
                sender.location()!!.y + (sender.view as UIImageView).frame.origin.y
            )
            addStampElement(location)
            canTap = true
            return true
        } else if (isDeleteMode) {
            finishObjectDeleteMode()
            canTap = true
        } else {
            // The tapped view must be a PhotoElementView; the !! below throws otherwise.
            val photo = sender.view as? PhotoElementView
            val index = photoObjects.firstIndex(photo!!)
            this.selectingObjectIndex = arrayListOf(index)
            saveCurrentPage()

            if (photo.resizedPictureView == null) {
                if (canClickChangePhotoButton) {
                    canClickChangePhotoButton = false

                    // PhotoImagePickerActivity会得到的相片
                    PhotoImagePickerActivity.selectedAssets.clear()
                    // Request code 1003 comes back to onActivityResult, which calls
                    // selectionComplete for it.
                    val intent = PhotoCategorySelectActivity.createIntent(this, true).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivityForResult(intent, 1003)
                }
                return true
            }
            transitToPhotoEdit(index)
            return true
        }
        return false
    }

    // 图片/照片 tapped （写真/图片）
    fun photoObjectTapped(photo: PhotoElementView, x: Float, y: Float): Boolean {
        // Same flow as the gesture version, for touches from photoElementViewAddDragEvent with
        // view-local coordinates. After another screen opens, canTap stays false until onResume
        // sets it back.
        if (!canTap) return false
        canTap = false
        if (selectingStampModel != null) {
            val location =
                CGPoint(x + photo.frame.origin.x, y + photo.frame.origin.y)
            addStampElement(location)
            canTap = true
            return true
        } else if (isDeleteMode) {
            finishObjectDeleteMode()
            canTap = true
        } else {
            val index = photoObjects.firstIndex(photo)
            this.selectingObjectIndex = arrayListOf(index)
            saveCurrentPage()

            if (photo.resizedPictureView == null) {
                if (canClickChangePhotoButton) {
                    canClickChangePhotoButton = false

                    // 在PhotoImagePickerActivity获得照片
                    PhotoImagePickerActivity.selectedAssets.clear()
                    val intent = PhotoCategorySelectActivity.createIntent(this, true).apply {
                        this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivityForResult(
                        intent, 1003
                    )
                }
                return true
            }

            transitToPhotoEdit(index)
            return true
        }
        return false
    }

    // 転到照片编辑画面 （写真加工画面に遷移）
    fun transitToPhotoEdit(index: Int) {
        // 先获取asset，如果为null，用缩放后的图片生成临时文件
        var photoAsset = photoObjects[index].asset
        // Without an asset, the resized picture in the tmp area is written as a PNG temp file in
        // the external cache and wrapped as an asset, so the edit screen has a source; if loading
        // fails the asset stays null.
        if (photoAsset == null) {
            val path = FileUtils.getResizedPictureURL(
                FileUtils.PhotobookSavePlace.tmp,
                MyApp.photoBookData!!.albumId,
                photoObjects[index].resizedPictureFileName!!
            ).path
            val img = FileUtils.loadImageFromPath(path)
            if (img != null) {
                val output = File.createTempFile("tmp", null, this.externalCacheDir)
                FileOutputStream(output).use { stream ->
                    img.compress(Bitmap.CompressFormat.PNG, 90, stream)
                }
                val uri = Uri.fromFile(output)
                photoAsset = PHAsset(uri, output.lastModified(), output.path)
            }
        }

        // The edit screen gets a clone of the resized picture view, the frame size and the current
        // correction values; the index comes back in the result and photoEditFinished uses it.
        val intentPhotoEdit = PhotoEditActivity.createIntent(
            this,
            Common.clone(photoObjects[index].resizedPictureView)!!,
            null,
            index,
            photoObjects[index].frame.size,
            photoAsset,
            photoObjects[index].skinCorrect,
            photoObjects[index].brightness,
            photoObjects[index].tint
        )
        intentPhotoEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intentPhotoEdit, PHOTO_EDIT_REQUEST)
    }

    //文字部分点击事件
    fun editText(sender: UITapGestureRecognizer): Boolean {
        if (!canTap) return false
        canTap = false

        // Same stamp placement as for photos, using the text view's origin.
        if (selectingStampModel != null) {
            val x = sender.location()!!.x + (sender.view as TextElementView).frame.origin.x
            val y = sender.location()!!.y + (sender.view as TextElementView).frame.origin.y
            addStampElement(CGPoint(x, y))
            canTap = true
            return true
        } else if (isDeleteMode) {
            finishObjectDeleteMode()
            canTap = true
        } else {
            val view = sender.view as TextElementView
            val index = textObjects.firstIndex((view))
            val editType = TextEditType.TextElement
            val displaySize = editingPageView!!.frame.size
            // rate converts page-view pixels to print pixels: a 4000 px wide spread shown 1391 px
            // wide gives ≈2.88, and each fixed font size is multiplied by it.
            val textViewSize =
                (MyApp.photoBookData!!.bodySpreadPages.first!! as BodySpreadPageElement).pixelSize
            val rate = textViewSize.width / displaySize.width
            val fixedSize = TextElementView.FixedFontSizeValueObject(
                (view.fixedFontSizeValue.large * rate),
                (view.fixedFontSizeValue.medium * rate),
                (view.fixedFontSizeValue.small * rate)
            )

            val intentTextEdit = TextEditViewActivity.createIntent(
                this,
                index,
                view,
                editType,
                rate,
                fixedSize
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // The page is saved before leaving so the spread data matches the views; the result is
            // applied by textEditEnded.
            saveCurrentPage()
            startActivityForResult(intentTextEdit, TEXT_EDIT_REQUEST)

            return true
        }
        return false
    }

    /**
     * Text boxes stay in textObjects; deleting one only empties its text.
     */
    fun removeTextElement(label: TextElementView) {
        label.setText("")
    }

    fun setupGestureRecognizer(label: TextElementView) {
        // Existing recognizers are cleared first, so repeated calls do not stack tap and
        // long-press handlers.
        label.gestureRecognizers = null
        val tap: UIGestureRecognizer =
            UITapGestureRecognizer(this) { editText(this) }
        val long: UIGestureRecognizer = UILongPressGestureRecognizer(
            this
        ) { startObjectDeleteMode(this) }

        label.addGestureRecognizer(tap)
        label.addGestureRecognizer(long)
    }

    fun makeRecogStamp(): UIGestureRecognizer {
        // A tap on the page view places the selected stamp.
        return UITapGestureRecognizer(this) { addStampElement(this) }
    }

    fun stampReload() {
        // Only the yokubari course uses the stamp list; every entry in it is deselected.
        if (MyApp.photoBookSelectionValue.cource == Cource.yokubari) {
            findViewById<LinearLayout>(R.id.stamp_list_layout).children.forEach {
                it.isSelected = false
            }
        }
    }

    /**
     * ステッカー画像追加アクション
     */
    fun addStampElement(sender: UITapGestureRecognizer): Boolean {
        // canTap is set back right after the call below, while the new stamp still loads on IO.
        if(!canTap) return false

        canTap = false

        val location = sender.location()!!

        addStampElement(location)

        canTap = true

        return false
    }

    fun addStampElement(location: CGPoint): Boolean
    {
        // Without a selected stamp the tap only ends editing.
        if(this.selectingStampModel!=null) {
            saveHistoryBefore()

            // The longer side is capped at a sixth of the screen width, keeping the aspect ratio:
            // a 400 × 200 stamp on a 1080 px screen becomes 180 × 90.
            var width = this.selectingStampModel!!.stampImage.size.width
            var height = this.selectingStampModel!!.stampImage.size.height
            val edge = maxOf(width, height)
            if (edge > this.screenWidth / 6.0f) {
                width *= (screenWidth / 6.0f) / edge
                height *= (screenWidth / 6.0f) / edge
            }

            val newSize = CGSize(width, height)

            var pageType = PageSideType.both
            // On spread 0 new stamps are marked as right-page stamps; on every other spread, as
            // both.
            if (this.editingSpreadIndex == 0) {
                pageType = PageSideType.right
            }

            // 新規カスタムObjectデータ作成
            val elementData = StampElementData(
                this.selectingStampModel!!.stampId,
                location,
                newSize,
                pageType
            )

            // 表示用画像生成
            val property = StampElementView(elementData)
            property.image = this.selectingStampModel!!.stampImage

            // 配列の末尾に追加
            stampObjects.add(property)

            // The new stamp is written into the spread data, then the views are rebuilt from that
            // data on IO, and AddStampElementCompletion runs on the main thread with the error
            // flag.
            saveCurrentPage()

            // 編集画面を隠す
            this.editingPageView!!.removeFromSuperview()

            startIndicator(this)

            GlobalScope.launch(Dispatchers.IO) {
                var isError =  false

                try {
                    setPageObjects(this@ContentPageEditActivity.editingSpreadIndex)
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isError = true
                }

                withContext(Dispatchers.Main) {
                    AddStampElementCompletion(
                        Ref.BooleanRef().apply { element = isError },
                        this@ContentPageEditActivity
                    ).execute()
                }
            }
        } else {
            objectFinishEditing()
        }
        return true
    }

    /**
     * ステッカーオブジェクトを削除
     */
    fun removeStampElement(stamp: StampElementView) {
        stamp.removeFromSuperview()
        stampObjects.removeAt(this.stampObjects.firstIndex(stamp))
        sizeEditView?.dismissSelf()
    }

    /**
     * ステッカー画像　ジェスチャー設定
     */
    fun setupGestureRecognizer(stamp: StampElementView) {

        // Resets a stamp to a long-press recognizer only; finishObjectDeleteMode uses this to
        // remove the pan handler that startObjectDeleteMode adds.
        stamp.setGestureRecognizers(null)

        val longPressRecognizer = UILongPressGestureRecognizer(this) { startObjectDeleteMode(this) }
        stamp.addGestureRecognizer(longPressRecognizer)
    }

    fun setupStampMoveRecognizer(stamp: StampElementView) {
        val panGestureRecognizer = UIPanGestureRecognizer(this) { stampMove(this) }
        stamp.addGestureRecognizer(panGestureRecognizer)
    }

    /**
     * ステッカーオブジェクト 移動 アクション
     */
    fun stampMove(sender: UIPanGestureRecognizer): Boolean {
        if (this.canTap) {
            this.canTap = false
        }
        val stampObject = sender.view as StampElementView

        // When the stamp reports it is not scrolling, the move counts as finished: the spread is
        // marked edited and isMoving cleared.
        if (!stampObject.mIsScrolling) {
            this.saveHistoryAfter()

            stampObject.isMoving = false
            this.canTap = true
            return false
        }

        // The first call of a pan records the start point from the pan's first event.
        if (stampObject.mIsScrolling && !stampObject.isMoving) {

            stampObject.isMoving = true
            this.saveHistoryBefore()

            this.beforeTransferX = sender.firstEvent!!.x.toInt()
            this.beforeTransferY = sender.firstEvent!!.y.toInt()
        }

        val nowTransferX = sender.event!!.x.toInt()
        val nowTransferY = sender.event!!.y.toInt()

        // dx and dy are measured from the pan's first event, not from the previous call.
        val dx = nowTransferX - this.beforeTransferX
        val dy = nowTransferY - this.beforeTransferY

        // 回転角を考慮して移動量を変換
        val addX: Double = cos(stampObject.rotationDeg * PI / 180.0) * dx - sin(stampObject.rotationDeg * PI / 180.0) * dy
        val addY: Double = dx * sin(stampObject.rotationDeg * PI / 180.0) + dy * cos(stampObject.rotationDeg * PI / 180.0)
        Log.d("sizeEdit", "addX %f".format(addX))
        Log.d("sizeEdit", "addY %f".format(addY))
        // Only the origin changes; the size stays, and the size handle and delete button are
        // re-centred afterwards.
        stampObject.frame = CGRect(
            CGPoint(
                stampObject.frame.origin.x + addX.toFloat(),
                stampObject.frame.origin.y + addY.toFloat()
            ),
            stampObject.frame.size
        )
        this.sizeEditView?.setCenter()
        deleteButton?.setCenter()

        this.canTap = true

        return false
    }

    /**
     * ステッカー画像サイズ編集のリリース
     */
    fun releaseStampSelect() {
        this.selectingStamp = null
    }

    /**
     * サイズ編集操作
     */
    fun objectSizeEdit(sender: UIPanGestureRecognizer): Boolean {
        if (this.canTap) this.canTap = false

        val touchPoint: CGPoint = CGPoint(
            sender.event!!.x,
            sender.event!!.y
        )

        // The pan comes from the size handle, whose target must be a stamp; the cast throws
        // otherwise.
        val sizeEditView = sender.view as ObjectSizeEditView
        val stampObject = sizeEditView.targetObject as StampElementView

        if (!sizeEditView.mIsScrolling) {
            this.saveHistoryAfter()

            stampObject.isSizeEditing = false
            this.canTap = true
            return false
        }

        if (sizeEditView.mIsScrolling && !stampObject.isSizeEditing) {
            stampObject.isSizeEditing = true
            this.saveHistoryBefore()

            this.beforeTransferX = sender.firstEvent!!.x.toInt()
            this.beforeTransferY = sender.firstEvent!!.y.toInt()

            sizeEditView.editStart()
        }

        val nowTransferX = sender.event!!.x.toInt()
        val nowTransferY = sender.event!!.y.toInt()

        val dx = nowTransferX - this.beforeTransferX
        val dy = nowTransferY - this.beforeTransferY

        // The larger of dx and dy drives a uniform change: dx 30 and dy −10 give 30, and the
        // handle moves 30 along both axes.
        val add = maxOf(dx, dy)

        sizeEditView.frame = CGRect(
                CGPoint(
                    sizeEditView.frame.origin.x + add,
                    sizeEditView.frame.origin.y + add
                ),
                sizeEditView.frame.size
            )

        // targetSizeEditing receives the same amount the handle moved.
        sizeEditView.targetSizeEditing(add)

        this.canTap = true

        return true
    }

    /**
     * ステッカー画像 回転
     */
    fun stampRotate(sender: UIRotateGestureRecognizer): Boolean {
        // Rotation applies only to the stamp in delete mode; the recognizer sits on the
        // background, added in onCreate.
        if (this.selectingStamp == null) {
            return false
        }

        if (sender.isRotating && !this.selectingStamp!!.isRotating) {
            this.selectingStamp!!.isRotating = true
            this.saveHistoryBefore()
        }

        // A copy of the stamp's matrix is rotated by the gesture's degrees about its focus point;
        // rotationDeg is then read back from that matrix.
        val mat = Matrix(this.selectingStamp!!.mat)
        mat.postRotate(sender.degrees, sender.focusX, sender.focusY)
        this.selectingStamp!!.setImageMatrix(mat)
        this.selectingStamp!!.rotationDeg = Common.getRotation(mat)
        this.selectingStamp!!.setAffineMatrix()

        // When rotation stops, the spread is marked edited.
        if (!sender.isRotating) {
            this.saveHistoryAfter()

            this.selectingStamp!!.isRotating = false
        }
        return true
    }

    /**
     * 編集キャンセルアクション
     */
    fun cancel() {
        // The dialog's no button only closes it; the yes button closes the storage instance and
        // runs CancelCompletion on IO with the dialog.
        if (!this.canTap) return
        this.canTap = false
        val dialog = IosAlertDialog(this, "変更をキャンセルしますか？", "変更内容が削除されます。\nよろしいですか？", "いいえ", "はい")
        dialog.create()

        dialog.findViewById<TextView>(R.id.left_button_label).setOnClickListener{
            Log.d("ContentEdit", "【debug】個別編集：change reset cancel")
            dialog.dismiss()
            this.canTap = true

        }

        dialog.findViewById<TextView>(R.id.right_button_label).setOnClickListener{
            // After the first yes, later yes taps only re-enable taps until canTapCancelYesButton
            // is set true again.
            if (!canTapCancelYesButton) {
                this.canTap = true
                return@setOnClickListener
            }
            canTapCancelYesButton = false

            Log.d("ContentEdit", "【debug】個別編集：change reset")
            // The Realm instance is closed on the main thread before CancelCompletion runs on the
            // IO thread.
            IosRealm.close()

            startIndicator(this)
            GlobalScope.launch(Dispatchers.IO) {
                // execute receives the coroutine scope of this IO launch.
                CancelCompletion(this@ContentPageEditActivity, dialog).execute(this)
            }

        }


        dialog.show()
    }

    /**
     * 編集完了アクション
     */
    fun done() {
        if (!this.canTap) return
        this.canTap = false

        Log.d("", "【debug】完了ボタンタップ")

        // Delete mode ends and the page is saved first, so the loader works on the final data.
        objectFinishEditing()

        if (MyApp.photoBookData == null) {
            val dialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
            dialog.create()

            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener{
                // ホーム画面に戻る
                Common.gotoHome(this)
                dialog.dismiss()
            }

            dialog.show()
            return
        }
        startIndicator(this)
        // Loader id 0: onCreateLoader builds the output loader and onLoadFinished navigates on its
        // result; initLoader reuses a loader that already exists with that id.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }

    fun displayHelp(): Unit {

        if (!canTap) {
            return
        }
        canTap = false

        // The dialog keeps its window width; its height comes from getHelpDialogHeight for the
        // screen height.
        var dialog = HelpDialog(this, HelpDialogCode.DeleteDeformation)
        dialog.create()
        dialog.show()
        dialog.window!!.setLayout(dialog.window!!.attributes.width, getHelpDialogHeight(screenSize.y))

        canTap = true
    }

    ///////////////////////////////////////////////////////////////////////////////
    // Event (オブジェクト移動)
    ///////////////////////////////////////////////////////////////////////////////
    fun startObjectDeleteMode(sender: UILongPressGestureRecognizer): Boolean {
        // Long-press entry for text and stamps. In the rakuraku course nothing changes.
        if (!canTap) {
            return true
        }
        canTap = false

        // シンプル作成の場合はオブジェクト削除、移動、変形は出来ない
        if (MyApp.photoBookData!!.cource == Cource.rakuraku) {
            canTap = true
            return true
        }

        val tapedObject = sender.view as ElementOnPage
        // An object already in delete mode is released first, so at most one object shows a delete
        // button.
        if (isDeleteMode) {
            finishObjectDeleteMode()
        }
        isDeleteMode = true
        when (tapedObject.elementType) {
            ElementType.photo -> {
                makeDeleteButton(tapedObject)
                (tapedObject as PhotoElementView).setDashedBorderLine()
            }
            ElementType.text -> {
                makeDeleteButton(tapedObject)
                (tapedObject as TextElementView).setDashedBorderLine()
            }
            // Stamps also become selectingStamp for rotation and get a size handle and a pan
            // recognizer for moving.
            ElementType.stamp -> {
                selectingStamp = tapedObject as StampElementView
                makeDeleteButton(tapedObject as ElementOnPage)
                tapedObject.setDashedBorderLine()
                makeSizeEditView(tapedObject as ElementOnPage)
                setupStampMoveRecognizer(tapedObject)
            }
            else -> {
            }
        }
        // Entering delete mode drops any stamp chosen for placing.
        selectingStampModel = null
        canTap = true
        return true
    }

    /**
     * Photo entry, called from the long-press listener; photos get only the delete button and
     * dashed border.
     */
    fun startObjectDeleteMode(target: PhotoElementView): Boolean {
        if (!canTap) {
            return true
        }
        canTap = false

        // シンプル作成の場合はオブジェクト削除、移動、変形は出来ない
        if (MyApp.photoBookData!!.cource == Cource.rakuraku) {
            canTap = true
            return true
        }

        if (isDeleteMode) {
            finishObjectDeleteMode()
        }
        isDeleteMode = true
        makeDeleteButton(target)
        target.setDashedBorderLine()
        selectingStampModel = null
        canTap = true
        return true
    }

    /**
     * The button goes on the page view's element layer, and the activity is passed as its delegate
     * for objectDeleted and saveHistoryBeforeFromDelete.
     */
    fun makeDeleteButton(target: ElementOnPage) {
        var deleteButton = ObjectDeleteButton(this, target, this)
        editingPageView?.elementLayer!!.addSubview(deleteButton as UIImageView)
        deleteButton.displaySelf()
        this.deleteButton = deleteButton
    }

    /**
     * Pans on the handle go to objectSizeEdit; earlier recognizers on it are cleared first.
     */
    fun makeSizeEditView(target: ElementOnPage) {
        var sizeEditView = ObjectSizeEditView(this, target, this)
        editingPageView?.elementLayer!!.addSubview(sizeEditView as UIImageView)
        sizeEditView.displaySelf()
        var panGesture = UIPanGestureRecognizer(this, {
            objectSizeEdit(this)
        })
        sizeEditView.setGestureRecognizers(null)
        sizeEditView.addGestureRecognizer(panGesture)
        this.sizeEditView = sizeEditView
    }

    //消す
    private fun finishObjectDeleteMode() {
        // Resets the long-press and delete flags, hides the button and handle, removes every
        // dashed border and puts stamps back to long-press only.
        isLongTap = false
        isDeleteMode = false
        releaseStampSelect()
        deleteButton?.dismissSelf()
        sizeEditView?.dismissSelf()
        for (photo in photoObjects) {
            photo.removeDashedBorderLine()
        }
        for (text in textObjects) {
            text.removeDashedBorderLine()
        }
        for (stamp in stampObjects) {
            setupGestureRecognizer(stamp)
            stamp.removeDashedBorderLine()
        }
    }

    /**
     * Page transitions pass true and skip the save; the default saves the page including resized
     * and correction pictures.
     */
    fun objectFinishEditing(isSavedPictureView : Boolean = false): Boolean {
        if (isDeleteMode) {
            finishObjectDeleteMode()
        }

        if(!isSavedPictureView){
            saveCurrentPage(true, true)
        }
        return true
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 編集ページのデータ生成
    ///////////////////////////////////////////////////////////////////////////////
    fun createPageData(index: Int): SpreadPageData {

        // Copies the spread's layout ids, design id and element entries into a new SpreadPageData;
        // the new lists receive the same element objects the spread holds.
        var bodySpreadPageElement = MyApp.photoBookData!!.bodySpreadPages[index]!!

        editingPageView!!.frame.size

        var data = SpreadPageData(MyApp.photoBookData!!.bodySpreadPages[index]!!.pixelSize)
        data.spreadIndex = index
        data.elementsDataIdLeft = bodySpreadPageElement.elementsDataId.left
        data.elementsDataIdRight = bodySpreadPageElement.elementsDataId.right
        var photoElementsOfSpread: ArrayList<PhotoElementData> =
            bodySpreadPageElement.photoElements
        var textElementsOfSpread: ArrayList<TextElementData> =
            bodySpreadPageElement.textElements
        var stampElementsOfSpread: ArrayList<StampElementData> =
            bodySpreadPageElement.stampElements
        for (photo in photoElementsOfSpread) {
            data.photoElements.add(photo)
        }
        for (label in textElementsOfSpread) {
            data.textElements.add(label)
        }
        for (stamp in stampElementsOfSpread) {
            data.stampElements.add(stamp)
        }
        data.designId = MyApp.photoBookData!!.bodyDesignId
        data.isCover = false
        return data
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // ヒストリー(元に戻す・やり直す)
    /////////////////////////////////////////////////////////////////////////////////////
    fun saveHistoryAfter() {
        //保存されている場合はヒストリー作る必要ない
        if (editedSpreadIndex.contains(editingSpreadIndex)) return

        // Records the current spread once in the shared edited list; an index already present is
        // not added again.
        editedSpreadIndex.add(editingSpreadIndex)
    }

    /**
     * For each spread in the chosen side of a history entry: restore its layout ids, rebuild views
     * from the stored data, recreate elements as one shared or two separate layouts, and write the
     * views back into the spread.
     */
    fun setDataFromHistory(historyData: HistoryData, isBefore: Boolean) {
        val pageHistoryDataArray =
            if (isBefore) historyData.spreadPageDataBefore else historyData.spreadPageDataAfter
        for (spreadData in pageHistoryDataArray) {
            val index = spreadData.spreadIndex

            // spread data -> MyApp.photoBookData
            MyApp.photoBookData!!.bodySpreadPages[index]!!.elementsDataId.left =
                spreadData.elementsDataIdLeft
            MyApp.photoBookData!!.bodySpreadPages[index]!!.elementsDataId.right =
                spreadData.elementsDataIdRight

            val pageSize = editingPageView!!.frame.size

            // spreadData -> Spread
            photoObjects = spreadData.getPhotoElementsWithScaling(pageSize)
            textObjects = spreadData.getTextElementsWithScaling(pageSize)
            stampObjects = spreadData.getStampElementsWithScaling(pageSize)

            // spreadPageData -> view
            if (spreadData.elementsDataIdLeft == spreadData.elementsDataIdRight) {
                MyApp.photoBookData!!.bodySpreadPages[index]!!.createElements(PageSideType.both)
                MyApp.photoBookData!!.bodySpreadPages[index]!!.usesDoublePageLayout = true
            } else {
                MyApp.photoBookData!!.bodySpreadPages[index]!!.createElements(PageSideType.left)
                MyApp.photoBookData!!.bodySpreadPages[index]!!.createElements(PageSideType.right)
                MyApp.photoBookData!!.bodySpreadPages[index]!!.usesDoublePageLayout = false
            }
            MyApp.photoBookData!!.bodySpreadPages[index]!!.setPhotoElementsWithScaling(
                photoObjects,
                pageSize,
                index,
                true,
                true
            )
            MyApp.photoBookData!!.bodySpreadPages[index]!!.setTextElementsWithScaling(
                textObjects,
                pageSize
            )
            MyApp.photoBookData!!.bodySpreadPages[index]!!.setStampElementsWithScaling(
                stampObjects,
                pageSize
            )
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // ページ遷移
    ///////////////////////////////////////////////////////////////////////////////
    fun transitToPage(toLeftPage: Boolean, toSpreadIndex: Int) {
        if (isPaging) return
        isPaging = true

        // 別の見開きに遷移
        if (editingSpreadIndex > toSpreadIndex) {
            // 1つ前の見開きに遷移
            val currentLayout = editingPageViewLayout!!
            // Earlier spread: the current layout slides right by two screen widths while a new
            // layout slides in from −1.9 widths to the requested side; the old layout is removed
            // and the new page view added only when the second animation ends.
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(
                currentLayout, "translationX",
                currentLayout.translationX,
                currentLayout.translationX + screenWidth * 2
            )
            animator.duration = 300
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                }
            })
            animator.start()

            var frameLayout = findViewById<FrameLayout>(R.id.preview_outer_frame)

            editingPageViewLayout = FrameLayout(this@ContentPageEditActivity)
            frameLayout.addView(editingPageViewLayout)

            // createNextPageData reads the current lists, so callers must have loaded the target
            // spread first.
            var editingPageViewNext = createNextPageData()

            animator = ObjectAnimator.ofFloat(
                editingPageViewLayout, "translationX",
                -screenWidth * 1.9f, if (toLeftPage) 0f else -screenWidth * 0.9f
            )
            animator.duration = 300
            // 新しい見開きの表示後に古いレイアウトを外す
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                    isLeftPage = false
                    frameLayout.removeView(currentLayout)
                    editingPageViewLayout!!.addView(editingPageViewNext)
                    editingPageView = editingPageViewNext
                    SetPageTransButton()
                }
            })
            animator.start()

        }
        else if (editingSpreadIndex < toSpreadIndex) {
            // 1つ次の見開きに遷移
            val currentLayout = editingPageViewLayout!!
            // Later spread: the mirror case, with the new layout entering from one screen width to
            // the right.
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(
                currentLayout, "translationX",
                currentLayout.translationX,
                currentLayout.translationX - screenWidth * 2
            )
            animator.duration = 300
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                }
            })
            animator.start()

            var frameLayout = findViewById<FrameLayout>(R.id.preview_outer_frame)

            editingPageViewLayout = FrameLayout(this@ContentPageEditActivity)

            frameLayout.addView(editingPageViewLayout)

            var editingPageViewNext = createNextPageData()

            animator = ObjectAnimator.ofFloat(
                editingPageViewLayout, "translationX",
                screenWidth, if (toLeftPage) 0f else -screenWidth * 0.9f
            )
            animator.duration = 300
            // 新しい見開きの表示後に古いレイアウトを外す
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                    isLeftPage = true
                    frameLayout.removeView(currentLayout)
                    editingPageViewLayout!!.addView(editingPageViewNext)
                    editingPageView = editingPageViewNext
                    SetPageTransButton()
                }
            })
            animator.start()

        }
        else {
            // Same spread: the page view is rebuilt in place, and a slide runs only when the side
            // changes. On the left page with toLeftPage false, the xor is true and the layout
            // slides from 0 to −0.9 widths.
            editingPageView!!.removeFromSuperview()
            editingPageView = createNextPageData()

            if (!(isLeftPage xor toLeftPage)) {
                isPaging = false
            } else {
                // 見開き Scroll
                var animator: ObjectAnimator = if (isLeftPage) {
                    ObjectAnimator.ofFloat(
                        editingPageViewLayout, "translationX",
                        0f, -screenWidth * 0.9f
                    )
                }
                else {
                    ObjectAnimator.ofFloat(
                        editingPageViewLayout, "translationX",
                        -screenWidth * 0.9f, 0f
                    )
                }
                animator.duration = 300
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        isPaging = false
                        SetPageTransButton()
                    }
                })
                animator.start()
            }
        }

        isLeftPage = toLeftPage
        editingSpreadIndex = toSpreadIndex
        // Page index from spread and side: spread 3, right side gives 7.
        editingPageIndex = toSpreadIndex * 2 + if (toLeftPage) 0 else 1
        reloadPageNumberLabel()
    }

    /**
     * Fills empty photo frames automatically across the whole book, starting from the first
     * spread, on an IO coroutine.
     */
    fun autoPhotoSet() {
        if (!canTap) {
            return
        }
        canTap = false

        Log.d("", "【debug】写真自動詰めボタンタップ")
        trackAction(getString(R.string.button_automate_put))
        startIndicator(this)

        if (isDeleteMode) {
            finishObjectDeleteMode()
        }

        var image = findViewById<ImageView>(R.id.auto_photo_set_button)
        image.shrinkAnimation()
        // Each spread's frames are sorted and every empty one is filled first from a later filled
        // frame in the same spread, otherwise from the first filled frame of a later spread, which
        // is emptied. The loop stops after the spread where no source was left. Changed spreads
        // are snapshotted before and after and marked edited.
        GlobalScope.launch(Dispatchers.IO) {

            saveCurrentPage()

            val spreadsToPost = ArrayList<SpreadPageData>()
            val spreadsToPut = ArrayList<SpreadPageData>()
            val dummySpreadIndexes = ArrayList<Int>()
            val editingFrameSize = editingPageView!!.frame.size
            // Smallest height first, ties by width: heights 300, 200, 200 with widths 400, 500,
            // 100 sort as (200, 100), (200, 500), (300, 400).
            val comparator = compareBy<PhotoElementView> { it.realFrameSize!!.height }
                .thenBy { it.realFrameSize!!.width }
            val last = MyApp.photoBookData!!.bodySpreadPages.size - 1

            var notFull = false
            // 他の見開きから写真を探し始める位置
            var lastUsedIndex = 0
            // The loop variable shadows the editingSpreadIndex property, which keeps pointing at
            // the spread on screen.
            for (editingSpreadIndex in 0..last) {
                val spread =
                    MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].getPhotoElementsWithScaling(
                        editingFrameSize
                    ).sortedWith(comparator).toMutableList()

                for (i in 0 until spread.size) {
                    if (spread[i].resizedPictureView != null) continue
                    // The first time a spread changes, it is snapshotted into spreadsToPost before
                    // anything is changed.
                    if (!dummySpreadIndexes.contains(editingSpreadIndex)) {
                        dummySpreadIndexes.add(editingSpreadIndex)
                        spreadsToPost.add(createPageData(editingSpreadIndex))
                    }

                    var sameSpreadIndex = -1
                    for (j in i + 1 until spread.size) {
                        if (spread[j].resizedPictureView != null) {
                            sameSpreadIndex = j
                            break
                        }
                    }
                    // Same-spread source: the empty frame copies it, its matrix is reset and
                    // scaled as elsewhere, and the source is replaced by an empty view with the
                    // same frame data, delegate and mask id.
                    if (sameSpreadIndex != -1) {
                        spread[i].removePhoto()
                        spread[i].copy(spread[sameSpreadIndex])

                        spread[i].resizedPictureView?.imageMatrix = Matrix()
                        spread[i].initAffineMatrix()

                        val scale =
                            editingPageView!!.frame.size.height / MyApp.photoBookData!!.bodySpreadPages.first!!.pixelSize.height
                        spread[i].resizedPictureView!!.imageMatrix.postScale(scale, scale)

                        spread[i].reloadCroppedImageView()

                        val back = spread[sameSpreadIndex].delegate

                        val backData = spread[sameSpreadIndex].maskImageId

                        val dummyData = PhotoElementData(
                            spread[sameSpreadIndex].photoIndex,
                            spread[sameSpreadIndex].frame,
                            spread[sameSpreadIndex].pagePosition,
                            MyApp.photoBookData!!.albumId,
                            spread[sameSpreadIndex].maskImageId
                        )

                        spread[sameSpreadIndex].recycleImage()

                        spread[sameSpreadIndex] = PhotoElementView(
                            dummyData,
                            spread[sameSpreadIndex].realFrameSize
                        )

                        spread[sameSpreadIndex].delegate = back
                        spread[sameSpreadIndex].maskImageId = backData
                    } else {
                        // The search starts at lastUsedIndex so spreads already drained are
                        // skipped: filling spread 2 after spread 5 was last used starts at 5.
                        val firstIndex = Integer.max(lastUsedIndex, editingSpreadIndex + 1)
                        val last = MyApp.photoBookData!!.bodySpreadPages.size - 1

                        if (firstIndex <= last) {
                            for (wr in firstIndex..last) {
                                val wrSpread =
                                    MyApp.photoBookData!!.bodySpreadPages[wr].getPhotoElementsWithScaling(
                                        editingFrameSize
                                    ).sortedWith(comparator).toMutableList()


                                var breakFlag = false
                                for (k in 0 until wrSpread.size) {
                                    // The first filled frame in sort order is taken, and the
                                    // source spread is written back at once, so later reads of it
                                    // see the emptied frame.
                                    if (wrSpread[k].resizedPictureView == null) continue
                                    lastUsedIndex = wr

                                    if (!dummySpreadIndexes.contains(wr)) {
                                        dummySpreadIndexes.add(wr)
                                        spreadsToPost.add(createPageData(wr))
                                    }

                                    spread[i].removePhoto()
                                    spread[i].copy(wrSpread[k])

                                    spread[i].resizedPictureView?.setImageMatrix(Matrix())
                                    spread[i].initAffineMatrix()

                                    val scale =
                                        editingPageView!!.frame.size.height / MyApp.photoBookData!!.bodySpreadPages.first!!.pixelSize.height
                                    spread[i].resizedPictureView!!.imageMatrix.postScale(
                                        scale,
                                        scale
                                    )

                                    spread[i].reloadCroppedImageView()

                                    val back = wrSpread[k].delegate

                                    val dummyData = PhotoElementData(
                                        wrSpread[k].photoIndex,
                                        wrSpread[k].frame,
                                        wrSpread[k].pagePosition,
                                        MyApp.photoBookData!!.albumId,
                                        wrSpread[k].maskImageId
                                    )

                                    wrSpread[k].recycleImage()

                                    wrSpread[k] = PhotoElementView(
                                        dummyData
                                    )

                                    wrSpread[k].delegate = back

                                    MyApp.photoBookData!!.bodySpreadPages[wr].setPhotoElementsWithScaling(
                                        wrSpread,
                                        editingFrameSize,
                                        wr,
                                        true,
                                        true
                                    )

                                    breakFlag = true
                                    break
                                }

                                // The searched spread's temporary views release their images
                                // whether or not a source was found.
                                for (obj in wrSpread) {
                                    obj.recycleImage()
                                }

                                if (breakFlag) {
                                    break
                                }
                                // Reaching the last spread without a source sets notFull, which
                                // stops the outer loop once the current spread is written.
                                if (wr == last) {
                                    notFull = true
                                }
                            }
                        } else {
                            // No later spread exists to search.
                            notFull = true
                        }
                    }
                }

                // The spread is written back, then its temporary views release their images.
                MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setPhotoElementsWithScaling(
                    spread,
                    editingFrameSize,
                    editingSpreadIndex,
                    true,
                    true
                )

                for (obj in spread) {
                    obj.recycleImage()
                }

                if (notFull) {
                    // 詰める写真がなくなったらストップ
                    break
                }
            }

            // After-snapshots are taken for every changed spread, and each is added to
            // editedSpreadIndex once.
            for (dummyIndex in dummySpreadIndexes) {
                spreadsToPut.add(createPageData(dummyIndex))
                if (!editedSpreadIndex.contains(dummyIndex)) {
                    editedSpreadIndex.add(dummyIndex)
                }
            }

            var isStartedError = false

            try {
                setPageObjects(editingSpreadIndex)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                isStartedError = true
            }

            // await keeps the IO coroutine waiting until AutoPhotoSetCompletion has finished on
            // the main thread.
            async(Dispatchers.Main) {

                // 自動詰めの処理自体は終わってるので、別途固有の後処理だけ行う
                AutoPhotoSetCompletion(this@ContentPageEditActivity, Ref.BooleanRef().apply { element = isStartedError }).execute()
            }.await()

        }
    }

    /**
     * Writes the current views into the spread element; the two flags are passed to
     * setPhotoElementsWithScaling. Called from both the main thread and IO coroutines.
     */
    fun saveCurrentPage(isSavedResizedPictureView: Boolean = true, isSavedCorrectionPicture: Boolean = true) {

        val editingFrameSize = this.editingPageView!!.frame.size

        MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setPhotoElementsWithScaling(
            this.photoObjects,
            editingFrameSize,
            editingSpreadIndex,
            isSavedResizedPictureView,
            isSavedCorrectionPicture
        )

        MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setTextElementsWithScaling(
            this.textObjects,
            editingFrameSize
        )

        MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setStampElementsWithScaling(
            this.stampObjects,
            editingFrameSize
        )
    }

/**
 * Applies a layout id to the left, right or both pages. Pictures on the affected side are cloned
 * in order and the old frames cleared; ids, the double-page flag and the elements are updated; on
 * IO the pictures go back into the new frames in the same order until the clones run out.
 */
fun setLayout(elementsDataId: String, toPage: PageSideType) {
    if (!canTap) return
    canTap = false
    if (isDeleteMode) {
        finishObjectDeleteMode()
    }
    /**
     * 貼った写真を一時的に格納する
     */
    val copiedPhotoObjects =
        arrayListOf<PhotoElementView>()
    /**
     * 配置替え用意
     */
    for (item in photoObjects) {
        // A photo counts as affected when it is on the target side, when the target is both, or
        // when it spans both pages itself.
        if (item.pagePosition == toPage || toPage == PageSideType.both || item.pagePosition == PageSideType.both) {
            if (item.resizedPictureView != null) {
                copiedPhotoObjects.add(item.clone())
            }
            item.removePhoto()
        }
    }
    /**
     * データを更新
     */
    when (toPage) {
        PageSideType.left ->
        {
            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.left =
                elementsDataId
            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].usesDoublePageLayout = false
        }
        PageSideType.right ->
        {
            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.right =
                elementsDataId
            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].usesDoublePageLayout = false
        }
        PageSideType.both ->
        { // 両ページ
            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.left =
                elementsDataId
            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.right =
                elementsDataId
            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].usesDoublePageLayout = true
        }
        else ->
        {}
    }

    // createElements receives the side that changed.
    MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].createElements(toPage)
    /**
     * 貼付け処理
     */
    GlobalScope.launch(Dispatchers.IO) {
        var isError = false
        try {
            setPageObjects(editingSpreadIndex)
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            isError = true
        }
        if (!isError) {
            for (item in photoObjects) {
                if (item.pagePosition == toPage || toPage == PageSideType.both || item.pagePosition == PageSideType.both) {
                    // Frames beyond the number of saved pictures stay empty, and extra clones are
                    // dropped.
                    if (copiedPhotoObjects.first == null) continue
                    item.copy(copiedPhotoObjects.first!!)
                    if (item.resizedPictureView != null) {
                        item.resizedPictureView?.imageMatrix = Matrix()
                        item.initAffineMatrix()
                        // The matrix scale is page-view height over the first spread's pixel
                        // height, as in photoSwap.
                        val radio: Float = editingPageView!!.frame.size.height / MyApp.photoBookData!!.bodySpreadPages.first!!.pixelSize.height.toFloat()
                        item.resizedPictureView!!.imageMatrix.postScale(radio, radio)
                        item.reloadCroppedImageView()
                    }
                    copiedPhotoObjects.removeFirst()
                }
            }
            saveCurrentPage()
        }
        // setLayoutOnMain runs whether or not loading failed.
        withContext(Dispatchers.Main) {
            setLayoutOnMain(isError, this@ContentPageEditActivity)
        }
    }
}

    /**
     * On error the alert is shown and nothing else happens. Otherwise the current spread is
     * redrawn, taps re-enabled and the spread marked edited; if the activity is finishing, photo
     * book data is reloaded from storage instead.
     */
    private fun setLayoutOnMain(isError:Boolean, activity: ContentPageEditActivity) {
        if (isError) {
            canTap = true
            if (!activity.isFinishing) {
                stopIndicator(activity)
                activity.showAlertOfLayoutFile()
            }
            return
        }

        displayPhotobookPageView()
        // タックの許可
        canTap = true

        if (!activity.isFinishing) {
            stopIndicator(activity)
            saveHistoryAfter()
        } else {
            //activityが終了しているのでデータの再読み込み
            MyApp.photoBookData = PhotoBookData.getFromDefault(MyApp.applicationContext)!!
        }

        // Delete mode ends last, after the redraw.
        activity.finishObjectDeleteMode()
    }

/**
 * Delegate callback, forwarded to saveHistoryBefore.
 */
override fun saveHistoryBeforeFromDelete() {
    saveHistoryBefore()
}

/**
 * Removes a deleted element. Text and stamps go at once. A photo is removed on IO, the side's
 * layout switches to the first one listed for the remaining photo count, and the surviving
 * pictures are put back in order.
 */
override fun objectDeleted(target: ElementOnPage) {
    when (target.elementType) {
        ElementType.photo -> {
            val pagePosition = (target as PhotoElementView).pagePosition
            var layoutId = ""
            val supportFragmentManager = supportFragmentManager

            // The layout fragment is found by the tag the pager gives page 0, built with a new
            // adapter's makeFragmentName; the cast requires that page to be a
            // ContentPageLayoutTabFragment.
            val baseFragment: ViewPager = findViewById(R.id.select_view)

            val adapter =
                FooterTabAdapter(
                    supportFragmentManager,
                    this@ContentPageEditActivity as Context
                )

            val name = adapter.makeFragmentName(baseFragment.id, adapter.getItemId(0))

            val layoutTabFragment =
                supportFragmentManager.findFragmentByTag(name) as ContentPageLayoutTabFragment
            val layoutData = layoutTabFragment.viewModel!!.layoutData
            // Right-side photos use the right layouts; left and both use the left ones.
            val pagePositionPhotoElementFiles =
                if (pagePosition == PageSideType.right) {
                    layoutData.right
                } else {
                    layoutData.left
                }

            //写真レスポンス用の拡縮率を計算
            val radio: Float =
                editingPageView!!.frame.size.height / MyApp.photoBookData!!.bodySpreadPages.first!!.pixelSize.height.toFloat()
            // The page view is hidden while the spread reloads.
            editingPageView!!.removeFromSuperview()
            startIndicator(this@ContentPageEditActivity)
            GlobalScope.launch(Dispatchers.IO) {
                val copiedPhotoObjects = arrayListOf<PhotoElementView>()
                var photoCount = 0
                // The deleted photo is removed first, so the count excludes it: three photos on a
                // side give 2, and the category named with that count followed by 枚 is looked up.
                removePhotoElement(target)
                //枚数の合うlayoutを選択
                for (item in photoObjects) {
                    if (item.pagePosition == pagePosition) {
                        copiedPhotoObjects.add(item.clone())
                        photoCount += 1
                    }
                }
                for (layoutDataCategory in pagePositionPhotoElementFiles) {
                    if (layoutDataCategory.name == "${photoCount}枚") {
                        layoutId = layoutDataCategory.dataList.first!!.elementsDataId
                        break
                    }
                }
                /**
                 * データを更新
                 */
                if (layoutId != "") {
                    when (pagePosition) {
                        PageSideType.left ->
                            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.left =
                                layoutId
                        PageSideType.right ->
                            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.right =
                                layoutId
                        PageSideType.both ->
                        { // 両ページ
                            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.left =
                                layoutId
                            MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].elementsDataId.right =
                                layoutId
                        }
                        else ->
                        {}
                    }
                }

                MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].createElements(pagePosition)
                /**
                 * 貼付け処理
                 */
                var isError = false
                try {
                    setPageObjects(editingSpreadIndex)
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isError = true
                }

                if (!isError) {
                    for (item in photoObjects) {
                        if (item.pagePosition == pagePosition) {
                            if (copiedPhotoObjects.first != null){
                                item.copy(copiedPhotoObjects.first!!)
                                if (item.resizedPictureView != null) {
                                    item.resizedPictureView?.imageMatrix = Matrix()
                                    item.initAffineMatrix()
                                    item.resizedPictureView!!.imageMatrix.postScale(
                                        radio,
                                        radio
                                    )
                                    item.reloadCroppedImageView()
                                }
                                copiedPhotoObjects.removeFirst()
                            }
                        }
                    }
                    saveCurrentPage()
                }
                // The storage instance is closed on the IO thread before returning to the main
                // thread.
                IosRealm.close()
                withContext(Dispatchers.Main) {
                    objectDeletedOnMain(isError, this@ContentPageEditActivity)
                }
            }
        }
        ElementType.text -> {
            removeTextElement(target as TextElementView)
            // Text and stamp removal is synchronous, so tapping is re-enabled here. The photo path
            // re-enables it in objectDeletedOnMain once the background delete succeeds.
            canTap = true
        }
        ElementType.stamp -> {
            removeStampElement(target as StampElementView)
            canTap = true
        }
        else -> { // 何もしない
        }
    }

    // These run at once for every type, so for photos delete mode ends and the spread is marked
    // before the background work completes.
    saveHistoryAfter()
    finishObjectDeleteMode()
}

    /**
     * Like setLayoutOnMain, but delete mode is left alone, since objectDeleted already ended it.
     */
    private fun objectDeletedOnMain(isError: Boolean, activity: ContentPageEditActivity) {
        if (isError) {
            if (!activity.isFinishing) {
                stopIndicator(activity)
                activity.showAlertOfLayoutFile()
            }
            return
        }

        displayPhotobookPageView()
        // Taps come back after the delete, as its twin ObjectDeletedCompletion does.
        canTap = true

        if (!activity.isFinishing) {
            stopIndicator(activity)
            saveHistoryAfter()
        } else {
            //activityが終了しているのでデータの再読み込み
            MyApp.photoBookData = PhotoBookData.getFromDefault(MyApp.applicationContext)!!
        }
    }

    // レイアウトファイルの読み込みに失敗したときのアラート
    private fun showAlertOfLayoutFile() {
        Common.displayGotoHomeDialog(this, "画像の取得に失敗しました。", "もう一度お試しください。")
    }

    // 読み込み直したページを今の見開き・左右で表示する
    private fun displayPhotobookPageView() {
        // Same spread and side, so transitToPage only rebuilds the page view from the current
        // lists, with no animation.
        transitToPage(isLeftPage, editingSpreadIndex)
    }

    fun saveHistoryBefore()
    {
    }

    /**
     * Applies the first asset chosen in the picker to the frame at selectingObjectIndex[0], with
     * correction values set to 1, 3 and 3; an empty selection changes nothing beyond the done
     * flag.
     */
    fun selectionComplete()
    {
        didPressDoneButtonInPhotoEdit = true

        val assets = PhotoImagePickerActivity.selectedAssets
        if (assets.isEmpty()) {
            return
        }

        val photoElementView: PhotoElementView = photoObjects[selectingObjectIndex[0]]
        photoElementView.setPhotoAsset(assets.first())
        photoElementView.skinCorrect     = 1
        photoElementView.brightness      = 3
        photoElementView.tint            = 3

        val SpreadPageObjectViewWidth = editingPageView!!.frame.width
        val bodySpreadPageElement = MyApp.photoBookData!!.bodySpreadPages.first!! as BodySpreadPageElement
        // The picture is scaled by page-view width over the first spread's pixel width, e.g. 1391
        // / 4000 ≈ 0.348.
        val lastScale = SpreadPageObjectViewWidth / bodySpreadPageElement.pixelSize.width
        val imageMatrix = photoElementView.resizedPictureView!!.imageMatrix
        imageMatrix.postScale(lastScale, lastScale)
        // 複製を作ってから切り抜き画像を読み込み直し、元のviewへ反映する
        val newPhotoImageView = photoElementView.clone()
        newPhotoImageView.reloadCroppedImageView()

        photoElementView.copy(newPhotoImageView)

        startIndicator(this)

        // Saving files and rebuilding the page data run off the main thread. The indicator started
        // above stays up until finishSelectionComplete runs on the main thread, which happens
        // whether or not setPageObjects threw.
        GlobalScope.launch(Dispatchers.IO) {
            val tmp = FileUtils.getTmpPath()

            val cachePlainTextUuid = UUID.randomUUID().toString()
            // Each selection gets a new file under the album's resizedPicture folder in tmp, named
            // /temp/<spread>/<frame>_<uuid>.jpg, e.g. /temp/2/0_<uuid>.jpg.
            val cacheImageUuid = "/temp/$editingSpreadIndex/${selectingObjectIndex[0]}_$cachePlainTextUuid.jpg"
            val tmpCacheImageURL = File(tmp, "${MyApp.photoBookData!!.albumId}/resizedPicture$cacheImageUuid")
            FileUtils.saveImage(photoElementView.resizedPictureView!!.image!!, tmpCacheImageURL)
            photoElementView.setResizedPictureFileName(cacheImageUuid)

            // 補正画像の名前を生成し、tmpに保存
            val newCorrectionPictureName = photoElementView.createCorrectionPictureName()
            // The view must have a correction picture here; the !! throws otherwise.
            FileUtils.saveImage(photoElementView.correctionPicture!!, FileUtils.getCorrectionPictureURL(FileUtils.PhotobookSavePlace.tmp, albumId = photoElementView.albumId, newCorrectionPictureName))

            photoElementView.setCorrectionPictureFileName(newCorrectionPictureName)

            //１：ページの変更をElementsDataに保存
            val spreadPageObjectViewSize = editingPageView!!.frame.size
            val bodySpreadPageElement  = MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
            // Only the selected frame is written to the spread.
            bodySpreadPageElement.setPhotoElementWithScaling(selectingObjectIndex[0], photoObjects, spreadPageObjectViewSize, editingSpreadIndex, true, true)

            var failed = false
            try {
                // 画像表示viewの書き換え
                setPageObjects(editingSpreadIndex)
            } catch (e: Exception) {
                // A failure is logged and passed to finishSelectionComplete instead of crashing
                // the IO coroutine.
                CrashAnalysisUtils.logHandledException(e)
                failed = true
            }

            withContext(Dispatchers.Main) {
                finishSelectionComplete(Ref.BooleanRef().apply { element = failed }, this@ContentPageEditActivity)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Re-enabled for any result, cancelled ones included, so the next empty-frame tap can open
        // the picker.
        canClickChangePhotoButton = true

        // Only RESULT_OK results are applied; results without data are ignored.
        when(resultCode) {
            Activity.RESULT_OK -> {

                when(requestCode) {
                    // 写真の変更
                    1003 -> {
                        if (canCallSelectionCompleteFromOnActivityResult) {
                            selectionComplete()
                        }
                    }
                    // テキスト編集：
                    TEXT_EDIT_REQUEST -> {
                        if (resultData != null) {
                            if (canCallTextEditEndedFromOnActivityResult) {
                                textEditEnded(resultData)
                            } else {
                                resultIntent = resultData
                            }
                        }
                    }

                    PHOTO_EDIT_REQUEST -> {
                        if (resultData != null) {
                            if (canCallPhotoEditFinishedFromOnActivityResult){
                                photoEditFinished(resultData)
                            } else {
                                resultIntent = resultData
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
        Log.d("ContentPageEditActivity", "onCreateLoader")
        // The storage instance is closed on the main thread before the loader is built.
        IosRealm.close()
        return ContentPageEditOutputKanpakeImageFileAsyncTaskLoader(this)
    }

    /**
     * State is reset and the indicator dismissed first. A false result shows an error dialog
     * leading home; true or null opens the preview or the photobook edit screen with CLEAR_TOP and
     * finishes this one.
     */
    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean?) {
        Log.d("ContentPageEditActivity", "onLoadFinished")
        this.resetParam()
        dismissIndicator(this)

        if (data == false) {
            val okDialog = IosOkDialog(
                this,
                "アルバム作成中に\nエラーが発生しました。",
                "もう一度お試しください。",
                "OK"
            )
            okDialog.create()
            okDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                okDialog.dismiss()
                canTap = true
            }
            okDialog.show()
        } else {
            val intent: Intent
            if (isPreview) {
                intent = Intent(this, PhotobookPagePreviewActivity::class.java)
            } else {
                intent = Intent(this, PhotobookEditActivity::class.java)
                // Only the edit screen receives the changed flag.
                intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", true)
            }
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            startActivity(intent)
            finish()
        }
    }

    override fun onLoaderReset(loader: Loader<Boolean>) {
        Log.d("ContentPageEditActivity", "onLoaderReset")
        /* NOP */
    }

/**
 * Applies a photo edit result: either a new photo replaces the old one, or the same photo gets the
 * returned matrix and corrections; the element is then written to the spread and its file names
 * read back.
 */
fun photoEditFinished(intent: Intent) {
    didPressDoneButtonInPhotoEdit = true

    saveHistoryBefore()

    // A missing index falls back to frame 0.
    val photoObjectIndex = intent.getIntExtra(CommonData.PHOTO_EDIT_KEY_1, 0)
    val matrix = Matrix()
    // The matrix arrives as nine float values.
    matrix.setValues(intent.getFloatArrayExtra("PHOTO_EDIT_MATRIX"))
    val photoChanged = intent.getBooleanExtra("PHOTO_EDIT_PHOTO_CHANGED", false)
    val asset: PHAsset? = intent.getStringExtra("PHOTO_EDIT_ASSET")?.let { PHAsset.deserialize(it) }
    val skinCorrect = intent.getIntExtra("PHOTO_EDIT_SKIN", 0)
    val brightness = intent.getIntExtra("PHOTO_EDIT_BRIGHTNESS", 0)
    val tint = intent.getIntExtra("PHOTO_EDIT_TINT", 0)

    val photoElement = photoObjects[photoObjectIndex] as PhotoElementView
    var needToInitMatrix = true

    // A new photo replaces the old picture and skips matrix re-initialisation on reload; the same
    // photo has its position corrected and affine matrix reset before the returned matrix is
    // applied.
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

    // needToInitMatrix is passed as the second argument of the reload.
    photoElement.reloadCroppedImageView(false, needToInitMatrix, true)

    // データ更新
    val editingPageSize = editingPageView!!.frame.size
    val photoBookData = MyApp.photoBookData!!
    val spreadPage = photoBookData.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
    // Unlike saveCurrentPage's defaults, the first flag is true only when the photo was kept, and
    // the second is false.
    spreadPage.setPhotoElementWithScaling(
        photoObjectIndex, photoObjects, editingPageSize, editingSpreadIndex, !photoChanged, false
    )

    // トリミング画像のファイル名をPhotoElementViewに記録
    val photoBookData1 = MyApp.photoBookData!!
    val spreadPage1 = photoBookData1.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
    // File names are read back from the spread element at the same index; a null name leaves the
    // view as it is.
    val resizedPictureFileName = (spreadPage1.photoElements[photoObjectIndex] as PhotoElementData).resizedPictureFileName
    if (resizedPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).setResizedPictureFileName(resizedPictureFileName)
    }

    // 補正画像のファイル名をPhotoElementViewに記録
    val photoBookData2 = MyApp.photoBookData!!
    val spreadPage2 = photoBookData2.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
    val correctionPictureFileName = (spreadPage2.photoElements[photoObjectIndex] as PhotoElementData).correctionPictureFileName
    if (correctionPictureFileName != null) {
        (photoObjects[photoObjectIndex] as PhotoElementView).setCorrectionPictureFileName(correctionPictureFileName)
    }

    saveHistoryAfter()
}

internal fun textEditEnded(intent: Intent) {
    /* Textの編集終了 */
    // 履歴保存
    saveHistoryBefore()

    // Extraデータを取得する
    val index = intent.getIntExtra(CommonData.TEXT_EDIT_KEY, 0)

    // A missing text extra becomes an empty string, which marks the box as default text below.
    var text = intent.getStringExtra("TEXT_EDIT_TEXT")
    val fontStr = intent.getStringExtra("TEXT_EDIT_FONT")
    val fontSizeStr = intent.getStringExtra("TEXT_EDIT_SIZE")
    val fontColorStr = intent.getStringExtra("TEXT_EDIT_COLOR")
    val alignValue = intent.getIntExtra("TEXT_EDIT_ALIGN", 0)

    // Textを設定する
    if (text == null) {
        text = ""
    }

    val font = FixedFont.fromString(fontStr)
    val fontSize = FontSizeType.fromString(fontSizeStr)
    val fontColor = FixedTextColor.fromString(fontColorStr)
    val align = getNSTextAlignment(alignValue)
    val textView = textObjects[index] as TextElementView
    // Empty text sets isDefaultText true; any other text sets it false.
    if(text == ""){
        textView.setText("")
        textView.isDefaultText = true
    }else {
        textView.setText(text)
        textView.isDefaultText = false
    }
    textView.fontIdentifier = font
    textView.fontSize = fontSize
    // getNSTextAlignment must map the value; the !! throws otherwise.
    textView.textAlignment = align!!.value
    textView.textColorIdentifier = fontColor

    textView.fontReload()

    val baseSize = editingPageView!!.frame.size
    // All text elements of the spread are written, not only the edited one.
    MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setTextElementsWithScaling(textObjects, baseSize)
    // 更新したデータを保存する
    saveHistoryAfter()
}
}
