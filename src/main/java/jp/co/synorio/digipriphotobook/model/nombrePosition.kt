package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

/**
 * 背表紙座標原点（左隅）
 * @property originX: ｘ座標
 * @property originY: ｙ座標
 */
open class nombrePosition : RealmObject() {
    /**
     * Coordinates default to 0, so an unset position falls at the origin.
     */
    var originX: Int = 0
    var originY: Int = 0
}
