/*
 * Holds the fixed text color palette and the fixed font set, plus helpers that find an entry by
 * index, id, enum or display name. Color lookups index the filtered list directly. Font lookups
 * return null, or a supplied default, when nothing matches. All name-based font helpers go through
 * getFontInfoByName, so they share its order: name first, then fullName.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Typeface

/**
 * Indexes run 0 to 11 in list order, so each entry's index equals its position. Each id is the
 * string compared against FixedTextColor.rawValue in fixedTextColor(withEnum).
 */
val fixedTextColorList: List<ColorListStruct> = listOf<ColorListStruct>(ColorListStruct(0, "black", UIColor("#231815"), FixedTextColor.black),
        ColorListStruct(1, "gray", UIColor("#727171"), FixedTextColor.gray),
        ColorListStruct(2, "brown", UIColor("#45342C"), FixedTextColor.brown),
        ColorListStruct(3, "white", UIColor("#FFFFFF"), FixedTextColor.white),
        ColorListStruct(4, "pink", UIColor("#F09495"), FixedTextColor.pink),
        ColorListStruct(5, "red", UIColor("#EB6363"), FixedTextColor.red),
        ColorListStruct(6, "orange", UIColor("#F2974D"), FixedTextColor.orange),
        ColorListStruct(7, "yellowgreen", UIColor("#8AB15D"), FixedTextColor.yellowgreen),
        ColorListStruct(8, "green", UIColor("#349363"), FixedTextColor.green),
        ColorListStruct(9, "paleblue", UIColor("#6EAFAB"), FixedTextColor.paleblue),
        ColorListStruct(10, "blue", UIColor("#3B5191"), FixedTextColor.blue),
        ColorListStruct(11, "purple", UIColor("#B1719F"), FixedTextColor.purple))

/**
 * Each entry holds an id, a short name, a full name, an enum and a 20pt font. For the normal
 * entry, name and fullName are the same string, so either lookup pass finds it.
 */
val fixedFontList: List<FontListStruct> = listOf<FontListStruct>(FontListStruct("normal","標準フォント","標準フォント", FixedFont.normal, systemFont(20F)),
        FontListStruct("marugo","丸ゴシック","秀英丸ゴシック StdN B", FixedFont.marugo, UIFont("ShueiMGoStd-B", 20F)),
        FontListStruct("mincho","明朝","UD黎ミン Pro M", FixedFont.mincho, UIFont("UDReiminPro-Medium", 20F)),
        FontListStruct("marufo","丸フォーク","丸フォーク Pro M", FixedFont.marufo, UIFont("MaruFoPro-Medium", 20F)),
        FontListStruct("cinema","シネマレター","シネマレター Std L", FixedFont.cinema, UIFont("CinemaLetterStd-Light", 20F)))

val diskSpaceMultiplier = 3.0
val maxPhotoBooks = 10

val minDiskSpace = 0.0 * (1024.0 * 1024.0)

/**
 * These shared fonts use the platform default size; the functions below build new instances at a
 * chosen size.
 */
val systemFont: UIFont = UIFont(Typeface.DEFAULT, UIFont.systemFontSize)
val boldSystemFont: UIFont = UIFont(Typeface.DEFAULT_BOLD, UIFont.systemFontSize)
fun systemFont(ofSize: Float): UIFont {
    return UIFont(Typeface.DEFAULT, ofSize)
}
fun boldSystemFont(ofSize: Float): UIFont {
    return UIFont(Typeface.DEFAULT_BOLD, ofSize)
}

/**
 * Takes the first entry whose index matches. An index outside 0..11, e.g. 12, leaves the filter
 * empty and [0] throws.
 */
fun fixedTextColor(withIndex: Int): Int {
    return fixedTextColorList.filter({ it.getIndex() == withIndex })[0].getColor()
}

/**
 * Same lookup by id string, such as "red"; an unknown id throws the same way.
 */
fun fixedTextColor(withIdentifier: String): Int {
    return fixedTextColorList.filter({ it.getId() == withIdentifier })[0].getColor()
}

fun fixedTextColor(withEnum: FixedTextColor): Int {
    return fixedTextColorList.filter({it.getId() == withEnum.rawValue})[0].getColor()
}

/**
 * Unlike the color lookups, this returns null instead of throwing when no id matches.
 */
fun getFixedFont(withIdentifier: String): UIFont? {
    return fixedFontList.filter({it.id == withIdentifier}).firstOrNull()?.font
}

/**
 * システムフォントの場合は name で登録済みのものを使用する
 */
fun getFixedFontByName(name: String): UIFont? {
    return getFontInfoByName(name)?.font
}

/**
 * フォント名からfixedFontを判定する
 * システムフォントの場合は name で登録済みのものを使用する
 */
fun getFixedFontEnumByName(name: String): FixedFont? {
    return getFontInfoByName(name)?.fixedFont
}

fun getFixedFont(withEnum: FixedFont): UIFont? {
    return fixedFontList.filter({it.fixedFont == withEnum}).firstOrNull()?.font
}


fun getFontName(withEnum: FixedFont): String? {
    return fixedFontList.filter({it.fixedFont == withEnum}).firstOrNull()?.fullName
}


/**
 * Example: "明朝" matches the mincho entry's name on the first pass, and "UD黎ミン Pro M" matches its
 * fullName on the second.
 */
fun getFontInfoByName(name: String): FontListStruct? {
    // name 優先、なければ fullName で検索
    return fixedFontList.firstOrNull{it.name == name} ?: fixedFontList.firstOrNull{it.fullName == name}
}

fun getFontIdByName(name: String): String? {
    return getFontInfoByName(name)?.id
}

/**
 * 無効な値の場合はdefault値が返る
 */
fun getFixedFont(rawValue: String?, ifNil: FixedFont): FixedFont {
    if (rawValue != null) {
        val fixedFont = getFixedFontEnumByName(rawValue)
        if (fixedFont != null) return fixedFont
    }
    return ifNil
}

/**
 * 無効な値の場合はdefault値が返る
 */
fun getFixedTextColor(rawValue: String?, ifNil: FixedTextColor): FixedTextColor {
    if (rawValue != null) {
        val fixedColor = FixedTextColor.fromString(rawValue)
        if (fixedColor != null) return fixedColor
    }
    return ifNil
}

/**
 * Converts a 1-based color id to a 0-based index, e.g. 1 -> 0 and 12 -> 11.
 */
fun getIndex(colorId: Int): Int {
    return colorId - 1
}
/**
 * Takes 80% of the screen height and truncates toward zero, e.g. 1000 -> 800 and 1919 -> 1535.
 */
fun getHelpDialogHeight(screenHeight: Int): Int {
    return (screenHeight * 0.80).toInt()
}

/**
 * The when covers all three sizes with no else, so adding a FontSizeType value requires a new
 * branch here.
 */
fun getFontSizeOnScreen(fontSize: FontSizeType): Float {
    return when(fontSize){
        FontSizeType.large ->  32F
        FontSizeType.medium ->  20F
        FontSizeType.small ->  12F
    }
}
