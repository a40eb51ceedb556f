/*
 * A page element that shows editable text in an Android text view while keeping an iOS-style frame
 * (origin plus size). The frame is turned into layout params and into an absolute x/y found by
 * adding up the origins of the parent views. The font, the color and a small/medium/large size
 * choice are held as three identifiers plus a table of sizes. Changing any identifier after its
 * first assignment runs fontReload, which reapplies the text size, typeface and color. The view
 * can be built from a TextElementData, cloned, or turned into a textElementsElem model. Taps and
 * long presses go through a GestureDetector, created on first use, to the recognizers registered
 * with addGestureRecognizer.
 */
package jp.co.synorio.digipriphotobook.userData

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import jp.co.synorio.digipriphotobook.UIGestureRecognizer
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UILongPressGestureRecognizer
import jp.co.synorio.digipriphotobook.UITapGestureRecognizer
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.call
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.UIFont
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.fixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.getFixedFont
import jp.co.synorio.digipriphotobook.commonUtil.getFontName
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.systemBlue
import jp.co.synorio.digipriphotobook.commonUtil.systemFont
import jp.co.synorio.digipriphotobook.model.textElementsElem
import org.parceler.Parcel

class TextElementView : CustomTextView, ElementOnPage {
    /**
     * Builds a blank element. The identifier setters below skip fontReload because their fields
     * are still null, so nothing reads fixedFontSizeValue before it is set. The explicit
     * fontReload near the end applies them all.
     */
    private constructor(
        index: Int,
        frame: CGRect,
        pagePosition: PageSideType,
        /*こんな書き方で良いのか？*/
        fontSizeL:Float = 0F,fontSizeM:Float = 18F, fontSizeS:Float = 0F,
        textColorIdentifier: FixedTextColor = FixedTextColor.black,
        fontIdentifier: FixedFont = FixedFont.normal

    ) : super(MyApp.applicationContext) {

        this.setText("テキスト")
        this.textAlignment = left
        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        this.fontSize = FontSizeType.medium
        this.fontIdentifier = fontIdentifier
        this.textColorIdentifier = textColorIdentifier

        this.textIndex = index
        this.pagePosition = pagePosition

        // sizeToFit never shrinks the element below this size, which is the frame size at
        // creation.
        this.minSize = frame.size

        // あんまり入れ込んでいいものか・・・
        this.fixedFontSizeValue =
            FixedFontSizeValueObject(fontSizeL, fontSizeM, fontSizeS)

        // The color must be set before the width. The width setter always calls
        // loadDashedBorderLine, which dereferences dashedBorderColor with `!!`.
        dashedBorderColor = Color.valueOf(systemBlue)
        dashedBorderWidth = 0F

        // This is the first frame assignment, so the setter only stores a copy; it does no layout.
        this.frame = frame
        this.setText("")                    //←icon代わりの空テキストボックス

        this.textAlignment = NSTextAlignment.left.value
        fontReload()
        init()

    }

    /**
     * Restores an element from saved data. As in the private constructor, the identifier setters
     * do not reload here. The fontReload at the end sets the color from textColorIdentifier, which
     * replaces data.textColor.
     */
    constructor(data: TextElementData) : super(MyApp.applicationContext) {
        this.textIndex = data.textIndex
        this.pagePosition = data.pagePosition
        this.fontSize = data.fontSize
        // Builds a new size table from the three saved values rather than keeping the data's
        // instance.
        this.fixedFontSizeValue = FixedFontSizeValueObject(
            data.fixedFontSizeValue.large,
            data.fixedFontSizeValue.medium,
            data.fixedFontSizeValue.small
        )
        this.textColorIdentifier = data.textColorIdentifier
        this.fontIdentifier = data.fontIdentifier
        this.isDefaultText = data.isDefaultText
        this.minSize = data.minSize

        dashedBorderColor = Color.valueOf(systemBlue)
        dashedBorderWidth = 0F

        this.frame = data.frame
        // The frame is already stored, so setting rotation reassigns it. That is the first
        // assignment that lays the view out, and it uses the restored rotation.
        this.rotation = data.rotation
        this.setText(data.text)
        this.setTextColor(data.textColor)
        this.setTextAlignment(data.textAlignment)
        this.getTextAlignment()
        fontReload()

        init()
    }

