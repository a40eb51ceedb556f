package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

/**
 * 背表紙画像ＩＤ（コース別）
 * @property courseCode：コースコード
 * @property pageItemImageId： 背表紙画像ＩＤ
 */
open class pageItemImageIdByCourse : RealmObject() {
    // コースコード
    var courseCode: String? = null
    // 背表紙画像ＩＤ
    var pageItemImageId: Int = 0
}
