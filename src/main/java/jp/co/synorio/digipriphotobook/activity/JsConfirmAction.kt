/*
 * Wraps a JsResult as a callback that confirms it and does nothing when the result is null.
 */
package jp.co.synorio.digipriphotobook.activity

import android.webkit.JsResult

internal class JsConfirmAction(private val result: JsResult?) : () -> Unit {
    override fun invoke() {
        result?.confirm()
    }
}
