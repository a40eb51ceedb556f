/*
 * Realm-stored cover paper dimensions and spine edge x-coordinates; size wraps width and height in
 * a new CGSize on every read.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

import jp.co.synorio.digipriphotobook.commonUtil.CGSize

open class coverPaperSize : RealmObject() {
    // 幅
    var width: Int = 0
    // 高さ
    var height: Int = 0
    // 塗り足しの有無
    var trimming: trimming? = null
    // 内側背表紙画像
    // 左座標
    var spineLeftX: Int = 0
    // 右座標
    var spineRightX: Int = 0

    // 幅と高さのサイズ
    val size: CGSize
        get() = CGSize(width, height)

}
