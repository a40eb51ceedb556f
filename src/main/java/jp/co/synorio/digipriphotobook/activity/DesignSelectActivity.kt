/*
 * Runs the screen where the user picks a cover design and a body design for a photo book, keeping
 * the picks in the shared MyApp.photoBookSelectionValue. onCreate reads its mode flags from saved
 * state or from the launching intent. In change mode it records the design IDs in use so Back can
 * undo them; on a fresh launch it seeds both IDs with the first design of the first category. When
 * Android restores it, it closes itself and restarts on its own intent, with the prior IDs carried
 * in companion fields. Design taps go through imageIconTapped and afterDesignIdChanged, and the
 * Next and Back buttons either switch tabs, navigate, or run a loader before moving on.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.DesignPreviewTabAdapter
import jp.co.synorio.digipriphotobook.commonControl.DesignSelectView
import jp.co.synorio.digipriphotobook.commonControl.HelpDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.PhotoBookSelectionValueView
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.getHelpDialogHeight
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.userData.PhotoBookSelectionValue

/**
 * デザイン選択画面
 */
class DesignSelectActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Boolean> {

    /** カテゴリ文字列リスト */
    var categoryList: List<String>? = null
    /** 選択済みのタブ位置 */
    var selectedTabPosition: Int = 0
    /** 変更modeかどうか */
    private var isChangeMode = false
    /** フォトブック編集画面(PhotobookEditActivity)から変更modeで遷移したかどうか */
    private var isPhotoBookEditChanged = false
    /** プレビュー画面経由で変更modeに遷移したかどうか */
    private var isPreview = false
    /** プロジェクト詳細ページ上部の新規作成導線からの遷移かどうか */
    private var isTop = false
    /** デザイン変更前に選択していた中身のデザインID */
    private var preSelectedBodyDesignId: Int? = null
    /** デザイン変更前に選択していた表紙のデザインID */
    private var preSelectedCoverDesignId: Int? = null
    /** Bundle */
    private var savedInstanceState: Bundle? = null
    /** 表紙選択状態かどうか */
    private var isCover = true
    /** 初回表示かどうか */
    private var isFirst = true

    /**
     * These live outside any instance, so they survive the finish-and-restart in onCreate and
     * reach the new instance. Both are set only from a restored Bundle, and backButtonTapped and
     * nextButtonTapped clear them.
     */
    companion object {
        /** 状態復元時に保持していた変更前の表紙のデザインID */
        var preSelectedCoverDesignIdForBackground: Int? = null
        /** 状態復元時に保持していた変更前の中身のデザインID */
        var preSelectedBodyDesignIdForBackground: Int? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The breadcrumb is left before super.onCreate, so a crash during restoration still
        // records that this screen was entered.
        CrashAnalysisUtils.leaveBreadcrumbs("DesignSelectActivity onCreate")
        super.onCreate(savedInstanceState)
        Log.d("DesignSelect", "onCreate start.")

        // 【debug】
        val fragments = supportFragmentManager.fragments
        // Logs how many fragments the fragment manager already holds at this point, which is
        // non-zero when it has restored fragments.
        Log.d(
            "",
            "【debug】supportFragmentManager.fragments.count(): ${fragments.size}"
        )

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_design_select)
        this.savedInstanceState = savedInstanceState

        // Bundle.getBoolean and getInt return false and 0 for absent keys, so a missing key means
        // non-change mode, the body tab and tab position 0.
        if (savedInstanceState != null) {
            // 保存された状態を設定

            this.isChangeMode = savedInstanceState.getBoolean("IS_CHANGE_MODE")
            this.isCover = savedInstanceState.getBoolean("IS_COVER")
            this.isPreview = savedInstanceState.getBoolean("IS_PREVIEW")
            this.isTop = savedInstanceState.getBoolean("IS_TOP")
            this.isPhotoBookEditChanged =
                    savedInstanceState.getBoolean("IS_PHOTOBOOK_EDIT_CHANGED")
            this.selectedTabPosition = savedInstanceState.getInt("SELECTED_TAB_POSITION")
        } else {
            // 前画面から状態を設定

            this.isChangeMode = intent.getBooleanExtra("DESIGN_SELECT_IS_CHANGED_KEY", false)
            // On a fresh launch isCover defaults to true, so the screen starts on the cover tab
            // unless the caller asks otherwise.
            this.isCover = intent.getBooleanExtra("DESIGN_SELECT_IS_COVER_KEY", true)
            this.isPreview = intent.getBooleanExtra("DESIGN_SELECT_IS_PREVIEW_KEY", false)
            this.isTop = intent.getBooleanExtra("DESIGN_SELECT_IS_TOP", false)
            this.isPhotoBookEditChanged =
                    intent.getBooleanExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        }

