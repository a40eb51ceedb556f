/*
 * Holds the editable state of one text element on a page and turns it into the saved model. The
 * first constructor builds a blank element from layout values. The second copies the current state
 * out of a TextElementView. equals treats two elements as the same when their page side and text
 * index match. toDataModel converts the enum and Int fields into the raw strings and values that
 * textElementsElem stores.
 */
package jp.co.synorio.digipriphotobook.userData

import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.fixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.getFontName
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.model.textElementsElem

/**
 *　本クラスは以下の動作を行います
 * - 　テキストの管理
 */
class TextElementData : ElementOnPage {

    override var pagePosition: PageSideType
    var isDefaultText = true
    var fontSize: FontSizeType

    override val elementType: ElementType
        get() = ElementType.text

    var text: CharSequence
    var frame: CGRect
    var textAlignment: Int
    var minSize: CGSize
    var fontIdentifier: FixedFont
    var textColorIdentifier: FixedTextColor
    var textIndex: Int = 0
    var rotation: Float = 0.toFloat()
    var fixedFontSizeValue: TextElementView.FixedFontSizeValueObject

    constructor(
        index: Int,
        frame: CGRect,
        pagePosition: PageSideType,
        fontSizeL: Float,
        fontSizeM: Float,
        fontSizeS: Float,
        textColorIdentifier: FixedTextColor = FixedTextColor.black,
        fontIdentifier: FixedFont = FixedFont.normal
   ) {
        isDefaultText = true
        // A new element starts at medium size with empty, left-aligned text, whatever sizes are
        // passed in.
        fontSize = FontSizeType.medium
        this.fontIdentifier = fontIdentifier
        this.textColorIdentifier = textColorIdentifier
        this.textIndex = index
        this.pagePosition = pagePosition

        // The initial frame size is kept as the minimum size.
        this.minSize = frame.size
        fixedFontSizeValue = TextElementView.FixedFontSizeValueObject(fontSizeL, fontSizeM, fontSizeS)
        this.text = ""
        this.textAlignment = NSTextAlignment.left.value
        this.frame = frame
    }

    constructor(data: TextElementView) {
        isDefaultText = true
        textIndex = data.textIndex
        pagePosition = data.pagePosition
        // The view must already have its font size, text color and font set, or these !! calls
        // throw.
        fontSize = data.fontSize!!
        // Builds a separate object from the view's three sizes rather than keeping the view's
        // instance.
        fixedFontSizeValue = TextElementView.FixedFontSizeValueObject(
                data.fixedFontSizeValue.large,
                data.fixedFontSizeValue.medium,
                data.fixedFontSizeValue.small
        )
        textColorIdentifier = data.textColorIdentifier!!
        fontIdentifier = data.fontIdentifier!!
        isDefaultText = data.isDefaultText
        minSize = data.minSize
        rotation = data.rotation
        text = data.getText()
        textAlignment = data.textAlignment
        frame = data.frame
    }

    // 同じページ位置・同じテキスト番号なら同一要素とみなす
    override fun equals(other: Any?): Boolean {
        if (other is TextElementData) {
            // For example, two elements on the same page side with textIndex 2 are equal even if
            // their text, frame or font differ.
            return pagePosition == other.pagePosition && textIndex == other.textIndex
        }
        // Any other type is handed to the inherited equals.
        return super.equals(other)
    }

    val textColor: Int
        get() = fixedTextColor(textColorIdentifier)

    fun setTextAlignment(textAlignment: NSTextAlignment) {
        this.textAlignment = textAlignment.value
    }

    fun toDataModel(): textElementsElem {
        // The second argument is true only when rotation is exactly 90, so an angle such as 45 or
        // 270 gives false.
        val elem = textElementsElem(textIndex, rotation == 90f)
        elem.fontSize = fontSize.rawValue
        elem.textColorIdentifier = textColorIdentifier.rawValue
        elem.fontIdentifier = getFontName(fontIdentifier)
        elem.textString = text.toString()
        // The stored Int must map back to an NSTextAlignment, or the !! throws.
        elem.textAlignment = Common.NSTextAlignmentToString(getNSTextAlignment(textAlignment)!!)
        elem.pagePosition = pagePosition.rawValue
        return elem
    }
}
