/*
 * Dims the whole view with half-transparent black and cuts a see-through hole at shapeRect,
 * outlining the hole. The shape is chosen in init: a rectangle when no bitmap is given, otherwise
 * the bitmap's own outline. onDraw builds the overlay on a software layer. drawMask then erases
 * the hole with a DST_OUT paint and draws the outline, and drawShape sends both passes to a
 * per-shape routine. A rectangle hole also gets a thirds grid.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import jp.co.synorio.digipriphotobook.commonUtil.CGRect

//------------------------------------------------------------------
// classTag  : MaskView
// parent    : UIView
// title     : マスク表示描画
//------------------------------------------------------------------
class MaskView(context: Context, shapeImage: Bitmap?, shapeRect: CGRect) :
    UIView(context) {

    /**
     * 1 means rectangle; 0 falls through to the image case. The value is fixed in init.
     */
    private val shapeType: Int
    private val shapeRect: CGRect
    private val shapeImage: Bitmap?

    override fun onDraw(canvas: Canvas) {
        createMaskViewImage(canvas)
    }

    private fun createMaskViewImage(canvas: Canvas) {
        val paint = Paint()
        //소프트 웨어 시스템 색상 설정
        paint.color = Color.argb(255, 255, 255, 255)

        // Renders through a software layer, so the DST_OUT paint in drawMask removes pixels of the
        // dim overlay drawn just before it.
        setLayerType(LAYER_TYPE_SOFTWARE, paint)

        // マスク画像を作成する
        canvas.drawColor(
            Color.argb(
                (255 * 0.5f).toInt(),
                0,
                0,
                0
            )
        )
        canvas.save()

        // shapeRect is taken in this view's own coordinates.
        val w = shapeRect.size.width
        val h = shapeRect.size.height
        drawMask(canvas, shapeRect.origin.x, shapeRect.origin.y, w, h)
    }

    //シェイプごとに描画処理をおこなう
    private fun drawMask(canvas: Canvas, x: Float, y: Float, w: Float, h: Float) {
        // 透過設定
        val paint = Paint()
        // With DST_OUT, the opaque red source clears the destination wherever the shape covers it.
        // The colour matters only for its full alpha.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        paint.color = Color.RED
        paint.style = Paint.Style.FILL
        // ペイントの線を設定する
        val linePaint = Paint()
        linePaint.color = Color.argb(255, 127, 255, 255)
        linePaint.strokeWidth = 1.0f
        linePaint.style = Paint.Style.STROKE

        // 型ごとに線と描画
        val isUnSupportedForClippingPathType =
            shapeType != 1 && shapeType != 2 && shapeType != 3
        // For image shapes, the bitmap is first drawn at full size. It is then drawn again 1 px in
        // on each side with the erase paint, so only a 1 px ring of the shape stays around the
        // hole. Example: x = 10 and w = 100 erases from 11 to 109.
        if (isUnSupportedForClippingPathType) {
            // 透過の前に線を描く
            drawShape(canvas, linePaint, x, y, w, h)
            // 透過
            drawShape(
                canvas,
                paint,
                x + 1,
                y + 1,
                w - 2,
                h - 2
            )
        } else {
            // 透過
            drawShape(
                canvas,
                paint,
                x,
                y,
                w,
                h
            )
            // The outline is drawn after the erase, so the erase cannot wipe it out.
            drawShape(
                canvas,
                linePaint,
                x,
                y,
                w,
                h
            )
        }
        canvas.save()
    }

    //シェイプごとに描画処理をおこなう（1:四角、2:円、3:星、それ以外:画像）
    private fun drawShape(canvas: Canvas, paint: Paint, x: Float, y: Float, w: Float, h: Float) {
        // Chooses the routine by shapeType. Every type other than 1, 2 or 3 is treated as a
        // bitmap.
        when (shapeType) {
            1 -> drawRect(
                canvas,
                paint,
                x,
                y,
                w,
                h
            )
            2 -> drawCircle(
                canvas,
                paint,
                x,
                y,
                w,
                h
            )
            3 -> drawStar(
                canvas,
                paint,
                x,
                y,
                w,
                h
            )
            else -> drawImage(
                canvas,
                paint,
                x,
                y,
                w,
                h
            )
        }
    }

    private fun drawRect(canvas: Canvas, paint: Paint, x: Float, y: Float, w: Float, h: Float) {
        canvas.drawRect(x, y, x + w, y + h, paint)
        // Both the erase pass and the outline pass call this, so the grid is drawn on each pass.
        setupGridView(canvas, x, y, w, h)
    }

    private fun drawCircle(canvas: Canvas, paint: Paint, x: Float, y: Float, w: Float, h: Float) {
        // Equal width and height give a true circle; otherwise the ellipse fills the box.
        if (w == h) {
            val r = w / 2
            canvas.drawCircle(x + r, y + h / 2, r, paint)
        } else {
            canvas.drawOval(x, y, x + w, y + h, paint)
        }
    }

    private fun drawStar(canvas: Canvas, paint: Paint, x: Float, y: Float, w: Float, h: Float) {
        val path = Path()
        // The star points come from a radius-100 star around the origin, scaled by w/200 and h/200
        // and centred on the box. Example: the first point lands at x + w/2, y, which is the top
        // middle.
        path.moveTo(x + 0 * (w * 0.01f) / 2 + w / 2, y - 100 * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x - 31.153f * (w * 0.01f) / 2 + w / 2, y - 42.878f * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x - 95.106f * (w * 0.01f) / 2 + w / 2, y - 30.902f * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x - 50.406f * (w * 0.01f) / 2 + w / 2, y + 16.378f * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x - 58.779f * (w * 0.01f) / 2 + w / 2, y + 80.902f * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x - 0 * (w * 0.01f) / 2 + w / 2, y + 53 * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x + 58.779f * (w * 0.01f) / 2 + w / 2, y + 80.902f * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x + 50.406f * (w * 0.01f) / 2 + w / 2, y + 16.378f * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x + 95.106f * (w * 0.01f) / 2 + w / 2, y - 30.902f * (h * 0.01f) / 2 + h / 2)
        path.lineTo(x + 31.153f * (w * 0.01f) / 2 + w / 2, y - 42.878f * (h * 0.01f) / 2 + h / 2)
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawImage(canvas: Canvas, paint: Paint?, x: Float, y: Float, w: Float, h: Float) {
        shapeImage?.let {
            // Width and height are cut down to Int. A value below 1 makes createScaledBitmap
            // throw. A null shapeImage draws nothing.
            val s_img = Bitmap.createScaledBitmap(it, w.toInt(), h.toInt(), true)
            canvas.drawBitmap(s_img, x, y, paint)
        }
    }

    //
    // 3分割のグリッド線と外枠を描画する
    //
    private fun setupGridView(canvas: Canvas, x: Float, y: Float, w: Float, h: Float) {
        // Grid lines fall at thirds of the box. Example: x = 0 and w = 90 puts vertical lines at
        // 30 and 60.
        val paint = Paint()

        val gridColor = Color.argb(
            128,
            255,
            255,
            255
        )

        paint.strokeWidth = 1f

        paint.color = gridColor

        // 横線
        canvas.drawLine(x, y + h / 3, x + w, y + h / 3, paint)
        canvas.drawLine(x, y + h * 2 / 3, x + w, y + h * 2 / 3, paint)
        // 縦線
        canvas.drawLine(x + w / 3, y, x + w / 3, y + h, paint)
        canvas.drawLine(x + w * 2 / 3, y, x + w * 2 / 3, y + h, paint)

        // 外枠
        paint.strokeWidth = 2f
        // STROKE is set before the frame so that drawRect does not fill over the hole.
        paint.style = Paint.Style.STROKE
        canvas.drawRect(x, y, x + w, y + h, paint)
    }

    /**
     * Passing a bitmap selects the image mask; passing null selects the rectangle.
     */
    init {
        // 型の保持
        shapeType = if (shapeImage == null) 1 else 0
        // 範囲の保持
        this.shapeRect = shapeRect
        this.shapeImage = shapeImage
    }
}
