/*
 * Holds the editing state for one photo and derives display data from it. Setting asset loads a
 * bitmap into originalImage. Any change to originalImage, brightness, tint or skinCorrect runs the
 * imaging correction in a coroutine and posts the result to correctedImage. Setting screenSize
 * yields center, which positions shapeRect with frameSize, and positions photoRect with the image
 * size. A new original image, while shouldResetTransform is true, rebuilds transform so the photo
 * covers the frame and the frame fits the shape.
 */
package jp.co.synorio.digipriphotobook.viewModel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log
import android.view.View

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope

import jp.co.synorio.digipriphotobook.ISPImaging.ImagingSmartWrapper
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.activity.PhotoEditActivity
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.MatrixUtils
import jp.co.synorio.digipriphotobook.commonUtil.size
import jp.co.synorio.digipriphotobook.repository.AssetRepository

import kotlinx.coroutines.launch

class PhotoEditViewModel(application: Application) : AndroidViewModel(application) {

    private val repository =
        AssetRepository(application)

    /**
     * タイトル
     */
    val title = MutableLiveData<String>()

    /**
     * 明るさ調整
     */
    val brightness = MutableLiveData<Int>()

    /**
     * 色合い調整
     */
    val tint = MutableLiveData<Int>()

    /**
     * 肌色補正
     */
    val skinCorrect = MutableLiveData<Int>()

    /**
     * 写真変更判定用変数
     */
    val photoChanged = MutableLiveData<Boolean>()

    /**
     * PHAsset
     */
    val asset = MutableLiveData<PHAsset>()

    /**
     * 形状の画像
     */
    var shapeImage: Bitmap? = null

    /**
     * 形状判定用文字列
     */
    var shapeId: String? = null

    /**
     * 写真位置の変換情報
     */
    val transform = MutableLiveData<android.graphics.Matrix>()

    /**
     * 画像位置調整の画面上での大きさ
     */
    val screenSize = MutableLiveData<CGSize>()

    /**
     * 元画像の変更時に変換情報をリセットするかどうかのフラグ
     */
    var shouldResetTransform = true

    /**
     * 写真ビューのインデックス
     */
    var photoViewIndex: Int = 0

    /**
     * Cleared only by the first applyCorrectionParameters call that passes the gate; until then
     * canCreateCorrectedImage is true whatever the event count is.
     */
    private var isFirstCreateCorrectionImage = true

    /**
     * 元画像
     */
    val originalImage: LiveData<Bitmap> =
        MediatorLiveData<Bitmap>().apply {
            // assetの変更を監視する
            addSource(asset) { _asset ->
                loadOriginalImage(this, asset = _asset, size = frameSize)
            }
        }
    // 初回、またはイベント数が2～4の範囲外のときに補正画像を作成する
    private var canCreateCorrectedImage = true
        private get() {
            // Counts 1 and 5 or more allow a correction; counts 2 through 4 allow it only while no
            // correction has yet run. Example: if the first correction runs at count 1, the next
            // three source events are ignored and count 5 recomputes.
            return correctedImageAddSourceEventCount !in 2..4
                    || isFirstCreateCorrectionImage
        }
    /**
     * Incremented at the start of every correctedImage source callback, before its null checks, so
     * events that return early for a missing value still move the count through the 2..4 window.
     */
    private var correctedImageAddSourceEventCount = 0

