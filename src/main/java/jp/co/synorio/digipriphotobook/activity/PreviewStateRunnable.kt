/*
 * Posts a fixed clickability state onto preview views: run() passes its thirteen constructor
 * fields, in order, to applyPreviewState. That function turns clickability on for six views and
 * two bottom layouts. It sets the two text views from their flags only when the first flag is
 * true. Because this is a Runnable, the whole update can be queued and applied later in one step.
 */
package jp.co.synorio.digipriphotobook.activity

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class PreviewStateRunnable(
    private val leftImage: ImageView,
    private val rightImage: ImageView,
    private val leftLayout: LinearLayout,
    private val rightLayout: LinearLayout,
    private val topLayout: LinearLayout,
    private val bottomLayout: LinearLayout,
    private val leftEnabled: Boolean,
    private val leftText: TextView,
    private val rightEnabled: Boolean,
    private val rightText: TextView,
    private val bottomEnabled: Boolean,
    private val bottomLeftText: LinearLayout,
    private val bottomRightText: LinearLayout
) : Runnable {
    override fun run() {
        applyPreviewState(
            leftImage,
            rightImage,
            leftLayout,
            rightLayout,
            topLayout,
            bottomLayout,
            leftEnabled,
            leftText,
            rightEnabled,
            rightText,
            bottomEnabled,
            bottomLeftText,
            bottomRightText
        )
    }
}

private fun applyPreviewState(
    back: ImageView, full: ImageView, size: LinearLayout, pageCount: LinearLayout, cover: LinearLayout, body: LinearLayout,
    hasUnderButtonInclude: Boolean, buttonSave: TextView, buttonSaveIsClickable: Boolean, buttonOrder: TextView,
    buttonOrderIsClickable: Boolean, prevBtn: LinearLayout, nextBtn: LinearLayout
) {
    back.isClickable = true
    full.isClickable = true
    size.isClickable = true
    pageCount.isClickable = true
    cover.isClickable = true
    body.isClickable = true
    // When the flag is false, both text views keep whatever clickability they already had. The two
    // boolean flags are then ignored.
    if (hasUnderButtonInclude) {
        buttonSave.isClickable = buttonSaveIsClickable
        buttonOrder.isClickable = buttonOrderIsClickable
    }
    prevBtn.isClickable = true
    nextBtn.isClickable = true
}
