package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.widget.FrameLayout
import androidx.loader.app.LoaderManager
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.ObjectSizeEditView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UILongPressGestureRecognizer
import jp.co.synorio.digipriphotobook.UIPanGestureRecognizer
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.HelpDialog
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.HelpDialogCode
import jp.co.synorio.digipriphotobook.commonUtil.HistoryData
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageData
import jp.co.synorio.digipriphotobook.commonUtil.getHelpDialogHeight
import jp.co.synorio.digipriphotobook.model.stampModel
import jp.co.synorio.digipriphotobook.userData.ElementOnPage
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementData
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementData
import jp.co.synorio.digipriphotobook.userData.TextElementView

class ContentPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate, LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {

    companion object {
        /**
         * This list sits in the companion object, so it is shared by every instance of the
         * activity and outlives a single screen. It records the spread indexes that already have
         * an edit entry.
         */
        private val editedSpreadIndex = arrayListOf<Int>()
    }

    private var editingPageIndex = 0
    private var editingSpreadIndex = 0
    var isLeftPage = true

    private var editingPageView: EditingPageView? = null

    private var selectingStamp: StampElementView? = null
    private var selectingStampModel: stampModel? = null
    private var editingPageViewLayout: FrameLayout? = null
    private var deleteButton: ObjectDeleteButton? = null
    private var sizeEditView: ObjectSizeEditView? = null

    private var photoObjects: ArrayList<PhotoElementView> = arrayListOf<PhotoElementView>()
    private var textObjects: ArrayList<TextElementView> = arrayListOf<TextElementView>()
    private var stampObjects: ArrayList<StampElementView> = arrayListOf<StampElementView>()

    var isPaging = false
    private var isLongTap = false
    private var isDeleteMode = false


    fun displayHelp(): Unit {

        // canTap is cleared for the duration of the handler so a second tap cannot re-enter it.
        // Every return path must set it back to true.
        if (!canTap) {
            return
        }
        canTap = false

        var dialog = HelpDialog(this, HelpDialogCode.DeleteDeformation)
        dialog.create()
        dialog.show()
        // The dialog keeps its own width, and only its height is set from the screen height.
        dialog.window!!.setLayout(dialog.window!!.attributes.width, getHelpDialogHeight(screenSize.y))

        canTap = true
    }


    ///////////////////////////////////////////////////////////////////////////////
    // Event (オブジェクト移動)
    ///////////////////////////////////////////////////////////////////////////////
    fun startObjectDeleteMode(sender: UILongPressGestureRecognizer): Boolean {
        if (!canTap) {
            return true
        }
        canTap = false

        // シンプル作成の場合はオブジェクト削除、移動、変形は出来ない
        if (MyApp.photoBookData!!.cource == Cource.rakuraku) {
            canTap = true
            return true
        }

        val tapedObject = sender.view as ElementOnPage
        // Any element that is already selected is cleared first, so only one element at a time
        // shows a delete button and a dashed border.
        if (isDeleteMode) {
            finishObjectDeleteMode()
        }
        isDeleteMode = true
        when (tapedObject.elementType) {
            ElementType.photo -> {
                makeDeleteButton(tapedObject)
                (tapedObject as PhotoElementView).setDashedBorderLine()
            }
            ElementType.text -> {
                makeDeleteButton(tapedObject)
                (tapedObject as TextElementView).setDashedBorderLine()
            }
            ElementType.stamp -> {
                // Only stamps get a size edit handle and a move recognizer. This is also why
                // selectingStamp is set only in this branch.
                selectingStamp = tapedObject as StampElementView
                makeDeleteButton(tapedObject as ElementOnPage)
                tapedObject.setDashedBorderLine()
                makeSizeEditView(tapedObject as ElementOnPage)
                setupStampMoveRecognizer(tapedObject)
            }
            else -> {
            }
        }
        selectingStampModel = null
        canTap = true
        return true
    }

    fun startObjectDeleteMode(target: PhotoElementView): Boolean {
        if (!canTap) {
            return true
        }
        canTap = false

        // シンプル作成の場合はオブジェクト削除、移動、変形は出来ない
        if (MyApp.photoBookData!!.cource == Cource.rakuraku) {
            canTap = true
            return true
        }

        if (isDeleteMode) {
            finishObjectDeleteMode()
        }
        isDeleteMode = true
        makeDeleteButton(target)
        target.setDashedBorderLine()
        selectingStampModel = null
        canTap = true
        return true
    }

    fun makeDeleteButton(target: ElementOnPage) {
        var deleteButton = ObjectDeleteButton(this, target, this)
        editingPageView?.elementLayer!!.addSubview(deleteButton as UIImageView)
        deleteButton.displaySelf()
        this.deleteButton = deleteButton
    }

