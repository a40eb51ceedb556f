/*
 * Provides an image view whose image property is backed by a CachedBitmap. Assigning an image
 * writes it to a cache file, and reading the property decodes that file again. The constructors
 * take a context, a parent layout, a superview or a frame. Those given a bitmap pass it to
 * setImageBitmap rather than to the image property.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.ViewGroup

import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UIView

// キャッシュから遅延でビューに設定されたビットマップを保持する
class CachedUIImageView: UIImageView {
    var cachedImage: CachedBitmap? = null

    /**
     * When no context is given, MyApp.applicationContext is used.
     */
    constructor(): super(MyApp.applicationContext) {init(MyApp.applicationContext)}
    constructor(context: Context) : super(context) {init(context)}
    constructor(context: Context, attrs:AttributeSet?) : super(context, attrs) {init(context)}
    constructor(context: Context, attrs:AttributeSet?, defStyleAttr:Int) : super(context, attrs,defStyleAttr) {init(context)}

    constructor(context: Context, image: Bitmap): this(context) {
        this.setImageBitmap(image)
    }
    constructor(image: Bitmap): this(MyApp.applicationContext, image)

    constructor(context: Context, image: Bitmap, superView:ViewGroup): this(context, superView) {
        this.setImageBitmap(image)
    }

    constructor(context: Context, superView: ViewGroup): this(context) {
        this.superLayout = superView
    }

    constructor(context: Context, frame: CGRect, superLayout: ViewGroup): this(context){
        this.superLayout = superLayout
        this.frame = frame
    }

    constructor(context: Context, uiview: UIView): this(context) {
        this.superLayout = uiview.superLayout
        this.superview = uiview.superview
    }

    constructor(context: Context, uiimageview: UIImageView) : this(context) {
        this.superLayout = uiimageview.superLayout
        this.superview = uiimageview.superview
    }



    private fun init(context: Context) {

    }

    override var image: Bitmap?
    get() {
        // Each get decodes the cached file again and returns a new bitmap; it is null only when
        // cachedImage is null.
        return this.cachedImage?.getBitmap()
    }
    set(value) {
        val bitmap = value
        if(bitmap != null) {
            // Each non-null assignment writes a new cache file, and CachedBitmap recycles the
            // bitmap passed in, so the caller should not draw it afterwards.
            cachedImage = CachedBitmap(bitmap)
        } else {
            cachedImage = null
        }
    }

}
