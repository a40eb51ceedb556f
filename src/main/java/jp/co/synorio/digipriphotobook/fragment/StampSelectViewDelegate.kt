/*
 * Callback through which the stamp tab reports the chosen stamp id, element and image.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.graphics.Bitmap

import jp.co.synorio.digipriphotobook.model.stampMasterElem

// スタンプ選択時のイベント定義
interface StampSelectViewDelegate {
    fun didSelectLayout(stampId: Int?, stampElem: stampMasterElem?, image: Bitmap?)
}
