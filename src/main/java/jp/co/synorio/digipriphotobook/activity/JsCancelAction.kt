/*
 * Wraps a JsResult as a callback that cancels it and does nothing when the result is null.
 */
package jp.co.synorio.digipriphotobook.activity

import android.webkit.JsResult

internal class JsCancelAction(private val result: JsResult?) : () -> Unit {
    override fun invoke() {
        result?.cancel()
    }
}
