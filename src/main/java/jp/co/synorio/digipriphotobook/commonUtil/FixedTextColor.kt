package jp.co.synorio.digipriphotobook.commonUtil

/**
 * The text colours of fixedTextColorList; rawValue is each entry's id.
 */
enum class FixedTextColor(val rawValue: String) {
    black("black"),
    gray("gray"),
    brown("brown"),
    white("white"),
    pink("pink"),
    red("red"),
    orange("orange"),
    yellowgreen("yellowgreen"),
    green("green"),
    paleblue("paleblue"),
    blue("blue"),
    purple("purple");

    fun toIndex(): Int = fixedTextColorList.first { it.getFixedTextColor() == this }.getIndex()

    companion object {
        fun fromString(rawValue: String?): FixedTextColor = values().firstOrNull { it.rawValue == rawValue } ?: black

        fun indexToFixedTextColor(index: Int): FixedTextColor = fixedTextColorList.first { it.getIndex() == index }.getFixedTextColor()
    }
}
