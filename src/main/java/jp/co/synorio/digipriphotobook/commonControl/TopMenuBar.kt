/*
 * Builds a vertical bar with an empty spacer on top and a row of five icon-and-label items below
 * it, where only the create item reacts to clicks. Both children are added during construction.
 * Their real heights are set once, on the first global layout pass, from the spacer's measured
 * height and BAR_HEIGHT_RATE. Each item inflates its own layout and takes an equal share of the
 * row's width.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.synorio.digipriphotobook.MockData
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.EditBoxActivity
import jp.co.synorio.digipriphotobook.commonUtil.Common

class TopMenuBar: LinearLayout {
    companion object {
        /**
         * This value is read at layout time and is shared by every TopMenuBar, so changing it
         * after a bar's first layout does not resize that bar.
         */
        var BAR_HEIGHT_RATE = 0.1f
    }
    var homeButton: TopMenuBarItem
    var notificationButton: TopMenuBarItem
    var createButton: TopMenuBarItem
    var cartButton: TopMenuBarItem
    var myPageButton: TopMenuBarItem

    init {
        orientation = VERTICAL

        // The spacer starts at full height so that its measured height equals the whole bar, and
        // the listener splits that total.
        val commonSpaceView = View(context)
        commonSpaceView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        
        val menuRow = LinearLayout(context)
        menuRow.orientation = HORIZONTAL
        
        // Once laid out, give the menu row BAR_HEIGHT_RATE of the height and the spacer the rest
        val viewTreeObserver = commonSpaceView.viewTreeObserver
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // For example, a spacer measured at 1000 px gives the row (1000*0.1).toInt() = 100
                // px and leaves the spacer 1000 - 100 = 900 px, so the two heights still add up to
                // the original.
                commonSpaceView.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    commonSpaceView.height - (commonSpaceView.height * BAR_HEIGHT_RATE).toInt()
                )
                menuRow.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    (commonSpaceView.height * BAR_HEIGHT_RATE).toInt()
                )

                // Removing the listener makes the split run only once; left attached, each new
                // layout pass would split the already-shrunk spacer again.
                commonSpaceView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        addView(commonSpaceView)

        homeButton = TopMenuBarItem(
            context,
            "ホーム",
            Common.getBitmap(context, MockData.homeImage)
        )
        notificationButton = TopMenuBarItem(
            context,
            "お知らせ",
            Common.getBitmap(context, MockData.alarmImage)
        )
        createButton = TopMenuBarItem(
            context,
            "作成・編集",
            Common.getBitmap(context, MockData.createImage)
        )
        cartButton = TopMenuBarItem(
            context,
            "カート",
            Common.getBitmap(context, MockData.cartImage)
        )
        myPageButton = TopMenuBarItem(
            context,
            "マイページ",
            Common.getBitmap(context, MockData.mypageImage)
        )
        // Inside this lambda, this is the TopMenuBar, so the bar's context is passed to
        // Common.transit along with EditBoxActivity.
        createButton.setOnClickListener{
            Common.transit(this.context, EditBoxActivity::class.java)
        }

        menuRow.addView(homeButton)
        menuRow.addView(notificationButton)
        menuRow.addView(createButton)
        menuRow.addView(cartButton)
        menuRow.addView(myPageButton)
        addView(menuRow)
    }

    fun init(context: Context) {
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    class TopMenuBarItem: FrameLayout {
        var iconImageView: ImageView
        var buttonNameLabel: TextView

        init {
            LayoutInflater.from(context).inflate(R.layout.view_top_menu_button, this)
            iconImageView = findViewById<ImageView>(R.id.icon_image)
            buttonNameLabel = this.findViewById(R.id.button_label)
        }

        fun init(context: Context, title: String, iconImage: Bitmap) {
            // A width of 0 with weight 1 gives each of the five items an equal share of the
            // horizontal row, which is why these are LinearLayout params.
            val params = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.weight = 1f
            layoutParams = params

            iconImageView.setImageBitmap(iconImage)
            buttonNameLabel.text = title
        }

        constructor(context: Context) : super(context)
        constructor(context: Context, attrs: AttributeSet): super(context, attrs)
        constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

        // This runs after the init block, so the icon and label views are already inflated when
        // init fills them.
        constructor(context: Context, title: String, iconImage: Bitmap) : super(context) {
            init(context, title, iconImage)
        }
    }
}
