/*
 * Realm-stored trim amounts for four edges, each starting at zero; the trimming getter builds a
 * new Trimming on every read, passing top, left, bottom, right in that order.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject
import jp.co.synorio.digipriphotobook.commonUtil.Trimming

//トリミング

open class trimming: RealmObject(){
    var top    = 0
    var bottom = 0
    var left   = 0
    var right  = 0

    //トリミング型に変換
    val trimming: Trimming
        get() = Trimming(
                top,
                left,
                bottom,
                right
                )


}
