/*
 * Holds one spread of a photo book together with its position (spread index, page count, left or
 * right side), whether it is a cover, its design id and the ids of its left and right element
 * data. The two set methods look up a design record in Realm by `designId` and a size code, then
 * store the default text color and point font sizes. `getFixedFontSizesInPixel` turns those stored
 * sizes into pixels, and `toDataModel` copies the elements and metadata into a
 * `SpreadPageDataModel`. `designId` must be set before either set method runs, and a cover page
 * needs `setCoverTextColorAndFontSize` before any font size request, because the stored cover
 * sizes are unwrapped with `!!`.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Bitmap
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.model.SpreadPageDataModel
import jp.co.synorio.digipriphotobook.model.bodyDesignElem
import jp.co.synorio.digipriphotobook.model.coverDesignElem
import jp.co.synorio.digipriphotobook.userData.CoverSpreadPageElement
import jp.co.synorio.digipriphotobook.userData.SpreadPageElement
import jp.co.synorio.digipriphotobook.userData.TextElementView

/**
 * Only `pixelSize` varies per instance; the superclass always gets empty strings and a zero
 * trimming.
 */
class SpreadPageData(pixelSize: CGSize) : SpreadPageElement("", pixelSize, Trimming(0f,0f,0f,0f), ""){
    var pageCount = 0
    var spreadIndex = 0
    var isLeftPage:Boolean? = null
    var isCover:Boolean = true
    var designId:Int? = null
    var elementsDataIdLeft:String? = null
    var elementsDataIdRight:String? = null
    /**
     * Each read builds a new object with both file names null.
     */
    override val kanpakeFileName: kanpakeFileNameObject
        get() {
            return kanpakeFileNameObject(null, null)
        }

    /**
     * Runs after the superclass constructor, so it replaces whatever `isElementsCreated` value the
     * superclass set with one whose two flags are both true.
     */
    init{
        isElementsCreated = isElementsCreatedObject(true, true)
    }
    override fun setBackgroundImage(baseLayer: UIImageView): UIImageView {
        TODO("Not yet implemented")
    }

    override fun setBackgroundImage(baseLayer: FrameLayout): UIImageView {
        TODO("Not yet implemented")
    }

    override fun setOverlayImage(baseLayer: UIImageView): UIImageView {
        TODO("Not yet implemented")
    }

    override fun setOverlayImage(baseLayer: FrameLayout): UIImageView {
        TODO("Not yet implemented")
    }

    override fun setNombre(baseLayer: UIImageView) {
        TODO("Not yet implemented")
    }

    override fun setNombre(baseLayer: FrameLayout) {
        TODO("Not yet implemented")
    }

    override fun getCroppedKanpakeImage(
        image: Bitmap,
        needsTachikiriArea: Boolean
    ): getCroppedKanpakeImageReturnObject {
        TODO("Not yet implemented")
    }

    override fun didSizeCodeChanged(oldSizeCode: String, newSizeCode: String) {
        TODO("Not yet implemented")
    }

    /**
     * Cover sizes in points, filled by `setCoverTextColorAndFontSize` and read only on the cover
     * branch of `getFixedFontSizesInPixel`.
     */
    var fixedCoverFontSizeValue = CoverSpreadPageElement.fixedCoverFontSizeValueObject()

    fun setCoverTextColorAndFontSize(sizeCode:String){
        // Loads every `coverDesignElem` row and filters in memory; if several rows share the id,
        // the first match is used.
        val predicate = NSPredicate("coverDesignId", type= NSPredicate.PredicateType.equal, this.designId)
        val tmpCoverDesignElem = Common.realm.where(coverDesignElem::class.java)
            .findAll().filter(predicate).first
        if (tmpCoverDesignElem == null) {
            fatalError("coverDesignIdが${this.designId?.description}のデータがcoverDesignElemにありません。")
        }

        // The color comes from the design's `defaultFontColor`, with black passed as the second
        // argument.
        defaultTextColorIdentifier = getFixedTextColor(tmpCoverDesignElem!!.defaultFontColor, FixedTextColor.black)

        val predicate2 = NSPredicate("sizeCode", type = NSPredicate.PredicateType.equal, sizeCode)
        val tempCoverDesignBySize = tmpCoverDesignElem.coverDesignBySize.filter(predicate2).first
        if (tempCoverDesignBySize == null) {
            fatalError("sizeCodeが${sizeCode}のデータがcoverDesignBySizeにありません。")
        }

        fixedCoverFontSizeValue.title = tempCoverDesignBySize!!.realFontSize1
        fixedCoverFontSizeValue.subTitle = tempCoverDesignBySize.realFontSize2
        // One spine size is kept per page count, so the pixel conversion can pick the entry that
        // matches this spread's `pageCount`.
        fixedCoverFontSizeValue.spine = tempCoverDesignBySize.realFontSize3.map {
            CoverSpreadPageElement.fixedCoverFontSizeValueArgSpineObject(
                it.pageCount,
                it.realFontSize
            )
        }
    }

