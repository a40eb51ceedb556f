/*
 * Stores a design frame record in Realm, with ids, name, order, taste and a flag, plus its
 * per-size font entries.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

/**
* デザイン枠情報
*/
open class bodyDesignElem : RealmObject() {
    
    var bodyDesignId = 0
    var coverDesignId = 0
    var name: String? = null

    var order = 0
    var taste = 0

    var canUseInRakurakuType: Boolean = false
    
    var bodyDesignBySize: RealmList<bodyDesignBySizeElem> = RealmList()

}
