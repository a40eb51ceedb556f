/*
 * Image view that shows the app_icon drawable from the moment it is built, whichever of its three
 * constructors runs, by passing the bitmap from Common.getBitmap to setImageBitmap.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.util.AttributeSet
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.Common

/**
 * Each constructor makes the same image call, so the view shows the icon the same way whether it
 * is created in code or inflated from layout attributes.
 */
class DigipriLogoImageView : UIImageView {

    constructor(context: Context) : super(context) {
        @Suppress("DEPRECATION")
        setImageBitmap(Common.getBitmap(context, R.drawable.app_icon))
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        @Suppress("DEPRECATION")
        setImageBitmap(Common.getBitmap(context, R.drawable.app_icon))
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        @Suppress("DEPRECATION")
        setImageBitmap(Common.getBitmap(context, R.drawable.app_icon))
    }
}
