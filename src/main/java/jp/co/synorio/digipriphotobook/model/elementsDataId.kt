package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

/**
 * 配置時のデータファイルＩＤ
 * @property left: コース・人数別レイアウトファイルＩＤ（左ページ）
 * @property right: コース・人数別レイアウトファイルＩＤ（右ページ）
 */
open class elementsDataId : RealmObject() {
    /**
     * Both IDs may be null, so a page side can have no layout file assigned.
     */
    var left: String? = null
    var right: String? = null
}
