/*
 * An activity where the user pans, pinch-scales and rotates one photo behind a shaped mask, then
 * hands the resulting matrix and photo settings back to its caller. Input arrives as intent extras
 * built by createIntent, or from a saved Bundle on re-creation, and setupViewModel copies it into
 * PhotoEditViewModel. Observers registered in setupBinding push the view model's image, frame,
 * transform and shape onto an EditingPhotoView and a MaskView. Gesture listeners rewrite the
 * transform; when a touch ends, returnMotion animates a correction matrix. The companion's static
 * canTap flag is shared by dialogs, gestures and animations to keep them from overlapping, and
 * editFinish returns the frame-relative matrix with RESULT_OK.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout

import androidx.core.view.doOnLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import jp.co.synorio.digipriphotobook.EditingPhotoView
import jp.co.synorio.digipriphotobook.MaskView
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.RotateGestureDetector
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.animation.MatrixAnimation
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.MatrixUtils
import jp.co.synorio.digipriphotobook.commonUtil.trackScreen
import jp.co.synorio.digipriphotobook.databinding.ActivityPhotoEditBinding
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.viewModel.PhotoEditViewModel

import kotlin.math.abs
import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.parceler.Parcels

/**
 * Implementing PhotoImagePickerChangedDelegate lets onActivityResult route a picker result into
 * changePhotoFinished.
 */
class PhotoEditActivity : BaseActivity(), PhotoImagePickerChangedDelegate {

    //<editor-fold desc="Member">
    private var savedInstanceState: Bundle? = null

    /**
     * Assigned in onCreate before setupBinding and setupViewModel run, so any access before that
     * point throws.
     */
    private lateinit var binding: ActivityPhotoEditBinding

    /**
     * Threshold for returnMotion: when the four collision values sum to this or less, no
     * correction is animated.
     */
    private var margin = 0f

    /**
     * Bounds on the cumulative scale within one pinch, not on the photo's absolute scale, because
     * scaleFactor restarts at 1 in onScaleBegin.
     */
    private var maxExp = 3f
    private var minExp = 0.1f

    /**
     * Set by every gesture callback so that dispatchTouchEvent runs returnMotion once on the
     * finger-up or cancel that ends the gesture.
     */
    private var tappedImage = false

    /**
     * Cleared when the picker is launched and set again in onActivityResult, so a second picker
     * cannot start while the first is open.
     */
    private var canClickChangePhotoButton = true

    // 再生成時に画像選択済みだった場合、直後のonActivityResultを無視するためのフラグ
    private var wasChangedImageWhenOnCreate = false

    /**
     * True while a new photo is pending: the photoRect observer then clears the old bitmap. The
     * correctedImage observer sets it false once the new image is shown.
     */
    private var canRemovePhotoViewImage: Boolean = true
    //</editor-fold desc="Member">

    //<editor-fold desc="LifeCycle">
    override fun onCreate(savedInstanceState: Bundle?) {
        // Breadcrumb is recorded before super.onCreate so it precedes any crash raised during
        // restoration.
        CrashAnalysisUtils.leaveBreadcrumbs("PhotoEditActivity onCreate")
        super.onCreate(savedInstanceState)

        Log.d("photo", "onCreate/start")

        // Both flags live in the companion and outlive the previous instance, so they are reset
        // here to avoid inheriting a finished edit's state.
        hasTappedDoneButton = false
        canTap = true
        this.savedInstanceState = savedInstanceState

        // 前回のViewModelを破棄する
        this.viewModelStore.clear()

        // The indicator stays up until the correctedImage observer, or the photoRect observer once
        // an image is showing, dismisses it.
        startIndicator(this)


        // Because the store was just cleared, this always yields a fresh view model rather than
        // one kept across re-creation.
        val viewModel = ViewModelProvider(
            this.viewModelStore,
            defaultViewModelProviderFactory
        ).get(PhotoEditViewModel::class.java)

        savedInstanceState?.let {

            //NOTE:ImagePickerActivityで完了ボタンをタップしていない場合はresetTransform()しない
            if (!PhotoImagePickerActivity.hasTappedDoneButton) {
                viewModel.shouldResetTransform = false
            }
        }

        // binding.viewModel is assigned before setupBinding runs because setupBinding registers
        // its observers through binding.viewModel; with the order reversed no observers would be
        // attached.
        binding =
            DataBindingUtil.setContentView<ActivityPhotoEditBinding>(
                this,
                R.layout.activity_photo_edit
            ).also {
                it.lifecycleOwner = this
                it.viewModel = viewModel
                it.handler = this

                setupBinding(it)
                setupViewModel(it, viewModel)
            }

        // On re-creation viewDidLoad skips measuring, so the screen size saved in
        // onSaveInstanceState is restored here, and the transform is reset whenever originalImage
        // emits.
        savedInstanceState?.let {

            val width = it.getFloat("SCREEN_WIDTH")
            val height = it.getFloat("SCREEN_HEIGHT")
            viewModel.screenSize.value = CGSize(width, height)

            viewModel.originalImage.observe(this, {
                viewModel.resetTransform()
            })

            binding.photoView?.let { photoView ->
                // The photo view has no size before layout, so its bounds are measured once laid out.
                photoView.doOnLayout {
                    // Bounds are local to the view, so the origin is zero and the size is the
                    // laid-out width and height.
                    photoView.bounds.origin = CGPoint.zero
                    photoView.bounds.size = CGSize(
                        (photoView.right - photoView.left).toFloat(),
                        (photoView.bottom - photoView.top).toFloat()
                    )
                }
            }
        }
    }

