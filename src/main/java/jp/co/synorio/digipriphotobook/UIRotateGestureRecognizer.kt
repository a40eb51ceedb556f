/*
 * Rotation recognizer whose action reads a rotating flag, an angle in degrees and a focus point,
 * all zero or false until set.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity

class UIRotateGestureRecognizer(): UIGestureRecognizer() {
    var isRotating = false
    var degrees = 0.0f
    var focusX = 0.0f
    var focusY = 0.0f

    constructor(activity: Activity, action: UIRotateGestureRecognizer.() -> Boolean): this() {
        addTarget(activity, action)
    }
}
