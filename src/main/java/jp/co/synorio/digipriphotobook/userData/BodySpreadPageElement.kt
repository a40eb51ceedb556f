/*
 * Models a body spread of one or two pages for a size code and body design, and builds its
 * page-number labels, background and cropped page images. Most lookups query Realm through
 * Common.realm: sizeListElem supplies paper sizes and label positions, bodyDesignElem supplies
 * font sizes, and bodyLayoutElem maps element-data ids across size codes. Page numbers in pageNo
 * decide which sides exist, and every per-side step is skipped for a null side.
 * didSizeCodeChanged, deletePage and toDataModel read and rewrite the element lists and ids held
 * by SpreadPageElement.
 */
package jp.co.synorio.digipriphotobook.userData

import android.graphics.Bitmap
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.getFixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate.PredicateType.equal
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.Trimming
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.description
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.print
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.bodyDesignElem
import jp.co.synorio.digipriphotobook.model.bodyLayoutElem
import jp.co.synorio.digipriphotobook.model.bodyPageDataElem
import jp.co.synorio.digipriphotobook.model.bodyPaperSize
import jp.co.synorio.digipriphotobook.model.sizeListElem

/**
 * A spread subclass with body page numbers and a body design id; at least one of pageNo.left and
 * pageNo.right is non-null at construction, and deletePage later nulls them one side at a time.
 */
open class BodySpreadPageElement : SpreadPageElement {
    private var bodyDesignId: Int
    var pageNo: pageNoObject

    constructor(
        sizeCode: String,
        pageSize: CGSize,
        bodyDesignId: Int,
        defaultFontColor: String?,
        trimming: Trimming,
        leftPageNo: Int?,
        rightPageNo: Int?,
        albumId: String,
        usesDoublePageLayout: Boolean = false
    ) : super(
        sizeCode,
        pageSize,
        trimming,
        albumId,
        usesDoublePageLayout
    ) {
        // The design id is set before setTextColorAndFontSize runs, because that lookup filters
        // bodyDesignElem by bodyDesignId and by the sizeCode set in super.
        this.bodyDesignId = bodyDesignId
        pageNo = pageNoObject()
        // A spread with neither page number has nothing to label or crop, so it falls to
        // fatalError.
        if (leftPageNo == null && rightPageNo == null) fatalError("leftPageNoかrightPageNoが必要です。")
        pageNo.left = leftPageNo
        pageNo.right = rightPageNo
        setTextColorAndFontSize(defaultFontColor)
    }

    /**
     * Finds the sizeListElem row for sizeCode, reads its label positions and font size, and adds
     * one label view per non-null page number to baseLayer and to nombreList.
     */
    override fun setNombre(baseLayer: UIImageView) {
        val result = Common.realm.where(sizeListElem::class.java).findAll()
        val bodySize = result.filter(
            NSPredicate("sizeCode", equal, sizeCode)
        ).first ?: fatalError("sizeCodeが${sizeCode}のデータがsizeListElemにありません")
        val paperSize = bodySize.bodyPaperSize ?: fatalError("sizeCodeが${sizeCode}のsizeListElemにbodyPaperSizeがありません")
        // positionArray must not be empty, since each index is taken modulo its size, and page
        // numbers are expected to start at 1 so that number minus one is never negative.
        val positionArray = paperSize.nombrePositions
        val fixedFontSize = paperSize.nombreFixedFontSize
        // Nombre positions repeat cyclically over the page numbers
        pageNo.left?.let {
            // For example, with two positions page 5 uses (5 - 1) % 2 = 0, the first position, and
            // page 6 uses index 1.
            val nombre = createNombre(
                CGPoint(
                    positionArray[(pageNo.left!! - 1) % positionArray.size].originX,
                    positionArray[(pageNo.left!! - 1) % positionArray.size].originY
                ),
                fixedFontSize.toFloat(),
                PageSideType.left
            )
            nombreList.add(nombre)
            baseLayer.addSubview(nombre)
        }
        pageNo.right?.let {
            val nombre = createNombre(
                CGPoint(
                    positionArray[(pageNo.right!! - 1) % positionArray.size].originX,
                    positionArray[(pageNo.right!! - 1) % positionArray.size].originY
                ), fixedFontSize.toFloat(), PageSideType.right
            )
            nombreList.add(nombre)
            baseLayer.addSubview(nombre)
        }
    }

