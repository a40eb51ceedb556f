package jp.co.synorio.digipriphotobook.activity

import android.graphics.Matrix
import android.util.Log
import android.widget.ImageView
import androidx.loader.app.LoaderManager
import android.view.View
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.getFirst
import jp.co.synorio.digipriphotobook.commonUtil.shrinkAnimation
import jp.co.synorio.digipriphotobook.commonUtil.trackAction
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ContentPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate,
    LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {


    var editingPageView: EditingPageView? = null
    var editingSpreadIndex: Int = 0     // 何ページ目の見開きかを記録。初期は0
    private var isDeleteMode: Boolean = false   // オブジェクト削除モードか

    // 表示中の配置済み要素View
    private var photoObjects = ArrayList<PhotoElementView>()
    private var textObjects = ArrayList<TextElementView>()
    private var stampObjects = ArrayList<StampElementView>()

    fun autoPhotoSet() {
        if (!canTap) {
            return
        }
        canTap = false

        Log.d("", "【debug】写真自動詰めボタンタップ")
        trackAction(getString(R.string.button_automate_put))
        startIndicator(this)

        if (isDeleteMode) {
            finishObjectDeleteMode()
        }

        GlobalScope.launch(Dispatchers.IO) {
            var image = findViewById<ImageView>(R.id.auto_photo_set_button)
            shrinkAnimation(image)

            saveCurrentPage()

            val spreadsToPost = ArrayList<SpreadPageData>()
            val spreadsToPut = ArrayList<SpreadPageData>()
            val dummySpreadIndexes = ArrayList<Int>()
            val editingFrameSize = editingPageView!!.frame.size
            val comparator = compareBy<PhotoElementView> { it.realFrameSize!!.height }
                .thenBy { it.realFrameSize!!.width }
            val last = MyApp.photoBookData!!.bodySpreadPages.size - 1

            var notFull = false
            // 他の見開きから写真を探し始める位置
            var lastUsedIndex = 0
            // The loop variable shadows the editingSpreadIndex property, so the property keeps the
            // spread being edited and is the one reloaded after the loop.
            for (editingSpreadIndex in 0..last) {
                val spread =
                    MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].getPhotoElementsWithScaling(
                        editingFrameSize
                    ).sortedWith(comparator).toMutableList()

                // Photos are sorted by frame height then width, so an empty frame is filled from
                // the next frame in that order and the gap moves toward the end of the spread.
                for (i in 0 until spread.size) {
                    if (spread[i].resizedPictureView != null) continue
                    // Each spread touched is recorded once, and its page data is captured in
                    // spreadsToPost before the first change to it.
                    if (!dummySpreadIndexes.contains(editingSpreadIndex)) {
                        dummySpreadIndexes.add(editingSpreadIndex)
                        spreadsToPost.add(createPageData(editingSpreadIndex))
                    }

                    // Searches only frames after i; the nearest later frame that has a picture is
                    // moved into the empty one, leaving its own slot empty for a later pass of the
                    // loop.
                    var sameSpreadIndex = -1
                    for (j in i + 1 until spread.size) {
                        if (spread[j].resizedPictureView != null) {
                            sameSpreadIndex = j
                            break
                        }
                    }
                    if (sameSpreadIndex != -1) {
                        spread[i].removePhoto()
                        spread[i].copy(spread[sameSpreadIndex])

                        spread[i].resizedPictureView?.imageMatrix = Matrix()
                        spread[i].initAffineMatrix()

                        // The matrix is reset and scaled by the ratio of the editing frame height
                        // to the pixel height of the first body spread, e.g. 600 / 1200 gives 0.5.
                        val scale =
                            editingPageView!!.frame.size.height / getFirst(
                                MyApp.photoBookData!!.bodySpreadPages
                            )!!.pixelSize.height
                        spread[i].resizedPictureView!!.imageMatrix.postScale(scale, scale)

                        spread[i].reloadCroppedImageView()

                        // The delegate and mask id are kept before the source view is replaced, so
                        // the emptied frame keeps its callbacks and mask.
                        val back = spread[sameSpreadIndex].delegate

                        val backData = spread[sameSpreadIndex].maskImageId

                        val dummyData = PhotoElementData(
                            spread[sameSpreadIndex].photoIndex,
                            spread[sameSpreadIndex].frame,
                            spread[sameSpreadIndex].pagePosition,
                            MyApp.photoBookData!!.albumId,
                            spread[sameSpreadIndex].maskImageId
                        )

                        // The source view's image is released before its slot is replaced by a
                        // view built from the same data without a picture.
                        spread[sameSpreadIndex].recycleImage()

                        spread[sameSpreadIndex] = PhotoElementView(
                            dummyData,
                            spread[sameSpreadIndex].realFrameSize
                        )

                        spread[sameSpreadIndex].delegate = back
                        spread[sameSpreadIndex].maskImageId = backData
                    } else {
                        // Borrowing starts after the current spread and never before the spread a
                        // photo was last taken from, so spreads already searched are not scanned
                        // again.
                        val firstIndex = Integer.max(lastUsedIndex, editingSpreadIndex + 1)
                        // This shadows the outer last; both are the index of the final body
                        // spread.
                        val last = MyApp.photoBookData!!.bodySpreadPages.size - 1

                        if (firstIndex <= last) {
                            for (wr in firstIndex..last) {
                                val wrSpread =
                                    MyApp.photoBookData!!.bodySpreadPages[wr].getPhotoElementsWithScaling(
                                        editingFrameSize
                                    ).sortedWith(comparator).toMutableList()


                                var breakFlag = false
                                for (k in 0 until wrSpread.size) {
                                    if (wrSpread[k].resizedPictureView == null) continue
                                    // Records the spread a photo is taken from, so the next search
                                    // starts there.
                                    lastUsedIndex = wr

                                    if (!dummySpreadIndexes.contains(wr)) {
                                        dummySpreadIndexes.add(wr)
                                        spreadsToPost.add(createPageData(wr))
                                    }

                                    spread[i].removePhoto()
                                    spread[i].copy(wrSpread[k])

                                    spread[i].resizedPictureView?.setImageMatrix(Matrix())
                                    spread[i].initAffineMatrix()

                                    val scale =
                                        editingPageView!!.frame.size.height / getFirst(
                                            MyApp.photoBookData!!.bodySpreadPages
                                        )!!.pixelSize.height
                                    spread[i].resizedPictureView!!.imageMatrix.postScale(
                                        scale,
                                        scale
                                    )

                                    spread[i].reloadCroppedImageView()

                                    val back = wrSpread[k].delegate

                                    val dummyData = PhotoElementData(
                                        wrSpread[k].photoIndex,
                                        wrSpread[k].frame,
                                        wrSpread[k].pagePosition,
                                        MyApp.photoBookData!!.albumId,
                                        wrSpread[k].maskImageId
                                    )

                                    wrSpread[k].recycleImage()

                                    wrSpread[k] = PhotoElementView(
                                        dummyData
                                    )

                                    wrSpread[k].delegate = back

                                    // The donor spread is written back at once so its now empty
                                    // frame is seen when the loop later reaches that spread.
                                    MyApp.photoBookData!!.bodySpreadPages[wr].setPhotoElementsWithScaling(
                                        wrSpread,
                                        editingFrameSize,
                                        wr,
                                        true,
                                        true
                                    )

                                    breakFlag = true
                                    break
                                }

                                // The donor's views are only a working copy; their images are
                                // released whether or not a photo was found.
                                for (obj in wrSpread) {
                                    obj.recycleImage()
                                }

                                if (breakFlag) {
                                    break
                                }
                                // Reaching the last spread without finding a photo means no photo
                                // is left to move.
                                if (wr == last) {
                                    notFull = true
                                }
                            }
                        } else {
                            // No spread follows the current one, so there is nothing to borrow
                            // from.
                            notFull = true
                        }
                    }
                }

                // The current spread is saved even when filling stopped partway, so moves already
                // made are kept.
                MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setPhotoElementsWithScaling(
                    spread,
                    editingFrameSize,
                    editingSpreadIndex,
                    true,
                    true
                )

                for (obj in spread) {
                    obj.recycleImage()
                }

                // Stops after the first spread that could not be filled, because every later
                // spread is empty too.
                if (notFull) {
                    // 詰める写真がなくなったらストップ
                    break
                }
            }

            // Each touched spread is captured again after the changes; with spreadsToPost this
            // gives its state before and after, and it is marked as edited.
            for (dummyIndex in dummySpreadIndexes) {
                spreadsToPut.add(createPageData(dummyIndex))
                if (!editedSpreadIndex.contains(dummyIndex)) {
                    editedSpreadIndex.add(dummyIndex)
                }
            }

            var isStartedError = false

            try {
                // A failure while rebuilding the page is logged and passed on, so the after steps
                // still run and the indicator is closed.
                setPageObjects(editingSpreadIndex)
            } catch (e: Exception) {
                CrashAnalysisUtils.logHandledException(e)
                isStartedError = true
            }

            // The finishing step touches views, so it runs on the main thread and is awaited
            // before the coroutine ends.
            async(Dispatchers.Main) {

                // 自動詰めの処理自体は終わってるので、別途固有の後処理だけ行う
                finishAutoPhotoSet(this@ContentPageEditActivity, isStartedError)
            }.await()

        }
    }

    /**
     * Writes the views on screen back to the current spread, scaled from the editing frame size,
     * and must run before the page data is read or changed elsewhere.
     */
    fun saveCurrentPage(isSavedResizedPictureView: Boolean = true, isSavedCorrectionPicture: Boolean = true) {

        val editingFrameSize = this.editingPageView!!.frame.size

        MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setPhotoElementsWithScaling(
            this.photoObjects,
            editingFrameSize,
            editingSpreadIndex,
            isSavedResizedPictureView,
            isSavedCorrectionPicture
        )

        MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setTextElementsWithScaling(
            this.textObjects,
            editingFrameSize
        )

        MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setStampElementsWithScaling(
            this.stampObjects,
            editingFrameSize
        )
    }
}
