package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Typeface

/**
 * A typeface with a point size; a named font is the file <name>.ttf in the app's assets.
 */
class UIFont private constructor(private val load: () -> Typeface?, val pointSize: Float) {
    companion object {
        const val systemFontSize = 17F
    }

    val typeface: Typeface? by lazy(load)

    constructor(typeface: Typeface?, size: Float) : this({ typeface }, size)

    constructor(name: String, size: Float) : this({ Typeface.createFromAsset(MyApp.applicationContext.assets, "$name.ttf") }, size)

    fun withSize(size: Float): UIFont = UIFont(typeface, size)
}
