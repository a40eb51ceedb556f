/*
 * Draws a fixed progress ring in orange2: a thin full circle with a thick arc over it. Both sit at
 * hard-coded pixel positions that do not scale with the view's size.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import androidx.appcompat.widget.AppCompatImageView

import jp.co.synorio.digipriphotobook.R

open class ProgressMeterView: AppCompatImageView {
    constructor(context: Context): super(context) {}

    override fun onDraw(canvas: Canvas) {
        // 背景
        val bgPaint = Paint().apply {
            color = context.getColor(R.color.orange2)
            strokeWidth = 4f
            style = Paint.Style.STROKE
        }
        canvas.drawCircle(275f, 275f, 250f, bgPaint)

        // 進捗
        val paint = Paint().apply {
            color = context.getColor(R.color.orange2)
            strokeWidth = 20f
            style = Paint.Style.STROKE
        }
        // The oval from 25 to 525 bounds the same circle of radius 250 centred at 275. Starting at
        // -90° (12 o'clock) and sweeping 270° clockwise fills three quarters of the ring.
        canvas.drawArc(25f, 25f, 525f, 525f, -90f, 270f, false, paint)
    }
}