    fun makeSizeEditView(target: ElementOnPage) {
        var sizeEditView = ObjectSizeEditView(this, target, this)
        editingPageView?.elementLayer!!.addSubview(sizeEditView as UIImageView)
        sizeEditView.displaySelf()
        var panGesture = UIPanGestureRecognizer(this, {
            objectSizeEdit(it)
        })
        // Existing recognizers are dropped so the pan handler is the only one on the handle.
        sizeEditView.gestureRecognizers = null
        sizeEditView.addGestureRecognizer(panGesture)
        this.sizeEditView = sizeEditView
    }

    //消す
    private fun finishObjectDeleteMode() {
        isLongTap = false
        isDeleteMode = false
        releaseStampSelect()
        deleteButton?.dismissSelf()
        sizeEditView?.dismissSelf()
        for (photo in photoObjects) {
            photo.removeDashedBorderLine()
        }
        for (text in textObjects) {
            text.removeDashedBorderLine()
        }
        for (stamp in stampObjects) {
            // Each stamp's normal gesture recognizer is restored here, replacing the move
            // recognizer installed while it was selected.
            setupGestureRecognizer(stamp)
            stamp.removeDashedBorderLine()
        }
    }

    fun objectFinishEditing(isSavedPictureView : Boolean = false): Boolean {
        if (isDeleteMode) {
            finishObjectDeleteMode()
        }

        // When the caller has already saved the picture view, the page save is skipped.
        if(!isSavedPictureView){
            saveCurrentPage(true, true)
        }
        return true
    }

