/*
 * Holds the fixed title and message of an error alert asking the user to create the photobook
 * again from the start.
 */
package jp.co.synorio.digipriphotobook.commonUtil

class ReturnFromBackgroundAlert {
    companion object {
        const val  title = "エラーが発生しました。"
        const val  message = "お手数ですが最初から\nフォトブックを作成してください。"
    }
}
