/*
 * Exposes app settings as companion properties stored through UserDefaults.standard, each under a
 * fixed string key, together with fixed photo size limits, per-course photo caps and the accepted
 * file extensions. The two date properties are built on string properties and convert through
 * Common.jpStaticDateTimeFormat, so what is stored is formatted text.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import java.util.Date

class Config {
    companion object {
        // version for master data
        const val appVersionNotExists = -1
        const val masterVersionNotExists = -1
        /**
         * When nothing has been stored under masterVersion, reads return masterVersionNotExists
         * (-1), which lets callers tell an unset version from a real one.
         */
        var masterVersion: Int
            get() {
                return UserDefaults.standard.integer(
                    "masterVersion",
                    default = Config.masterVersionNotExists
                )
            }
            set (value){ UserDefaults.standard.set(value, "masterVersion") }

        /**
         * Assigning null stores nothing and leaves any earlier value in place, and
         * removeTrackingNo is the way to clear it; the two date strings below follow the same null
         * rule.
         */
        var trackingNo : String?
            get() = UserDefaults.standard.string("trackingNo")
            set(value) = if (value != null) { UserDefaults.standard.set(value, "trackingNo") } else {}

        fun removeTrackingNo() { UserDefaults.standard.removeObject("trackingNo") }

        var templateUpdateDateStr : String?
            get() = UserDefaults.standard.string("templateUpdateDate")
            set(value) = if (value != null) { UserDefaults.standard.set(value, "templateUpdateDate") } else {}

        var lastEraseCacheDateStr : String?
            get() = UserDefaults.standard.string("lastEraseCacheDateStr")
            set(value) = if (value != null) { UserDefaults.standard.set(value, "lastEraseCacheDateStr") } else {}

        // 写真の長辺の最小・最大値(pixcel)
        const val minPhotoLongSidePixcel = 960
        /**
         * For example, a 4000 by 3000 photo has a long side of 4000, within 960 to 6000, and a
         * short side of 3000, within 640 to 4000.
         */
        const val maxPhotoLongSizePixcel = 6000
        // 写真の短辺の最小・最大値(pixcel)
        const val minPhotoShortSidePixcel = 640
        const val maxPhotoShortSizePixcel = 4000

        const val KanpakeCompressionQuality = 0.9

        // らくらくコースよくばりコースの場合のMax写真選択数
        const val rakurakuMaxPhotoCount = 120
        const val yokubariMaxPhotoCount = 120

        // 取り扱い可能な拡張子
        val extensions = listOf("jpg", "jpeg", "png", "heif", "heic")

        /**
         * A null assignment is ignored, as with the string setters; a non-null Date is formatted
         * and stored through lastEraseCacheDateStr.
         */
        var lastEraseCacheDate : Date?
            get() {
                val dateStr = lastEraseCacheDateStr
                return if (dateStr != null) Common.jpStaticDateTimeFormat.parse(dateStr) else null
            }
            set(value) {
                value?.let {
                    lastEraseCacheDateStr = Common.jpStaticDateTimeFormat.format(value)
                }
            }

        val templateUpdateDate : Date?
            get() {
                val dateStr = templateUpdateDateStr
                return if (dateStr != null) Common.jpStaticDateTimeFormat.parse(dateStr) else null
            }

        private const val isAgreedTermsKey = "isAgreedTerms"
        var isAgreedTerms: Boolean
            get() { return UserDefaults.standard.bool(isAgreedTermsKey, false) }
            set(value) { UserDefaults.standard.set(value, isAgreedTermsKey) }
    }
}
