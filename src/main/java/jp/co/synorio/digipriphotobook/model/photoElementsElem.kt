package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.JsonClass

/**
 * 表紙にはめ込んだ画像データ
 * @property correctionPictureFileName： 補正後画像イメージ名
 * @property resizedPictureFileName： リサイズ後画像イメージ名
 * @property photoIndex： photoElementとの紐づけ用インデックス
 * @property pagePosition：ページ位置（左ページ、右ページ）
 * @property transferX：ｘ座標のずれ（画像自体）
 * @property transferY：ｙ座標のずれ（画像自体）
 * @property rotationDeg：回転角度
 * @property scale：拡大率
 * @property skinCorrect: 肌補正
 * @property brightness：夕焼け補正（色合い）
 * @property tint: 夕焼け補正（色温度）
 */
@JsonClass(generateAdapter = true)
class photoElementsElem(var photoIndex: Int) {
    /**
     * Only photoIndex is required by the constructor; other fields stay null until edited.
     */
    var correctionPictureFileName: String? = null
    var resizedPictureFileName: String? = null
    var pagePosition: Int? = null
    var transferX: Int? = null
    var transferY: Int? = null
    var rotationDeg: Float? = null
    var scale: Float? = null
    /**
     * Correction values start at 0 rather than null, so an unedited photo reads as no correction.
     */
    var skinCorrect: Int? = 0
    var brightness: Int? = 0
    var tint: Int? = 0
}