    private fun init() {
    }

    override val elementType: ElementType
        get() = ElementType.text

    override fun getText(): String {
        val text = super.getText()
        // Returns an empty string when the view has no text.
        return text?.toString() ?: ""
    }

    fun setText(value: String) {
        // The cast makes the call reach TextView's setText(CharSequence) instead of calling this
        // String overload again.
        this.setText(value as CharSequence)
    }

    var textIndex: Int

    override var pagePosition: PageSideType

    var minSize: CGSize

    /**
     * Null until the first frame assignment. The frame getter throws before then.
     */
    private var frameValue: CGRect? = null

    /**
     * rotation : 0 or 90 (landscape or portrait)
     *
     * frame: textの大きさ
    */
    override fun setRotation(rotation: Float) {
        // Only 0 and 90 are accepted; any other angle throws IllegalArgumentException.
        if (!(rotation == 90f || rotation == 0f)) {
            throw IllegalArgumentException("rotationは90,0以外の値を想定していません")
        }

        super.setRotation(rotation)
        // Reruns the frame setter so the layout width and height match the new rotation.
        frame = frame
    }

    /**
     * From the second assignment on, the size goes into the layout params, swapped at 90 degrees.
     * For example, a 200x50 frame gives a 50-wide, 200-high layout. Position is the parents'
     * summed origin plus the frame origin: parents at (10,20) and origin (5,5) put the view at
     * x=15, y=25.
     */
    override var frame: CGRect
        get() = frameValue!! //TODO: こんなやり方でいいのか？「nullの可能性は否定できない」
        set(value) {
            // 初回は値を保持するだけでレイアウトしない
            if (frameValue == null) {
                frameValue = value.copy()
                return
            }

            // Called with the default false, so this is only the sum of the ancestors' origins,
            // without this view's own origin.
            val orig = getSuperFrameOrigin()
            val x = orig.x
            val y = orig.y

            val lp = this.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (mRotation.toInt() == 90) {
                lp.width = value.size.height.toInt()
                lp.height = value.size.width.toInt()
            } else {
                lp.width = value.size.width.toInt()
                lp.height = value.size.height.toInt()
            }
            this.layoutParams = lp
            frameValue = value.copy()
            // Reapplies the current rotation through the superclass, which skips the override and
            // its frame reassignment.
            super.setRotation(mRotation)
            setX(x + value.origin.x)
            setY(y + value.origin.y)

            // The border background is redrawn after every layout.
            loadDashedBorderLine()
        }

    // superViewのorigin（親、親の親なども含めて）
    fun getSuperFrameOrigin(isNotFirstCalled: Boolean=false): CGPoint {
        var orig = CGPoint()
        val procGet = {
            orig = this.superUIImageView!!.getSuperFrameOrigin(true)
        }
        val procPut = {
            orig = this.superUIView!!.getSuperFrameOrigin(true)
        }

        if(this.superUIImageView!=null) {
            procGet()
        } else if(this.superUIView!=null) {
            procPut()
        }

        if(isNotFirstCalled) {
            return CGPoint(x = orig.x + this.frame.origin.x, y = orig.y + this.frame.origin.y)
        } else {
            return orig
        }
    }

