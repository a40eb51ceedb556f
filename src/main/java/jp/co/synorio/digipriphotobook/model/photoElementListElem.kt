package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

/**
 * 表紙写真データリストの中の表紙写真データ
 * @property seq：シーケンス番号
 * @property originX: ｘ座標
 * @property originY: ｙ座標
 * @property width: 幅
 * @property height: 高さ
 * @property maskId： マスクデータファイルＩＤ
 */
open class photoElementListElem : RealmObject() {
    // 順番
    var seq: Int = 0
    // ｘ座標
    var originX: Int = 0
    // ｙ座標
    var originY: Int = 0
    // 幅
    var width: Int = 0
    // 高さ
    var height: Int = 0
    // マスクデータファイルＩＤ
    var maskId: String? = null
}
