/*
 * Models a mutable rectangle as an origin point and a size, with edge, center and dimension values
 * computed on each access. CGRect$$Parcelable builds instances through the private no-argument
 * constructor and then sets size and origin by field name.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import org.parceler.Parcel

@Parcel
open class CGRect {
    var origin = CGPoint(0f, 0f)
    var size = CGSize(0f, 0f)

    companion object {
        // CGRect() resolves here to the private no-argument constructor, so zero is one instance,
        // created once, with origin and size left at their zero initial values.
        val zero = CGRect()
    }
    private constructor() {
        // パーセルでインスタンスチェックに必要なコンストラクタのため、実装しない
    }
    constructor(x: Float = 0f, y: Float = 0f, width: Float = 0f, height: Float = 0f) {
        this.origin = CGPoint(x, y)
        this.size = CGSize(width, height)
    }

    constructor(x: Int, y: Int, width: Int, height: Int) {
        this.origin = CGPoint(x.toFloat(), y.toFloat())
        this.size = CGSize(width.toFloat(), height.toFloat())
    }

    constructor(point: CGPoint = CGPoint(), size: CGSize = CGSize()) {
        this.origin = point
        this.size = size
    }

    /**
     * copy builds new CGPoint and CGSize objects, so the result shares no sub-objects with this
     * rect.
     */
    fun copy(): CGRect {
        val _origin = CGPoint(origin.x, origin.y)
        val _size = CGSize(size.width, size.height)
        return CGRect(_origin, _size)
    }

    val minX: Float
    get() = origin.x
    val minY: Float
    get() = origin.y
    /**
     * For example, origin x 10 and width 20 give maxX 30 and midX (10 + 30) / 2 = 20.
     */
    val midX: Float
    get() = (minX + maxX) / 2
    val midY: Float
    get() = (minY + maxY) / 2
    val maxX: Float
    get() = origin.x + size.width
    val maxY: Float
    get() = origin.y + size.height

    val width: Float
    get() = size.width
    val height: Float
    get() = size.height

    /**
     * Returns a new rect moved by dx and dy with the same size, and leaves this rect unchanged.
     */
    fun offsetBy(dx: Float, dy: Float): CGRect = CGRect(x = this.origin.x + dx, y = this.origin.y + dy, width = this.size.width, height = this.size.height)
    // Stringの場合は "${オブジェクト}" で値が出力される
    override fun toString(): String = "CGRect(origin=${origin}, size=${size})"
}
