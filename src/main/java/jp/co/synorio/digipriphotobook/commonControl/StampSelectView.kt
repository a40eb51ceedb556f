/*
 * Hosts a tabbed pager of stamp pages and forwards stamp taps from the visible page to one
 * listener set by the owner. setSupportFragmentManager wires up the StampSelectTabAdapter, the
 * TabLayout and a page-change listener. On every page change, that listener clears the selected
 * state in the stamp list, sends the owner a null selection and attaches a forwarding listener to
 * the new page's fragment. The owner's callback lives in mStampSelectViewDelegate and is read when
 * each event fires, so setOnStampSelectListener may be called before or after
 * setSupportFragmentManager. The first null notice reaches it only if it is set by then.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.children
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.StampSelectTabAdapter
import jp.co.synorio.digipriphotobook.fragment.StampSelectTabFragment
import jp.co.synorio.digipriphotobook.fragment.StampSelectViewDelegate
import jp.co.synorio.digipriphotobook.model.stampMasterElem

class StampSelectView: LinearLayout {

    /// delegate
    private var mStampSelectViewDelegate: StampSelectViewDelegate? = null

    /// 選択中のシーン
    var selectingIndex: Int? = null


    /**
     * A single stamp cell. Each constructor inflates the item layout and binds iconImageView, and
     * the Bitmap constructor also shows that image.
     */
    class StampSelectViewItem: FrameLayout {

        companion object {
            /// アイコン1つの枠の割合
            val ITEM_WIDTH_RATE = 0.18f
        }

        // iconImageView
        var iconImageView: ImageView

        constructor(context: Context, ): super(context) {
            inflate(context, R.layout.view_stamp_select_item, this)

            iconImageView = this.findViewById(R.id.stamp_image)
        }

        constructor(context: Context, iconImage: Bitmap): super(context) {
            inflate(context, R.layout.view_stamp_select_item, this)

            iconImageView = this.findViewById(R.id.stamp_image)

            iconImageView = this.findViewById(R.id.stamp_image)
            iconImageView.setImageBitmap(iconImage)
        }

        constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
            inflate(context, R.layout.view_stamp_select_item, this)

            iconImageView = this.findViewById(R.id.stamp_image)
        }

        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
            inflate(context, R.layout.view_stamp_select_item, this)

            iconImageView = this.findViewById(R.id.stamp_image)
        }
    }


    constructor(context: Context): super(context) {
        inflate(context, R.layout.view_stamp_select, this)
    }
    constructor(context: Context, attr: AttributeSet): super(context, attr) {
        inflate(context, R.layout.view_stamp_select, this)
    }

    /**
     * Wraps the lambda in a StampSelectViewDelegate, and a later call replaces the earlier one.
     * All three arguments are null when the selection is cleared.
     */
    fun setOnStampSelectListener( listener: (index: Int?, stampElem: stampMasterElem?, image: Bitmap?) -> Unit) {
        val view = object: StampSelectViewDelegate {
            override fun didSelectLayout(index: Int?, stampElem: stampMasterElem?, image: Bitmap?) {
                listener(index, stampElem, image)
            }
        }
        mStampSelectViewDelegate = view
    }


    fun setSupportFragmentManager(supportFragmentManager: FragmentManager) {
        val adapter = StampSelectTabAdapter(supportFragmentManager, context)

        val pager = this.findViewById<ViewPager>(R.id.stamp_select_view)
        pager.adapter = adapter

        val tabLayout = this.findViewById<TabLayout>(R.id.stamp_select_tab)
        tabLayout.setupWithViewPager(pager)

        // The first tab shows an icon instead of a title. The !! throws if the adapter provides no
        // pages.
        tabLayout.getTabAt(0)!!.setIcon(R.drawable.design_select_tab_selector)
        tabLayout.getTabAt(0)!!.text = ""

        val listener = object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // findViewById searches the whole view tree, pager pages included, and uses the
                // first stamp_list_layout it finds. With none found, the page change is ignored
                // entirely: nothing is cleared, no notice is sent and no listener is attached.
                if (this@StampSelectView.findViewById<LinearLayout>(R.id.stamp_list_layout) == null) {
                    // layoutsがなければ処理しない
                    return
                }


                // Tab 切り替え時に選択中のスタンプをクリアしたい
                // 一旦すべて未選択にする
                val layout: LinearLayout = this@StampSelectView.findViewById(R.id.stamp_list_layout)
                for ( view in layout.children ) {
                    view.isSelected = false
                }

                // フラグメントマネージャから、対象のフラグメントを取得
                val id = pager.id
                val itemId = adapter.getItemId(position)
                val name = adapter.makeFragmentName(id, itemId)
                // The tag is built through the adapter from the pager id and the page's item id.
                // If no fragment is registered under that tag, findFragmentByTag returns null and
                // no forwarding listener is set.
                val fragment = supportFragmentManager.findFragmentByTag(name)

                // 削除通知
                val delegate = this@StampSelectView.mStampSelectViewDelegate
                delegate?.didSelectLayout(null, null, null)

                // delegateをフラグメントにセットする
                if (fragment is StampSelectTabFragment) {
                    fragment.setOnStampSelectListener { index, stampElem, image ->
                        this@StampSelectView.mStampSelectViewDelegate?.let {
                            // 選択イベントを親へ投げる
                            it.didSelectLayout(index, stampElem, image)
                        }
                    }
                }
            }
        }
        pager.addOnPageChangeListener(listener)

        // Page 0 fires no page-change event on its own. post defers wiring it until the pager has
        // had a chance to add its fragments.
        pager.post({
            listener.onPageSelected(0)
        })
    }

}
