/*
 * An input filter that breaks typed or pasted text into lines that fit the TextView's inner width,
 * measured with the view's own paint. Text is copied into a new builder one segment at a time.
 */
package jp.co.synorio.digipriphotobook.userData

import android.text.InputFilter
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.widget.TextView

class WrapTextViewFilter(private val view: TextView) : InputFilter {

    override fun filter(src: CharSequence, start: Int, end: Int, dst: Spanned, dstart: Int, dend: Int): CharSequence {
        val paint = view.paint
        val width = view.width - view.compoundPaddingLeft - view.compoundPaddingRight

        val ssb = SpannableStringBuilder()
        var pos = start
        var start = start
        while (pos < end) {
            // Measures from the current line start through pos. For example, if "abcd" fits but
            // "abcde" does not, "abcd\n" is written and 'e' starts the next line.
            if (Layout.getDesiredWidth(src, start, pos + 1, paint) > width) {
                ssb.append(src.subSequence(start, pos))
                ssb.append("\n")
                start = pos
            } else if (src[pos] == '\n') {
                ssb.append(src.subSequence(start, pos))
                start = pos
            }
            pos++
        }
        if (start < end) {
            ssb.append(src.subSequence(start, end))
        }
        return ssb
    }
}
