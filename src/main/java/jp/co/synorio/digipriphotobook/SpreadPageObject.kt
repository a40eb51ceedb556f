/*
 * Holds one two-page spread's photo, text and stamp elements at the stored page size, and converts
 * them to and from screen size using the ratio of the two heights. The get…ToScreen methods scale
 * clones toward the screen, and the set…FromScreen methods scale clones back and replace the
 * stored list. For example, with pageSize.height 2000 and screen.height 500, the factor is 0.25
 * going to the screen and 4 coming back. outputImage lays the stored elements over the background
 * in an off-screen layout at page size and draws them into a bitmap.
 */
package jp.co.synorio.digipriphotobook

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.pageSizeData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView

/// 見開きデータ
class SpreadPageObject(val pageSize: pageSizeData /** 保存用サイズ */, val backgroundImageIndex: Int) {
    /// 右ページ用(見開きの場合はこちら)
    var backgroundImage = CommonData.backgroundList.get(backgroundImageIndex).second
    /**
     * Both background fields read the same backgroundList entry: first is the layout type that
     * outputImage checks, and second is the drawable resource id it sets on the image views.
     */
    var backgroundImageType = CommonData.backgroundList.get(backgroundImageIndex).first

    /**
     * These lists hold elements in stored page-size units, and each set…FromScreen call replaces
     * its list wholesale.
     */
    private var photoObjects = arrayListOf<PhotoElementView>()         // 写真オブジェクト
    private var textObjects = arrayListOf<TextElementView>()            // テキストオブジェクト
    private var stampObjects = arrayListOf<StampElementView>()          // 切手オブジェクト

