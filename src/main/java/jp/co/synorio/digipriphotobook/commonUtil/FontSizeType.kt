package jp.co.synorio.digipriphotobook.commonUtil

enum class FontSizeType(val rawValue: String) {
    large("large"),
    medium("medium"),
    small("small");

    companion object {
        fun fromString(rawValue: String?): FontSizeType = values().firstOrNull { it.rawValue == rawValue } ?: medium
    }
}