    /**
     * Unlike the cover version, the text color comes from the caller's `defaultFontColor`; the
     * body design record supplies only the large, medium and small sizes.
     */
    fun setBodyTextColorAndFontSize(defaultFontColor:String?, sizeCode:String){
        val predicate = NSPredicate("bodyDesignId", type= NSPredicate.PredicateType.equal, this.designId)
        val tmpBodyDesignElem = Common.realm.where(bodyDesignElem::class.java)
            .findAll().filter(predicate).first
        if (tmpBodyDesignElem == null) {
            fatalError("bodyDesignIdが${this.designId?.description}のデータがbodyDesignElemにありません。")
        }

        val predicate2 = NSPredicate("sizeCode", type = NSPredicate.PredicateType.equal, sizeCode)
        val tempBodyDesignBySizeElem = tmpBodyDesignElem!!.bodyDesignBySize.filter(predicate2).first
        if (tempBodyDesignBySizeElem == null) {
            fatalError("sizeCodeが${sizeCode}のデータがbodyDesignElemにありません。")
        }
        defaultTextColorIdentifier = getFixedTextColor(defaultFontColor, FixedTextColor.black)
        fixedFontSizeValue.large = tempBodyDesignBySizeElem!!.realFontSizeL
        fixedFontSizeValue.medium = tempBodyDesignBySizeElem.realFontSizeM
        fixedFontSizeValue.small = tempBodyDesignBySizeElem.realFontSizeS
    }

    override fun getFixedFontSizesInPixel(index: Int): TextElementView.FixedFontSizeValueObject {
        if(isCover) {
            // font sizes are in points; scale them to pixels at the page dpi
            val dpiTouInch = (dpi / 72.0).toFloat()
            // Index 1 selects the title, 2 the subtitle and 3 the spine size.
            val targetFontSize:Float =  when(index){
                1->{
                    this.fixedCoverFontSizeValue.title!!
                }
                2->{
                    this.fixedCoverFontSizeValue.subTitle!!
                }
                3->{
                    // The spine needs an entry whose `pageCount` equals this spread's `pageCount`
                    // exactly; no nearest value is tried.
                    this.fixedCoverFontSizeValue.spine!!.filter{
                        it.pageCount == this.pageCount
                    }.first!!.realFontSize
                }
                else->{
                    fatalError("indexが想定範囲外です。")
                    0f
                }
            }
            val resultFontSize = targetFontSize * dpiTouInch
            // All three slots get the same size, since a cover position has one fixed size.
            return TextElementView.FixedFontSizeValueObject(resultFontSize, resultFontSize, resultFontSize)
        }else{
            // Body pages use the superclass conversion, which works from `fixedFontSizeValue` as
            // filled by `setBodyTextColorAndFontSize`.
            return super.getFixedFontSizesInPixel(index)
        }
    }

    /**
     * Only the photo elements receive `albumId`; the text and stamp elements convert without it.
     */
    fun toDataModel(albumId: String):SpreadPageDataModel{

        val dataPhotoElements = this.photoElements.map { it.toDataModel(albumId) }
        val dataTextElements = this.textElements.map { it.toDataModel() }
        val dataStampElements = this.stampElements.map { it.toDataModel() }

        val retModel = SpreadPageDataModel(
            photoElements = dataPhotoElements,
            textElements = dataTextElements,
            stampElements = dataStampElements
        )
        // The `this@SpreadPageData` labels are needed because the model has properties with the
        // same names; `pageCount` and `isCover` are not copied.
        retModel.apply {
            spreadIndex = this@SpreadPageData.spreadIndex
            isLeftPage = this@SpreadPageData.isLeftPage
            designId = this@SpreadPageData.designId
            elementsDataIdLeft = this@SpreadPageData.elementsDataIdLeft
            elementsDataIdRight = this@SpreadPageData.elementsDataIdRight
            pixelSizeWidth = this@SpreadPageData.pixelSize.width
            pixelSizeHeight = this@SpreadPageData.pixelSize.height
        }
        return retModel
    }

}
