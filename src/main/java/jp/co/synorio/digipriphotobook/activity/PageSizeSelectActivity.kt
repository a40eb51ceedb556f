/*
 * Lets the user pick the page size of the photo book. It builds one header (image and name) for
 * each aspect-ratio group of the stored size list, followed by a grid of image buttons two per
 * row. It reads and writes the shared selection in MyApp.photoBookSelectionValue and
 * MyApp.photoBookData; whether photoBookData is null decides where edits return to. In change
 * mode, buttons are disabled unless they match the current aspect ratio and, when a book exists,
 * suit the layouts of every placed element. A tap stores the code, then opens page-count
 * selection, runs the loader, or returns to the cover preview.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.TopMenuBarSet
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.dp
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.bodyLayoutElem
import jp.co.synorio.digipriphotobook.model.sizeListElem

// ユーザーが製本されるアルバムのページサイズを選択する画面
class PageSizeSelectActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Boolean> {

    /**
     * Restored from saved state first, so a recreated screen keeps its mode. It decides whether
     * the previous pick is cleared, whether buttons are filtered, and where back and a tap lead.
     */
    private var isChangeMode: Boolean = false
    private var toolBar: TopMenuBarSet? = null
    /**
     * Subtracted from the screen height together with the toolbar's own height in
     * configureScrollView.
     */
    private val toolBarHeight = (80).dp
    /**
     * With the next field it sets button width: w = (screen width − 2×sideMargin −
     * buttonSpaceWidth) / 2. For example, with a width of 1080 and values of 63 and 30, w = (1080
     * − 126 − 30) / 2 = 462.
     */
    private val sideMargin = (21).dp
    private val buttonSpaceWidth = (10).dp
    private val buttonPadding = (0).dp
    /**
     * Used as TextView.textSize, which is read as scaled pixels.
     */
    private val ratioNameFontSize = 19.0f
    private val ratioNameSpaceWidth = (10).dp
    /**
     * Bottom padding of each aspect-ratio header row.
     */
    private val ratioNamePadding = (0).dp
    /**
     * Horizontal padding of the "cannot select" overlay text on disabled buttons.
     */
    private val textMargin = (15).dp

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("PageSizeSelectActivity onCreate")
        super.onCreate(savedInstanceState)
        Log.d("PageSize", "onCreate start.")
        setContentView(R.layout.activity_page_size_select)

        // Saved state wins over the intent extra, because the extra would still hold its launch
        // value after recreation.
        if (savedInstanceState != null) {
            isChangeMode = savedInstanceState.getBoolean("IS_CHANGE_MODE", false)
        } else {
            isChangeMode = intent.getBooleanExtra("PAGE_SIZE_IS_CHANGED_KEY", false)
        }

        // Only a fresh selection forgets the earlier size. Change mode keeps it, because
        // setupDefaults compares against it when no book data exists.
        if (!isChangeMode) {
            // ユーザーの選択情報をクリアする。
            MyApp.photoBookSelectionValue.pageSizeType = null
        }

        // バックボタンのハンドラーのセット
        val back = findViewById<TextView>(R.id.back)
        // Shares backButtonTapped with onBackPressed, so both back paths behave the same.
        back.setOnClickListener { backButtonTapped() }

        toolBar = TopMenuBarSet(this, R.id.top_menu_bar)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Key must match the one read in onCreate.
        outState.putBoolean("IS_CHANGE_MODE", isChangeMode)
    }

    /**
     * Builds the size buttons only when a course is chosen; the course selects each button's
     * image. Without one it shows an error dialog whose OK goes home, and nothing is built.
     */
    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("PageSizeSelectActivity viewDidLoad")
        Log.d("PageSize", "viewDidLoad start.")

        if (MyApp.photoBookSelectionValue.cource == null) {
            // 画面遷移がおかしい（すでにビューをロードしているから・・・）
            val dialog = IosOkDialog(
                this, "エラーが発生しました。",
                "お手数ですが最初から\nフォトブックを作成してください。", "OK"
            )

            // create() comes first so the dialog's layout exists when its OK label is looked up.
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }

            dialog.show()
            return
        }

        // ContentsScroll view初期設定
        setupDefaults()

        // Runs after the content is built and sizes the scroll area to the space left under the
        // bars.
        configureScrollView()
    }

    @Deprecated("Deprecated in Java")
    public override fun onBackPressed() { backButtonTapped() }

    /**
     * For each aspect-ratio group it adds a header row, decides which buttons are enabled, then
     * lays the buttons out in rows of two. The rows go into the LinearLayout R.id.linear.
     */
    private fun setupDefaults() {
        Log.d("PageSize", "setupDefaults start.")

        // ループで作成するボタンの描画先になるStackView
        val stackView = findViewById<LinearLayout>(R.id.linear)

        // ボタン1個分の幅
        val w = (screenSize.x - sideMargin*2 - buttonSpaceWidth)/2

        val sizeList = this.getSizeList()
        // Groups are ordered by the paper width of their first entry, which is the narrowest since
        // getSizeList sorts each list by width; a null width sorts first.
        for (aspectRatio in sizeList.keys.sortedBy { a -> sizeList[a]?.first()?.bodyPaperSize?.width }) {
            val pageSizeList = sizeList[aspectRatio]

            val linear = LinearLayout(this)

            // 縦置き・横置きの画像
            val imageView = UIImageView(this)
            // Only the "tate" and "square" values get an image; any other ratio leaves the image
            // view empty.
            if (pageSizeList?.first()?.aspectRatio == "tate") imageView.setImageResource(R.drawable.tate)
            else if (pageSizeList?.first()?.aspectRatio == "square") imageView.setImageResource(R.drawable.square)
            linear.addView(imageView)

            // 画像とラベルの隙間
            val space = Space(this)
            space.layoutParams = ViewGroup.LayoutParams(ratioNameSpaceWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            linear.addView(space)

            // 縦置き・横置きの名称
            val textView = TextView(this)
            val aspectRatioName = pageSizeList?.first()?.aspectRatioName
            textView.text = aspectRatioName
            textView.setTextColor(Color.BLACK)
            textView.textSize = this.ratioNameFontSize
            linear.addView(textView)
            linear.setPadding(0, 0, 0, this.ratioNamePadding)

            // StackViewに追加
            stackView.addView(linear)

            Log.d("PageSize", String.format("aspectRatioName:%s", textView.text))

            // └────────────────────────
            //    表示するボタンの判断ロジック
            // └────────────────────────
            var availableButton = true

            // 編集モードの場合
            if (this.isChangeMode) {
                // 戻る前がフォトブックプレビューか、表紙レビューか不明なので
                if (this.didTransitionFromPhotoBookPreview()) {
                    // A missing book here shows the error dialog and returns, so no further groups
                    // are built.
                    if (MyApp.photoBookData == null) {
                        // 内部エラーのはず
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

                    // そのページサイズコードと比較して有効なものかを判断
                    val sc = MyApp.photoBookData?.sizeCode
                    availableButton = aspectRatioName == this.getAspectRatioNameWithSizeCode(sc!!)
                } else {
                    if (MyApp.photoBookSelectionValue.pageSizeType == null) {
                        // 内部エラーのはず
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

                    // そのページサイズコードと比較してそれと同じアスペクト比か判断
                    val sc = MyApp.photoBookSelectionValue.pageSizeType
                    availableButton = aspectRatioName == this.getAspectRatioNameWithSizeCode(sc!!)
                }
            }

            // ピックアップできるページサイズコードリスト
            val selectablePageSizeList = ArrayList<String?>()
            // Tells the first non-empty layout list, which seeds the candidates, apart from later
            // ones, which narrow them.
            var isSizeListSeeded = false

            // 編集モードで本を作った後にきた
            if (this.isChangeMode && this.didTransitionFromPhotoBookPreview() && availableButton) {
                if (MyApp.photoBookData == null) {
                    // 内部エラーのはず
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

                val bodySpreadPages = MyApp.photoBookData?.bodySpreadPages

                // Both the left and right element of each spread are checked.
                for (spreadPage in bodySpreadPages!!) {
                    // 左右に置かれているもの取得
                    val elemList = arrayOf(
                        spreadPage.elementsDataId.left,
                        spreadPage.elementsDataId.right
                    )

                    for (elemIdx in 0..1) {
                        // 選択されている要素からレイアウトのリストを取得
                        val layoutList = this.getAvailableSizeList(elemList[elemIdx])

                        if (layoutList.any()) {
                            if (!isSizeListSeeded) {
                                // 一つ目
                                selectablePageSizeList.addAll(layoutList)
                                isSizeListSeeded = true
                            } else {
                                // 既に入っているもののうち、今回のリストにないものを除外する
                                selectablePageSizeList.removeIf { c -> !layoutList.any { pn -> pn == c } }
                            }
                        }
                    }
                }
            }

            // ボタンを横に並べるレイアウト
            var linearSelection = LinearLayout(this)
            linearSelection.setPadding(0, 0, 0, buttonPadding)
            // One-based position in the group: odd means first in a row, even means the row is
            // complete.
            var counter = 1

            // 選択ボタンの生成
            for (value in pageSizeList!!) {
                val sizeCode = value.sizeCode
                Log.d("PageSize",
                    String.format("sizeCode:%s, counter:%d", sizeCode, counter)
                )

                var isAvailableSelectionButton = availableButton

                //  -----------------------------------------
                //     Check pickupable button.
                //  -----------------------------------------
                // 以下の条件全てを満たす場合にピックアップ可能なセルが存在することになる。
                if (isAvailableSelectionButton && isChangeMode && didTransitionFromPhotoBookPreview()) {
                    isAvailableSelectionButton =
                        selectablePageSizeList.any { c -> c == sizeCode }
                }

                // カレントコースに合わせたボタン画像を選択
                val sizeItemImageIdByCourse = value.sizeItemImageIdByCourse
                // Picks the image entry for the current course; first throws if the size has no
                // entry for that course.
                val p = sizeItemImageIdByCourse.first { c ->
                    c.courseCode == MyApp.photoBookSelectionValue.cource?.rawValue
                }
                val sizeImageId = p.sizeItemImageId

                // ページサイズ選択ボタンの画像取得
                val pageSizeSelectionButton = MasterImageModel.getPageSizeSelectionButton(sizeImageId)

                // 高さを算出する
                val ratio = if (pageSizeSelectionButton != null)
                    pageSizeSelectionButton.height.toFloat()/pageSizeSelectionButton.width
                else 1.5f

                val h = (w*ratio).toInt()

                // StackView内に置くFrameLayout
                val frameLayout = FrameLayout(this)
                frameLayout.layoutParams = FrameLayout.LayoutParams(w, h)

                // ボタン本体の生成(画像で渡されるので)
                val imageButton = ImageButton(this)
                imageButton.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // CENTER_CROP fills the whole frame even when the bitmap's ratio differs, as with
                // the 1.5 fallback.
                imageButton.scaleType = ImageView.ScaleType.CENTER_CROP
                imageButton.setBackgroundColor(Color.TRANSPARENT)

                // ボタン画像をセットする
                Log.d("PageSize", String.format("imageId:%d", sizeImageId))
                // A null bitmap leaves the button with no image but still sized.
                imageButton.setImageBitmap(pageSizeSelectionButton)


                // ハンドラーのセット
                if (isAvailableSelectionButton) {
                    Log.d("PageSize", "Set button click event.")
                    imageButton.setOnClickListener { pageSizeTapped(sizeCode) }
                }

                // FrameLayoutに貼り付ける
                frameLayout.addView(imageButton)

                // 遷移時の設定によって選択可否の判断
                if (!isAvailableSelectionButton) {
                    // もし選択結果から選択不可能である場合は専用メッセージを表示する。
                    Log.d("PageSize", "Set TextView.")
                    val textView = TextView(this)
                    val displayParameter = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    // These margins are plain pixel values, unlike the dp-based fields.
                    displayParameter.setMargins(10, 10, 10, 20)
                    textView.layoutParams = displayParameter
                    textView.gravity = Gravity.CENTER
                    textView.setPadding(this.textMargin, 0, this.textMargin, 0)
                    textView.text = "レイアウトの一部が\n対応していないため\n選択出来ません"
                    textView.setTextColor(Color.WHITE)
                    textView.setBackgroundResource(R.drawable.shape_transparent_black_bg) // テキスト背景
                    frameLayout.addView(textView)
                }

                linearSelection.addView(frameLayout)

                // ボタンが2つ揃ったら行を追加する
                if (counter % 2 == 0) {
                    stackView.addView(linearSelection)
                    linearSelection = LinearLayout(this)
                } else {
                    // ボタン間の空要素を追加する
                    val space2 = View(this)
                    space2.layoutParams = ViewGroup.LayoutParams(
                        this.buttonSpaceWidth, (1).dp
                    )
                    linearSelection.addView(space2)
                }

                counter += 1
            }

            // 余りが一個の場合
            if (counter % 2 == 0) {
                stackView.addView(linearSelection)
            }
        }

        // Realmを終了する
        IosRealm.close()
    }

    private fun configureScrollView() {
        Log.d("PageSize", "configureScrollView start.")

        var toolbar = findViewById<Toolbar>(R.id.text_tool_bar)
        var scrollView = findViewById<ScrollView>(R.id.contents_scroll)

        // Get sizes.
        var params = scrollView.layoutParams;
        Log.d("PageSize", String.format("screenSize.y:%d, navbar.height:%d, toolBarHeight:%d", screenSize.y, toolbar.height, toolBarHeight))
        // Example: screen height 2000, toolbar 150 and toolBarHeight 240 give a scroll height of
        // 1610.
        params.height = screenSize.y - toolbar.height - toolBarHeight

        // Set to scroll content.
        scrollView.setLayoutParams(params)
    }

    /**
     * Returns size entries keyed by aspect ratio, with each list sorted by body paper width
     * ascending, null widths first.
     */
    private fun getSizeList(): Map<String, List<sizeListElem>> {
        Log.d("PageSize", "getSizeList start.")

        // SizeListを取得する。
        val sizeList = Common.realm.where(sizeListElem::class.java).findAll()

        // アスペクト比で分離する
        val aspectRatioGroups = sizeList.groupBy {
            // A null aspect ratio is grouped under the empty-string key.
            it.aspectRatio ?: ""
        }

        // The filter rebuilds each group's membership from the full result, also matching null
        // ratios to the empty key, so that the group can be sorted by width.
        return aspectRatioGroups.keys.associateWith { k ->
            sizeList.filter { (it.aspectRatio == k) || (it.aspectRatio == null && k == "") }
                .sortedBy { it.bodyPaperSize?.width }
        }.toMap()
    }

    /**
     * Looks up the aspect-ratio name of one size code; first throws if the code is not in the size
     * list.
     */
    private fun getAspectRatioNameWithSizeCode(sizeCode: String): String {
        Log.d("PageSize", "getAspectRatioNameWithSizeCode start.")

        // SizeListを取得する。
        val sizeList = Common.realm.where(sizeListElem::class.java).findAll()

        // Get aspect ratio name from the page size code.
        return sizeList.first { s -> s.sizeCode == sizeCode }.aspectRatioName!!
    }

    private fun backButtonTapped() {
        Log.d("PageSize", "backButtonTapped start.")

        // A fresh selection just closes this screen. Change mode goes back to the page preview
        // when book data exists, otherwise to the cover preview.
        if (!this.isChangeMode) {
            // 何もせずに前の画面に戻る
            Log.d("PageSize", "Goto TopPage.")
            finish()
        }
        else {
            // 編集機能から変更に来たので遷移時にさかのぼる
            if (this.didTransitionFromPhotoBookPreview()) {
                // 戻る先がフォトブックプレビュー
                Log.d("PageSize", "Goto PhotobookPagePreview.")
                Common.transit(this, PhotobookPagePreviewActivity::class.java)
            } else {
                // 戻る先が表紙プレビュー（ページのプレビュー処理を飛ばす）
                Log.d("PageSize", "Goto PhotobookCoverPreview.")
                Common.transit(this, PhotobookCoverPreviewActivity::class.java)
            }
        }
    }

    /**
     * Records the chosen code, then continues the flow that matches the mode and the presence of
     * book data.
     */
    private fun pageSizeTapped(pageSizeType: String?) {
        Log.d("PageSize", "pageSizeTapped start.")

        // A null code stops through fatalError before anything is stored.
        if (pageSizeType == null) fatalError("ページサイズコードが取得できない。")
        Log.d("PageSize", String.format("pageSizeType:%s", pageSizeType))

        // ユーザーの選択を保持
        MyApp.photoBookSelectionValue.pageSizeType = pageSizeType

        if (!this.isChangeMode) {
            // ページ数選択画面へ遷移する
            Log.d("PageSize", "Goto PageCount.")
            val pageSelectActivity = Intent(this, PageCountSelectActivity::class.java)
            // CLEAR_TOP and a false change flag open page-count selection as a new choice, not an
            // edit.
            pageSelectActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            pageSelectActivity.putExtra("PAGE_COUNT_SELECT_IS_CHANGED_KEY", false)
            startActivity(pageSelectActivity)
        }
        else {
            if (this.didTransitionFromPhotoBookPreview()) {
                // 編集機能からやってきたので遷移時にさかのぼる
                startIndicator(this)

                // 戻る先がフォトブックプレビュー
                Log.d("PageSize", "Goto PhotobookPagePreview.")
                // The book's size code is updated before the loader starts, so the book data
                // already holds the new code while it runs.
                MyApp.photoBookData?.sizeCode = pageSizeType.toString()
                // Loader id 0 with this activity as callbacks; onCreateLoader supplies the loader
                // and onLoadFinished ends the indicator started above.
                LoaderManager.getInstance(this).initLoader(0, null, this)
            } else {
                // 戻る先が表紙プレビュー（ページのプレビュー処理を飛ばす）
                Log.d("PageSize", "Goto PhotobookCoverPreview.")

                Common.transit(this, PhotobookCoverPreviewActivity::class.java)
            }
        }
    }

    // フォトブックプレビューからやってきたのか
    private fun didTransitionFromPhotoBookPreview(): Boolean { return MyApp.photoBookData != null }

    /**
     * Finds the first body layout that uses the element on either side and returns the size codes
     * of all its layout entries. A null id gives an empty list; if no layout matches, first
     * throws.
     */
    private fun getAvailableSizeList(elementDataId: String?): List<String?> {
        Log.d("PageSize", "getAvailableSizeList start.")

        // 要素IDがなければ空のリストを返す。
        if (elementDataId == null) return emptyList()

        // 要素IDを含むレイアウトのサイズコードを取得する。
        val bodyLayoutElem = Common.realm.where(bodyLayoutElem::class.java).findAll()
        return bodyLayoutElem.first {
                e -> e.layoutOfElements.any { c ->
                    c.elementsDataId?.left == elementDataId || c.elementsDataId?.right == elementDataId
                } }.layoutOfElements.map { c -> c.sizeCode }
    }

    /**
     * Reports the screen name on every start, including returns to this screen.
     */
    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("PageSizeSelectActivity onStart")
        super.onStart()

        // 画面名を送信する。
        trackScreen(this, getString(R.string.screen_size))
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
        Log.d("PageSizeSelectActivity", "onCreateLoader")
        // The loader reports success as a Boolean, handled in onLoadFinished.
        return PageSizeSelectOutputKanpakeImageFileAsyncTaskLoader(this)
    }

    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean?) {
        Log.d("PageSizeSelectActivity", "onLoadFinished")
        // Only true counts as success; false and null both show the error dialog, whose OK goes
        // home.
        if (data == true) {
            // アルバム制作後の画面に遷移
            Common.transit(this, PhotobookPagePreviewActivity::class.java)
        } else {
            val dialog = IosOkDialog(
                this, "アルバム作成中に\nエラーが発生しました。", "もう一度お試しください。", "OK"
            )

            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                dialog.dismiss()
            }

            dialog.show()
        }

        // Runs on both outcomes, so the indicator from pageSizeTapped is always removed.
        dismissIndicator(this)
    }

    /**
     * Keeps no reference to the loader's data, so there is nothing to release.
     */
    override fun onLoaderReset(loader: Loader<Boolean>) {
        Log.d("PageSizeSelectActivity", "onLoaderReset")
    }
}
