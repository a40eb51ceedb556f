/*
 * Shows a read-only preview of the current photobook one spread at a time, along with its size,
 * page count, cover and body designs and price, and sends the user to the screens that change,
 * save or order it. onCreate reads the shared MyApp.photoBookData and copies its selection into
 * MyApp.photoBookSelectionValue. It then draws spread currentSpreadIndex, fills the summary
 * through setValues and wires every button. Spread 0 is the cover, cropped from the cover kanpake
 * image. Spreads 1 to pageCount/2+1 pair body kanpake images, read at once when the file exists
 * and otherwise on Dispatchers.IO behind an indicator. Every lifecycle method returns early when
 * canDisplayPhotobookEdit is false, because onCreate then skips setContentView.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Arrays

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.api.UseDeadLineCheckAPI
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.TopMenuBar
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.description
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.size
import jp.co.synorio.digipriphotobook.commonUtil.trackAction
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.bodyDesignElem
import jp.co.synorio.digipriphotobook.model.coverDesignElem
import jp.co.synorio.digipriphotobook.model.sizeListElem
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("PrivatePropertyName", "UNCHECKED_CAST")
class PhotobookPagePreviewActivity : BaseActivity() {
    /**
     * Top bar helper built from this activity in onCreate, after the summary has been filled.
     */
    private var toolBar: TopMenuBar? = null

    /**
     * Index of the spread on screen. 0 is the cover. 1 pairs a blank left side with body page 0. k
     * pairs body pages 2k-3 and 2k-2. pageCount/2+1 is the last spread and has a blank right side.
     * With pageCount 20 the range is 0..11, and spread 11 shows only page 19. The index is saved
     * in the instance state and restored in onCreate.
     */
    var currentSpreadIndex: Int = 0

    /**
     * Local selection; in the shown code setValues only prints it, while the displayed values come
     * from MyApp.photoBookSelectionValue.
     */
    private var photoBookSelectionValue = PhotoBookSelectionValue()
    /**
     * Baseline that setValues compares against MyApp.photoBookSelectionValue to decide the save
     * and order button state; onCreate fills it only from a restored instance state.
     */
    private var oldPhotoBookSelectionValue = PhotoBookSelectionValue()

    /**
     * Display size from Common.getDisplaySize, stored in onCreate; setupBodyShadow sizes the
     * gutter strips from screenWidth.
     */
    var screenWidth: Float = 0.toFloat()
    var screenHeight: Float = 0.toFloat()

    /**
     * Fling thresholds in pixels and pixels per second. A page turn needs more than 50 px of
     * horizontal travel, more than 60 px/s of horizontal speed and at most 200 px of vertical
     * travel.
     */
    private val SWIPE_MIN_DISTANCE = 50
    private val SWIPE_THRESHOLD_VELOCITY = 60
    private val SWIPE_MAX_OFF_PATH = 200
    /**
     * Created at the end of onCreate; until then onTouchEvent falls back to the default handling.
     */
    private var mGestureDetector: GestureDetector? = null

    /**
     * Screen-space vertical bounds of the image container, measured in viewDidLoad. Both stay 0
     * until then, so any fling with a positive y is rejected.
     */
    private var imageViewContainerTop: Int = 0
    private var imageViewContainerBottom: Int = 0

    /**
     * Copied from the static ContentPageEditActivity.canDisplayPhotobookEdit in onCreate. When it
     * is false the layout is never inflated, so every callback checks this flag before touching
     * views.
     */
    private var canDisplayPhotobookEdit = true

    /**
     * Guards the OK action of the order-flow dialogs so a second tap cannot open the edit screen
     * twice. The tap clears it, and onResume sets it again.
     */
    private var canTap = true

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookPagePreviewActivity onCreate")
        super.onCreate(savedInstanceState)
        // The static flag is consumed here. When it is false, it is reset to true so the next
        // launch displays normally, and this instance stops before setContentView.
        canDisplayPhotobookEdit = ContentPageEditActivity.canDisplayPhotobookEdit
        if (!canDisplayPhotobookEdit) {
            ContentPageEditActivity.canDisplayPhotobookEdit = true
            return
        }
        setContentView(jp.co.synorio.digipriphotobook.R.layout.activity_photobook_page_preview)

        // Restores the baseline selection and spread index from the saved state. getInt yields 0
        // for a missing key, which means the cover.
        if (savedInstanceState != null) {
            oldPhotoBookSelectionValue.cource = savedInstanceState.getSerializable("OLD_SELECT_COURSE") as Cource?
            oldPhotoBookSelectionValue.pageSizeType = savedInstanceState.getString("OLD_SELECT_SIZE")
            oldPhotoBookSelectionValue.pageCount = savedInstanceState.getInt("OLD_SELECT_COUNT")
            oldPhotoBookSelectionValue.coverDesignId = savedInstanceState.getInt("OLD_SELECT_COVER")
            oldPhotoBookSelectionValue.bodyDesignId = savedInstanceState.getInt("OLD_SELECT_BODY")
            currentSpreadIndex = savedInstanceState.getInt("CURRENT_SPREAD_INDEX")
        }

        // Display size used for the shadow width; the spine placement below measures the real size
        // separately.
        val sizeUtil = Common.getDisplaySize(this)
        screenWidth = sizeUtil.x.toFloat()
        screenHeight = sizeUtil.y.toFloat()

        // Without photobook data nothing can be drawn, so the dialog sends the user home and the
        // rest of setup is skipped.
        if (MyApp.photoBookData == null) {
            val dialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
            dialog.create()
            dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        val photoBookData = MyApp.photoBookData!!

        // Mirrors the stored photobook into the shared selection, which setValues and the design
        // thumbnails read.
        MyApp.photoBookSelectionValue.cource = photoBookData.cource
        MyApp.photoBookSelectionValue.pageSizeType = photoBookData.sizeCode
        MyApp.photoBookSelectionValue.pageCount = photoBookData.pageCount
        MyApp.photoBookSelectionValue.coverDesignId = photoBookData.coverDesignId
        MyApp.photoBookSelectionValue.bodyDesignId = photoBookData.bodyDesignId

        // A fresh start always shows the cover. A restore shows the saved spread, with next hidden
        // on the last spread (pageCount/2+1) and prev shown because the index is not 0.
        if (savedInstanceState == null) {
            setupKanpakeImageView()
        } else {
            if (currentSpreadIndex == 0) {
                setupKanpakeImageView()
            } else {
                setupBodyImageView(currentSpreadIndex)
                findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).visibility = View.INVISIBLE
                findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).visibility = View.INVISIBLE
                if (currentSpreadIndex != photoBookData.pageCount / 2 + 1) {
                    findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).visibility = View.VISIBLE
                }
                findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).visibility = View.VISIBLE
            }
        }

        // Prev and next listeners are attached after the first spread is drawn; the visibility set
        // above decides which of them can be seen.
        setupPageTransitionButton()

        // setValues relies on MyApp.photoBookSelectionValue being filled above, and it may itself
        // show the go-home dialog and return early.
        setValues()

        toolBar = TopMenuBar(this)

        // 戻るボタン
        findViewById<ImageView>(R.id.back).setOnClickListener {
            backButtonTapped()
        }

        // フルスクリーンボタン
        findViewById<ImageView>(R.id.iv_fullsceeen).setOnClickListener {
            // With FLAG_ACTIVITY_CLEAR_TOP, an instance of the full-screen preview already in the
            // task is brought forward and the activities above it are finished.
            val toScreenActivity = Intent(this, PhotobookFullscreenPreviewActivity::class.java)
            toScreenActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(toScreenActivity)
        }

        // サイズボタン
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.size).setOnClickListener {
            // The size and page count buttons follow the same pattern. The left label locks the
            // buttons for a second and closes the dialog. The right label marks the book unsaved
            // and opens the selection screen with an extra that marks the value as being changed.
            val dialog = IosAlertDialog(this, "サイズを変更しますか？", "比率の異なるサイズには変更出来ません。", "いいえ", "はい")
            dialog.create()
            dialog.show()
            dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.left_button_label).setOnClickListener {
                // キャンセルボタンが押された
                // 画面遷移を禁止
                doubleClickPrevention()
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

            dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.right_button_label).setOnClickListener {
                // はい
                Log.d("PhotobookCoverPreview", "pageSizeButtonTapped start.")

                doubleClickPrevention()
                isUnsaved = true
                val toChangePageSize = Intent(this, PageSizeSelectActivity::class.java)
                toChangePageSize.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                toChangePageSize.putExtra("PAGE_SIZE_IS_CHANGED_KEY", true)
                startActivity(toChangePageSize, null)
            }
        }

        // ページ数ボタン
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.page_count).setOnClickListener {
            // Same cancel and confirm pattern as the size dialog; the confirm also sets
            // PAGE_COUNT_SELECT_IS_PREVIEW_KEY.
            val dialog = IosAlertDialog(this, "ページ数を変更しますか？", "ページ数を増やした場合、\n" +
                    "後ろに新規ページが挿入されます。\n" +
                    "ページを減らした場合、\n" +
                    "後ろからページが削除されます。", "いいえ", "はい")
            dialog.create()
            dialog.show()
            dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.left_button_label).setOnClickListener {
                // キャンセルボタンが押された
                // 画面遷移を禁止
                doubleClickPrevention()
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

            dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.right_button_label).setOnClickListener {
                // はい
                Log.d("PhotobookCoverPreview", "pageCountButtonTapped start.")

                doubleClickPrevention()
                isUnsaved = true
                val toCountSelectActivity = Intent(this, PageCountSelectActivity::class.java)
                toCountSelectActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                toCountSelectActivity.putExtra("PAGE_COUNT_SELECT_IS_CHANGED_KEY", true)
                toCountSelectActivity.putExtra("PAGE_COUNT_SELECT_IS_PREVIEW_KEY", true)
                startActivity(toCountSelectActivity, null)
            }
        }


        // 表紙デザインボタン
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.cover).setOnClickListener {
            // The cover and body buttons open DesignSelectActivity directly, without a
            // confirmation dialog; their two intents differ only in DESIGN_SELECT_IS_COVER_KEY.
            Log.d("PhotobookCoverPreview", "coverDesignButtonTapped start.")

            isUnsaved = true
            val toCoverDesignList = Intent(this, DesignSelectActivity::class.java)
            toCoverDesignList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            toCoverDesignList.putExtra("DESIGN_SELECT_IS_CHANGED_KEY", true)
            toCoverDesignList.putExtra("DESIGN_SELECT_IS_COVER_KEY", true)
            toCoverDesignList.putExtra("DESIGN_SELECT_IS_PREVIEW_KEY", true)
            startActivity(toCoverDesignList, null)
        }


        // 中身デザインボタン
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.body).setOnClickListener {
            Log.d("PhotobookCoverPreview", "bodyDesignButtonTapped start.")

            isUnsaved = true
            val toBodyDesignList = Intent(this, DesignSelectActivity::class.java)
            toBodyDesignList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            toBodyDesignList.putExtra("DESIGN_SELECT_IS_CHANGED_KEY", true)
            toBodyDesignList.putExtra("DESIGN_SELECT_IS_COVER_KEY", false)
            toBodyDesignList.putExtra("DESIGN_SELECT_IS_PREVIEW_KEY", true)
            startActivity(toBodyDesignList, null)
        }

        // 保存ボタン
        findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.bt_save).setOnClickListener {
            // Confirmation shown before saving; the left label only closes it after the one-second
            // lock.
            val dialog = IosAlertDialog(this, "ご確認ください", "サイズ、ページ枚数などを変更する場合は\n" +
                    "以下の点にご注意ください。\n" +
                    "\n" +
                    "・画像トリミング位置\n" +
                    "・画像の印刷クオリティの変化\n" +
                    "・テキストの一部が表示されない可能性\n" +
                    "・ページ数を増やすと後ろに新規ページが追加される\n" +
                    "・ページ数を減らすと後ろからページが削除される\n" +
                    "\n" +
                    "全てのページに変更が反映されますので、\n" +
                    "変更後はご注文前にプレビューにて\n" +
                    "全ページご確認ください。" , "いいえ", "はい", true, null, null, true)
            dialog.create()
            dialog.show()
            dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.left_button_label).setOnClickListener {
                // キャンセルボタンが押された
                // 画面遷移を禁止
                doubleClickPrevention()
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
            }

            dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.right_button_label).setOnClickListener {
                Log.d("confirm", "save")
                // Passing false locks the other buttons for a second but leaves the save and order
                // buttons' clickable state untouched.
                doubleClickPrevention(false)
                isUnsaved = false

                val encoder = PhotobookJsonEncoder()
                // The JSON is written to PhotoBook.json inside the album's folder under the tmp
                // photobook root.
                val folderUrl = FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.tmp).appendingPathComponent(photoBookData.albumId)
                val photobookJsonFile = folderUrl.appendingPathComponent("PhotoBook.json")

                // Close the dialog and show the indicator before the IO work starts. saveAndShow
                // runs off the main thread and receives the activity so it can report back.
                dialog.dismiss()
                startIndicator(this)
                // GlobalScope is not bound to this activity's lifecycle, so the save coroutine
                // keeps running even if the screen is finished.
                GlobalScope.launch(Dispatchers.IO) {
                    saveAndShow(encoder, photoBookData, photobookJsonFile)
                }
            }
        }

        val buttonOrder = findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.bt_order)

        // 注文するボタン
        buttonOrder.setOnClickListener {
            print("注文するボタンがタップされた")
            // The button is made unclickable at once. It is re-enabled on the early returns below
            // and on a Valid deadline result.
            buttonOrder.isClickable = false
            trackAction(this, getString(jp.co.synorio.digipriphotobook.R.string.button_tap_order))

            // Read from MyApp at tap time, not from the photoBookData captured in onCreate.
            val photoBookDataOrder = MyApp.photoBookData!!

            // アルバムが漏れがないか調べ、漏れがあったら遷移させる
            val findFirstPageNoNoImage = photoBookDataOrder.findFirstPageNoNoImage()

            // -1 means every photo frame has an image. Any other value is a page number and is
            // handed to ContentPageEditActivity as pageNo.
            if (findFirstPageNoNoImage != -1) {

                val dialog = IosOkDialog(this, "アルバムが未完成です。", "すべての写真枠に写真を設定してください。", "OK")
                dialog.create()
                dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.ok_button_label).setOnClickListener {
                    if (canTap) {
                        canTap = false

                        doubleClickPrevention()
                        PhotoImagePickerActivity.hasTappedDoneButton = false
                        PhotoEditActivity.hasTappedDoneButton = false
                        TextEditViewActivity.hasTappedDoneButton = false
                        val toPageNoEditActivity = Intent(this, ContentPageEditActivity::class.java)
                        toPageNoEditActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        toPageNoEditActivity.putExtra("pageNo", findFirstPageNoNoImage)
                        toPageNoEditActivity.putExtra("PHOTO_BOOK_IS_PREVIEW", true)
                        startActivity(toPageNoEditActivity, null)

                        dialog.dismiss()
                    }
                }

                dialog.show()
                buttonOrder.isClickable = true
                return@setOnClickListener
            }

            // -2 means no kanpake image is broken. Otherwise the images are regenerated once and
            // checked again, so the dialog appears only when regeneration did not repair them. A
            // failed regeneration is logged, and the second check decides.
            val findFirstPageNoKanpakeFileImageBroken = photoBookDataOrder.findFirstPageNoKanpakeFileImageBroken()
            if (findFirstPageNoKanpakeFileImageBroken != -2) {

                try {
                    MyApp.photoBookData!!.outputKanpakeImageFile()
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    Log.e("PageSize", "完パケ画像の作成に失敗。 ${e.message}")
                }

                val findFirstPageNoKanpakeFileImageBroken = MyApp.photoBookData!!.findFirstPageNoKanpakeFileImageBroken()
                if (findFirstPageNoKanpakeFileImageBroken != -2) {
                    val dialog = IosOkDialog(this, "画像が破損しています。",
                            "画像が読み込めませんでした。写真枠に写真を設定してください。", "OK")
                    dialog.create()

                    dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.ok_button_label).setOnClickListener {
                        if (canTap) {
                            canTap = false

                            doubleClickPrevention()
                            PhotoImagePickerActivity.hasTappedDoneButton = false
                            PhotoEditActivity.hasTappedDoneButton = false
                            TextEditViewActivity.hasTappedDoneButton = false
                            // -1 points at the cover, which has its own edit screen; other values
                            // are body page numbers.
                            when (findFirstPageNoKanpakeFileImageBroken) {
                                -1 -> {
                                    val toCoverPageActivity = Intent(this, CoverPageEditActivity::class.java)
                                    toCoverPageActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    toCoverPageActivity.putExtra("PHOTO_BOOK_IS_PREVIEW", true)
                                    startActivity(toCoverPageActivity, null)
                                }
                                else -> {
                                    val toPageNoEditActivity = Intent(this, ContentPageEditActivity::class.java)
                                    toPageNoEditActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                    toPageNoEditActivity.putExtra("pageNo", findFirstPageNoKanpakeFileImageBroken)
                                    toPageNoEditActivity.putExtra("PHOTO_BOOK_IS_PREVIEW", true)
                                    startActivity(toPageNoEditActivity, null)
                                }
                            }
                            dialog.dismiss()
                        }
                    }

                    dialog.show()
                    buttonOrder.isClickable = true
                    return@setOnClickListener
                }
            }

            // Collects the left and right element data ids of every body spread, skipping nulls,
            // and removes duplicates before the deadline check. For spreads with ids a,b and b,c,
            // the list sent is a,b,c.
            val imageIds = arrayListOf<String>()
            photoBookDataOrder.bodySpreadPages.forEach {
                it.elementsDataId.left?.let { left -> imageIds.add(left) }
                it.elementsDataId.right?.let { right -> imageIds.add(right) }
            }

            val useCheckImageIds = imageIds.distinct()

            // 採効期限が確認
            val usedResult = UseDeadLineCheckAPI.check(photoBookDataOrder.sizeCode, photoBookDataOrder.coverDesignId, photoBookDataOrder.bodyDesignId, useCheckImageIds)

            // check is called directly in the click handler and its result is used at once. Each
            // expiredItem string is matched by substring, so one entry can add several lines.
            // NoData and Expired build the same text and differ only in the title.
            when (usedResult.status) {
                "NoData" -> {
                    var errorMessage = ""
                    for (i in 0 until usedResult.expiredItem.size) {
                        if (usedResult.expiredItem[i].contains("sizeCode")) {
                            errorMessage += "サイズが存在しません。\n"
                        }
                        if (usedResult.expiredItem[i].contains("coverDesignId")) {
                            errorMessage += "表紙デザインが存在しません。\n"
                        }
                        if (usedResult.expiredItem[i].contains("pageDesignId")) {
                            errorMessage += "中身のデザインが存在しません。\n"
                        }
                        if (usedResult.expiredItem[i].contains("frameLayoutIdBySize")) {
                            errorMessage += "写真枠のデータが存在しません。"
                        }
                    }
                    val dialog = IosOkDialog(this, "選択したデータが見つかりませんでした。", errorMessage, "OK")
                    dialog.create()
                    dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.ok_button_label).setOnClickListener {
                        doubleClickPrevention()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
                "Expired" -> {
                    var errorMessage = ""
                    for (i in 0 until usedResult.expiredItem.size) {
                        if (usedResult.expiredItem[i].contains("sizeCode")) {
                            errorMessage += "サイズが存在しません。\n"
                        }
                        if (usedResult.expiredItem[i].contains("coverDesignId")) {
                            errorMessage += "表紙デザインが存在しません。\n"
                        }
                        if (usedResult.expiredItem[i].contains("pageDesignId")) {
                            errorMessage += "中身のデザインが存在しません。\n"
                        }
                        if (usedResult.expiredItem[i].contains("frameLayoutIdBySize")) {
                            errorMessage += "写真枠のデータが存在しません。"
                        }
                    }
                    val dialog = IosOkDialog(this, "選択したデータの期限が切れています。", errorMessage, "OK")
                    dialog.create()
                    dialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.ok_button_label).setOnClickListener {
                        doubleClickPrevention()
                        dialog.dismiss()
                    }
                    dialog.show()
                }
                "Valid" -> {
                    // Only a Valid result re-enables the button and opens the cart web view,
                    // passing the nearest expiration date returned by the check.
                    buttonOrder.isClickable = true
                    val toWebViewActivity = Intent(this, WebViewActivity::class.java)
                    toWebViewActivity.putExtra("entryPoint", EntryPoint.StartAddCart.paths)
                    toWebViewActivity.putExtra("appFrom", "preview")
                    toWebViewActivity.putExtra("nearestExpired", usedResult.expirationDate)
                    startActivity(toWebViewActivity)
                }
            }

        }
        // This runs after the listener is attached, because setOnClickListener itself makes a view
        // clickable.
        findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).isClickable = false

        mGestureDetector = GestureDetector(this, mOnGestureListener)

    }

    /**
     * Writes the baseline selection and spread index. The Int values are written only when
     * non-null, because Bundle.putInt takes a primitive.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!canDisplayPhotobookEdit) {
            return
        }
        val cource = oldPhotoBookSelectionValue.cource
        val size = oldPhotoBookSelectionValue.pageSizeType
        val count = oldPhotoBookSelectionValue.pageCount
        val cover = oldPhotoBookSelectionValue.coverDesignId
        val body = oldPhotoBookSelectionValue.bodyDesignId
        outState.putSerializable("SELECT_COURSE", cource)
        outState.putString("SELECT_SIZE", size)
        if (count != null) {
            outState.putInt("SELECT_COUNT", count)
        }
        if (cover != null) {
            outState.putInt("SELECT_COVER", cover)
        }
        if (body != null) {
            outState.putInt("SELECT_BODY", body)
        }
        outState.putInt("CURRENT_SPREAD_INDEX", currentSpreadIndex)
    }

    /**
     * Re-arms canTap each time the screen returns to the foreground, for example after an edit
     * screen opened from the order flow is closed.
     */
    override fun onResume() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookPagePreviewActivity onResume")
        super.onResume()
        if (!canDisplayPhotobookEdit) {
            return
        }
        canTap = true
    }

    /**
     * When the layout was never inflated, touches are consumed without handling; otherwise the
     * gesture detector handles them.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canDisplayPhotobookEdit) {
            return true
        }
        return mGestureDetector?.onTouchEvent(event) ?: super.onTouchEvent(event)
    }
    /**
     * 画面構成がアクティビティ上終わったタイミングで実行される初期化処理。
     */
    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookPagePreviewActivity viewDidLoad")

        if (!canDisplayPhotobookEdit) {
            return
        }
        // getGlobalVisibleRect gives the container's visible area in screen coordinates; only its
        // top and bottom are kept for the fling filter.
        val imageViewContainer = findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.image_view_container)
        val rect = Rect()
        imageViewContainer.getGlobalVisibleRect(rect)
        imageViewContainerTop = rect.top
        imageViewContainerBottom = rect.bottom
    }

    /**
     * Turns horizontal flings inside the image container into page changes through the same
     * methods as the buttons.
     */
    private val mOnGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            Log.d("event1.x", event1.x.toString())
            Log.d("event1.y", event1.y.toString())
            Log.d("event2.x", event2.x.toString())
            Log.d("event2.y", event2.y.toString())

            // Both the start and end points must lie within the container's vertical span,
            // otherwise the fling is ignored.
            if (event1.y < imageViewContainerTop ||
                    event1.y > imageViewContainerBottom ||
                    event2.y < imageViewContainerTop ||
                    event2.y > imageViewContainerBottom) { return false }

            try {
                // distanceX is start minus end, so a positive value means the finger moved left.
                // Start x 300, end x 200 at 500 px/s gives 100 > 50, so gotoNextPage runs; start
                // 200, end 300 gives -100, so gotoPrevPage runs. More than 200 px of vertical
                // travel cancels both.
                val distanceX = event1.x - event2.x
                val distanceY = event1.y - event2.y

                // Y軸の移動距離が大きすぎる時は何もしない
                Log.d("onFling", "横の移動距離:" + Math.abs(distanceX)
                        + " 横の移動スピード:" + Math.abs(velocityX))

                if (Math.abs(distanceY) > SWIPE_MAX_OFF_PATH) {
                    Log.d("onFling", "縦の移動距離が大きすぎます")
                } else if (-distanceX > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    Log.d("onFling", "左から右")
                    gotoPrevPage()
                } else {
                    if (distanceX > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        Log.d("onFling", "右から左")
                        gotoNextPage()
                    }
                }
            } catch (e: Exception) {
                // Any exception while paging is reported and swallowed, so the gesture handling
                // carries on.
                CrashAnalysisUtils.logHandledException(e)
                Log.d("error.toString()", e.toString())
                Log.d("error.stackTrace.contentToString()", Arrays.toString(e.stackTrace))
            }

            // Returns false in every case, so the fling is never reported as consumed.
            return false
        }

        // Only forwards to SimpleOnGestureListener, whose long-press handler does nothing.
        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)
        }
    }

    private var imageView: UIImageView = UIImageView()

    var prevImageView: UIImageView = UIImageView()
    var nextImageView: UIImageView = UIImageView()

    /**
     * Starts true, is set true by the change buttons and false when a save is confirmed.
     */
    private var isUnsaved = true
    /**
     * Shows spread 0, the cover.
     */
    private fun setupKanpakeImageView() {
        setupCoverImageView(imageView)
    }

    private var coverImageViewWidth: Float = 0.toFloat()

    /**
     * Draws spread 0. It hides prev and the gutter shadows, crops the cover kanpake image to the
     * trimming box of the cover paper for this size and page count, and places the two spine
     * markers.
     */
    private fun setupCoverImageView(imageView: UIImageView) {
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).visibility = View.VISIBLE
        findViewById<FrameLayout>(jp.co.synorio.digipriphotobook.R.id.shade_left).visibility = View.INVISIBLE
        findViewById<FrameLayout>(jp.co.synorio.digipriphotobook.R.id.shade_right).visibility = View.INVISIBLE

        // The cover paper is looked up by page count within the size entry. The !! calls throw if
        // the size code or the page count has no master entry.
        var sizeInfo = Common.realm.where(sizeListElem::class.java).findAll().filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, MyApp.photoBookData!!.sizeCode)).first!!
        var filterArray = sizeInfo.pageCountList.filter {
            it.pageCount == MyApp.photoBookData!!.pageCount
        }
        var pageCountData = filterArray.first!!
        val coverPaper = pageCountData.coverPaperSize!!
        val top = coverPaper.trimming!!.top
        val left = coverPaper.trimming!!.left
        val right = coverPaper.trimming!!.right
        val bottom = coverPaper.trimming!!.bottom
        val coverPaperSizeWidth = coverPaper.width
        val coverPaperSizeHeight = coverPaper.height

        // When the cover image already exists, it is cropped on the main thread. Otherwise it is
        // loaded on IO and handed to SetupCoverImageViewTask on the main thread.
        if (FileUtils.existsCoverKanpakeImage()) {
            val kanpakeImage = FileUtils.getCoverKanpakeImage()

            if (kanpakeImage == null) {
                Common.displayGotoHomeDialog(this, "画像の取得に失敗しました。", "もう一度お試しください。")
                return
            }

            // Trimming coordinates are in paper units, so they are scaled to the image per axis.
            // Paper 1000x700 with an image of 500x350 gives rates of 0.5. A trimming box from
            // 20,20 to 980,680 then becomes a rect at 10,10 of size 480x330.
            val rateW = kanpakeImage.size.width / coverPaperSizeWidth.toFloat()
            val rateH = kanpakeImage.size.height / coverPaperSizeHeight.toFloat()

            val cropped = kanpakeImage.cropping(CGRect(left * rateW, top * rateH, (right - left) * rateW, (bottom - top) * rateH))
            this.findViewById<ImageView>(R.id.iv_cover).setImageBitmap(cropped)
            this.findViewById<ImageView>(R.id.iv_cover).adjustViewBounds = true
        } else {
            // The IO coroutine captures only the locals computed above. Once the file is read, it
            // hands the bitmap, wrapped in a Ref, and the crop inputs to SetupCoverImageViewTask
            // on the main thread.
            startIndicator(this)
            GlobalScope.launch(Dispatchers.IO) {
                val kanpakeImage = FileUtils.getCoverKanpakeImage()
                withContext(Dispatchers.Main) {
                    SetupCoverImageViewTask(Ref.ObjectRef<Bitmap?>().apply { element = kanpakeImage }, this@PhotobookPagePreviewActivity, coverPaperSizeWidth, coverPaperSizeHeight, left, top, right, bottom)()
                }
            }
        }
        // Both spines share one LayoutParams, 2 px wide and full height.
        val layoutParams = FrameLayout.LayoutParams(2, FrameLayout.LayoutParams.MATCH_PARENT)
        findViewById<ImageView>(R.id.left_spine).layoutParams = layoutParams
        findViewById<ImageView>(R.id.right_spine).layoutParams = layoutParams

        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val d = wm.defaultDisplay

        val size = Point()
        d.getRealSize(size)

        // 画面幅の6/8を基準に背表紙の位置を算出
        var x = size.x * 6 / 8
        // Spine offsets scale paper coordinates to 6/8 of the real screen width. A real width of
        // 1080 gives x 810, so spineLeftX 480 on a 1000-wide paper moves the left spine 388.8 px.
        findViewById<ImageView>(R.id.left_spine).translationX =
                x.toFloat() * coverPaper.spineLeftX / coverPaper.width
        findViewById<ImageView>(R.id.right_spine).translationX =
                x.toFloat() * coverPaper.spineRightX / coverPaper.width
        findViewById<ImageView>(R.id.left_spine)
                .visibility = View.VISIBLE
        findViewById<ImageView>(R.id.right_spine)
                .visibility = View.VISIBLE
        // Called after every value read from the realm results has been copied into locals.
        IosRealm.close()
    }

    /**
     * Draws body spread spreadIndex. The left page is body image 2*spreadIndex-3, or a blank on
     * spread 1; setupBodyRightImageView then draws the right page. Trimming values are copied into
     * locals before IosRealm.close.
     */
    private fun setupBodyImageView(spreadIndex: Int, imageView: ImageView? = null) {
        val sizeInfo = Common.realm.where(sizeListElem::class.java).findAll().filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, MyApp.photoBookData?.sizeCode)).first!!
        val bodyPaper = sizeInfo.bodyPaperSize!!
        val bodyPaperSizeWidth = bodyPaper.width
        val bodyPaperSizeHeight = bodyPaper.height
        val top = bodyPaper.trimming!!.top
        val left = bodyPaper.trimming!!.left
        val right = bodyPaper.trimming!!.right
        val bottom = bodyPaper.trimming!!.bottom
        print("trimming: " + "(trimming)")
        val trimmingWidth = bodyPaper.trimming!!.right - bodyPaper.trimming!!.left
        val trimmingHeight = bodyPaper.trimming!!.bottom - bodyPaper.trimming!!.top
        IosRealm.close()

        // Both page views are reset to full width, wrapped height and centred; spread 1 and the
        // last spread replace their blank side's params with match_parent.
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        findViewById<ImageView>(R.id.iv_right_preview).layoutParams = layoutParams
        findViewById<ImageView>(R.id.iv_left_preview).layoutParams = layoutParams

        if (spreadIndex != 1) {
            // Spread 3 shows body images 3 and 4; here the left index is 3*2-3 = 3.
            if (FileUtils.existsBodyKanpakeImage(spreadIndex * 2 - 3)) {
                val kanpakeImage = FileUtils.getBodyKanpakeImage(spreadIndex * 2 - 3)

                if (kanpakeImage == null) {
                    Common.displayGotoHomeDialog(this, "画像の取得に失敗しました。", "もう一度お試しください。")
                    return
                }

                // The body kanpake image covers half the body paper width, hence the factor 2, and
                // the left page runs from the left trimming edge to the paper's centre. Paper
                // 2000x1400 with an image of 1000x1400 gives rates of 1.0. Trimming left 30, top
                // 20 and bottom 1380 then gives x 30, y 20, width 970 and height 1360.
                val rateW = kanpakeImage.size.width.toFloat() * 2 / bodyPaperSizeWidth
                val rateH = kanpakeImage.size.height.toFloat() / bodyPaperSizeHeight

                val cropped = kanpakeImage.cropping(CGRect(left.toFloat() * rateW, top.toFloat() * rateH,
                        (bodyPaperSizeWidth.toFloat() /2 -left.toFloat()) * rateW,
                        (bottom - top).toFloat() * rateH))

                // A zero-height crop is handled like a missing image: the user is offered the way
                // home.
                if (cropped.height == 0) {
                        Common.displayGotoHomeDialog(this, "画像の取得に失敗しました。", "もう一度お試しください。")
                    return
                }

                this.findViewById<ImageView>(R.id.iv_left_preview).setImageBitmap(cropped)
                setupBodyRightImageView(spreadIndex, bodyPaperSizeWidth, bodyPaperSizeHeight, top, right, bottom)
            } else {
                // Without the file, loadBodyImage reads the image off the main thread. Its
                // argument order is index, width, height, left, top, bottom, spreadIndex, right.
                startIndicator(this)
                GlobalScope.launch(Dispatchers.IO) {
                    loadBodyImage(spreadIndex * 2 - 3, bodyPaperSizeWidth, bodyPaperSizeHeight, left, top, bottom, spreadIndex, right)
                }
            }
        } else {
            // Spread 1 has no left page, so the left view is cleared, stretched to fill and
            // painted white.
            val layoutParamsKanpaki = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            layoutParamsKanpaki.gravity = Gravity.CENTER
            this.findViewById<ImageView>(R.id.iv_left_preview).layoutParams = layoutParamsKanpaki
            this.findViewById<ImageView>(R.id.iv_left_preview).setImageBitmap(null)
            this.findViewById<ImageView>(R.id.iv_left_preview).setBackgroundColor(resources.getColor(jp.co.synorio.digipriphotobook.R.color.white))
            setupBodyRightImageView(spreadIndex, bodyPaperSizeWidth, bodyPaperSizeHeight, top, right, bottom)
        }

    }

    /**
     * Draws the right page of a spread: body image 2*spreadIndex-2, or a white blank on the last
     * spread, pageCount/2+1. The paths that draw here directly end in setupBodyShadow.
     */
    internal fun setupBodyRightImageView(spreadIndex: Int, bodyPaperSizeWidth: Int, bodyPaperSizeHeight: Int,
                                         top: Int, right: Int, bottom: Int) {
        if (spreadIndex != MyApp.photoBookData?.pageCount!! / 2 + 1) {
            if (FileUtils.existsBodyKanpakeImage(spreadIndex * 2 - 2) ) {
                val kanpakeImage = FileUtils.getBodyKanpakeImage(spreadIndex * 2 - 2)

                if (kanpakeImage == null) {
                    Common.displayGotoHomeDialog(this, "画像の取得に失敗しました。", "もう一度お試しください。")
                    return
                }

                // The right page runs from x 0, the paper centre, to the right trimming edge. With
                // the numbers above and right 1970, the width is (1970-1000)*1.0 = 970.
                val rateW = kanpakeImage.size.width.toFloat() * 2 / bodyPaperSizeWidth
                val rateH = kanpakeImage.size.height.toFloat() / bodyPaperSizeHeight

                val cropped = kanpakeImage.cropping(CGRect(0.toFloat(), top.toFloat() * rateH,
                        (right.toFloat() - bodyPaperSizeWidth.toFloat() / 2) * rateW, (bottom - top).toFloat() * rateH))

                if (cropped.height == 0) {
                    Common.displayGotoHomeDialog(this, "画像の取得に失敗しました。", "もう一度お試しください。")
                    return
                }
                this.findViewById<ImageView>(R.id.iv_right_preview).setImageBitmap(cropped)
                setupBodyShadow()
            } else {
                startIndicator(this)
                // Unlike the left page, the whole SetupBodyRightImageViewTask is invoked on
                // Dispatchers.IO.
                GlobalScope.launch(Dispatchers.IO) {
                    SetupBodyRightImageViewTask(spreadIndex * 2 - 2, this@PhotobookPagePreviewActivity, bodyPaperSizeWidth, bodyPaperSizeHeight, top, right, bottom)()
                }
            }
        } else {
            // The last spread has no right page, so the right view is blanked white.
            val layoutParamsKanpaki = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            layoutParamsKanpaki.gravity = Gravity.CENTER
            this.findViewById<ImageView>(R.id.iv_right_preview).layoutParams = layoutParamsKanpaki
            this.findViewById<ImageView>(R.id.iv_right_preview).setImageBitmap(null)
            this.findViewById<ImageView>(R.id.iv_right_preview).setBackgroundColor(resources.getColor(jp.co.synorio.digipriphotobook.R.color.white))
            setupBodyShadow()
        }
    }

    /**
     * Adds the gutter shading. Each strip is 1/20 of the screen width, 54 px on a 1080 px screen,
     * at half opacity. The left strip sits against the end of its container and the right strip
     * against the start. The cover spines are hidden and the progress indicator is dismissed.
     */
    internal fun setupBodyShadow() {
        val layoutParams1 = FrameLayout.LayoutParams((this.screenWidth / 20).toInt(), FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams1.gravity = Gravity.END
        findViewById<FrameLayout>(R.id.shade_left).layoutParams = layoutParams1
        findViewById<FrameLayout>(R.id.shade_left).alpha = 0.5f
        findViewById<FrameLayout>(R.id.shade_left).visibility = View.VISIBLE

        val layoutParams2 = FrameLayout.LayoutParams((this.screenWidth / 20).toInt(), FrameLayout.LayoutParams.MATCH_PARENT)
        layoutParams2.gravity = Gravity.START
        findViewById<FrameLayout>(R.id.shade_right).layoutParams = layoutParams2
        findViewById<FrameLayout>(R.id.shade_right).alpha = 0.5f
        findViewById<FrameLayout>(R.id.shade_right).visibility = View.VISIBLE

        this.findViewById<ImageView>(R.id.left_spine).visibility = View.INVISIBLE
        this.findViewById<ImageView>(R.id.right_spine).visibility = View.INVISIBLE
        dismissIndicator(this)
    }

    /**
     * Buttons and flings share gotoPrevPage and gotoNextPage, so the bounds checks and button
     * visibility are kept in one place.
     */
    private fun setupPageTransitionButton() {
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).setOnClickListener {
            gotoPrevPage()
        }

        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).setOnClickListener {
            gotoNextPage()
        }
    }

    /**
     * Steps back one spread and does nothing at the cover. Returning to spread 0 redraws the cover
     * and clears both body bitmaps. Afterwards prev is shown unless the cover is on screen, and
     * next is always shown.
     */
    private fun gotoPrevPage() {
        print("前のページ")
        if (currentSpreadIndex <= 0) {
            return
        }
        currentSpreadIndex--
        if (currentSpreadIndex == 0) {
            setupCoverImageView(prevImageView)
            findViewById<ImageView>(R.id.iv_left_preview).setImageBitmap(null)
            findViewById<ImageView>(R.id.iv_right_preview).setImageBitmap(null)
        } else {
            setupBodyImageView(currentSpreadIndex, prevImageView as ImageView)
        }
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).visibility = View.INVISIBLE
        if (currentSpreadIndex != 0) {
            findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).visibility = View.VISIBLE
    }

    /**
     * Steps forward one spread, up to pageCount/2+1 (11 for 20 pages). Leaving the cover clears
     * its bitmap before the first body spread is drawn. Next stays hidden on the last spread, and
     * prev is always shown.
     */
    private fun gotoNextPage() {
        print("次のページ")
        if (currentSpreadIndex >= MyApp.photoBookData!!.pageCount / 2 + 1) {
            return
        }
        if (currentSpreadIndex == 0) {
            this.findViewById<ImageView>(R.id.iv_cover).setImageBitmap(null)
        }
        currentSpreadIndex++
        setupBodyImageView(currentSpreadIndex, nextImageView as ImageView)
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).visibility = View.INVISIBLE
        if (currentSpreadIndex != MyApp.photoBookData!!.pageCount / 2 + 1) {
            findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn).visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn).visibility = View.VISIBLE
    }

    /**
     * Fills the summary rows and sets the save and order state. If any part of
     * MyApp.photoBookSelectionValue is null, a dialog with the same text sends the user home and
     * nothing else runs. The checks run in the order course, size, count, cover, body.
     */
    private fun setValues() {
        // ログを出力
        System.out.print(photoBookSelectionValue.cource.toString())
        System.out.print(photoBookSelectionValue.pageSizeType.toString())
        System.out.print(photoBookSelectionValue.pageCount?.description)
        System.out.print(photoBookSelectionValue.coverDesignId?.description)
        System.out.print(photoBookSelectionValue.bodyDesignId?.description)
        // サイズ、ページ数、コース、表紙、中身が選択されていない場合はエラーを表示

        var errorDialog: IosOkDialog? = null

        if (MyApp.photoBookSelectionValue.cource == null) {
            errorDialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
        } else if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            errorDialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
        } else if (MyApp.photoBookSelectionValue.pageCount == null) {
            errorDialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
        } else if (MyApp.photoBookSelectionValue.coverDesignId == null) {
            errorDialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
        } else if (MyApp.photoBookSelectionValue.bodyDesignId == null) {
            errorDialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
        }
        if (errorDialog != null) {
            errorDialog.create()
            errorDialog.findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                errorDialog.dismiss()
            }
            errorDialog.show()
            return
        }

        // サイズ名とページ数を表示
        val sizeInfo = Common.realm.where(sizeListElem::class.java).findAll().filter(NSPredicate("sizeCode", NSPredicate.PredicateType.equal, MyApp.photoBookSelectionValue.pageSizeType))
        val sizeName = sizeInfo.first!!.sizeName
        findViewById<TextView>(R.id.tv_size_name).text = sizeName   //サイズ名
        findViewById<TextView>(R.id.tv_page_count).text = MyApp.photoBookSelectionValue.pageCount!!.description + getText(jp.co.synorio.digipriphotobook.R.string.page)  //ページ数

        // 表紙デザインを表示、画像を表示
        val coverInfo = Common.realm.where(coverDesignElem::class.java).findAll().filter(NSPredicate("coverDesignId", NSPredicate.PredicateType.equal, MyApp.photoBookSelectionValue.coverDesignId))
        val coverName = coverInfo.first!!.name
        findViewById<TextView>(R.id.tv_cover_name).text = coverName
        val coverImage = MasterImageModel.getCoverThumbnailCircleImage(MyApp.photoBookSelectionValue)
        findViewById<ImageView>(R.id.iv_cover_sample).setImageBitmap(coverImage)

        // 中身デザインを表示
        val bodyInfo = Common.realm.where(bodyDesignElem::class.java).findAll().filter(NSPredicate("bodyDesignId", NSPredicate.PredicateType.equal, MyApp.photoBookSelectionValue.bodyDesignId))
        val bodyName = bodyInfo.first!!.name
        findViewById<TextView>(R.id.tv_body_name).text = bodyName
        val bodyImage = MasterImageModel.getBodyThumbnailCircleImage(MyApp.photoBookSelectionValue)
        findViewById<ImageView>(R.id.iv_body_design).setImageBitmap(bodyImage)

        // 価格を表示
        val price = MasterDataDao.getPrice(MyApp.photoBookSelectionValue.pageSizeType!!, MyApp.photoBookSelectionValue.pageCount!!, MyApp.photoBookSelectionValue.cource!!)
        findViewById<TextView>(R.id.tv_price).text = "%,d".format(price) + "円"

        // 選択内容が変わっていれば保存ボタンを有効に、注文ボタンを無効に
        if (MyApp.photoBookSelectionValue.cource === oldPhotoBookSelectionValue.cource)  {
            if(MyApp.photoBookSelectionValue.pageSizeType == oldPhotoBookSelectionValue.pageSizeType)  {
                if(MyApp.photoBookSelectionValue.pageCount == oldPhotoBookSelectionValue.pageCount)    {
                    if(MyApp.photoBookSelectionValue.coverDesignId == oldPhotoBookSelectionValue.coverDesignId)    {
                        if(MyApp.photoBookSelectionValue.bodyDesignId == oldPhotoBookSelectionValue.bodyDesignId)    { }
                        else {
                            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).isClickable = true
                            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).alpha = 1f
                            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).isClickable = false
                            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).alpha = 0.4f
                        }
                    } else {
                        findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).isClickable = true
                        findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).alpha = 1f
                        findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).isClickable = false
                        findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).alpha = 0.4f
                    }
                } else {
                    findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).isClickable = true
                    findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).alpha = 1f
                    findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).isClickable = false
                    findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).alpha = 0.4f
                }
            } else {
                findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).isClickable = true
                findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).alpha = 1f
                findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).isClickable = false
                findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).alpha = 0.4f
            }
        } else {
            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).isClickable = true
            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_save).alpha = 1f
            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).isClickable = false
            findViewById<Button>(jp.co.synorio.digipriphotobook.R.id.bt_order).alpha = 0.4f
        }

        // Called after every realm-derived value on screen has been set.
        IosRealm.close()
    }

    /**
     * Both the header back button and the system back key go to PhotobookEditActivity through
     * Common.transit.
     */
    private fun backButtonTapped() {
        Common.transit(this, PhotobookEditActivity::class.java)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backButtonTapped()
    }

    /**
     * Locks every button on the screen. It then schedules PreviewStateRunnable one second later
     * with the views and the save and order clickable states captured before locking. With
     * hasUnderButtonInclude false, the save and order buttons are left as they are.
     */
    private fun doubleClickPrevention(hasUnderButtonInclude: Boolean = true) {
        val back = findViewById<ImageView>(jp.co.synorio.digipriphotobook.R.id.back)
        val full = findViewById<ImageView>(jp.co.synorio.digipriphotobook.R.id.iv_fullsceeen)
        val size =findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.size)
        val pageCount = findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.page_count)
        val cover = findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.cover)
        val body = findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.body)
        val buttonSave = findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.bt_save)
        val buttonOrder = findViewById<TextView>(jp.co.synorio.digipriphotobook.R.id.bt_order)
        val prevBtn = findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.prev_btn)
        val nextBtn = findViewById<LinearLayout>(jp.co.synorio.digipriphotobook.R.id.next_btn)
        val buttonSaveIsClickable = buttonSave.isClickable
        val buttonOrderIsClickable = buttonOrder.isClickable
        back.isClickable = false
        full.isClickable = false
        size.isClickable = false
        pageCount.isClickable = false
        cover.isClickable = false
        body.isClickable = false
        if (hasUnderButtonInclude) {
            buttonSave.isClickable = false
            buttonOrder.isClickable = false
        }
        prevBtn.isClickable = false
        nextBtn.isClickable = false
        // Handler() uses the calling thread's looper; the callers here are click handlers on the
        // main thread.
        val handler = Handler()
        // 1秒後にボタンのタップを再度有効にする
        handler.postDelayed(PreviewStateRunnable(back, full, size, pageCount, cover, body, hasUnderButtonInclude,
            buttonSave, buttonSaveIsClickable, buttonOrder, buttonOrderIsClickable, prevBtn, nextBtn), 1000)
    }

    /**
     * Screen tracking runs only when the layout was inflated.
     */
    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookPagePreviewActivity onStart")
        super.onStart()
        if (!canDisplayPhotobookEdit) {
            return
        }
        trackScreen(this, getString(jp.co.synorio.digipriphotobook.R.string.screen_preview))
    }
}
