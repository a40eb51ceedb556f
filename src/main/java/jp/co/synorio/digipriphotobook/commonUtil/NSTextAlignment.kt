package jp.co.synorio.digipriphotobook.commonUtil

// NSTextField
enum class NSTextAlignment(val value: Int) {
    /**
     * Each raw value is stored explicitly, so reordering the entries does not change the values
     * that get written.
     */
    left(0x0002),       // 左寄せ
    right(0x0003),      // 右寄せ
    center(0x0004),     // 中央寄せ
    justified (0x0001), // 両端揃え
    natural (0)         // 自然位置寄せ
}
