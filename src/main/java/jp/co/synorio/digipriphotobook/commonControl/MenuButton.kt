/*
 * Shows a fixed menu icon by setting the same bitmap from Common.getBitmap in every constructor,
 * so the icon appears whichever constructor is used.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.util.AttributeSet

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.Common

class MenuButton : UIImageView {
    constructor(context: Context) : super(context) {
        setImageBitmap(Common.getBitmap(context, R.drawable.bt_menu))
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setImageBitmap(Common.getBitmap(context, R.drawable.bt_menu))
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setImageBitmap(Common.getBitmap(context, R.drawable.bt_menu))
    }
}
