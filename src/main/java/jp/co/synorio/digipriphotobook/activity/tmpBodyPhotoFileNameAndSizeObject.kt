/*
 * Holds one body photo's name, size, selection number and asset, and converts it to and from a
 * single delimited string. deserialize expects exactly the layout that serialize writes.
 */
package jp.co.synorio.digipriphotobook.activity

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.commonUtil.CGSize

class tmpBodyPhotoFileNameAndSizeObject(val name: String, val size: CGSize, val selectionNum: Int, val asset: PHAsset) {
    companion object {
        private val delimiter = "<<<TBPFNASO>>>"

        // Format: name, width, height, selectionNum and serialized asset joined by the delimiter
        fun serialize(obj: tmpBodyPhotoFileNameAndSizeObject): String {
            return obj.name + delimiter + obj.size.width + delimiter + obj.size.height + delimiter + obj.selectionNum + delimiter + PHAsset.serialize(obj.asset)
        }

        fun deserialize(str: String): tmpBodyPhotoFileNameAndSizeObject {
            // Parsing depends on no field containing the delimiter; a missing field throws
            // IndexOutOfBoundsException, and a bad number throws NumberFormatException.
            val list = str.split(delimiter)
            val name = list[0]
            val width = list[1].toFloat()
            val height = list[2].toFloat()
            val size = CGSize(width, height)
            val selectionNum = list[3].toInt()
            // The !! turns a null from PHAsset.deserialize into a NullPointerException.
            val asset = PHAsset.deserialize(list[4])!!
            return tmpBodyPhotoFileNameAndSizeObject(name, size, selectionNum, asset)
        }
    }
}
