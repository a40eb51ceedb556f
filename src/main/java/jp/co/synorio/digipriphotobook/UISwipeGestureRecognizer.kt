/*
 * Swipe recognizer whose action reads a left or right direction, which stays null until something
 * assigns it.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity

class UISwipeGestureRecognizer(): UIGestureRecognizer() {
    constructor(activity: Activity, action: UISwipeGestureRecognizer.() -> Boolean): this() {
        addTarget(activity, action)
    }

    enum class SwipeDirection {
        left,
        right
    }
    var direction: SwipeDirection? = null
}
