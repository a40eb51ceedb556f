/*
 * Full-screen, transparent, non-cancelable dialog fragment used as a busy indicator. The
 * companion's instance field tracks the one indicator the helpers know about. Calling start while
 * one is tracked dismisses it first, so at most one stays tracked. Dismiss catches
 * IllegalStateException and reports it, and clears the field in every case.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils

class Indicator : DialogFragment() {
    companion object {
        /**
         * Shared across all activities. It is set only by startIndicator and reset to null by
         * dismissIndicator.
         */
        var instance: Indicator? = null
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())

        dialog.setContentView(R.layout.view_indecator)

        dialog.window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Turning off cancel means neither back nor a tap outside closes the indicator; only
        // dismissIndicator removes it.
        isCancelable = false
        return dialog
    }
}

fun AppCompatActivity.startIndicator() {
    if (Indicator.instance != null) {
        dismissIndicator()
    }

    val indicator = Indicator()
    Indicator.instance = indicator
    indicator.show(supportFragmentManager, "Indicator")
}
fun AppCompatActivity.dismissIndicator() {
    if (Indicator.instance != null) {
        // dismiss() may throw when the fragment state is already saved
        try {
            Indicator.instance!!.dismiss()
        }
        catch (ex: IllegalStateException){
            CrashAnalysisUtils.leaveBreadcrumbs("dismissIndicatorでIllegalStateException発生")
            CrashAnalysisUtils.logHandledException(ex)
        }
    }
    // Cleared even when dismiss threw, so the next start does not try to dismiss the same fragment
    // again.
    Indicator.instance = null
}
// Callers pass the activity: same work as the receiver forms above (JvmName keeps the JVM signatures apart).
@JvmName("startIndicatorOf") fun startIndicator(activity: AppCompatActivity) = activity.startIndicator()
@JvmName("dismissIndicatorOf") fun dismissIndicator(activity: AppCompatActivity) = activity.dismissIndicator()
/**
 * Same as dismissIndicatorOf. It needs no JvmName because no receiver form has this name.
 */
fun stopIndicator(activity: AppCompatActivity) = activity.dismissIndicator()
