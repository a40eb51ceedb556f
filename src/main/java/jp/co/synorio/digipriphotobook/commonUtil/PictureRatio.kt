/*
 * Maps stored integer codes to picture orientation categories.
 */
package jp.co.synorio.digipriphotobook.commonUtil

enum class PictureRatio(val rawValue: Int){
    undefined(0),
    horizontal(1),
    vertical(2),
    square(3);

    companion object{
        fun fromValue(value: Int): PictureRatio {
            // Any code without a matching entry, such as 7, yields undefined.
            return  PictureRatio.values().filter { it.rawValue == value }.firstOrNull() ?: PictureRatio.undefined
        }
    }
}
