/*
 * Holds only an optional body layout id for one partial body page entry.
 */
package jp.co.synorio.digipriphotobook.model

class PartialBodyPageData {
    var bodyLayoutId: String? = null
}
