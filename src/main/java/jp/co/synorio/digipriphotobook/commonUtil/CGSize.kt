/*
 * Holds an immutable width and height pair, marked @Parcel and serialized by the
 * CGSize$$Parcelable wrapper.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import org.parceler.Parcel

@Parcel
open class CGSize(
    val width: Float = 0f,
    val height: Float = 0f
) {
    companion object {
        val zero = CGSize()
    }
    /**
     * Converts Int values to Float, so CGSize(3, 4) holds 3.0 and 4.0.
     */
    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())

    override fun toString(): String = "CGSize(width=${width}, height=${height})"
}
