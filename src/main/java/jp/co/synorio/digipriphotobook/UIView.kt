/*
 * A View that mimics a nested view hierarchy while every view sits flat in one shared ViewGroup,
 * superLayout. Each view keeps a logical superview, and its frame origin is relative to that
 * superview. The frame setter adds the summed origins of the superview chain to place the view in
 * layout coordinates. addSubview hands this view's superLayout to the child and links the two, and
 * removeFromSuperview recursively takes out logical children before removing the view itself.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import jp.co.synorio.digipriphotobook.commonUtil.CALayer
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.userData.TextElementView

open class UIView : View {

    constructor(context: Context): super(context) {
        init(context)

    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)  {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)  {
        init(context)
    }

    constructor(context: Context, superLayout: ViewGroup): super(context) {
        this.superLayout = superLayout
        init(context)
    }

    constructor(context: Context, uiimageview: UIImageView): super(context) {
        superLayout = uiimageview.superLayout
        superview = uiimageview.superview
        init(context)
    }

    constructor(context: Context, uiview: UIView): super(context) {
        superLayout = uiview.superLayout
        superview = uiview.superview
        init(context)
    }

    constructor(): this(MyApp.applicationContext)  {
        init(MyApp.applicationContext)
    }

    private fun init(context: Context) {

    }

    /**
     * Typed caches of superview used to walk the origin chain; at most one is non-null, and both
     * stay null for any other View type, which ends the chain there.
     */
    private var superUIImageView: UIImageView? = null
    private var superUIView: UIView? = null

    var superview : View? = null
        set(value) {
            field = value
            superUIImageView = null
            superUIView = null
            if (field is UIImageView) {
                superUIImageView = value as UIImageView
                superUIView = null
            } else if (field is UIView) {
                superUIImageView = null
                superUIView = value as UIView
            }

            // Reassigning frame reruns its setter, so x and y are recomputed against the new
            // superview chain.
            frame = frame
        }

    var layer: CALayer = CALayer()
    var frame: CGRect = CGRect()
        set(value) {
            // Example: a superview chain origin of (10, 20) and a frame origin of (5, 5) give x =
            // 15 and y = 25.
            val _superOrigin = getSuperFrameOrigin()
            x =  _superOrigin.x + value.origin.x
            y =  _superOrigin.y + value.origin.y
            field = value.copy()
        }
    /**
     * The getter ignores the stored field and always reports origin zero with the current laid-out
     * pixel size; the setter moves x and y with no superview offset.
     */
    var bounds: CGRect = CGRect()
        get() = CGRect(CGPoint(), CGSize((right - left).toFloat(), (bottom - top).toFloat()))
        set(value) {
            x = value.origin.x
            y = value.origin.y
            // The size values are applied as pixel dimensions, matching the getter.
            right = left + value.size.width.toInt()
            bottom = top + value.size.height.toInt()
            field = CGRect(value.origin, value.size)
        }

    /**
     * Setting center changes only translation: width 100 and center x 200 give translationX 150.
     */
    var center: CGPoint = CGPoint()
        get() = CGPoint(x + width / 2, y + height / 2)
        set(value) {
            translationX = value.x - width / 2f
            translationY = value.y - height / 2f
            field = value
        }

    // Sums the frame origins along the superview chain
    fun getSuperFrameOrigin(isNotFirstCalled: Boolean = false): CGPoint {
        var ret = CGPoint()
        if (superUIImageView != null) {
            ret = superUIImageView!!.getSuperFrameOrigin(true)
        } else  if (superUIView != null) {
            ret = superUIView!!.getSuperFrameOrigin(true)
        }
        // The first call skips this view's own frame, so it returns only the ancestors' summed
        // origins; each recursive call adds that ancestor's frame origin.
        if (isNotFirstCalled) {
            return CGPoint(frame.origin.x + ret.x, frame.origin.y + ret.y)
        }
        return ret
    }

    /**
     * Every subview is added directly to this layout; addSubview does nothing while it is null.
     */
    var superLayout: ViewGroup? = null
    fun addSubview(uiView : UIView) {
        if (superLayout == null) return
        // Setting superview reapplies the child's frame against this view's chain.
        uiView.superview = this
        uiView.superLayout = superLayout
        superLayout?.addView(uiView)
    }
    fun addSubview(uiimageView : UIImageView) {
        if (superLayout == null) return
        uiimageView.superview = this
        uiimageView.superLayout = superLayout
        superLayout?.addView(uiimageView)
    }
    fun addSubview(textObject : TextElementView) {
        if (superLayout == null) return
        textObject.superview = this
        textObject.superLayout = superLayout
        superLayout?.addView(textObject)
    }

    fun removeFromSuperview() {
        if (superLayout != null) {
            // Children are collected first and removed afterwards, so removals do not disturb the
            // index loop over childCount.
            val childUIViewList = ArrayList<UIView>()
            val childImageViewList = ArrayList<UIImageView>()
            val childTextObjectList = ArrayList<TextElementView>()
            for (i in 0 until superLayout!!.childCount) {
                val _v = superLayout!!.getChildAt(i)
                if (_v is UIView) {
                    if (_v.superview == this) {
                        childUIViewList.add(_v as UIView)
                    }
                } else if (_v is UIImageView) {
                    if (_v.superview == this) {
                        childImageViewList.add(_v as UIImageView)
                    }
                } else if (_v is TextElementView) {
                    if (_v.superview == this) {
                        childTextObjectList.add(_v as TextElementView)
                    }
                }
            }
            // Nested views recurse so that their own logical children leave the layout too; text
            // elements are removed directly.
            for (_uiview in childUIViewList) {
                _uiview.removeFromSuperview()
            }
            for (_imageView in childImageViewList) {
                _imageView.removeFromSuperview()
            }
            for (_textObject in childTextObjectList) {
                superLayout?.removeView(_textObject)
            }
        }
        // Runs even when superLayout is null, where the safe call makes it a no-op.
        superLayout?.removeView(this)
    }
}
