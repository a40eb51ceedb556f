/*
 * Shows the activity's placeholder bitmap in the given cover image view when no cover photo is
 * chosen.
 */
package jp.co.synorio.digipriphotobook.activity

import android.widget.ImageView

/**
 * 表紙未選択時の表紙画像を表紙プレビューエリアに設定
 * @param coverImageView 画像をセットするイメージビュー
 */
suspend fun TitleEditAndPhotoSelectActivity.setUnselectedCoverImage(coverImageView: ImageView) {

    coverImageView.setImageBitmap(unselectedImage)

}
