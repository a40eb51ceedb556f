/*
 * Holds only an optional cover design id used as partial cover page data.
 */
package jp.co.synorio.digipriphotobook.model

class PartialCoverPageData {
    var coverDesignId: Int? = null
}
