/*
 * Builds and runs the photobook overview screen: a scrollable column with the cover block on top
 * and the body pages laid out two per row as spreads. Each block has pencil buttons that open the
 * cover or page editors. setupCoverImage must run before setupBodyImage, because it reads the
 * Realm size entry for the book and fills the paper sizes, trimming, view sizes and starting pageY
 * that the body layout uses. Cover and body kanpake images are loaded on IO coroutines and handed
 * back on the main thread. A long-press on a page, or on a double-page row, starts a drag that
 * onDrag tracks against per-page hit rectangles to auto-scroll, highlight the target and finally
 * swap content in MyApp.photoBookData. The affected spreads then get their kanpake regenerated,
 * while the shared canTap flag blocks repeated taps.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.DragEvent
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

import java.io.File
import java.util.Timer
import kotlin.concurrent.schedule
import kotlin.math.floor

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.HelpButton
import jp.co.synorio.digipriphotobook.commonControl.HelpDialog
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.AppColor
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.KanpakeCreatingException
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.dp
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.getHelpDialogHeight
import jp.co.synorio.digipriphotobook.commonUtil.print
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.bodyPaperSize
import jp.co.synorio.digipriphotobook.model.coverPaperSize
import jp.co.synorio.digipriphotobook.model.photoElementsDataElem
import jp.co.synorio.digipriphotobook.model.sizeListElem
import jp.co.synorio.digipriphotobook.model.textElementsDataElem
import jp.co.synorio.digipriphotobook.model.trimming
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as the drag listener of the scroll view in viewDidLoad, so every DragEvent of a
 * page or spread drag reaches onDrag with coordinates relative to that scroll view.
 */
class PhotobookEditActivity: BaseActivity(), View.OnDragListener {

    /**
     * Receives the cover kanpake bitmap and is sized in setupCoverImage to 90% of the screen
     * width. It is internal rather than private, so other code in the same module can reach it.
     */
    internal lateinit var coverImageView: ImageView
    /**
     * Pixel size of the cover view, fixed once by setupCoverImage and reused for the cover kanpake
     * request size, the spine line offsets and the trimming bands.
     */
    private var coverImageViewWidth: Int = 0
    private var coverImageViewHeight: Int = 0
    /**
     * One white ConstraintLayout per body row, in row order; all of them turn gray when a drag
     * starts and go back to white when it ends.
     */
    internal var bodyPageCentralLayoutList: ArrayList<ConstraintLayout> = arrayListOf()
    /**
     * Gray overlays over the cover during a drag. Only the cover's overlay is ever added here; the
     * cover has no hit rectangle, so it is dimmed but never accepts a drop.
     */
    private var draggingBackgroundList: ArrayList<View> = arrayListOf()
    /**
     * One gray overlay per body page in page order, made visible only between ACTION_DRAG_STARTED
     * and ACTION_DRAG_ENDED.
     */
    private var bodyPageDraggingBackgroundList: ArrayList<View> = arrayListOf()
    /**
     * One ImageView per body page, indexed by page number minus one; insertImage and
     * getBodyKanpakeImage depend on that indexing. It holds the same views in the same order as
     * bodyPageList.
     */
    internal var bodyImageViewList: ArrayList<ImageView> = arrayListOf()
    /**
     * Every pencil button, the cover's first and then one per body page; all are hidden while a
     * drag runs and shown again when it ends.
     */
    private var editButtonList: ArrayList<Button> = arrayListOf()
    /**
     * Directory albumId/fullImage under the tmp photobook root that createKanpake writes into; it
     * stays empty until viewDidLoad sets it.
     */
    private var kanpakeDir: String = ""
    /**
     * Unsaved-changes flag. It is restored from saved state or from the launch intent, forwarded
     * as PHOTO_BOOK_EDIT_IS_CHANGED to the design, page-count, cover and page editors, and checked
     * by the back button before leaving.
     */
    internal var isChanged: Boolean = false

    /**
     * Label text size. The cover labels apply it explicitly as dip, while the page numbers assign
     * it through textSize, which the platform reads as sp.
     */
    private val labelHeight = 14f
    /**
     * Height of every label row; it is also part of the pageY step between body rows, so changing
     * it moves the hit rectangles too.
     */
    private val labelLinearLayoutHeight = 22.dp
    private val editButtonSideLength = 70.dp
    /**
     * Top margin of each body row; it is added into pageY as well, so the hit rectangles follow
     * the laid-out rows.
     */
    private val pageCentralImageViewMarginTop = 30.dp

    /**
     * Size in pixels of a whole body row (two pages). It is null until setupCoverImage computes
     * it, and setupBodyImage dereferences it with !!, so that call order must hold.
     */
    internal var pageCentralImageViewWidth: Int? = null
    internal var pageCentralImageViewHeight: Int? = null
    /**
     * Size of a single page view: half the row width and the full row height. getBodyKanpakeImage
     * scales every loaded bitmap to exactly this size.
     */
    internal var bodyImageViewWidth: Int? = null
    internal var bodyImageViewHeight: Int? = null

    /**
     * Body paper size and trimming from the Realm size entry, stored by setupCoverImage for the
     * trimming bands that setupBodyImage draws.
     */
    private var bodyPaperSizeWidth: Int? = null
    private var bodyPaperSizeHeight: Int? = null
    private var bodyTrimming: trimming? = null

    /**
     * Last page number hovered during a drag. A change of this value lowers the previous highlight
     * before the new page is raised.
     */
    private var currentCanDropPageNo: Int? = null
    /**
     * One-based page number of the drag source. A single-page drag stores that page. A spread drag
     * stores the pageIndex of the row's right page, which equals the row's left page number.
     */
    private var dragPageNo: Int? = null
    /**
     * Running top edge, in scroll content coordinates, of the next body row. It is seeded at the
     * end of setupCoverImage and advanced after each right page in setupBodyImage.
     */
    private var pageY: Int = 0

    /**
     * Repeating auto-scroll timers for the top and bottom edge zones. At most one of each exists,
     * because onDrag creates one only while the field is null; stopAutoScroll cancels and nulls
     * both.
     */
    private var topTimer: Timer? = null
    private var bottomTimer: Timer? = null
    /**
     * Assigned in viewDidLoad after the layout is built; ACTION_DROP reads its scrollY to convert
     * the drop point into content coordinates.
     */
    private lateinit var scrollView: ScrollView

    private var draggingBackground: View? = null

    /**
     * Hit rectangle of each body page, at index page number minus one, in scroll content
     * coordinates; getDropPageNo returns the first one that contains a point.
     */
    private val bodyPageRectList: MutableList<Rect> = mutableListOf()

    /**
     * Same page views as bodyImageViewList, used to raise the hovered page and its partner with
     * translationZ.
     */
    private var bodyPageList: ArrayList<ImageView> = arrayListOf()
    /**
     * Views currently raised to translationZ 100. Each one is set back to 0 before its reference
     * is replaced or cleared, so no page stays lifted after the drag moves on.
     */
    private var dropPageView: View? = null
    private var dropAdjacentPageView: View? = null

    /**
     * Set by pageSwap and mihirakiPageSwap during ACTION_DROP. ACTION_DRAG_ENDED then clears this
     * flag instead of re-enabling taps, leaving canTap false.
     */
    private var isSwap: Boolean = false

    /**
     * Gray 128 at alpha 178 of 255, about 70% opacity; used for the overlays and the row
     * backgrounds while dragging.
     */
    private val draggingBackgroundColor = Color.argb(178,128,128,128)

    /**
     * Trimming bands of all body rows. ACTION_DRAG_ENDED makes all of them visible again after a
     * spread drag has hidden some.
     */
    private var bodyClipViewList: ArrayList<View> = arrayListOf()

    companion object {
        // Shared by all instances. gotoBodyPageEdit stores the scroll position here before
        // leaving, saved state can restore it, and viewDidLoad scrolls to it once and then resets
        // it to 0.
        var scrollY: Int = 0
    }

    /**
     * Copied from ContentPageEditActivity in onCreate. When it is false the screen builds nothing,
     * and the other lifecycle overrides except onResume return early.
     */
    private var canDisplayPhotobookEdit = true // 画面に遷移
    /**
     * Tap guard. Handlers run only when it is true and clear it first. onResume, the dialog's
     * cancel button, the help button and a drag end without a swap set it back.
     */
    internal var canTap: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads the shared display flag before anything else. When that flag is false it is reset
        // to true for the next launch, and onCreate returns before setContentView, leaving this
        // activity without a layout.
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookEditActivity onCreate")

        Log.d("PhotobookEditActivity", "onCreate")

        super.onCreate(savedInstanceState)

        canDisplayPhotobookEdit = ContentPageEditActivity.canDisplayPhotobookEdit

        if (!canDisplayPhotobookEdit) {
            ContentPageEditActivity.canDisplayPhotobookEdit = true
            return
        }

        setContentView(R.layout.activity_photobook_edit)

        // Saved state wins over the intent: after recreation, isChanged and the shared scrollY
        // come from the bundle. On a fresh start only isChanged is read from the intent, and
        // scrollY keeps whatever value the companion holds.
        if (savedInstanceState != null) {
            isChanged = savedInstanceState.getBoolean("IS_CHANGED")
            scrollY = savedInstanceState.getInt("SCROLL_Y")
        } else {
            isChanged = intent.getBooleanExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        }

        findViewById<ImageView>(R.id.back).setOnClickListener{
            backButtonTapped()
        }

