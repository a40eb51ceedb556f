/*
 * Callback notified when a PHAsset is appended or removed.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.PHAsset

interface SpreadPageDelegate {
    fun photoAppended(asset: PHAsset)

    fun photoRemoved(asset: PHAsset)
}
