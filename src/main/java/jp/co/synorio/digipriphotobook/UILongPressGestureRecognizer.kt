/*
 * Long-press recognizer; the secondary constructor registers the action through addTarget.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity

class UILongPressGestureRecognizer(): UIGestureRecognizer() {
    constructor(activity: Activity, action: UILongPressGestureRecognizer.() -> Boolean): this() {
        addTarget(activity, action)
    }
}
