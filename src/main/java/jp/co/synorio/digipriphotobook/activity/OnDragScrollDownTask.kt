/*
 * Scrolls the given view down by dy pixels each time the timer fires.
 */
package jp.co.synorio.digipriphotobook.activity

import android.widget.ScrollView
import java.util.TimerTask

class OnDragScrollDownTask(private val scrollView: ScrollView, private val dy: Int): TimerTask() {
    override fun run() {
        this.scrollView.scrollBy(0, dy)
    }
}
