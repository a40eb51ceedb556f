/*
 * Draws four dashed, half-transparent red guide lines inside the controller's editing page view,
 * inset from its edges by the page-size margins scaled to the view. The scale factor is the view
 * height divided by the page height. onDraw reads the editing view's frame each time, so
 * editingPageView must be non-null whenever this view draws.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import jp.co.synorio.digipriphotobook.activity.PageEditViewController
import jp.co.synorio.digipriphotobook.commonUtil.CommonData

// 図面のDraw用View
class TachikiriView(context: Context?, pageEditViewController: PageEditViewController) : UIView(context!!) {
    var m_pageEditViewController: PageEditViewController

    init {
        m_pageEditViewController = pageEditViewController
    }

    override fun onDraw(canvas: Canvas) {
        val paint = Paint()
        // The margins come from the page size type of the photo book held statically on
        // PageEditViewController.
        val pageSize = CommonData.getPageSizeData(type = PageEditViewController.photoBook.pageSizeType)

        paint.color = Color.argb(128, 255, 0, 0)
        paint.setStrokeWidth(2f)
        paint.setStyle(Paint.Style.STROKE)

        // 破線
        paint.setPathEffect(DashPathEffect(floatArrayOf(6f, 3f), 0f))

        // 図面情報を取得
        val ratio = m_pageEditViewController.editingPageView!!.frame.size.height / pageSize.height
        // marginX positions the two horizontal lines and marginY the two vertical ones; since
        // Android's y grows downward, cYtop lies near the bottom edge.
        val cYtop = m_pageEditViewController.editingPageView!!.frame.size.height - pageSize.marginX * ratio
        val cYbottom = pageSize.marginX * ratio
        val cXleft = pageSize.marginY * ratio
        val cXright = m_pageEditViewController.editingPageView!!.frame.size.width - pageSize.marginY * ratio

        // Each moveTo starts a separate segment, so the four lines span the full width or height
        // of the view without being joined.
        val path = Path()
        path.moveTo(0f, cYbottom)                                                       //下側 →
        path.lineTo(m_pageEditViewController.editingPageView!!.frame.size.width, cYbottom)
        path.moveTo(cXleft, 0f)                                                         //左側 ↓(上下逆)
        path.lineTo(cXleft, m_pageEditViewController.editingPageView!!.frame.size.height)
        path.moveTo(0f, cYtop)                                                          //上側 →
        path.lineTo(m_pageEditViewController.editingPageView!!.frame.size.width, cYtop)
        path.moveTo(cXright, m_pageEditViewController.editingPageView!!.frame.size.height)  //右側 ↓(上下逆)
        path.lineTo(cXright, 0f)
        canvas.drawPath(path, paint)
    }
}
