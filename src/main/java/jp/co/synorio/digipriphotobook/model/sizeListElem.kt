/*
 * Realm-stored size option with its code, name, aspect ratio, page count choices and per-course
 * image IDs.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

@Suppress("ConstructorParameterNaming")
open class sizeListElem : RealmObject() {
    var sizeCode: String? = null
    var sizeName: String? = null
    var pageCountList = RealmList<pageCountListElem>()
    /**
     * This is a single nullable link, unlike the list fields, so readers must handle a missing
     * value.
     */
    var bodyPaperSize: bodyPaperSize? = null
    var aspectRatio: String? = null
    var aspectRatioName: String? = null

    var sizeItemImageIdByCourse = RealmList<sizeItemImageIdByCourse>()
}