    override fun onStart() {

        CrashAnalysisUtils.leaveBreadcrumbs("PhotoEditActivity onStart")
        super.onStart()
        trackScreen(this, getString(R.string.screen_photo_edit))
    }

    override fun onResume() {

        CrashAnalysisUtils.leaveBreadcrumbs("PhotoEditActivity onResume")
        super.onResume()
        // Clears a canTap left false when the picker was launched, so the screen accepts taps
        // again after returning.
        canTap = true
    }

    /**
     * Writes the same keys that setupViewModel reads in its restore branch; every LiveData read
     * with !! was filled by setupViewModel in both of its branches.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val viewModel = binding.viewModel!!

        outState.putInt(CommonData.PHOTO_EDIT_KEY_1, viewModel.photoViewIndex)
        outState.putString("PHOTO_EDIT_SHAPE", viewModel.shapeId)

        run {
            var t = ""
            val matrix = viewModel.transform.value!!
            val value = FloatArray(9)
            matrix.getValues(value)

            for (i in 0..8) {
                t = "$t${value[i]}, "
            }
        }

        val transform = viewModel.transform.value
        // The matrix is copied so that converting it to frame coordinates leaves the live
        // transform untouched.
        val matrix = Matrix(transform)


        val shapeRect = viewModel.shapeRect.value
        shapeRect?.let {
            // Same conversion as editFinish: shift by the shape's origin, then scale from editor
            // to frame size. For example, with the shape at x = 40 and an editor scale of 0.5, a
            // translation of 60 is stored as (60 − 40) × 0.5 = 10.
            matrix.postTranslate(-it.origin.x, -it.origin.y)
            val scale = viewModel.getEditorScale(it.size, viewModel.frameSize)
            matrix.postScale(scale, scale)
        }

        val value = FloatArray(9)
        matrix.getValues(value)

        outState.putFloatArray("PHOTO_EDIT_MATRIX", value)
        outState.putParcelable("PHOTO_EDIT_FRAME_SIZE", Parcels.wrap(viewModel.frameSize))
        outState.putInt("PHOTO_EDIT_SKIN", viewModel.skinCorrect.value!!)
        outState.putInt("PHOTO_EDIT_BRIGHTNESS", viewModel.brightness.value!!)
        outState.putInt("PHOTO_EDIT_TINT", viewModel.tint.value!!)

        // The asset may be null, and PHAsset.serialize receives it as is.
        outState.putString("PHOTO_EDIT_ASSET", PHAsset.serialize(viewModel.asset.value))
        outState.putBoolean("PHOTO_EDIT_PHOTO_CHANGED", viewModel.photoChanged.value!!)

        // Read back in onCreate's restore branch to rebuild screenSize without measuring the view.
        outState.putFloat("SCREEN_WIDTH", viewModel.screenSize.value!!.width)
        outState.putFloat("SCREEN_HEIGHT", viewModel.screenSize.value!!.height)

        run {
            var t = ""

            val value = FloatArray(9)
            matrix.getValues(value)

            for (i in 0..8) {
                t = "$t${value[i]}, "
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back goes through the same confirmation dialog as the toolbar's navigation button rather
        // than closing at once.
        cancel()
    }
    //</editor-fold desc="LifeCycle">

    //<editor-fold desc="Private Method">
    companion object {
        /**
         * Request code for the photo-change flow; onActivityResult handles only this code.
         */
        private const val PHOTO_EDIT_CODE = 44
        private const val READ_REQUEST_CODE = 42

        /**
         * Set when the editor's Done is tapped and reset in onCreate; it is static, so its value
         * is visible outside this instance.
         */
        var hasTappedDoneButton: Boolean = false
        /**
         * Shared guard: a handler that starts a dialog, picker or animation sets it false, and
         * that flow or onResume sets it true again.
         */
        var canTap = true

