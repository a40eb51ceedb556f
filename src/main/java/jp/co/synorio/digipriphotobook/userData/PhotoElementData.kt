/*
 * Holds one photo frame on a page and the placement of its photo: the frame rectangle, the saved
 * image file names, the translation, rotation and scale, and the correction values. It is filled
 * either from a PhotoElementView, by reading the image view's matrix, or from a stored
 * photoElementsElem through setFromDataModel. toDataModel writes it back out. The picture setters
 * save the bitmap into the album's tmp folder before recording the file name. transform rebuilds a
 * Matrix from the stored values on every read.
 */
package jp.co.synorio.digipriphotobook.userData

import android.graphics.Bitmap
import android.graphics.Matrix

import java.util.UUID

import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.precondition
import jp.co.synorio.digipriphotobook.commonUtil.replacingOccurrences
import jp.co.synorio.digipriphotobook.model.photoElementsElem

import kotlin.math.round

//コマとコマに置かれる画像のデータを持つ
class PhotoElementData : ElementOnPage {

    //コマの相対位置
    override var pagePosition: PageSideType
    //コマにフォームする写真のインデックス
    var photoIndex: Int = 0
    //コマ位置（面付レイアウト時の座標系）
    var frame: CGRect
    //アルバムID（/PhotoBook/{albumId}/~の～部）
    var albumId: String
    //コママスク画像ID
    var maskImageId: String? = null
    //リサイズ済み画像のファイル名
    var resizedPictureFileName: String? = null
        /**
         * Only the setter methods below can change this, so a name is recorded after any bitmap
         * has been saved.
         */
        private set
    //補正かけた後の画像のファイル名
    var correctionPictureFileName: String? = null
        private set
    //ドラッグ、ピンチインアウトで移動変更された元画像に加えるaffin変換値
    var transferX:Int = 0
    var transferY:Int = 0
    /**
     * Passed to Matrix.postRotate, which takes degrees.
     */
    var rotationDeg:Float = 0f
    var scale: Float = 1f
    /**
     * These three values also become part of the correction file name in
     * createCorrectionPictureName.
     */
    var skinCorrect: Int = 0
    var brightness: Int = 0
    var tint: Int = 0

    override val elementType: ElementType
        get() =ElementType.photo

    /**
     * A new Matrix is built on each read, so changing the returned matrix does not change this
     * object.
     */
    val transform: Matrix
        get() = getAffineMatrix(transferX.toFloat(), transferY.toFloat(), rotationDeg, scale)

    var center: CGPoint
        get() = CGPoint(frame.midX, frame.midY)
        set(value){
            // Moves the origin so that the midpoint lands on value and the size stays the same.
            // For example, a 100x60 frame centred at (200,150) gets origin (150,120).
            frame.origin = CGPoint(value.x - frame.width/2, value.y - frame.height/2)
        }

    constructor(
            index: Int,
            frame: CGRect,
            pagePosition: PageSideType,
            albumId:String,
            maskImageId: String?
    ) {
        this.albumId = albumId
        this.photoIndex = index
        this.pagePosition = pagePosition
        this.frame = frame
        this.maskImageId = maskImageId
    }

    /**
     * The preconditions require that any bitmap shown in the view already has its file name
     * recorded.
     */
    constructor(data: PhotoElementView) {
        precondition(data.resizedPictureView == null || data.resizedPictureFileName != null,
                message = "画像ファイル名が設定されていない。setter経由で画像保存していればあり得ない" )
        precondition(data.correctionPicture == null || data.correctionPictureFileName != null,
                message = "画像ファイル名が設定されていない。setter経由で画像保存していればあり得ない" )
        val imageView = data.resizedPictureView

        // With no image view, an empty Matrix is used for scale and rotation, and the translation
        // is forced to CGPoint().
        val transform: Matrix = imageView?.imageMatrix ?: Matrix()
        val translation: CGPoint =
            if (data.resizedPictureView == null) CGPoint()
            else  Common.getTranslation(transform)

        this.albumId = data.albumId
        this.photoIndex = data.photoIndex
        this.pagePosition = data.pagePosition
        this.frame = data.frame
        this.maskImageId = data.maskImageId
        this.resizedPictureFileName = data.resizedPictureFileName
        this.correctionPictureFileName = data.correctionPictureFileName
        // The value is rounded to the nearest integer, so 12.6 is stored as 13.
        this.transferX = round(translation.x).toInt()
        this.transferY = round(translation.y).toInt()
        this.scale = Common.getScale(transform)
        this.rotationDeg = Common.getRotation(transform)
        this.skinCorrect = data.skinCorrect
        this.brightness = data.brightness
        this.tint = data.tint
    }

    fun setResizedPicture(resizedPicture: Bitmap?, name: String){
        // A null bitmap skips the save, but the name is still stored and isSettingImage becomes
        // true.
        if(resizedPicture == null) Unit
        else FileUtils.saveImage(resizedPicture, FileUtils.getResizedPictureFolder(FileUtils.PhotobookSavePlace.tmp, albumId).appendingPathComponent(name))
        this.resizedPictureFileName = name
    }

