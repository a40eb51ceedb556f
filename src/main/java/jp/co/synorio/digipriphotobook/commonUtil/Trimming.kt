package jp.co.synorio.digipriphotobook.commonUtil

/**
 * Trim lines of a page in pixels, converted from the master data's model.trimming.
 */
class Trimming(var top: Float, var left: Float, var bottom: Float, var right: Float) {
    constructor(top: Int, left: Int, bottom: Int, right: Int) : this(top.toFloat(), left.toFloat(), bottom.toFloat(), right.toFloat())
}
