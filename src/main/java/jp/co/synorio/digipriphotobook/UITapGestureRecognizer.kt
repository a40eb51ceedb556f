/*
 * Tap recognizer; location() gives the stored event's x and y, which MotionEvent reports relative
 * to the receiving view, or null before any event is stored.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint

class UITapGestureRecognizer(): UIGestureRecognizer() {
    constructor(activity: Activity, action: UITapGestureRecognizer.() -> Boolean): this() {
        addTarget(activity, action)
    }

    /// view内でのタップ位置
    fun location(): CGPoint? {
        val currentEvent = event
        if (currentEvent == null) {
            return null
        }
        return CGPoint(currentEvent.x, currentEvent.y)
    }
}
