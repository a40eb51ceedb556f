/*
 * Shows a non-cancelable notice with one button, built from a custom layout with a title, a
 * description and an OK label. The two secondary constructors supply default texts and delegate to
 * the primary constructor, whose init block fills the views.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView

import jp.co.synorio.digipriphotobook.R

class IosOkDialog(
    activity: Activity,
    title: String,
    discription: String,
    okButton: String
) : AlertDialog(activity) {
    constructor(activity: Activity) : this(activity, "タイトル", "説明", "OK")
    constructor(activity: Activity, title: String, discription: String) : this(activity, title, discription, okButton = "はい")
    /**
     * Every constructor path goes through the primary constructor, so this block runs exactly once
     * per instance.
     */
    init {
        init(title, discription, okButton)
    }

    private fun init(
        title: String,
        discription: String,
        okButton: String
    ) {
        val root = layoutInflater.inflate(R.layout.view_ok_dialog, null)

        root.findViewById<TextView>(R.id.title_label).apply {
            text = title
        }

        root.findViewById<TextView>(R.id.discription_label).apply {
            text = discription
        }

        root.findViewById<TextView>(R.id.ok_button_label).apply {
            text = okButton
            // The button only dismisses the dialog, and no callback is offered.
            setOnClickListener {
                dismiss()
            }
        }

        setView(root)

        window!!.apply {
            setBackgroundDrawable(this@IosOkDialog.context.getDrawable(R.drawable.popup_bg))
        }

        setCancelable(false)
    }
}
