/*
 * Holds the fixed title and message of an album-creation error alert.
 */
package jp.co.synorio.digipriphotobook.commonUtil

class KanpakeErrorAlert {
    companion object {
        const val title = "アルバム作成中に\nエラーが発生しました。"
        const val msg = "もう一度お試しください。"
    }
}
