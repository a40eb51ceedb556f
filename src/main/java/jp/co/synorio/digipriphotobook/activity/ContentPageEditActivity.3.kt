package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.loader.app.LoaderManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.io.Serializable
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.ObjectSizeEditView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UITapGestureRecognizer
import jp.co.synorio.digipriphotobook.addTarget
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.HistoryData
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageData
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageDataJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.model.stampModel
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel
import jp.co.synorio.digipriphotobook.viewModel.PageStampViewModel

class ContentPageEditActivity : BaseActivity(),
        ObjectDeleteButtonDelegate,
        LoaderManager.LoaderCallbacks<Boolean>,
        View.OnDragListener{
    private var canTap = true

    // 選択中スタンプオブジェクト
    var selectingStamp:StampElementView? = null

    // 選択中スタンプモデル
    var selectingStampModel:stampModel? = null

    private var editingPageIndex = 0
    var editingSpreadIndex = 0
    private var changeHistory = ArrayList<HistoryData>()   // 操作履歴
    private var editingHistoryIndex = 0
    var isLeftPage = true  // 現在選択中のページが左右どちらの写真本ページか
    private var selectingObjectIndex = ArrayList<Int>()
    val backgroundView = UIImageView()
    var shadeView = UIImageView()
    var photoObjects = ArrayList<PhotoElementView>()
    var textObjects = ArrayList<TextElementView>()
    var stampObjects = ArrayList<StampElementView>()
    var deleteButton: ObjectDeleteButton? = null
    var sizeEditView: ObjectSizeEditView? = null

    // 編集ページ範囲のパディング
    var editMargin = 0f
    var beforeTransferX = 0
    var beforeTransferY = 0
    /**
     * Upper bound for the number of entries kept in changeHistory.
     */
    var maxHistoryCount = 3
    var isPhotoBookEditChanged = false

    private var didPressDoneButtonInPhotoEdit = false

    var pageLayoutViewModel: PageLayoutViewModel? = null

    var isPaging = false
    private var isGlobalVariableNull = false // trueの場合、viewDidLoadで何も処理しない
    val screenWidth: Float
        get() = this.screenSize.x
    val screenHeight: Float
        get() = this.screenSize.y
    val editTop: Float
        get() = this.screenSize.y * 0.05f
    /**
     * Preview mode; this value is saved and restored across relaunch.
     */
    var isPreview = false  // プレビューモードなのか

    private var selectViewPager: ViewPager? = null
    private var selectTabLayout: TabLayout? = null

    private var savedInstanceState: Bundle? = null

    var editingPageViewLayout: FrameLayout? = null
    var editingPageView: EditingPageView? = null
    var isDeleteMode = false
    private var beforeEditPages = ArrayList<SpreadPageData>()

    private var pageStampViewModel: PageStampViewModel? = null

    companion object {
        // 編集がされ更新されているデータのspread番号を保存
        private var editedSpreadIndex = ArrayList<Int>()

        // 再生成用の判定フラグ（状態復元による再起動時にfalse）
        private var canDisplayPhotobookEdit = true
    }

    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity onStart")
        super.onStart()
        this.trackScreen(getString(R.string.screen_page_edit))
    }

    override fun onResume() {
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity onResume")
        super.onResume()

        // Re-enables taps, which may have been left disabled when the screen was left mid-action.
        this.setCanTap(true)

        // 状態復元時は保存した内容で画面を再起動する
        savedInstanceState?.also {
            // Blocks touches while this instance finishes and relaunches itself, so no edit lands
            // on a screen that is about to be replaced.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            val intent = this.intent

            val isPhotoBookEditChanged = it.getBoolean("IS_PHOTOBOOK_EDIT_CHANGED")
            val isPreview = it.getBoolean("PHOTO_BOOK_IS_PREVIEW")
            val pageNo = it.getInt("EDITING_PAGE_INDEX")
            val editedSpreadIndexList = it.getIntegerArrayList("EDITED_SPREAD_INDEX") as ArrayList<Int>
            // If Done was pressed in photo edit after the state was saved, the shared companion
            // list is newer than the saved copy, so it wins over the Bundle value.
            val editedSpreadIndex = if(didPressDoneButtonInPhotoEdit)  Companion.editedSpreadIndex else editedSpreadIndexList
            // Cleared so that a later restore falls back to the saved list again.
            didPressDoneButtonInPhotoEdit = false

            intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", isPhotoBookEditChanged)
            intent.putExtra("PHOTO_BOOK_IS_PREVIEW", isPreview)
            intent.putExtra("pageNo", pageNo)
            intent.putExtra("EDITED_SPREAD_INDEX", editedSpreadIndex as Serializable)
            if(selectingObjectIndex.isNotEmpty()) {
                // Only the first selected object survives the relaunch.
                intent.putExtra("SELECTING_OBJECT_INDEX", selectingObjectIndex[0])
            }
            intent.putExtra("IS_RELOAD", true)
            // Marks the next instance as a restore relaunch rather than a fresh entry.
            canDisplayPhotobookEdit = false
            // Called both before finish() and after startActivity() so that neither the closing
            // nor the opening transition animates, and the relaunch looks like one screen.
            overridePendingTransition(0,0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finish()

            overridePendingTransition(0,0)
            startActivity(intent)

        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("IS_PHOTOBOOK_EDIT_CHANGED", isPhotoBookEditChanged)
        outState.putBoolean("PHOTO_BOOK_IS_PREVIEW", isPreview)
        outState.putInt("EDITING_PAGE_INDEX", editingPageIndex)
        outState.putInt("EDITING_SPREAD_INDEX", editingSpreadIndex)
        // Saves the companion list, which is shared across instances, not a per-instance field.
        outState.putIntegerArrayList("EDITED_SPREAD_INDEX", editedSpreadIndex)
        if(selectingObjectIndex.isNotEmpty()) {
            // Only the first selected index is kept. With no selection the key is absent.
            outState.putInt("SELECTING_OBJECT_INDEX", selectingObjectIndex[0])
        }
        // Needs MyApp.photoBookData to be non-null; the albumId is needed to build each encoder.
        val encodedDataList = beforeEditPages.map {
            val albumId = MyApp.photoBookData!!.albumId
            val encoder = SpreadPageDataJsonEncoder(albumId)
            encoder.encode(it)
        }
        // The old file is removed first so it is fully rewritten. Each spread is written as one
        // line of encoded data, in list order. An empty beforeEditPages leaves an empty file.
        FileUtils.beforeEditPagesFile.apply {
            if(FileUtils.existsPath(this)) {
                FileUtils.removePath(this)
            }
            bufferedWriter().use { writer ->
                encodedDataList.forEach {
                    writer.appendln(it)

                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While a restore relaunch is pending, Back is ignored so cancel() cannot act on the
        // instance being replaced.
        this.savedInstanceState?.also {
            return
        }
        this.cancel()
    }
    fun resetParam() {
        editingPageIndex = 0
        editingSpreadIndex = 0
        // Also resets the shared companion list, so edited-spread tracking starts over for every
        // instance.
        editedSpreadIndex = ArrayList()
        changeHistory = ArrayList()   // 操作履歴
        editingHistoryIndex = 0
        isLeftPage = true  // 現在選択中のページが左右どちらの写真本ページか
        selectingObjectIndex = ArrayList()

        beforeEditPages = ArrayList()
    }

    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("ContentPageEditActivity viewDidLoad")
        // When the flag is set, setup is skipped entirely, including tab selection.
        if(this.isGlobalVariableNull) {
            return
        }
        // 先頭のタブを選択
        findViewById<TabLayout>(R.id.select_tab).getTabAt(0)?.select()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The companion list outlives this instance. It is cleared only on a normal exit, because
        // a restoring relaunch still reads it in onResume.
        if (this.savedInstanceState == null) {
            Companion.editedSpreadIndex = ArrayList()
        }

        this.changeHistory = ArrayList()   // 操作履歴
        this.selectingObjectIndex = ArrayList()

        this.beforeEditPages = ArrayList()
        
        // Detaching the adapter, the listeners and the tab link breaks the references from these
        // views back to the activity.
        selectViewPager!!.apply {
            adapter = null
            clearOnPageChangeListeners()
        }
        selectViewPager = null
        selectTabLayout!!.apply {
            setupWithViewPager(null)
        }
        selectTabLayout = null
        pageLayoutViewModel = null
        pageStampViewModel = null

        // Bitmaps are recycled and then unreferenced, so their memory is released as soon as the
        // screen closes rather than waiting for the views to be collected.
        this.backgroundView.apply {
            image?.recycle()
            image = null
        }
        this.backgroundView.setImageDrawable(null)

        this.editingPageView!!.apply {
            this.image?.recycle()
            this.image = null

            this.setImageDrawable(null)
        }
        editingPageViewLayout = null

        this.photoObjects.forEach { photoObject ->
            photoObject.apply {
                this.image?.recycle()
                this.image = null

                resizedPictureView?.image?.recycle()
                resizedPictureView?.image = null
                resizedPictureView?.setImageDrawable(null)

                removePhoto()
                removeCorrectionPicture()
                
                // Clears the delegate so the photo view stops holding this activity.
                setDelegate(null)
            }
        }
        
        this.stampObjects.forEach { stampView ->
            stampView.apply {
                this.image?.recycle()
                this.image = null

                this.setImageDrawable(null)
            }
        }
        // Fresh lists drop every reference to the released views.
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
        val recognizer = UITapGestureRecognizer()
        recognizer.addTarget(this) {
            // canTap guards against re-entry. Taps arriving while objectFinishEditing runs are
            // dropped, and tapping is re-enabled afterwards.
            if(this.getCanTap()) {
                this.setCanTap(false)
                this.objectFinishEditing()
                this.setCanTap(true)
            }
            // Always reports the tap as handled.
            true
        }
        return recognizer
    }

}
