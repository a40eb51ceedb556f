// Stands in for com.romandanylyk:pageindicatorview (com.rd.PageIndicatorView), which no registry here serves:
// only setViewPager, which HelpDialog calls. One dot a page; the current page's dot is filled.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Radius is a fixed 4dp and colours fixed grey; layout attributes such as piv_radius or
     * piv_selectedColor, which the library reads, are ignored.
     */
    private val radius = 4 * resources.displayMetrics.density
    private var count = 0
    private var selection = 0

    fun setViewPager(pager: ViewPager) {
        count = pager.adapter?.count ?: 0
        selection = pager.currentItem
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selection = position
                invalidate()
            }
        })
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(resolveSize((radius * 4 * count).toInt(), widthMeasureSpec), resolveSize((radius * 4).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val start = (width - radius * 4 * count) / 2 + radius * 2
        for (i in 0 until count) {
            paint.color = if (i == selection) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(start + i * radius * 4, height / 2f, radius, paint)
        }
    }
}