        // Captures the IDs in use before any change, so backButtonTapped can put them back. An
        // existing photoBookData takes precedence over the in-progress selection values.
        if (isChangeMode) {
            val photoBookData = MyApp.photoBookData
            if (photoBookData != null) {
                // フォトブック編集画面から変更modeで遷移したとき
                this.preSelectedCoverDesignId = photoBookData.coverDesignId
                this.preSelectedBodyDesignId = photoBookData.bodyDesignId
            } else {
                // 新規作成画面&&変更modeで遷移したとき
                this.preSelectedCoverDesignId = MyApp.photoBookSelectionValue.coverDesignId
                this.preSelectedBodyDesignId = MyApp.photoBookSelectionValue.bodyDesignId
            }
        } else if (savedInstanceState == null && !intent.hasExtra("IS_CHANGE_MODE")) {
            // 変更modeじゃないとき
            // 状態復元時と、状態復元後に再生成されたときは選択済みのデザインIDを保持する
            // らくらくコースかどうかを判別
            val isRakuraku = MyApp.photoBookSelectionValue.cource == Cource.rakuraku

            // 表紙カテゴリ一覧を取得し、その中の一つ目の要素を取得する
            val firstCover = MasterDataDao.getCategoryAndCoverDesignList(
                            MyApp.photoBookSelectionValue,
                            isRakuraku
                    )[0].designList.first!!

            // 中身カテゴリ一覧を取得し、その中の一つ目の要素を取得する
            val firstBody = MasterDataDao.getCategoryAndBodyDesignList(
                            MyApp.photoBookSelectionValue,
                            isRakuraku
                    )[0].designList.first!!

            // 「その中の一つ目の要素」のデザインIDをMyApp.photoBookSelectionValueに格納する
            MyApp.photoBookSelectionValue.coverDesignId = firstCover.coverDesignId
            // Runs only when there is no saved state and the intent lacks IS_CHANGE_MODE, which
            // the restart branch below adds. So a restarted instance keeps the user's picks.
            // Indexing [0] and the !! throw if either category list or its design list is empty.
            MyApp.photoBookSelectionValue.bodyDesignId = firstBody.bodyDesignId
        }

        // 状態復元時は保存されていた変更前のデザインIDを保持する
        if (savedInstanceState != null) {
            // onSaveInstanceState puts these keys only when the ID is non-null, and getInt returns
            // 0 for a missing key, so a null ID comes back here as 0, not null.
            preSelectedCoverDesignIdForBackground =
                    savedInstanceState.getInt("PRE_SELECTED_COVER_DESIGN_ID")
            preSelectedBodyDesignIdForBackground =
                    savedInstanceState.getInt("PRE_SELECTED_BODY_DESIGN_ID")
        }

        // The on-screen back label and the system back key both go through backButtonTapped.
        findViewById<TextView>(R.id.back).setOnClickListener { backButtonTapped() }

