package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.loader.app.LoaderManager
import java.io.File
import java.io.FileOutputStream
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIGestureRecognizer
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UILongPressGestureRecognizer
import jp.co.synorio.digipriphotobook.UITapGestureRecognizer
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.firstIndex
import jp.co.synorio.digipriphotobook.model.stampModel
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class ContentPageEditActivity : BaseActivity(),
    ObjectDeleteButtonDelegate,
    LoaderManager.LoaderCallbacks<Boolean>,
    View.OnDragListener {

    companion object {
        var canDisplayPhotobookEdit: Boolean = false
        var editedSpreadIndex = ArrayList<Int>()
    }

    private var canClickChangePhotoButton = true
    private var editingPageIndex = 0
    private var editingSpreadIndex: Int = 0
    private var editingPageView: EditingPageView? = null
    private var editingPageViewLayout: FrameLayout? = null
    private var isDeleteMode = false
    var isLeftPage = true
    private var isPaging = false
    var pageLayoutViewModel: PageLayoutViewModel? = null
    private var selectingStampModel: stampModel? = null
    private var selectingObjectIndex = ArrayList<Int>()

    private var photoObjects = ArrayList<PhotoElementView>()
    private var textObjects = ArrayList<TextElementView>()

    fun transitToPrevPage(): Boolean {
        // canTap is cleared at entry and must be restored on every exit path; early returns
        // restore it at once, animated paths restore it in onAnimationEnd.
        if (!canTap) {
            return true
        }
        canTap = false
        objectFinishEditing(true)

        // Page index 1 is the first editable page, so going back from it does nothing.
        if (editingPageIndex == 1) {
            canTap = true
            return true
        }
        // A second call while an animation runs is ignored; isPaging is cleared only by
        // setPaging(false) at animation end.
        if (isPaging) {
            canTap = true
            return true
        } else {
            isPaging = true
        }

        // On a left page, going back loads the previous spread into a new layout while the old one
        // slides off to the right; on a right page the same spread stays and only slides back into
        // view, so the spread index changes only in the first branch.
        if (isLeftPage) {
            isLeftPage = false
            val oldLayout = editingPageViewLayout
            ObjectAnimator.ofFloat(oldLayout, "translationX", 0f, screenWidth).run {
                duration = 300
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        setPaging(false)
                        canTap = true
                    }
                })
                start()
            }

            val outerLayout = findViewById<FrameLayout>(R.id.preview_outer_frame)
            val layout = FrameLayout(this)
            editingPageViewLayout = layout
            outerLayout.addView(layout)

            // The index is captured before the background load starts, because editingSpreadIndex
            // is decremented on the main thread right after launch and the coroutine must not see
            // that change.
            val spreadIndex = editingSpreadIndex - 1

            startIndicator(this)
            // setPageObjects runs on the IO dispatcher; any exception is logged and turned into
            // the error flag, so finishTransitPreview still runs on the main thread and receives
            // both layouts in either case.
            GlobalScope.launch(Dispatchers.IO) {
                val isError = Ref.BooleanRef()
                try {
                    setPageObjects(spreadIndex)
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isError.element = true
                }
                withContext(Dispatchers.Main) {
                    finishTransitPreview(isError, this@ContentPageEditActivity, outerLayout, oldLayout)
                }
            }

            editingSpreadIndex -= 1
        } else {
            isLeftPage = true

            val duration = 300
            // The layout starts 90% of the screen width to the left and slides back to 0 over 300
            // ms.
            ObjectAnimator.ofFloat(editingPageViewLayout, "translationX", -screenWidth * 0.9f, 0f).run {
                this.duration = duration.toLong()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        setPaging(false)
                        SetPageTransButton()
                        // The view model learns the new side only after the animation, so
                        // observers react once the page is in place.
                        pageLayoutViewModel!!.isLeft().value = isLeftPage
                        canTap = true

                    }
                })
                start()
            }
        }

        editingPageIndex--
        reloadPageNumberLabel()

        return true
    }

    fun removePhotoElement(photo: PhotoElementView) {
        photo.removePhoto()
        photo.removeFromSuperview()
        // firstIndex is looked up by identity of the element; removal assumes the element is still
        // in photoObjects.
        photoObjects.removeAt(photoObjects.firstIndex(photo))
    }


    //思い出写真タップ
    fun photoObjectTapped(sender: UITapGestureRecognizer): Boolean {
        if (!canTap) return false
        canTap = false
        // Tap priority: stamp placement first, then leaving delete mode, and only then editing the
        // photo.
        if (selectingStampModel != null) {

            // The tap location is relative to the tapped view, so the view's frame origin is added
            // to get page coordinates for the stamp.
            val location = CGPoint(
                sender.location()!!.x + (sender.view as UIImageView).frame.origin.x,
                sender.location()!!.y + (sender.view as UIImageView).frame.origin.y
            )
            addStampElement(location)
            canTap = true
            return true
        } else if (isDeleteMode) {
            // In delete mode a tap only leaves the mode and returns false without opening any
            // editor.
            finishObjectDeleteMode()
            canTap = true
        } else {
            val photo = sender.view as? PhotoElementView
            val index = photoObjects.firstIndex(photo!!)
            this.selectingObjectIndex = arrayListOf(index)
            saveCurrentPage()

            // An empty photo frame opens photo selection (request 1003); a filled one opens the
            // photo editor instead.
            if (photo.resizedPictureView == null) {
                // This flag blocks a second picker launch from repeated taps; canTap is left false
                // here as well.
                if (canClickChangePhotoButton) {
                    canClickChangePhotoButton = false

                    // PhotoImagePickerActivity会得到的相片
                    PhotoImagePickerActivity.selectedAssets.clear()
                    val intent = PhotoCategorySelectActivity.createIntent(this, true).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivityForResult(intent, 1003)
                }
                return true
            }
            transitToPhotoEdit(index)
            return true
        }
        return false
    }

    // 图片/照片 tapped （写真/图片）
    fun photoObjectTapped(photo: PhotoElementView, x: Float, y: Float): Boolean {
        if (!canTap) return false
        canTap = false
        if (selectingStampModel != null) {
            val location =
                CGPoint(x + photo.frame.origin.x, y + photo.frame.origin.y)
            addStampElement(location)
            canTap = true
            return true
        } else if (isDeleteMode) {
            finishObjectDeleteMode()
            canTap = true
        } else {
            val index = photoObjects.firstIndex(photo)
            this.selectingObjectIndex = arrayListOf(index)
            saveCurrentPage()

            if (photo.resizedPictureView == null) {
                if (canClickChangePhotoButton) {
                    canClickChangePhotoButton = false

                    // 在PhotoImagePickerActivity获得照片
                    PhotoImagePickerActivity.selectedAssets.clear()
                    val intent = PhotoCategorySelectActivity.createIntent(this, true).apply {
                        this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                    startActivityForResult(
                        intent, 1003
                    )
                }
                return true
            }

            transitToPhotoEdit(index)
            return true
        }
        return false
    }

    // 転到照片编辑画面 （写真加工画面に遷移）
    fun transitToPhotoEdit(index: Int) {
        // 先获取asset，如果为null，用缩放后的图片生成临时文件
        var photoAsset = photoObjects[index].asset
        // Without an asset, the resized picture is written to a temporary PNG in the external
        // cache so the editor still gets a file-backed asset; if the image cannot be loaded,
        // photoAsset stays null.
        if (photoAsset == null) {
            val path = FileUtils.getResizedPictureURL(
                FileUtils.PhotobookSavePlace.tmp,
                MyApp.photoBookData!!.albumId,
                photoObjects[index].resizedPictureFileName!!
            ).path
            val img = FileUtils.loadImageFromPath(path)
            if (img != null) {
                val output = File.createTempFile("tmp", null, this.externalCacheDir)
                FileOutputStream(output).use { stream ->
                    img.compress(Bitmap.CompressFormat.PNG, 90, stream)
                }
                val uri = Uri.fromFile(output)
                photoAsset = PHAsset(uri, output.lastModified(), output.path)
            }
        }

        // The resized view is cloned so edits in PhotoEditActivity do not change the element shown
        // on this page.
        val intentPhotoEdit = PhotoEditActivity.createIntent(
            this,
            Common.clone(photoObjects[index].resizedPictureView)!!,
            null,
            index,
            photoObjects[index].frame.size,
            photoAsset,
            photoObjects[index].skinCorrect,
            photoObjects[index].brightness,
            photoObjects[index].tint
        )
        intentPhotoEdit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivityForResult(intentPhotoEdit, 6666)
    }

    //文字部分点击事件
    fun editText(sender: UITapGestureRecognizer): Boolean {
        if (!canTap) return false
        canTap = false

        if (selectingStampModel != null) {
            val x = sender.location()!!.x + (sender.view as TextElementView).frame.origin.x
            val y = sender.location()!!.y + (sender.view as TextElementView).frame.origin.y
            addStampElement(CGPoint(x, y))
            canTap = true
            return true
        } else if (isDeleteMode) {
            finishObjectDeleteMode()
            canTap = true
        } else {
            val view = sender.view as TextElementView
            val index = textObjects.firstIndex((view))
            val editType = TextEditType.TextElement
            val displaySize = editingPageView!!.frame.size
            val textViewSize =
                (MyApp.photoBookData!!.bodySpreadPages.first!! as BodySpreadPageElement).pixelSize
            // rate scales screen units up to print pixels, e.g. a 2000 px wide spread shown at 500
            // wide gives 4, so a 10 large font size becomes 40.
            val rate = textViewSize.width / displaySize.width
            val fixedSize = TextElementView.FixedFontSizeValueObject(
                (view.fixedFontSizeValue.large * rate),
                (view.fixedFontSizeValue.medium * rate),
                (view.fixedFontSizeValue.small * rate)
            )

            val intentTextEdit = TextEditViewActivity.createIntent(
                this,
                index,
                view,
                editType,
                rate,
                fixedSize
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // The page is saved before leaving so the edit result can be applied to stored state.
            saveCurrentPage()
            startActivityForResult(intentTextEdit, 5555)

            return true
        }
        return false
    }

    fun removeTextElement(label: TextElementView) {
        // A text element is cleared rather than removed, so it stays in textObjects and indexes
        // stay valid.
        label.setText("")
    }

    fun setupGestureRecognizer(label: TextElementView) {
        // Existing recognizers are dropped first so repeated setup does not stack duplicate tap
        // and long-press handlers.
        label.setGestureRecognizers(null)
        val tap: UIGestureRecognizer =
            UITapGestureRecognizer(this) { editText(it) }
        val long: UIGestureRecognizer = UILongPressGestureRecognizer(
            this
        ) { startObjectDeleteMode(it) }

        label.addGestureRecognizer(tap)
        label.addGestureRecognizer(long)
    }

    fun makeRecogStamp(): UIGestureRecognizer {
        return UITapGestureRecognizer(this) { addStampElement(it) }
    }

    fun stampReload() {
        // Stamp selection highlights are reset only for the yokubari course.
        if (MyApp.photoBookSelectionValue.cource == Cource.yokubari) {
            findViewById<LinearLayout>(R.id.stamp_list_layout).children.forEach {
                it.isSelected = false
            }
        }
    }

}
