/*
 * Declares an open layer base class whose render method takes a CGContext, and an empty CGContext
 * class.
 */
package jp.co.synorio.digipriphotobook.commonUtil

open class CALayer {
    public fun render(context: CGContext) {
        TODO("未実装")
    }
}

class CGContext
