package jp.co.synorio.digipriphotobook.commonUtil

/**
 * The fonts of fixedFontList; rawValue is each entry's id.
 */
enum class FixedFont(val rawValue: String) {
    normal("normal"),
    marugo("marugo"),
    mincho("mincho"),
    marufo("marufo"),
    cinema("cinema");

    fun toIndex(): Int = fixedFontList.indexOfFirst { it.fixedFont == this }

    companion object {
        fun fromString(rawValue: String?): FixedFont = values().firstOrNull { it.rawValue == rawValue } ?: normal
    }
}