        // 表紙/中身デザインのプレビュー画面のtabスワイプの設定
        val adapter = DesignPreviewTabAdapter(supportFragmentManager, this)
        // The adapter takes this activity, and afterDesignIdChanged refreshes it through the
        // ViewPager.
        findViewById<ViewPager>(R.id.design_preview).adapter = adapter
        // Every cover/body tab switch goes through this listener, including the programmatic
        // select() calls in viewDidLoad and nextButtonTapped.
        findViewById<TabLayout>(R.id.design_tab).addOnTabSelectedListener(
            object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    Log.d("DesignSelect", String.format("onTabSelected:%s", tab.text))
                    Log.d(
                        "DesignSelect",
                        String.format(
                            "tab.position:%d. selectedTabPosition:%d",
                            tab.position,
                            selectedTabPosition
                        )
                    )

                    // Only a real change from the recorded position is acted on. Example: position
                    // 0 with cover ID 12 set, and the body tab is chosen, so position becomes 1,
                    // the pager refreshes and the categories reload for body designs.
                    if (tab.position != selectedTabPosition) {
                        // 中身タブが選択された場合
                        // かつcoverDesignIdがnullの場合
                        if (tab.position == 1 && MyApp.photoBookSelectionValue.coverDesignId == null) {
                            // Without a cover ID the body tab is refused and tab 0 is selected
                            // again. Because selectedTabPosition stays 0, that nested callback for
                            // tab 0 does nothing.
                            Log.d("DesignSelect", "coverDesignId is null.")
                            val first = findViewById<TabLayout>(R.id.design_tab).getTabAt(0)
                            first?.select()
                        } else {
                            Log.d("DesignSelect", "tab change ok.")
                            selectedTabPosition = tab.position
                            // selectedTabPosition is assigned first because setCategoryList reads
                            // it to choose between the cover and body category lists.
                            adapter.notifyDataSetChanged()
                            setDesignSelect()
                        }

                        // isCover follows the tab that fired this callback, with position 0
                        // meaning cover.
                        isCover = tab.position == 0
                    }

                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            }
        )

        // Next advances from cover to body, or leaves the screen; see nextButtonTapped.
        findViewById<Button>(R.id.next_button).setOnClickListener { nextButtonTapped() }

        // savedInstanceStateに値が入っていた場合、
        // intentを再作成してActivityを再生成します。
        if (savedInstanceState != null) {
            // Reuses this activity's own intent, so its original DESIGN_SELECT_* extras stay on
            // it. The new instance gets no Bundle, reads its flags from those extras and starts at
            // tab position 0. Of the IS_* extras added here, the code reads only IS_CHANGE_MODE,
            // through hasExtra.
            val intent = intent
            // 変数を更新
            this.isChangeMode = savedInstanceState.getBoolean("IS_CHANGE_MODE")
            this.isCover = savedInstanceState.getBoolean("IS_COVER")
            this.isPreview = savedInstanceState.getBoolean("IS_PREVIEW")
            this.isTop = savedInstanceState.getBoolean("IS_TOP")
            this.isPhotoBookEditChanged =
                    savedInstanceState.getBoolean("IS_PHOTOBOOK_EDIT_CHANGED")

            // intentの値も更新
            intent.putExtra("IS_CHANGE_MODE", isChangeMode)
            intent.putExtra("IS_COVER", isCover)
            intent.putExtra("IS_PREVIEW", isPreview)
            intent.putExtra("IS_TOP", isTop)
            intent.putExtra("IS_PHOTOBOOK_EDIT_CHANGED", isPhotoBookEditChanged)

            // 画面遷移のアニメーションを無効にする
            overridePendingTransition(0, 0)
            // Passing 0, 0 to overridePendingTransition before and after finish(), together with
            // FLAG_ACTIVITY_NO_ANIMATION, keeps the swap to the new instance from showing a
            // transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // 現在開いているActivity(自画面)を閉じる
            finish()
            overridePendingTransition(0, 0)
            // 新しくActivityを生成
            startActivity(intent)
        }
    }

    /**
     * The keys must match the ones read in onCreate. SELECTED_TAB_POSITION is saved here but not
     * copied into the restart intent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("IS_CHANGE_MODE", isChangeMode)
        outState.putBoolean("IS_COVER", isCover)
        outState.putBoolean("IS_PREVIEW", isPreview)
        outState.putBoolean("IS_TOP", isTop)
        outState.putInt("SELECTED_TAB_POSITION", selectedTabPosition)
        outState.putBoolean("IS_PHOTOBOOK_EDIT_CHANGED", isPhotoBookEditChanged)
        // nullの場合はputしないようにします
        preSelectedCoverDesignId?.let { outState.putInt("PRE_SELECTED_COVER_DESIGN_ID", it) }
        // putInt needs a non-null Int, hence the let calls. A null ID is simply left out of the
        // Bundle.
        preSelectedBodyDesignId?.let { outState.putInt("PRE_SELECTED_BODY_DESIGN_ID", it) }
    }

    /**
     * 画面表示時の処理
     */
    override fun viewDidLoad() {
        // Before showing designs, the shared selection must hold a course, a page size and a page
        // count. If any is missing, an error dialog is shown whose OK goes home, and the method
        // returns.
        CrashAnalysisUtils.leaveBreadcrumbs("DesignSelectActivity viewDidLoad")
        Log.d("DesignSelect", "viewDidLoad start.")
        // コースが選択されていない場合エラー
        if (MyApp.photoBookSelectionValue.cource == null) {
            // create() is called before findViewById on the dialog so its content view exists and
            // the OK label can be found and given a listener.
            val dialog = IosOkDialog(
                    this@DesignSelectActivity,
                    "エラーが発生しました。",
                    "お手数ですが最初から\nフォトブックを作成してください。",
                    "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this@DesignSelectActivity)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        // サイズが選択されていない場合エラー
        if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            val dialog = IosOkDialog(
                    this@DesignSelectActivity,
                    "エラーが発生しました。",
                    "お手数ですが最初から\nフォトブックを作成してください。",
                    "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this@DesignSelectActivity)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        // ページ数が選択されていない場合エラー
        if (MyApp.photoBookSelectionValue.pageCount == null) {
            val dialog = IosOkDialog(this@DesignSelectActivity,
                    "エラーが発生しました。",
                    "お手数ですが最初から\nフォトブックを作成してください。",
                    "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this@DesignSelectActivity)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        //　デザイン変更の場合かつ中身選択の場合
        if (isChangeMode && !isCover) {
            // 中身タブに遷移させる
            findViewById<TabLayout>(R.id.design_tab).getTabAt(1)?.select()
        } else {
            // In change mode on the body side, selecting tab 1 fires onTabSelected, which calls
            // setDesignSelect itself. Every other case loads the categories directly.
            setDesignSelect()
        }
    }

    /**
     * Routes the system back key through the same reset and navigation logic as the on-screen back
     * label.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backButtonTapped()
    }

    /**
     * デザイン画像アイコンタップ時の処理
     *
     * @param designId 選択したデザインID
     * @param isCourseChanging コース変更フラグ
     */
    fun imageIconTapped(designId: Int, isCourseChanging: Boolean) {
        // Applies a tapped design to the cover or the body, depending on which cover/body tab the
        // TabLayout reports as selected.
        Log.d("DesignSelect", "imageIconTapped start.")

        // This local shadows the selectedTabPosition field and reads the TabLayout's own current
        // selection.
        val selectedTabPosition = findViewById<TabLayout>(R.id.design_tab).selectedTabPosition
        if (selectedTabPosition == 0) {
            Log.d(
                    "DesignSelect",
                    String.format(
                            "cover image change. preSelected:%d selected:%d",
                            MyApp.photoBookSelectionValue.coverDesignId,
                            designId
                    )
            )

            val currentCoverDesignId = MyApp.photoBookSelectionValue.coverDesignId
            // Tapping the cover already chosen does nothing. A null current cover ID falls through
            // and sets it.
            if (currentCoverDesignId?.equals(designId) == true) {
                return
            }

            // 現在選択されている中身デザインIDをnullチェック
            val currentBodyDesignId = MyApp.photoBookSelectionValue.bodyDesignId
            if (currentBodyDesignId != null) {
                Log.d("DesignSelect", "cover image change. bodyDesignId is not null.")

                // 現在選択されている中身デザインIDに紐づいた表紙デザインIDを取得
                val connectedCoverDesignId =
                        MasterDataDao.getCoverDesignRelatedToBodyDesign(currentBodyDesignId)
                Log.d(
                        "DesignSelect",
                        String.format("cover image change. coverId:%d.", connectedCoverDesignId)
                )
                // Example: body 20 is linked to cover 10. Tapping cover 11 asks for confirmation.
                // Tapping cover 10, or a body with no linked cover, changes only the cover.
                if (connectedCoverDesignId != null && designId != connectedCoverDesignId) {
                    // 選択した表紙デザインIDが紐づくデザインIDと異なる場合、中身デザインを続けて変更するか確認ダイアログを出す

                    val dialog = IosAlertDialog(
                        this,
                        "デザインを変更しますか？",
                        "表紙のデザインが変更されたため、\n中身のデザインが変更されます。",
                        "キャンセル",
                        "OK"
                    )
                    dialog.create()

                    // Both IDs change only on OK. The cover becomes the tapped ID, and the body
                    // becomes that cover's related body, or the same ID when there is none.
                    dialog.findViewById<TextView>(R.id.right_button_label).setOnClickListener {
                        Log.d(
                                "DesignSelect",
                                String.format(
                                        "cover image change. bodyId:%d.",
                                        MyApp.photoBookSelectionValue.bodyDesignId
                                )
                        )

                        // 選択された表紙デザインを更新
                        MyApp.photoBookSelectionValue.coverDesignId = designId

                        Log.d("DesignSelect", "design change OK.")

                        // 選択された表紙デザインIDに紐づく中身デザインIDを取得
                        val connectedBodyDesignId =
                                MasterDataDao.getBodyDesignRelatedToCoverDesign(designId)

                        if (connectedBodyDesignId == null) {
                            // 紐づく中身デザインがない場合、選択した表紙デザインIDを中身デザインIDに設定
                            MyApp.photoBookSelectionValue.bodyDesignId = designId
                        } else {
                            MyApp.photoBookSelectionValue.bodyDesignId =
                                    connectedBodyDesignId
                        }

                        // Called only after both IDs are set, so the refresh shows a matching
                        // cover and body.
                        afterDesignIdChanged(isCourseChanging)
                        dialog.dismiss()
                    }

                    // Cancel closes the dialog and leaves both IDs untouched.
                    dialog.findViewById<TextView>(R.id.left_button_label).setOnClickListener {
                        Log.d("DesignSelect", "design change Cancel.")

                        dialog.dismiss()
                    }
                    dialog.show()

                } else {
                    // 紐づく表紙デザインIDがないか、選択した表紙デザインIDと同じ場合は表紙デザインのみ変更
                    MyApp.photoBookSelectionValue.coverDesignId =
                            designId
                    afterDesignIdChanged(isCourseChanging)
                }

            } else {
                // bodyDesignIdがnullの場合、選択中のデザインに更新
                Log.d("DesignSelect", "cover image change. bodyDesignId is null.")

                // 表紙デザインを更新
                MyApp.photoBookSelectionValue.coverDesignId = designId

                afterDesignIdChanged(isCourseChanging)
            }
        } else {
            Log.d(
                    "DesignSelect", String.format(
                    "body image change. preSelected:%d selected:%d"
                    , MyApp.photoBookSelectionValue.bodyDesignId, designId
            )
            )

            // Picking a body does not check any link back to the cover. It just replaces the body
            // ID when it differs.
            val currentBodyDesignId = MyApp.photoBookSelectionValue.bodyDesignId

            // 選択した中身デザインIDが現在と同じ場合は何もしない
            if (currentBodyDesignId?.equals(designId) != true) {
                // 中身デザインを選択したデザインに更新
                MyApp.photoBookSelectionValue.bodyDesignId = designId
                afterDesignIdChanged(isCourseChanging)
            }
        }
    }

    /**
     * デザインID変更後の処理
     *
     * @param isCourseChanging コース変更フラグ
     */
    private fun afterDesignIdChanged(isCourseChanging: Boolean) {
        // Shared follow-up for every successful design change: refresh the preview pager,
        // optionally switch the course, reload the categories and update the selection summary.
        val adapter = findViewById<ViewPager>(R.id.design_preview).adapter
        adapter?.notifyDataSetChanged()

        // A design that needs a course change moves the shared selection to the yokubari course.
        if (isCourseChanging) {
            // よくばりコースに変更
            MyApp.photoBookSelectionValue.cource = Cource.yokubari
        }

        // 再描写
        val designSelectTab = findViewById<TabLayout>(R.id.design_select_tab)
        // The category tab index is read before setDesignSelect and selected again afterwards, so
        // the category the user was browsing stays chosen after the reload.
        val selectedTabIndex = designSelectTab.selectedTabPosition
        setDesignSelect()
        val tab = designSelectTab.getTabAt(selectedTabIndex)
        tab?.select()

        // Redraws the summary view from the updated shared selection.
        findViewById<PhotoBookSelectionValueView>(R.id.selection_value_view).setValue()
    }

    /**
     * 戻るボタンタップ時の処理
     */
    private fun backButtonTapped() {
        // Which screen Back leads to, and how the selection is reset, depends on isChangeMode,
        // isTop, photoBookData and isPreview.
        Log.d("DesignSelect", "backButtonTapped start.")
        if (!isChangeMode) {
            // 変更モード以外
            if (isTop) {
                // プロジェクト詳細ページ上部の新規作成導線からの遷移
                // 選択した内容をリセット
                MyApp.photoBookData = null
                // Coming from the top entry point, the whole book and selection are discarded.
                // WebViewActivity is then opened with CLEAR_TOP, and this screen finishes.
                MyApp.photoBookSelectionValue = PhotoBookSelectionValue()

                val intent = Intent(this@DesignSelectActivity, WebViewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                Common.activityForPrintMemoryUsage = this
                startActivity(intent)
                finish()
            } else {
                // ページ数を選択する画面への遷移
                Log.d("DesignSelect", "Goto PageCountSelect.")

                // 選択済みの値をリセット
                MyApp.photoBookSelectionValue.pageCount = null
                MyApp.photoBookSelectionValue.coverDesignId = null
                MyApp.photoBookSelectionValue.bodyDesignId = null

                // In the normal new-book flow, page count and both designs are cleared so they are
                // chosen again on the way forward.
                Common.transit(this, PageCountSelectActivity::class.java)
            }
        } else {
            // 変更モード
            MyApp.photoBookSelectionValue.coverDesignId =
                    this.preSelectedCoverDesignId
            // Puts back the IDs captured in onCreate. Those can already hold the user's picks in a
            // restarted instance, so the companion values, when both are non-null, override them
            // with the originals.
            MyApp.photoBookSelectionValue.bodyDesignId =
                    this.preSelectedBodyDesignId

            // 状態復元時に保持した変更前のデザインIDがある場合はそちらに戻す
            if (preSelectedCoverDesignIdForBackground != null &&
                    preSelectedBodyDesignIdForBackground != null) {
                MyApp.photoBookSelectionValue.coverDesignId =
                        preSelectedCoverDesignIdForBackground
                MyApp.photoBookSelectionValue.bodyDesignId =
                        preSelectedBodyDesignIdForBackground
            }

            // With an existing photo book, Back returns to page preview or to edit. Without one,
            // it returns to cover preview.
            if (MyApp.photoBookData != null) {
                if (isPreview) {
                    // フォトブック編集画面上部の「ページプレビュー確認」の導線からの遷移
                    Log.d("DesignSelect", "Goto PhotobookPagePreview.")
                    Common.transit(
                            this,
                            PhotobookPagePreviewActivity::class.java
                    )
                } else {
                    // ポップアップの中身ボタンからの遷移
                    Log.d("DesignSelect", "Goto PhotobookEdit.")
                    val intent = Intent(this@DesignSelectActivity, PhotobookEditActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    // Passes the edit screen's changed flag through unchanged, because Back
                    // commits no design change.
                    intent.putExtra(
                            "PHOTO_BOOK_EDIT_IS_CHANGED", isPhotoBookEditChanged
                    )
                    startActivity(intent)
                }
            } else {
                // フロントアルバムプレビュー画面からの遷移
                Log.d("DesignSelect", "Goto PhotobookCoverPreview.")
                Common.transit(
                    this,
                    PhotobookCoverPreviewActivity::class.java
                )
            }
        }

        // 戻る時に無条件に初期化
        preSelectedCoverDesignIdForBackground = null
        // Cleared on every Back path so a later instance cannot restore stale IDs.
        preSelectedBodyDesignIdForBackground = null
    }

    /**
     * 次へボタンタップ時の処理
     */
    private  fun nextButtonTapped() {
        // Commits the current picks: moves to the body tab, goes to cover preview, or in change
        // mode regenerates output before returning.
        Log.d("DesignSelect", "nextButtonTapped start.")

        // The !! throws if either ID is null, so both designs must be chosen before Next.
        val coverDesignId = MyApp.photoBookSelectionValue.coverDesignId!!
        val bodyDesignId = MyApp.photoBookSelectionValue.bodyDesignId!!
        val tabLayout = findViewById<TabLayout>(R.id.design_tab)

        // 変更前のデザインIDを初期化
        preSelectedCoverDesignIdForBackground = null
        // The choice is being committed, so the originals kept for Back are no longer needed.
        preSelectedBodyDesignIdForBackground = null

        Log.d(
            "DesignSelect",
            String.format("coverDesignId:%d, bodyDesignId:%d", coverDesignId, bodyDesignId)
        )

        // In the new-book flow, Next first moves from cover to body and only then leaves for the
        // cover preview, passing isTop on.
        if (!isChangeMode) {
            // 変更モード以外
            if (isCover) {
                // 表紙デザイン選択中のときは中身に遷移
                val last = tabLayout.getTabAt(1)
                last?.select()

                // onTabSelected also updates isCover, and it is set explicitly here as well.
                isCover = false
            } else {
                // アルバムプレビュー画面に遷移

                Log.d("DesignSelect", "Goto PhotobookCoverPreview.")
                val intent =
                    Intent(this, PhotobookCoverPreviewActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("DESIGN_SELECT_IS_TOP", isTop)
                startActivity(intent)
            }
        } else {
            // 変更モード
            if (MyApp.photoBookData != null) {
                // 表紙原稿が存在しない場合
                if (MyApp.photoBookData!!.coverSpreadPage == null) {
                    // Change mode needs the existing book's cover spread. Without it, the same
                    // error dialog as in viewDidLoad sends the user home.
                    val dialog = IosOkDialog(
                            this@DesignSelectActivity,
                            "エラーが発生しました。",
                            "お手数ですが最初から\nフォトブックを作成してください。",
                            "OK"
                    )
                    dialog.create()
                    dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                        Common.gotoHome(this@DesignSelectActivity)
                        dialog.dismiss()
                    }
                    dialog.show()
                    return
                }

                // ローディング表示
                startIndicator(this)

                // Loader ID 0 carries both design IDs. initLoader reuses an existing loader with
                // ID 0 and ignores the new Bundle, so a repeat tap gets that loader's result.
                val loaderManager = LoaderManager.getInstance(this)
                val bundle = Bundle()
                bundle.putInt("coverDesignId", coverDesignId)
                bundle.putInt("bodyDesignId", bodyDesignId)
                loaderManager.initLoader(
                    0,
                    bundle,
                    this@DesignSelectActivity
                )
            } else {
                // フロントアルバムプレビュー画面に遷移
                Log.d("DesignSelect", "Goto PhotobookCoverPreview.")
                // Change mode without a photo book returns to the cover preview without running
                // the loader.
                Common.transit(
                    this,
                    PhotobookCoverPreviewActivity::class.java
                )
            }
        }
    }

    /**
     * Reloads categoryList for the current tab, hands the fragment manager to DesignSelectView,
     * and makes the first category tab show an icon with empty text.
     */
    private fun setDesignSelect(usePost: Boolean = true) {
        Log.d("DesignSelect", "setDesignSelect start. ")

        setCategoryList()

        findViewById<DesignSelectView>(R.id.design_select).setSupportFragmentManager(supportFragmentManager)

        val designSelectTab = findViewById<TabLayout>(R.id.design_select_tab)
        // The !! throws if design_select_tab has no tabs.
        designSelectTab.getTabAt(0)!!.setIcon(R.drawable.design_select_tab_selector)

        designSelectTab.getTabAt(0)!!.setText("")
    }

    /**
     * カテゴリ一覧をセットします
     */
    private fun setCategoryList() {
        // Rebuilds categoryList from the master data for the cover or body side, chosen by
        // selectedTabPosition.
        Log.d("DesignSelect", "setCategoryList start. ")

        // らくらくコースかどうかを判別
        val isRakuraku = MyApp.photoBookData?.cource == Cource.rakuraku
        // カテゴリ表示
        // らくらくの場合、フィルターをかける
        val cateList: MutableList<String>
        // Position 0 means the cover tab, and any other position means body.
        if (selectedTabPosition == 0) {
            // 表紙カテゴリ一覧を取得
            cateList = MasterDataDao.getCategoryAndCoverDesignList(
                    MyApp.photoBookSelectionValue, isRakuraku
            ).map { it.category.name }.toMutableList()
        } else {
            // 中身カテゴリ一覧を取得
            cateList = MasterDataDao.getCategoryAndBodyDesignList(
                    MyApp.photoBookSelectionValue, isRakuraku
            ).map { it.category.name }.toMutableList()
        }

        // すべて表示をtabに追加するため0番目に挿入する
        cateList.add(0, "all")
        // Example: categories [A, B] become ["all", A, B], so category tab i, for i > 0, is
        // category i-1 in the DAO list.
        categoryList = cateList.toList()
        // The category names were already copied into plain strings, so IosRealm is closed after
        // the queries.
        IosRealm.close()
    }

    /**
     * ヘルプボタンタップ
     */
    fun helpButtonTapped() {
        // Shows the help dialog for this screen and then resizes it.
        Log.d("DesignSelect", "helpButtonTapped start.")
        val dialog = HelpDialog(this, HelpDialogCode.DesignUpSell)
        dialog.create()
        dialog.show()
        // The window exists once the dialog is shown, and setLayout is applied after show() so it
        // sets the final size.
        dialog.window!!.apply {
            // ダイアログの横幅は現在の値のまま、縦幅を画面の高さから求めたヘルプダイアログ用の高さに設定
            setLayout(attributes.width, getHelpDialogHeight(screenSize.y))
        }
    }

    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("DesignSelectActivity onStart")
        super.onStart()
        // Reports the screen view every time the activity becomes visible, not only on creation.
        trackScreen(this, getString(R.string.screen_template))
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
        Log.d("DesignSelectActivity", "onCreateLoader")
        // args comes from nextButtonTapped, and the !! throws if the loader is started without a
        // Bundle.
        val coverDesignId = args!!.getInt("coverDesignId")
        val bodyDesignId = args.getInt("bodyDesignId")

        // IosRealm is closed before the loader is built.
        IosRealm.close()

        // photoBookData is non-null here because nextButtonTapped starts the loader only in that
        // branch.
        return DesignSelectOutputKanpakeImageFileAsyncTaskLoader(
                this,
                coverDesignId,
                bodyDesignId,
                MyApp.photoBookData!!
        )
    }

    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean?) {
        Log.d("DesignSelectActivity", "onLoadFinished")

        dismissIndicator(this)
        // Only an explicit false counts as failure. A null result goes on to navigation the same
        // way as true.
        if (data == false) {
            val dialog = IosOkDialog(
                    this@DesignSelectActivity,
                    "アルバム作成中に\nエラーが発生しました。",
                    "もう一度お試しください。",
                    "OK"
            )
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this@DesignSelectActivity)
                dialog.dismiss()
            }
            dialog.show()
            return
        }

        // Success leads to page preview when entered from preview, otherwise to the edit screen.
        if (isPreview) {
            // フォトブック編集画面上部の「ページプレビュー確認」の導線からの遷移
            Log.d("DesignSelect", "Goto PhotobookPagePreview.")
            Common.transit(
                    this,
                    PhotobookPagePreviewActivity::class.java
            )
        } else {
            // ポップアップの中身ボタンからの遷移
            Log.d("DesignSelect", "Goto PhotobookEdit.")
            val intent = Intent(this@DesignSelectActivity, PhotobookEditActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // デザインが変更されたことを渡す
            intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", true)
            startActivity(intent)
        }
    }

    /**
     * Nothing is held from the loader's data, so a reset only logs.
     */
    override fun onLoaderReset(loader: Loader<Boolean>) {
        Log.d("DesignSelectActivity", "onLoaderReset")
    }

}
