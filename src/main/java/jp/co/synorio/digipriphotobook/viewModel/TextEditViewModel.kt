/*
 * Keeps the editable state of one text element as LiveData (text, font, colour, size type,
 * alignment and edit type) and derives display values from it. The font and colour map to a
 * Typeface and a colour int. The size type maps to a scaled display size and an unscaled actual
 * size. Any change to text, typeface or actual size rebuilds a StaticLayout and, as a side effect,
 * re-measures the text through a shared TextElementView against maxWidth and maxHeight; the two
 * over-notification mappings then read that stored result. setSizeDefs has to run before a size
 * type reaches an observed size mapping.
 */
package jp.co.synorio.digipriphotobook.viewModel

import android.graphics.Rect
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.getFixedFont
import jp.co.synorio.digipriphotobook.userData.CustomTextView
import jp.co.synorio.digipriphotobook.userData.TextElementData
import jp.co.synorio.digipriphotobook.userData.TextElementView

class TextEditViewModel : ViewModel() {
    companion object {
        /**
         * Multiplied only into display sizes; actual sizes stay unscaled.
         */
        private const val pt2px = 4.1666665f
    }

    /**
     * Created on the first layout calculation and reused for every later measurement.
     */
    var textElementView: TextElementView? = null
    /**
     * Both size tables are lateinit, so mapping a size type before setSizeDefs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var actualSizeDefs: TextElementView.FixedFontSizeValueObject
    private lateinit var displaySizeDefs: TextElementView.FixedFontSizeValueObject
    var density:Float = 0f


    val title = MutableLiveData<String>()
    val text = MutableLiveData<String>()
    val fixedFont = MutableLiveData<FixedFont>()
    val fixedColor = MutableLiveData<FixedTextColor>()
    val fontSizeType = MutableLiveData<FontSizeType>()
    val textAlignment = MutableLiveData<Int>()
    val editType = MutableLiveData<TextEditType>()

    /**
     * Measurement bounds, also used as the wrap width of the layout; a value of zero hides the
     * matching notification.
     */
    var maxWidth: Int=0
    var maxHeight: Int=0
    var targetIndex: Int = 0
    /**
     * Null until the first layout is built; overwritten on each rebuild, before textLayout emits,
     * so the notification mappings see the current result.
     */
    var isSizeOver: CustomTextView.getIsSizeOverFromPaintReturnObject? = null
    /**
     * Called only through onSizeOver, with this view model as its argument.
     */
    var onSizeOverListener: ((TextEditViewModel) -> Boolean)? = null

    var typeface: LiveData<Typeface?> = Transformations.map(fixedFont) { font ->
        getFixedFont(font)?.typeface
    }

    var textColor: LiveData<Int> = Transformations.map(fixedColor) { color ->
        jp.co.synorio.digipriphotobook.commonUtil.fixedTextColor(color)
    }

    val displayTextSize: LiveData<Float> = Transformations.map(fontSizeType) { type ->
        calculateDisplayTextSize(type, displaySizeDefs)
    }

    val actualTextSize: LiveData<Float> = Transformations.map(fontSizeType) { type ->
        calculateActualTextSize(type, actualSizeDefs)
    }

    /**
     * Each source recomputes using the latest values of the others. Text and typeface changes are
     * dropped while actualTextSize has no value, so nothing is laid out until a size type has been
     * mapped.
     */
    private val textLayout = MediatorLiveData<StaticLayout>().apply {
        addSource( text) {
            val size = actualTextSize.value ?: return@addSource
            value = calculateLayout(it, typeface.value, size)
        }
        addSource( typeface) {
            val size = actualTextSize.value ?: return@addSource
            value = calculateLayout(text.value, it, size)
        }
        // A null text is laid out as an empty string.
        addSource( actualTextSize) {
            value = calculateLayout(text.value, typeface.value, it)
        }
    }

