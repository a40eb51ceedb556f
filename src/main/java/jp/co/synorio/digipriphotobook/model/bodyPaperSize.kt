/*
 * Realm-persisted finished size of inner pages, with trimming, page-number font size and
 * page-number positions.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject
import jp.co.synorio.digipriphotobook.commonUtil.CGSize

open class bodyPaperSize: RealmObject() {
    // 内ページ仕上がりサイズ 横幅
    open var width: Int = 0
    // 内ページ仕上がりサイズ 高さ
    open var height: Int = 0
    // 内ページトリミング
    open var trimming: trimming? = null
    // ページナンバーのフォントサイズ
    open var nombreFixedFontSize: Int = 0
    // ページナンバーの位置
    open var nombrePositions: RealmList<nombrePosition> = RealmList()

    /**
     * Has no backing field, so it is built fresh on each read from width and height and gives 0 by
     * 0 until they are set.
     */
    val size: CGSize get() = CGSize(this.width, this.height)

}
