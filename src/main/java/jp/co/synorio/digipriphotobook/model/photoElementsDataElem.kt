package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * 表紙写真データ
 * @property id：データファイルＩＤ
 * @property elementList:　配置位置データ
 */
open class photoElementsDataElem : RealmObject() {
    // データファイルＩＤ
    var id: String? = null
    // 配置位置データ
    var elementList: RealmList<photoElementListElem> = RealmList()
}
