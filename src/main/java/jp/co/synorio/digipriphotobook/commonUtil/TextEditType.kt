package jp.co.synorio.digipriphotobook.commonUtil

/**
 * どのタイプのテキストが編集されようとしているかを表す
 */
enum class TextEditType {
    /**
     * Title and SubTitle are used only on the cover, and TextElement only on body pages.
     */
    Title,      // 表紙
    SubTitle,   // 表紙
    TextElement // 本文
}
