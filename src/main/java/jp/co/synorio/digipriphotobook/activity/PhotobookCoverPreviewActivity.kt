/*
 * Shows a confirmation screen that summarises the photobook choices stored in the shared
 * MyApp.photoBookSelectionValue: page size name, page count, cover and body design images and
 * names, and a price. onCreate restores the isTop flag and wires every button. viewDidLoad checks
 * the five selection fields, fills the size and page count texts, then calls setImage and
 * calcPrice; each of these three runs the same null checks and, on any gap, shows an error dialog
 * whose OK button returns home. Each selection button reopens its selection activity with
 * FLAG_ACTIVITY_CLEAR_TOP and a "changed" extra, while Next forwards to
 * TitleEditAndPhotoSelectActivity. The selection object is only read here, never written.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.HelpButton
import jp.co.synorio.digipriphotobook.commonControl.HelpDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.getHelpDialogHeight
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.bodyDesignElem
import jp.co.synorio.digipriphotobook.model.coverDesignElem
import jp.co.synorio.digipriphotobook.model.sizeListElem

/**
 * Screen whose only own state is the isTop flag, which it receives from DesignSelectActivity and
 * hands back to it on Back.
 */
class PhotobookCoverPreviewActivity : BaseActivity() {

    //４、トップ画面からか否かのフラグ用変数
    private var isTop = false
    /**
     * Public tab index that starts at 0; the code shown in this class neither reads nor assigns it
     * again.
     */
    var selectedTabPosition = 0

