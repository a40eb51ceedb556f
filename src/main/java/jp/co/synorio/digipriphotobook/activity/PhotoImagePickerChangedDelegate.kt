package jp.co.synorio.digipriphotobook.activity

import android.content.Intent

/**
 * 写真選択用プロトコル
 */
interface PhotoImagePickerChangedDelegate {

    /**
     * 写真を選択して編集後の処理
     *
     * @param data [Intent]
     */
    fun changePhotoFinished(data: Intent)
}