        /**
         * Builds the launch intent with every extra that setupViewModel reads on a fresh start;
         * the matrix is taken from the calling view's current imageMatrix.
         */
        @Throws(IOException::class)
        fun createIntent(
            context: Context,
            photoView: UIImageView,
            shapeId: String?,
            index: Int,
            frameSize: CGSize,
            asset: PHAsset?,
            skinCorrect: Int,
            brightness: Int,
            tint: Int
        ): Intent {

            val intent = Intent(context, PhotoEditActivity::class.java)

            intent.putExtra(CommonData.PHOTO_EDIT_KEY_1, index)
            intent.putExtra("PHOTO_EDIT_SHAPE", shapeId)
            val matrix = photoView.imageMatrix
            val value = FloatArray(9)
            matrix.getValues(value)
            intent.putExtra("PHOTO_EDIT_MATRIX", value)

            intent.putExtra("PHOTO_EDIT_FRAME_SIZE", Parcels.wrap(frameSize))
            intent.putExtra("PHOTO_EDIT_SKIN", skinCorrect)
            intent.putExtra("PHOTO_EDIT_BRIGHTNESS", brightness)
            intent.putExtra("PHOTO_EDIT_TINT", tint)

            // With no asset, the bitmap currently shown is written to a temporary PNG in the
            // external cache and wrapped as a PHAsset, so the editor always receives its photo
            // through the asset extra. PNG is lossless, so the quality argument of 90 has no
            // effect.
            if (asset == null) {

                val image = photoView.image
                if (image != null) {

                    val path = context.externalCacheDir
                    with(File.createTempFile("tmp", null, path)) {
                        FileOutputStream(this).use {
                            image.compress(Bitmap.CompressFormat.PNG, 90, it)
                        }

                        val uri = Uri.fromFile(this)
                        intent.putExtra(
                            "PHOTO_EDIT_ASSET",
                            PHAsset.serialize(PHAsset(uri, lastModified(), this.path))
                        )
                    }
                } else {
                    // Neither an asset nor a bitmap: the serialized null is passed on.
                    intent.putExtra("PHOTO_EDIT_ASSET", PHAsset.serialize(null))
                }
            } else {
                intent.putExtra("PHOTO_EDIT_ASSET", PHAsset.serialize(asset))
            }

            return intent
        }
    }

    /**
     * canTap stays false while the dialog is open. Only "no" restores it; "yes" finishes with
     * RESULT_CANCELED, and the next instance resets the flag in onCreate.
     */
    private fun cancel() {

        if (canTap) {
            canTap = false

            IosAlertDialog(
                this,
                getString(R.string.dialog_cancel_title),
                getString(R.string.dialog_cancel_message),
                getString(android.R.string.no),
                getString(android.R.string.yes),
                {
                    // no
                    canTap = true
                },
                {
                    // yes
                    setResult(RESULT_CANCELED)
                    finish()
                }
            ).show()
        }
    }

    private fun setupBinding(binding: ActivityPhotoEditBinding) {

        // The editing view is created in code and added to the root wrapper, then published on the
        // binding so that other methods reach it through binding.photoView.
        val view = UIView(this, binding.self)
        val photoView = EditingPhotoView(this)
        view.addSubview(photoView)
        binding.photoView = photoView


        // The three detectors are attached to the photo view; dispatchTouchEvent forwards
        // unconsumed events to it through callTouchEvent.
        photoView.gestureDetector = GestureDetector(this, gestureListener)
        photoView.scaleGestureDetector = ScaleGestureDetector(this, scaleListener)
        photoView.rotateGestureDetector = RotateGestureDetector(rotateListener)


        binding.viewModel?.let {

            it.center.observe(this) { center ->
                photoView.center = center
            }

            // A new corrected bitmap is displayed, and the flag is cleared so that later frame
            // changes keep it. Dismissing the indicator is posted back to the main thread.
            it.correctedImage.observe(this) { image ->
                photoView.image = image
                canRemovePhotoViewImage = false
                Log.d(
                    "",
                    "【debugdebug】画像が変わった。 viewModel.originalImage.value: " + it.originalImage.value?.hashCode()
                )

                GlobalScope.launch(Dispatchers.IO) {
                    withContext(Dispatchers.Main) {
                        dismissIndicator(this@PhotoEditActivity)
                        Log.d(
                            "",
                            "【debugdebug】インジケータを消した。"
                        )
                    }
                }
            }

            // When a new photo is pending, the old bitmap is removed before the view is resized so
            // that it is not drawn at the new frame size. The indicator is dismissed here only
            // when an image is already showing; otherwise the correctedImage observer dismisses
            // it.
            it.photoRect.observe(this) { rect ->

                if (canRemovePhotoViewImage) {
                    photoView.image = null
                }



                photoView.layoutParams =
                    FrameLayout.LayoutParams(rect.width.toInt(), rect.height.toInt())




                Log.d(
                    "",
                    "【debugdebug】画像枠が変わった。 viewModel.originalImage.value: " + it.originalImage.value?.hashCode()
                )
                if (!canRemovePhotoViewImage) {

                    GlobalScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            dismissIndicator(this@PhotoEditActivity)
                            Log.d(
                                "",
                                "【debugdebug】インジケータを消した。"
                            )
                        }
                    }
                }
            }

            // clearAnimation drops any fillAfter animation from returnMotion or rotation, so its
            // final frame is not applied on top of the new matrix that already contains it.
            it.transform.observe(this) { matrix ->
                photoView.invalidate()
                photoView.clearAnimation()
                photoView.imageMatrix = matrix
            }

            // Any previous mask is removed first so that only one MaskView sits above the photo
            // after each shape change.
            it.shapeRect.observe(this) { rect ->

                binding.maskView?.let {

                    binding.self.removeView(it)
                }

                val maskView = MaskView(this, it.shapeImage, rect)
                view.addSubview(maskView)
                binding.maskView = maskView

            }
        }

        // The toolbar's navigation button opens the same cancel confirmation as Back.
        binding.appToolBar.setNavigationOnClickListener {
            cancel(it)
        }

        binding.appToolBar.setOnMenuItemClickListener {

            when (it.itemId) {

                // Only the Done item is consumed; every other item returns false and falls through
                // to default handling.
                R.id.photo_edit_end -> {
                    editFinish(binding.appToolBar)
                    return@setOnMenuItemClickListener true
                }
                else -> return@setOnMenuItemClickListener false
            }
        }
    }

    /**
     * On a fresh start, fields come from createIntent's extras; on re-creation they come from the
     * keys written in onSaveInstanceState. Title, mask image and effect button are set in both
     * cases.
     */
    private fun setupViewModel(binding: ActivityPhotoEditBinding, viewModel: PhotoEditViewModel) {

        val savedInstanceState = savedInstanceState
        if (savedInstanceState == null) {

            // Missing extras fall back to index 0 and to an empty asset string.
            viewModel.photoViewIndex = intent.getIntExtra(CommonData.PHOTO_EDIT_KEY_1, 0)
            viewModel.frameSize =
                Parcels.unwrap<CGSize>(intent.getParcelableExtra<Parcelable>("PHOTO_EDIT_FRAME_SIZE"))
            viewModel.shapeId = intent.getStringExtra("PHOTO_EDIT_SHAPE")

            run {
                viewModel.transform.value = Matrix().also {
                    it.setValues(intent.getFloatArrayExtra("PHOTO_EDIT_MATRIX"))
                }
            }

            viewModel.asset.value =
                PHAsset.deserialize(intent.getStringExtra("PHOTO_EDIT_ASSET") ?: "")
            viewModel.skinCorrect.value = intent.getIntExtra("PHOTO_EDIT_SKIN", 0)
            // Brightness and tint are taken from the intent only when skin correction is 1;
            // otherwise both start at 3. For example, skinCorrect 0 with a brightness extra of 5
            // yields brightness 3.
            viewModel.brightness.value =
                if (viewModel.skinCorrect.value == 1) intent.getIntExtra(
                    "PHOTO_EDIT_BRIGHTNESS",
                    0
                ) else 3
            viewModel.tint.value =
                if (viewModel.skinCorrect.value == 1) intent.getIntExtra(
                    "PHOTO_EDIT_TINT",
                    0
                ) else 3
        } else {

            // Restore path: raw saved values are loaded without the skin-correction defaults
            // applied on a fresh start.
            viewModel.photoViewIndex = savedInstanceState.getInt(CommonData.PHOTO_EDIT_KEY_1)
            with(Parcels.unwrap<CGSize>(savedInstanceState.getParcelable<Parcelable>("PHOTO_EDIT_FRAME_SIZE"))) {

                viewModel.frameSize = this
            }
            viewModel.shapeId = savedInstanceState.getString("PHOTO_EDIT_SHAPE")
            with(
                savedInstanceState.getFloatArray("PHOTO_EDIT_MATRIX")
            ) {

                val matrix = Matrix()
                matrix.setValues(this)

                viewModel.transform.value = matrix
            }

            viewModel.skinCorrect.value = savedInstanceState.getInt("PHOTO_EDIT_SKIN")
            viewModel.brightness.value = savedInstanceState.getInt("PHOTO_EDIT_BRIGHTNESS")
            viewModel.tint.value = savedInstanceState.getInt("PHOTO_EDIT_TINT")

            // Done was tapped in the picker before this instance was re-created. Its first
            // selected asset replaces the saved one here, and wasChangedImageWhenOnCreate makes
            // the onActivityResult that follows skip applying it a second time.
            if (PhotoImagePickerActivity.hasTappedDoneButton) {

                // Reset here so that the picker's Done is consumed by only one re-creation.
                PhotoImagePickerActivity.hasTappedDoneButton = false
                wasChangedImageWhenOnCreate = true

                if (PhotoImagePickerActivity.selectedAssets.isNotEmpty()) {

                    PhotoImagePickerActivity.selectedAssets.first().let {

                        wasChangedImageWhenOnCreate = true

                        // photoChanged is true only when the selected URI differs from the current
                        // asset's; picking the same photo again gives false.
                        viewModel.photoChanged.value = viewModel.asset.value?.uri != it.uri
                        viewModel.asset.value = it
                    }
                } else {

                    // Done was tapped but nothing was selected, so the saved asset and change flag
                    // are kept.
                    viewModel.asset.value =
                        PHAsset.deserialize(savedInstanceState.getString("PHOTO_EDIT_ASSET") ?: "")
                    viewModel.photoChanged.value =
                        savedInstanceState.getBoolean("PHOTO_EDIT_PHOTO_CHANGED")
                }
            } else {

                viewModel.asset.value =
                    PHAsset.deserialize(savedInstanceState.getString("PHOTO_EDIT_ASSET") ?: "")
                viewModel.photoChanged.value =
                    savedInstanceState.getBoolean("PHOTO_EDIT_PHOTO_CHANGED")

            }
        }

        viewModel.title.value = getString(R.string.photo_edit_title)
        // Mask image is looked up only when a shape id was supplied.
        viewModel.shapeId?.let {
            viewModel.shapeImage = MasterImageModel.getMaskImage(it)
        }

        when (viewModel.skinCorrect.value) {
            // Only value 1 preselects the effect button; any other value leaves the group as laid
            // out.
            1 -> binding.btEffectGroup.check(binding.btEffect.id)
        }

        run {
            var t = ""
            val value = FloatArray(9)
            val matrix = viewModel.transform.value!!
            matrix.getValues(value)

            for (i in 0..8) {
                t = "$t${value[i]}, "
            }

            Log.d("", "【debug】setupViewModel, $t")
        }
    }

    /**
     * Two guards apply: canTap blocks overlapping actions, and canClickChangePhotoButton blocks a
     * second picker. After a launch, canTap stays false until onResume.
     */
    private fun openPicker() {

        if (canTap) {
            canTap = false

            if (canClickChangePhotoButton) {
                canClickChangePhotoButton = false

                binding.viewModel?.let {

                    // The shared selection is emptied before launching so that an earlier pick
                    // cannot reach changePhotoFinished.
                    PhotoImagePickerActivity.selectedAssets = ArrayList()
                    val intent =
                        PhotoCategorySelectActivity.createIntent(
                            this,
                            true
                        )
                    startActivityForResult(intent, PHOTO_EDIT_CODE)
                }

            } else {

                // A picker is already open, so the tap is released without doing anything.
                canTap = true
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {

        // Re-enabled before any early return so that the change-photo button never stays locked.
        canClickChangePhotoButton = true

        super.onActivityResult(requestCode, resultCode, resultData)

        // This result was already applied in setupViewModel during re-creation, so it is skipped
        // once.
        if (wasChangedImageWhenOnCreate) {
            wasChangedImageWhenOnCreate = false

            return
        }

        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            PHOTO_EDIT_CODE -> {

                if (resultData != null) {
                    // A failure while applying the new photo is logged and shown as a snackbar
                    // rather than crashing the screen.
                    try {

                        changePhotoFinished(resultData)
                    } catch (e: Exception) {

                        CrashAnalysisUtils.logHandledException(e)

                        Snackbar.make(
                            binding.root,
                            getString(R.string.photo_edit_error_message),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
            }
        }
    }

    override fun changePhotoFinished(intent: Intent) {
        // Marks a new photo as pending so that the next frame change clears the old bitmap until
        // the corrected one arrives.
        canRemovePhotoViewImage = true
        binding.viewModel?.let {

            if (PhotoImagePickerActivity.selectedAssets.isNotEmpty()) {

                // The indicator is started only when something was selected; the image or frame
                // observers dismiss it.
                startIndicator(this)

                PhotoImagePickerActivity.selectedAssets.firstOrNull()
                    ?.let { selectedAsset ->

                        it.photoChanged.value = it.asset.value?.uri != selectedAsset.uri

                        it.asset.value = selectedAsset
                    }
            }
        }
    }


    /**
     * distanceX and distanceY are the previous position minus the current one, so they are negated
     * to move the photo with the finger. A drag of 12 px to the right arrives as −12 and
     * translates by +12.
     */
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(
            event1: MotionEvent,
            event2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {

            if (canTap) {
                canTap = false
            }

            tappedImage = true

            val x = -distanceX
            val y = -distanceY

            binding.viewModel?.let {

                val trans = it.transform.value
                val matrix = Matrix(trans)
                matrix.postTranslate(x, y)
                it.transform.value = matrix
            }

            return super.onScroll(event1, event2, distanceX, distanceY).also {
                canTap = true
            }
        }
    }

    /**
     * Pinches scale about the view model's center rather than the detector's focus point.
     * scaleFactor accumulates the scale actually applied during one gesture, and speedDown sets
     * the damping in getSpeedRate.
     */
    private val scaleListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        var focus_X = 0f
        var focus_Y = 0f
        var scaleFactor = 1f
        val speedDown = 15f

        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {

            if (canTap) {
                canTap = false
            }

            tappedImage = true
            // Restarting at 1 makes maxExp and minExp limit each gesture separately.
            scaleFactor = 1f

            binding.viewModel?.let {
                focus_X = it.center.value?.x!!
                focus_Y = it.center.value?.y!!
            }

            return super.onScaleBegin(detector).also {
                canTap = true
            }
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {

            if (canTap) {
                canTap = false
            }
            tappedImage = true

            binding.viewModel?.let {

                var curScale = detector.scaleFactor

                // The step is clamped so that the gesture total lands on the limit. With
                // scaleFactor 2.5 and a step of 1.4, 2.5 × 1.4 = 3.5 ≥ 3, so the step becomes 3 /
                // 2.5 = 1.2.
                if (curScale >= 1 && scaleFactor * curScale >= maxExp) {
                    curScale = maxExp / scaleFactor
                }

                if (curScale <= 1 && scaleFactor * curScale <= minExp) {
                    curScale = minExp / scaleFactor
                }

                val trans = it.transform.value
                // A trial matrix containing only this step is used to test how far the photo would
                // go past the shape.
                val matrix = Matrix()
                matrix.postScale(curScale, curScale, focus_X, focus_Y)

                val col = collisionJudge(matrix)
                // When the step increases the worst collision value, it is damped. With col = [2,
                // 15], the rate is 15 / (15 + 15) = 0.5, so a step of 1.2 becomes 1 + 0.2 × 0.5 =
                // 1.1.
                if (col[0] < col[1]) {
                    val s = 1F + (curScale - 1F) * getSpeedRate(col)
                    curScale = s
                }

                // The damped step is what gets accumulated, so the clamp measures the scale
                // actually applied.
                scaleFactor *= curScale

                // A step of exactly 1 would leave the matrix unchanged, so no update is published.
                if (curScale != 1f) {

                    val trans = it.transform.value
                    val matrix = Matrix(trans)
                    matrix.postScale(curScale, curScale, focus_X, focus_Y)
                    it.transform.value = matrix
                }
            }

            // Handled: the next scaleFactor is then a step from this event, as the clamp above takes it.
            return true.also {
                canTap = true
            }
        }

        // A negative or zero after-value gives a rate of 1, meaning full speed. The rate falls
        // toward 0 as col[1] grows, and it is 0.5 when col[1] equals speedDown.
        fun getSpeedRate(col: Array<Float>): Float {

            return speedDown / (max(col[1], 0f) + speedDown)
        }
    }

    /**
     * Rotation follows the gesture's own focus point, unlike scaling, which uses the view model's
     * center.
     */
    private val rotateListener = object : RotateGestureDetector.SimpleOnRotateGestureListener() {

        override fun onRotate(degrees: Float, focusX: Float, focusY: Float): Boolean {

            if (canTap) {
                canTap = false
            }
            tappedImage = true

            binding.viewModel?.let {
                val trans = it.transform.value
                val matrix = Matrix(trans)
                matrix.postRotate(degrees, focusX, focusY)
                it.transform.value = matrix
            }

            return super.onRotate(degrees, focusX, focusY).also {
                canTap = true
            }
        }
    }

    /**
     * Returns [max before, max after]: the largest of the four collision values for the current
     * transform, then for the current transform followed by nextTrans, since postConcat applies
     * nextTrans afterward. The array is empty when the binding has no view model.
     */
    fun collisionJudge(nextTrans: Matrix): Array<Float> {

        var col = arrayOf<Float>()
        binding.viewModel?.let {
            val currentTrans = Matrix(it.transform.value)
            val currentCol = collisionJudgeValue(currentTrans)
            val beforeMax = currentCol.max()

            col += beforeMax

            var afterTrans = Matrix(it.transform.value)
            afterTrans.postConcat(nextTrans)
            val afterCol = collisionJudgeValue(afterTrans)
            val afterMax = afterCol.max()

            col += afterMax
        }

        return col
    }

    /**
     * Shape rect, photo rect and center must all be set, because they are read with !!. Without a
     * view model, four zeros are returned.
     */
    private fun collisionJudgeValue(trans: Matrix): Array<Float> {

        val viewModel = binding.viewModel
        viewModel?.let {
            val sRect = it.shapeRect.value!!
            val pRect = it.photoRect.value!!
            val center = it.center.value!!

            return MatrixUtils.collisionJudgeValue(sRect, pRect, center, trans)
        }
        return arrayOf(0f, 0f, 0f, 0f)
    }

    /**
     * Animates the photo by the correction that MatrixUtils.getInscribeMatrix computes for the
     * current transform, then folds that correction into the transform. The return value is the
     * correction, or the identity when none is needed. canTap stays false until the animation ends
     * or an early return restores it.
     */
    internal fun returnMotion(): Matrix {

        canTap = false

        val motion = MatrixUtils.identity

        binding.viewModel?.let { viewModel ->

            if (viewModel.shapeRect.value == null) {
                canTap = true
                return@returnMotion motion
            }

            if (viewModel.photoRect.value == null) {
                canTap = true
                return@returnMotion motion
            }

            if (viewModel.center.value == null) {
                canTap = true
                return@returnMotion motion
            }

            val currentTrans = Matrix(viewModel.transform.value)
            val shapeRect: CGRect = viewModel.shapeRect.value!!
            val photoRect: CGRect = viewModel.photoRect.value!!
            val center: CGPoint = viewModel.center.value!!

            val t = MatrixUtils.collisionJudgeValue(
                shapeRect,
                photoRect,
                center,
                currentTrans
            )

            // A sum of the four collision values at or below margin counts as in bounds, so no
            // animation runs.
            if (t[0] + t[1] + t[2] + t[3] <= margin) {
                canTap = true
                return@returnMotion motion
            }

            val matrix = MatrixUtils.getInscribeMatrix(shapeRect, photoRect, center, currentTrans)
            motion.set(matrix)

            // The animation goes from identity to the correction and is layered over the view's
            // current matrix. fillAfter holds its last frame until the transform observer clears
            // it.
            val animation = MatrixAnimation(Matrix(), motion)
            animation.duration = 200
            animation.fillAfter = true
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {

                    // On end, the correction is appended after the current transform. The observer
                    // then clears the animation and applies the combined matrix, so the photo
                    // stays where the animation left it.
                    with(Matrix(viewModel.transform.value)) {

                        this.postConcat(motion)
                        viewModel.transform.value = this
                    }
                    canTap = true
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            })
            binding.photoView?.let {
                it.startAnimation(animation)
            } ?: run {
                canTap = true
            }
        }


        return motion.also {

            // With no view model none of the branches above ran, so canTap is restored here.
            if (binding.viewModel == null) {
                canTap = true
            }
        }
    }

    /**
     * Each tag carries its own label; the number passed to getMatrixValue2 is the index in the
     * order Matrix.getValues fills.
     */
    fun logMatrix(str: String, matrix: Matrix) {
        Log.d("photo/" + str + "matrix[6:MTRANS_X]=", getMatrixValue2(matrix, 2).toString())
        Log.d("photo/" + str + "matrix[7:MTRANS_Y]=", getMatrixValue2(matrix, 5).toString())
        Log.d("photo/" + str + "matrix[0:MSCALE_X]=", getMatrixValue2(matrix, 0).toString())
        Log.d("photo/" + str + "matrix[4:MSCALE_Y]=", getMatrixValue2(matrix, 4).toString())
        Log.d("photo/" + str + "matrix[3:MSKEW_X]=", getMatrixValue2(matrix, 1).toString())
        Log.d("photo/" + str + "matrix[1:MSKEW_Y]=", getMatrixValue2(matrix, 3).toString())
        Log.d("photo/" + str + "matrix[2:MPERSP_0]=", getMatrixValue2(matrix, 6).toString())
        Log.d("photo/" + str + "matrix[5:MPERSP_1]=", getMatrixValue2(matrix, 7).toString())
        Log.d("photo/" + str + "matrix[8:MPERSP_2]=", getMatrixValue2(matrix, 8).toString())

    }

    /**
     * Copies all nine values on every call and returns the one at index, which must be between 0
     * and 8.
     */
    private fun getMatrixValue2(matrix: Matrix, index: Int): Float {

        val value = FloatArray(9)
        matrix.getValues(value)
        return value[index]
    }

    /**
     * The photo view sees an event only when no child consumed it. A finger-up or cancel that ends
     * a gesture then triggers one returnMotion.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val result: Boolean = super.dispatchTouchEvent(ev)

        if (!result) {
            if (binding.photoView?.callTouchEvent(ev) == true) {

                when (ev.action) {
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        if (tappedImage) {
                            tappedImage = false
                            returnMotion()
                        }
                    }
                }
            }
        }
        return result
    }
    //</editor-fold desc="Private Method">

    //<editor-fold desc="Callback Method">
    fun rotation(v: View) {

        if (canTap) {
            canTap = false
        } else {
            return
        }

        with(binding.viewModel!!) {

            val rotation = Common.getRotation(this.transform.value!!)

            // Angles within 0.001 of 0, ±90 or ±180 continue to the quarter turn. Any other angle,
            // such as 45, resets the transform instead.
            if (abs(rotation - 0.0f) < 0.001 || abs(rotation - 90.0f) < 0.001 || abs(rotation + 90.0f) < 0.001 || abs(rotation - 180.0f) < 0.001 || abs(
                    rotation + 180.0f
                ) < 0.001
            ) {

            } else {

                // The same store yields the existing view model, so this resets the transform that
                // the screen is showing.
                ViewModelProvider(
                    this@PhotoEditActivity.viewModelStore,
                    this@PhotoEditActivity.defaultViewModelProviderFactory
                ).get(PhotoEditViewModel::class.java).resetTransform()
                canTap = true
                return
            }

            binding.photoView?.let {
                // No new quarter turn starts while an animation is still attached to the view.
                if (it.animation == null) {

                    this.center.value?.let { center ->

                        val postMatrix = Matrix(this.transform.value)
                        postMatrix.postRotate(90f, center.x, center.y)

                        val animation = RotateAnimation(
                            0f,
                            90f,
                            center.x,
                            center.y
                        )

                        animation.duration = 300
                        animation.fillAfter = true

                        animation.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(p0: Animation?) {}

                            override fun onAnimationEnd(p0: Animation?) {
                                this@with.transform.value = postMatrix
                                returnMotion()
                            }

                            override fun onAnimationRepeat(p0: Animation?) {}
                        })

                        it.startAnimation(animation)
                    }
                }
            }
        }
    }

    /**
     * Layout handler for the change-photo button, reached through binding.handler.
     */
    fun changePhoto(v: View) {
        openPicker()
    }

    /**
     * View-argument overload used by the toolbar listener; it shows the same dialog as Back.
     */
    private fun cancel(v: View) {
        cancel()
    }

    private fun editFinish(v: View) {

        if (canTap) {
            canTap = false
        } else {
            return
        }

        Log.d("", "【debug】画像編集　完了ボタンタップ")

        // Static flag read by PhotoImagePickerActivity-driven restoration and cleared in the next
        // onCreate.
        hasTappedDoneButton = true

        var t = ""
        var intent: Intent? = null
        binding.viewModel?.let { viewModel ->

            val matrix = Matrix(viewModel.transform.value)

            val value = FloatArray(9)
            viewModel.transform.value!!.getValues(value)

            for (i in 0..8) {
                t = "$t${value[i]}, "
            }
            viewModel.shapeRect.value?.let {
                matrix.postTranslate(-it.origin.x, -it.origin.y)

                val scale = viewModel.getEditorScale(it.size, viewModel.frameSize)
                matrix.postScale(scale, scale)
            }

            intent = Intent().also {
                it.putExtra(CommonData.PHOTO_EDIT_KEY_1, viewModel.photoViewIndex)
                with(FloatArray(9)) {
                    matrix.getValues(this)

                    it.putExtra("PHOTO_EDIT_MATRIX", this)
                }
                it.putExtra("PHOTO_EDIT_PHOTO_CHANGED", viewModel.photoChanged.value)
                it.putExtra("PHOTO_EDIT_ASSET", PHAsset.serialize(viewModel.asset.value))
                it.putExtra("PHOTO_EDIT_SKIN", viewModel.skinCorrect.value)
                // When skin correction is off, brightness and tint are returned as 0, whereas
                // setupViewModel starts them at 3 on a fresh start.
                it.putExtra(
                    "PHOTO_EDIT_BRIGHTNESS",
                    if (viewModel.skinCorrect.value == 1) viewModel.brightness.value else 0
                )
                it.putExtra(
                    "PHOTO_EDIT_TINT",
                    if (viewModel.skinCorrect.value == 1) viewModel.tint.value else 0
                )
            }
        }

        // The result intent is null when the binding has no view model.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
    //</editor-fold desc="Callback Method">

    override fun viewDidLoad() {

        CrashAnalysisUtils.leaveBreadcrumbs("PhotoEditActivity viewDidLoad")

        // On re-creation, measurement and observers were set up in onCreate, so only the reset
        // flag is raised here.
        savedInstanceState?.let {


            binding.viewModel!!.shouldResetTransform = true
        } ?: run {

            binding.viewModel?.let {
                // Fresh start: the screen size is measured from the root view, and each new
                // original image resets the transform.
                it.screenSize.value = CGSize(binding.self.width.toFloat(), binding.self.height.toFloat())

                it.originalImage.observe(this, { _ ->
                    it.resetTransform()
                })
            }

            binding.photoView?.let {
                // Bounds are local to the view, so the origin is zero and the size is the current
                // width and height.
                it.bounds.origin = CGPoint.zero
                it.bounds.size = CGSize(
                    (it.right - it.left).toFloat(),
                    (it.bottom - it.top).toFloat()
                )
            }
        }
    }
}
