/*
 * Draws outlined text by rendering it twice: first filled in the current text color, then stroked
 * in strokeColor at strokeWidth. The original text color is restored afterwards.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

class OutlineTextView(context: Context, attr: AttributeSet) : androidx.appcompat.widget.AppCompatTextView(context, attr){

    var strokeWidth = 0.5f
    var strokeColor: Int = android.graphics.Color.BLACK


    override fun onDraw(canvas:  Canvas) {
        // A width of zero or less draws the text once, with no outline.
        if(strokeWidth > 0f)
        {
            val p = this.getPaint()
            // FILL is set first because the previous outline pass leaves the shared paint in
            // STROKE.
            p.style = Paint.Style.FILL

            super.onDraw(canvas)

            val currentTextColor = this.currentTextColor

            p.style = Paint.Style.STROKE
            p.strokeWidth = strokeWidth
            this.setTextColor(strokeColor)

            super.onDraw(canvas)

            this.setTextColor(currentTextColor)
        }
        else
        {
            super.onDraw(canvas);
        }
    }
}
