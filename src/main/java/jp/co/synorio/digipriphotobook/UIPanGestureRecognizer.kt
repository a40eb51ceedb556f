/*
 * Pan recognizer; the secondary constructor registers the action through addTarget.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity

class UIPanGestureRecognizer(): UIGestureRecognizer() {
    constructor(activity: Activity, action: UIPanGestureRecognizer.() -> Boolean): this() {
        addTarget(activity, action)
    }
}
