/*
 * Image view that loads the bt_help drawable through Common.getBitmap in every constructor, so it
 * shows the help image whether built in code or inflated from layout attributes.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.util.AttributeSet
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.Common

/**
 * Each constructor repeats the same image call; a new constructor needs it too, or the view starts
 * blank.
 */
class HelpButton : UIImageView {

    constructor(context: Context) : super(context) {
        @Suppress("DEPRECATION")
        setImageBitmap(Common.getBitmap(context, R.drawable.bt_help))
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        @Suppress("DEPRECATION")
        setImageBitmap(Common.getBitmap(context, R.drawable.bt_help))
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        @Suppress("DEPRECATION")
        setImageBitmap(Common.getBitmap(context, R.drawable.bt_help))
    }
}
