/*
 * Scrolls the given view up by dy pixels each time the timer fires, by passing -dy.
 */
package jp.co.synorio.digipriphotobook.activity

import android.widget.ScrollView
import java.util.TimerTask

class OnDragScrollUpTask(private val scrollView: ScrollView, private val dy: Int): TimerTask() {
    override fun run() {
        this.scrollView.scrollBy(0, -dy)
    }
}
