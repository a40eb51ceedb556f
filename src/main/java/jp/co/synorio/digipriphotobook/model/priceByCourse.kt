/*
 * Realm-stored price for one course code, kept both with and without tax.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

open class priceByCourse : RealmObject() {

    var courseCode: String? = null // 商品コード
    var price: Int = 0 // 価格(税あり)
    var price_tax_off: Int = 0 // 価格(税なし)
}