    private fun calculateLayout(text: String?, typeface: Typeface?, textSize: Float): StaticLayout {
        val bounds = Rect()

        val textPaint = android.graphics.Paint().apply {
            setTypeface(typeface)
            this.textSize = textSize
            isAntiAlias = true
        }
        val textPaint2 = TextPaint(textPaint)
        textPaint2.density = density

        // On first use, builds the view from default data, passing the current size for all three
        // trailing size arguments.
        if(textElementView == null){
            val data = TextElementData(0, CGRect(), PageSideType.both,textSize,textSize,textSize )
            textElementView = TextElementView(data)
        }
        textElementView!!.setTypeface(typeface)
        textElementView!!.setTextSize(textSize)
        textElementView!!.setText(text ?: "")
        // The measurement comes from TextElementView, not from the StaticLayout returned below.
        isSizeOver = textElementView!!.getIsSizeOverFromPaint(maxWidth.toFloat(), maxHeight.toFloat())
        if( isSizeOver?.widthOver == true ||  isSizeOver?.heightOver == true ) {
        }

        // Wraps the whole text at maxWidth using the density-aware paint.
        return StaticLayout.Builder.obtain(
            text ?: "",
            0,
            text?.length?:0,
            textPaint2,
            maxWidth

        ).build()
    }

    /**
     * Width overflow takes precedence: GONE if maxHeight is 0 or the width is over, VISIBLE if
     * only the height is over, otherwise INVISIBLE so its space is kept. For example, maxHeight
     * 300 with heightOver true and widthOver false gives VISIBLE.
     */
    val heightOverNotification = Transformations.map(textLayout) {
        val lineSeparator = System.lineSeparator()
        (
                if (maxHeight == 0 || isSizeOver?.widthOver == true
        ) (View.GONE) else if (isSizeOver?.heightOver == true) (View.VISIBLE) else View.INVISIBLE)
    }
    /**
     * VISIBLE only when a nonzero maxWidth is set and the last measurement reported width
     * overflow; otherwise GONE.
     */
    val widthOverNotification = Transformations.map(textLayout) {
        val lineSeparator = System.lineSeparator()
        (
                if (maxWidth != 0 && isSizeOver?.widthOver == true
                ) (View.VISIBLE) else View.GONE)
    }
    // テキストサイズ編集コントロールの表示制御
    val textSizeVisibility = Transformations.map(editType) { value ->
        calculateVisibility(value)
    }

    /**
     * Title and SubTitle hide the size controls but keep their space; every other type shows them.
     */
    private fun calculateVisibility(value: TextEditType): Int {
        return when (value) {
            TextEditType.Title, TextEditType.SubTitle -> {
                View.INVISIBLE
            }
            else -> {
                View.VISIBLE
            }
        }
    }

    /**
     * Unknown types fall back to medium, and a null table entry yields 0f. For example, medium =
     * 10 gives 10 × pt2px ≈ 41.67.
     */
    private fun calculateDisplayTextSize(
        type: FontSizeType,
        sizeDefs: TextElementView.FixedFontSizeValueObject
    ): Float {
        return when (type) {
            FontSizeType.small -> sizeDefs.small
            FontSizeType.medium -> sizeDefs.medium
            FontSizeType.large -> sizeDefs.large
            else -> sizeDefs.medium
        }?.times(pt2px) ?: 0f
    }

    /**
     * The same selection without scaling; this is the size that textLayout and TextElementView
     * use.
     */
    private fun calculateActualTextSize(
        type: FontSizeType,
        sizeDefs: TextElementView.FixedFontSizeValueObject
    ): Float {
        return when (type) {
            FontSizeType.small -> sizeDefs.small
            FontSizeType.medium -> sizeDefs.medium
            FontSizeType.large -> sizeDefs.large
            else -> sizeDefs.medium
        } ?: 0f
    }

    fun setSizeDefs(
        actual: TextElementView.FixedFontSizeValueObject,
        display: TextElementView.FixedFontSizeValueObject
    ){
        actualSizeDefs = actual
        displaySizeDefs = display
    }

    /**
     * Returns false when no listener is set.
     */
    private fun onSizeOver(): Boolean {
        return onSizeOverListener?.invoke(this)?:false
    }
}
