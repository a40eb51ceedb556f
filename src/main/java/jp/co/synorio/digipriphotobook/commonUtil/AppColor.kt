/*
 * Holds fixed ARGB color ints built with Color.argb: a translucent gray and the two ends of a
 * shadow, the end being fully transparent.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Color

class AppColor {
    companion object {
        val TRANSPARENT_GRAY = Color.argb(178, 127, 127, 127)
        val SHADOW_START = Color.argb(153, 76, 76, 76)
        val SHADOW_END = Color.argb(0, 255, 255, 255)
    }
}
