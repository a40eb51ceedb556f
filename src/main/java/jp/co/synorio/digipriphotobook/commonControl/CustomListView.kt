/*
 * A ListView that sizes itself to its content. Unless the parent fixes the height exactly, it
 * measures every adapter row and adds the dividers. Under an AT_MOST spec it caps the total at the
 * available height; under UNSPECIFIED it does not.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView

class CustomListView(context: Context?, attrs: AttributeSet?) : ListView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val height = if (heightMode == View.MeasureSpec.EXACTLY) {
            // 親コンポで高さが明示されている時
            measuredHeight
        } else {
            // Only AT_MOST passes true, so an UNSPECIFIED spec gets the full content height.
            computeHeight(this, widthMeasureSpec, heightMeasureSpec, heightSize, heightMode != View.MeasureSpec.UNSPECIFIED)
        }
        setMeasuredDimension(measuredWidth, height)
    }

    private fun computeHeight(listView: ListView, widthMeasureSpec: Int, heightMeasureSpec: Int, heightSize: Int, atMost: Boolean): Int {
        var height = 0
        val adapter = listView.adapter

        // A missing or empty adapter yields a height of zero.
        if (adapter == null || adapter.isEmpty) {
            return height
        }

        // Each row is built fresh without a recycled view, so measuring costs one getView call per
        // item.
        for (i in 0 until adapter.count) {
            val view = adapter.getView(i, null, listView)
            if (view is ViewGroup) {
                view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            view.measure(widthMeasureSpec, heightMeasureSpec)
            height += view.measuredHeight
        }

        // This counts one divider per item. For example, 3 rows of 100px with a 2px divider give
        // 300 + 6 = 306.
        height += (listView.getDividerHeight() * listView.getAdapter().count)

        // 一番下を良い感じに
        if (atMost && height > heightSize) {
            // For example, 306px of content under AT_MOST 250 returns 250, and the list scrolls
            // for the rest.
            return heightSize
        }

        return height
    }
}