    /**
     * 補正画像
     */
    val correctedImage: LiveData<Bitmap> = MediatorLiveData<Bitmap>().apply {
        // Each of the four sources reads the other three inputs from their LiveData and returns
        // early if any is null. Nothing is produced until an image is loaded and all three
        // correction values are set.
        addSource(originalImage) { originalImage ->
            correctedImageAddSourceEventCount++
            Log.d("", "【debugdebug】originalImageが変わったから補正画像を変える。 originalImage: ${originalImage?.hashCode()}")
            Log.d(
                "",
                "【debugdebug】skinCorrect: ${skinCorrect.value}, brightness: ${brightness.value}, tint: ${tint.value}"
            )
            val sCorrect = skinCorrect.value ?: return@addSource
            val brightness = brightness.value ?: return@addSource
            val tint = tint.value ?: return@addSource
            applyCorrectionParameters(this, originalImage, sCorrect, brightness, tint)
        }
        addSource(brightness) { brightness ->
            correctedImageAddSourceEventCount++
            Log.d(
                "",
                "【debugdebug】brightness($brightness)が変わったから補正画像を変える。 originalImage: ${originalImage.value?.hashCode()}"
            )
            Log.d(
                "",
                "【debugdebug】skinCorrect: ${skinCorrect.value}, brightness: ${brightness}, tint: ${tint.value}"
            )
            val originalImage = originalImage.value ?: return@addSource
            val skinCorrect = skinCorrect.value ?: return@addSource
            val tint = tint.value ?: return@addSource
            applyCorrectionParameters(this, originalImage, skinCorrect, brightness, tint)
        }
        addSource(tint) { tint ->
            correctedImageAddSourceEventCount++
            Log.d(
                "",
                "【debugdebug】tint($tint)が変わったから補正画像を変える。 originalImage: ${originalImage.value?.hashCode()}"
            )
            Log.d(
                "",
                "【debugdebug】skinCorrect: ${skinCorrect.value}, brightness: ${brightness.value}, tint: $tint"
            )
            val originalImage = originalImage.value ?: return@addSource
            val skinCorrect = skinCorrect.value ?: return@addSource
            val brightness = brightness.value ?: return@addSource
            applyCorrectionParameters(this, originalImage, skinCorrect, brightness, tint)
        }
        addSource(skinCorrect) { skinCorrect ->
            correctedImageAddSourceEventCount++
            Log.d(
                "",
                "【debugdebug】skinCorrect($skinCorrect)が変わったから補正画像を変える。 originalImage: ${originalImage.value?.hashCode()}"
            )
            Log.d(
                "",
                "【debugdebug】skinCorrect: $skinCorrect, brightness: ${brightness.value}, tint: ${tint.value}"
            )
            val originalImage = originalImage.value ?: return@addSource
            val brightness = brightness.value ?: return@addSource
            val tint = tint.value ?: return@addSource
            applyCorrectionParameters(this, originalImage, skinCorrect, brightness, tint)
        }
    }

    /**
     * A plain field, not LiveData: it is read only when the originalImage, shapeRect and
     * resetTransform code runs, so changing it later does not by itself recompute shapeRect or
     * transform.
     */
    var frameSize = CGSize()

    /**
     * データ上のプレビュー画面中心
     */
    val center: LiveData<CGPoint> = Transformations.map(screenSize) { screenSize: CGSize ->
        CGPoint(
            screenSize.width * 0.5f,
            screenSize.height * 0.5f
        )
    }

    /**
     * データ上の形状領域
     */
    val shapeRect: LiveData<CGRect> = MediatorLiveData<CGRect>().apply {
        // Example: frameSize 200x100 and screenSize 400x400 give editor scale 2, a scaled size of
        // 400x200, center (200,200) and a shape rect with origin (0,100).
        addSource(screenSize) { screenSize ->
            val scaledSize = getScaledSize(frameSize, screenSize)
            center.value?.let {
                value = calculateShapeRect(it, scaledSize)
            }
        }
        addSource(center) { center ->
            screenSize.value?.let {
                value = calculateShapeRect(center,
                    getScaledSize(frameSize, it)
                )
            }
        }
    }

    /**
     * データ上の写真表示領域
     */
    val photoRect: LiveData<CGRect> = MediatorLiveData<CGRect>().apply {
        // The rect uses the image's own pixel size, centered on the screen center. value is
        // assigned before resetTransform, so resetTransform reads the new rect from
        // photoRect.value.
        addSource(originalImage) { originalImage ->
            Log.d("", "【debugdebug】originalImageが変わったから写真位置矩形を変える。 originalImage: ${this@PhotoEditViewModel.originalImage.value?.hashCode()}")
            center.value?.let {
                value = calculatePhotoRect(it, originalImage!!.size)
                // While this is false, a new image keeps the current transform.
                if (shouldResetTransform) {
                    resetTransform()
                }
            }
        }
        // A center change moves the photo rect but leaves transform as it is.
        addSource(center) { center ->
            Log.d("", "【debugdebug】centerが変わったから写真位置矩形を変える。 originalImage: ${originalImage.value?.hashCode()}")
            originalImage.value?.let {
                value = calculatePhotoRect(center, it.size)
            }
        }
    }
    /**
     * Multiplies the scaled frame size in getScaledSize; at 1.0 it leaves that size unchanged.
     */
    private val maskViewDrawAreaRate = 1.0f

