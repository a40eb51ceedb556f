/*
 * Realm-stored master entry for one stamp: its ID, name and genre, with order values for both the
 * stamp and its genre.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

@Suppress("ConstructorParameterNaming")
open class stampMasterElem: RealmObject() {
    var stampGenre: String? = null // カテゴリ名
    /**
     * Both order fields default to -1, while stampId defaults to 0.
     */
    var genreOrder: Int = -1 // カテゴリ順序
    var stampId: Int = 0 // スタンプID
    var stampName: String? = null // スタンプ名
    var order: Int = -1 // スタンプ順序
}
