/*
 * An AppCompatImageView that is positioned through an iOS-style frame and bounds, with parents
 * tracked only by reference while every view is really added to one shared ViewGroup, superLayout.
 * Setting frame walks up the superview chain through getSuperFrameOrigin to find the absolute
 * position, sizes the layout params and sets x/y; bounds then scales the view against frame. Touch
 * input goes from onTouchEvent to onTouch, which feeds a lazily created RotateGestureDetector and
 * GestureDetector whose callbacks dispatch to recognizer lists kept per gesture kind. mIsScrolling
 * and mIsRotating are set by those callbacks and cleared on ACTION_UP, when recognizers get one
 * last call. addSubview has no effect until superLayout is set.
 */
package jp.co.synorio.digipriphotobook

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

import androidx.appcompat.widget.AppCompatImageView

import jp.co.synorio.digipriphotobook.commonUtil.CALayer
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.userData.TextElementView

/**
 * Subclasses may override frame, center, mat, image and the touch, layout and recycle hooks; the
 * setters below run their side effects on every assignment, self-assignment included.
 */
open class UIImageView : AppCompatImageView {
    // 自身形状のドロワブル
    // 線形、矩形、円形、リング状の4種。
    var bgShape: GradientDrawable = GradientDrawable()
    var layer: CALayer = CALayer()
    /**
     * Typed copy of superview kept in step by the superview setter; at most one of this and
     * superUIView is non-null, and getSuperFrameOrigin walks through them.
     */
    private var superUIImageView: UIImageView? = null
    /**
     * The ViewGroup this view and all its subviews are added to; subviews are siblings of this
     * view inside it, not nested children.
     */
    var superLayout: ViewGroup? = null
    private var superUIView: UIView? = null
    /**
     * Copy of the last matrix given to setImageMatrix; changing the returned object changes only
     * this copy, so pass it back through setImageMatrix to apply it.
     */
    open var mat: Matrix = Matrix()
    /**
     * Set by setGestureRecognizers, which also makes the same list object the tap list.
     */
    private var gestureRecognizers: ArrayList<UITapGestureRecognizer>? = null
    /**
     * True from the first GestureDetector scroll callback until ACTION_UP in onTouch.
     */
    var mIsScrolling: Boolean = false
    /**
     * True from the first rotation callback until ACTION_UP in onTouch.
     */
    var mIsRotating: Boolean = false
    /**
     * First argument is the flags to clear, second the flags to set: bitmap filtering is removed
     * and nothing added; applied in onDraw.
     */
    private val drawFilter = PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0)
    private var tapGestureRecognizers: ArrayList<UITapGestureRecognizer>? = null
    private var swipeGestureRecognizers: ArrayList<UISwipeGestureRecognizer>? = null
    private var longPressGestureRecognizers: ArrayList<UILongPressGestureRecognizer>? = null
    private var panGestureRecognizers: ArrayList<UIPanGestureRecognizer>? = null
    private var rotateGestureRecognizers: ArrayList<UIRotateGestureRecognizer>? = null
    /**
     * Created by the first non-rotation addGestureRecognizer call and shared by tap, swipe,
     * long-press and pan recognizers.
     */
    var gestureDetector: GestureDetector? = null
    /**
     * Created by the first rotation recognizer added.
     */
    var rotateGestureDetector: RotateGestureDetector? = null

    var superview: View? = null
        set(value) {
            field = value

            // Both typed parents are reset first, so a parent of another type, or null, leaves
            // neither set; the frame reassignment then recomputes x/y, e.g. parent absolute origin
            // (15,15) and frame origin (5,0) give x=20, y=15.
            superUIImageView = null
            superUIView = null
            if (value is UIImageView) {
                superUIImageView = value
            } else if (value is UIView) {
                superUIView = value
            }
            // 強制的にフレームをセットし直すことで初期化する
            frame = frame
        }
    open var frame: CGRect = CGRect()
        set(value) {
            // Absolute origin of the parent chain without this view's own frame origin; (0,0) when
            // there is no UIView or UIImageView parent.
            val superFrameOrigin = this.getSuperFrameOrigin()
            var layoutParams: ViewGroup.LayoutParams? = this.layoutParams
            // 未設定の場合は新規に作成する
            if (layoutParams == null) {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // Fractional sizes are truncated, e.g. 99.7 becomes 99.
            layoutParams.width = value.size.width.toInt()
            layoutParams.height = value.size.height.toInt()
            this.layoutParams = layoutParams

            // frame.origin is relative to the superview while x/y are in superLayout coordinates:
            // parent at (15,15) and frame origin (5,5) give x=20, y=20.
            x = superFrameOrigin.x + value.origin.x
            y = superFrameOrigin.y + value.origin.y

            field = value.copy()

            val newOrigin = CGPoint(superFrameOrigin.x + value.origin.x, superFrameOrigin.y + value.origin.y)

            // These assign into the existing bounds object, not through the bounds setter, so x/y
            // and scale are left alone; they run after the field is stored, so this.frame.size is
            // already the new size.
            this.bounds.origin = newOrigin
            this.bounds.size = CGSize(this.frame.size.width, this.frame.size.height)
        }
    var bounds: CGRect = CGRect()
        set(value) {
            val oldValue = field

            if (oldValue.size == CGSize()) {
            }

            // bounds.origin is taken as an absolute superLayout position, unlike frame.origin.
            x = value.origin.x
            y = value.origin.y

            // Scale is bounds size over frame size: frame width 100 and bounds width 150 give
            // scaleX 1.5; a zero frame dimension falls back to 1 rather than dividing by zero.
            scaleX = if (frame.size.width != 0f) value.size.width / frame.size.width else 1f
            scaleY = if (frame.size.height != 0f) value.size.height / frame.size.height else 1f

            field = CGRect(value.origin, value.size)
        }

    open var center: CGPoint = CGPoint()
        get() {
            // Computed from frame on every read, so the stored field is never read back; frame
            // origin (10,20) and size 40x20 give (30,30).
            return CGPoint(frame.origin.x + frame.width / 2, frame.origin.y + frame.height / 2)
        }
        set(value) {
            // Converts the centre to a top-left origin: centre (100,50) with size 40x20 gives
            // (80,40).
            val transX = value.x - frame.size.width / 2
            val transY = value.y - frame.size.height / 2
            translationX = transX
            translationY = transY
            field = value
            // Assigning frame runs its setter, which sets x/y again with the parent's absolute
            // origin added, replacing the translation set just above.
            frame = CGRect(CGPoint(transX, transY), frame.size)
        }

    open var image: Bitmap? = null
        set(value) {
            field = value
            // Keeps the field and the shown bitmap in step; null clears the shown image.
            setImageBitmap(value)
        }

    override fun getImageMatrix(): Matrix {
        return this.mat
    }

    override fun setImageMatrix(matrix: Matrix) {
        // The copy goes into mat and the caller's matrix goes to the base class.
        this.mat = Matrix(matrix)
        super.setImageMatrix(matrix)
    }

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
     * Uses the application context from MyApp, so the view can be built without an Activity.
     */
    constructor() : super(MyApp.applicationContext) {
        init(MyApp.applicationContext)
    }

    constructor(context: Context, image: Bitmap) : this(context) {
        this.image = image
    }

    constructor(image: Bitmap) : this(MyApp.applicationContext, image)

    /**
     * Delegates through the (context, superView) constructor, so superLayout is set before the
     * image.
     */
    constructor(context: Context, image: Bitmap, superView: ViewGroup) : this(context, superView) {
        this.image = image
    }

    constructor(context: Context, superView: ViewGroup) : this(context) {
        this.superLayout = superView
    }

    /**
     * superLayout is set first; frame is then applied with no superview, so its origin is used as
     * the absolute position.
     */
    constructor(context: Context, frame: CGRect, superLayout: ViewGroup) : this(context) {
        this.superLayout = superLayout
        this.frame = frame
    }

    /**
     * Takes the same layout and parent as uiview, making this view its sibling; superLayout is
     * copied before superview, whose setter re-applies frame.
     */
    constructor(context: Context, uiview: UIView) : this(context) {
        superLayout = uiview.superLayout
        superview = uiview.superview
    }
    constructor(context: Context, uiimageview: UIImageView) : this(context) {
        superLayout = uiimageview.superLayout
        superview = uiimageview.superview
    }

    private fun init(context: Context) {
        // 背景色を透明に
        setBackground(GradientDrawable().apply {
            // Alpha 0 makes the blank drawable invisible; setBGShape later replaces this
            // background with bgShape.
            alpha = 0
        })
    }

    /**
     * Recursive: the first call (isNotFirstCalled false) returns only the ancestors' summed
     * origins, while each nested call also adds that ancestor's own frame origin. With a
     * grandparent at (10,10) that has no parent and a parent at (5,5), the grandparent returns
     * (10,10), the parent (15,15), and the child gets (15,15).
     */
    fun getSuperFrameOrigin(isNotFirstCalled: Boolean = false): CGPoint {
        var superOrigin: CGPoint = CGPoint()
        if (this.superUIImageView != null) {
            superOrigin = this.superUIImageView!!.getSuperFrameOrigin(true)
        } else if (this.superUIView != null) {
            val view = this.superUIView!!
            superOrigin = view.getSuperFrameOrigin(true)
        }
        if (isNotFirstCalled) {
            superOrigin = CGPoint(superOrigin.x + this.frame.origin.x, superOrigin.y + this.frame.origin.y)
        }
        return superOrigin
    }

    /**
     * Does nothing when this view has no superLayout. The subview is appended to the same flat
     * ViewGroup, so it draws above earlier children, and its superview is set first so its frame
     * is re-resolved against this view.
     */
    fun addSubview(uiView: UIView) {
        if (this.superLayout != null) {
            uiView.superview = this
            uiView.superLayout = superLayout

            superLayout?.addView(uiView)
        }
    }

    /**
     * Same rules as the UIView overload; the superview setter re-places the image view relative to
     * this view's absolute position.
     */
    fun addSubview(uiimageView: UIImageView) {
        if (this.superLayout != null) {
            uiimageView.superview = this
            uiimageView.superLayout = superLayout

            superLayout?.addView(uiimageView)
        }
    }

    fun addSubview(textObject: TextElementView) {
        if (this.superLayout != null) {
            textObject.superview = this
            textObject.superLayout = superLayout

            superLayout?.addView(textObject)
        }
    }

    fun reWrite() {
        // Has a visible effect only once setBGShape has installed bgShape as the background:
        // selected shows it fully, otherwise it is transparent.
        if (this.isSelected) {
            this.bgShape.alpha = 255
        } else {
            this.bgShape.alpha = 0
        }
    }

    fun setBGShape() {
        // Blue 1-pixel stroke and blue fill, hidden with alpha 0 until reWrite shows it for a
        // selected view.
        this.bgShape.setStroke(1, Color.BLUE)
        this.bgShape.setColor(Color.BLUE)
        this.bgShape.alpha = 0

        this.setBackground(this.bgShape)
    }

    fun removeFromSuperview() {
        // 先に子要素を消して行く
        if (this.superLayout != null) {
            // Subviews are found by scanning superLayout for views whose superview is this view,
            // since they are siblings, not children. They are gathered first and removed
            // afterwards, because removing inside the index loop would shift later children down
            // and skip some.
            val subs = ArrayList<UIView>()
            val subImageViews = ArrayList<UIImageView>()
            val subTextObjects = ArrayList<TextElementView>()
            var index = 0
            while (index < superLayout!!.childCount) {
                val view:View = superLayout!!.getChildAt(index)
                if (view is UIView){
                    if (view.superview == this) {
                        subs.add(view)
                    }
                } else if (view is UIImageView) {
                    if (view.superview == this) {
                        subImageViews.add(view)
                    }
                } else if (view is TextElementView) {
                    if (view.superview == this) {
                        subTextObjects.add(view)
                    }
                }
                index++
            }
            // UIView and UIImageView subviews remove their own subviews recursively; text elements
            // are removed directly.
            for (view in subs) {
                view.removeFromSuperview()
            }
            for (imageView in subImageViews) {
                imageView.removeFromSuperview()
            }
            for (textObject in subTextObjects) {
                superLayout?.removeView(textObject)
            }
        }
        // This view goes last, after its subviews; without a superLayout this call does nothing.
        superLayout?.removeView(this)
    }

    /**
     * The default pivot is this view's centre in the view's own coordinates. A pivotPoint that is
     * given must use the same coordinates.
     */
    fun getScaleAnimation(fromX: Float, toX: Float, fromY: Float, toY: Float,
                          endCallback: (() -> Unit)? = null,
                          pivotPoint: CGPoint? = null): ScaleAnimation {
        // 簡易実装のScaleAnimationを作って（大きくなったりするだけのモーション）
        // pivotの位置を指定する

        var pivotX: Float
        // Animation.ABSOLUTE makes the pivot a pixel offset from the view's left/top: a 200x100
        // frame gives the default pivot (100,50).
        var pivotY: Float
        if (pivotPoint != null) {
            pivotX = pivotPoint.x
            pivotY = pivotPoint.y
        } else {
            pivotX = this.frame.size.width/2
            pivotY = this.frame.size.height/2
        }

        // The returned animation is not started; the caller starts it on a view, and it leaves the
        // view's scaleX/scaleY properties and frame unchanged.
        val scaleAnimation = ScaleAnimation(
            // スケール倍率を設定
            fromX,
            toX,
            fromY,
            toY,
            Animation.ABSOLUTE,
            pivotX,
            Animation.ABSOLUTE,
            pivotY
        )
        // アニメーションさせる時間をミリ秒で設定
        scaleAnimation.duration = 200
        // 繰り返し回数を指定
        scaleAnimation.repeatCount = 0
        // アニメーションの終わった時点の状態を保持させる
        scaleAnimation.fillAfter = true
        // アニメーションのリスナー
        scaleAnimation.setAnimationListener(object : Animation.AnimationListener {
            // アニメーションの開始時の処理
            override fun onAnimationStart(animation: Animation?) { }
            // アニメーションの繰り返し時の処理
            override fun onAnimationRepeat(animation: Animation?) { }
            // アニメーションの終了時の処理
            override fun onAnimationEnd(animation: Animation?) {
                if (endCallback != null) {
                    endCallback()
                }
            }
        })
        return scaleAnimation
    }

    fun getGestureRecognizers(): ArrayList<UITapGestureRecognizer>? {
        return this.gestureRecognizers
    }
    /**
     * Sets the general list and makes that same list object the tap list, dropping swipe,
     * long-press and pan recognizers while keeping rotation ones; detectors already created stay
     * in place.
     */
    fun setGestureRecognizers(gestureRecognizers: ArrayList<UITapGestureRecognizer>?) {
        this.gestureRecognizers = gestureRecognizers
        this.tapGestureRecognizers = gestureRecognizers
        this.swipeGestureRecognizers = null
        this.longPressGestureRecognizers = null
        this.panGestureRecognizers = null
    }

    fun getTapGestureRecognizers(): ArrayList<UITapGestureRecognizer>? {
        return this.tapGestureRecognizers
    }
    /**
     * Replaces only the tap list, so it can stop being the same object as gestureRecognizers.
     */
    fun setTapGestureRecognizers(tapGestureRecognizers: ArrayList<UITapGestureRecognizer>?) {
        this.tapGestureRecognizers = tapGestureRecognizers
    }

    fun getSwipeGestureRecognizers(): ArrayList<UISwipeGestureRecognizer>? {
        return this.swipeGestureRecognizers
    }
    fun setSwipeGestureRecognizers(swipeGestureRecognizers: ArrayList<UISwipeGestureRecognizer>?) {
        this.swipeGestureRecognizers = swipeGestureRecognizers
    }

    fun getLongPressGestureRecognizers(): ArrayList<UILongPressGestureRecognizer>? {
        return this.longPressGestureRecognizers
    }
    fun setLongPressGestureRecognizers(longPressGestureRecognizers: ArrayList<UILongPressGestureRecognizer>?) {
        this.longPressGestureRecognizers = longPressGestureRecognizers
    }

    fun getPanGestureRecognizers(): ArrayList<UIPanGestureRecognizer>? {
        return this.panGestureRecognizers
    }
    fun setPanGestureRecognizers(panGestureRecognizers: ArrayList<UIPanGestureRecognizer>?) {
        this.panGestureRecognizers = panGestureRecognizers
    }
    fun getRotateGestureRecognizers(): ArrayList<UIRotateGestureRecognizer>? {
        return this.rotateGestureRecognizers
    }
    fun setRotateGestureRecognizers(rotateGestureRecognizers: ArrayList<UIRotateGestureRecognizer>?) {
        this.rotateGestureRecognizers = rotateGestureRecognizers
    }

    /**
     * The first recognizer of each family creates its detector from recog.activity, which must be
     * non-null. Inside each branch the smart cast makes the call resolve to the private overload
     * for that type, not back to this method. Any other type ends in fatalError.
     */
    fun addGestureRecognizer(recog: UIGestureRecognizer) {
        if (recog is UIRotateGestureRecognizer) {
            if (this.rotateGestureDetector == null) {
                setRotateGestureDetector(recog.activity!!)
            }
            this.addGestureRecognizer(recog)
        } else {
            if (this.gestureDetector == null) {
                setGestureDetector(recog.activity!!)
            }
            if (recog is UITapGestureRecognizer) {
                this.addGestureRecognizer(recog)
            } else if (recog is UISwipeGestureRecognizer) {
                this.addGestureRecognizer(recog)
            } else if (recog is UILongPressGestureRecognizer) {
                this.addGestureRecognizer(recog)
            } else if (recog is UIPanGestureRecognizer) {
                this.addGestureRecognizer(recog)
            } else {
                fatalError("未実装のGestureRecognizer:" + recog.javaClass.name)
            }
        }
    }

    /**
     * Each typed overload creates its list on first use and appends; adding the same recognizer
     * again keeps both entries.
     */
    private fun addGestureRecognizer(recogTap: UITapGestureRecognizer) {
        if (this.tapGestureRecognizers == null) {
            this.tapGestureRecognizers = ArrayList()
        }
        this.tapGestureRecognizers!!.add(recogTap)
    }
    private fun addGestureRecognizer(recogTap: UISwipeGestureRecognizer) {
        if (this.swipeGestureRecognizers == null) {
            this.swipeGestureRecognizers = ArrayList()
        }
        this.swipeGestureRecognizers!!.add(recogTap)
    }
    private fun addGestureRecognizer(recogTap: UILongPressGestureRecognizer) {
        if (this.longPressGestureRecognizers == null) {
            this.longPressGestureRecognizers = ArrayList()
        }
        this.longPressGestureRecognizers!!.add(recogTap)
    }
    private fun addGestureRecognizer(recogPan: UIPanGestureRecognizer) {
        if (this.panGestureRecognizers == null) {
            this.panGestureRecognizers = ArrayList()
        }
        this.panGestureRecognizers!!.add(recogPan)
    }
    private fun addGestureRecognizer(recogRotate: UIRotateGestureRecognizer) {
        if (this.rotateGestureRecognizers == null) {
            this.rotateGestureRecognizers = ArrayList()
        }
        this.rotateGestureRecognizers!!.add(recogRotate)
    }

    // GestureRecognizersからの処理
    internal fun onTap(event: MotionEvent): Boolean {
        // No tap list counts as handled; otherwise the first recognizer whose call returns true
        // ends the loop with true, and false means none accepted. onSingleTapUp ignores this
        // result.
        if (this.tapGestureRecognizers == null) {
            return true
        }
        for (recognizer in this.tapGestureRecognizers!!) {
            if (recognizer.call(this, event)) {
                return true
            }
        }
        return false
    }

    /**
     * Only recognizers registered for the given direction are tried, and the first that accepts
     * stops the loop. Once a list exists the result is false whether or not one accepted; only a
     * missing list gives true.
     */
    internal fun onSwipe(event: MotionEvent, direction: UISwipeGestureRecognizer.SwipeDirection): Boolean {
        if (this.swipeGestureRecognizers == null) {
            return true
        }
        for (recognizer in this.swipeGestureRecognizers!!) {
            if (direction == recognizer.direction && recognizer.call(this, event)) {
                break
            }
        }
        return false
    }

    /**
     * Stops at the first recognizer that accepts; returns true only when no list exists, and the
     * GestureDetector callback ignores the result.
     */
    internal fun onLongPress(event: MotionEvent): Boolean {
        if (this.longPressGestureRecognizers == null) {
            return true
        }
        for (recognizer in this.longPressGestureRecognizers!!) {
            if (recognizer.call(this, event)) {
                break
            }
        }
        return false
    }

    /**
     * event is the gesture's first (down) event and event_alt the current one; at ACTION_UP
     * onTouch passes the up event as both to end the pan.
     */
    internal fun onScroll(event: MotionEvent, event_alt: MotionEvent): Boolean {
        if (this.panGestureRecognizers == null) {
            return true
        }
        for (recognizer in this.panGestureRecognizers!!) {
            if (recognizer.call(this, event, event_alt)) {
                break
            }
        }
        return false
    }

    /**
     * ratio carries the detector's degrees; at ACTION_UP onTouch calls this with zeros while
     * mIsRotating is false, which recognizers get as the last argument.
     */
    private fun onRotate(ratio: Float, x: Float, y: Float): Boolean {
        if (this.rotateGestureRecognizers == null) {
            return true
        }
        for (recognizer in this.rotateGestureRecognizers!!) {
            if (recognizer.call(this, ratio, x, y, this.mIsRotating)) {
                break
            }
        }
        return false
    }
    // タッチイベントを各ジェスチャー検出器に渡す
    open fun onTouch(event: MotionEvent?): Boolean {
        // 指を離した時にスクロール・回転の終了を通知する
        if (event != null && event.actionMasked == MotionEvent.ACTION_UP) {
            // Flags are cleared before the final call, so recognizers reading mIsScrolling or
            // mIsRotating see the gesture as ended.
            if (this.mIsScrolling) {
                this.mIsScrolling = false
                this.onScroll(event, event)
            }
            if (this.mIsRotating) {
                this.mIsRotating = false
                this.onRotate(0f, 0f, 0f)
            }
        }
        // The rotation detector sees the event first; when it reports handled, the GestureDetector
        // does not get this event. event must be non-null once a detector exists.
        var handled = this.rotateGestureDetector?.onTouchEvent(event!!) ?: false
        if (handled) {
            return true
        }
        handled = this.gestureDetector?.onTouchEvent(event!!) ?: false
        if (handled) {
            return true
        }
        return false
    }

    /**
     * Routes GestureDetector callbacks to the dispatch methods above; the activity serves as the
     * detector's context.
     */
    private fun setGestureDetector(activity: Activity) {
        this.gestureDetector = GestureDetector(activity, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent) {
            }
            override fun onLongPress(e: MotionEvent) {
                this@UIImageView.onLongPress(e)
            }

            // Returning true for the down event makes onTouch report it handled, so the view keeps
            // getting the rest of the gesture.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
            // タップアップ時に呼ばれるメソッド
            override fun onSingleTapUp(event: MotionEvent): Boolean {
                // タップアップ処理
                this@UIImageView.onTap(event)

                // Reports the tap as consumed whatever onTap returned.
                return true
            }

            // スクロール時に呼ばれるメソッド
            override fun onScroll(arg0: MotionEvent?, event: MotionEvent, dx: Float, dy: Float): Boolean {
                // スクロールフラグをON
                this@UIImageView.mIsScrolling = true
                // スクロール処理
                this@UIImageView.onScroll(arg0!!, event)

                // Returns false, so onTouch reports scroll moves as unhandled.
                return false
            }

            // フリックされたときに呼ばれるメソッド
            override fun onFling(e1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                val event1 = e1!!
                try {
                    // A fling drifting vertically more than SWIPE_MAX_OFF_PATH is not a swipe;
                    // otherwise it needs over SWIPE_MIN_DISTANCE of horizontal travel and
                    // horizontal speed above SWIPE_THRESHOLD_VELOCITY. Travel toward larger x
                    // (down x 100, up x 300) is dispatched as SwipeDirection.left, toward smaller
                    // x as right, and the down event is passed on.
                    if (Math.abs(event1.y - event2.y) > CommonData.SWIPE_MAX_OFF_PATH) return false
                    if (event2.x - event1.x > CommonData.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > CommonData.SWIPE_THRESHOLD_VELOCITY) {
                        this@UIImageView.onSwipe(event1, UISwipeGestureRecognizer.SwipeDirection.left)
                        return true
                    } else if (event1.x - event2.x > CommonData.SWIPE_MIN_DISTANCE && Math.abs(velocityX) > CommonData.SWIPE_THRESHOLD_VELOCITY) {
                        this@UIImageView.onSwipe(event1, UISwipeGestureRecognizer.SwipeDirection.right)
                        return true
                    }
                } catch (e: Exception) {
                    // Exceptions thrown inside the swipe dispatch are logged and the fling is
                    // reported as unhandled.
                    CrashAnalysisUtils.logHandledException(e)
                }
                return false
            }
        })
    }
    /**
     * Rotation callbacks set mIsRotating and forward the degrees and focus point to the rotation
     * recognizers.
     */
    private fun setRotateGestureDetector(activity: Activity) {
        // 回転タッチイベントを追加
        this.rotateGestureDetector = RotateGestureDetector(object : RotateGestureDetector.SimpleOnRotateGestureListener() {

            override fun onRotate(degrees: Float, focusX: Float, focusY: Float): Boolean {
                Log.d("UIImageView", "rotate")
                // Set before dispatch so recognizers get true as their last argument during the
                // rotation.
                this@UIImageView.mIsRotating = true
                this@UIImageView.onRotate(degrees, focusX, focusY)
                return true
            }
        })
}
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Base ImageView handling runs first; if it consumes the event, for example because the
        // view is clickable, onTouch and the recognizers never see it.
        var handled = super.onTouchEvent(ev)
        if (handled) {
            return true
        }
        handled = this.onTouch(ev)
        if (handled) {
            return true
        }
        return false
    }
    /**
     * Skips layout only when width, height, x and y are all non-zero, so a view sitting at x=0 or
     * y=0 is laid out again on every call.
     */
    open fun initLayoutByFrame() {
        // 外から座標や画像を設定した時に、
        // frameの内容を強制的にレイアウトへ反映させるために呼ぶ
        if (this.width != 0 && this.height != 0 && this.x != 0.0f && this.y != 0.0f) {
            return
        }
        // Lays out at frame.origin, relative to the superview and without the parent offset the
        // frame setter adds: frame (10,20) size 100x50 gives layout(10,20,110,70).
        layout((this.frame.origin.x).toInt(), (this.frame.origin.y).toInt(),
                (this.frame.origin.x + this.frame.size.width).toInt(), (this.frame.origin.y + this.frame.size.height).toInt())
    }
    open fun recycleImage() {
        // Recycles the bitmap, then clears it through the image setter, which also removes it from
        // the view so a recycled bitmap is not drawn; callers must not use the old bitmap
        // afterwards.
        this.image?.let { it.recycle() }
        this.image = null
    }

    // 描画中だけ描画フィルタを差し替える
    override fun onDraw(canvas: Canvas) {
        val oldDrawFilter = canvas.drawFilter
        // Swapped in only for this view's own drawing and restored afterwards, so the canvas goes
        // back unchanged; it strips bitmap filtering, so scaled images are drawn without
        // smoothing.
        canvas.drawFilter = drawFilter
        super.onDraw(canvas)
        canvas.drawFilter = oldDrawFilter
    }
}
