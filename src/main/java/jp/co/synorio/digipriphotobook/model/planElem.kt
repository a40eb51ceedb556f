/*
 * Realm-stored record of one plan: its name and explanation texts, plus to-many links to
 * categories, sizes, cover and body designs and layouts, photo and text element data, and stamp
 * master entries.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

@Suppress("ConstructorParameterNaming")
open class planElem : RealmObject() {
    var planName: String? = null
    /**
     * Every RealmList field starts as an empty list rather than null, so items can be appended
     * without a null check.
     */
    var categoryList = RealmList<categoryListElem>()
    var campaignExplanation: String? = null
    var explanation1: String? = null
    var explanation2: String? = null
    var sizeList = RealmList<sizeListElem>()
    var coverDesign = RealmList<coverDesignElem>()
    var bodyDesign = RealmList<bodyDesignElem>()

    var photoElementsData = RealmList<photoElementsDataElem>()
    var textElementsData = RealmList<textElementsDataElem>()
    var stampMaster = RealmList<stampMasterElem>()
    var coverLayout = RealmList<coverLayoutElem>()
    var bodyLayout = RealmList<bodyLayoutElem>()

}
