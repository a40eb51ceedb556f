package jp.co.synorio.digipriphotobook.commonControl

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.co.synorio.digipriphotobook.R

/**
 * Full-screen, non-cancelable loading overlay; instance tracks the one currently shown.
 */
class Indicator : DialogFragment() {
    companion object {
        var instance: Indicator? = null
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity())

        dialog.setContentView(R.layout.view_indecator)

        dialog.window?.setBackgroundDrawable( ColorDrawable( Color.TRANSPARENT))
        // Transparent, match-parent window so only the indicator layout is visible over the
        // screen.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Back press and outside taps cannot close it; only dismissIndicator does.
        isCancelable = false
        return dialog
    }
}
