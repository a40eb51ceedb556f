/*
 * Rebuilds a SpreadPageData from a JSON string for either a cover or a body spread. decode parses
 * the text into a SpreadPageDataModel and copies its header fields. It creates the spread's empty
 * elements, then fills them from the model: setToCoverPageData handles the cover, and
 * setToBodyPageElement handles the left and right body pages. Photo and text elements are matched
 * by index into the elements that createElements made. Stamp elements are built anew from the
 * model. Global state in MyApp.photoBookData supplies the page count, album ID, size code and
 * default text color, so it must be set before decode is called.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.synorio.digipriphotobook.adapter.SpreadPageDataAdapter
import jp.co.synorio.digipriphotobook.model.SpreadPageDataModel
import jp.co.synorio.digipriphotobook.model.bodyPageDataElem
import jp.co.synorio.digipriphotobook.userData.StampElementData

class SpreadPageDataJsonDecoder {
    private fun decodeToModel(data: String): SpreadPageDataModel {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        // A new Moshi with the reflection-based Kotlin adapter factory is built on every call; a
        // null parse result throws NullPointerException here.
        return SpreadPageDataAdapter(moshi).fromJson(data)!!
    }

    /**
     * coverOrBody must be exactly "cover" or "body". Any other string returns a spread that has
     * only the header fields set and no elements created.
     */
    fun decode(data : String, coverOrBody: String): SpreadPageData {
        val model = decodeToModel(data)
        // The empty CGSize is replaced inside apply; the !! on pixelSizeWidth and pixelSizeHeight
        // throws if either is missing from the JSON.
        var spreadData = SpreadPageData(pixelSize = CGSize()).apply {
            //表or裏，右or左
            this.spreadIndex = model.spreadIndex
            this.isLeftPage = model.isLeftPage
            //デザインのID
            this.designId = model.designId
            //ページ内要素を拾うためのID
            this.elementsDataIdLeft = model.elementsDataIdLeft
            this.elementsDataIdRight = model.elementsDataIdRight
            // The same IDs go both into the separate left and right fields and into the
            // elementsDataId pair; the body branch reads the separate fields.
            this.elementsDataId.left = this.elementsDataIdLeft
            this.elementsDataId.right = this.elementsDataIdRight
            //ピクセルサイズを設定
            this.pixelSize = CGSize(model.pixelSizeWidth!!.toFloat(), model.pixelSizeHeight!!.toFloat())
            //ページ数を保持
            this.pageCount = MyApp.photoBookData!!.pageCount
            //アルバムIDを保持
            this.albumId = MyApp.photoBookData!!.albumId
        }

        if (coverOrBody == "cover"){
            //表紙
            spreadData.setCoverTextColorAndFontSize(MyApp.photoBookData!!.sizeCode)
            // setToCoverPageData only fills photo and text elements already present in spreadData,
            // so createElements has to run before it.
            spreadData.createElements(PageSideType.both)
            setToCoverPageData(spreadData, model)
        }else if (coverOrBody == "body"){
            spreadData.isCover = false

            // Elements are split by comparing pagePosition with the side's rawValue, so an element
            // with any other position is not used in the body path.
            val bodyLeftPhotoElements = model.photoElements.filter{ it.pagePosition == PageSideType.left.rawValue}
            val bodyLeftTextElements = model.textElements.filter{ it.pagePosition == PageSideType.left.rawValue}
            val bodyLeftStampElements = model.stampElements.filter{ it.pagePosition == PageSideType.left.rawValue}

            val bodyRightPhotoElements = model.photoElements.filter{ it.pagePosition == PageSideType.right.rawValue}
            val bodyRightTextElements = model.textElements.filter{ it.pagePosition == PageSideType.right.rawValue}
            val bodyRightStampElements = model.stampElements.filter{ it.pagePosition == PageSideType.right.rawValue}


            //左右それぞれのelemsを構築
            val bodyElemL = if (spreadData.elementsDataIdLeft != null) bodyPageDataElem(spreadData.elementsDataIdLeft!!, bodyLeftPhotoElements, bodyLeftTextElements, bodyLeftStampElements) else null
            // A side gets a bodyPageDataElem only when its element data ID is non-null; otherwise
            // it is null and setToBodyPageElement skips it, dropping that side's filtered
            // elements.
            val bodyElemR = if (spreadData.elementsDataIdRight != null) bodyPageDataElem(spreadData.elementsDataIdRight!!, bodyRightPhotoElements, bodyRightTextElements, bodyRightStampElements) else null

            //elementsを左右を理解してセットするための引数
            val bodies = arrayListOf(bodyElemL, bodyElemR)


            //テキスト色デフォルト値を要素追加より前に設定
            spreadData.setBodyTextColorAndFontSize(MyApp.photoBookData!!.coverSpreadPage!!.defaultTextColorIdentifier.rawValue, MyApp.photoBookData!!.sizeCode)
            spreadData.usesDoublePageLayout = false
            // Both sides are created before filling, and bodies is ordered left then right to pair
            // index by index with the positions list passed below.
            spreadData.createElements(PageSideType.left)
            spreadData.createElements(PageSideType.right)
            setToBodyPageElement(spreadData, bodies, listOf(PageSideType.left, PageSideType.right))
            return spreadData
        }
        return spreadData
    }

    //DataModelから表紙画面の各要素を組み立て
    private fun setToCoverPageData(spreadPageData: SpreadPageData, spreadPageDataModel: SpreadPageDataModel) {
        // Fills the cover in place. A count mismatch is only printed and does not stop the fill. A
        // model entry whose index has no match is skipped, and a rect with no model entry keeps
        // its created values.
        val coverPhotoRects = spreadPageData.photoElements
        val sortedPhotoRects = coverPhotoRects
        val coverTextElements = spreadPageData.textElements
        val coverStampElements = arrayListOf<StampElementData>()

        // DataModelの中身を画面上の配置にセット
        if (coverPhotoRects.count() != spreadPageDataModel.photoElements.count()) {
            print("写真枠数不一致")
        }

        // Example: if the rects have photoIndex 0, 1 and 2 and the model has 0 and 2, rect 1 is
        // left untouched. If two model entries share an index, firstOrNull finds the same rect and
        // the later entry wins.
        spreadPageDataModel.photoElements.forEach { modelPhotoElement ->
            sortedPhotoRects.firstOrNull { it.photoIndex == modelPhotoElement.photoIndex }?.apply {
                this.setFromDataModel(modelPhotoElement)
            }
        }

        //ここまででsortedPhotoRectsに画像セット完了

        if (coverTextElements.count() != spreadPageDataModel.textElements.count()) {
            print("文字枠数不一致")
        }
        spreadPageDataModel?.textElements?.forEach{modelTextElement ->
            coverTextElements.firstOrNull{it.textIndex == modelTextElement.textIndex }?.apply {
                // Each model value goes through a Common helper or a getFixed function along with
                // a constant (medium, normal, black, left); vertical text is stored as a 90 degree
                // rotation and horizontal text as 0.
                this.fontSize = Common.FontSizeType(modelTextElement.fontSize, FontSizeType.medium)
                this.fontIdentifier = getFixedFont(modelTextElement.fontIdentifier, FixedFont.normal)
                this.textColorIdentifier = getFixedTextColor(modelTextElement.textColorIdentifier, FixedTextColor.black)
                this.text = modelTextElement.textString.toString()
                this.textAlignment = Common.NSTextAlignment(modelTextElement.textAlignment, NSTextAlignment.left).value
                this.rotation = if (modelTextElement.isVertical) 90.0f else 0.0f
            }
        }

        // スタンプ要素の追加
        spreadPageDataModel?.stampElements?.forEach{stampModel ->
            // stampId, stampCenter, size, pagePosition
            val stampElement = StampElementData(stampModel.stampId,
                                                CGPoint(stampModel.centerX, stampModel.centerY),
                                                CGSize(stampModel.width, stampModel.height),
                                                PageSideType.both)
            // A null scale or rotation in the model keeps the value StampElementData was
            // constructed with.
            stampElement.scale = (stampModel.scale ?: stampElement.scale)
            stampElement.rotationDeg = (stampModel.rotationDeg ?: stampElement.rotationDeg)
            coverStampElements.add(stampElement)
        }

        // The spread's stamp list is replaced outright, with every cover stamp marked both; a
        // model with no stamps leaves an empty list.
        spreadPageData.stampElements = coverStampElements
    }

    //DataModelから本文画面の各要素を組み立て
    fun setToBodyPageElement(pageData: SpreadPageData, bodyPageDataList: List<bodyPageDataElem?>, pagePositions: List<PageSideType>) {
        // 左右2ページ分であることを確認
        precondition(bodyPageDataList.size == 2)
        // Entry 0 of each list belongs to one page and entry 1 to the other, so both lists must
        // have exactly two items in the same order.
        precondition(pagePositions.size == 2)

        val pagePhotoRects = pageData.photoElements
        val pageTextElements  = pageData.textElements
        val pageStampElements = arrayListOf<StampElementData>()

        bodyPageDataList.forEachIndexed{ind, elem ->
            if (elem != null) {
                val pagePosition = pagePositions[ind]
                // Photo要素のセット
                elem.photoElements.forEach { modelPhotoElement ->
                    pagePhotoRects.firstOrNull { (it.photoIndex == modelPhotoElement.photoIndex) && (it.pagePosition == pagePosition)  }?.apply {
                        // Matching needs both photoIndex and pagePosition because both pages'
                        // rects share one list, so a left photo with index 0 cannot land in the
                        // right page's rect with index 0.
                        this.setFromDataModel(modelPhotoElement)
                    }
                }

                // テキスト要素のセット
                elem.textElements.forEach{modelText ->
                    pageTextElements.firstOrNull{ (it.textIndex == modelText.textIndex) && (it.pagePosition == pagePosition)  }?.apply {
                        this.fontSize = Common.FontSizeType(modelText.fontSize, FontSizeType.medium)
                        this.fontIdentifier = getFixedFont(modelText.fontIdentifier, FixedFont.normal)
                        this.textColorIdentifier = getFixedTextColor(modelText.textColorIdentifier, FixedTextColor.black)
                        this.text = modelText.textString.toString()
                        this.textAlignment = Common.NSTextAlignment(modelText.textAlignment, NSTextAlignment.left).value
                        // Text uses the same mapping and defaults as the cover.
                        this.rotation = if (modelText.isVertical) 90.0f else 0.0f
                    }
                }

                // スタンプ要素の追加
                elem.stampElements.forEach{stampModel ->
                    // stampId, stampCenter, size, pagePosition
                    val stampElement = StampElementData(stampModel.stampId,
                                                        CGPoint(stampModel.centerX, stampModel.centerY),
                                                        CGSize(stampModel.width, stampModel.height),
                                                        pagePosition)
                    stampElement.scale = (stampModel.scale ?: stampElement.scale)
                    stampElement.rotationDeg = (stampModel.rotationDeg ?: stampElement.rotationDeg)
                    pageStampElements.add(stampElement)
                }
                // The same accumulating list is assigned after each non-null side. For example,
                // with 2 left stamps and 1 right stamp it ends with 3, and when both sides are
                // null stampElements is not changed.
                pageData.stampElements = pageStampElements
            }
        }
    }
}
