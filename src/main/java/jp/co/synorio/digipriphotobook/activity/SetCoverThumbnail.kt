package jp.co.synorio.digipriphotobook.activity

import android.widget.ImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common

/**
 * 選択された表紙画像のサムネイルをイメージビューに設定
 * @param coverImageView 画像をセットするイメージビュー
 */
suspend fun TitleEditAndPhotoSelectActivity.setCoverThumbnail(coverImageView: ImageView) {
    // 表紙プレビューエリアの選択画像を設定
    coverImageView.setImageBitmap(
        Common.requestThumbnailImage(
            coverPHAsset!!,
            CGSize(200f, 200f))

    )
}