    fun setResizedPictureFileName(name: String){
        this.resizedPictureFileName = name
    }

    fun setCorrectionPicture(correctionPicture: Bitmap?, name: String){
        if(correctionPicture == null) Unit
        else FileUtils.saveImage(correctionPicture, FileUtils.getCorrectionPictureFolder(FileUtils.PhotobookSavePlace.tmp, albumId).appendingPathComponent(name))
        this.correctionPictureFileName = name
    }

    fun setCorrectionPictureFileName(name: String){
        this.correctionPictureFileName = name
    }

    //コマ全体を覆うように画像のスケールと移動量を初期化する。回転は0に戻す
    fun initAffineMatrix( resizedPictureSize: CGSize){
        // The larger ratio makes the picture cover the whole frame. For a 300x200 frame and a
        // 600x300 picture, scaleW is 0.5 and scaleH is 0.667, so the scale is 0.667 and transferX
        // is -((400-300)/2) = -50, which centres the overflow horizontally.
        val scaleW = frame.width/resizedPictureSize.width
        val scaleH = frame.height/resizedPictureSize.height
        val scale = maxOf(scaleW, scaleH)

        transferX = 0
        transferY = 0
        if(scaleW > scaleH){
            // toInt truncates before the negation, so odd overflows lose half a pixel.
            transferY = ((resizedPictureSize.height*scaleW - frame.height)/2.0).toInt() * -1
        }else if(scaleW < scaleH){
            transferX = ((resizedPictureSize.width*scaleH - frame.width)/2.0).toInt() * -1
        }
        this.scale = scale
        rotationDeg = 0f
    }

    private fun getAffineMatrix(transfer_x: Float, transfer_y: Float, transfer_rotationRadian: Float, transfer_scale: Float): Matrix {
        val transfer = Matrix()
        // Scale and rotation act around the image's (0,0), then the translation moves the result.
        transfer.postScale(transfer_scale, transfer_scale)
        transfer.postRotate(transfer_rotationRadian)
        transfer.postTranslate(transfer_x, transfer_y)
        return transfer
    }

    fun isSettingImage(): Boolean = resizedPictureFileName != null

    /**
     * Frame, albumId and maskImageId are not written. The page position is stored as its raw
     * value.
     */
    fun toDataModel(albumId: String): photoElementsElem {
        val dataModel = photoElementsElem(photoIndex).apply {
            resizedPictureFileName = this@PhotoElementData.resizedPictureFileName
            correctionPictureFileName = this@PhotoElementData.correctionPictureFileName
            transferX = this@PhotoElementData.transferX
            transferY =  this@PhotoElementData.transferY
            rotationDeg =  this@PhotoElementData.rotationDeg
            scale =  this@PhotoElementData.scale
            skinCorrect =  this@PhotoElementData.skinCorrect
            brightness =  this@PhotoElementData.brightness
            tint =  this@PhotoElementData.tint
            pagePosition =  this@PhotoElementData.pagePosition.rawValue
        }
        return dataModel
    }

    fun setFromDataModel(model: photoElementsElem) {
        // A model for a different photo index is ignored entirely.
        if (photoIndex != model.photoIndex) {
            return
        }
        // The file names take the model's values even when those are null. Missing transform
        // values keep their current values, while missing correction values reset to 0.
        resizedPictureFileName = model.resizedPictureFileName
        correctionPictureFileName = model.correctionPictureFileName
        transferX = model.transferX ?: transferX
        transferY = model.transferY ?: transferY
        scale = model.scale ?: scale
        rotationDeg = model.rotationDeg ?: rotationDeg
        skinCorrect = model.skinCorrect ?: 0
        brightness = model.brightness?: 0
        tint = model.tint?: 0

        val postPositionRawValue = model.pagePosition
        if (postPositionRawValue != null) {
            // The raw value is turned back into PageSideType. When the model has no position, the
            // current one is kept.
            val enumLess = PageSideType.valueOf(postPositionRawValue)!!
            pagePosition = enumLess
        }
    }

    fun createCorrectionPictureName(resizedPictureName: String? = null ): String{
        val correctionPictureName = UUID.randomUUID().toString()
        // The base name is the argument, otherwise the resized name with ".jpg" removed, otherwise
        // the photo index plus a new UUID. For example, "3_abc.jpg" with brightness 2, tint -1 and
        // skinCorrect 0 gives "3_abc_2_-1_0.jpg".
        val memoResizeName = resizedPictureName ?: resizedPictureFileName?.replacingOccurrences(".jpg", "") ?: "${photoIndex}_$correctionPictureName"
        return "${memoResizeName}_${brightness}_${tint}_${skinCorrect}.jpg"
    }

    /**
     * Two elements are equal when page position and photo index match, whatever their frame or
     * image.
     */
    override fun equals(other: Any?): Boolean {
        if(other is PhotoElementData){
            if(pagePosition == other.pagePosition
                && photoIndex == other.photoIndex ){
                return true
            }else{
                return false
            }
        }
        return super.equals(other)
    }

}
