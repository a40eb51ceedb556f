/*
 * Realm-stored record that groups the text element list for one page under an id.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

//ページごとのテキスト要素の配列
open class textElementsDataElem: RealmObject() {

    var id: String? = null
    var elementList =  RealmList<textElementListElem>()

}
