/*
 * Realm-persisted category keyed by categoryId, with a name and a sort order.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class categoryListElem : RealmObject() {
    // カテゴリID
    @PrimaryKey open var categoryId: Int = 0
    // カテゴリ名
    open var name: String = ""
    // 並び順
    open var order: Int = 0
}