    ///////////////////////////////////////////////////////////////////////////////
    // 編集ページのデータ生成
    ///////////////////////////////////////////////////////////////////////////////
    fun createPageData(index: Int): SpreadPageData {

        var bodySpreadPageElement = MyApp.photoBookData!!.bodySpreadPages[index]!!

        editingPageView!!.frame.size

        // The spread's element lists are copied into new lists in the page data. The element
        // objects themselves are shared, not duplicated.
        var data = SpreadPageData(MyApp.photoBookData!!.bodySpreadPages[index]!!.pixelSize)
        data.spreadIndex = index
        data.elementsDataIdLeft = bodySpreadPageElement.elementsDataId.left
        data.elementsDataIdRight = bodySpreadPageElement.elementsDataId.right
        var photoElementsOfSpread: ArrayList<PhotoElementData> =
            bodySpreadPageElement.photoElements
        var textElementsOfSpread: ArrayList<TextElementData> =
            bodySpreadPageElement.textElements
        var stampElementsOfSpread: ArrayList<StampElementData> =
            bodySpreadPageElement.stampElements
        for (photo in photoElementsOfSpread) {
            data.photoElements.add(photo)
        }
        for (label in textElementsOfSpread) {
            data.textElements.add(label)
        }
        for (stamp in stampElementsOfSpread) {
            data.stampElements.add(stamp)
        }
        data.designId = MyApp.photoBookData!!.bodyDesignId
        data.isCover = false
        return data
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // ヒストリー(元に戻す・やり直す)
    /////////////////////////////////////////////////////////////////////////////////////
    fun saveHistoryAfter() {
        //保存されている場合はヒストリー作る必要ない
        if (editedSpreadIndex.contains(editingSpreadIndex)) return

        editedSpreadIndex.add(editingSpreadIndex)
    }

    fun setDataFromHistory(historyData: HistoryData, isBefore: Boolean) {
        val pageHistoryDataArray =
            if (isBefore) historyData.spreadPageDataBefore else historyData.spreadPageDataAfter
        for (spreadData in pageHistoryDataArray) {
            val index = spreadData.spreadIndex

            // spread data -> MyApp.photoBookData
            MyApp.photoBookData!!.bodySpreadPages[index]!!.elementsDataId.left =
                spreadData.elementsDataIdLeft
            MyApp.photoBookData!!.bodySpreadPages[index]!!.elementsDataId.right =
                spreadData.elementsDataIdRight

            val pageSize = editingPageView!!.frame.size

            // spreadData -> Spread
            photoObjects = spreadData.getPhotoElementsWithScaling(pageSize)
            textObjects = spreadData.getTextElementsWithScaling(pageSize)
            stampObjects = spreadData.getStampElementsWithScaling(pageSize)

            // spreadPageData -> view
            if (spreadData.elementsDataIdLeft == spreadData.elementsDataIdRight) {
                MyApp.photoBookData!!.bodySpreadPages[index]!!.createElements(PageSideType.both)
                MyApp.photoBookData!!.bodySpreadPages[index]!!.usesDoublePageLayout = true
            } else {
                MyApp.photoBookData!!.bodySpreadPages[index]!!.createElements(PageSideType.left)
                MyApp.photoBookData!!.bodySpreadPages[index]!!.createElements(PageSideType.right)
                MyApp.photoBookData!!.bodySpreadPages[index]!!.usesDoublePageLayout = false
            }
            MyApp.photoBookData!!.bodySpreadPages[index]!!.setPhotoElementsWithScaling(
                photoObjects,
                pageSize,
                index,
                true,
                true
            )
            MyApp.photoBookData!!.bodySpreadPages[index]!!.setTextElementsWithScaling(
                textObjects,
                pageSize
            )
            MyApp.photoBookData!!.bodySpreadPages[index]!!.setStampElementsWithScaling(
                stampObjects,
                pageSize
            )
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // ページ遷移
    ///////////////////////////////////////////////////////////////////////////////
    fun transitToPage(toLeftPage: Boolean, toSpreadIndex: Int) {
        // isPaging is a re-entry guard. Every path below must clear it, directly or in an
        // animation end listener, or paging stays locked.
        if (isPaging) return
        isPaging = true

        // 別の見開きに遷移
        if (editingSpreadIndex > toSpreadIndex) {
            // 1つ前の見開きに遷移
            val currentLayout = editingPageViewLayout!!
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(
                currentLayout, "translationX",
                currentLayout.translationX,
                currentLayout.translationX + screenWidth * 2
            )
            animator.duration = 300
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Both animators in this branch clear isPaging when they end. Paging is
                    // unlocked as soon as the first one finishes, even if the incoming layout is
                    // still moving.
                    isPaging = false
                }
            })
            animator.start()

            var frameLayout = findViewById<FrameLayout>(R.id.preview_outer_frame)

            editingPageViewLayout = FrameLayout(this@ContentPageEditActivity)
            frameLayout.addView(editingPageViewLayout)

            var editingPageViewNext = createNextPageData()

            animator = ObjectAnimator.ofFloat(
                editingPageViewLayout, "translationX",
                -screenWidth * 1.9f, if (toLeftPage) 0f else -screenWidth * 0.9f
            )
            animator.duration = 300
            // 新しい見開きの表示後に古いレイアウトを外す
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                    // Moving back resets this to false and moving forward to true, but that is
                    // overwritten at once by the assignment after the branches. The listener only
                    // runs after that assignment, so this value wins once the 300 ms slide ends.
                    isLeftPage = false
                    // The old layout is removed and the new page view is attached only after the
                    // incoming slide ends. Until then the new layout is an empty FrameLayout
                    // moving into place.
                    frameLayout.removeView(currentLayout)
                    editingPageViewLayout!!.addView(editingPageViewNext)
                    editingPageView = editingPageViewNext
                    SetPageTransButton()
                }
            })
            animator.start()

        }
        else if (editingSpreadIndex < toSpreadIndex) {
            // 1つ次の見開きに遷移
            val currentLayout = editingPageViewLayout!!
            var animator: ObjectAnimator = ObjectAnimator.ofFloat(
                currentLayout, "translationX",
                currentLayout.translationX,
                currentLayout.translationX - screenWidth * 2
            )
            animator.duration = 300
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                }
            })
            animator.start()

            var frameLayout = findViewById<FrameLayout>(R.id.preview_outer_frame)

            editingPageViewLayout = FrameLayout(this@ContentPageEditActivity)

            frameLayout.addView(editingPageViewLayout)

            var editingPageViewNext = createNextPageData()

            animator = ObjectAnimator.ofFloat(
                editingPageViewLayout, "translationX",
                screenWidth, if (toLeftPage) 0f else -screenWidth * 0.9f
            )
            animator.duration = 300
            // 新しい見開きの表示後に古いレイアウトを外す
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    isPaging = false
                    isLeftPage = true
                    frameLayout.removeView(currentLayout)
                    editingPageViewLayout!!.addView(editingPageViewNext)
                    editingPageView = editingPageViewNext
                    SetPageTransButton()
                }
            })
            animator.start()

        }
        else {
            editingPageView!!.removeFromSuperview()
            editingPageView = createNextPageData()

            // If the side is unchanged, the page view is rebuilt in place with no animation, so
            // the lock is released at once. Otherwise the layout scrolls between the two offsets.
            if (!(isLeftPage xor toLeftPage)) {
                isPaging = false
            } else {
                // 見開き Scroll
                var animator: ObjectAnimator = if (isLeftPage) {
                    ObjectAnimator.ofFloat(
                        editingPageViewLayout, "translationX",
                        0f, -screenWidth * 0.9f
                    )
                }
                else {
                    ObjectAnimator.ofFloat(
                        editingPageViewLayout, "translationX",
                        -screenWidth * 0.9f, 0f
                    )
                }
                animator.duration = 300
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        isPaging = false
                        SetPageTransButton()
                    }
                })
                animator.start()
            }
        }

        // These fields are set synchronously, before any animation ends, so code that runs during
        // the slide already sees the target spread and side. The end listeners only swap views and
        // reset flags.
        isLeftPage = toLeftPage
        editingSpreadIndex = toSpreadIndex
        // Page index is two per spread: left is spreadIndex*2, right is spreadIndex*2+1. For
        // example, the right page of spread 3 is page 7.
        editingPageIndex = toSpreadIndex * 2 + if (toLeftPage) 0 else 1
        reloadPageNumberLabel()
    }

}
