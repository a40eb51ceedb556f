/*
 * A compound layout that inflates view_design_select in its constructors. Its tabbed pages only
 * appear once setSupportFragmentManager is called: that binds a DesignSelectTabAdapter to the
 * ViewPager and links the TabLayout to it. After that, the first tab shows the selector icon
 * instead of text. The nested DesignSelectViewItem is a FrameLayout holding an icon and a label.
 * Every one of its constructors inflates view_design_select_item and looks up both children, and
 * some also set a title or bitmap.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.DesignSelectTabAdapter

/**
 * デザイン選択画面
 *
 */
class DesignSelectView : LinearLayout {

    /**
     * コンストラクタ
     * @param context
     */
    constructor(context: Context) : super(context) {
        // Viewをインフレートする
        LayoutInflater.from(context).inflate(R.layout.view_design_select, this)
    }

    /**
     * コンストラクタ
     * @param context
     * @param attr
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        // Viewをインフレートする
        LayoutInflater.from(context).inflate(R.layout.view_design_select, this)
    }

    /**
     * 初期化処理
     * @param context
     */
    fun init(context: Context) {

    }

    /**
     * This depends on the constructor having already inflated the layout, since both lookups below
     * search this view's children. Calling it again replaces the pager's adapter with a new one.
     */
    fun setSupportFragmentManager(supportFragmentManager:FragmentManager) {
        Log.d("DesignSelectView", "setSupportFragmentManager start.")
        /** デザイン選択画面 レイアウト. */
        val designSelectViewItemAdapter = DesignSelectTabAdapter(supportFragmentManager, context)
        val designSelectView = findViewById<ViewPager>(R.id.design_select_view)
        designSelectView.adapter = designSelectViewItemAdapter
        val designTab = findViewById<TabLayout>(R.id.design_select_tab)
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so any tab customization
        // must come after this call or it is lost.
        designTab.setupWithViewPager(designSelectView)
        // The !! throws if the adapter reports no pages.
        val tabGroup = designTab.getTabAt(0)!!
        tabGroup.setIcon(R.drawable.design_select_tab_selector)
        // Clearing the text leaves the first tab with only its icon.
        tabGroup.setText("")
    }

    /**
     * デザインの選択肢アイテム
     */
    class DesignSelectViewItem : FrameLayout {
        /**
         * 表紙のアイコン
         */
        var iconImageView: ImageView
        /**
         * 表紙のラベル
         */
        var buttonNameLabel: TextView

        /**
         * コンストラクタ
         * @param context
         */
        constructor(context: Context) : super(context) {
            // The lookups must follow the inflate because the item views only exist as children
            // after it. Both fields are non-null with no initializer, so every constructor has to
            // assign them.
            LayoutInflater.from(context).inflate(R.layout.view_design_select_item, this)
            iconImageView = findViewById<ImageView>(R.id.design_icon)
            buttonNameLabel = findViewById<TextView>(R.id.design_label)
        }

        /**
         * コンストラクタ
         * @param context
         * @param attrs
         */
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            LayoutInflater.from(context).inflate(R.layout.view_design_select_item, this)
            iconImageView = findViewById<ImageView>(R.id.design_icon)
            buttonNameLabel = findViewById<TextView>(R.id.design_label)
        }

        /**
         * コンストラクタ
         * @param context
         * @param attrs
         * @param defStyleAttr
         */
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
            LayoutInflater.from(context).inflate(R.layout.view_design_select_item, this)
            iconImageView = findViewById<ImageView>(R.id.design_icon)
            buttonNameLabel = findViewById<TextView>(R.id.design_label)
        }

        /**
         * コンストラクタ
         * @param context
         */
        constructor(context: Context, title: String) : super(context) {
            LayoutInflater.from(context).inflate(R.layout.view_design_select_item, this)
            iconImageView = findViewById<ImageView>(R.id.design_icon)
            buttonNameLabel = findViewById<TextView>(R.id.design_label)
            // The title is applied only after the label has been looked up.
            buttonNameLabel.text = title
        }

        /**
         * コンストラクタ
         * @param context
         */
        constructor(context: Context, title: String, iconImage: Bitmap) : super(context) {
            LayoutInflater.from(context).inflate(R.layout.view_design_select_item, this)
            iconImageView = findViewById<ImageView>(R.id.design_icon)
            buttonNameLabel = findViewById<TextView>(R.id.design_label)
            buttonNameLabel.text = title
            // The bitmap is shown as given, with no scaling in this code.
            iconImageView.setImageBitmap(iconImage)
        }

        companion object {
            const val ITEM_WIDTH_RATE = 0.18F
        }
    }
}