    /**
     * Makes a new view with the same index, frame, page side and size table. It then copies the
     * identifiers, text, alignment and rotation. The copy's identifiers already have values, so
     * each assignment there triggers fontReload.
     */
    fun clone(): TextElementView {
        val cpy = TextElementView(
            textIndex,
            this.frame,
            this.pagePosition,
            fixedFontSizeValue.large,
            fixedFontSizeValue.medium,
            fixedFontSizeValue.small
        )

        cpy.dashedBorderWidth = this.dashedBorderWidth
        cpy.fontSize = this.fontSize
        cpy.textColorIdentifier = this.textColorIdentifier
        cpy.fontIdentifier = this.fontIdentifier
        cpy.isDefaultText = this.isDefaultText

        cpy.textAlignment = this.textAlignment
        cpy.setText(this.getText())

        // Setting rotation after construction reassigns the copy's frame, which is what lays the
        // copy out.
        cpy.rotation = this.rotation
        // Color and typeface are copied last, so they replace whatever fontReload applied from the
        // identifiers.
        cpy.setTextColor(this.getCurrentTextColor())
        cpy.setTypeface(this.getTypeface())
        return cpy
    }

    /**
     * Replaces the background with a rectangle stroked in 5 px dashes and 3 px gaps. A width of 0
     * draws no visible line. dashedBorderColor must be non-null.
     */
    fun loadDashedBorderLine() {
        // 点線の枠線を引く
        val drawable = GradientDrawable()
        drawable.mutate()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = 0F
        drawable.setStroke(this.dashedBorderWidth.toInt(), this.dashedBorderColor!!.toArgb(), 5F, 3F)

        this.background = drawable
    }
    fun removeDashedBorderLine() {
        // Redraws with the current width, so the line disappears only when dashedBorderWidth is 0.
        loadDashedBorderLine()
    }

    /**
     * The first assignment only stores the value; later assignments call fontReload.
     * textColorIdentifier and fontIdentifier below follow the same rule.
     */
    var fontSize: FontSizeType? = null
        set(value){
            val isIni = (field != null)
            field = value
            if(isIni)fontReload()
        }

    var textColorIdentifier: FixedTextColor? = null
        set(value){
            val isIni = (field != null)
            field = value
            if(isIni)fontReload()
        }

    var fontIdentifier: FixedFont? = null
        set(value){
            val isIni = (field != null)
            field = value
            if(isIni)fontReload()
        }

    var isDefaultText: Boolean = true

    /**
     * Picks the size from the table, with null falling back to medium. For example, large with a
     * table of (24,18,12) gives 24. It throws if fontIdentifier or textColorIdentifier is null, or
     * if getFixedFont returns null.
     */
    fun fontReload() {
        val myTextSize: Float = when (this.fontSize) {
            FontSizeType.large -> this.fixedFontSizeValue.large
            FontSizeType.medium -> this.fixedFontSizeValue.medium
            FontSizeType.small -> this.fixedFontSizeValue.small
            else -> this.fixedFontSizeValue.medium
        }

        font = getFixedFont(fontIdentifier!!)!!.withSize(myTextSize)

        this.setTextColor(fixedTextColor(textColorIdentifier!!))
    }

    /**
     * Assigning a font pushes its point size through the setTextSize override and applies its
     * typeface.
     */
    var font: UIFont = systemFont
        set(value) {
            field = value
            setTextSize(value.pointSize)
            setTypeface(value.typeface)
        }

    /**
     * Must be assigned before any fontReload, since fontReload reads it.
     */
    var fixedFontSizeValue: FixedFontSizeValueObject

    /**
     * Fits the frame to the text, but never below minSize in either dimension. For example,
     * minSize 100x40 and a fitted 60x50 give 100x50.
     */
    fun sizeToFit() {
        // Changes the stored rectangle in place without going through the frame setter, so the
        // measurement starts from a zero size.
        this.frame.size = CGSize.zero

        val fitSize = Common.getTextFitSize(this, true)
        val width = if(fitSize.width < minSize.width) { minSize.width } else { null }
        val height = if(fitSize.height < minSize.height) { minSize.height } else { null }
        val size = CGSize(width = width ?: fitSize.width, height = height ?: fitSize.height)
        // Assigning a new rectangle runs the setter, which applies the fitted size to the layout.
        this.frame = CGRect(this.frame.origin, size)
    }
    private fun applyTransform() {
        TODO("androidのTextViewのmatrixは再設定不可？rotationをそのまま使えばよいので恐らく不要")
    }

