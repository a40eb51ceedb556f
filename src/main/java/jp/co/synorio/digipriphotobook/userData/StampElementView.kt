/*
 * Android image view that draws a stamp on a page and mirrors StampElementData's id, page side,
 * scale and rotation. It also carries flags for move, resize and rotate gestures, plus transfer
 * offsets. Views are built from a StampElementData or cloned from another view. setAffineMatrix
 * pushes scale and rotation onto the view transform, and toDataModel converts the view for storage
 * the same way the data class does.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.stampElementsElem

class StampElementView : UIImageView, ElementOnPage {

    override var pagePosition: PageSideType
    override val elementType: ElementType
        get() = ElementType.stamp

    var moveStartPoint = CGPoint(0f, 0f)
    var isMoving = false;
    var isSizeEditing = false;
    var isRotating = false;
    var scale = 1.0f
    var stampId: Int
    var rotationDeg = 0.0f

    var transferX: Int = 0
    var transferY: Int = 0

    /**
     * frame is given its size before center is assigned, so the center places a frame that already
     * has its width and height.
     */
    private constructor(stampId: Int, center: CGPoint, size: CGSize, pagePosition: PageSideType) : super(MyApp.applicationContext) {
        this.stampId = stampId
        this.pagePosition = pagePosition
        this.frame = CGRect(CGPoint(), size)

        setImage()

        this.center = center
        init()

    }

    /**
     * The transform is applied only after scale and rotation are copied, since the private
     * constructor leaves them at 1 and 0.
     */
    constructor(data: StampElementData) : this(data.stampId, data.center, data.frame.size, data.pagePosition) {
        moveStartPoint = data.moveStartPoint
        this.scale = data.scale
        this.rotationDeg = data.rotationDeg
        setAffineMatrix()
    }

    private fun init() {

    }

    /**
     * The clone reuses the current image and copies the transfer offsets, which the data-based
     * constructor does not set.
     */
    fun clone(): StampElementView {
        return StampElementView(stampId, center, frame.size, pagePosition).also {
            it.image = image
            it.scale = scale
            it.rotationDeg = rotationDeg
            it.transferX = transferX
            it.transferY = transferY

            it.setAffineMatrix()
        }
    }

    /**
     * If MasterImageModel returns no image for this stampId, the current image is left unchanged.
     */
    fun setImage() {

        MasterImageModel.getStampImage(this.stampId)?.let {
            image = it
        }

    }


    fun setDashedBorderLine() {
        setBackgroundResource(R.drawable.shape_gray_dashed_border_bg)
    }

    fun updateDashedBorderLine() {
        setBackgroundResource(R.drawable.shape_gray_dashed_border_bg);
    }

    fun removeDashedBorderLine() {
        setBackground(null);
    }

    /**
     * Sets the view's scaleX, scaleY and rotation from the stored values, then reassigns frame
     * from its own origin and size.
     */
    fun setAffineMatrix() {
        scaleX = this.scale
        scaleY = this.scale
        rotation = this.rotationDeg

        frame = CGRect(frame.origin.x, frame.origin.y, frame.width, frame.height)

    }

    /**
     * Center and size are truncated with toInt, just as in StampElementData.toDataModel.
     */
    fun toDataModel(): stampElementsElem {
        return stampElementsElem(
                stampId,
                frame.midX.toInt(), frame.midY.toInt(),
                frame.width.toInt(), frame.height.toInt()
        ).also {
            it.scale = scale
            it.rotationDeg = rotationDeg
            // Scale, rotation and page side are written as in the data class.
            it.pagePosition = pagePosition.rawValue
        }
    }

}
