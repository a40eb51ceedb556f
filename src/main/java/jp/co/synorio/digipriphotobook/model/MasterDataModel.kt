/*
 * Realm-persisted master data record holding a list of plan elements.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

open class MasterDataModel(var plan: RealmList<planElem> = RealmList())  : RealmObject(){
}
