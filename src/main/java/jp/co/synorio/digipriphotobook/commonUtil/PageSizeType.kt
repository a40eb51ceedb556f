package jp.co.synorio.digipriphotobook.commonUtil

/**
 * サイズの種類を列挙したクラス
 *
 */
enum class PageSizeType{
    /** 片面 */
    single,

    /** 両面 */
    double
}
