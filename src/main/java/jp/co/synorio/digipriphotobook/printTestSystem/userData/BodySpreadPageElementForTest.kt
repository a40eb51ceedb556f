/*
 * Test version of BodySpreadPageElement that keeps the parent's layout but replaces its image
 * hooks. The background is loaded from the file named by bodyBackgroundImageName, and no overlay
 * is ever produced.
 */
package jp.co.synorio.digipriphotobook.printTestSystem.userData

import android.graphics.Bitmap

import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Trimming
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement

/**
 * 単体テストでBodySpreadPageElementをそのまま使うので、背景などを設定するメソッドを上書きする。
 */
class BodySpreadPageElementForTest(sizeCode: String, pageSize: CGSize, bodyDesignId: Int, defaultFontColor: String?, trimming: Trimming, leftPageNo: Int?, rightPageNo: Int?, albumId: String, usesDoublePageLayout: Boolean = false) :
    BodySpreadPageElement(sizeCode, pageSize, bodyDesignId, defaultFontColor, trimming, leftPageNo, rightPageNo, albumId, usesDoublePageLayout) {

    /**
     * Must be set before setBackgroundImage runs, because it is unwrapped with !! and a null value
     * throws a NullPointerException.
     */
    var bodyBackgroundImageName: String? = null


    /**
     * 画像取得
     * Androidコードのテスト時に実装の必要あり
     */
    private fun getImage(fileName :String): Bitmap {
        TODO("商品取得未実装")
    }

    /**
     * 背景に登録する画像を取得してImageViewにセットし、ImageViewを返す
     */
    override fun setBackgroundImage(baseLayer: UIImageView): UIImageView {
        val bodyImage = getImage(bodyBackgroundImageName!!)
        baseLayer.image = bodyImage
        // Returns the same view it was given, now holding the image, instead of a new view.
        return baseLayer
    }

    override fun setOverlayImage(baseLayer: UIImageView): UIImageView? {
        // Always null, so body spreads built for tests get no overlay layer.
        return null
    }
}