    /**
     * Same lookup and placement as the UIImageView overload, but the views are added with addView.
     */
    override fun setNombre(baseLayer: FrameLayout) {
        var result = Common.realm.where(sizeListElem::class.java).findAll()
        val bodySize = result.filter(
            NSPredicate("sizeCode", equal, sizeCode)
        ).first ?: fatalError("sizeCodeが${sizeCode}のデータがsizeListElemにありません")
        val paperSize = bodySize.bodyPaperSize ?: fatalError("sizeCodeが${sizeCode}のsizeListElemにbodyPaperSizeがありません")
        val positionArray = paperSize.nombrePositions
        val fixedFontSize = paperSize.nombreFixedFontSize
        // A font size of zero in the paper size row means no labels are created or added for this
        // layout.
        if (fixedFontSize == 0) return
        pageNo.left?.let {
            val nombre = createNombre(
                CGPoint(
                    positionArray[(pageNo.left!! - 1) % positionArray.size].originX,
                    positionArray[(pageNo.left!! - 1) % positionArray.size].originY
                ),
                fixedFontSize.toFloat(),
                PageSideType.left
            )
            nombreList.add(nombre)
            baseLayer.addView(nombre)
        }
        pageNo.right?.let {
            val nombre = createNombre(
                CGPoint(
                    positionArray[(pageNo.right!! - 1) % positionArray.size].originX,
                    positionArray[(pageNo.right!! - 1) % positionArray.size].originY
                ), fixedFontSize.toFloat(), PageSideType.right
            )
            nombreList.add(nombre)
            baseLayer.addView(nombre)
        }
    }

    /**
     * Draws the body background for the current design id and size code straight into the given
     * view and returns that same view.
     */
    override fun setBackgroundImage(baseLayer: UIImageView): UIImageView {
        baseLayer.image = MasterImageModel.getBodyBackgroundImage(
            bodyDesignId,
            sizeCode
        )
        return baseLayer
    }

    /**
     * Wraps the background bitmap in a new UIImageView sized to the full spread pixelSize, adds it
     * to baseLayer, and returns the new view.
     */
    override fun setBackgroundImage(baseLayer: FrameLayout): UIImageView {
        val backgroundImage = UIImageView(MyApp.applicationContext).apply {
            setImageBitmap(
                MasterImageModel.getBodyBackgroundImage(
                    bodyDesignId,
                    sizeCode
                )
            )
        }
        baseLayer.addView(backgroundImage, FrameLayout.LayoutParams(pixelSize.width.toInt(), pixelSize.height.toInt()))
        return backgroundImage
    }
    
    /**
     * altPoint is an anchor: the left page label ends at it and the right page label starts at it,
     * both with their baseline on altPoint.y.
     */
    private fun createNombre(altPoint: CGPoint, fontSize: Float, page: PageSideType): TextElementView {
        val fixedFontSizeInPixel = getFixedFontSizeInPixel(fontSize)
        // The 1 by 1 rect is only a starting frame; sizeToFit below sizes the view to its text
        // before it is moved.
        val element = TextElementData(
            0,
            CGRect(0, 0, 1, 1),
            PageSideType.both,
            0f,
            fixedFontSizeInPixel,
            0f
        ).apply {

            this.fontSize = FontSizeType.medium
            textColorIdentifier = defaultTextColorIdentifier
            fontIdentifier = FixedFont.marufo
            // Left labels are right aligned and right labels left aligned so each number grows
            // away from the anchor; the both case falls to fatalError.
            when (page) {
                PageSideType.left -> {
                    setTextAlignment(NSTextAlignment.right)
                    // The !! holds because setNombre only calls this for a side whose page number
                    // is non-null.
                    text = pageNo.left!!.toString()
                }
                PageSideType.right -> {
                    setTextAlignment(NSTextAlignment.left)
                    text = pageNo.right!!.toString()
                }
                PageSideType.both -> {
                    fatalError()
                }
            }
        }
        val nombre = TextElementView(element)
        nombre.sizeToFit()
        when (page) {
            PageSideType.left -> {
                // Shifts left by the label width and up by the font ascender; a label 20 wide
                // anchored at x 100 from a frame at 0 ends at x 80 to 100.
                nombre.frame = nombre.frame.offsetBy(altPoint.x - nombre.frame.width, altPoint.y - nombre.fontAscender)
            }
            PageSideType.right -> {
                nombre.frame = nombre.frame.offsetBy(altPoint.x, altPoint.y - nombre.fontAscender)
            }
            PageSideType.both -> {
                fatalError()
            }
        }
        return nombre
    }

