package jp.co.synorio.digipriphotobook.activity

import android.content.Context
import android.graphics.Matrix
import android.view.View
import androidx.loader.app.LoaderManager
import androidx.viewpager.widget.ViewPager
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.FooterTabAdapter
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonControl.stopIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.getFirst
import jp.co.synorio.digipriphotobook.commonUtil.removeFirst
import jp.co.synorio.digipriphotobook.fragment.ContentPageLayoutTabFragment
import jp.co.synorio.digipriphotobook.userData.ElementOnPage
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentPageEditActivity : BaseActivity(),
    ObjectDeleteButtonDelegate,
    LoaderManager.LoaderCallbacks<Boolean>,
    View.OnDragListener {

    var editingSpreadIndex = 0
    var editingPageView: EditingPageView? = null
    var photoObjects = java.util.ArrayList<PhotoElementView>()
    private var isDeleteMode = false

    companion object {
        var editedSpreadIndex = arrayListOf<Int>()
        var canDisplayPhotobookEdit = true
    }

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
        // Photos on the side being replaced are cleared, and so are photos on both sides when the
        // new or old layout spans the whole spread, because a double-page layout owns both pages.
        if (item.pagePosition == toPage || toPage == PageSideType.both || item.pagePosition == PageSideType.both) {
            if (item.resizedPictureView != null) {
                // Only photos that actually hold a picture are kept, in page order, so empty
                // frames do not use up a slot when pictures are pasted back.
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

    // Elements are rebuilt only after the layout id is stored, because createElements reads the
    // new elementsDataId for the given side.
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
            // Saved pictures are handed out first-in, first-out to the new frames in photoObjects
            // order. If the new layout has fewer frames, the extra pictures are dropped; if it has
            // more, the extra frames stay empty.
            for (item in photoObjects) {
                if (item.pagePosition == toPage || toPage == PageSideType.both || item.pagePosition == PageSideType.both) {
                    if (copiedPhotoObjects.getFirst() == null) continue
                    item.copy(copiedPhotoObjects.getFirst()!!)
                    if (item.resizedPictureView != null) {
                        // The matrix is reset before scaling, so the picture does not keep the
                        // transform it had in the old frame.
                        item.resizedPictureView?.imageMatrix = Matrix()
                        item.initAffineMatrix()
                        // This is the on-screen height divided by the stored pixel height of the
                        // first spread. For example, a 600 px view over a 2400 px page gives a
                        // factor of 0.25. The first spread stands in for all pages, so every
                        // spread is taken to share that pixel size.
                        val radio: Float = editingPageView!!.frame.size.height / MyApp.photoBookData!!.bodySpreadPages.getFirst()!!.pixelSize.height.toFloat()
                        item.resizedPictureView!!.imageMatrix.postScale(radio, radio)
                        item.reloadCroppedImageView()
                    }
                    copiedPhotoObjects.removeFirst()
                }
            }
            saveCurrentPage()
        }
        // UI work goes back to the main thread; the IO coroutine must not touch views.
        withContext(Dispatchers.Main) {
            setLayoutOnMain(isError, this@ContentPageEditActivity)
        }
    }
}

    private fun setLayoutOnMain(isError:Boolean, activity: ContentPageEditActivity) {
        if (isError) {
            // Tapping is re-enabled even on error. Otherwise canTap stays false and every later
            // layout change is ignored.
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
            MyApp.photoBookData = PhotoBookData.getFromDefault(MyApp.appContext!!)!!
        }

        // This runs on the success path only; the error path returns before it.
        activity.finishObjectDeleteMode()
    }

override fun saveHistoryBeforeFromDelete() {
    saveHistoryBefore()
}

override fun objectDeleted(target: ElementOnPage) {
    when (target.elementType) {
        ElementType.photo -> {
            // pagePosition is read before the element is removed, because it decides which side's
            // layouts are searched and which frames are refilled.
            val pagePosition = (target as PhotoElementView).pagePosition
            var layoutId = ""
            val supportFragmentManager = supportFragmentManager

            val baseFragment: ViewPager = findViewById(R.id.select_view)

            val adapter =
                FooterTabAdapter(
                    supportFragmentManager,
                    this@ContentPageEditActivity as Context
                )

            // The fragment is looked up by the tag a FragmentPagerAdapter gives its first page.
            // The cast fails if that tab has not been created yet.
            val name = adapter.makeFragmentName(baseFragment.id, adapter.getItemId(0))

            val layoutTabFragment =
                supportFragmentManager.findFragmentByTag(name) as ContentPageLayoutTabFragment
            val layoutData = layoutTabFragment.viewModel!!.layoutData
            val pagePositionPhotoElementFiles =
                if (pagePosition == PageSideType.right) {
                    layoutData.right
                } else {
                    layoutData.left
                }

            //写真レスポンス用の拡縮率を計算
            val radio: Float =
                editingPageView!!.frame.size.height / MyApp.photoBookData!!.bodySpreadPages.getFirst()!!.pixelSize.height.toFloat()
            editingPageView!!.removeFromSuperview()
            startIndicator(this@ContentPageEditActivity)
            GlobalScope.launch(Dispatchers.IO) {
                val copiedPhotoObjects = arrayListOf<PhotoElementView>()
                var photoCount = 0
                removePhotoElement(target)
                //枚数の合うlayoutを選択
                for (item in photoObjects) {
                    if (item.pagePosition == pagePosition) {
                        copiedPhotoObjects.add(item.clone())
                        photoCount += 1
                    }
                }
                for (layoutDataCategory in pagePositionPhotoElementFiles) {
                    // Category names encode the photo count followed by "枚", so with 2 remaining
                    // photos this matches "2枚". The first layout in that category is used.
                    if (layoutDataCategory.name == "${photoCount}枚") {
                        layoutId = layoutDataCategory.dataList.getFirst()!!.elementsDataId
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

                // This runs even when no layout id changed, so the frames are regenerated from
                // data that no longer holds the deleted photo.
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
                            if (copiedPhotoObjects.getFirst() != null){
                                item.copy(copiedPhotoObjects.getFirst()!!)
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
                // The realm is closed on the IO thread that used it, before control returns to the
                // main thread.
                IosRealm.close()
                withContext(Dispatchers.Main) {
                    objectDeletedOnMain(isError, this@ContentPageEditActivity)
                }
            }
        }
        ElementType.text -> {
            removeTextElement(target as TextElementView)
            // Text and stamp removal is synchronous, so tapping is re-enabled here. The photo path
            // leaves canTap as it was.
            canTap = true
        }
        ElementType.stamp -> {
            removeStampElement(target as StampElementView)
            canTap = true
        }
        else -> { // 何もしない
        }
    }

    // This runs right away for every type. For a photo that is before the background work
    // finishes, and objectDeletedOnMain calls it again on success.
    saveHistoryAfter()
    finishObjectDeleteMode()
}
    private fun objectDeletedOnMain(isError: Boolean, activity: ContentPageEditActivity) {
        // Unlike setLayoutOnMain, this error path does not reset canTap.
        if (isError) {
            if (!activity.isFinishing) {
                stopIndicator(activity)
                activity.showAlertOfLayoutFile()
            }
            return
        }

        displayPhotobookPageView()

        if (!activity.isFinishing) {
            stopIndicator(activity)
            saveHistoryAfter()
        } else {
            //activityが終了しているのでデータの再読み込み
            MyApp.photoBookData = PhotoBookData.getFromDefault(MyApp.appContext!!)!!
        }
    }
}
