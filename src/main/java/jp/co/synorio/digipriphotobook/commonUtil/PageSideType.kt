/*
 * Maps page sides to fixed integer codes and converts a stored code back to its side.
 */
package jp.co.synorio.digipriphotobook.commonUtil

/**
 * アプリ内ページの種類を列挙したクラスです
 *
 */
enum class PageSideType(val rawValue: Int) {
    /** 左側 */
    left(0),

    /** 右側 */
    right(1),

    /** 両方 */
    both(2);

    /**
     * rawValueから対応するenumの値へ変換します。該当がなければnullを返します。
     *
     * @param value
     * @return enumの値
     */
    companion object {
        /**
         * This overloads the generated valueOf(String) and scans values() linearly. For example, 1
         * gives right and 3 gives null.
         */
        fun valueOf(value: Int): PageSideType? {
            var page: PageSideType? = null
            for (pageSideType in values()) {
                if (pageSideType.rawValue == value) {
                    page = pageSideType
                    break
                }
            }
            return page
        }
    }
}
