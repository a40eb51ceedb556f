/*
 * Test version of CoverSpreadPageElement whose background and overlay come from file names set on
 * its two fields, and whose nombre step does nothing. The background name is required before
 * setBackgroundImage runs. The overlay name is optional, and when it is null no overlay view is
 * made.
 */
package jp.co.synorio.digipriphotobook.printTestSystem.userData

import android.graphics.Bitmap

import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Trimming
import jp.co.synorio.digipriphotobook.userData.CoverSpreadPageElement

/**
 * 単体テストでCoverSpreadPageElementをそのまま使うので、背景などを設定するメソッドを上書きする。
 */
class CoverSpreadPageElementForTest(sizeCode: String, pageSize: CGSize, pageCount :Int, coverDesignId: Int, spineLeftX: Int, spineLeftY: Int, trimming: Trimming, albumId: String) : CoverSpreadPageElement(sizeCode, pageSize, pageCount, coverDesignId, spineLeftX, spineLeftY, trimming, albumId) {
    /**
     * Unwrapped with !! in setBackgroundImage, so it must be assigned before that call.
     */
    var coverBackgroundImageName: String? = null
    /**
     * Leaving this null makes setOverlayImage return null without touching baseLayer.
     */
    var overlayImageName: String? = null

    /**
     * 画像取得
     * Androidコードのテスト時に実装の必要あり
     */
    private fun getImage(fileName :String): Bitmap {
        TODO("未実装")
    }

    /**
     * 背景に登録する画像を取得してImageViewにセットし、ImageViewを返す
     */
    override fun setBackgroundImage(baseLayer: UIImageView): UIImageView {
        val bodyImage = getImage(coverBackgroundImageName!!)
        baseLayer.image = bodyImage
        return baseLayer
    }

    /**
     * オーバーレイに登録する画像を探し、その画像、ImageViewをセットし、ImageViewを返す
     */
    override fun setOverlayImage(baseLayer: UIImageView): UIImageView? {
        // When the name is present, a new view sized to baseLayer's bounds is added as a subview
        // and returned. The inner return exits setOverlayImage directly with that view.
        return overlayImageName?.let{
            val imageView = UIImageView(getImage(it))
            imageView.frame = baseLayer.bounds
            baseLayer.addSubview(imageView)
            return imageView
        }
    }

    /**
     * Overridden so that no page number is drawn on the cover.
     */
    override fun setNombre(baseLayer: UIImageView) {
        // テストで登録してないので何もしない
    }
}
