/*
 * Holds title and message pairs for error alerts shown when parts of the photobook data are
 * missing. Each pair currently has the same text, asking the user to start the photobook over.
 */
package jp.co.synorio.digipriphotobook.commonUtil

class NullCheckAlert {

    /**
     * Being compile-time constants in a companion, these are read as NullCheckAlert.name without
     * creating an instance.
     */
    companion object {
        //フォトブックデータが空です。
        const val photoBookDataTitle = "エラーが発生しました。"
        const val photoBookDataMsg = "お手数ですが最初から\nフォトブックを作成してください。"

        //フォトブックデザインが設定されていません。
        const val courceTitle = "エラーが発生しました。"
        const val courceMsg = "お手数ですが最初から\nフォトブックを作成してください。"

        //表紙データの設定をしてください。
        const val coverDesignTitle = "エラーが発生しました。"
        const val coverDesignMsg = "お手数ですが最初から\nフォトブックを作成してください。"

        //本文データを設定してください。
        const val bodyDesignTitle = "エラーが発生しました。"
        const val bodyDesignMsg = "お手数ですが最初から\nフォトブックを作成してください。"

        //ページサイズが設定されていません。
        const val pageSizeTitle = "エラーが発生しました。"
        const val pageSizeMsg = "お手数ですが最初から\nフォトブックを作成してください。"

        //ページ枚数が設定されていません。
        const val pageCountTitle = "エラーが発生しました。"
        const val pageCountMsg = "お手数ですが最初から\nフォトブックを作成してください。"

    }

}