    /**
     * Reads the font sizes for the current design and size from bodyDesignElem, so both
     * bodyDesignId and sizeCode must be set before calling.
     */
    private fun setTextColorAndFontSize(defaultFontColor: String?) {
        val bodySize = Common.realm.where(bodyDesignElem::class.java)
            .findAll().filter(
                NSPredicate("bodyDesignId", equal, bodyDesignId)
            ).first ?: fatalError(
            "bodyDesignIdが${bodyDesignId.description}のデータがbodyDesignElemにありません。"
        )
        val targetBodyDesignElem = bodySize.bodyDesignBySize.filter(
            NSPredicate("sizeCode", equal, sizeCode)
        ).first ?: fatalError("sizeCodeが${sizeCode}のデータがbodyDesignElemにありません。")
        // The colour identifier is built from defaultFontColor with FixedTextColor.black passed
        // alongside it.
        defaultTextColorIdentifier = getFixedTextColor(defaultFontColor, FixedTextColor.black)
        fixedFontSizeValue.large = targetBodyDesignElem.realFontSizeL
        fixedFontSizeValue.medium = targetBodyDesignElem.realFontSizeM
        fixedFontSizeValue.small = targetBodyDesignElem.realFontSizeS
    }

    /**
     * Changing to the same id returns at once, keeping the current colour and font sizes even if
     * defaultFontColor differs.
     */
    fun reapplyDesign(bodyDesignId: Int, defaultFontColor: String?) {
        if (this.bodyDesignId == bodyDesignId) return
        this.bodyDesignId = bodyDesignId
        setTextColorAndFontSize(defaultFontColor)
    }

    /**
     * Body spreads add no overlay image, so both overloads return null.
     */
    override fun setOverlayImage(baseLayer: UIImageView): UIImageView? = null

    override fun setOverlayImage(baseLayer: FrameLayout): UIImageView? = null

    /**
     * Rescales every stamp frame by the ratio of the new and old body paper sizes; for example
     * 1000 to 1200 wide gives scaleX 1.2, so a stamp at x 100 and 50 wide moves to x 120 and
     * becomes 60 wide.
     */
    private fun reapplyStampElements(oldSizeCode: String, newSizeCode: String) {
        if (oldSizeCode == newSizeCode) return
        val oldPageMst = getPageMst(oldSizeCode)
        val newPageMst = getPageMst(newSizeCode)
        val scaleX = newPageMst.width.toFloat() / oldPageMst.width.toFloat()
        val scaleY = newPageMst.height.toFloat() / oldPageMst.height.toFloat()

        val newStampElements = getStampElementsWithScaling(null).also {
            it.forEach { element ->
                kotlin.io.print(element.frame)
                element.frame = CGRect(
                    element.frame.minX * scaleX,
                    element.frame.minY * scaleY,
                    element.frame.width * scaleX,
                    element.frame.height * scaleY
                )
                print("→", element.frame.toString())
            }
        }
        setStampElementsWithScaling(newStampElements, null)
    }

