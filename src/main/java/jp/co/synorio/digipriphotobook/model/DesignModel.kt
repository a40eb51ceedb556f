/*
 * Holds one design's id, taste, name, sample image, order and two course flags.
 */
package jp.co.synorio.digipriphotobook.model

import android.graphics.Bitmap

class DesignModel(val designId: Int, val taste: Int, val name: String, val sampleImage: Bitmap, val order: Int, val canUseInRakurakuCourse: Boolean, val showKodawariDesignMark: Boolean) {
    /**
     * This older constructor sets both flags to true.
     */
    @Deprecated("らくらくコース関連のフラグが設定できるコンストラクタを呼んでください")
    constructor(designId: Int, taste: Int, name: String, sampleImage: Bitmap, order: Int): this(designId, taste, name, sampleImage, order, true, true)
}
