package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Matrix
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.loader.app.LoaderManager
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate, LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {

    private var editingPageView: EditingPageView? = null
    private var editingPageViewLayout: FrameLayout? = null
    private var editingSpreadIndex = 0
    var pageLayoutViewModel: PageLayoutViewModel? = null

    /**
     * 現在左ページを表示しているかどうかを表します.
     */
    var isLeftPage = true

    /**
     * 現在開いているページ番号です.
     */
    private var editingPageIndex = 0

    /**
     * ページめくりのアニメーションが実行中かどうか.
     */
    private var isPaging = false

    /**
     * 写真オブジェクトデータ.
     */
    private var photoObjects = ArrayList<PhotoElementView>()

    private fun photoSwap(currentIndex: Int, swapToIndex: Int){
        val fromView = photoObjects[currentIndex]
        val toView = photoObjects[swapToIndex]

        val fromViewImageSet = fromView.resizedPictureView?.image != null
        val toViewImageSet = toView.resizedPictureView?.image != null

        // Cloned before fromView is overwritten, so toView can still receive fromView's original
        // image further down.
        val tmpFromView = fromView.clone()

        if(toViewImageSet){
            fromView.copy(toView)
            fromView.resizedPictureView?.imageMatrix = Matrix()
            fromView.initAffineMatrix()

            // Scale maps the page's pixel size onto the on-screen frame, e.g. a 600-pixel-high
            // frame over a 1200-pixel page gives 0.5. Matrix and affine state are reset just above
            // so this scale is not stacked on the previous image's transform.
            val scale = this.editingPageView!!.frame.size.height / (MyApp.photoBookData!!.bodySpreadPages.first!! as BodySpreadPageElement).pixelSize.height
            fromView.resizedPictureView!!.imageMatrix.postScale(scale, scale)
            fromView.reloadCroppedImageView()

            // When fromView held no image, the swap must leave the swapToIndex slot empty. A fresh
            // view is built from the same frame, position and mask, and it keeps the old delegate
            // so callbacks still reach this activity.
            if(!fromViewImageSet){
                val delegate = toView.delegate
                this.photoObjects[swapToIndex] = PhotoElementView(PhotoElementData(toView.photoIndex, toView.frame,
                    toView.pagePosition, MyApp.photoBookData!!.albumId, toView.maskImageId), toView.realFrameSize)
                this.photoObjects[swapToIndex].delegate = delegate
            }
        }

        if(fromViewImageSet){
            toView.copy(tmpFromView)
            toView.resizedPictureView?.imageMatrix = Matrix()
            toView.initAffineMatrix()

            val scale = this.editingPageView!!.frame.size.height / (MyApp.photoBookData!!.bodySpreadPages.first!! as BodySpreadPageElement).pixelSize.height
            toView.resizedPictureView!!.imageMatrix.postScale(scale, scale)
            toView.reloadCroppedImageView()

            // Mirror of the case above: an empty source leaves the currentIndex slot as a fresh
            // empty view with its delegate kept.
            if(!toViewImageSet){
                val delegate = tmpFromView.delegate
                this.photoObjects[currentIndex] = PhotoElementView(PhotoElementData(tmpFromView.photoIndex, tmpFromView.frame,
                    tmpFromView.pagePosition, MyApp.photoBookData!!.albumId, tmpFromView.maskImageId), tmpFromView.realFrameSize)
                this.photoObjects[currentIndex].delegate = delegate
            }
        }

        // ObjectDataを更新
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).setPhotoElementWithScaling(currentIndex, this.photoObjects, editingPageView!!.frame.size, editingSpreadIndex, true, true)
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).setPhotoElementWithScaling(swapToIndex, this.photoObjects, editingPageView!!.frame.size, editingSpreadIndex, true, true)

        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[currentIndex].resizedPictureFileName?.let{
            photoObjects[currentIndex].resizedPictureFileName = it
        }
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[currentIndex].correctionPictureFileName?.let{
            photoObjects[currentIndex].correctionPictureFileName = it
        }
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[swapToIndex].resizedPictureFileName?.let{
            photoObjects[swapToIndex].resizedPictureFileName = it
        }
        (MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement).photoElements[swapToIndex].correctionPictureFileName?.let{
            photoObjects[swapToIndex].correctionPictureFileName = it
        }

        // History is recorded only after the data model reflects both slots.
        this.saveHistoryAfter()

        // PageViewの再描画
        this.editingPageView!!.removeFromSuperview()
        // The page view is rebuilt so both swapped slots are drawn from the updated objects.
        this.editingPageView = this.createNextPageData()
    }

    /**
     * ページ番号の表示を更新します.
     */
    fun reloadPageNumberLabel() {
        findViewById<TextView>(R.id.page_number_label).text = this.editingPageIndex.toString()
    }

    /**
     * ページ送りボタンの表示を,現在のページが左右どちらであるかに応じて設定します.
     */
    fun SetPageTransButton() {
        val prev = findViewById<ImageView>(R.id.prev_page_button)
        val next = findViewById<ImageView>(R.id.next_page_button)

        if (isLeftPage) {
            prev.visibility = View.VISIBLE
            next.visibility = View.GONE

        } else {
            prev.visibility = View.GONE
            next.visibility = View.VISIBLE
        }
    }

    /**
     * 次のページへ遷移します.
     */
    fun transitToNextPage(): Boolean {

        if (canTap) {

            canTap = false

            //finish editing of all objects
            objectFinishEditing(true)

            // Last page index is spreads × 2 − 2, e.g. 5 spreads gives 8. canTap is restored
            // before each early return, otherwise taps would stay blocked.
            if (editingPageIndex == MyApp.photoBookData!!.bodySpreadPages.size * 2 - 2) {

                //now, opening last page

                canTap = true
                return true
            } else if (isPaging) {
                //now, paging
                canTap = true
                return true
            }

            // Set before the animation starts and cleared in onAnimationEnd, so a second tap
            // during the turn is ignored.
            isPaging = true

            //page transition
            if (isLeftPage) {
                //now, left side page

                //page turning effect;
                isLeftPage = false

                // Left to right stays in the same spread. It only slides the layout by 0.9 of the
                // screen width, so no page data is loaded.
                val pageEffect = ObjectAnimator.ofFloat(editingPageViewLayout, "translationX", 0f, -screenWidth * 0.9f)
                pageEffect.duration = 300
                pageEffect.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                        setPaging(false)
                        SetPageTransButton()

                        pageLayoutViewModel!!.isLeft.value = isLeftPage
                        canTap = true
                    }
                })

                pageEffect.start()

            } else {
                //now, right side page

                //page turning effect;
                isLeftPage = true

                // Kept because editingPageViewLayout is replaced below with the new left page's
                // layout, while the animation must move the old one.
                val prevLayout = editingPageViewLayout
                val pageEffect = ObjectAnimator.ofFloat(prevLayout, "translationX", -screenWidth * 0.9f, -screenWidth * 1.9f)
                pageEffect.duration = 300
                pageEffect.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {

                        setPaging(false)
                        canTap = true
                    }
                })
                pageEffect.start()

                //prepare next left page view
                val layout = findViewById<FrameLayout>(R.id.preview_outer_frame)

                layout.addView(FrameLayout(this).also { editingPageViewLayout = it })

                // Taken before editingSpreadIndex++ below, since the coroutine may run after the
                // increment.
                val spreadIndex = editingSpreadIndex + 1
                startIndicator(this)

                // Page objects load off the main thread. Any exception is logged and passed on as
                // a flag, so the UI update always runs on Main and can clear the indicator.
                GlobalScope.launch(Dispatchers.IO) {
                    var isException = false
                    try {
                        setPageObjects(spreadIndex)
                    } catch (e: Exception) {
                        CrashAnalysisUtils.logHandledException(e)
                        isException = true
                    }

                    withContext(Dispatchers.Main) {
                        transitToNextPageUpdate(isException, this@ContentPageEditActivity, layout, prevLayout)
                    }
                }

                // This runs immediately, not after loading finishes.
                editingSpreadIndex++
            }

            editingPageIndex++
            reloadPageNumberLabel()
        }

        // Always true, including when the tap is ignored.
        return true
    }

    /**
     * These values are static, so they persist across activity instances for the life of the
     * process.
     */
    companion object {
        private var editedSpreadIndex = ArrayList<Int>()
        private var canDisplayPhotobookEdit = true
        fun getEditedSpreadIndex(): ArrayList<Int> {
            return editedSpreadIndex
        }

        fun setEditedSpreadIndex(editedSpreadIndex: ArrayList<Int>) {
            this.editedSpreadIndex = editedSpreadIndex
        }

        fun getCanDisplayPhotobookEdit(): Boolean {
            return canDisplayPhotobookEdit
        }

        fun setCanDisplayPhotobookEdit(canDisplayPhotobookEdit: Boolean) {
            this.canDisplayPhotobookEdit = canDisplayPhotobookEdit
        }
    }
}