        findViewById<HelpButton>(R.id.helpButton).setOnClickListener {
            helpButtonTapped()
        }
    }

    override fun onResume() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookEditActivity onResume")

        super.onResume()

        // Re-enables taps whenever the screen comes back to the foreground, undoing the guard set
        // by the handler that navigated away.
        canTap = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // 表示不可の場合は退避しない
        if (!canDisplayPhotobookEdit) {
            return
        }

        // These keys must match the ones onCreate reads back.
        outState.putBoolean("IS_CHANGED", isChanged)
        outState.putInt("SCROLL_Y", scrollY)
    }

    override fun viewDidLoad() {
        // Overrides the BaseActivity hook that builds the screen. It returns early when display is
        // disabled, or when the shared photobook data is missing.
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookEditActivity viewDidLoad")

        Log.d("PhotobookEditActivity", "viewDidLoad")

        if (!canDisplayPhotobookEdit) {
            // 表示不可の場合は画面の作成を行わない
            return
        }

        // Without photobook data nothing can be laid out, so an OK dialog sends the user to the
        // home screen instead.
        if (MyApp.photoBookData == null) {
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

        with(MyApp.photoBookData!!) {
            // The kanpake directory is albumId/fullImage under the tmp photobook root;
            // createKanpake writes into it after page swaps.
            kanpakeDir = File(
                FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.tmp).absolutePath,
                "$albumId/fullImage/"
            ).absolutePath
        }

        // Order matters. setupCoverImage fills the paper sizes, view sizes and pageY that
        // setupBodyImage reads. fetchKanpake requests the cover bitmap at the cover size computed
        // first.
        setupChangeButton()
        setupCoverImage()
        setupBodyImage()
        fetchKanpake()
        setupBottomNavigationBar()

        // スクロール処理
        scrollView = findViewById<ScrollView>(R.id.scroll_view).apply {
            setOnDragListener(this@PhotobookEditActivity)
            // post defers the scroll past the current setup pass, so it runs after the freshly
            // added rows are in the view tree. The value is then reset, so a later fresh visit
            // starts at the top.
            post {
                scrollTo(0, PhotobookEditActivity.scrollY)
                PhotobookEditActivity.scrollY = 0 // 初期化
            }
        }

        draggingBackground = View(this)

        // Realmインスタンスを閉じる
        IosRealm.close()
    }

    override fun onDestroy() {
        // Drops the image drawables and the view references held in fields, so their bitmaps are
        // not kept alive by these lists.
        super.onDestroy()

        if (!canDisplayPhotobookEdit) {
            // 表示不可の場合は何もしない
            return
        }

        // Viewの解放
        bodyClipViewList = arrayListOf()

        bodyImageViewList.forEachIndexed { index, imageView ->
            // ImageViewの参照解除
            imageView.setImageDrawable(null)
        }
        bodyImageViewList = arrayListOf()

        // Viewの解放
        draggingBackground = null
        dropPageView = null
        dropAdjacentPageView = null
    }

    /**
     * デザイン変更ボタンセットアップ
     */
    private fun setupChangeButton() {
        // Opens design selection for the cover design, not as a preview, and carries isChanged
        // along. CLEAR_TOP removes activities above an existing DesignSelectActivity in the task.
        findViewById<Button>(R.id.chagne_design_button).setOnClickListener{
            if (canTap) {
                canTap = false
                Log.d("debug", "デザイン選択へ遷移")

                val intent = Intent(this, DesignSelectActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("DESIGN_SELECT_IS_CHANGED_KEY", true)
                intent.putExtra("DESIGN_SELECT_IS_COVER_KEY", true)
                intent.putExtra("DESIGN_SELECT_IS_PREVIEW_KEY", false)
                intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", isChanged)
                startActivity(intent, null)
            }
        }

        findViewById<Button>(R.id.change_page_count_button).apply {
            val pageCount = MyApp.photoBookData!!.pageCount

            // Shows the current page count in gray followed by the action label;
            // FROM_HTML_MODE_COMPACT parses the font tag.
            text = HtmlCompat.fromHtml("<font color=#a9a9a9>${pageCount}ページ　|　</font>変更", HtmlCompat.FROM_HTML_MODE_COMPACT)

            setOnClickListener {
                if (canTap) {
                    canTap = false
                    Log.d("debug", "ページ選択へ遷移")

                    val intent = Intent(this@PhotobookEditActivity, PageCountSelectActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("PAGE_COUNT_SELECT_IS_CHANGED_KEY", true)
                    intent.putExtra("PAGE_COUNT_SELECT_IS_PREVIEW_KEY", false)
                    intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", isChanged)
                    startActivity(intent, null)
                }
            }
        }
    }

    /**
     * 表紙イメージセットアップ
     */
    private fun setupCoverImage() {
        // Looks up the cover paper for the book's sizeCode and pageCount, and the body paper for
        // its sizeCode, then derives every on-screen size from the screen width.
        var coverPaperSize: coverPaperSize? = null
        var bodyPaper: bodyPaperSize? = null
        var trimming: trimming? = null

        MyApp.photoBookData!!.apply {
            Log.d("paramSizeCode", sizeCode)
            Log.d("paramPageCount", pageCount.toString())

            // The size entry is chosen by sizeCode and its page-count entry by pageCount; each
            // lookup expects a matching record.
            Common.realm.where(sizeListElem::class.java).findAll().run {
                this.first { it.sizeCode == sizeCode }
                    .pageCountList.filter { it.pageCount == pageCount }.first().run {
                        coverPaperSize = this.coverPaperSize!!
                    }
            }
        }

        // Worked example: a screen 1080 px wide gives a cover view 972 px wide. For a cover paper
        // of 2000 by 1000 units, the height is 972 * 1000 / 2000 = 486, with integer division
        // truncating.
        val screenSize = screenSize
        Log.d("screenSize.x", screenSize.x.toString())
        Log.d("screenSize.y", screenSize.y.toString())

        // 表紙の幅を画面幅から計算
        coverImageViewWidth = screenSize.x * 90 / 100
        // 表紙の高さを計算
        coverImageViewHeight = coverImageViewWidth * coverPaperSize!!.height / coverPaperSize!!.width
        Log.d("coverImageViewWidth", coverImageViewWidth.toString())
        Log.d("coverImageViewHeight", coverImageViewHeight.toString())

        MyApp.photoBookData!!.apply {

            Common.realm.where(sizeListElem::class.java).findAll().run {
                this.first { it.sizeCode == sizeCode }.run {
                    bodyPaper = bodyPaperSize!!
                    bodyPaperSizeWidth = bodyPaper!!.width
                    bodyPaperSizeHeight = bodyPaper!!.height
                    trimming = bodyPaper!!.trimming
                    bodyTrimming = trimming
                }
            }
        }

        // 本文の幅を計算
        pageCentralImageViewWidth = bodyPaper!!.width * coverImageViewWidth / coverPaperSize!!.width
        // The body row uses the same scale as the cover: bodyPaper.width * coverWidth /
        // coverPaper.width. With a 1000 by 1400 body paper and the cover above, the row is 1000 *
        // 972 / 2000 = 486 px wide and 486 * 1400 / 1000 = 680 px tall, so each page view is 243
        // by 680.
        pageCentralImageViewHeight = pageCentralImageViewWidth!! * bodyPaper!!.height / bodyPaper!!.width
        Log.d("bodyImageViewWidth", pageCentralImageViewWidth.toString())
        Log.d("bodyImageViewHeight", pageCentralImageViewHeight.toString())

        // 表紙イメージのViewを生成
        coverImageView = ImageView(this).apply {
            id = View.generateViewId()
            setBackgroundColor(Color.WHITE)
            layoutParams = LinearLayout.LayoutParams(
                coverImageViewWidth,
                coverImageViewHeight)
        }

        // All generated views go into this vertical container in order: the cover block, its label
        // row, then each body row followed by its label row.
        val linearLayout: LinearLayout = findViewById(R.id.linear_layout)

        linearLayout.apply {
            // 表紙の背景のConstraintLayout
            val coverBackgroundLayout = ConstraintLayout(this@PhotobookEditActivity).apply {
                id = View.generateViewId()
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            }

            // The cover block is a ConstraintLayout, so the pencil button, overlay, spine lines
            // and trimming bands can be pinned over the cover image.
            addView(coverBackgroundLayout)

            coverBackgroundLayout.addView(coverImageView)

            // 鉛筆アイコン
            Button(this@PhotobookEditActivity).apply {
                // Pinned to the top-right corner by two separate ConstraintSet passes. Each pass
                // clones the current constraints first, so the earlier connection is kept.
                editButtonList.add(this)
                id = View.generateViewId()
                layoutParams = LinearLayout.LayoutParams(
                    editButtonSideLength,
                    editButtonSideLength)
                background = ResourcesCompat.getDrawable(resources, R.drawable.pencil, null)
                text = "編集"
                coverBackgroundLayout.addView(this)
                // 表紙イメージ上部に鉛筆アイコン配置
                ConstraintSet().run {
                    clone(coverBackgroundLayout)
                    connect(id, ConstraintSet.TOP, coverBackgroundLayout.id, ConstraintSet.TOP)
                    applyTo(coverBackgroundLayout)
                }

                // 鉛筆アイコン横配置
                ConstraintSet().run {
                    clone(coverBackgroundLayout)
                    connect(id, ConstraintSet.RIGHT, coverBackgroundLayout.id, ConstraintSet.RIGHT)
                    applyTo(coverBackgroundLayout)
                }

                setOnClickListener {
                    // Resets the done flags of the picker, photo and text editors before opening
                    // the cover editor.
                    if (canTap) {
                        canTap = false
                        Log.d("", "【debug】表紙編集へ遷移")

                        PhotoImagePickerActivity.hasTappedDoneButton = false
                        PhotoEditActivity.hasTappedDoneButton = false
                        TextEditViewActivity.hasTappedDoneButton = false

                        val intent = Intent(this@PhotobookEditActivity, CoverPageEditActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", isChanged)
                        startActivity(intent)
                    }
                }
            }

            // 表紙のグレーView
            View(this@PhotobookEditActivity).apply {
                // Gray overlay the size of the cover, hidden until a drag starts; onDrag reaches
                // it through draggingBackgroundList.
                id = View.generateViewId()
                setBackgroundColor(draggingBackgroundColor)
                visibility = View.INVISIBLE
                layoutParams = LinearLayout.LayoutParams(
                    coverImageViewWidth,
                    coverImageViewHeight
                )

                coverBackgroundLayout.addView(this)
                ConstraintSet().run {
                    clone(coverBackgroundLayout)
                    connect(id, ConstraintSet.LEFT, coverBackgroundLayout.id, ConstraintSet.LEFT)
                    applyTo(coverBackgroundLayout)
                }

                draggingBackgroundList.add(this)
            }

            // 表紙ラベルのTextView生成
            val coverTextView = TextView(this@PhotobookEditActivity)
            val backTextView = TextView(this@PhotobookEditActivity)

            // Each label takes half the cover width. The back-cover label is added first, so it
            // sits on the left half and the front-cover label on the right.
            val textViewLayoutParams = LinearLayout.LayoutParams(
                coverImageViewWidth / 2,
                labelLinearLayoutHeight)

            coverTextView.apply {
                text = "表紙"
                setTextColor(Color.GRAY)
                layoutParams = textViewLayoutParams
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelHeight)
                gravity = Gravity.CENTER
            }

            backTextView.apply {
                text = "裏表紙"
                setTextColor(Color.GRAY)
                layoutParams = textViewLayoutParams
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, labelHeight)
                gravity = Gravity.CENTER
            }

            // ラベルを表裏配置
            LinearLayout(this@PhotobookEditActivity).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    coverImageViewWidth,
                    labelLinearLayoutHeight)

                // The label row goes into the outer column right after the cover block, not inside
                // it.
                linearLayout.addView(this)

                addView(backTextView)
                addView(coverTextView)
            }

            // 左の背表紙ライン
            View(this@PhotobookEditActivity).apply {
                id = View.generateViewId()
                layoutParams = LinearLayout.LayoutParams(
                    1.dp,
                    coverImageViewHeight
                )
                setBackgroundColor(Color.BLACK)
                coverBackgroundLayout.addView(this)

                // 左の背表紙ラインの位置
                ConstraintSet().run {
                    // The spine offset scales the paper coordinate: coverWidth * spineLeftX /
                    // paperWidth. With a 972 px cover on 2000 paper units, a spineLeftX of 980
                    // gives a margin of 476 px.
                    clone(coverBackgroundLayout)
                    connect(id, ConstraintSet.LEFT, coverBackgroundLayout.id, ConstraintSet.LEFT,
                        (coverImageViewWidth.toDouble() * coverPaperSize!!.spineLeftX / coverPaperSize!!.width).toInt())
                    applyTo(coverBackgroundLayout)
                }
            }

            // 右の背表紙ライン
            View(this@PhotobookEditActivity).apply {
                id = View.generateViewId()
                layoutParams = LinearLayout.LayoutParams(
                    1.dp,
                    coverImageViewHeight
                )
                setBackgroundColor(Color.BLACK)
                coverBackgroundLayout.addView(this)

                // 右の背表紙ラインの位置
                ConstraintSet().run {
                    // Same scaling for spineRightX. Both lines are anchored to the left edge with
                    // a margin, not to the right edge.
                    clone(coverBackgroundLayout)
                    connect(id, ConstraintSet.LEFT, coverBackgroundLayout.id, ConstraintSet.LEFT,
                        (coverImageViewWidth.toDouble() * coverPaperSize!!.spineRightX / coverPaperSize!!.width).toInt())
                    applyTo(coverBackgroundLayout)
                }
            }

            // 表紙トリミングありの場合
            val coverTrimming = coverPaperSize!!.trimming!!
            // Bands are drawn only when all four trim edges lie strictly inside the paper; a zero
            // edge, or one at the full size, skips all four bands.
            if (coverTrimming.top > 0 && coverTrimming.bottom < coverPaperSize!!.height &&
                coverTrimming.left > 0 && coverTrimming.right < coverPaperSize!!.width) {
                // 上
                View(this@PhotobookEditActivity).apply {
                    id = View.generateViewId()
                    // Top band height is trim top as a share of paper height; with 486 px and 1000
                    // units, a trim top of 25 gives 12 px.
                    layoutParams = LinearLayout.LayoutParams(
                        coverImageViewWidth,
                        (coverImageViewHeight.toDouble() * coverTrimming.top / coverPaperSize!!.height).toInt()
                    )
                    setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                    coverBackgroundLayout.addView(this)
                    ConstraintSet().run {
                        clone(coverBackgroundLayout)
                        connect(id, ConstraintSet.TOP, coverBackgroundLayout.id, ConstraintSet.TOP)
                        applyTo(coverBackgroundLayout)
                    }
                }

                // 下
                View(this@PhotobookEditActivity).apply {
                    id = View.generateViewId()
                    // Trim bottom is measured from the top, so the band covers the rest below it:
                    // 486 * (1 - 950 / 1000) = 24 px, anchored to the bottom edge.
                    layoutParams = LinearLayout.LayoutParams(
                        coverImageViewWidth,
                        (coverImageViewHeight * (1 - coverTrimming.bottom / coverPaperSize!!.height.toDouble())).toInt()
                    )
                    setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                    coverBackgroundLayout.addView(this)
                    ConstraintSet().run {
                        clone(coverBackgroundLayout)
                        connect(id, ConstraintSet.BOTTOM, coverBackgroundLayout.id, ConstraintSet.BOTTOM)
                        applyTo(coverBackgroundLayout)
                    }
                }

                // 左
                View(this@PhotobookEditActivity).apply {
                    id = View.generateViewId()
                    // Left band width is trim left as a share of paper width, anchored to the left
                    // edge.
                    layoutParams = LinearLayout.LayoutParams(
                        (coverImageViewWidth.toDouble() * coverTrimming.left / coverPaperSize!!.width).toInt(),
                        coverImageViewHeight
                    )
                    setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                    coverBackgroundLayout.addView(this)
                    ConstraintSet().run {
                        clone(coverBackgroundLayout)
                        connect(id, ConstraintSet.LEFT, coverBackgroundLayout.id, ConstraintSet.LEFT)
                        applyTo(coverBackgroundLayout)
                    }
                }

                // 右
                View(this@PhotobookEditActivity).apply {
                    id = View.generateViewId()
                    // Like the bottom band, trim right is measured from the left edge, so the
                    // width is the remainder 1 - right / width, anchored to the right edge.
                    layoutParams = LinearLayout.LayoutParams(
                        (coverImageViewWidth * (1 - coverTrimming.right / coverPaperSize!!.width.toDouble())).toInt(),
                        coverImageViewHeight
                    )
                    Log.d("coverImageViewWidth", coverImageViewWidth.toString())
                    Log.d("trimming.right", coverTrimming.right.toString())
                    Log.d("coverPaperSize.height", coverPaperSize!!.height.toString())
                    Log.d("rightClipViewHeight", (coverImageViewWidth * (1 - coverTrimming.right / coverPaperSize!!.width.toDouble())).toInt().toString())
                    setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                    coverBackgroundLayout.addView(this)
                    ConstraintSet().run {
                        clone(coverBackgroundLayout)
                        connect(id, ConstraintSet.RIGHT, coverBackgroundLayout.id, ConstraintSet.RIGHT)
                        applyTo(coverBackgroundLayout)
                    }
                }
            }
        }

        // Seeds pageY with the stacked heights above the first body row: the bottom of the
        // change-buttons container, the cover, its label row and the first row's top margin. The
        // hit rectangles assume this sum equals the row's real offset in the scroll content.
        pageY = findViewById<LinearLayout>(R.id.change_buttons_container).bottom + coverImageViewHeight + labelLinearLayoutHeight + pageCentralImageViewMarginTop
    }

    /**
     * 本文イメージセットアップ
     */
    private fun setupBodyImage() {
        // Builds one row per spread. Page 1 sits alone on the right of the first row, then come
        // pages 2 and 3, 4 and 5, and so on, with the even page on the left. An odd pageIndex
        // opens a new row; an even one completes the current row, or creates it when the index is
        // 0.
        val linearLayout: LinearLayout = findViewById(R.id.linear_layout)
        // Every page view is half a row wide. The ConstraintSet anchors put left pages on the
        // row's left edge and right pages on its right edge.
        bodyImageViewWidth = pageCentralImageViewWidth!! / 2
        bodyImageViewHeight = pageCentralImageViewHeight!!

        val pageCentralLayoutParams = LinearLayout.LayoutParams(
            pageCentralImageViewWidth!!,
            pageCentralImageViewHeight!!).apply {
            setMargins(
                0,
                pageCentralImageViewMarginTop,
                0,
                0
            )
        }

        val pageLabelLayoutParams = LinearLayout.LayoutParams(
            pageCentralImageViewWidth!! / 2,
            labelLinearLayoutHeight)

        val pageLabelLinearLayoutParams = LinearLayout.LayoutParams(
            pageCentralImageViewWidth!!,
            labelLinearLayoutHeight
        )

        // These locals carry state between loop iterations. The row and label row opened by a left
        // page are completed by the next right page. The edit buttons and the last clip views are
        // captured by the spread long-press handler.
        lateinit var pageCentralLayout: ConstraintLayout
        var pageLinearLayout: LinearLayout? = null
        var leftClip: View? = null
        var rightClip: View? = null
        var bottomClip: View? = null
        var topClip: View? = null
        var leftEditButton: Button? = null
        var rightEditButton: Button? = null
        // 本文ページの枚数分作成する
        // pageIndexは0スタート
        val pageCount = MyApp.photoBookData!!.pageCount
        // Example with pageCount 24: indices 0..23 are pages 1..24, in rows [_,1], [2,3] …
        // [22,23], [24,_], because index 23 is odd and opens a final row alone.
        for (pageIndex in 0..(pageCount - 1)) {
            Log.d("BodySpreadPageIndex", bodyPageIndexToBodySpreadPageIndex(pageIndex).toString())
            // The spread index is floor((pageIndex + 1) / 2), so indices 0 → 0, 1 and 2 → 1, 3 and
            // 4 → 2. When that spread uses the double-page layout, its pages are not draggable one
            // by one.
            val isDoublePage = MyApp.photoBookData!!.bodySpreadPages[ bodyPageIndexToBodySpreadPageIndex(pageIndex) ].usesDoublePageLayout

            // Odd pageIndex: an even page number on the left side of a new row.
            if ((pageIndex % 2) == 1) {
                Log.d("debug", pageIndex.toString())
                pageCentralLayout = ConstraintLayout(this).apply {
                    id = View.generateViewId()
                    layoutParams = pageCentralLayoutParams

                    setBackgroundColor(Color.WHITE)
                    linearLayout.addView(this)
                    bodyPageCentralLayoutList.add(this)
                }

               // 左ページの画像生成
               val imageView = ImageView(this).apply {
                   // Added to both page lists at the same position, so its index equals pageIndex
                   // in each.
                   bodyImageViewList.add(this)
                   id = View.generateViewId()
                   layoutParams = LinearLayout.LayoutParams(
                       pageCentralImageViewWidth!! / 2,
                       pageCentralImageViewHeight!!)
                   pageCentralLayout.addView(this)

                   ConstraintSet().run {
                       clone(pageCentralLayout)
                       connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                       applyTo(pageCentralLayout)
                   }

                   bodyPageList.add(this)

                   // Left page rectangle: half a row leftward from the screen centre, at the
                   // current pageY. A 1080 px screen and a 486 px row give x 297..540.
                   with(Rect()) {
                       top = pageY
                       bottom = top + pageCentralImageViewHeight!!
                       right = screenSize.x/2
                       left = right - pageCentralImageViewWidth!! / 2

                       bodyPageRectList.add(this)
                   }
               }

               // 左ページの鉛筆アイコン
               Button(this).apply {
                   leftEditButton = this
                   editButtonList.add(this)
                   id = View.generateViewId()
                   layoutParams = LinearLayout.LayoutParams(
                       editButtonSideLength,
                       editButtonSideLength)
                   background = ResourcesCompat.getDrawable(resources, R.drawable.pencil, null)
                   text = "編集"
                   pageCentralLayout.addView(this)
                   ConstraintSet().run {
                       clone(pageCentralLayout)
                       connect(id, ConstraintSet.TOP, pageCentralLayout.id, ConstraintSet.TOP)
                       applyTo(pageCentralLayout)
                   }

                   ConstraintSet().run {
                       clone(pageCentralLayout)
                       connect(id, ConstraintSet.RIGHT, imageView.id, ConstraintSet.RIGHT)
                       applyTo(pageCentralLayout)
                   }

                   setOnClickListener {
                      // The edit buttons pass the one-based page number.
                      gotoBodyPageEdit(pageIndex + 1)
                   }
               }

               // 左ページの半透明View
               View(this).run {
                   // Per-page gray overlay, shown only while dragging.
                   id = View.generateViewId()
                   setBackgroundColor(draggingBackgroundColor)
                   visibility = View.INVISIBLE
                   layoutParams = LinearLayout.LayoutParams(
                       pageCentralImageViewWidth!! / 2,
                       pageCentralImageViewHeight!!)
                   pageCentralLayout.addView(this)

                   ConstraintSet().run {
                       clone(pageCentralLayout)
                       connect(id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
                       applyTo(pageCentralLayout)
                   }

                   bodyPageDraggingBackgroundList.add(this)
               }

               // ラベルを表裏配置
               pageLinearLayout = LinearLayout(this).apply pageLabelLayout@{
                   orientation = LinearLayout.HORIZONTAL
                   layoutParams = pageLabelLinearLayoutParams
                   // 最後のページの場合
                   if (pageIndex == MyApp.photoBookData!!.pageCount - 1) {
                       // 下部に余白を設定
                       val params = LinearLayout.LayoutParams(
                           pageCentralImageViewWidth!!,
                           LinearLayout.LayoutParams.WRAP_CONTENT
                       )
                       params.setMargins(0, 0, 0, 100.dp)
                       layoutParams = params
                   }

                   linearLayout.addView(this)

                  // ページ番号TextViewをページ毎に配置(左側の)
                  TextView(this@PhotobookEditActivity).apply {
                      // Page labels show the one-based page number.
                      text = "${pageIndex + 1}"
                      setTextColor(Color.GRAY)
                      this.layoutParams = pageLabelLayoutParams
                      textSize = labelHeight
                      gravity = Gravity.CENTER
                      this@pageLabelLayout.addView(this)
                  }
               }

               // 左ページの影
               View(this).apply{
                   // A strip one twentieth of the row width, anchored to the left page's right
                   // edge at the spine; the right page draws the mirrored strip at its own left
                   // edge.
                   id = View.generateViewId()
                   layoutParams = LinearLayout.LayoutParams(
                       pageCentralImageViewWidth!! / 20,
                       pageCentralImageViewHeight!!)
                   background = GradientDrawable(
                       GradientDrawable.Orientation.LEFT_RIGHT,
                       intArrayOf(
                           AppColor.SHADOW_END,
                           AppColor.SHADOW_START
                       ))
                   pageCentralLayout.addView(this)
                   ConstraintSet().run {
                       clone(pageCentralLayout)
                       connect(id, ConstraintSet.RIGHT, imageView.id, ConstraintSet.RIGHT)
                       applyTo(pageCentralLayout)
                   }
               }

                // 最終ページの場合
                if (pageIndex == MyApp.photoBookData!!.pageCount - 1) {
                    // 最終ページ目の場合、右側にも影を出す
                    View(this).apply{
                        // When the book ends on a left page there is no right page to draw the
                        // spine shadow, so this strip is added on the right side as well.
                        id = View.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                            pageCentralImageViewWidth!! / 20,
                            pageCentralImageViewHeight!!)
                        background = GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            intArrayOf(
                                AppColor.SHADOW_START,
                                AppColor.SHADOW_END
                            ))
                        pageCentralLayout.addView(this)
                        ConstraintSet().run {
                            clone(pageCentralLayout)
                            connect(id, ConstraintSet.LEFT, imageView.id, ConstraintSet.RIGHT)
                            applyTo(pageCentralLayout)
                        }
                    }
                }

                // Long-press starts a single-page drag with the page view as both shadow source
                // and local state. canTap stays false until ACTION_DRAG_ENDED deals with it.
                imageView.setOnLongClickListener { view ->
                    if (canTap) {
                        canTap = false
                        Log.d("drag", "ドラッグされた")
                        dragPageNo = pageIndex + 1
                        val shadow = View.DragShadowBuilder(view)
                        view.startDragAndDrop(null, shadow, view, View.DRAG_FLAG_OPAQUE)
                    }

                    // Returns true, so the long-press is consumed even when canTap blocks the
                    // drag.
                    true
                }

                // Pages of a double-page spread cannot be dragged alone; their row has its own
                // long-press below.
                imageView.isLongClickable = !isDoublePage
            } else {
                Log.d("debug", pageIndex.toString())

                // pageIndexが0のときに左右に影があるので背景を作る
                if (pageIndex == 0) {
                    // Page 1 has no left partner, so its row is created here, with an empty label
                    // cell that keeps its number on the right half.
                    pageCentralLayout = ConstraintLayout(this).apply {
                        id = View.generateViewId()
                        layoutParams = pageCentralLayoutParams

                        setBackgroundColor(Color.WHITE)
                        linearLayout.addView(this)
                        bodyPageCentralLayoutList.add(this)
                    }

                    pageLinearLayout = LinearLayout(this).apply pageLabelLayout@{
                        orientation = LinearLayout.HORIZONTAL
                        layoutParams = pageLabelLinearLayoutParams
                        linearLayout.addView(this)

                        TextView(this@PhotobookEditActivity).apply {
                            setLayoutParams(pageLabelLayoutParams)
                            this@pageLabelLayout.addView(this)
                        }
                    }
                }

                // ページ毎の画像生成
                val imageView = ImageView(this).apply {
                    bodyImageViewList.add(this)
                    id = View.generateViewId()
                    layoutParams = LinearLayout.LayoutParams(
                        pageCentralImageViewWidth!! / 2,
                        pageCentralImageViewHeight!!)
                    pageCentralLayout.addView(this)

                    ConstraintSet().run {
                        clone(pageCentralLayout)
                        connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        applyTo(pageCentralLayout)
                    }
                }

                bodyPageList.add(imageView)

                // The right page rectangle starts at the screen centre, at the same top as its
                // left partner; with the numbers above it is x 540..783.
                with(Rect()) {
                    top = pageY
                    bottom = top + pageCentralImageViewHeight!!
                    left = screenSize.x/2
                    right = left + pageCentralImageViewWidth!! / 2

                    bodyPageRectList.add(this)
                }

                // Only the right page advances pageY, by one row height plus its label row plus
                // the next row's top margin. With a 680 px row, the next row starts 680 px plus
                // 52dp lower.
                pageY += pageCentralImageViewHeight!! + labelLinearLayoutHeight + pageCentralImageViewMarginTop

                // 右ページの鉛筆アイコン
                Button(this).apply {
                    rightEditButton = this
                    editButtonList.add(this)
                    id = View.generateViewId()
                    layoutParams = LinearLayout.LayoutParams(
                        editButtonSideLength,
                        editButtonSideLength)
                    background = ResourcesCompat.getDrawable(resources, R.drawable.pencil, null)
                    text = "編集"
                    pageCentralLayout.addView(this)
                    ConstraintSet().run {
                        clone(pageCentralLayout)
                        connect(id, ConstraintSet.TOP, pageCentralLayout.id, ConstraintSet.TOP)
                        applyTo(pageCentralLayout)
                    }

                    ConstraintSet().run {
                        clone(pageCentralLayout)
                        connect(id, ConstraintSet.RIGHT, pageCentralLayout.id, ConstraintSet.RIGHT)
                        applyTo(pageCentralLayout)
                    }

                    setOnClickListener {
                        gotoBodyPageEdit(pageIndex + 1)
                    }
                }

                // 右ページの半透明View
                View(this).run {
                    id = View.generateViewId()
                    setBackgroundColor(draggingBackgroundColor)
                    visibility = View.INVISIBLE
                    layoutParams = LinearLayout.LayoutParams(
                        pageCentralImageViewWidth!! / 2,
                        pageCentralImageViewHeight!!)
                    pageCentralLayout.addView(this)

                    ConstraintSet().run {
                        clone(pageCentralLayout)
                        connect(id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
                        applyTo(pageCentralLayout)
                    }

                    bodyPageDraggingBackgroundList.add(this)
                }

                // ページ番号TextViewをページ毎に配置(右側の)
                pageLinearLayout!!.apply pageLabelLayout@{
                    TextView(this@PhotobookEditActivity).apply {
                        text = "${pageIndex + 1}"
                        setTextColor(Color.GRAY)
                        this.layoutParams = pageLabelLayoutParams
                        textSize = labelHeight
                        gravity = Gravity.CENTER
                        this@pageLabelLayout.addView(this)
                    }
                }

                // 右ページの場合影を付ける
                View(this).run {
                    id = View.generateViewId()
                    layoutParams = LinearLayout.LayoutParams(
                        pageCentralImageViewWidth!! / 20,
                        pageCentralImageViewHeight!!)
                    background = GradientDrawable(
                        GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(
                            AppColor.SHADOW_START,
                            AppColor.SHADOW_END
                        ))
                    pageCentralLayout.addView(this)
                    ConstraintSet().run {
                        clone(pageCentralLayout)
                        connect(id, ConstraintSet.LEFT, imageView.id, ConstraintSet.LEFT)
                        applyTo(pageCentralLayout)
                    }
                }

                // pageIndexが0のときは左側にも影を付ける
                if (pageIndex == 0) {
                    View(this).apply{
                        id = View.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                            pageCentralImageViewWidth!! / 20,
                            pageCentralImageViewHeight!!)
                        background = GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            intArrayOf(
                                AppColor.SHADOW_END,
                                AppColor.SHADOW_START
                            ))
                        pageCentralLayout.addView(this)
                        ConstraintSet().run {
                            clone(pageCentralLayout)
                            connect(id, ConstraintSet.RIGHT, imageView.id, ConstraintSet.LEFT)
                            applyTo(pageCentralLayout)
                        }
                    }
                }

                imageView.setOnLongClickListener { view ->
                    if (canTap) {
                        canTap = false
                        Log.d("drag", "ドラッグされた")
                        dragPageNo = pageIndex + 1
                        val shadow = View.DragShadowBuilder(view)
                        view.startDragAndDrop(null, shadow, view, View.DRAG_FLAG_OPAQUE)
                    }

                    true
                }

                // Same rule as for left pages.
                imageView.isLongClickable = !isDoublePage
            }

            // トリミングありの場合（右ページ、または最終ページで作成）
            if (((pageIndex % 2) == 0) || (pageIndex == MyApp.photoBookData!!.pageCount - 1)) {
                if (bodyTrimming!!.top > 0 &&
                    bodyTrimming!!.bottom < bodyPaperSizeHeight!! &&
                    bodyTrimming!!.left > 0 &&
                    bodyTrimming!!.right < bodyPaperSizeWidth!!) {

                    // 上
                    topClip = View(this).apply {
                        // Band sizes use the cover formulas with the body paper; a 680 px row on
                        // 1400 paper units with a trim top of 35 gives a 17 px band.
                        bodyClipViewList.add(this)
                        id = View.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                            pageCentralImageViewWidth!!,
                            (pageCentralImageViewHeight!!.toDouble() * bodyTrimming!!.top / bodyPaperSizeHeight!!).toInt()
                        )
                        setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                        pageCentralLayout.addView(this)

                        ConstraintSet().run {
                            clone(pageCentralLayout)
                            connect(id, ConstraintSet.TOP, pageCentralLayout.id, ConstraintSet.TOP)
                            applyTo(pageCentralLayout)
                        }
                    }

                    // 下
                    bottomClip = View(this).apply {
                        bodyClipViewList.add(this)
                        id = View.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                            pageCentralImageViewWidth!!,
                            (pageCentralImageViewHeight!! * (1-bodyTrimming!!.bottom / bodyPaperSizeHeight!!.toDouble())).toInt()
                        )
                        setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                        pageCentralLayout.addView(this)

                        ConstraintSet().run {
                            clone(pageCentralLayout)
                            connect(id, ConstraintSet.BOTTOM, pageCentralLayout.id, ConstraintSet.BOTTOM)
                            applyTo(pageCentralLayout)
                        }
                    }

                    // 左
                    leftClip = View(this).apply {
                        bodyClipViewList.add(this)
                        id = View.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                            (pageCentralImageViewWidth!!.toDouble() * bodyTrimming!!.left / bodyPaperSizeWidth!!).toInt(),
                            pageCentralImageViewHeight!!
                        )
                        setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                        pageCentralLayout.addView(this)

                        ConstraintSet().run {
                            clone(pageCentralLayout)
                            connect(id, ConstraintSet.LEFT, pageCentralLayout.id, ConstraintSet.LEFT)
                            applyTo(pageCentralLayout)
                        }
                    }

                    // 右
                    rightClip = View(this).apply {
                        bodyClipViewList.add(this)
                        id = View.generateViewId()
                        layoutParams = LinearLayout.LayoutParams(
                            (pageCentralImageViewWidth!! * (1-bodyTrimming!!.right / bodyPaperSizeWidth!!.toDouble())).toInt(),
                            pageCentralImageViewHeight!!
                        )
                        setBackgroundColor(AppColor.TRANSPARENT_GRAY)
                        pageCentralLayout.addView(this)

                        ConstraintSet().run {
                            clone(pageCentralLayout)
                            connect(id, ConstraintSet.RIGHT, pageCentralLayout.id, ConstraintSet.RIGHT)
                            applyTo(pageCentralLayout)
                        }
                    }
                }
            }

            // From the second row on, each completed row gets a long-press that drags the whole
            // spread. It is enabled only when that spread uses the double-page layout.
            if (((pageIndex % 2) == 0) && (pageIndex != 0)) {
                // Captured now, because the shared locals are overwritten by later iterations.
                val leftButton = leftEditButton!!
                val rightButton = rightEditButton!!
                // 長押しした時の処理
                pageCentralLayout.setOnLongClickListener { view ->
                    Log.d("drag", "ドラッグされた")
                    // Hides this row's buttons and the last assigned trimming bands before the
                    // drag starts. ACTION_DRAG_ENDED shows all buttons and bands again.
                    leftButton.visibility = View.INVISIBLE
                    rightButton.visibility = View.INVISIBLE
                    topClip?.visibility = View.INVISIBLE
                    bottomClip?.visibility = View.INVISIBLE
                    leftClip?.visibility = View.INVISIBLE
                    rightClip?.visibility = View.INVISIBLE

                    // Becomes the row's left page number, because pageIndex is even here and the
                    // right page is pageIndex + 1.
                    dragPageNo = pageIndex
                    val shadow = View.DragShadowBuilder(view)
                    view.startDragAndDrop(null, shadow, view, View.DRAG_FLAG_OPAQUE)

                    true
                }

                pageCentralLayout.isLongClickable = isDoublePage
            }
        }
    }

    /**
     * 完パケ取得
     * 表紙を優先的に取得し、そのあと順番に取得
     */
    internal fun fetchBodyKanpake(index: Int) {
        // Takes a zero-based page index. Once the index reaches pageCount, the loading indicator
        // started by fetchKanpake is dismissed; any lower index launches bodyKanpakeLoad for that
        // index on an IO coroutine.
        if (index >= MyApp.photoBookData!!.pageCount) {
            // すべての完パケを取得できたのでインジケータを閉じる
            dismissIndicator(this)
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                bodyKanpakeLoad(this@PhotobookEditActivity, index)
            }
        }
   }

    /**
     * 完パケ取得
     */
    private fun fetchKanpake() {
        // Shows the indicator, reads the cover kanpake at the cover view's size on the IO
        // dispatcher, and passes the bitmap to coverKanpakeSetImage on the main thread.
        startIndicator(this)

        GlobalScope.launch(Dispatchers.IO) {
            val bitmap = FileUtils.getCoverKanpakeImage(CGSize(coverImageViewWidth, coverImageViewHeight))
            withContext(Dispatchers.Main) {
                coverKanpakeSetImage(this@PhotobookEditActivity, bitmap)
            }
        }
    }

    /**
     * BottomNavigationBar
     */
    private fun setupBottomNavigationBar() {
        // 保存ボタン
        findViewById<Button>(R.id.save_button).setOnClickListener{
            // The canTap guard for saving sits inside save().
            save()
        }

        // プレビュー画面へ
        findViewById<Button>(R.id.confirm_preview_button).setOnClickListener{
            // Guarded by canTap; Common.transit opens the preview screen.
            if (canTap) {
                canTap = false
                Log.d("", "【debug】プレビュー画面に遷移")
                Common.transit(this, PhotobookPagePreviewActivity::class.java)
            }
        }
    }

    /**
     * 戻るボタンタップ処理
     */
    private fun backButtonTapped() {
        // With unsaved changes, a confirm dialog decides: the left button closes it and re-enables
        // taps, and the right button goes home, discarding the data. Without changes it goes home
        // directly.
        if (canTap) {
            canTap = false

            if (isChanged) {
                val dialog = IosAlertDialog(
                    this,
                    "データが保存されていません。",
                    "データが保存されていませんが、\nホームに戻りますか？",
                    "いいえ",
                    "はい"
                )
                dialog.create()
                dialog.findViewById<TextView>(R.id.left_button_label).setOnClickListener {
                    print("いいえ")
                    dialog.dismiss()
                    canTap = true
                }

                dialog.findViewById<TextView>(R.id.right_button_label).setOnClickListener {
                    print("はい")
                    gotoHome()
                    dialog.dismiss()
                }

                dialog.show()
            } else {
                gotoHome()
            }
        }
    }

    /**
     * System back takes the same path as the on-screen back button.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backButtonTapped()
    }

    /**
     * Discards the in-memory photobook and resets the selection state, then opens WebViewActivity
     * with CLEAR_TOP and finishes this screen.
     */
    private fun gotoHome() {
        // MyApp削除&設定
        MyApp.photoBookData = null
        MyApp.photoBookSelectionValue = PhotoBookSelectionValue()

        val intent = Intent(this, WebViewActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // メモリ使用量表示用
        Common.activityForPrintMemoryUsage = this
        startActivity(intent)
        finish()
    }

    /**
     * ヘルプボタンをタップした時の挙動
     */
    private fun helpButtonTapped() {
        // Shows the page-exchange help, then resizes its window to the height getHelpDialogHeight
        // gives for the screen height, keeping its width. canTap is restored right after.
        if (canTap) {
            canTap = false

            val dialog = HelpDialog(
                this,
                HelpDialogCode.PageExchange
            )
            dialog.create()
            dialog.show()
            dialog.window!!.setLayout(
                dialog.window!!.attributes.width,
                getHelpDialogHeight(screenSize.y)
            )

            canTap = true
        }
    }

    /**
     * 本身の編集へ遷移
     */
    private fun gotoBodyPageEdit(pageNo: Int) {
        // Opens the page editor for a one-based page number. It first stores the scroll position
        // in the shared scrollY, so viewDidLoad can restore it when this screen is built again.
        if (canTap) {
            canTap = false
            Log.d("", "【debug】本身編集へ遷移")

            // 本文編集後にここへ戻ってきたときのためにスクロール位置を退避
            scrollY =  findViewById<ScrollView>(R.id.scroll_view).scrollY

            // Clears the same three done flags as the cover button.
            PhotoImagePickerActivity.hasTappedDoneButton = false
            PhotoEditActivity.hasTappedDoneButton = false
            TextEditViewActivity.hasTappedDoneButton = false
            val intent = Intent(this, ContentPageEditActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("pageNo", pageNo)
            intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", isChanged)
            startActivity(intent, null)
        }
    }

    /**
     * Maps a zero-based page index to its spread index, floor((i + 1) / 2): 0 → 0, 1 → 1, 2 → 1, 5
     * → 3. This equals pageNoToBodyIndex(i + 1).
     */
    private fun bodyPageIndexToBodySpreadPageIndex(bodyPageIndex: Int) =
        floor(((bodyPageIndex + 1).toDouble()) / 2.0).toInt()

    /**
    * フォトブック保存
    */
    private fun save() {
        // Builds the path albumId/PhotoBook.json under the tmp root, shows the indicator and hands
        // the encoder and path to saveWithNotice on an IO coroutine. canTap stays false here.
        if (canTap) {
            canTap = false

            Log.d("", "【debug】保存ボタンタップ")

            val encoder = PhotobookJsonEncoder()

            val rootPath = FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.tmp)
            val albumId = MyApp.photoBookData!!.albumId
            val jsonPath = rootPath.appendingPathComponent(albumId).appendingPathComponent("PhotoBook.json")

            startIndicator(this)

            GlobalScope.launch(Dispatchers.IO) {
                saveWithNotice(this@PhotobookEditActivity, encoder, jsonPath)
            }
        }
    }

    override fun onDrag(v: View?, event: DragEvent?): Boolean {
        // Receives every event of a drag started in setupBodyImage. Lookups add scrollY to the
        // event coordinates to reach the content coordinates of bodyPageRectList. Returning true
        // for every action, including ACTION_DRAG_STARTED, keeps this listener receiving the rest
        // of the drag.
        val action = event!!.action

        when(action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                Log.d("ACTION_DRAG_STARTED", "ドラッグ開始というイベント")

                // ボタン非表示
                val buttons = findViewById<LinearLayout>(R.id.bottom_nav_bar_layout)
                // While a drag runs, the bottom bar and every edit button are hidden, and the
                // column, rows and all overlays turn gray.
                buttons.visibility = View.INVISIBLE

                val linearLayout: LinearLayout = findViewById(R.id.linear_layout)
                linearLayout.setBackgroundColor(draggingBackgroundColor)

                bodyPageDraggingBackgroundList.forEach {
                    it.visibility = View.VISIBLE
                }

                draggingBackgroundList.forEach {
                    it.visibility = View.VISIBLE
                }

                bodyPageCentralLayoutList.forEach {
                    it.setBackgroundColor(draggingBackgroundColor)
                }

                editButtonList.forEach {
                    it.visibility = View.INVISIBLE
                }
            }

            DragEvent.ACTION_DRAG_LOCATION -> {
                Log.d("ACTION_DRAG_LOCATION", "ドロップ可能というイベント")

                // Auto-scroll zones are the top 100dp and everything below screen height minus
                // 156dp. Each zone starts one repeating timer that posts a 30 px scroll every 100
                // ms; the post matters because Timer tasks run on a background thread, not the
                // main thread.
                val scrollView: ScrollView = findViewById(R.id.scroll_view)
                val topZoneEndY = 100.dp
                val bottomZoneStartY = screenSize.y - 156.dp
                val autoScrollSpeed = 30
                val dragY = event.y.toInt()
                if (dragY < topZoneEndY) {
                    if (topTimer == null) {
                        topTimer = Timer()
                        topTimer!!.schedule(0, 100) {
                            scrollView.post { scrollView.scrollBy(0, -autoScrollSpeed) }
                        }
                    }
                } else if (dragY > bottomZoneStartY) {
                    if (bottomTimer == null) {
                        bottomTimer = Timer()
                        bottomTimer!!.schedule(0, 100) {
                            scrollView.post { scrollView.scrollBy(0, autoScrollSpeed) }
                        }
                    }
                } else {
                    // 自動スクロール処理停止
                    stopAutoScroll()
                }

                // Hover highlight: the hovered page is found in content coordinates, and outside
                // every page the raised views are lowered.
                when(val dropPageNo = getDropPageNo(event.x.toInt(), event.y.toInt() + scrollView.scrollY)) {
                    null -> {
                        dropPageView?.run {
                            translationZ = 0f
                        }
                        dropPageView = null
                        dropAdjacentPageView?.run {
                            translationZ = 0f
                        }
                        dropAdjacentPageView = null
                    }
                    else -> {
                        // A double-page spread cannot land on page 1 or on the last page. Over
                        // those pages the highlight is cleared and the event is consumed.
                        val doublePage = MyApp.photoBookData!!.bodySpreadPages[pageNoToBodyIndex(dragPageNo!!)].usesDoublePageLayout
                        if (doublePage && (
                            (dropPageNo == 1) || (dropPageNo == MyApp.photoBookData!!.pageCount))) {
                            // ドロップした先が最初もしくは最後のページの場合で、ドラッグしていたものが見開きレイアウトの場合何もしない
                            dropPageView?.run {
                                translationZ = 0f
                            }
                            dropPageView = null
                            dropAdjacentPageView?.run {
                                translationZ = 0f
                            }
                            dropAdjacentPageView = null
                            return true
                        }

                        Log.d("pageNo", "${dropPageNo}ページ目にドロップ可能")
                        // 最後に取得したページ数と一致しない場合は再取得
                        if (currentCanDropPageNo != dropPageNo) {
                            // Moving to another page lowers the previous highlight first, so only
                            // the current page and its partner stay raised.
                            currentCanDropPageNo = dropPageNo
                            dropPageView?.run {
                                translationZ = 0f
                            }
                            dropPageView = null
                            dropAdjacentPageView?.run {
                                translationZ = 0f
                            }
                            dropAdjacentPageView = null
                        }

                        // ドロップ先のページを浮き上がらせる
                        dropPageView = bodyPageList[dropPageNo - 1].run {
                            // translationZ 100 raises the hovered page above its row; the
                            // bodyPageList index is the page number minus one.
                            translationZ = 100f
                            return@run this
                        }

                        // ドロップした先が見開きレイアウトの場合、隣のページも取得
                        val isAdjacentPageDoublePage = MyApp.photoBookData!!.bodySpreadPages[pageNoToBodyIndex(dropPageNo)].usesDoublePageLayout
                        // When the hovered page belongs to a double-page spread, its partner from
                        // getAdjacentPageNo is raised too, so the whole spread shows as the
                        // target.
                        if (isAdjacentPageDoublePage) {
                            val adjacentPageNo = getAdjacentPageNo(dropPageNo)
                            dropAdjacentPageView = bodyPageList[adjacentPageNo - 1].run {
                                translationZ = 100f
                                return@run this
                            }
                        }
                    }
                }
            }

            DragEvent.ACTION_DROP -> {
                Log.d("ACTION_DROP", "ドロップされたというイベント")

                // Auto-scroll and highlight are cleared before any decision, so the early returns
                // below leave nothing raised or scrolling.
                stopAutoScroll()

                // Zが浮き出ちゃってるので戻す必要がある
                dropPageView?.run {
                    translationZ = 0f
                }
                dropPageView = null
                dropAdjacentPageView?.run {
                    translationZ = 0f
                }
                dropAdjacentPageView = null

                val dropX =  event.x.toInt()
                val dropY =  event.y.toInt()

                // A drop on the cover, a gap or outside all pages does nothing, and
                // ACTION_DRAG_ENDED later restores canTap.
                when(val dropPageNo = getDropPageNo(dropX, dropY + scrollView.scrollY)) {
                    null -> {
                        // 何もしない
                    }
                    else -> {
                        if (dragPageNo == dropPageNo) {
                            Log.d("入れ替え", "同じページなので入れ替えません")
                            return true
                        }

                        // 見開きレイアウト 同士の入れ替えは処理を分岐
                        val isDragDoublePage = MyApp.photoBookData!!.bodySpreadPages[pageNoToBodyIndex(dragPageNo!!)].usesDoublePageLayout
                        // If either side uses the double-page layout, whole spreads are exchanged
                        // by mihirakiPageSwap; otherwise pageSwap exchanges the content of one
                        // page each.
                        val isDropDoublePage = MyApp.photoBookData!!.bodySpreadPages[pageNoToBodyIndex(dropPageNo)].usesDoublePageLayout
                        if (isDragDoublePage || isDropDoublePage) {
                            // 隣のページ番号を取得
                            val dropAjacentPageNo = getAdjacentPageNo(dropPageNo)

                            // Example: dragging the spread of pages 4 and 5 (dragPageNo 4) onto
                            // page 5 gives the partner page 4, the same spread, so nothing
                            // happens.
                            if (dragPageNo == dropAjacentPageNo) {
                                Log.d("入れ替え", "同じ見開きレイアウトのページなので入れ替えません")
                                return true
                            }

                            // Page 1 and page pageCount never trade places in a spread exchange;
                            // if either side is one of them, the drop is cancelled.
                            if ((dragPageNo == 1) || (dragPageNo == MyApp.photoBookData!!.pageCount) ||
                                (dropPageNo == 1) || (dropPageNo == MyApp.photoBookData!!.pageCount)) {
                                Log.d("入れ替え", "最初と最後のページは見開きレイアウトのページと入れ替えません")
                                return true
                            }

                            Log.d("page swap", "${dragPageNo}と${dropPageNo}を入れ替えます")
                            mihirakiPageSwap(dragPageNo!!, dropPageNo)
                        } else {
                            Log.d("page swap", "${dragPageNo}と${dropPageNo}を入れ替えます")
                            pageSwap(dragPageNo!!, dropPageNo)
                        }
                    }
                }
            }

            DragEvent.ACTION_DRAG_ENTERED -> {
                Log.d("ACTION_DRAG_ENTERED", "ドロップ可能開始というイベント")
            }

            DragEvent.ACTION_DRAG_EXITED -> {
                // Leaving the scroll view lowers any raised page; the next ACTION_DRAG_LOCATION
                // raises it again if the drag comes back.
                Log.d("ACTION_DRAG_ENTERED", "ドロップ可能終了というイベント")

                // Zが浮き出ちゃってるので戻す必要がある
                dropPageView?.run {
                    translationZ = 0f
                }
                dropPageView = null
                dropAdjacentPageView?.run {
                    translationZ = 0f
                }
                dropAdjacentPageView = null
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                // Undoes ACTION_DRAG_STARTED and also shows the trimming bands and buttons a
                // spread drag hid. After a swap, canTap stays false and only isSwap is cleared;
                // any other drag re-enables taps here.
                Log.d("ACTION_DRAG_ENDED", "ドラッグ終了というイベント")

                stopAutoScroll()

                // ボタン表示
                val buttons = findViewById<LinearLayout>(R.id.bottom_nav_bar_layout)
                buttons.visibility = View.VISIBLE

                val linearLayout: LinearLayout = findViewById(R.id.linear_layout)
                linearLayout.setBackgroundColor(Color.argb(0,0,0,0))

                bodyPageDraggingBackgroundList.forEach {
                    it.visibility = View.INVISIBLE
                }

                draggingBackgroundList.forEach {
                    it.visibility = View.INVISIBLE
                }

                bodyPageCentralLayoutList.forEach {
                    it.setBackgroundColor(Color.WHITE)
                }

                editButtonList.forEach {
                    it.visibility = View.VISIBLE
                }

                bodyClipViewList.forEach {
                    it.visibility = View.VISIBLE
                }

                // ページの入れ替えフラグが立っていない場合はタップ可能
                if (!isSwap) {
                    canTap = true
                } else {
                    isSwap = false
                }
            }

            else -> {

            }
        }

        return true
    }

    private fun getDropPageNo(dropX: Int, dropY: Int): Int? {
        // Scans the page rectangles in order and returns the one-based number of the first that
        // contains the point, or null. Rect.contains includes left and top but excludes right and
        // bottom, so the shared centre x 540 belongs to the right page.
        Log.d("dropX", dropX.toString())
        Log.d("dropY", dropY.toString())

        for ((pageNo, rect) in bodyPageRectList.withIndex()) {
            if (rect.contains(dropX, dropY)) {
                return pageNo + 1
            }
        }

        return null
    }

    private fun stopAutoScroll() {
        // Called when the drag leaves the edge zones, on drop and at drag end. Nulling the fields
        // lets the next zone entry create a fresh timer, since a cancelled Timer cannot be
        // scheduled again.
        topTimer?.cancel()
        bottomTimer?.cancel()
        topTimer = null
        bottomTimer = null
    }

    private fun removeLastChar(str: String): String {
        // Drops the final character. An empty string makes substring throw, because the end index
        // becomes -1.
        return str.substring(0, str.length - 1)
    }

    /**
     * 完パケ作成
     *
     * @param bodyIndex 本身ページインデックス
     */
    @Throws(KanpakeCreatingException::class)
    private fun createKanpake(bodyIndex: Int) {
        // Writes the kanpake of one spread index into kanpakeDir through
        // outputKanpakeBodyImageFile. Any exception is logged and rethrown as
        // KanpakeCreatingException, the only type the swap coroutines catch.
        try {
            with(MyApp.photoBookData!!) {
                outputKanpakeBodyImageFile(bodyIndex, File(kanpakeDir), false)
            }
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            throw KanpakeCreatingException("スワップ後の完パケ作成に失敗しました。", e)
        }
    }

    /**
     * Maps a one-based page number to its spread index: page 1 → 0, pages 2 and 3 → 1, page 24 →
     * 12.
     */
    private fun pageNoToBodyIndex(pageNo: Int) = pageNo / 2

    /**
     * Returns the partner page within a spread: even pages pair with the next page and odd pages
     * with the previous one, while page 1 and the last page return themselves. With 24 pages: 4 →
     * 5, 5 → 4, 24 → 24.
     */
    private fun getAdjacentPageNo(pageNo: Int): Int {
        return if (pageNo == 1 || pageNo == MyApp.photoBookData!!.pageCount) {
            pageNo
        } else if (pageNo % 2 == 0) {
            pageNo + 1
        } else {
            pageNo - 1
        }
    }

    /**
     * 本文の完パケ画像を取得する
     */
    private fun getBodyKanpakeImage(pageNo: Int): Bitmap? {
        // Reads the stored kanpake for the zero-based page index, requested at the page view's
        // current size. Any result is scaled to exactly bodyImageViewWidth by bodyImageViewHeight,
        // and null is returned as null.
        val imageView = bodyImageViewList[pageNo - 1]
        val bitmap = FileUtils.getBodyKanpakeImage(
            pageNo - 1,
            CGSize(imageView.width, imageView.height)
        )
        return if (bitmap != null) {
            Bitmap.createScaledBitmap(bitmap, bodyImageViewWidth!!, bodyImageViewHeight!!, true)
        } else {
            null
        }
    }


    /**
     * 引数のImageViewに画像挿入
     */
    internal fun insertImage(pageNo: Int, image: Bitmap?) {
        // Page numbers are one-based; page n is at index n - 1.
        bodyImageViewList[pageNo - 1].setImageBitmap(image)
    }


    /**
     * ページの入れ替え
     *
     * @param pageNo1 ドラッグ元のページ番号
     * @param pageNo2 入れ替え先のページ番号
     */
    private fun pageSwap(pageNo1: Int, pageNo2: Int) {
        // Marks the drop as a swap, so ACTION_DRAG_ENDED keeps taps blocked.
        isSwap = true

        var bodySpreadPage1: BodySpreadPageElement? = null
        var bodySpreadPage2: BodySpreadPageElement? = null

        // Finds the spread holding each page by matching pageNo.left or pageNo.right. Both
        // variables can point at the same spread, and the loop stops once both are set.
        with(MyApp.photoBookData!!) {
            for (spread in bodySpreadPages) {
                if ((bodySpreadPage1 != null) && (bodySpreadPage2 != null)) {
                    break
                }

                if (bodySpreadPage1 == null) {
                    if ((spread.pageNo.left != null) && (pageNo1 == spread.pageNo.left)) {
                        bodySpreadPage1 = spread
                    } else if ((spread.pageNo.right != null) && (pageNo1 == spread.pageNo.right)) {
                        bodySpreadPage1 = spread
                    }
                }

                if (bodySpreadPage2 == null) {
                    if ((spread.pageNo.left != null) && (pageNo2 == spread.pageNo.left)) {
                        bodySpreadPage2 = spread
                    } else if ((spread.pageNo.right != null) && (pageNo2 == spread.pageNo.right)) {
                        bodySpreadPage2 = spread
                    }
                }
            }
        }

        // Stamps carry no page side, so they are split by x, using baseX, half of the first
        // spread's pixel width. A width of 2000 gives baseX 1000, so a stamp at x 200 counts as
        // left.
        val baseX = bodySpreadPage1!!.pixelSize.width / 2

        // Left page dropped on a right page: the content changes side, so ids, flags and
        // coordinates are converted. The reverse pairing is handled below by calling this method
        // again with the arguments swapped.
        if ((pageNo1 % 2 == 0) && (pageNo2 % 2 == 1)) {
            val baseID = bodySpreadPage1.elementsDataId.left
            // Each new id keeps all but the last character and ends in R for content moving to a
            // right side, or in L for content moving to a left side. newIdLeft becomes spread2's
            // right id, and newIdRight becomes spread1's left id.
            val newIdLeft = "${removeLastChar(baseID!!)}R"

            val baseID2 = bodySpreadPage2!!.elementsDataId.right
            val newIdRight = "${removeLastChar(baseID2!!)}L"

            bodySpreadPage1.elementsDataId.left = newIdRight
            bodySpreadPage2!!.elementsDataId.right = newIdLeft

            // 左配置と右配置が元々あるアイテムを入れ替え
            val temp = bodySpreadPage1.isElementsCreated.left
            bodySpreadPage1.isElementsCreated.left = bodySpreadPage2.isElementsCreated.right
            bodySpreadPage2.isElementsCreated.right = temp

            // 左配置の写真データ配列と右配置の写真データ配列を最終的に入れ替える感じにする。座標は左右で変換する（前の右画像の座標を左の写真にセットしなおす）
            val beforLeftPhotoList = bodySpreadPage1.photoElements.filter { it.pagePosition == PageSideType.left }
            val afterLeftPhotoList = bodySpreadPage2.photoElements.filter { it.pagePosition == PageSideType.right }

            // Each spread keeps only the side that is not moving; the moved lists are appended
            // after their frames are converted.
            bodySpreadPage1.photoElements = bodySpreadPage1.photoElements.filter { it.pagePosition == PageSideType.right }.toCollection(ArrayList())
            bodySpreadPage2.photoElements = bodySpreadPage2.photoElements.filter { it.pagePosition == PageSideType.left }.toCollection(ArrayList())

            // A moved photo takes the frame of the element with the same seq in the Realm layout
            // for its new id. When that lookup yields null, the old frame stays.
            beforLeftPhotoList.forEach { photoA ->
                photoA.pagePosition = PageSideType.right
                val cgRect = Common.realm.where(photoElementsDataElem::class.java).findAll().first { newIdLeft == it.id }
                    .elementList.filter{ photoA.photoIndex == it.seq }.first

                if (cgRect != null) {
                    photoA.frame = CGRect(cgRect.originX, cgRect.originY, cgRect.width, cgRect.height)
                }
            }

            afterLeftPhotoList.forEach { photoB ->
                photoB.pagePosition = PageSideType.left
                val cgRect = Common.realm.where(photoElementsDataElem::class.java).findAll().first { newIdRight == it.id }
                    .elementList.filter{ photoB.photoIndex == it.seq }.first

                if (cgRect != null) {
                    photoB.frame = CGRect(cgRect.originX, cgRect.originY, cgRect.width, cgRect.height)
                }
            }

            bodySpreadPage1.photoElements.addAll(afterLeftPhotoList)
            bodySpreadPage2.photoElements.addAll(beforLeftPhotoList)


            // 左配置の文字データ配列と右配置の文字データ配列を最終的に入れ替える感じにする。座標は左右で変換する（前の右文字の座標を左の文字にセットしなおす）
            val beforLeftTextList = bodySpreadPage1.textElements.filter { it.pagePosition == PageSideType.left }
            val afterLeftTextList = bodySpreadPage2.textElements.filter { it.pagePosition == PageSideType.right }

            bodySpreadPage1.textElements = bodySpreadPage1.textElements.filter { it.pagePosition == PageSideType.right }.toCollection(ArrayList())
            bodySpreadPage2.textElements = bodySpreadPage2.textElements.filter { it.pagePosition == PageSideType.left }.toCollection(ArrayList())

            // Texts follow the same rule as photos, matched by textIndex.
            beforLeftTextList.forEach { textA ->
                textA.pagePosition = PageSideType.right
                val textElem = Common.realm.where(textElementsDataElem::class.java).findAll().first { newIdLeft == it.id }
                    .elementList.filter{ textA.textIndex == it.seq }.first

                if (textElem != null) {
                    textA.frame = CGRect(textElem.originX, textElem.originY, textElem.width, textElem.height)
                }
            }

            afterLeftTextList.forEach { textB ->
                textB.pagePosition = PageSideType.left
                val textElem = Common.realm.where(textElementsDataElem::class.java).findAll().first { newIdRight == it.id }
                    .elementList.filter{ textB.textIndex == it.seq }.first

                if (textElem != null) {
                    textB.frame = CGRect(textElem.originX, textElem.originY, textElem.width, textElem.height)
                }
            }
            bodySpreadPage1.textElements.addAll(afterLeftTextList)
            bodySpreadPage2.textElements.addAll(beforLeftTextList)

            // 左配置のスタンプデータ配列と右配置のスタンプデータ配列を最終的に入れ替える感じにする。座標は左右で変換する（前の右スタンプの座標を左のスタンプにセットしなおす）
            val beforLeftStampList = bodySpreadPage1.stampElements.filter { it.frame.minX < baseX }
            val afterLeftStampList = bodySpreadPage2.stampElements.filter { it.frame.minX >= baseX }

            bodySpreadPage1.stampElements = bodySpreadPage1.stampElements.filter { it.frame.minX >= baseX }.toCollection(ArrayList())
            bodySpreadPage2.stampElements = bodySpreadPage2.stampElements.filter { it.frame.minX < baseX }.toCollection(ArrayList())

            // Stamps moving to the right page shift right by baseX (x 200 → 1200 with baseX 1000);
            // those moving left shift left by the same amount, and y is kept.
            beforLeftStampList.forEach { stampA ->
                val newOriginX = stampA.frame.minX + baseX
                stampA.frame.origin = CGPoint(newOriginX, stampA.frame.minY)
            }

            afterLeftStampList.forEach { stampB ->
                val newOriginX = stampB.frame.minX - baseX
                stampB.frame.origin = CGPoint(newOriginX, stampB.frame.minY)
            }

            bodySpreadPage1.stampElements.addAll(afterLeftStampList)
            bodySpreadPage2.stampElements.addAll(beforLeftStampList)
        } else if ((pageNo1 % 2 == 1) && (pageNo2 % 2 == 0)) {
            // A right page dropped on a left page reuses the branch above with the pages swapped,
            // then returns. The regeneration below therefore runs once, inside that call.
            pageSwap(pageNo2, pageNo1)
            return
        } else if (pageNo1 % 2 == 0) {
            // Both pages on the left side: ids, flags and left-side elements trade places as they
            // are, without coordinate changes. Stamps count as left when minX is below baseX.
            val temp = bodySpreadPage1.elementsDataId.left
            bodySpreadPage1.elementsDataId.left = bodySpreadPage2!!.elementsDataId.left
            bodySpreadPage2!!.elementsDataId.left = temp

            // 左配置が元々あるアイテムを入れ替え
            val temp1 = bodySpreadPage1.isElementsCreated.left
            bodySpreadPage1.isElementsCreated.left = bodySpreadPage2.isElementsCreated.left
            bodySpreadPage2.isElementsCreated.left = temp1

            val beforLeftPhotoList = bodySpreadPage1.photoElements.filter { it.pagePosition == PageSideType.left }
            val afterLeftPhotoList = bodySpreadPage2.photoElements.filter { it.pagePosition == PageSideType.left }

            bodySpreadPage1.photoElements = bodySpreadPage1.photoElements.filter { it.pagePosition == PageSideType.right }.toCollection(ArrayList())
            bodySpreadPage2.photoElements = bodySpreadPage2.photoElements.filter { it.pagePosition == PageSideType.right }.toCollection(ArrayList())

            bodySpreadPage1.photoElements.addAll(afterLeftPhotoList)
            bodySpreadPage2.photoElements.addAll(beforLeftPhotoList)


            val beforeLeftTextList = bodySpreadPage1.textElements.filter { it.pagePosition == PageSideType.left }
            val afterLeftTextList = bodySpreadPage2.textElements.filter { it.pagePosition == PageSideType.left }

            bodySpreadPage1.textElements = bodySpreadPage1.textElements.filter { it.pagePosition == PageSideType.right }.toCollection(ArrayList())
            bodySpreadPage2.textElements = bodySpreadPage2.textElements.filter { it.pagePosition == PageSideType.right }.toCollection(ArrayList())

            bodySpreadPage1.textElements.addAll(afterLeftTextList)
            bodySpreadPage2.textElements.addAll(beforeLeftTextList)


            val beforLeftStampList = bodySpreadPage1.stampElements.filter { it.frame.minX < baseX }
            val afterLeftStampList = bodySpreadPage2.stampElements.filter { it.frame.minX < baseX }

            bodySpreadPage1.stampElements = bodySpreadPage1.stampElements.filter { it.frame.minX >= baseX }.toCollection(ArrayList())
            bodySpreadPage2.stampElements = bodySpreadPage2.stampElements.filter { it.frame.minX >= baseX }.toCollection(ArrayList())

            bodySpreadPage1.stampElements.addAll(afterLeftStampList)
            bodySpreadPage2.stampElements.addAll(beforLeftStampList)
        } else {
            // Both pages on the right side: the mirror of the branch above, with stamps counting
            // as right when minX is at least baseX.
            val temp = bodySpreadPage1.elementsDataId.right
            bodySpreadPage1.elementsDataId.right = bodySpreadPage2!!.elementsDataId.right
            bodySpreadPage2!!.elementsDataId.right = temp

            // 右配置が元々あるアイテムを入れ替え
            val temp1 = bodySpreadPage1.isElementsCreated.right
            bodySpreadPage1.isElementsCreated.right = bodySpreadPage2!!.isElementsCreated.right
            bodySpreadPage2!!.isElementsCreated.right = temp1

            val beforLeftPhotoList = bodySpreadPage1.photoElements.filter { it.pagePosition == PageSideType.right }
            val afterLeftPhotoList = bodySpreadPage2.photoElements.filter { it.pagePosition == PageSideType.right }

            bodySpreadPage1.photoElements = bodySpreadPage1.photoElements.filter { it.pagePosition == PageSideType.left }.toCollection(ArrayList())
            bodySpreadPage2.photoElements = bodySpreadPage2.photoElements.filter { it.pagePosition == PageSideType.left }.toCollection(ArrayList())

            bodySpreadPage1.photoElements.addAll(afterLeftPhotoList)
            bodySpreadPage2.photoElements.addAll(beforLeftPhotoList)


            val beforeLeftTextList = bodySpreadPage1.textElements.filter { it.pagePosition == PageSideType.right }
            val afterLeftTextList = bodySpreadPage2.textElements.filter { it.pagePosition == PageSideType.right }

            bodySpreadPage1.textElements = bodySpreadPage1.textElements.filter { it.pagePosition == PageSideType.left }.toCollection(ArrayList())
            bodySpreadPage2.textElements = bodySpreadPage2.textElements.filter { it.pagePosition == PageSideType.left }.toCollection(ArrayList())

            bodySpreadPage1.textElements.addAll(afterLeftTextList)
            bodySpreadPage2.textElements.addAll(beforeLeftTextList)


            val beforLeftStampList = bodySpreadPage1.stampElements.filter { it.frame.minX >= baseX }
            val afterLeftStampList = bodySpreadPage2.stampElements.filter { it.frame.minX >= baseX }

            bodySpreadPage1.stampElements = bodySpreadPage1.stampElements.filter { it.frame.minX < baseX }.toCollection(ArrayList())
            bodySpreadPage2.stampElements = bodySpreadPage2.stampElements.filter { it.frame.minX < baseX }.toCollection(ArrayList())

            bodySpreadPage1.stampElements.addAll(afterLeftStampList)
            bodySpreadPage2.stampElements.addAll(beforLeftStampList)
        }

        // Spread indices of the two pages. When both pages share a spread, its kanpake is written
        // only once.
        val bodyIndex1 = pageNoToBodyIndex(pageNo1)
        val bodyIndex2 = pageNoToBodyIndex(pageNo2)
        startIndicator(this)
        // Regenerates the kanpake of the affected spreads and reads both page bitmaps on the IO
        // dispatcher. A KanpakeCreatingException leaves the remaining bitmaps null and sets
        // isError; pageSwapResult receives everything on the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            var isError = false
            var bitmapBodyIndex1: Bitmap? = null
            var bitmapBodyIndex2: Bitmap? = null
            try {
                createKanpake(bodyIndex1)
                if (bodyIndex1 != bodyIndex2) {
                    createKanpake(bodyIndex2)
                }
                // 画像を取得する
                bitmapBodyIndex1 =  getBodyKanpakeImage(pageNo1)
                bitmapBodyIndex2 =  getBodyKanpakeImage(pageNo2)
            }catch (er: KanpakeCreatingException){
                CrashAnalysisUtils.logHandledException(er)
                isError = true
            }

            withContext(Dispatchers.Main){
                pageSwapResult(
                    this@PhotobookEditActivity,
                    isError,
                    bitmapBodyIndex1,
                    bitmapBodyIndex2,
                    pageNo1,
                    pageNo2)
            }
        }
        // Runs right after the coroutine is launched, without waiting for it.
        IosRealm.close()
    }

    /**
     * 見開き用の入れ替え
     *
     * @param pageNo1 ドラッグ元のページ番号
     * @param pageNo2 入れ替え先のページ番号
     */
    private fun mihirakiPageSwap(pageNo1: Int, pageNo2: Int) {
        // Marks the drop as a swap, as pageSwap does.
        isSwap = true

        var bodySpreadPage1: BodySpreadPageElement? = null
        var bodySpreadPage2: BodySpreadPageElement? = null

        // Same lookup of the two spreads as in pageSwap.
        with(MyApp.photoBookData!!) {
            for (spread in bodySpreadPages) {
                if ((bodySpreadPage1 != null) && (bodySpreadPage2 != null)) {
                    break
                }

                if (bodySpreadPage1 == null) {
                    if ((spread.pageNo.left != null) && (pageNo1 == spread.pageNo.left)) {
                        bodySpreadPage1 = spread
                    } else if ((spread.pageNo.right != null) && (pageNo1 == spread.pageNo.right)) {
                        bodySpreadPage1 = spread
                    }
                }

                if (bodySpreadPage2 == null) {
                    if ((spread.pageNo.left != null) && (pageNo2 == spread.pageNo.left)) {
                        bodySpreadPage2 = spread
                    } else if ((spread.pageNo.right != null) && (pageNo2 == spread.pageNo.right)) {
                        bodySpreadPage2 = spread
                    }
                }
            }
        }

        // 見開きページのデータを丸ごと入れ替える
        val temp = bodySpreadPage1!!.usesDoublePageLayout
        // Every per-spread field is exchanged, including usesDoublePageLayout, so a double-page
        // spread and a regular spread trade places as whole units and keep their own element
        // coordinates.
        bodySpreadPage1.usesDoublePageLayout = bodySpreadPage2!!.usesDoublePageLayout
        bodySpreadPage2.usesDoublePageLayout = temp

        val temp2 = bodySpreadPage1!!.elementsDataId
        bodySpreadPage1.elementsDataId = bodySpreadPage2!!.elementsDataId
        bodySpreadPage2.elementsDataId = temp2

        val temp3 = bodySpreadPage1!!.isElementsCreated
        bodySpreadPage1.isElementsCreated = bodySpreadPage2!!.isElementsCreated
        bodySpreadPage2.isElementsCreated = temp3

        val temp4 = bodySpreadPage1!!.photoElements
        bodySpreadPage1.photoElements = bodySpreadPage2!!.photoElements
        bodySpreadPage2.photoElements = temp4

        val temp5 = bodySpreadPage1!!.textElements
        bodySpreadPage1.textElements = bodySpreadPage2!!.textElements
        bodySpreadPage2.textElements = temp5

        val temp6 = bodySpreadPage1!!.stampElements
        bodySpreadPage1.stampElements = bodySpreadPage2!!.stampElements
        bodySpreadPage2.stampElements = temp6

        // Both spreads are regenerated and four bitmaps are read: each dropped page and its
        // partner. With 24 pages, spread 4–5 dropped on page 9 gives spreads 2 and 4 and bitmaps
        // for pages 4, 5, 9 and 8.
        val bodyIndex1 = pageNoToBodyIndex(pageNo1)
        val bodyIndex2 = pageNoToBodyIndex(pageNo2)
        val adjacentPageNo1 = getAdjacentPageNo(pageNo1)
        val adjacentPageNo2 = getAdjacentPageNo(pageNo2)
        startIndicator(this)
        // The bitmaps, the error flag, the four page numbers and both spread indices go on the
        // main thread to the mihirakiPageSwap overload that takes the activity.
        GlobalScope.launch(Dispatchers.IO) {
            var isError = false
            var bitmapBodyIndex1: Bitmap? = null
            var bitmapBodyIndex2: Bitmap? = null
            var bitmapBodyIndex3: Bitmap? = null
            var bitmapBodyIndex4: Bitmap? = null
            try {
                createKanpake(bodyIndex1)
                createKanpake(bodyIndex2)
                // 画像を取得する
                bitmapBodyIndex1 =  getBodyKanpakeImage(pageNo1)
                bitmapBodyIndex2 =  getBodyKanpakeImage(adjacentPageNo1)
                bitmapBodyIndex3 =  getBodyKanpakeImage(pageNo2)
                bitmapBodyIndex4 =  getBodyKanpakeImage(adjacentPageNo2)
            }catch (er: KanpakeCreatingException){
                CrashAnalysisUtils.logHandledException(er)
                isError = true
            }

            withContext(Dispatchers.Main){
                mihirakiPageSwap(
                    this@PhotobookEditActivity,
                    isError,
                    bitmapBodyIndex1,
                    bitmapBodyIndex2,
                    bitmapBodyIndex3,
                    bitmapBodyIndex4,
                    pageNo1,
                    adjacentPageNo1,
                    pageNo2,
                    adjacentPageNo2,
                    bodyIndex1,
                    bodyIndex2)
            }
        }
    }

    override fun onStart() {
        // Reports the screen to tracking under the screen_editing string on every start, unless
        // display is disabled.
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookEditActivity onStart")

        super.onStart()

        if (!canDisplayPhotobookEdit) {
            // 表示不可の場合は何もしない
            return
        }

        // 画面トラッキング
        val screenNameId = getString(R.string.screen_editing)
        trackScreen(this,screenNameId)
    }
}
