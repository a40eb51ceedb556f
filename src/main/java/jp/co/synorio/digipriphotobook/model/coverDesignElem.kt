/*
 * Realm-persisted cover design with its order, taste, name, default font colour, Rakuraku flag and
 * a list of coverDesignBySizeElem entries told apart by size code.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

open class coverDesignElem  : RealmObject() {
    // デザインID
    open var  coverDesignId: Int = 0
    // 表示順
    open var  order: Int = 0
    // 雰囲気
    open var  taste: Int = 0
    // デザイン名
    open var  name: String? = null
    // デフォルトフォントカラー
    open var  defaultFontColor: String? = null
    // デフォルトフォントカラーのID
    open var defaultFontColorId: String? = null
    // 楽楽ブックで使用できるか否か
    open var  canUseInRakurakuType: Boolean = false
    // 表紙仕上がりサイズ毎の指定
    open var  coverDesignBySize: RealmList<coverDesignBySizeElem> = RealmList()

}
