/*
 * Builds a non-cancelable dialog with two buttons from an inflated custom layout, showing a title,
 * a description and a label on each button. Every constructor passes its arguments to the private
 * init, which fills the views, attaches click listeners and installs a custom window background.
 * Each button's listener first runs its optional handler and then dismisses the dialog. The
 * constructor that takes only the activity uses fixed built-in texts. A caution flag turns the
 * right button red, and a justification flag left-aligns the description.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

import jp.co.synorio.digipriphotobook.R

class IosAlertDialog : AlertDialog {
    /**
     * No handlers are passed, so both buttons only dismiss.
     */
    constructor(activity: Activity) : super(activity) {
        init("コースを変更しますか？", "コースを変更すると、\n料金が変更されます。", "キャンセル", "変更")
    }

    constructor(
        activity: Activity,
        title: String,
        discription: String,
        leftButton: String,
        rightButton: String,
        leftButtonHandler: (() -> Unit)? = null,
        rightButtonHandler: (() -> Unit)? = null
    ) : super(activity) {
        init(title, discription, leftButton, rightButton, leftButtonHandler = leftButtonHandler, rightButtonHandler = rightButtonHandler)
    }

    /**
     * A call with a Boolean in fifth position resolves to this overload, which adds the caution
     * and justification flags.
     */
    constructor(
        activity: Activity,
        title: String,
        discription: String,
        leftButton: String,
        rightButton: String,
        caution: Boolean,
        leftButtonHandler: (() -> Unit)? = null,
        rightButtonHandler: (() -> Unit)? = null,
        shouldLeftJustified: Boolean = false
    ) : super(activity) {
        init(title, discription, leftButton, rightButton, caution, leftButtonHandler, rightButtonHandler, shouldLeftJustified)
    }

    private fun init(
        title: String,
        discription: String,
        leftButton: String,
        rightButton: String,
        caution: Boolean = false,
        leftButtonHandler: (() -> Unit)? = null,
        rightButtonHandler: (() -> Unit)? = null,
        shouldLeftJustified: Boolean = false
    ){
        val root = layoutInflater.inflate(R.layout.view_alert_dialog, null)

        root.findViewById<TextView>(R.id.title_label).text = title

        root.findViewById<TextView>(R.id.discription_label).apply {
            text = discription
            if(shouldLeftJustified){
                gravity = Gravity.LEFT
            }
        }

        root.findViewById<TextView>(R.id.left_button_label).apply {
            text = leftButton
            // The handler runs before dismiss, while the dialog is still showing. A null handler
            // turns the button into a plain close.
            setOnClickListener {
                leftButtonHandler?.invoke()
                dismiss()
            }
        }

        root.findViewById<TextView>(R.id.right_button_label).apply {
            text = rightButton
            setOnClickListener {
                rightButtonHandler?.invoke()
                dismiss()
            }
            if(caution){
                setTextColor(Color.rgb(255, 0, 0))
            }
        }

        setView(root)

        window!!.apply {
            setBackgroundDrawable(this@IosAlertDialog.context.getDrawable(R.drawable.popup_bg))
        }

        // With this set, the back key does not close the dialog. The user can only close it with
        // one of the two buttons.
        setCancelable(false)
    }
}
