/*
 * Shades a page's trim margins in grey over an editor image. The trimming rectangle of pageSize is
 * multiplied by scale to get view coordinates. Each margin band is drawn as one stroke whose width
 * equals the band, reaching from the edge of editerView's frame to the trimming line.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path

import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.commonUtil.pageSizeData

class TachikiriView: UIView {

    var editerView: UIImageView
    // ページサイズ情報
    var pageSize: pageSizeData
    // ズーム率
    var scale: Float = 1f

    constructor(context: Context?, editerView: UIImageView, pageSize: pageSizeData, scale: Float): super(context!!) {
        this.editerView = editerView
        this.pageSize = pageSize
        this.scale = scale

    }

    override fun onDraw(canvas: Canvas) {
        var paint = Paint().apply {
            color = Color.rgb(134, 134, 134)
            style = Paint.Style.STROKE
        }

        val top = pageSize.trimming.top * scale
        val bottom = pageSize.trimming.bottom * scale
        val left = pageSize.trimming.left * scale
        val right = pageSize.trimming.right * scale

        // Nothing is drawn unless all four trimming edges lie strictly inside the page, and this
        // check uses the unscaled values.
        if (pageSize.trimming.top > 0f && pageSize.trimming.bottom < pageSize.height
            && pageSize.trimming.left > 0f && pageSize.trimming.right < pageSize.width) {
            // 上下の裁ち切りラインを描画する
            val path = Path()
            // A stroke is centred on its path, so a line placed at half the width fills the band
            // from the edge. For example, trimming.top 10 at scale 2 gives a 20-wide stroke at y
            // 10, covering 0 to 20.
            paint.strokeWidth = top
            path.moveTo(0f, paint.strokeWidth / 2)
            path.lineTo(editerView.frame.size.width, paint.strokeWidth / 2)
            canvas.drawPath(path, paint)

            val path2 = Path()
            // The bottom band runs from the scaled bottom line to the frame height. With a height
            // of 600 and a bottom of 580, it is 20 wide and centred at 590.
            paint.strokeWidth = editerView.frame.size.height - bottom
            path2.moveTo(0f, bottom + paint.strokeWidth/2)
            path2.lineTo(editerView.frame.size.width, bottom + paint.strokeWidth/2)
            canvas.drawPath(path2, paint)

            // 左右の裁ち切りラインを描画する
            val path3 = Path()
            // The shared paint's strokeWidth is reset before each path, so each band gets its own
            // width.
            paint.strokeWidth = left
            path3.moveTo(paint.strokeWidth / 2, 0f)
            path3.lineTo(paint.strokeWidth / 2, editerView.frame.size.height)
            canvas.drawPath(path3, paint)

            val path4 = Path()
            paint.strokeWidth = editerView.frame.size.width - right
            path4.moveTo(right + paint.strokeWidth/2, editerView.frame.size.height)
            path4.lineTo(right + paint.strokeWidth/2, 0f)
            canvas.drawPath(path4, paint)
        }
    }
}