    /**
     * 自動補正ボタンの表示状態
     */
    val autoCorrectVisibility: LiveData<Int> = Transformations.map(skinCorrect) { correct ->
        if (correct == 1) View.VISIBLE else View.INVISIBLE
    }

    /**
     * MediatorLiveData only listens to its sources while it has an active observer, so these
     * starting values reach correctedImage and autoCorrectVisibility once the screen begins
     * observing.
     */
    init {
        // 明るさの初期値
        brightness.value = 3
        // 色合いの初期値
        tint.value = 3
        // 自動補正の初期値
        skinCorrect.value = 0
        // 写真変更の初期値
        photoChanged.value = false
        // 画像位置調整行列の初期値(単位行列)
        transform.value = Matrix()
    }

    private fun loadOriginalImage(liveData: MediatorLiveData<Bitmap>, asset: PHAsset, size: CGSize): Bitmap? {
        // If the repository returns a bitmap, it is set synchronously on the mediator and then
        // returned. A null result leaves originalImage unchanged and returns null.
        return repository.getBitmap(asset)?.let(liveData::setValue)?.let { liveData.value }
    }

    /**
     * 画像補正を適用する
     */
    private fun applyCorrectionParameters(
        liveData: MediatorLiveData<Bitmap>,
        originalImage: Bitmap,
        skinCorrect: Int,
        brightness: Int,
        tint: Int
    ) {
        // Taps are blocked only after the gate passes; a call that the gate stops leaves canTap
        // and correctedImage as they were.
        if (!canCreateCorrectedImage) return
        if (isFirstCreateCorrectionImage) {
            isFirstCreateCorrectionImage = false
        }
        // Only the two listeners below set canTap back to true.
        PhotoEditActivity.canTap = false
        viewModelScope.launch {
            ImagingSmartWrapper.bihadaImage(
                originalImage,
                skinCorrect,
                brightness,
                tint,
                object : ImagingSmartWrapper.OnCompleteListener {
                    override fun onComplete(image: Bitmap) {
                        // While skinCorrect is 0 the original bitmap is posted, so brightness and
                        // tint do not change the shown image in that state.
                        if (skinCorrect == 0) {
                            // postValue delivers on the main thread whatever thread the listener
                            // is called from.
                            liveData.postValue(originalImage)
                            Log.d("", "【debugdebug】補正画像： ${originalImage.hashCode()}")
                        } else {
                            liveData.postValue(image)
                            Log.d("", "【debugdebug】補正画像： ${image.hashCode()}")
                        }
                        PhotoEditActivity.canTap = true
                    }
                },
                object : ImagingSmartWrapper.OnErrorListener {
                    // On failure the uncorrected original is shown and taps are allowed again.
                    override fun onError() {
                        Log.d("", "【debugdebug】補正画像： 画像補正に失敗しました。")
                        liveData.postValue(originalImage)
                        Log.d("", "【debugdebug】補正画像： ${originalImage.hashCode()}")
                        PhotoEditActivity.canTap = true
                    }
                })
        }
    }

    /**
     * 中心とサイズから形状の矩形を求める
     */
    private fun calculateShapeRect(center: CGPoint, size: CGSize): CGRect {
        // Example: center (200,200) and size 400x200 give origin (0,100).
        val origin = CGPoint(
            center.x - size.width / 2f,
            center.y - size.height / 2f
        )
        return CGRect(origin, size)
    }

    /**
     * 中心と画像サイズから写真の矩形を求める
     */
    private fun calculatePhotoRect(center: CGPoint, imageSize: CGSize): CGRect {
        // Example: center (200,200) and a 400x300 image give origin (0,50), so the photo overflows
        // the screen evenly on both sides.
        val origin =
            CGPoint(
                center.x.minus(imageSize.width.div(2f)),
                center.y.minus(imageSize.height.div(2f))
            )
        return CGRect(origin, imageSize)
    }

