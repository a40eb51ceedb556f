/*
 * Lets a delete or resize control remove its element, save the state for undo first, and share a
 * flag that blocks repeated taps.
 */
package jp.co.synorio.digipriphotobook

import jp.co.synorio.digipriphotobook.userData.ElementOnPage

interface ObjectDeleteButtonDelegate{
    fun objectDeleted(target: ElementOnPage)

    fun saveHistoryBeforeFromDelete()

    var canTap: Boolean
}