    /**
     * Returns the bodyPaperSize of the sizeListElem row for sizeCode, and falls to fatalError if
     * the row or its paper size is absent.
     */
    private fun getPageMst(sizeCode: String): bodyPaperSize {
        val result = Common.realm.where(sizeListElem::class.java).findAll()
        val targetSize = result.filter(
            NSPredicate("sizeCode", equal, sizeCode)
        ).first ?: fatalError("sizeCodeが${sizeCode}のデータがsizeListElemにありません。")
        val targetPageMst = targetSize.bodyPaperSize ?: fatalError("sizeCodeが${sizeCode}の本身データがpageCountListにありません。")
        return targetPageMst
    }

    /**
     * Returns one bitmap per existing page; a side with a null page number stays null in the
     * result.
     */
    override fun getCroppedKanpakeImage(image: Bitmap, needsTachikiriArea: Boolean): getCroppedKanpakeImageReturnObject {
        // Each page gets half of the horizontal trimming span; with left 30 and right 1970 that is
        // 970.
        val trimmingWidth = (trimmingPosition.right - trimmingPosition.left) / 2f
        val trimmingHeight = trimmingPosition.bottom - trimmingPosition.top
        var croppedImageForLeft: Bitmap? = null
        var croppedImageForRight: Bitmap? = null

        // With the flag, each side is simply half of the full pixelSize image.
        if (needsTachikiriArea) {  //断ち切りライン範囲でトリミング
            //左側がある場合のフルページ画像
            if (pageNo.left != null) croppedImageForLeft = image.cropping(
                CGRect(0f, 0f, pixelSize.width / 2, pixelSize.height)
            )
            //右側がある場合のフルページ画像
            if (pageNo.right != null) croppedImageForRight = image.cropping(
                CGRect(
                    pixelSize.width / 2,
                    0f,
                    pixelSize.width / 2,
                    pixelSize.height
                )
            )
        } else {  //指定サイズでトリミング
            //左側がある場合の指定サイズ画像
            if (pageNo.left != null) croppedImageForLeft = image.cropping(
                CGRect(
                    trimmingPosition.left,
                    trimmingPosition.top,
                    trimmingWidth,
                    trimmingHeight
                )
            )
            //右側がある場合の指定サイズ画像
            if (pageNo.right != null) croppedImageForRight = image.cropping(
                CGRect(
                    pixelSize.width / 2,
                    trimmingPosition.top,
                    trimmingWidth,
                    trimmingHeight
                )
            )
        }
        return getCroppedKanpakeImageReturnObject(croppedImageForLeft, croppedImageForRight)
    }

    /**
     * File names add one to the page number and pad to three digits, so page 4 gives page005.jpg;
     * a null side gives a null name.
     */
    override val kanpakeFileName: kanpakeFileNameObject
        get() {
            return kanpakeFileNameObject(
                pageNo.left?.let {
                    "page${String.format("%03d", it + 1)}.jpg"
                },
                pageNo.right?.let {
                    "page${String.format("%03d", it + 1)}.jpg"
                }
            )
        }

    /**
     * Holds the page number of each side; a null field means that side has no page, which every
     * per-side method checks.
     */
    data class pageNoObject(
        var left: Int? = null,
        var right: Int? = null
    ) {
        override fun toString(): String {
            return "left:${left},right:${right}"
        }
    }

