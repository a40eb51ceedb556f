/*
 * A ListView that tells its ListAdapter to refresh its rows on every touch it dispatches, and then
 * passes the event on through the normal dispatch.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView
import jp.co.synorio.digipriphotobook.adapter.ListAdapter

class PhotoPickListView : ListView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        adapter.let {
            (adapter as ListAdapter).notifyDataSetChanged()
        }
        // Returning false means this override never reports the event as handled.
        return false
    }
}
