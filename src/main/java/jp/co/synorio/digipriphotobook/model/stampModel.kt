package jp.co.synorio.digipriphotobook.model

import android.graphics.Bitmap

// スタンプデータ(スタンプIDに紐づくスタンプ画像)
@Suppress("ConstructorParameterNaming")
class stampModel(
        val stampId: Int,
        val stampElem: stampMasterElem,
        val stampImage: Bitmap
)