    /**
     * Keeps the size before density scaling. setTextSize(18) on a density-2 screen renders 36 px,
     * but getTextSize still returns 18.
     */
    var innerTextSize = 18f
    override fun setTextSize(suu: Float) {
        innerTextSize = suu
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, suu * context.resources.displayMetrics.density)
    }
    override fun getTextSize(): Float {
        return innerTextSize
    }

    fun removeFromSuperView() {
        // Does nothing unless superLayout was set.
        superLayout?.removeView(this)
    }

    val fontAscender: Float
        get() = -1 * getPaint().ascent()

    fun setTextAlignment(textAlignment: NSTextAlignment) {
        super.setTextAlignment(textAlignment.value)
    }

    /**
     * Rotation is saved as a flag that is true only at 90 degrees. It throws if any identifier is
     * null or if the current alignment has no NSTextAlignment match.
     */
    fun toDataModel(): textElementsElem {
        val elem = textElementsElem(textIndex, this.rotation == 90F)
        elem.fontSize = fontSize!!.rawValue
        elem.textColorIdentifier = textColorIdentifier!!.rawValue
        elem.fontIdentifier = getFontName(fontIdentifier!!)
        elem.textString = this.getText().toString()
        elem.textAlignment = Common.NSTextAlignmentToString(getNSTextAlignment(this.textAlignment)!!)
        elem.pagePosition = pagePosition.rawValue
        return elem
    }

    /**
     * Lays the view out directly from the frame. Width and height are swapped at 90 degrees. At 0
     * degrees the size is read from layoutParams.
     */
    fun initLayoutByFrame() {
        // レイアウト済みなら何もしない
        if (width != 0 && height != 0) {
            if (x != 0F && y != 0F) {
                return
            }
        }
        if (Math.abs(this.rotation.toInt() % 180) == 90) {
            layout(
                frame.origin.x.toInt(),
                frame.origin.y.toInt(),
                (frame.origin.x + frame.size.height).toInt(),
                (frame.origin.y + frame.size.width).toInt()
            )
        } else {
            val width = layoutParams.width
            val height = layoutParams.height
            layout(
                frame.origin.x.toInt(),
                frame.origin.y.toInt(),
                (frame.origin.x + width).toInt(),
                (frame.origin.y + height).toInt()
            )
        }
    }

    /**
     * The private no-argument constructor lets the Parcelable wrapper create an empty instance and
     * then set the three fields by name.
     */
    @Parcel
    data class FixedFontSizeValueObject(var large: Float, var medium: Float, var small: Float) {
        private constructor() : this (0F, 0F, 0F)
    }

    /**
     * The first assignment only stores the color; later changes redraw the border.
     */
    var dashedBorderColor: Color? = null
        set(value) {
            val isIni = (field != null)
            field = value
            if (isIni) loadDashedBorderLine()
        }
    /**
     * Every assignment redraws the border, which needs dashedBorderColor to be set already.
     */
    var dashedBorderWidth: Float = 0F
        set(value) {
            field = value
            loadDashedBorderLine()
        }

    var superLayout: ViewGroup? = null
    private var superUIImageView: UIImageView? = null
    private var superUIView: UIView? = null
    /**
     * Keeps a typed reference for getSuperFrameOrigin. Any other view type leaves both references
     * null. Reassigning the frame moves the view relative to its new parent.
     */
    var superview: View? = null
        set(value) {
            field = value
            superUIImageView = null
            superUIView = null
            if (value is UIImageView) {
                superUIImageView = value
            } else if (value is UIView) {
                superUIView = value
            }
            this.frame = this.frame
        }
    var mIsScrolling: Boolean = false

    // 代入されたリストは保持せず、登録済みの認識器を破棄する
    var gestureRecognizers: ArrayList<UITapGestureRecognizer>? = null
        set(value) {
            tapGestureRecognizers = null
            longPressGestureRecognizers = null
        }
    var tapGestureRecognizers: ArrayList<UITapGestureRecognizer>? = null
    var longPressGestureRecognizers: ArrayList<UILongPressGestureRecognizer>? = null
    var gestureDetector: GestureDetector? = null

    /**
     * The detector is created on the first registration, from the recognizer's activity, which
     * must be non-null. Unsupported recognizer types go to fatalError.
     */
    fun addGestureRecognizer(recog: UIGestureRecognizer) {
        if (gestureDetector == null) {
            setGestureDetector(recog.activity!!)
        }
        if (recog is UITapGestureRecognizer) {
            // The smart cast selects the private typed overload instead of recursing into this
            // method.
            addGestureRecognizer(recog)
        } else if (recog is UILongPressGestureRecognizer) {
            addGestureRecognizer(recog)
        } else {
            fatalError("未実装のGestureRecognizer:" + recog.javaClass.name)
        }
    }

    /**
     * Creates the tap list on first use.
     */
    private fun addGestureRecognizer(recogTap: UITapGestureRecognizer) {
        var tapGestureRecognizers = this.tapGestureRecognizers
        if (tapGestureRecognizers == null) {
            tapGestureRecognizers = ArrayList()
            this.tapGestureRecognizers = tapGestureRecognizers
        }
        tapGestureRecognizers.add(recogTap)
    }

    private fun addGestureRecognizer(recogTap: UILongPressGestureRecognizer) {
        var longPressGestureRecognizers = this.longPressGestureRecognizers
        if (longPressGestureRecognizers == null) {
            longPressGestureRecognizers = ArrayList()
            this.longPressGestureRecognizers = longPressGestureRecognizers
        }
        longPressGestureRecognizers.add(recogTap)
    }

    private fun onTap(event: MotionEvent): Boolean {
        // With no tap recognizers the tap counts as handled. Otherwise it stops at the first
        // recognizer whose call returns true.
        val tapGestureRecognizers = this.tapGestureRecognizers ?: return true
        for (recognizer in tapGestureRecognizers) {
            if (recognizer.call(this, event)) {
                return true
            }
        }
        return false
    }

    // 最初に処理した認識器で打ち切る
    private fun onLongPress(event: MotionEvent): Boolean {
        // With no list it returns true; after the loop it returns false either way. The gesture
        // listener ignores this result.
        val longPressGestureRecognizers = this.longPressGestureRecognizers ?: return true
        for (recognizer in longPressGestureRecognizers) {
            if (recognizer.call(this, event)) {
                break
            }
        }
        return false
    }

    fun onTouch(event: MotionEvent): Boolean {
        // Returns false when no detector has been created.
        if (gestureDetector?.onTouchEvent(event) ?: false) {
            return true
        }
        return false
    }

    /**
     * onDown returns true so the detector keeps receiving the gesture and can report single taps
     * and long presses. onSingleTapUp reports the tap as handled whatever onTap returns. Flings
     * and scrolls are not consumed.
     */
    private fun setGestureDetector(activity: Activity) {
        val view = this
        val onGestureListener = object : GestureDetector.OnGestureListener {
            override fun onLongPress(e: MotionEvent) {
                view.onLongPress(e)
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                this@TextElementView.onTap(e)
                return true
            }

            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onFling(event1: MotionEvent, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                return false
            }

            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                return false
            }

            override fun onShowPress(e: MotionEvent) {
            }
        }
        gestureDetector = GestureDetector(activity, onGestureListener)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The text view handles the event first; the gesture detector sees it only when the
        // superclass does not consume it.
        if (super.onTouchEvent(event)) {
            return true
        }
        return onTouch(event)
    }

    fun setDashedBorderLine() {
    }

    fun updateDashedBorderLine() {
    }

    companion object {
        /**
         * These are companion values shared by every instance, not set per view.
         */
        var letterSpacing = 0.0075f
        var lineSpacingMult = 1.1f
        var lineSpacingAdd = 1f
    }
}
