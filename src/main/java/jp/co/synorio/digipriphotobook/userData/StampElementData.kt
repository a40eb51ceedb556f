/*
 * Holds a stamp placed on a page spread as plain data: its id, page side, frame, bounds, scale and
 * rotation. It is built either from a center and size or from a StampElementView. toDataModel
 * turns it into a stampElementsElem for storage. Two stamps are equal when they share the same
 * page side and stamp id.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.model.stampElementsElem

class StampElementData : ElementOnPage {
    var stampId: Int

    override var pagePosition: PageSideType

    var bounds: CGRect
    var frame: CGRect
    var rotationDeg: Float = 0.0f

    constructor(stampId: Int, center: CGPoint, size: CGSize, pagePosition: PageSideType) {
        bounds = CGRect()
        scale = 1.0f

        this.stampId = stampId
        this.pagePosition = pagePosition
        this.frame = CGRect(CGPoint(), size)
        this.bounds = CGRect(CGPoint(), size)

        // center is assigned last because its setter shifts frame.origin using the frame's width
        // and height. For example, center (100,50) with size 40x20 gives origin (80,40).
        this.center = center
    }

    constructor(data: StampElementView) {
        bounds = CGRect()
        scale = 1.0f

        stampId = data.stampId
        moveStartPoint = data.moveStartPoint
        pagePosition = data.pagePosition
        frame = data.frame
        bounds = data.bounds
        scale = data.scale
        rotationDeg = data.rotationDeg
    }

    override val elementType: ElementType
        get() = ElementType.stamp

    /**
     * Derived from frame: reading returns the frame's midpoint, and writing moves the origin while
     * keeping the size.
     */
    var center: CGPoint
        get() = CGPoint(frame.midX, frame.midY)
        set(center) {
            frame.origin = CGPoint(center.x - frame.width / 2, center.y - frame.height / 2)
        }

    var moveStartPoint = CGPoint(0f, 0f)

    // The page side is chosen from which half of the spread the center lies in
    constructor(stampId: Int, center: CGPoint, size: CGSize, pageSize: CGSize)
            : this(stampId, center, size, (if (center.x <= pageSize.width / 2) PageSideType.left else PageSideType.right))

    var scale: Float = 1f

    /**
     * Position, scale and rotation are ignored, so two copies of one stamp on the same side
     * compare equal wherever they sit.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is StampElementData) {
            pagePosition == other.pagePosition && stampId == other.stampId
        } else {
            super.equals(other)
        }
    }

    /**
     * Center and size are truncated with toInt, so a midX of 80.7 is stored as 80.
     */
    fun toDataModel(): stampElementsElem {
        return stampElementsElem(
                stampId,
                frame.midX.toInt(), frame.midY.toInt(),
                frame.width.toInt(), frame.height.toInt()
        ).also {
            it.scale = scale
            it.rotationDeg = rotationDeg
            it.pagePosition = pagePosition.rawValue
        }
    }

}
