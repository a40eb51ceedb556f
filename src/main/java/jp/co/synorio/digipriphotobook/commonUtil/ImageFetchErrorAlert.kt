/*
 * Compile-time title and message strings for the alert shown when fetching an image fails.
 */
package jp.co.synorio.digipriphotobook.commonUtil

class ImageFetchErrorAlert {
    companion object{

        const val title: String = "画像の取得に失敗しました。"
        const val msg: String = "もう一度お試しください。"
    }
}
