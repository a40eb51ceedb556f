/*
 * An image view that turns touch input into pan, zoom or rotate gestures and can place itself
 * around a given centre. Events with one pointer go to gestureDetector. For two pointers, the view
 * waits until either finger has moved more than 100 px from where it started. It then locks onto
 * either scaleGestureDetector or rotateGestureDetector, and that choice holds until the next
 * ACTION_DOWN. The first-touch coordinates and the lock flags are state shared across calls, so
 * callTouchEvent must see each event of a gesture in order, starting with ACTION_DOWN.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

import jp.co.synorio.digipriphotobook.activity.PhotoEditActivity
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

class EditingPhotoView : UIImageView {
    constructor(context: Context) : super(context) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * MATRIX scale type means the image is drawn through the view's image matrix rather than
     * fitted by the layout.
     */
    private fun init(context: Context) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun performClick(): Boolean {
        val result = super.performClick()
        return result
    }

    var m_photoEditActivity: PhotoEditActivity? = null

    var m_matrix: Matrix? = Matrix()

    // データの初期値
    var speedDown = 15f
    var scaleFactor = 1.0f
    var maxExp = 2f  // 最大のズームイン倍率
    var minExp = 0.1f // 最大のズームアウト倍率
    var prevSetScale = 1f   // １＝そのまま

    override var center: CGPoint = CGPoint()

    var scaleGestureDetector: ScaleGestureDetector? = null

    /**
     * At most one of isScale and isRotate is set per gesture, and both are cleared on ACTION_DOWN.
     */
    private var isScale = false
    private var isRotate = false
    private var isFirstPointer2 = true
    private var firstX1 = 0f
    private var firstY1 = 0f
    private var firstX2 = 0f
    private var firstY2 = 0f
    /**
     * The separation of the two fingers at the moment the second one was first seen, used as the
     * baseline for telling zoom from rotation.
     */
    private var firstDistance = 0f

    /**
     * Events with three or more pointers reach no detector. The method always returns true, so
     * every event counts as handled.
     */
    fun callTouchEvent(event: MotionEvent): Boolean {
        // Records pointer 0 as the first finger and clears the gesture lock. Without this step,
        // the stale positions of the previous gesture would drive the decision below.
        if (event.action == MotionEvent.ACTION_DOWN) {
            firstX1 = event.getX(0)
            firstY1 = event.getY(0)
            isScale = false
            isRotate = false
            isFirstPointer2 = true
        }
        if (event.pointerCount == 1) {
            gestureDetector?.onTouchEvent(event)
        } else if (event.pointerCount == 2) {
            // ズームだけどるのか、回転だけどうか判断する
            if (isFirstPointer2) {
                // This runs only once per gesture, on the first two-pointer event, and captures
                // where the second finger landed.
                isFirstPointer2 = false
                firstX2 = event.getX(1)
                firstY2 = event.getY(1)

                // 2点間の距離
                firstDistance = getDistance(firstX1, firstY1, firstX2, firstY2)
            }
            // Once a detector is chosen, every later two-finger event in the gesture goes only to
            // that detector.
            if (isScale) {
                scaleGestureDetector?.onTouchEvent(event)
            } else if (isRotate) {
                rotateGestureDetector?.onTouchEvent(event)
            } else {
                val x1: Float = event.getX(0)
                val y1: Float = event.getY(0)
                val x2: Float = event.getX(1)
                val y2: Float = event.getY(1)
                val d1 = getDistance(x1, y1, firstX1, firstY1)
                val d2 = getDistance(x2, y2, firstX2, firstY2)
                val d = getDistance(x1, y1, x2, y2)
                // Example: the fingers start 300 apart, and finger 1 then moves 120 px. If the
                // spread becomes 450, then |450 - 300| = 150 > 100 and the gesture is zoom. If the
                // spread becomes 350, the difference is 50 and the gesture is rotate. While both
                // fingers stay within 100 px, no detector sees the event.
                if (d1 > 100f || d2 > 100f) {
                    // どちらかの指が100以上動いたらスケールか回転か決定する
                    if (abs(d - firstDistance) > 100f) {
                        // ズーム動作が優先
                        scaleGestureDetector?.onTouchEvent(event)
                        isScale = true
                    } else {
                        // 回転動作が優先
                        rotateGestureDetector?.onTouchEvent(event)
                        isRotate = true
                    }
                }
            }
        }
        return true
    }

    /**
     * Offsets the view so that its scaled box is centred on the point. Example: with width 200,
     * scale 1.5 and center.x 500, translationX is 500 - 150 = 350.
     */
    fun setScaledCenter(center: CGPoint, scale: Float) {
        this.center = center
        translationX = (center.x - ((width * scale) / 2))
        translationY = (center.y - ((height * scale) / 2))
    }

    /**
     * Returns false, so this hook never claims an event.
     */
    override fun onTouch(event: MotionEvent?): Boolean {
        return false
    }

    // 距離を返す
    private fun getDistance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        // Straight-line distance, computed in double and returned as float. For example, (0,0) to
        // (3,4) gives 5.
        return sqrt((x1.toDouble() - x2).pow(2.0) + (y1.toDouble() - y2).pow(2.0)).toFloat()
    }
}
