package jp.co.synorio.digipriphotobook.commonUtil

/**
 * One entry of fixedFontList: id, the name shown, the font's full name (stored in the book's JSON).
 */
class FontListStruct(val id: String, val name: String, val fullName: String, val fixedFont: FixedFont, val font: UIFont)
