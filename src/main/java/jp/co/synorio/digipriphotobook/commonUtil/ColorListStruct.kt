/*
 * Holds one color list entry. Its index, id and color int are fixed at construction, and only its
 * FixedTextColor can be replaced, through setFixedTextColor.
 */
package jp.co.synorio.digipriphotobook.commonUtil

class ColorListStruct(private val index: Int, private val id: String, private val color: Int, private var fixedTextColor: FixedTextColor) {
    fun getIndex(): Int {
        return index
    }

    fun getId(): String {
        return id
    }

    fun getColor(): Int {
        return color
    }

    fun getFixedTextColor(): FixedTextColor {
        return fixedTextColor
    }

    fun setFixedTextColor(fixedTextColor: FixedTextColor) {
        this.fixedTextColor = fixedTextColor
    }
}
