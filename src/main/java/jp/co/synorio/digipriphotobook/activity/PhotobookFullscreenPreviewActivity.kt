/*
 * Shows a photobook as a full-screen landscape preview, one spread at a time: spread 0 is the
 * cover and spreads 1 to pageCount / 2 + 1 are body spreads. setupCoverImageView reads the cover
 * paper size from Realm, sizes the preview from 80% of the screen height, crops the cover image to
 * its trimming box and draws two spine lines. Body spreads are sized from that cover scale, and
 * their setup chains left page, then right page, then spine shadows. Buttons and horizontal flings
 * both go through gotoPrevPage and gotoNextPage, which move currentSpreadIndex and rebuild one
 * shared layout. When FileUtils reports no stored image, the image is fetched on an IO coroutine
 * and dropped on return if the spread has changed meanwhile.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.ConstraintSet
import java.util.ArrayList
import java.util.Arrays
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.AppColor
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.description
import jp.co.synorio.digipriphotobook.commonUtil.dp
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.size
import jp.co.synorio.digipriphotobook.model.bodyDesignElem
import jp.co.synorio.digipriphotobook.model.coverDesignElem
import jp.co.synorio.digipriphotobook.model.pageCountListElem
import jp.co.synorio.digipriphotobook.model.sizeListElem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotobookFullscreenPreviewActivity : BaseActivity() {
    /**
     * The one layout that holds whichever spread is on screen; each builder clears and refills it.
     * setupBodyRightImageView and setupBodyShadow add views to this field directly rather than to
     * a passed layout.
     */
    lateinit var imageViewConstraintLayout: ConstraintLayout
    /**
     * Pixel size of the spread now shown, rewritten by setupCoverImageView and setupBodyImageView.
     * The right-page and shadow builders read these values, so they must run after the size has
     * been set for the same spread.
     */
    var imageViewWidth = 0f
    var imageViewHeight = 0f
    /**
     * Cover preview width in pixels, and below it the cover's trimmed width in paper units. Both
     * are set only by setupCoverImageView, and setupBodyImageView divides by the second, so the
     * cover must be set up before any body spread; onCreate does this.
     */
    private var coverImageViewWidth = 0f
    private var coverTrimmingPaperSizeWidth = 0f
    /**
     * Bundle passed to onCreate, kept for the life of the instance; onStart and
     * onWindowFocusChanged do their restore work only when it is non-null.
     */
    private var savedInstanceState: Bundle? = null
    /**
     * Before a page turn, both are assigned the view with the same id as
     * imageViewConstraintLayout, so every builder draws into that one layout.
     */
    private lateinit var prevImageViewConstraintLayout: ConstraintLayout
    private lateinit var nextImageViewConstraintLayout: ConstraintLayout
    /**
     * 0 is the cover, and 1 up to pageCount / 2 + 1 are body spreads; for pageCount 20 the range
     * is 0 to 11. Async image callbacks compare the index they were started for against this field
     * to drop stale results.
     */
    var currentSpreadIndex = 0
    /**
     * Size of the default display in pixels, filled from DisplayMetrics in onCreate.
     */
    private var realScreenWidth = 0
    private var realScreenHeight = 0
    /**
     * Created at the end of onCreate with mOnGestureListener; onTouchEvent passes every event to
     * it.
     */
    private lateinit var mGestureDetector: GestureDetector

    /**
     * Order matters here: the layout is inflated before any findViewById, and the cover is built
     * before anything that needs coverImageViewWidth. The cover is drawn even when a body spread
     * is being restored; onStart then replaces it with that spread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookFullscreenPreviewActivity onCreate")
        Log.d("", "PhotobookFullscreenPreviewActivity onCreate")
        this.savedInstanceState = savedInstanceState

        setContentView(R.layout.activity_photobook_fullscreen_preview)
        //横向きにする
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        //フルスクリーン
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        // Hides the framework action bar if the theme provides one.
        val actionBar = actionBar
        actionBar?.hide()
        // Without a saved state or the key, the index is 0, so the cover is shown.
        currentSpreadIndex = savedInstanceState?.getInt("CURRENT_SPREAD_INDEX") ?: 0
        //実画面のサイズを取得
        val disp = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(disp)
        realScreenWidth = disp.widthPixels
        realScreenHeight = disp.heightPixels

        //戻るボタン処理
        findViewById<TextView>(R.id.tv_fullscreen_exit).setOnClickListener { finish() }


        // Page turns and onStart look up this same view id again, so all of them work on the view
        // held here.
        imageViewConstraintLayout =
            findViewById<View>(R.id.image_view_constraint_layout) as ConstraintLayout

        //CoverPage関連処理
        this.setupKanpakeImageView()

        //次、前のページへボタン
        this.setupPageTransitionButton()

        //タイトルの設定
        this.setValues()

        mGestureDetector = GestureDetector(this, mOnGestureListener)

    }

    /**
     * Stores the spread index under the key that onCreate reads back, so a recreated activity
     * reopens the same spread.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("CURRENT_SPREAD_INDEX", currentSpreadIndex)
    }

    /**
     * The fullscreen flag is applied again on every focus change, gained or lost, in addition to
     * the call in onCreate.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        CrashAnalysisUtils.leaveBreadcrumbs("BaseActivity onWindowFocusChanged")

        //ステータスバーを消す
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        super.onWindowFocusChanged(hasFocus)

        // On a fresh start with no saved bundle, Realm init and viewDidLoad are never called from
        // here.
        if (savedInstanceState == null) {
            return
        }
        // The notWindowInitialized flag makes Realm init and viewDidLoad run only on the first
        // focus gain. This is skipped when there is no saved state.
        if (notWindowInitialized) {
            IosRealm.init(this)
            viewDidLoad()
            notWindowInitialized = false
        }
    }

    /**
     * Only leaves a crash breadcrumb; no view setup happens here.
     */
    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookFullscreenPreviewActivity viewDidLoad")
    }

    /**
     * Tracks whether the upper and lower gradation bars are shown; it starts true and flips on
     * every touch-down.
     */
    private var isBarVisible = true
    /**
     * Each ACTION_DOWN that reaches the activity toggles both bars, including the touch that
     * starts a swipe, so a page-turning fling also shows or hides them. The event then goes to the
     * gesture detector, and its result is returned.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(event.action == MotionEvent.ACTION_DOWN) {
            //上下のバー関連処理
            if (isBarVisible) {
                findViewById<LinearLayout>(R.id.gradation_upper).visibility = View.GONE
                findViewById<LinearLayout>(R.id.gradation_lower).visibility = View.GONE
                isBarVisible = false
            }
            else {
                findViewById<LinearLayout>(R.id.gradation_upper).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.gradation_lower).visibility = View.VISIBLE
                isBarVisible = true
            }
        }
        return mGestureDetector.onTouchEvent(event)
    }

    /**
     * Fling thresholds in pixels and pixels per second: a page turn needs more than 50 px of
     * horizontal travel and more than 60 px/s horizontal speed. A swipe that drifts more than 200
     * px vertically is ignored.
     */
    private val SWIPE_MIN_DISTANCE = 50
    private val SWIPE_THRESHOLD_VELOCITY = 60
    private val SWIPE_MAX_OFF_PATH = 200
    private val mOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Long presses get only the default handling.
        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)
        }

        // Example: a drag from x 400 to x 300 with 30 px of vertical drift and velocityX -900
        // passes the drift test. It then gives e1.x - e2.x = 100 > 50 and |velocity| 900 > 60, so
        // gotoNextPage runs; the reverse drag calls gotoPrevPage. Any exception from a page build
        // is logged and swallowed, and the method always returns false.
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            Log.d("event1.x", e1.x.toString())
            Log.d("event1.y", e1.y.toString())
            Log.d("event2.x", e2.x.toString())
            Log.d("event2.y", e2.y.toString())

            try {
                Log.d("onFling", "横の移動距離:" + Math.abs(e1.x - e2.x) + " 横の移動スピード:" + Math.abs(velocityX))
                // The vertical check comes first, so a diagonal drag with too much vertical
                // movement never turns a page, even if its horizontal part is long and fast
                // enough.
                if (Math.abs(e1.y - e2.y) > SWIPE_MAX_OFF_PATH) {
                    Log.d("onFling", "縦の移動距離が大きすぎます")
                }
                else if (e2.x - e1.x > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.d("onFling", "左から右")
                    gotoPrevPage()
                }
                else if (e1.x - e2.x > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.d("onFling", "右から左")
                    gotoNextPage()
                }
            }
            catch (error: Exception) {
                CrashAnalysisUtils.logHandledException(error)
                Log.d("error.toString()", error.toString())
                Log.d("error.stackTrace.contentToString()", Arrays.toString(error.stackTrace))
            }

            return false
        }
    }

    /**
     * Redraws a body spread after recreation. Nothing happens with no saved bundle, or when the
     * saved spread is the cover that onCreate already drew. Because the bundle field is kept, the
     * redraw repeats on each later onStart of the same instance.
     */
    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookFullscreenPreviewActivity onStart")
        super.onStart()
        if (savedInstanceState == null) {
            return
        }
        if (currentSpreadIndex == 0) {
            return
        }
        //BodyPage関連処理
        setupBodyImageView(
            currentSpreadIndex, findViewById<View>(R.id.image_view_constraint_layout)
                    as ConstraintLayout
        )

        //連打無効化
        findViewById<LinearLayout>(R.id.prev_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.next_btn).visibility = View.INVISIBLE

        // Net effect: prev ends up visible, and next is visible unless this is the last spread,
        // pageCount / 2 + 1.
        if (currentSpreadIndex == MyApp.photoBookData!!.pageCount / 2 + 1) {
            //最終ページなら
        }
        else {
            findViewById<LinearLayout>(R.id.next_btn).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.prev_btn).visibility = View.VISIBLE
    }

    /**
     * Builds the cover into the activity's main image layout.
     */
    private fun setupKanpakeImageView() {
        //表ページのレイアウト設定
        this.setupCoverImageView(imageViewConstraintLayout)
    }

    /**
     * Builds spread 0. It stops with a go-home dialog if the book data, its cover spread or the
     * cover's left file name is missing. Otherwise it resets the buttons for the cover, sizes the
     * layout from the cover paper, shows the cropped cover image now or after an IO load, and
     * centres the layout. It then draws the two spine lines. The width fields it sets are the
     * scale that body spreads use later.
     */
    private fun setupCoverImageView(imageViewConstraintLayout: ConstraintLayout) {
        if (MyApp.photoBookData == null
            || MyApp.photoBookData!!
                .coverSpreadPage == null
            || MyApp.photoBookData!!
                .coverSpreadPage!!.kanpakeFileName.left == null) {
            //エラーが発生いたしました。 お手数ですが最初からフォトブックを作成してください。
            val errorDialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            // create is called before findViewById, so the OK label can be looked up and given a
            // handler that goes home and dismisses the dialog.
            errorDialog.create()
            errorDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this) //ホームへ遷移
                errorDialog.dismiss()
            }
            errorDialog.show()
            return
        }
        findViewById<LinearLayout>(R.id.prev_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.next_btn).visibility = View.VISIBLE

        // Clears the previous spread, including old spine lines and shadows, before building the
        // cover.
        imageViewConstraintLayout.removeAllViews()

        val kanpakeImageView = UIImageView(this)
        kanpakeImageView.id = View.generateViewId()

        //ファイルからrealmを復活
        val sizeListElem = Common.realm.where(sizeListElem::class.java).findAll()
        // Takes the first size entry whose sizeCode equals the book's, then keeps only the
        // pageCountList entries that match the book's page count. If several match, the first
        // one's coverPaperSize is used for both trimming and paper size.
        val result = (sizeListElem.filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, MyApp.photoBookData!!.sizeCode))).first
        val sizeListElemPageCountListArray = result!!.pageCountList
        val sizeListElemPageCountListArrayTemp = ArrayList<pageCountListElem>()
        sizeListElemPageCountListArray.forEach{ pageCountListElemTemp ->
            if(pageCountListElemTemp.pageCount == MyApp.photoBookData!!.pageCount) sizeListElemPageCountListArrayTemp.add(pageCountListElemTemp)
        }
        val trimming = sizeListElemPageCountListArrayTemp.first!!.coverPaperSize!!.trimming
        val trimmingTop = trimming!!.top
        val trimmingLeft = trimming.left
        val trimmingRight = trimming.right
        val trimmingBottom = trimming.bottom
        val coverPaperSizeArrayTemp = sizeListElemPageCountListArrayTemp.first!!.coverPaperSize
        val coverPaperSizeArrayWidth = coverPaperSizeArrayTemp!!.width
        val coverPaperSizeArrayHeight = coverPaperSizeArrayTemp.height
        val coverPaperSizeArraySpineLeftX = coverPaperSizeArrayTemp.spineLeftX
        val coverPaperSizeArraySpineRightX = coverPaperSizeArrayTemp.spineRightX

        // Scaling example: a screenSize.y of 1080 gives a height of 864. A cover paper of 3000 by
        // 1500 then gives a width of 864 * 3000 / 1500 = 1728, saved as coverImageViewWidth. With
        // trimming left 100 and right 2900, coverTrimmingPaperSizeWidth is 2800.
        coverTrimmingPaperSizeWidth = (trimmingRight - trimmingLeft).toFloat()
        imageViewHeight = screenSize.y * 80f / 100f
        imageViewWidth = (imageViewHeight * coverPaperSizeArrayWidth) / coverPaperSizeArrayHeight
        coverImageViewWidth = imageViewWidth


        if (FileUtils.existsCoverKanpakeImage()) {
            //画像ファイルが存在すれば
            //画像ファイルを取得
            val fileImage: Bitmap? = FileUtils.getCoverKanpakeImage()
            // A failed read ends the method with a go-home dialog. The layout was already cleared
            // above, so no spread is left on screen.
            if (fileImage == null) {
                //画像の取得に失敗しました。 もう一度お試しください。
                Common.displayGotoHomeDialog(
                    this,
                    "画像の取得に失敗しました。",
                    "もう一度お試しください。"
                )
                return
            }
            // The rates convert paper units to image pixels, and the crop keeps only the trimming
            // box. For example, a 6000-pixel-wide image on 3000-unit paper gives xRate 2.0, so
            // trimming left 100 and right 2900 crop from x 200 with width 5600. The crop is then
            // scaled to the full view size.
            val xRate = fileImage.size.width / coverPaperSizeArrayWidth.toFloat()
            val yRate = fileImage.size.height / coverPaperSizeArrayHeight.toFloat()
            val croppedInImage = fileImage.cropping(
                CGRect(trimmingLeft * xRate,
                    trimmingTop * yRate, (trimmingRight - trimmingLeft) * xRate,
                    (trimmingBottom - trimmingTop) * yRate))
            kanpakeImageView.setImageBitmap(
                croppedInImage?.let {
                    Bitmap.createScaledBitmap(
                        it,
                        imageViewWidth.toInt(),
                        imageViewHeight.toInt(),
                        true
                    )
                }
            )
            // imageViewの設定が完了
        }
        else {
            //画像ファイルを取得
            startIndicator(this)
            // Loads on an IO coroutine. Unlike the body pages, the image view is added to the
            // layout right away below, and only its bitmap is set when the load returns.
            GlobalScope.launch(Dispatchers.IO) {
                val coverKanpakeImage: Bitmap?
                coverKanpakeImage = FileUtils.getCoverKanpakeImage()
                withContext(Dispatchers.Main) {
                    // If the user has already left the cover, the loaded image is dropped and only
                    // the indicator is closed.
                    if (currentSpreadIndex != 0) {
                        dismissIndicator(this@PhotobookFullscreenPreviewActivity)
                        return@withContext
                    }
                    if (coverKanpakeImage == null) {
                        //画像の取得に失敗しました。 もう一度お試しください。
                        Common.displayGotoHomeDialog(
                            this@PhotobookFullscreenPreviewActivity,
                            "画像の取得に失敗しました。",
                            "もう一度お試しください。"
                        )
                        return@withContext
                    }
                    //画像を表示
                    val xRate: Float = (coverKanpakeImage.size.width
                            / coverPaperSizeArrayWidth.toFloat())
                    val yRate: Float = (coverKanpakeImage.size.height
                            / coverPaperSizeArrayHeight.toFloat())
                    val croppedInImage: Bitmap? = coverKanpakeImage.cropping(
                        CGRect(
                            trimmingLeft * xRate, trimmingTop * yRate,
                            (trimmingRight - trimmingLeft) * xRate, (trimmingBottom - trimmingTop) * yRate
                        )
                    )

                    //レイアウトに追加
                    kanpakeImageView.setImageBitmap(
                        croppedInImage?.let {
                            Bitmap.createScaledBitmap(
                                it, imageViewWidth.toInt(),
                                imageViewHeight.toInt(), true
                            )
                        }
                    )
                    dismissIndicator(this@PhotobookFullscreenPreviewActivity)
                }
            }
        }

        // The layout gets exactly the cover view size, and the image view is pinned to all four
        // parent edges, which centres it.
        var top_left_layoutParams = LayoutParams(
            imageViewWidth.toInt(),
            imageViewHeight.toInt()
        )
        imageViewConstraintLayout.layoutParams = top_left_layoutParams
        imageViewConstraintLayout.addView(kanpakeImageView)
        val top_left_constraintSet = ConstraintSet()
        top_left_constraintSet!!.clone(imageViewConstraintLayout)
        top_left_constraintSet!!.connect(
            kanpakeImageView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        top_left_constraintSet!!.connect(
            kanpakeImageView.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        top_left_constraintSet!!.connect(
            kanpakeImageView.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        top_left_constraintSet!!.connect(
            kanpakeImageView.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        top_left_constraintSet!!.applyTo(imageViewConstraintLayout)


        // Pins the image layout to all four edges of its container, which centres the spread on
        // screen at whatever size was just set.
        val top_constraintSet = ConstraintSet()
        top_constraintSet!!.clone(findViewById<View>(R.id.image_view_constraint_layout_container) as ConstraintLayout)
        top_constraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        top_constraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        top_constraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        top_constraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        top_constraintSet!!.applyTo(findViewById<View>(R.id.image_view_constraint_layout_container) as ConstraintLayout)


        //背背線を追加
        val spine_left_imageView = View(this)
        spine_left_imageView.id = View.generateViewId()
        spine_left_imageView.layoutParams = LayoutParams(
            (1).dp,
            imageViewHeight.toInt()
        )
        spine_left_imageView.setBackgroundColor(Color.BLACK)
        imageViewConstraintLayout.addView(spine_left_imageView)
        val spine_left_imageView_constraintSet = ConstraintSet()
        spine_left_imageView_constraintSet!!.clone(imageViewConstraintLayout)
        val spineLeftX =
            ((coverImageViewWidth * coverPaperSizeArraySpineLeftX) / coverPaperSizeArrayWidth).toInt()
        spine_left_imageView_constraintSet!!.connect(
            spine_left_imageView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            spineLeftX
        )
        spine_left_imageView_constraintSet!!.applyTo(imageViewConstraintLayout)


        //背背線を追加
        val spine_right_imageView = View(this)
        spine_right_imageView.id = View.generateViewId()
        spine_right_imageView.layoutParams = LayoutParams(
            (1).dp,
            imageViewHeight.toInt()
        )
        spine_right_imageView.setBackgroundColor(Color.BLACK)
        imageViewConstraintLayout.addView(spine_right_imageView)
        val spine_right_imageView_constraintSet = ConstraintSet()
        spine_right_imageView_constraintSet!!.clone(imageViewConstraintLayout)
        val spineRightX =
            ((coverImageViewWidth * coverPaperSizeArraySpineRightX) / coverPaperSizeArrayWidth).toInt()
        spine_right_imageView_constraintSet!!.connect(
            spine_right_imageView.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            spineRightX
        )
        spine_right_imageView_constraintSet!!.applyTo(imageViewConstraintLayout)

        // Closes Realm once the paper-size values have been read into locals.
        IosRealm.close()
    }

    /**
     * Builds body spread n into the given layout. It sizes the spread from the body paper
     * trimming, scaled by the cover's pixels per trimmed paper unit, then adds the left page. It
     * then hands off to setupBodyRightImageView, which calls setupBodyShadow. Every caller shown
     * passes the view with the same id as imageViewConstraintLayout, which those later steps use
     * directly.
     */
    private fun setupBodyImageView(
        currentSpreadIndex: Int,
        imageViewConstraintLayout: ConstraintLayout
    ) {
        imageViewConstraintLayout.removeAllViews()

        //ファイルからrealmを復活
        val sizeListElem = Common.realm.where(sizeListElem::class.java).findAll()
        val results = sizeListElem.filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, MyApp.photoBookData?.sizeCode))
        // Uses the first size entry that matches the book's sizeCode. Body paper size is read
        // straight from that entry, while the cover's depends on the page count.
        val bodyPaperSizeArray = results.first!!.bodyPaperSize
        val trimming = bodyPaperSizeArray!!.trimming
        val top = trimming!!.top
        val left = trimming.left
        val right = trimming.right
        val bottom = trimming.bottom
        val bodyPaperSizeWidth = bodyPaperSizeArray.width
        val bodyPaperSizeHeight = bodyPaperSizeArray.height

        //中身ページの幅と高さを決定
        imageViewWidth =
            ((bodyPaperSizeArray.trimming!!.right - bodyPaperSizeArray.trimming!!.left).toFloat()
                    * coverImageViewWidth) / coverTrimmingPaperSizeWidth
        // Width uses the cover's scale: a body trimmed width of 2100, a cover view width of 1728
        // and a cover trimmed width of 2800 give 2100 * 1728 / 2800 = 1296 pixels. Height keeps
        // the trimmed aspect, so a trimmed height of 1000 gives 1000 * 1296 / 2100 ≈ 617.
        imageViewHeight = ((bodyPaperSizeArray.trimming!!.bottom - bodyPaperSizeArray.trimming!!.top).toFloat()
                * imageViewWidth) / (bodyPaperSizeArray.trimming!!.right - bodyPaperSizeArray.trimming!!.left)

        // Realm is closed before any image work; only the trimming and paper numbers already read
        // are used afterwards.
        IosRealm.close()

        //layoutparamに適用
        val containerLayoutParams = LayoutParams(
            imageViewWidth.toInt(),
            imageViewHeight.toInt()
        )
        imageViewConstraintLayout.layoutParams = containerLayoutParams
        // Centres the spread layout in its container at the new size.
        val imageViewContainerContraintSet = ConstraintSet()
        imageViewContainerContraintSet!!.clone(findViewById<View>(R.id.image_view_constraint_layout_container) as ConstraintLayout)
        imageViewContainerContraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        imageViewContainerContraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        imageViewContainerContraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP
        )
        imageViewContainerContraintSet!!.connect(
            imageViewConstraintLayout.id,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )
        imageViewContainerContraintSet!!.applyTo(findViewById<View>(R.id.image_view_constraint_layout_container) as ConstraintLayout)


        var value: Bitmap? = null
        var croppedInImage: Bitmap?

        //左側
        //左側ページ
        var leftImageView: UIImageView? = null
        //最初のページには左側のページはないので
        if (currentSpreadIndex != 1) {
            // Spread 1 has no left page, so leftImageView stays null there and the shadows fall
            // back to the right page. A fresh view with a generated id is needed because the
            // shadow strips are constrained to this id.
            leftImageView = UIImageView(this)
            leftImageView.id = View.generateViewId()
            // Spread n shows file n * 2 - 3 on the left. Spread 2 shows file 1, and with 20 pages
            // the last spread, 11, shows file 19.
            val targetFileIndex = currentSpreadIndex * 2 - 3
            if (FileUtils.existsBodyKanpakeImage(targetFileIndex)) {
                //画像ファイルが存在すれば
                //画像ファイルを取得
                val fileImage: Bitmap? =
                    FileUtils.getBodyKanpakeImage(targetFileIndex)
                if (fileImage == null) {
                    //画像の取得に失敗しました。 もう一度お試しください。
                    Common.displayGotoHomeDialog(
                        this,
                        "画像の取得に失敗しました。",
                        "もう一度お試しください。"
                    )
                    // On a failed read, the right page and the shadows are not built either.
                    return
                }
                // The stored page image spans half the paper width, so doubling its width gives
                // pixels per paper unit across the whole spread. The left crop runs from the
                // trimming left edge to the paper centre. Example: paper 2200 units wide, trimming
                // left 50 and an 1100-pixel image give xRate 1.0 and a crop at x 50 with width
                // 1050.
                val xRate: Float = fileImage.size.width * 2 / bodyPaperSizeWidth
                val yRate: Float = fileImage.size.height / bodyPaperSizeHeight
                croppedInImage = fileImage?.cropping(
                    CGRect(
                        left * xRate, top * yRate,
                        (bodyPaperSizeWidth / 2f - left) * xRate, (bottom - top) * yRate
                    )
                )
                // Each page is scaled to half the spread width and the full spread height.
                value = Bitmap.createScaledBitmap(
                    croppedInImage!!,
                    (imageViewWidth / 2).toInt(),
                    imageViewHeight.toInt(),
                    true
                )!!
                leftImageView.setImageBitmap(value)
                leftImageView.layoutParams = LayoutParams(
                    (imageViewWidth / 2).toInt(),
                    imageViewHeight.toInt()
                )
                imageViewConstraintLayout.addView(leftImageView)
                // Only the left edge is constrained and the right page is pinned to the right
                // edge, so the two half-width views meet at the centre.
                var leftImageViewContraintSet = ConstraintSet()
                leftImageViewContraintSet!!.clone(imageViewConstraintLayout)
                leftImageViewContraintSet!!.connect(
                    leftImageView.id,
                    ConstraintSet.LEFT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT
                )
                leftImageViewContraintSet!!.applyTo(imageViewConstraintLayout)

                //setup右側
                setupBodyRightImageView(
                    currentSpreadIndex,
                    bodyPaperSizeWidth,
                    bodyPaperSizeHeight,
                    top,
                    right,
                    bottom,
                    leftImageView
                )
            }
            else {
                startIndicator(this)
                // Unlike the cover path, the view is added only inside the callback. The right
                // page is started only after that, so it and the shadows are built once the left
                // page exists in the layout.
                GlobalScope.launch(Dispatchers.IO) {
                    //画像ファイルを取得
                    val coverKanpakeImage =
                        FileUtils.getBodyKanpakeImage(targetFileIndex)
                    withContext(Dispatchers.Main) {
                        // The parameter is the spread this load was started for. If the user has
                        // turned the page meanwhile, the result is dropped and the indicator is
                        // closed.
                        if (currentSpreadIndex != this@PhotobookFullscreenPreviewActivity.currentSpreadIndex) {
                            dismissIndicator(this@PhotobookFullscreenPreviewActivity)
                            return@withContext
                        }
                        if (coverKanpakeImage == null) {
                            //画像の取得に失敗しました。 もう一度お試しください。
                            Common.displayGotoHomeDialog(
                                this@PhotobookFullscreenPreviewActivity,
                                "画像の取得に失敗しました。",
                                "もう一度お試しください。"
                            )
                            return@withContext
                        }
                        //画像を表示
                        val xRate: Float = coverKanpakeImage.size.width * 2 / bodyPaperSizeWidth
                        val yRate: Float = coverKanpakeImage.size.height / bodyPaperSizeHeight
                        val croppedInImage = coverKanpakeImage?.cropping(
                            CGRect(
                                left * xRate, top * yRate,
                                (bodyPaperSizeWidth / 2f - left) * xRate, (bottom - top) * yRate
                            )
                        )
                        //レイアウトに追加
                        val value = Bitmap.createScaledBitmap(
                            croppedInImage!!,
                            (imageViewWidth / 2).toInt(),
                            imageViewHeight.toInt(),
                            true
                        )!!
                        leftImageView.setImageBitmap(value)
                        leftImageView.layoutParams = LayoutParams(
                            (imageViewWidth / 2).toInt(),
                            imageViewHeight.toInt()
                        )
                        imageViewConstraintLayout.addView(leftImageView)
                        var leftImageViewContraintSet = ConstraintSet()
                        leftImageViewContraintSet!!.clone(imageViewConstraintLayout)
                        leftImageViewContraintSet!!.connect(
                            leftImageView.id,
                            ConstraintSet.LEFT,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.LEFT
                        )
                        leftImageViewContraintSet!!.applyTo(imageViewConstraintLayout)

                        //setup右側
                        setupBodyRightImageView(
                            currentSpreadIndex,
                            bodyPaperSizeWidth,
                            bodyPaperSizeHeight,
                            top,
                            right,
                            bottom,
                            leftImageView
                        )
                    }
                }
            }
        }
        else {
            //setup右側
            setupBodyRightImageView(
                currentSpreadIndex,
                bodyPaperSizeWidth,
                bodyPaperSizeHeight,
                top,
                right,
                bottom,
                leftImageView
            )
        }
    }

    /**
     * Adds the right page of spread n, which is file n * 2 - 2, then calls setupBodyShadow. The
     * last spread, pageCount / 2 + 1, has no right page and goes straight to the shadows. The
     * trimming left edge is not needed, because the right crop starts at the paper centre.
     */
    fun setupBodyRightImageView(
        currentSpreadIndex: Int,
        bodyPaperSizeWidth: Int,
        bodyPaperSizeHeight: Int,
        trimmingTop: Int,
        trimmingRight: Int,
        trimmingBottom: Int,
        leftImageView: UIImageView?) {

        //右側ページ
        var rightImageView: UIImageView? = null

        var value: Bitmap? = null

        var croppedInImage: Bitmap?

        //最後のページには右側のページはないので
        if (currentSpreadIndex != MyApp.photoBookData!!.pageCount / 2 + 1) {
            rightImageView = UIImageView(this)
            rightImageView.id = View.generateViewId()
            // Spread 1 shows file 0 on the right and spread 2 shows file 2. With 20 pages, spread
            // 10 shows file 18, the highest right-page file, so files 0 to 19 are all covered.
            val targetFileIndex = currentSpreadIndex * 2 - 2
            if (FileUtils.existsBodyKanpakeImage(targetFileIndex)) {
                //画像ファイルが存在すれば
                //画像ファイルを取得
                val fileImage: Bitmap? =
                    FileUtils.getBodyKanpakeImage(targetFileIndex)
                if (fileImage == null) {
                    //画像の取得に失敗しました。 もう一度お試しください。
                    Common.displayGotoHomeDialog(
                        this,
                        "画像の取得に失敗しました。",
                        "もう一度お試しください。"
                    )
                    return
                }
                // The crop starts at x 0 because the stored right page begins at the paper centre,
                // and it ends at the trimming right edge. With paper 2200, trimming right 2150 and
                // an 1100-pixel image, xRate is 1.0 and the width is (2150 - 1100) * 1.0 = 1050.
                val xRate: Float = fileImage.size.width * 2 / bodyPaperSizeWidth
                val yRate: Float = fileImage.size.height / bodyPaperSizeHeight
                croppedInImage = fileImage?.cropping(
                    CGRect(
                        0f, trimmingTop * yRate,
                        (trimmingRight - bodyPaperSizeWidth / 2f) * xRate, (trimmingBottom - trimmingTop) * yRate
                    )
                )
                value = Bitmap.createScaledBitmap(
                    croppedInImage!!,
                    (imageViewWidth / 2).toInt(),
                    imageViewHeight.toInt(),
                    true
                )!!
                rightImageView.setImageBitmap(value)
                rightImageView.layoutParams = LayoutParams(
                    (imageViewWidth / 2).toInt(),
                    imageViewHeight.toInt()
                )
                imageViewConstraintLayout.addView(rightImageView)
                // Pinned only to the right edge, mirroring the left page.
                var rightImageViewContraintSet = ConstraintSet()
                rightImageViewContraintSet!!.clone(imageViewConstraintLayout)
                rightImageViewContraintSet!!.connect(
                    rightImageView.id,
                    ConstraintSet.RIGHT,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT
                )
                rightImageViewContraintSet!!.applyTo(imageViewConstraintLayout)

                //setup背景影
                setupBodyShadow(leftImageView, rightImageView)
            }
            else {
                startIndicator(this)
                // Same stale-result check as the left page. The shadows are added only after this
                // page is in the layout, so both page ids exist when the strips are constrained.
                GlobalScope.launch(Dispatchers.IO) {
                    //画像ファイルを取得
                    val coverKanpakeImage =
                        FileUtils.getBodyKanpakeImage(targetFileIndex)
                    withContext(Dispatchers.Main) {
                        if (currentSpreadIndex != this@PhotobookFullscreenPreviewActivity.currentSpreadIndex) {
                            dismissIndicator(this@PhotobookFullscreenPreviewActivity)
                            return@withContext
                        }
                        if (coverKanpakeImage == null) {
                            //画像の取得に失敗しました。 もう一度お試しください。
                            Common.displayGotoHomeDialog(
                                this@PhotobookFullscreenPreviewActivity,
                                "画像の取得に失敗しました。",
                                "もう一度お試しください。"
                            )
                            return@withContext
                        }
                        //画像を表示
                        val xRate: Float = coverKanpakeImage.size.width * 2 / bodyPaperSizeWidth
                        val yRate: Float = coverKanpakeImage.size.height / bodyPaperSizeHeight
                        val croppedInImage = coverKanpakeImage?.cropping(
                            CGRect(
                                0f, trimmingTop * yRate,
                                (trimmingRight - bodyPaperSizeWidth / 2f) * xRate, (trimmingBottom - trimmingTop) * yRate
                            )
                        )
                        //レイアウトに追加
                        val value = Bitmap.createScaledBitmap(
                            croppedInImage!!,
                            (imageViewWidth / 2).toInt(),
                            imageViewHeight.toInt(),
                            true
                        )!!
                        rightImageView.setImageBitmap(value)
                        rightImageView.layoutParams = LayoutParams(
                            (imageViewWidth / 2).toInt(),
                            imageViewHeight.toInt()
                        )
                        imageViewConstraintLayout.addView(rightImageView)
                        var rightImageViewContraintSet = ConstraintSet()
                        rightImageViewContraintSet!!.clone(imageViewConstraintLayout)
                        rightImageViewContraintSet!!.connect(
                            rightImageView.id,
                            ConstraintSet.RIGHT,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.RIGHT
                        )
                        rightImageViewContraintSet!!.applyTo(imageViewConstraintLayout)

                        //setup背景影
                        setupBodyShadow(leftImageView, rightImageView)
                    }
                }
            }
        }
        else {
            //setup背景影
            setupBodyShadow(leftImageView, rightImageView)
        }
    }

    /**
     * Adds two gradient strips that meet at the spine: one ends there from the left, the other
     * starts there going right. With no left page, the first strip ends at the right page's left
     * edge; with no right page, the second starts at the left page's right edge. It closes the
     * progress indicator at the end.
     */
    fun setupBodyShadow(leftImageView: UIImageView?, rightImageView: UIImageView?) {
        //影追加（右）
        val rightIsForwardShadowImage = View(this)
        rightIsForwardShadowImage.id = View.generateViewId()
        // Each strip is a twentieth of the spread width: a 1296-pixel spread gives 1296 / 20 =
        // 64.8, truncated to 64 pixels.
        val rightIsForwardShadowImageLayoutParams =
            LayoutParams((imageViewWidth / 20).toInt(), imageViewHeight.toInt())
        rightIsForwardShadowImage.layoutParams = rightIsForwardShadowImageLayoutParams
        // The colours run from SHADOW_END to SHADOW_START, left to right, so this strip's
        // SHADOW_START side lies against the spine.
        rightIsForwardShadowImage.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(AppColor.SHADOW_END, AppColor.SHADOW_START)
        )
        imageViewConstraintLayout.addView(rightIsForwardShadowImage)
        val rightIsForwardShadowImageConstraintSet = ConstraintSet()
        rightIsForwardShadowImageConstraintSet!!.clone(imageViewConstraintLayout)
        if (leftImageView == null) {
            rightIsForwardShadowImageConstraintSet!!.connect(
                rightIsForwardShadowImage.id, ConstraintSet.RIGHT,
                rightImageView!!.id, ConstraintSet.LEFT
            )
        } else {
            rightIsForwardShadowImageConstraintSet!!.connect(
                rightIsForwardShadowImage.id, ConstraintSet.RIGHT,
                leftImageView!!.id, ConstraintSet.RIGHT
            )
        }
        rightIsForwardShadowImageConstraintSet!!.applyTo(imageViewConstraintLayout)

        val leftIsForwardShadowImage = View(this)
        leftIsForwardShadowImage.id = View.generateViewId()
        val leftIsForwardShadowImageLayoutParams =
            LayoutParams((imageViewWidth / 20).toInt(), imageViewHeight.toInt())
        leftIsForwardShadowImage.layoutParams = leftIsForwardShadowImageLayoutParams
        // Mirror of the first strip: SHADOW_START is on its left edge, which is placed on the
        // spine.
        leftIsForwardShadowImage.background = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(AppColor.SHADOW_START, AppColor.SHADOW_END)
        )
        imageViewConstraintLayout.addView(leftIsForwardShadowImage)
        val leftIsForwardShadowImageConstraintSet = ConstraintSet()
        leftIsForwardShadowImageConstraintSet!!.clone(imageViewConstraintLayout)
        if (rightImageView == null) {
            leftIsForwardShadowImageConstraintSet!!.connect(
                leftIsForwardShadowImage.id, ConstraintSet.LEFT,
                leftImageView!!.id, ConstraintSet.RIGHT
            )
        } else {
            leftIsForwardShadowImageConstraintSet!!.connect(
                leftIsForwardShadowImage.id, ConstraintSet.LEFT,
                rightImageView!!.id, ConstraintSet.LEFT
            )
        }
        leftIsForwardShadowImageConstraintSet!!.applyTo(imageViewConstraintLayout)


        dismissIndicator(this)
    }


    /**
     * Both buttons call the same methods as the fling gestures.
     */
    private fun setupPageTransitionButton() {
        //前のページへ
        findViewById<LinearLayout>(R.id.prev_btn).setOnClickListener { gotoPrevPage() }
        //次のページへ
        findViewById<LinearLayout>(R.id.next_btn).setOnClickListener { gotoNextPage() }
    }

    /**
     * Steps back one spread and does nothing at the cover. Going back to 0 rebuilds the cover,
     * which also recomputes the sizes that body spreads depend on. Afterwards prev is visible
     * except on the cover, and next is always visible.
     */
    private fun gotoPrevPage() {
        print("前のページ")
        if (currentSpreadIndex <= 0) {
            return
        }
        currentSpreadIndex--

        prevImageViewConstraintLayout =
            findViewById<View>(R.id.image_view_constraint_layout) as ConstraintLayout
        if (currentSpreadIndex == 0) {
            //setup表
            setupCoverImageView(prevImageViewConstraintLayout)
        } else {
            //setup中身ページ
            setupBodyImageView(currentSpreadIndex, prevImageViewConstraintLayout)
        }

        //連打無効化
        findViewById<LinearLayout>(R.id.prev_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.next_btn).visibility = View.INVISIBLE


        //最初のページなら
        if (currentSpreadIndex == 0) {
        } else {
            findViewById<LinearLayout>(R.id.prev_btn).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.next_btn).visibility = View.VISIBLE
    }

    /**
     * Steps forward one spread, stopping at pageCount / 2 + 1 (11 for 20 pages), and shows a
     * go-home dialog if the book data is gone. The index is at least 1 after the increment, so
     * only body spreads are built here. Afterwards next is hidden on the last spread, and prev is
     * always visible.
     */
    private fun gotoNextPage() {
        print("次のページ")
        if (MyApp.photoBookData == null) {
            //エラーが発生いたしました。 お手数ですが最初からフォトブックを作成してください。
            val errorDialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            errorDialog.create()
            errorDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this@PhotobookFullscreenPreviewActivity) //ホームへ遷移
                errorDialog.dismiss()
            }
            errorDialog.show()
            return
        }
        if (currentSpreadIndex >= MyApp.photoBookData!!.pageCount / 2 + 1) {
            return
        }
        currentSpreadIndex++
        nextImageViewConstraintLayout =
            findViewById<View>(R.id.image_view_constraint_layout) as ConstraintLayout
        //setup次の中身ページ
        setupBodyImageView(currentSpreadIndex, nextImageViewConstraintLayout)
        //連打無効化
        findViewById<LinearLayout>(R.id.prev_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.next_btn).visibility = View.INVISIBLE

        //最終ページなら
        if (currentSpreadIndex == MyApp.photoBookData!!.pageCount / 2 + 1) {
        } else {
            findViewById<LinearLayout>(R.id.next_btn).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.prev_btn).visibility = View.VISIBLE
    }


    /**
     * Fills the title bar with the album title, then, only if all four selection values are set,
     * the size name, the cover and body design names from Realm, and the page count. Any missing
     * selection value shows the go-home dialog and leaves the remaining labels unset.
     */
    private fun setValues() {
        //アルバムタイトル
        findViewById<TextView>(R.id.tv_album_tittle).text = MyApp.photoBookData?.albumTitle

        if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            //エラーが発生いたしました。 お手数ですが最初からフォトブックを作成してください。
            val errorDialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            errorDialog.create()
            errorDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this) //ホームへ遷移
                errorDialog.dismiss()
            }
            errorDialog.show()
            return
        }
        if (MyApp.photoBookSelectionValue.pageCount == null) {
            //エラーが発生いたしました。 お手数ですが最初からフォトブックを作成してください。
            val errorDialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            errorDialog.create()
            errorDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this) //ホームへ遷移
                errorDialog.dismiss()
            }
            errorDialog.show()
            return
        }
        if (MyApp.photoBookSelectionValue.coverDesignId == null) {
            //エラーが発生いたしました。 お手数ですが最初からフォトブックを作成してください。
            val errorDialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            errorDialog.create()
            errorDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this) //ホームへ遷移
                errorDialog.dismiss()
            }
            errorDialog.show()
            return
        }
        if (MyApp.photoBookSelectionValue.bodyDesignId == null) {
            //エラーが発生いたしました。 お手数ですが最初からフォトブックを作成してください。
            val errorDialog = IosOkDialog(
                this,
                "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。",
                "OK"
            )
            errorDialog.create()
            errorDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this) //ホームへ遷移
                errorDialog.dismiss()
            }
            errorDialog.show()
            return
        }
        //サイズ名を表示
        val sizeListElem = Common.realm.where(sizeListElem::class.java).findAll()
        // The size name is looked up by the selection's pageSizeType against the sizeCode field,
        // while the preview sizing uses photoBookData.sizeCode; the first matching entry is used.
        val sizeListElemArray = (sizeListElem.filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, MyApp.photoBookSelectionValue.pageSizeType))).first
        findViewById<TextView>(R.id.tv_size_name).text = sizeListElemArray!!.sizeName

        //表紙デザイン名を表示
        val coverDesignElem = Common.realm.where(coverDesignElem::class.java).findAll()
        val coverDesignElemElem = (coverDesignElem.filter(NSPredicate("coverDesignId", NSPredicate.PredicateType.equal, MyApp.photoBookSelectionValue.coverDesignId))).first
        // The cover and body design names are each shown with a separator and a label in front.
        val s = " / 表紙：" + coverDesignElemElem!!.name
        findViewById<TextView>(R.id.tv_cover_name).text = s

        //中身デザイン名を表示
        val bodyDesignElem = Common.realm.where(bodyDesignElem::class.java).findAll()
        val bodyDesignElemElem = (bodyDesignElem.filter(NSPredicate("bodyDesignId", NSPredicate.PredicateType.equal, MyApp.photoBookSelectionValue.bodyDesignId))).first
        val s2 = " / 中身：" + bodyDesignElemElem!!.name
        findViewById<TextView>(R.id.tv_body_name).text = s2

        //ページ数を表示
        findViewById<TextView>(R.id.tv_page_count).text = MyApp.photoBookSelectionValue.pageCount!!.description+getText(R.string.page)

        // Realm is closed only after all three lookups have been read into the labels.
        IosRealm.close()
    }

}
