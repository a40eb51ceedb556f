package jp.co.synorio.digipriphotobook.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.loader.app.LoaderManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UIRotateGestureRecognizer
import jp.co.synorio.digipriphotobook.adapter.FooterTabAdapter
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.HelpButton
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageData
import jp.co.synorio.digipriphotobook.commonUtil.getFirst
import jp.co.synorio.digipriphotobook.commonUtil.pageSizeData
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel
import jp.co.synorio.digipriphotobook.viewModel.PageStampViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentPageEditActivity : BaseActivity(),
    ObjectDeleteButtonDelegate, LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {

    private var editMargin = 0f
    private var editingPageIndex = 0
    private var editingPageView: EditingPageView? = null
    private var editingPageViewLayout: FrameLayout? = null
    private var editingPageViewSize: CGSize? = null
    private var editingSpreadIndex = 0
    private var isGlobalVariableNull = false
    internal var isPhotoBookEditChanged = false
    internal var isPreview = false
    private var isReload = false
    internal var pageLayoutViewModel: PageLayoutViewModel? = null
    private var pageStampViewModel: PageStampViewModel? = null
    private var savedInstanceState: Bundle? = null
    private var selectTabLayout: TabLayout? = null
    private var selectViewPager: ViewPager? = null
    internal var isLeftPage = true
    private var selectingObjectIndex = ArrayList<Int>()
    internal var beforeEditPages = ArrayList<SpreadPageData>()
    private val backgroundView = UIImageView()

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("", "ContentPageEditActivity onCreate")
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_page_edit)

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

        canDisplayPhotobookEdit = true

        if (savedInstanceState == null) {
            isReload = intent.getBooleanExtra("IS_RELOAD", false)
        }
        this.savedInstanceState = savedInstanceState

        isPhotoBookEditChanged = intent.getBooleanExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        isPreview = intent.getBooleanExtra("PHOTO_BOOK_IS_PREVIEW", false)

        if (isReload) {
            editedSpreadIndex = intent.getIntegerArrayListExtra("EDITED_SPREAD_INDEX")!!
        }

        pageLayoutViewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory)
            .get(PageLayoutViewModel::class.java)
        pageLayoutViewModel?.initialize()
        pageStampViewModel = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory)
            .get(PageStampViewModel::class.java)



        // Without photo book data or at least one body spread, nothing here can be laid out. Setup
        // stops after the dialog, and its OK button returns to the home screen.
        if (MyApp.photoBookData == null || getFirst(MyApp.photoBookData!!.bodySpreadPages) == null) {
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

        // Any selection value that is still unset is filled in from the loaded photo book data, so
        // the tab setup and sizing below have values to read.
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

        // This re-check guards the `cource!!` used by the tab adapter below. It repeats the error
        // path from the first check.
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

        val fragmentAdapter = FooterTabAdapter(supportFragmentManager, this)
        fragmentAdapter.setTabTitles(MyApp.photoBookSelectionValue.cource!!)
        selectViewPager = findViewById(R.id.select_view)
        selectViewPager?.adapter = fragmentAdapter

        // 正式なTab部分のセット
        selectTabLayout = findViewById(R.id.select_tab)
        selectTabLayout?.setupWithViewPager(selectViewPager)

        // 楽々フォトブックの場合はテキストをタップさせない
        val course = MyApp.photoBookSelectionValue.cource
        // Tab 1 is disabled for the rakuraku course, so its content cannot be opened by tapping.
        if (course == Cource.rakuraku) {
            selectTabLayout?.getTabAt(1)?.view?.isEnabled = false
        }

        val optmpageChangeListener = PageChangeListener(
            fragmentAdapter,
            selectViewPager!!,
            this
        )
        selectViewPager?.addOnPageChangeListener(optmpageChangeListener)
        // The first page selection is posted instead of called directly. That way it runs after
        // the ViewPager and tabs are attached, because addOnPageChangeListener does not fire for
        // the initial page.
        selectViewPager?.post(){
            optmpageChangeListener.onPageSelected(0)
        }

        // 大枠のレイアウトにディセレクトタップ可能な背景を置く
        val pagePreviewOuterFrame =
            findViewById<FrameLayout>(R.id.preview_outer_frame)
        val backgroundViewLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The outer frame is twice the screen width so it can hold a full spread, and it is 53% of
        // the screen height.
        val width = getScreenWidth().toInt() * 2
        val height = (getScreenHeight() * 0.53f).toInt()

        backgroundViewLayoutParams.width = width
        backgroundViewLayoutParams.height = height
        pagePreviewOuterFrame.layoutParams = backgroundViewLayoutParams
        pagePreviewOuterFrame.addView(backgroundView)
        backgroundView.setSuperLayout(pagePreviewOuterFrame)

        // The background view takes the deselect tap and the rotate gesture, so these act even
        // when the touch is not on an object.
        backgroundView.addGestureRecognizer(makeRecogDeselect())
        val recognizer = UIRotateGestureRecognizer(this) { sender: UIRotateGestureRecognizer ->
            stampRotate(
                sender
            )
        }
        backgroundView.addGestureRecognizer(recognizer)

        //前の画面で選択されていたオブジェクトのインデックス
        if (editingPageIndex == 0)
            editingPageIndex = intent.getIntExtra("pageNo", 0)
        // A restored state takes precedence over the intent extras. The saved page index and
        // selected object replace whatever the intent supplied, and only one selected object index
        // is restored.
        if (savedInstanceState != null) {
            editingPageIndex = savedInstanceState
                .getInt(EDITING_PAGE_INDEX)
            selectingObjectIndex = arrayListOf(savedInstanceState
                .getInt(SELECTING_OBJECT_INDEX))
        } else {
            // A value of -1 means nothing was selected on the previous screen. In that case
            // selectingObjectIndex stays empty rather than holding a bogus index.
            val selectedIndex = intent.getIntExtra(SELECTING_OBJECT_INDEX, -1)
            if (selectedIndex != -1) {
                selectingObjectIndex = arrayListOf(selectedIndex)
            }
        }
        // Each spread holds two pages, so the page index maps to a spread by halving and to a side
        // by parity. For example, page 5 gives spread 2 and, being odd, the right page.
        editingSpreadIndex = editingPageIndex / 2
        isLeftPage = editingPageIndex % 2 == 0

        editingPageViewLayout = FrameLayout(this)
        pagePreviewOuterFrame.addView(editingPageViewLayout)

        val firstPaperSize = pageSizeData(
            getFirst(MyApp.photoBookData!!.bodySpreadPages)!!.pixelSize.width,
            getFirst(MyApp.photoBookData!!.bodySpreadPages)!!.pixelSize.height,
            getFirst(MyApp.photoBookData!!.bodySpreadPages)!!.trimmingPosition
        )
        // The edit view is 1.7 screen widths wide, and its height follows the aspect ratio of the
        // first body spread. If that height would exceed screen height / 2.3, both sides are
        // scaled by the same factor, so the aspect ratio is kept.
        var editingPageViewWidth =
            getScreenWidth() * 1.7f
        var editingPageViewHeight =
            getScreenWidth() * 1.7f *
                    firstPaperSize.height / firstPaperSize.width
        if (editingPageViewHeight > getScreenHeight() / 2.3f) {
            val diff = getScreenHeight() / 2.3f / editingPageViewHeight
            editingPageViewWidth *= diff
            editingPageViewHeight *= diff
        }
        // editMargin is half the width lost by that shrink. It centres the scaled spread inside
        // the original 1.7-width box and is 0 when no shrink happened.
        editMargin = (getScreenWidth() * 1.7 - editingPageViewWidth).toFloat() / 2
        editingPageViewSize = CGSize(editingPageViewWidth,
            editingPageViewHeight)

        // The frame starts at an extra 0.1 screen widths from the left, added to the centring
        // margin.
        val editingFrame = CGRect(editMargin + getScreenWidth() * 0.1f,
            getEditTop(), editingPageViewWidth, editingPageViewHeight)

        editingPageView = EditingPageView(this, editingPageViewLayout!!,
            editingFrame, firstPaperSize, editable = false)
        //引き継いだ一時データリスト（編集中）を大枠の呼び出し前に描画しない
        editingPageView!!.removeFromSuperview()

        //右ページの場合は見開きを左にずらして表示
        if (!isLeftPage) {
            // Shifting the layout left by 0.9 screen widths brings the right half of the spread
            // into view when the edited page is a right page.
            editingPageViewLayout?.translationX = -getScreenWidth() * 0.9f
        }

        SetPageTransButton() //下部のページ移動ボタンセット

        pageLayoutViewModel!!.isLeft().value = isLeftPage

        addRecogPaging(backgroundView) //ページ移動ジェスチャ登録

        reloadPageNumberLabel()

        // 完了ボタンを押して、onActivityResultから再びこの Activity が呼び出されたなら各種リスナーを呼ぶ必要はないのでフラグを false に戻す
        if (PhotoImagePickerActivity.hasTappedDoneButton) {
            // 次のリクエストのためにフラグを false に戻す
            PhotoImagePickerActivity.hasTappedDoneButton = false
            canCallSelectionCompleteFromOnActivityResult = false
        } else if (PhotoEditActivity.hasTappedDoneButton) {
            PhotoEditActivity.hasTappedDoneButton = false
            canCallPhotoEditFinishedFromOnActivityResult = false
        } else if (TextEditViewActivity.hasTappedDoneButton) {
            TextEditViewActivity.hasTappedDoneButton = false
            canCallTextEditEndedFromOnActivityResult = false
        }

        // リロードの場合は保存済みの編集前ページを読み込む
        if (isReload) {
            startIndicator(this)
            GlobalScope.launch(Dispatchers.IO) {
                val isError = Ref.BooleanRef()
                val savedFile = FileUtils.beforeEditPagesFile
                // When the file is missing, lines stays empty, but setPageObjects is still
                // attempted.
                if (!FileUtils.existsPath(savedFile)) {
                    isError.element = true
                }

                var lines = arrayOf<String>()
                if (!isError.element) {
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
                withContext(Dispatchers.Main) {
                    showLoadedPages(
                        isError,
                        this@ContentPageEditActivity,
                        lines
                    )
                }
            }
            return
        }

        // 状態復元時は編集前データを作成しない
        if (savedInstanceState != null) {
            return
        }
        startIndicator(this)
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
                showCreatedPages(
                    isError,
                    this@ContentPageEditActivity
                )
            }
        }
    }

    companion object {

        private const val SELECTING_OBJECT_INDEX = "SELECTING_OBJECT_INDEX"
        private const val EDITING_PAGE_INDEX = "EDITING_PAGE_INDEX"
        /**
         * These are companion state and persist across activity instances. editedSpreadIndex is
         * replaced from the intent on reload, and the done flags are reset in onCreate.
         */
        var editedSpreadIndex = ArrayList<Int>()
        var canDisplayPhotobookEdit = true

        // onActivityResult から各種完了処理を呼んでよいかのフラグ
        internal var canCallSelectionCompleteFromOnActivityResult = true
        internal var canCallPhotoEditFinishedFromOnActivityResult = true
        internal var canCallTextEditEndedFromOnActivityResult = true
    }
}
