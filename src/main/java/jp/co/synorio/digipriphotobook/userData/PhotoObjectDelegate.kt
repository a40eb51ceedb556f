/*
 * Callback notified when a PHAsset is removed or appended.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.PHAsset

interface PhotoObjectDelegate {
    fun photoRemoved(asset: PHAsset)
    fun photoAppended(asset: PHAsset)
}
