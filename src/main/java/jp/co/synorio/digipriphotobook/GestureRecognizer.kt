/*
 * Extension functions that register lambda targets on a gesture recognizer and dispatch to them in
 * the order they were added. Before each target runs, the recognizer's event, view and, where
 * given, rotation fields are set. After the target runs, the event-related fields are cleared.
 * Dispatch stops at the first target that returns true.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity
import android.view.MotionEvent
import android.view.View

/**
 * The cast is unchecked: each entry is assumed to have been added with receiver type T, as
 * addTarget does.
 */
@Suppress("UNCHECKED_CAST")
fun <T : UIGestureRecognizer> T.getCallTargetList(): List<UIGestureRecognizer.Target<T>> =
    targetList.map { it as UIGestureRecognizer.Target<T> }

/**
 * Each call overwrites the stored activity and appends a new target, so adding the same action
 * twice makes it run twice.
 */
fun <T : UIGestureRecognizer> T.addTarget(activity: Activity, action: T.() -> Boolean) {
    this.activity = activity
    targetList.add(
        UIGestureRecognizer.Target(
            action
        )
    )
}
/**
 * The MotionEvent and view are visible to a target only while it runs. The method returns false
 * when there are no targets or when none returns true.
 */
fun <T : UIGestureRecognizer> T.call(v: View?, e: MotionEvent?): Boolean {
    this.getCallTargetList().forEach {
        event = e
        view = v
        it.action.invoke(this)
            .apply {
                event = null
                view = null
            }
            .let {
                if (it) {
                    return true
                }
            }
    }
    return false
}
/**
 * Same dispatch as above, but the starting event is also exposed as firstEvent.
 */
fun <T: UIGestureRecognizer> T.call(v: View?, e1: MotionEvent?, e2: MotionEvent?): Boolean {
    this.getCallTargetList().forEach {
        firstEvent = e1
        event = e2
        view = v
        it.action.invoke(this)
            .apply {
                firstEvent = null
                event = null
                view = null
            }
            .let {
                if (it) {
                    return true
                }
            }
    }
    return false
}

/**
 * Only firstEvent, event and view are cleared afterwards. The degrees, focus and isRotating values
 * stay on the recognizer after the call.
 */
fun <T : UIRotateGestureRecognizer> T.call(v: View?, degrees: Float, focusX: Float, focusY: Float, isRotating: Boolean): Boolean {
    this.getCallTargetList().forEach {
        this.degrees = degrees
        this.focusX = focusX
        this.focusY = focusY
        this.isRotating = isRotating
        view = v
        it.action.invoke(this)
            .apply {
                firstEvent = null
                event = null
                view = null
            }
            .let {
                if (it) {
                    return true
                }
            }
    }
    return false
}
