package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

/**
 * ページサイズ別表紙サイズ
 * @property pageCount：ページ枚数
 * @property coverPaperSize： 表紙サイズ
 * @property pageItemImageIdByCourse： 背表紙画像ＩＤ（コース別）
 * @property priceByCourse： コース別価格
 */
open class pageCountListElem : RealmObject() {
    // ページ枚数
    var pageCount: Int = 0
    // 表紙サイズ
    var coverPaperSize: coverPaperSize? = null
    // 背表紙画像ＩＤ（コース別）
    var pageItemImageIdByCourse: RealmList<pageItemImageIdByCourse> = RealmList()
    // コース別価格
    var priceByCourse: RealmList<priceByCourse> = RealmList()
}