    /**
     * Moves each side to the element-data id for the new size code, then rebuilds the elements and
     * rescales the stamps.
     */
    override fun didSizeCodeChanged(oldSizeCode: String, newSizeCode: String) {
        // Find the layout holding the current element data and take its entry for the new size
        if (elementsDataId.left != null) {
            // Finds the first layout containing an entry with the current left id, then takes that
            // layout's entry for newSizeCode; both a matching layout and a matching size entry are
            // expected to exist.
            elementsDataId.left = Common.realm.where(bodyLayoutElem::class.java)
                .findAll()
                .first { it ->
                    it.layoutOfElements.filter { it.elementsDataId?.left == elementsDataId.left }.size > 0
                }
                .let { it ->
                    it.layoutOfElements.first { it.sizeCode == newSizeCode }
                }.elementsDataId!!.left
        }
        if (elementsDataId.right != null) {
            elementsDataId.right = Common.realm.where(bodyLayoutElem::class.java)
                .findAll()
                .first { it ->
                    it.layoutOfElements.filter { it.elementsDataId?.right == elementsDataId.right }.size > 0
                }
                .let { it ->
                    it.layoutOfElements.first { it.sizeCode == newSizeCode }
                }.elementsDataId!!.right
        }
        // Both ids are updated before the elements are rebuilt; a double-page layout is rebuilt
        // once as both, otherwise each side separately.
        if (usesDoublePageLayout) reapplyPhotoAndTextElements(PageSideType.both) else {
            reapplyPhotoAndTextElements(PageSideType.left)
            reapplyPhotoAndTextElements(PageSideType.right)
        }
        // Stamps are scaled after the rebuild, and the Realm is closed only after all of the above
        // steps are done.
        reapplyStampElements(oldSizeCode, newSizeCode)
        IosRealm.close()
    }

    /**
     * Clears one side: its page number, its element-data id and its created flag, plus the
     * elements belonging to that side.
     */
    fun deletePage(toPage: PageSideType) {
        when (toPage) {
            PageSideType.left -> {
                pageNo.left = null
                elementsDataId.left = null
                isElementsCreated.left = false
                // Photos and text are removed by pagePosition, so elements positioned as both
                // survive deletion of either side.
                photoElements = ArrayList(photoElements.filter { it.pagePosition != toPage })
                textElements = ArrayList(textElements.filter { it.pagePosition != toPage })
                // Stamps are kept by the horizontal centre of their frame instead; with width 2000
                // a stamp whose midX is exactly 1000 is dropped whichever side is deleted.
                stampElements = ArrayList(stampElements.filter { it.frame.midX > pixelSize.width / 2 })
            }
            PageSideType.right -> {
                pageNo.right = null
                elementsDataId.right = null
                isElementsCreated.right = false
                photoElements = ArrayList(photoElements.filter { it.pagePosition != toPage })
                textElements = ArrayList(textElements.filter { it.pagePosition != toPage })
                stampElements = ArrayList(stampElements.filter { it.frame.midX < pixelSize.width / 2 })
            }
            PageSideType.both -> {
                fatalError()
            }
        }
    }

    /**
     * Produces one record per side that has an element-data id, so a one-page spread yields one
     * record.
     */
    fun toDataModel(albumId: String): ArrayList<bodyPageDataElem> {
        val retList = ArrayList<bodyPageDataElem>()
        if (elementsDataId.left != null) {
            retList.add(
                bodyPageDataElem(
                    elementsDataId.left!!,
                    photoElements.filter { it.pagePosition != PageSideType.right }
                        .map { it.toDataModel(albumId) },
                    textElements.filter { it.pagePosition != PageSideType.right }
                        .map { it.toDataModel() },
                    stampElements.filter { it.pagePosition != PageSideType.right }
                        .map { it.toDataModel() }
                ).also {
                    it.kanpakeFileName = kanpakeFileName.left
                    it.isKanpakeFileImageBroken = isKanpakeFileImageBroken.left
                }
            )
        }
        if (elementsDataId.right != null) {
            retList.add(
                bodyPageDataElem(
                    elementsDataId.right!!,
                    photoElements.filter { it.pagePosition == PageSideType.right }
                        .map { it.toDataModel(albumId) },
                    textElements.filter { it.pagePosition == PageSideType.right }
                        .map { it.toDataModel() },
                    stampElements.filter { it.pagePosition == PageSideType.right }
                        .map { it.toDataModel() }
                ).also {
                    it.kanpakeFileName = kanpakeFileName.right
                    it.isKanpakeFileImageBroken = isKanpakeFileImageBroken.right
                }
            )
        }
        return retList
    }
}
