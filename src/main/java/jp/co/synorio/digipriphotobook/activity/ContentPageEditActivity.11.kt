package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import java.io.File
import java.util.UUID
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.getFirst
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContentPageEditActivity : BaseActivity(),
                                ObjectDeleteButtonDelegate,
                                LoaderManager.LoaderCallbacks<Boolean>,
                                View.OnDragListener
{
    companion object {
        @JvmField
        var resultIntent: Intent? = null
        var editedSpreadIndex: ArrayList<Int> = arrayListOf<Int>()
        var canDisplayPhotobookEdit = true
        @JvmField
        var canCallSelectionCompleteFromOnActivityResult = true
        @JvmField
        var canCallPhotoEditFinishedFromOnActivityResult = true
        @JvmField
        var canCallTextEditEndedFromOnActivityResult = true
    }

    var isPreview = false

    private var canClickChangePhotoButton = true
    private var didPressDoneButtonInPhotoEdit = false

    private var selectingObjectIndex: ArrayList<Int> = arrayListOf<Int>() //選択されてるobjectのINDEX
    var photoObjects          = ArrayList<PhotoElementView>()
    var editingPageView: EditingPageView? = null


    fun saveHistoryBefore()
    {
    }

    fun selectionComplete()
    {
        // This is set before the empty check, so it is true even when no asset was picked.
        didPressDoneButtonInPhotoEdit = true

        val assets = PhotoImagePickerActivity.selectedAssets
        if (assets.isEmpty()) {
            return
        }

        // Only the first selected object is replaced, and only with the first picked asset. Both
        // lists must be non-empty. An empty asset list returns above, but an empty selection would
        // throw here.
        val photoElementView: PhotoElementView = photoObjects[selectingObjectIndex[0]]
        photoElementView.photoAsset      = assets.first()
        // Picking a new photo resets the corrections to these fixed values.
        photoElementView.skinCorrect     = 1
        photoElementView.brightness      = 3
        photoElementView.tint            = 3

        val SpreadPageObjectViewWidth = editingPageView!!.frame.width
        val bodySpreadPageElement = MyApp.photoBookData!!.bodySpreadPages.getFirst()!! as BodySpreadPageElement
        // Ratio of on-screen page width to the page's pixel width. For example, a 600-wide view
        // over a 1200-pixel page gives 0.5. The matrix is scaled by it before the clone is
        // cropped.
        val lastScale = SpreadPageObjectViewWidth / bodySpreadPageElement.pixelSize.width
        val imageMatrix = photoElementView.resizedPictureView!!.imageMatrix
        imageMatrix.postScale(lastScale, lastScale)
        // 複製を作ってから切り抜き画像を読み込み直し、元のviewへ反映する
        val newPhotoImageView = photoElementView.clone()
        newPhotoImageView.reloadCroppedImageView()

        // The view already held in photoObjects takes the clone's state, so the index in
        // selectingObjectIndex still points at the updated object.
        photoElementView.copy(newPhotoImageView)

        startIndicator(this)

        // Saving files and rebuilding the page data run off the main thread. The indicator started
        // above stays up until selectionCompleteOnMain runs on the main thread, which happens
        // whether or not setPageObjects threw.
        GlobalScope.launch(Dispatchers.IO) {
            val tmp = FileUtils.getTmpPath()

            val cachePlainTextUuid = UUID.randomUUID().toString()
            // The relative name is "/temp/<spread>/<object>_<uuid>.jpg". It is stored in
            // resizedPictureFileName and also appended under "<albumId>/resizedPicture" in tmp.
            // The random UUID gives each save a distinct file, so a repeated change to the same
            // object does not overwrite its earlier cache.
            val cacheImageUuid = "/temp/$editingSpreadIndex/${selectingObjectIndex[0]}_$cachePlainTextUuid.jpg"
            val tmpCacheImageURL = File(tmp, "${MyApp.photoBookData!!.albumId}/resizedPicture$cacheImageUuid")
            FileUtils.saveImage(photoElementView.resizedPictureView!!.image!!, tmpCacheImageURL)
            photoElementView.resizedPictureFileName = cacheImageUuid

            // 補正画像の名前を生成し、tmpに保存
            val newCorrectionPictureName = photoElementView.createCorrectionPictureName()
            FileUtils.saveImage(photoElementView.correctionPicture!!, FileUtils.getCorrectionPictureURL(FileUtils.PhotobookSavePlace.tmp, albumId = photoElementView.albumId, newCorrectionPictureName))

            photoElementView.correctionPictureFileName = newCorrectionPictureName

            //１：ページの変更をElementsDataに保存
            val spreadPageObjectViewSize = editingPageView!!.frame.size
            val bodySpreadPageElement  = MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex] as BodySpreadPageElement
            // Writing the element back must happen before setPageObjects, which rebuilds the views
            // for this spread from the stored data.
            bodySpreadPageElement.setPhotoElementWithScaling(selectingObjectIndex[0], photoObjects, spreadPageObjectViewSize, editingSpreadIndex, photoIsntNull = true, photoDidChange = true)

            var failed = false
            try {
                // 画像表示viewの書き換え
                setPageObjects(editingSpreadIndex)
            } catch (e: Exception) {
                // A failure is logged and passed to selectionCompleteOnMain instead of crashing
                // the IO coroutine.
                CrashAnalysisUtils.logHandledException(e)
                failed = true
            }

            withContext(Dispatchers.Main) {
                selectionCompleteOnMain(failed = failed, this@ContentPageEditActivity)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // Any returning result, including a cancel, re-enables the change-photo button.
        canClickChangePhotoButton = true

        when(resultCode) {
            Activity.RESULT_OK -> {

                when(requestCode) {
                    // 写真の変更
                    1003 -> {
                        // When the flag is off, the photo-change result is ignored here.
                        if (canCallSelectionCompleteFromOnActivityResult) {
                            selectionComplete()
                        }
                    }
                    // テキスト編集：
                    5555 -> {
                        if (resultData != null) {
                            if (canCallTextEditEndedFromOnActivityResult) {
                                textEditEnded(resultData)
                            } else {
                                // When immediate handling is off, the result is kept in the shared
                                // resultIntent. Only the latest result survives.
                                resultIntent = resultData
                            }
                        }
                    }

                    6666 -> {
                        if (resultData != null) {
                            if (canCallPhotoEditFinishedFromOnActivityResult){
                                photoEditFinished(resultData)
                            } else {
                                resultIntent = resultData
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
        Log.d("ContentPageEditActivity", "onCreateLoader")
        // The Realm instance is closed before the loader starts.
        IosRealm.close()
        return ContentPageEditOutputKanpakeImageFileAsyncTaskLoader(this)
    }

    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean?) {
        Log.d("ContentPageEditActivity", "onLoadFinished")
        this.resetParam()
        dismissIndicator(this)

        // A null result is not treated as failure and goes to the success branch.
        if (data == false) {
            val okDialog = IosOkDialog(
                this,
                "アルバム作成中に\nエラーが発生しました。",
                "もう一度お試しください。",
                "OK"
            )
            okDialog.create()
            okDialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(this)
                okDialog.dismiss()
                // Taps are only re-enabled after the user dismisses the error.
                setCanTap(true)
            }
            okDialog.show()
        } else {
            val intent: Intent
            if (isPreview) {
                intent = Intent(this, PhotobookPagePreviewActivity::class.java)
            } else {
                intent = Intent(this, PhotobookEditActivity::class.java)
                intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", true)
            }
            // CLEAR_TOP returns to an existing instance of the target screen instead of stacking a
            // new one. This screen then finishes.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            startActivity(intent)
            finish()
        }
    }

    override fun onLoaderReset(loader: Loader<Boolean>) {
        Log.d("ContentPageEditActivity", "onLoaderReset")
        /* NOP */
    }

}