    /**
     * 自動補正ボタンタップ時の処理
     */
    fun autoCorrect(v: View) {
        // A null or unexpected value is treated as off and set to 0, so the next tap turns it on.
        val skinCorrect = skinCorrect.value
        // スキンコレクトをトグルする。
        when (skinCorrect) {
            0 -> this.skinCorrect.value = 1
            1 -> this.skinCorrect.value = 0
            else -> this.skinCorrect.value = 0
        }
    }

    /**
     * 写真がスクリーンサイズ外側に接するように調整する
     */
    fun resetTransform() {
        val resetTransform = Matrix(MatrixUtils.identity)
        // The first call builds no scale: it copies the current transform, which is the identity
        // set in init unless something has replaced it.
        if (!initialized) {
            Log.d("", "【debug】resetTransform 初回")
            resetTransform.postConcat(transform.value)
            initialized = true
        } else {
            Log.d("", "【debug】resetTransform 初回でない")
            // Example: a 400x300 photo in a 200x200 frame gives scale 0.667 and 266.7x200, then a
            // shift of (-33.3, 0), cropping equally left and right. postTranslate acts after the
            // scale, so the offsets are in frame units.
            photoRect.value?.let {
                val photoSize = it.size
                val scale = getCircumscribedScale(photoSize, frameSize)
                val scaledPhotoSize = CGSize(photoSize.width * scale, photoSize.height * scale)
                resetTransform.postScale(scale, scale)
                resetTransform.postTranslate(
                    (frameSize.width - scaledPhotoSize.width) / 2,
                    (frameSize.height - scaledPhotoSize.height) / 2
                )
            }
        }
        // サイズをshapeRectに合わせるためにスケールし、座標をshapeRectに合わせるために左上座標を(shapeRect.minX, shapeRect.minY)とする
        shapeRect.value?.let {
            // This maps frame coordinates onto the screen. Example: a 200x200 frame and a 300x300
            // shape at (50,100) give scale 1.5, then a shift to (50,100).
            val scale = getEditorScale(frameSize, it.size)
            resetTransform.postScale(scale, scale)
            resetTransform.postTranslate(it.origin.x, it.origin.y)
        }
        // Assigned once at the end, so observers see only the finished matrix; the values that
        // follow are only logged.
        this.transform.value = resetTransform
        transform.value?.let {
            val matrixValues = FloatArray(9)
            it.getValues(matrixValues)
            var matrixString = ""
            for (value in matrixValues) {
                matrixString += "$value, "
            }
            Log.d("", "【debug】resetTransform:transform, $matrixString")
        }
    }

    /**
     * outerSizeがinnerSizeの外側に接するように拡大縮小する倍率
     */
    fun getCircumscribedScale(outerSize: CGSize, innerSize: CGSize): Float {
        // Takes the larger of the two axis ratios so that both sides of outerSize reach innerSize.
        // Example: outer 400x300 and inner 200x200 give max(0.667, 0.5) = 0.667.
        val maxOf =
            (innerSize.height / outerSize.height).coerceAtLeast(innerSize.width / outerSize.width)
        return maxOf
    }

    /**
     * frameSizeがshapeSizeの内側に収まるように拡大縮小する倍率
     */
    fun getEditorScale(frameSize: CGSize, shapeSize: CGSize): Float {
        val shapeRate = shapeSize.width / shapeSize.height
        val screenRate = frameSize.width / frameSize.height
        // Compares aspect ratios and fits on the limiting side. Example: frame 200x100 (ratio 2)
        // and shape 400x400 (ratio 1): 1 is not greater than 2, so the width ratio 400/200 = 2 is
        // used.
        return if (shapeRate > screenRate) {
            shapeSize.height / frameSize.height
        } else {
            shapeSize.width / frameSize.width
        }
    }

    /**
     * false until the first resetTransform call, which then switches to the cover-the-frame
     * branch.
     */
    private var initialized = false

    /**
     * Returns frameSize fitted inside screenSize, keeping the frame's aspect ratio.
     */
    private fun getScaledSize(frameSize: CGSize, screenSize: CGSize): CGSize {
        val editorScale = getEditorScale(frameSize, screenSize)
        return CGSize(
            frameSize.width * maskViewDrawAreaRate * editorScale,
            frameSize.height * maskViewDrawAreaRate * editorScale
        )
    }
}
