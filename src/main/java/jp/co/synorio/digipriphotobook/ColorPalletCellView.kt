/*
 * Draws a palette cell as a filled circle sized to its larger side, showing a check mark as text
 * when the cell is selected. select and unSelect set the selection state that draw reads, and
 * setSolidColor sets the fill colour used on the next draw.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView

/**
 * For color pallet
 */
class ColorPalletCellView : TextView {
    var strokeColor = Color.argb(255, 100, 100, 100) //縁取り線の色
    var mySolidColor = 0 //円の塗りつぶし色の初期化
    private var strokeWidth = 0f //縁取り線の幅の初期化
    /**
     * Constructors
     */
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun draw(canvas: Canvas) {
        val solidPaint = Paint()
        solidPaint.color = mySolidColor
        solidPaint.flags = Paint.ANTI_ALIAS_FLAG
        val strokePaint = Paint()
        strokePaint.color = strokeColor
        strokePaint.flags = Paint.ANTI_ALIAS_FLAG
        // The larger side wins, so a 40x60 view becomes 60x60 with radius 30, centred at (30, 30).
        val availableHeight: Int = if (height > width) height else width
        val radius = availableHeight / 2
        val halfWidth = availableHeight / 2.0f

        //描画処理
        this.height = availableHeight
        this.width = availableHeight
        // The circle is drawn before super.draw, so the text is painted over the fill.
        canvas.drawCircle(halfWidth, halfWidth, radius.toFloat(), solidPaint)
        super.draw(canvas)
        // The text has already been painted by this point, so the check mark set here appears on
        // the following draw.
        text = if (isSelected) "✔" else ""
    }

    fun select() {
        strokeColor = Color.argb(255, 0, 0, 255)
        isSelected = true
    }

    fun unSelect() {
        strokeColor = Color.argb(255, 100, 100, 100)
        isSelected = false
    }

    /**
     *  縁取り線の幅を設定する処理
     * @param dp 線の幅(dp単位)
     */
    fun setStrokeWidth(dp: Int) {
        val scale = context.resources.displayMetrics.density
        // Converts dp to pixels, so 2 dp at density 3.0 gives 6 px.
        strokeWidth = dp * scale
    }

    /**
     * 円の塗りつぶし色を設定する処理
     * @param color 色
     */
    fun setSolidColor(color: Int) {
        mySolidColor = color
    }

    /**
     * 円の塗りつぶし色を取得する処理
     */
    override fun getSolidColor(): Int {
        return mySolidColor
    }
}
