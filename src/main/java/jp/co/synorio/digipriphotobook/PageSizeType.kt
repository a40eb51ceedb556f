/*
 * Distinguishes a single page from a double-page spread.
 */
package jp.co.synorio.digipriphotobook

enum class PageSizeType {
    // 単ページ
    single,
    // 見開きページ
    double
}
