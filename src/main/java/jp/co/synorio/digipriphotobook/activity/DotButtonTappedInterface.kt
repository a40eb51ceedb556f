/*
 * Declares what an implementer supplies: a mutable, nullable titleEditingPhotoBook plus three
 * callbacks taking an Intent, a Boolean flag, and an index with an albumId.
 */
package jp.co.synorio.digipriphotobook.activity

import android.content.Intent

import jp.co.synorio.digipriphotobook.userData.PhotoBookData

interface DotButtonTappedInterface {

    var titleEditingPhotoBook: PhotoBookData?


    fun moveTextEditViewActivity(intent: Intent)
    fun resetDataSetList(shouldStartIndicator: Boolean)
    fun moveToEdit(index: Int, albumId: String)
}
