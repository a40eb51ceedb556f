/*
 * Declares the callbacks the cover editor's tabs use to report a chosen design or stamp.
 */
package jp.co.synorio.digipriphotobook.adapter

import jp.co.synorio.digipriphotobook.model.DesignModel
import jp.co.synorio.digipriphotobook.model.stampModel

/**
 * 表紙ページデザインエディターのイベント用インターフェース
 */
interface CoverPageEditToolBarDelegate {

    // デザイン選択イベント
    fun didSelectDesign(rawLayoutData: DesignModel)

    fun didSelectStamp(layoutData: stampModel)
}