    /**
     * Sets the layout and listeners only; the selection-dependent content is filled in by
     * viewDidLoad.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The breadcrumb is recorded before super.onCreate, so it is logged even if base-class
        // setup fails.
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookCoverPreviewActivity onCreate")
        super.onCreate(savedInstanceState)
        Log.d("PhotobookCoverPreview", "onCreate start.")

        // The layout must be set before any findViewById below, or the lookups return null and the
        // listener calls throw.
        setContentView(R.layout.activity_photobook_cover_preview)

        //４、保存済みの状態がある場合とない場合の処理切り分け
        if (savedInstanceState != null) {
            //保存済みの状態から復元
            isTop = savedInstanceState.getBoolean("IS_TOP")
        } else {
            // A saved state takes priority over the launching intent; when the extra is missing,
            // isTop defaults to false.
            isTop = intent.getBooleanExtra("DESIGN_SELECT_IS_TOP", false)
        }

        //１、戻るボタンタップ時
        findViewById<TextView>(R.id.back).setOnClickListener { v: View ->
            backButtonTapped()
        }

        //ヘルプボタン処理を追加
        (findViewById<View?>(R.id.helpButton) as HelpButton).setOnClickListener {
            // The help button is cast to HelpButton, so the view with this id must be that type or
            // the cast throws ClassCastException.
            helpButtonTapped()
        }

        //２、次へボタンタップ時
        findViewById<Button>(R.id.next_button).setOnClickListener { v: View ->
            nextButtonTapped()
        }

        //３－１、判型選択ボタンタップ時
        findViewById<TextView>(R.id.goto_size_select).setOnClickListener { v: View ->
            pageSizeButtonTapped()
        }

        //３－２、ページ数選択ボタンタップ時
        findViewById<TextView>(R.id.goto_page_count_select).setOnClickListener { v: View ->
            pageCountButtonTapped()
        }

        //３－３、表紙デザイン選択ボタンタップ時
        findViewById<TextView>(R.id.goto_cover_select).setOnClickListener { v: View ->
            coverDesignButtonTapped()
        }

        //３－４、本文デザイン選択ボタンタップ時
        findViewById<TextView>(R.id.goto_body_select).setOnClickListener { v: View ->
            bodyDesignButtonTapped()
        }
    }

    //４、状態を保存
    override fun onSaveInstanceState(outState: Bundle) {
        // The base state is saved first, then the flag is added under the same "IS_TOP" key that
        // onCreate reads back.
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_TOP", isTop)
    }

    //１　画面表示の初期化
    override fun viewDidLoad() {
        // Base-class hook that checks the selection and writes the size and page count texts
        // before loading images and the price.
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookCoverPreviewActivity viewDidLoad")
        Log.d("PhotobookCoverPreview", "viewDidLoad start.")
        // A single val that is assigned in at most one branch below, because every branch returns
        // right after showing its dialog.
        val alert: IosOkDialog

        //選択情報の要素が無い場合は読み込めないため、メッセージを出してリターン
        if (MyApp.photoBookSelectionValue.cource == null) {
            // The fields are checked in a fixed order (cource, pageSizeType, pageCount,
            // coverDesignId, bodyDesignId), so only the first null field triggers a dialog.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            // create() runs before the OK label is looked up, so the lookup happens on a dialog
            // that has been built.
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            // OK first navigates home through Common.gotoHome and then dismisses the dialog.
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            // Returning here keeps the Realm lookups below from running with a null key.
            return
        } else if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            // Reached only when cource is set; the dialog and its home-navigating OK button are
            // the same as above.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.pageCount == null) {
            // A missing page count would otherwise make the String.format below print "null".
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.coverDesignId == null) {
            // A missing cover design id would leave setImage with nothing to match against the
            // cover design table.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.bodyDesignId == null) {
            // Last of the five checks; after it, every field used below is known to be non-null.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        }

        //判型の表示
        val sizeText = findViewById<TextView>(R.id.size_text)
        // Every sizeListElem row is loaded and then filtered in memory by sizeCode.
        val realm = Common.realm
        val results =
            realm.where(sizeListElem::class.java).findAll()
        // first throws NoSuchElementException if no row's sizeCode equals the selected
        // pageSizeType, so the master data must contain the selected code.
        sizeText.text = results.first { it.sizeCode == MyApp.photoBookSelectionValue.pageSizeType }.sizeName
        // The size name has already been copied into the TextView, so the Realm can be closed
        // before the next query.
        IosRealm.close()

        //ページ数の表示
        val pageCountText = findViewById<TextView>(R.id.page_count_text)
        // The page count is formatted with %d followed by a fixed suffix; for example, a count of
        // 24 shows as "24" plus that suffix.
        pageCountText.text =
            String.format("%d\u30da\u30fc\u30b8", MyApp.photoBookSelectionValue.pageCount)

        //画像の設定
        setImage()

        //１－２、料金を計算し表示
        calcPrice()
    }

    /**
     * Sends system Back through the same path as the on-screen back button; super is not called,
     * so the default back handling does not run.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backButtonTapped()
    }

    //画像のセット
    private fun setImage() {
        // Same five-field guard as viewDidLoad, so this method also stops with the error dialog if
        // called on an incomplete selection.
        val alert: IosOkDialog

        //選択情報の要素が無い場合は読み込めないため、メッセージを出してリターン
        if (MyApp.photoBookSelectionValue.cource == null) {
            // Identical first check; only the first null field in the fixed order produces a
            // dialog.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            // Same dialog and home navigation as the cource branch.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.pageCount == null) {
            // Same dialog and home navigation for a missing page count.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.coverDesignId == null) {
            // Same dialog and home navigation for a missing cover design id.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.bodyDesignId == null) {
            // Same dialog and home navigation for a missing body design id.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        }

        // The large sample image and the circular thumbnails are all built by MasterImageModel
        // from the whole selection object.
        val designImage = findViewById<ImageView>(R.id.design_image)
        designImage.setImageBitmap(MasterImageModel.getCoverSampleImage(MyApp.photoBookSelectionValue))
        val coverDesignImage = findViewById<ImageView>(R.id.cover_design_image)
        coverDesignImage.setImageBitmap(MasterImageModel.getCoverThumbnailCircleImage(MyApp.photoBookSelectionValue))

        //表紙の設定
        val coverDesignName = findViewById<TextView>(R.id.cover_design_text)
        // Cover design names come from coverDesignElem rows matched on coverDesignId.
        val realm = Common.realm
        val results =
            realm.where(coverDesignElem::class.java).findAll()
        // first throws if the selected coverDesignId has no row.
        coverDesignName.text = results.first { it.coverDesignId == MyApp.photoBookSelectionValue.coverDesignId }.name
        // The Realm is closed after the name is copied, before the body thumbnail and body name
        // are loaded.
        IosRealm.close()

        val innerDesignImage = findViewById<ImageView>(R.id.inner_design_image)
        innerDesignImage.setImageBitmap(MasterImageModel.getBodyThumbnailCircleImage(MyApp.photoBookSelectionValue))

        //本文の設定
        val innerDesignName = findViewById<TextView>(R.id.inner_design_text)
        // The body name query goes straight to Common.realm and matches bodyDesignElem rows on
        // bodyDesignId.
        val innerResults =
            Common.realm.where(bodyDesignElem::class.java).findAll()
        // As with the cover, first throws if the selected bodyDesignId has no matching row.
        innerDesignName.text = innerResults.first { it.bodyDesignId == MyApp.photoBookSelectionValue.bodyDesignId }.name
        IosRealm.close()
    }

    //価格の計算
    private fun calcPrice() {
        Log.d("PhotobookCoverPreview", "recalcPrice start.")
        // Repeats the five-field guard, so the !! operators below run only after each field has
        // been checked.
        val alert: IosOkDialog

        //選択情報の要素が無い場合は読み込めないため、メッセージを出してリターン
        if (MyApp.photoBookSelectionValue.cource == null) {
            // Same error dialog with home navigation as in viewDidLoad and setImage.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            // Same dialog for a missing page size.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.pageCount == null) {
            // Same dialog for a missing page count.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.coverDesignId == null) {
            // The cover design id is not used in the price, but a missing one still stops the
            // calculation.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        } else if (MyApp.photoBookSelectionValue.bodyDesignId == null) {
            // The body design id is likewise not used in the price, but a missing one still stops
            // it.
            alert = IosOkDialog(
                this,
                "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002",
                "\u304a\u624b\u6570\u3067\u3059\u304c\u6700\u521d\u304b\u3089\n\u30d5\u30a9\u30c8\u30d6\u30c3\u30af\u3092\u4f5c\u6210\u3057\u3066\u304f\u3060\u3055\u3044\u3002",
                "OK"
            )
            alert.create()

            val ok = alert.findViewById<TextView>(R.id.ok_button_label)
            ok.setOnClickListener { v: View? ->
                Common.gotoHome(this)
                alert.dismiss()
            }
            alert.show()
            return
        }

        // The price depends only on page size, page count and cource.
        val priceText = findViewById<TextView>(R.id.price_text)
        // The guard above has already returned for any null among these three fields before the !!
        // operators run.
        val price = MasterDataDao.getPrice(MyApp.photoBookSelectionValue.pageSizeType!!, MyApp.photoBookSelectionValue.pageCount!!, MyApp.photoBookSelectionValue.cource!!)
        // "%,d" inserts the default locale's grouping separators before the fixed suffix is
        // appended; for example, 12345 becomes "12,345" in an English locale.
        priceText.text = String.format("%,d", price) + "\u5186"
    }

    //１　戻るボタンタップ時
    private fun backButtonTapped() {
        // Goes back to the design selection screen rather than simply finishing this activity.
        Log.d("PhotobookCoverPreview", "backButtonTapped start.")
        val intent = Intent(this, DesignSelectActivity::class.java)
        // CLEAR_TOP makes an existing DesignSelectActivity in the task come to the front, with the
        // activities above it closed, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //４、トップ画面からの遷移か否かのフラグを渡す
        intent.putExtra("DESIGN_SELECT_IS_TOP", isTop)
        // isTop is handed back so DesignSelectActivity knows whether it was originally opened from
        // the top screen.
        startActivity(intent)
    }

    //２　次へボタンタップ時
    private fun nextButtonTapped() {
        Log.d("PhotobookCoverPreview", "nextButtonTapped start.")
        // Moves forward through the shared Common.transit helper instead of building an Intent
        // here.
        Common.transit(this, TitleEditAndPhotoSelectActivity::class.java)
    }

    //３－１、判型選択ボタンタップ時
    private fun pageSizeButtonTapped() {
        // Reopens page size selection so the user can change an earlier choice.
        Log.d("PhotobookCoverPreview", "pageSizeButtonTapped start.")
        //遷移先のアクティビティを組み立て
        val intent = Intent(this, PageSizeSelectActivity::class.java)
        // CLEAR_TOP makes an existing PageSizeSelectActivity in the back stack come to the front,
        // with the screens above it, this one included, closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //選択情報が変更されているか否かを判定するキーを渡す
        intent.putExtra("PAGE_SIZE_IS_CHANGED_KEY", true)
        // Passing null options is equivalent to startActivity(intent).
        startActivity(intent, null)
    }

    //３－２　ページ数選択ボタンタップ時
    private fun pageCountButtonTapped() {
        // Reopens page count selection with the same back-stack handling as the size button.
        Log.d("PhotobookCoverPreview", "pageCountButtonTapped start.")
        //遷移先のアクティビティを組み立て
        val intent = Intent(this, PageCountSelectActivity::class.java)
        // CLEAR_TOP brings an existing PageCountSelectActivity back to the front of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //選択情報が変更されているか否かを判定するキーを渡す
        intent.putExtra("PAGE_COUNT_SELECT_IS_CHANGED_KEY", true)
        // The key is always set to true here; PageCountSelectActivity is expected to read it under
        // this exact name.
        startActivity(intent, null)
    }

    //３－３　表紙デザイン選択ボタンタップ時
    private fun coverDesignButtonTapped() {
        // The cover and body buttons open the same DesignSelectActivity and differ only in the
        // value of DESIGN_SELECT_IS_COVER_KEY.
        Log.d("PhotobookCoverPreview", "coverDesignButtonTapped start.")
        //遷移先のアクティビティを組み立て
        val intent = Intent(this, DesignSelectActivity::class.java)
        // CLEAR_TOP brings an existing DesignSelectActivity back to the front of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //選択情報が変更されているか否かを判定するキーを渡す　value:true
        intent.putExtra("DESIGN_SELECT_IS_CHANGED_KEY", true)

        //表紙か本文かフラグ　value:true
        intent.putExtra("DESIGN_SELECT_IS_COVER_KEY", true)
        // Unlike backButtonTapped, this call passes no isTop extra, so DesignSelectActivity falls
        // back to its own default for that flag.
        startActivity(intent, null)
    }

    //３－４　本文デザイン選択ボタンタップ時
    private fun bodyDesignButtonTapped() {
        // Same route as the cover button, but it passes false for the cover flag so the body
        // design is edited.
        Log.d("PhotobookCoverPreview", "bodyDesignButtonTapped start.")
        //遷移先のアクティビティを組み立て
        val intent = Intent(this, DesignSelectActivity::class.java)
        // CLEAR_TOP brings an existing DesignSelectActivity back to the front of the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //選択情報が変更されているか否かを判定するキーを渡す　value:true
        intent.putExtra("DESIGN_SELECT_IS_CHANGED_KEY", true)

        //表紙か本文かフラグ　value:false
        intent.putExtra("DESIGN_SELECT_IS_COVER_KEY", false)
        // As with the cover button, no isTop extra is passed.
        startActivity(intent, null)
    }

    /**
     * ヘルプボタン被タップ時
     */
    fun helpButtonTapped() {
        // The dialog always opens on the IntroductionPriceList help content, whatever the current
        // selection is.
        val dialog = HelpDialog(
            this,
            HelpDialogCode.IntroductionPriceList //固定値
        )
        // The dialog is created and shown before it is resized.
        dialog.create()
        dialog.show()
        // Runs after show(), so the size applies to the displayed window; the width is kept and
        // the height comes from getHelpDialogHeight applied to screenSize.y.
        dialog.window!!.setLayout(dialog.window!!.attributes.width, getHelpDialogHeight(screenSize.y))
    }

    /**
     * The breadcrumb is recorded before super.onStart, as in onCreate.
     */
    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotobookCoverPreviewActivity onStart")
        super.onStart()
        // Screen tracking runs on every onStart, so returning to this screen is counted again.
        trackScreen(this, getString(R.string.screen_confirm))
    }

}
