/*
 * Draws text on a Canvas itself. onDraw splits mText at line separators, wraps each line greedily
 * with Paint.breakText, centres the block vertically in frame and aligns each line by
 * textAlignment. Size, typeface and colour live in the one mPaint, so their setters write into it.
 * Line pitch comes from getLineHeight, which is a fixed mLineHeight or text height plus mSpan.
 * getIsSizeOverFromPaint checks whether the text would fit a box.
 */
package jp.co.synorio.digipriphotobook.userData

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.systemFont

import kotlin.math.abs

abstract class CustomTextView : View {

    constructor(context: Context) : super(context) {
        isFocusable = (false)
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isFocusable = (false)
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        isFocusable = (false)
        init()
    }

    private fun init() {
        mPaint = Paint()
        mPaint.isAntiAlias = (true);
        mPaint.color = Color.WHITE
    }

    lateinit var mPaint : Paint
    var mText: CharSequence = ""
    var mTextsize: Float = 18.0f
        set(value) {
            field = value
            // Keeps the given size but sets the paint size divided by scaledDensity, e.g. 36 with
            // scaledDensity 2 gives a paint size of 18.
            mPaint.textSize = field / context.resources.displayMetrics.scaledDensity
        }

    var mTypeface: Typeface? = systemFont.typeface!!
        set(value) {
            field = value
            mPaint.typeface = field
        }

    var mRotation = 0f
    var mSpan = 0f
    var mLineHeight : Float? = null


    fun setSpan(span: Float) {
        mSpan = span;
    }

    val length: Int
        get() = mText.length


    /**
     * With no fixed height, pitch is the text height plus mSpan; after setLineHeight the stored
     * value is returned as is, even if the font changes.
     */
    fun getLineHeight(): Float {
        if (mLineHeight == null) {
            return getTextHeight() + mSpan;
        } else {
            return mLineHeight!!
        }

    }

    fun setLineHeight(lineHeight: Float) {
        mLineHeight = lineHeight
        // Keeps lineHeight equal to text height plus span, e.g. lineHeight 30 with text height 24
        // gives span 6; a smaller lineHeight gives a negative span.
        mSpan = (lineHeight - getTextHeight())
    }

    fun getTextHeight() : Float {
        // ascent is negative and descent positive, so their magnitudes add up to the glyph height
        // above and below the baseline.
        return abs(mPaint.ascent()) + abs(mPaint.descent())
    }


    open fun getText(): CharSequence = mText
    open fun setText(text: CharSequence) {
        mText = text
        invalidate()
    }

    open fun getTextSize() = mTextsize
    open fun setTextSize(textSize : Float) {
        mTextsize = textSize
        invalidate()
    }

    fun getTypeface() = mTypeface
    fun setTypeface(typeface: Typeface?) {
        mTypeface = typeface
        invalidate()
    }

    /**
     * Only pixel units are accepted, and the value goes through the mTextsize setter, so the
     * scaledDensity division still applies.
     */
    open fun setTextSize(typedValue : Int, textSize : Float){

        if (typedValue == TypedValue.COMPLEX_UNIT_PX) {
            mTextsize = textSize
        } else {
            throw NotImplementedError("PX以外の指定は未実装です")
        }

    }

    open fun setTextColor(color : Int) {
        mPaint.color = color
    }

    fun getPaint() : Paint {
        return mPaint
    }

    fun getCurrentTextColor() : Int {
        return  mPaint.color
    }


    override fun onDraw(canvas: Canvas) {

        if (mText.length == 0) return;

        // Only an angle of exactly 90 swaps width and height, so wrapping and centring use the
        // rotated box.
        var sw = if (mRotation.toInt() == 90) {
            frame.size.height
        } else {
            //回転してないなら幅のみ
            frame.size.width
        }
        var sh = if (mRotation.toInt() == 90) {
            frame.size.width
        } else {
            //回転してないなら高さのみ
            frame.size.height
        }

        var lines = ArrayList<String>()
        var lineTops = ArrayList<Float>()

        val spH = getLineHeight()
        // top is each line's baseline, measured from the block's top: the first sits one ascent
        // down and each later line adds spH.
        var top = abs(mPaint.ascent());

        // Each typed line (split at line breaks, as getIsSizeOverFromPaint splits) is wrapped
        // apart and greedily: each pass takes as many characters as fit in sw and stops when none
        // fit, so a character wider than sw ends that line there.
        for (text in mText.split(System.lineSeparator())) {
            var length = Int.MAX_VALUE
            var from = 0
            // An empty typed line still takes one slot; breakText then returns 0 for it, so the
            // loop adds nothing more.
            if (text.isEmpty()) {
                lines.add("")
                lineTops.add(top)
                top += spH
            }
            while (length != 0) {

                val remainTest : CharSequence =  text.subSequence(from, text.length)
                // Returns how many leading characters fit in sw; 0 ends the loop.
                length = mPaint.breakText(remainTest.toString(), true, sw, null)

                if (length != 0) {
                    val to = from + length
                    val line = text.subSequence(from, to)
                    lines.add(line.toString())
                    lineTops.add(top)
                    top += spH
                    from = to
                }
            }
        }

        // Block height is line count times spH, e.g. 3 lines at spH 20 give 60.
        val bottomFix = (top - abs(mPaint.ascent()))

        //描画
        var index = 0
        // Centres the block, e.g. sh 100 and bottomFix 60 start it at 20, with the first baseline
        // at 20 plus ascent.
        val lineTop = sh / 2f - bottomFix / 2f;
        for (i in lines) {
            val t = lines[index]
            val w = mPaint.measureText(t)

            // Compares View.textAlignment with the NSTextAlignment values, e.g. center with sw 200
            // and w 80 gives x 60; any other value draws at the left.
            val x = when(textAlignment) {
                NSTextAlignment.left.value -> 0f
                NSTextAlignment.center.value -> sw / 2f - w / 2f
                NSTextAlignment.right.value-> sw - w
                else -> 0f
            }
            val top = lineTop + lineTops[index]
            canvas.drawText(t, x, top, mPaint)
            index += 1
        }

    }

    override fun setRotation(rotation: Float) {
        // onDraw reads mRotation to decide whether to swap width and height.
        mRotation = rotation;
        pivotX = frame.size.width / 2f;
        pivotY = frame.size.width / 2f;

        super.setRotation(mRotation);
    }

    fun getIsSizeOverFromPaint(maxWidth: Float, maxHeight: Float) : getIsSizeOverFromPaintReturnObject {
        //呼び出し前にスペシャル値を削除
        mLineHeight = null

        var isOverflowHeight = false

        val lines = mText.split(System.lineSeparator())

        var isOverflowwidth = false
        for(line in lines) {
            // A line whose fitting prefix is shorter than the line is too wide; the first such
            // line ends the scan.
            val times = mPaint.breakText(line, true, maxWidth, null)
            if (times < line.length) {
                isOverflowwidth = true
                break
            }
        }

        // Counts one pitch per typed line and ignores wrapping, e.g. 4 lines at pitch 25 give 100,
        // over a maxHeight of 90.
        val totalHeight  = getLineHeight() * lines.size;

        if (totalHeight > maxHeight) {
            isOverflowHeight = true
        }
        return (getIsSizeOverFromPaintReturnObject(isOverflowwidth, isOverflowHeight))
    }


    /**
     * Subclasses supply the layout box whose size onDraw and setRotation read.
     */
    abstract var frame : CGRect

    class getIsSizeOverFromPaintReturnObject (val widthOver : Boolean, val heightOver : Boolean)
}
