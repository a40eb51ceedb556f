/*
 * A ViewPager whose swiping is off by default. setPagingEnabled decides whether touch events reach
 * the standard handling or are ignored.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * For ViewPager
 */
class CustomViewPager(context: Context, attrs:AttributeSet?) : ViewPager(context, attrs) {

    private var isEnable = false

    /**
     * Returning false while disabled drops the touch, so swiping does not change the page.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean = if (this.isEnable) {
        super.onTouchEvent(ev)
    } else {
        false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = if (this.isEnable) {
        super.onInterceptTouchEvent(ev)
    } else {
        false
    }

    fun setPagingEnabled(isEnable: Boolean) {
        this.isEnable = isEnable
    }
}
