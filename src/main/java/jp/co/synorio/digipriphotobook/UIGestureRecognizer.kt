/*
 * Base for gesture recognizers: it keeps the latest and first MotionEvent, the view and activity,
 * and the registered targets with their receiver-bound actions.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity
import android.view.MotionEvent
import android.view.View

abstract class UIGestureRecognizer {
    var event: MotionEvent? = null
    var firstEvent: MotionEvent? = null
    var view: View? = null
    var activity: Activity? = null
    var targetList = arrayListOf<Target<*>>()

    class Target<T : UIGestureRecognizer>(var action: T.() -> Boolean, var anyValue: Any? = null)
}
