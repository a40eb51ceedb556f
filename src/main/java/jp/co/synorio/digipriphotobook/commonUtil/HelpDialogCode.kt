/*
 * Maps help dialog codes to their string identifiers and parses identifiers back to codes.
 */
package jp.co.synorio.digipriphotobook.commonUtil

enum class HelpDialogCode(val rawValue: String) {
    SecurityCode("D17"),
    IntroductionPriceList("C9"),
    DeleteDeformation("C37"),
    PageExchange("C48"),
    DesignUpSell("C69");

    companion object {

        var allCases: List<HelpDialogCode> = listOf(SecurityCode, IntroductionPriceList,
                DeleteDeformation, PageExchange, DesignUpSell)

        /**
         * An unmatched string never fails; it returns SecurityCode.
         */
        fun fromString(name: String): HelpDialogCode {
            return HelpDialogCode.values().firstOrNull { it.rawValue == name } ?: SecurityCode
        }
    }

}
