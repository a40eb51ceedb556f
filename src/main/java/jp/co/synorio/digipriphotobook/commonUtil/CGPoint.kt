/*
 * Holds an immutable two-float point, marked @Parcel and written and rebuilt by the
 * CGPoint$$Parcelable wrapper.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import org.parceler.Parcel

@Parcel
open class CGPoint (
    val x: Float = 0f,
    val y: Float = 0f
) {
    companion object {
        /**
         * Each read of zero builds a new instance, as does zero().
         */
        val zero: CGPoint
            get() = CGPoint(x = 0f, y = 0f)

        fun zero(): CGPoint = CGPoint(x = 0f, y = 0f)
    }

    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())

    override fun toString(): String = "CGPoint(x=${x}, y=${y})"
}