    // 「保存サイズ」-> 「次のサイズ」に変換
    fun scale(rect: CGRect, screen: CGSize, dir: CommonData.direction): CGRect {
        // from multiplies screen units up to stored units, and to does the reverse, so only height
        // decides the ratio and width is scaled by the same factor.
        val scale = when(dir) {
            CommonData.direction.from -> {pageSize.height / screen.height}
            CommonData.direction.to -> {screen.height / pageSize.height}
        }
        return Common.scale(rect, scale)
    }
    /**
     * Same factor as the rect overload, applied to a size; the point, matrix and float overloads
     * below differ only in the argument type passed to Common.scale.
     */
    fun scale(size: CGSize, screen: CGSize, dir: CommonData.direction): CGSize {
        val scale = when(dir) {
            CommonData.direction.from -> {pageSize.height / screen.height}
            CommonData.direction.to -> {screen.height / pageSize.height}
        }
        return Common.scale(size, scale)
    }
    fun scale(point: CGPoint, screen: CGSize, dir: CommonData.direction): CGPoint {
        val scale = when(dir) {
            CommonData.direction.from -> {pageSize.height / screen.height}
            CommonData.direction.to -> {screen.height / pageSize.height}
        }
        return Common.scale(point, scale)
    }
    fun scale(matrix: Matrix, screen: CGSize, dir: CommonData.direction): Matrix {
        val scale = when(dir) {
            CommonData.direction.from -> {pageSize.height / screen.height}
            CommonData.direction.to -> {screen.height / pageSize.height}
        }
        return Common.scale(matrix, scale)
    }
    fun scale(fontSize: Float, screen: CGSize, dir: CommonData.direction): Float {
        val scale = when(dir) {
            CommonData.direction.from -> {pageSize.height / screen.height}
            CommonData.direction.to -> {screen.height / pageSize.height}
        }
        return Common.scale(fontSize, scale)
    }
    /**
     * Unlike the other overloads, this one changes the given TextView's size in place and returns
     * that same instance.
     */
    fun scale(font: TextView, screen: CGSize, dir: CommonData.direction): TextView {
        val scale = when(dir) {
            CommonData.direction.from -> {pageSize.height / screen.height}
            CommonData.direction.to -> {screen.height / pageSize.height}
        }
        // getTextSize returns pixels, so the new size is set in pixels as well.
        font.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * font.getTextSize())
        return font
    }

    /// 画面表示のフレーム/matrixサイズに変換しながら写真を取得
    fun getPhotosWithScalingToScreen(screen: CGSize): ArrayList<PhotoElementView> {
        val res = arrayListOf<PhotoElementView>()
        for (t in photoObjects) {
            // Scaling a clone rather than the stored element keeps photoObjects in page-size
            // units.
            val element = t.clone()

            element.frame = scale(element.frame, screen, CommonData.direction.to)
            // The inner picture's image matrix is scaled by the same factor as the frame, so the
            // picture keeps its position and zoom relative to its frame.
            element.resizedPictureView?.imageMatrix = scale(element.resizedPictureView!!.imageMatrix, screen, CommonData.direction.to)
            res.add(element)
        }
        return res
    }
    fun setPhotosWithScalingFromScreen(photoList: ArrayList<PhotoElementView>, screen: CGSize) {
        val t = arrayListOf<PhotoElementView>()
        for (p in photoList) {
            val element = p.clone()

            element.frame = scale(element.frame, screen, CommonData.direction.from)
            element.resizedPictureView?.imageMatrix = scale(element.resizedPictureView!!.imageMatrix, screen, CommonData.direction.from)
            t.add(element)
        }
        // Elements that are absent from photoList are dropped from the spread.
        photoObjects = t
    }

    /// 画面表示のフレームに変換しながらテキストを取得し、テキストの選択枠を表示する
    fun getTextsWithScalingToScreen(screen: CGSize): ArrayList<TextElementView> {
        val res = arrayListOf<TextElementView>()
        for (t in textObjects) {
            val element = t.clone()

            // Text size is scaled on the way to the screen, and
            // setTextsWithScalingFromScreen scales it back.
            element.frame = scale(element.frame, screen, CommonData.direction.to)
            // minSize is scaled along with the frame, so the minimum is enforced in the same units
            // as the frame.
            element.setTextSize(scale(element.getTextSize(), screen, CommonData.direction.to))
            element.minSize = scale(element.minSize, screen, CommonData.direction.to)
            // Copies sent to the screen get a 1-px dashed selection border.
            element.dashedBorderWidth = 1f
            res.add(element)
        }
        return res
    }
    fun setTextsWithScalingFromScreen(textList: ArrayList<TextElementView>, screen: CGSize) {
        val t = arrayListOf<TextElementView>()
        for (e in textList) {
            val element = e.clone()

            element.frame = scale(element.frame, screen, CommonData.direction.from)
            element.setTextSize(scale(element.getTextSize(), screen, CommonData.direction.from))
            element.minSize = scale(element.minSize, screen, CommonData.direction.from)
            // Stored copies carry a border width of 0, and these are the text views that
            // outputImage draws.
            element.dashedBorderWidth = 0f
            t.add(element)
        }
        textObjects = t
    }


    /// 画面表示のフレームに変換しながらスタンプを取得
    fun getStampsWithScalingToScreen(screen: Size): ArrayList<StampElementView> {
        return stampObjects
    }
    fun setStampsWithScalingFromScreen(stampList: ArrayList<StampElementView>, screen: Size) {
    }


    /// 見開きページ画像を出力
    fun outputImage(): Bitmap {
        // The layout is never attached to a window, so it is measured and laid out by hand below.
        val frameLayout = FrameLayout(MyApp.applicationContext)
        frameLayout.setBackgroundColor(Color.WHITE)

        // toInt truncates any fractional page size, and the bitmap gets exactly these dimensions.
        val width = pageSize.width.toInt()
        val height = pageSize.height.toInt()
        frameLayout.layoutParams = FrameLayout.LayoutParams(width, height)

        // 背景設置
        if (backgroundImageType == CommonData.layoutType.single) {
            // 単ページの場合、左右に2枚画像を出力
            val view1 = UIImageView(MyApp.applicationContext)
            // For a single-page background, the same image fills each half; width / 2 is integer
            // division, so a width of 1001 gives two 500-px halves and leaves one white column at
            // the right edge.
            view1.setImageResource(backgroundImage)
            val lp = FrameLayout.LayoutParams(width / 2, height)
            frameLayout.addView(view1, lp)

            val view2 = UIImageView(MyApp.applicationContext)
            view2.setImageResource(backgroundImage)
            val lp2 = FrameLayout.LayoutParams(width / 2, height)
            lp2.leftMargin = width / 2
            frameLayout.addView(view2, lp2)
        } else {
            val view = UIImageView(MyApp.applicationContext)
            view.setImageResource(backgroundImage)
            val lp = FrameLayout.LayoutParams(width, height)
            frameLayout.addView(view, lp)
        }

        // 写真
        for (photo in photoObjects) {
            // Views stack in the order they are added, so photos lie under texts and stamps on
            // top.
            frameLayout.addView(photo)
        }
        // テキスト
        for (text in textObjects) {
            frameLayout.addView(text)
        }
        // スタンプ
        for (stamp in stampObjects) {
            frameLayout.addView(stamp)
        }

        // EXACTLY specs force the layout to the page size from its LayoutParams, whatever its
        // children request.
        frameLayout.measure(
            View.MeasureSpec.makeMeasureSpec(frameLayout.layoutParams.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(frameLayout.layoutParams.height, View.MeasureSpec.EXACTLY))
        frameLayout.layout(0, 0, frameLayout.measuredWidth, frameLayout.measuredHeight)

        // The bitmap takes the laid-out size, which equals the page size after the exact measure
        // above.
        val bitmap = Bitmap.createBitmap(frameLayout.width, frameLayout.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        frameLayout.draw(canvas)
        // The stored element views were added directly as children; removing them frees them from
        // this parent, so they can be added to another layout later.
        frameLayout.removeAllViews()

        return bitmap
    }
}
