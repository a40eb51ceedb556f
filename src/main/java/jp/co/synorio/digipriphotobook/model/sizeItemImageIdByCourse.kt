/*
 * Realm-stored pairing of a courseCode with a sizeItemImageId.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

open class sizeItemImageIdByCourse : RealmObject() {

    var courseCode: String? = null
    var sizeItemImageId: Int = 0
}
