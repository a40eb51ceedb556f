/*
 * Lets the user pick a page count for the size and course held in MyApp.photoBookSelectionValue,
 * then routes the back action to the screen it came from. onCreate restores three mode flags from
 * the saved bundle, or on first launch from intent extras, and onSaveInstanceState writes them
 * back under the same keys. viewDidLoad first requires a course and a page size, and otherwise
 * sends the user home through a dialog. Next, setPageCountListData fills two index-aligned arrays
 * that feed PageCountItemListAdapter, and configureListView sizes the list container.
 * backButtonTapped picks the destination from isChangeMode, MyApp.photoBookData and isPreview.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import io.realm.kotlin.where
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.PageCountItemListAdapter
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.TopMenuBarSet
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.dp
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.sizeListElem

class PageCountSelectActivity : BaseActivity() {

    // region Constants & Vars

    private var pageCountList: IntArray? = null

    /**
     * Image id for the pageCountList entry at the same index, taken for the selected course; both
     * arrays are built in step, so they have equal length.
     */
    private var imageIdList: IntArray? = null

    /**
     * True when the screen is opened to change an earlier choice rather than during new creation;
     * it keeps the stored pageCount in onCreate and chooses the back destination.
     */
    var isChangeMode: Boolean = false

    /**
     * Only carried through: restored in onCreate, saved in onSaveInstanceState and passed back to
     * PhotobookEditActivity as an extra.
     */
    private var isPhotoBookEditChanged: Boolean = false

    private var toolBar: TopMenuBarSet? = null

    /**
     * In change mode with photo book data present, selects the spread preview rather than the
     * spread editor as the back destination.
     */
    var isPreview = false

    /**
     * Height reserved below the navbar when configureListView sizes the list container.
     */
    private val toolBarHeight = 80.dp

    // endregion

    // region Overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("PageCountSelectActivity onCreate")
        super.onCreate(savedInstanceState)

        Log.d("PageCount", "onCreate start.")

        setContentView(R.layout.activity_page_count_select)

        // A saved bundle wins over the intent so the flags survive recreation; the bundle keys
        // differ from the intent keys, so the keys read here must stay in step with
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            isChangeMode = savedInstanceState.getBoolean("IS_CHANGE_MODE")
            isPreview = savedInstanceState.getBoolean("IS_PREVIEW")
            isPhotoBookEditChanged = savedInstanceState.getBoolean("IS_PHOTOBOOK_EDIT_CHANGED")
        } else {
            val intent = intent
            isChangeMode = intent.getBooleanExtra("PAGE_COUNT_SELECT_IS_CHANGED_KEY", false)
            isPreview = intent.getBooleanExtra("PAGE_COUNT_SELECT_IS_PREVIEW_KEY", false)
            isPhotoBookEditChanged = intent.getBooleanExtra("PHOTO_BOOK_EDIT_IS_CHANGED", false)
        }

        // New creation clears any earlier page count so no stale choice carries over; change mode
        // keeps the current value.
        if (!isChangeMode) {
            MyApp.photoBookSelectionValue.pageCount = null
        }
        val backButton: TextView = findViewById(R.id.back)
        backButton.setOnClickListener { backButtonTapped() }

        toolBar = TopMenuBarSet(this, R.id.top_menu_bar)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("IS_CHANGE_MODE", isChangeMode)
        outState.putBoolean("IS_PREVIEW", isPreview)
        outState.putBoolean("IS_PHOTOBOOK_EDIT_CHANGED", isPhotoBookEditChanged)
    }

    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("PageCountSelectActivity viewDidLoad")

        Log.d("PageCount", "viewDidLoad start.")

        // Both checks show the same dialog, whose OK button returns home; returning early stops
        // the list from being built, because the lookups below compare against these two values.
        if (MyApp.photoBookSelectionValue.cource == null) {
            val alertDialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
            alertDialog.create()
            val okButton: TextView = alertDialog.findViewById(R.id.ok_button_label)
            okButton.setOnClickListener {
                Common.gotoHome(this@PageCountSelectActivity)
                alertDialog.dismiss()
            }
            alertDialog.show()
            return
        }
        if (MyApp.photoBookSelectionValue.pageSizeType == null) {
            val alertDialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
            alertDialog.create()
            val okButton: TextView = alertDialog.findViewById(R.id.ok_button_label)
            okButton.setOnClickListener {
                Common.gotoHome(this@PageCountSelectActivity)
                alertDialog.dismiss()
            }
            alertDialog.show()
            return
        }
        // Picks the first sizeListElem whose sizeCode equals the selected pageSizeType; a matching
        // element must exist.
        var listElem = Common.realm.where<sizeListElem>().findAll().first {
            it.sizeCode == MyApp.photoBookSelectionValue.pageSizeType
        }
        IosRealm.close()

        listElem.let {listElem ->
            setPageCountListData()

            // Must run after setPageCountListData, the only place the two arrays are set; the
            // adapter width is the screen width less 10 dp.
            val pageCountListView: ListView = findViewById(R.id.pageCountList)
            pageCountListView.adapter = PageCountItemListAdapter(
                this,
                contentResolver,
                pageCountList!!,
                imageIdList!!,
                screenSize.x - 10.dp,
                this
            )

            configureListView()
        } ?: fatalError(String.format("pageSize %d がsizeListElemにありません。", MyApp.photoBookSelectionValue.pageSizeType))
    }

    /**
     * The system back action follows the same routing as the on-screen back button.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backButtonTapped()
    }

    // endregion


    // region Private Methods

    private fun setPageCountListData() {
        Log.d("PageCount", "setPageCountListData start.")

        // For each page option, records its pageCount and the image id of the entry whose
        // courseCode equals the selected course's rawValue, so both lists grow in step; e.g.
        // options for 24 and 32 pages give pageCountList [24, 32] and imageIdList [id for 24, id
        // for 32]. Each option must hold an entry for that course.
        Common.realm.where<sizeListElem>().findAll().first {
            it.sizeCode == MyApp.photoBookSelectionValue.pageSizeType
        }.let {listElem ->
            // ページリスト取得
            val tempPageCountList = ArrayList<Int>()
            val tempImageIdList = ArrayList<Int>()
            listElem.pageCountList?.forEach {
                tempPageCountList.add(it.pageCount)
                val course = it.pageItemImageIdByCourse.first { course ->
                    course.courseCode == MyApp.photoBookSelectionValue.cource?.rawValue
                }
                tempImageIdList.add(course.pageItemImageId)
                Log.d(
                    "PageCount",
                    String.format("pageCount:%d, imageId:%d",
                        it.pageCount,
                        course.pageItemImageId)
                )
            }

            // Both arrays are replaced whole, so another call rebuilds them from scratch.
            pageCountList = tempPageCountList.toIntArray()
            imageIdList = tempImageIdList.toIntArray()
        } ?: fatalError(String.format("pageSize %d がsizeListElemにありません。", MyApp.photoBookSelectionValue.pageSizeType))

        IosRealm.close()
    }

    private fun configureListView() {
        Log.d("PageCount", "configureListView start.")
        val navbar = findViewById<Toolbar>(R.id.text_tool_bar)
        val listView = findViewById<LinearLayout>(R.id.window_linear)

        val listViewParam = listView.layoutParams
        Log.d("PageCount", String.format("screenSize.y:%d, navbar.height:%d, toolBarHeight:%d",
            screenSize.y,
            navbar.height,
            toolBarHeight))
        // The container fills the screen height minus the navbar and toolBarHeight; e.g. a 2000 px
        // screen, a 150 px navbar and a toolBarHeight of 210 px leave 1640 px.
        listViewParam.height = screenSize.y - navbar.height - toolBarHeight
        listView.layoutParams = listViewParam
    }

    private fun backButtonTapped() {
        Log.d("PageCount", "backButtonTapped start.")
        // New creation steps back to size selection and clears pageSizeType so that choice is made
        // again.
        if (!isChangeMode) {
            // 新規作成
            Log.d("PageCount", "Goto PageSizeSelect.")

            MyApp.photoBookSelectionValue.pageSizeType = null
            Common.transit(this, PageSizeSelectActivity::class.java)
        } else {
            // With photo book data present, change mode returns to the spread preview or editor;
            // without it, change mode returns to the cover preview.
            if (MyApp.photoBookData != null) {
                if (isPreview) {
                    // 見開きプレビュー
                    Log.d("PageCount", "Goto PhotobookPagePreview.")
                    Common.transit(this, PhotobookPagePreviewActivity::class.java)
                } else {
                    // 見開き編集
                    Log.d("PageCount", "Goto PhotobookEdit.")

                    val intent = Intent(this, PhotobookEditActivity::class.java)
                    // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
                    // PhotobookEditActivity in the task, and the edit flag is handed back so it is
                    // not lost.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", isPhotoBookEditChanged)
                    startActivity(intent)
                }
            } else {
                // カバープレビュー
                Log.d("PageCount", "Goto PhotobookCoverPreview.")
                Common.transit(this, PhotobookCoverPreviewActivity::class.java)
            }
        }
    }

    // endregion

    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("PageCountSelectActivity onStart")
        super.onStart()
        // Reports the screen under the screen_pages string each time the activity starts.
        val screenName = getString(R.string.screen_pages)
        this.trackScreen(screenName)
    }

}
