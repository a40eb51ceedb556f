/*
 * Alert dialog with a title, two description texts and two text labels that act as buttons, all
 * set from the constructor's strings. The constructor's leftButtonHandler becomes the top button's
 * handler and rightButtonHandler the bottom button's. A tap runs that handler, if one was given,
 * and then always dismisses the dialog.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.app.Activity
import android.app.AlertDialog
import android.widget.TextView
import jp.co.synorio.digipriphotobook.R

class ImagesMoreThanPageDialog(activity: Activity, title: String, discriptionTop: String, topButton: String, bottomButton: String, discriptionBottom: String, leftButtonHandler: (() -> Unit)? = null,
                               rightButtonHandler: (() -> Unit)? = null): AlertDialog(activity) {

    init {
        init(title, discriptionTop, topButton, bottomButton, discriptionBottom, leftButtonHandler, rightButtonHandler)
    }
    /**
     * The parameters are renamed here: topButtonHandler receives leftButtonHandler and
     * buttomButtonHandler receives rightButtonHandler. Either may be null.
     */
    private fun init(title: String, discriptionTop: String, topButton: String, bottomButton: String, discriptionBottom: String, topButtonHandler: (() -> Unit)?, buttomButtonHandler: (() -> Unit)?) {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.view_more_than_page_dialog, null)

        view.findViewById<TextView>(R.id.title_label).text = title
        view.findViewById<TextView>(R.id.discription_label_top).text = discriptionTop
        view.findViewById<TextView>(R.id.top_button_label).let{
            it.text = topButton
            it.setOnClickListener {
                // The handler runs before dismiss(), so it sees the dialog still showing. With a
                // null handler the tap only closes the dialog.
                topButtonHandler?.let { handler ->
                    handler()
                }
                dismiss()
            }
        }

        view.findViewById<TextView>(R.id.bottom_button_label).let{
            it.text = bottomButton
            it.setOnClickListener {
                buttomButtonHandler?.let { handler ->
                    handler()
                }
                dismiss()
            }
        }
        view.findViewById<TextView>(R.id.discription_label_bottom).text = discriptionBottom

        this.setView(view)

        // The window is taken with !!, so construction throws if the dialog has no window at this
        // point.
        window!!.setBackgroundDrawable(context.getDrawable(R.drawable.popup_white_bg))
    }
}
