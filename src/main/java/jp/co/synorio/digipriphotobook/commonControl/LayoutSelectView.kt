/*
 * Hosts a tabbed pager of layout choices and forwards a selection made inside the current page's
 * fragment to a single listener. Setting supportFragmentManager does all the wiring: it creates
 * the adapter and links the pager to the tab strip. It also registers a page-change handler that
 * finds the InsideTabFragment being shown and gives it a callback into the delegate. The listener
 * may be set before or after the manager, because that callback reads the delegate field each time
 * it fires. Detaching from the window clears the delegate, the manager and the adapter.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.google.android.material.tabs.TabLayout

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.InsideTabAdapter
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.fragment.InsideTabFragment
import jp.co.synorio.digipriphotobook.fragment.LayoutSelectViewDelegate

class LayoutSelectView : FrameLayout {
    constructor(context: Context): super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_layout_select, this)
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet):super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_layout_select, this)
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_layout_select, this)
        init(attrs, defStyle)
    }

    /**
     * Wraps the lambda in a LayoutSelectViewDelegate. A later call replaces the earlier listener.
     */
    fun setOnLayoutSelectListener(listener: ((String, PageSideType) -> Unit)){
        mLayoutSelectViewDelegate = object: LayoutSelectViewDelegate {
            override fun didSelectLayout(elementsDataId: String, toPage: PageSideType) {
                listener.invoke(elementsDataId, toPage)
            }
        }
    }

    private var mLayoutSelectViewDelegate: LayoutSelectViewDelegate? = null
    var tabAdapter: InsideTabAdapter? = null

    var supportFragmentManager: androidx.fragment.app.FragmentManager? = null
        set(value) {
            field = value
            // Assigning null, as onDetachedFromWindow does, only clears the field and skips all
            // wiring.
            if (field == null) { return }

            val adapter = InsideTabAdapter(value!!, context)
            val viewPager = findViewById<androidx.viewpager.widget.ViewPager>(R.id.layout_select_view)
            viewPager.adapter = adapter
            viewPager.beginFakeDrag()

            findViewById<TabLayout>(R.id.layout_select_tab).apply {
                setupWithViewPager(viewPager)
            }

            val pageChangeEvent = object : androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)

                    // The current fragment is looked up in the manager by the tag built from the
                    // pager id and the item id. A null result or any other fragment type is
                    // ignored.
                    val name = adapter.makeFragmentName(viewPager.id, adapter.getItemId(position))
                    val fragment = value.findFragmentByTag(name)

                    if(fragment is InsideTabFragment){
                        fragment.setOnLayoutSelectListener { s: String, toPage: PageSideType -> mLayoutSelectViewDelegate?.didSelectLayout(s, toPage) }
                        fragment.createTabFragment()
                    }
                }
            }

            viewPager.addOnPageChangeListener(pageChangeEvent)
            // Page 0 gets no selection event on its own, so one is fired by hand. It is posted so
            // that it runs after the setter returns rather than during it.
            viewPager.post { pageChangeEvent.onPageSelected(0) }

            adapter.registerDataSetObserver(object : DataSetObserver() {
                override fun onChanged() {
                    super.onChanged()
                    // Any change to the data re-wires page 0, whatever page is showing at the
                    // time.
                    pageChangeEvent.onPageSelected(0)
                }
            })

            tabAdapter = adapter
        }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mLayoutSelectViewDelegate = null
        supportFragmentManager = null
        tabAdapter = null
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
    }
}
