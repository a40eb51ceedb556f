@file:JvmName("IndicatorKt")

package jp.co.synorio.digipriphotobook.commonControl

import androidx.appcompat.app.AppCompatActivity
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils

/**
 * Dismisses any indicator already shown so only one is tracked at a time.
 */
fun AppCompatActivity.startIndicator() {
    if (Indicator.instance != null) {
        dismissIndicator()
    }

    val indicator = Indicator()
    Indicator.instance = indicator
    indicator.show(supportFragmentManager, "Indicator")
}
fun AppCompatActivity.dismissIndicator() {
    // The catch covers dismiss() throwing when the fragment state is already saved.
    if (Indicator.instance != null) {
        // dismiss() may throw when the fragment state is already saved
        try {
            Indicator.instance!!.dismiss()
        }
        catch (ex: IllegalStateException){
            CrashAnalysisUtils.leaveBreadcrumbs("dismissIndicatorでIllegalStateException発生")
            CrashAnalysisUtils.logHandledException(ex)
            // Blocks the calling thread for five seconds after the failure is logged.
            Thread.sleep(5000L)
        }
    }
    // Cleared even when dismiss failed, so the next start creates a fresh indicator.
    Indicator.instance = null
}
