/*
 * Turns photobook JSON text into a PhotoBookData object ready for editing. decode parses the text
 * into a PhotobookDataModel, converts rakuraku-course data to yokubari layouts, and checks that
 * the album and design IDs are present. It then builds PhotoBookData and fills the cover spread
 * and each body spread, matching saved elements to layout elements by index and page side.
 * printMemoryUsage is separate and needs activity assigned first.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.io.File
import java.io.IOException

import jp.co.synorio.digipriphotobook.adapter.PhotobookDataAdapter
import jp.co.synorio.digipriphotobook.model.PhotobookDataModel
import jp.co.synorio.digipriphotobook.model.bodyPageDataElem
import jp.co.synorio.digipriphotobook.model.coverPageData
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoBookData
import jp.co.synorio.digipriphotobook.userData.SpreadPageElement
import jp.co.synorio.digipriphotobook.userData.StampElementData

class PhotobookJsonDecoder {
    fun decode(data: String): PhotoBookData {
        //JSONファイル内容からデータモデルを構築
        val document = decodeToModel(data)

        // Conversion runs before the checks and before spreads are built, so every later layout
        // lookup sees yokubari layout IDs.
        if (document.course == Cource.rakuraku) {
            //楽楽コースのデータを読み込む場合はよくばりコースに変換する
            adjustRakuraku(document)
        }
        //必須項目のチェック
        if (document.albumId == null) {
            throw NSError("アルバムIDがない", -1, null)
        }
        val coverDesignId = document.coverPageData.coverDesignId
        val bodyDesignId = document.bodyDesignId
        if (coverDesignId == null) {
            throw NSError("表紙デザインがない", -1, null)
        }
        if (bodyDesignId == null) {
            throw NSError("表紙デザインがない", -1, null)
        }
        print("表紙デザインID: ", coverDesignId.toString())
        print("本身デザインID: ", bodyDesignId.toString())

        //データモデルからユーザーデータを構築
        val pageSize = document.pageSizeCode
        val numOfBodyPage = document.pageCount
        // The spreads iterated below come from this object, sized by page size and count, not from
        // the number of pages in the JSON.
        val photoBookData = PhotoBookData(pageSize,
                numOfBodyPage,
                coverDesignId,
                bodyDesignId ,
                document.albumId!!)

        // The course is read after adjustRakuraku, so rakuraku data is stored as yokubari here.
        val course = document.course
        if(course != null) {
            photoBookData.cource = course
        }else{
            fatalError("JSONにコース未設定")
        }

        photoBookData.albumTitle = document.albumTitle

        val resizedFolder = FileUtils.Companion.getResizedPictureFolder(FileUtils.PhotobookSavePlace.saved , photoBookData.albumId)
        val correctionFolder = FileUtils.Companion.getCorrectionPictureFolder(FileUtils.PhotobookSavePlace.saved , photoBookData.albumId)

        print("ページ要素配置中: 表紙")
        // coverSpreadPage must already exist on the new PhotoBookData, or the !! throws.
        setToCoverPageElement(photoBookData.coverSpreadPage!!, document.coverPageData ,resizedFolder, correctionFolder)

        for ((index, pageElement) in photoBookData.bodySpreadPages.withIndex()) {
            print("ページ要素配置中: 本身", pageElement.pageNo.toString() , "/" , photoBookData.pageCount.toString())

            // Spread 0 has no left page and takes page 0 on its right. Spread n takes pages 2n-1
            // and 2n; for example, spread 2 takes pages 3 and 4. The right page is null once 2n
            // reaches the page count.
            val leftPageData = if (index == 0) null else  document.bodyPageData[index * 2 - 1]
            val rightPageData = if (index * 2 >= document.bodyPageData.size) null else document.bodyPageData[index * 2]

            val leftPageLayout = leftPageData?.bodyLayoutId
            val rightPageLayout = rightPageData?.bodyLayoutId

            // Equal layout IDs, including both null, mean one layout spans both pages.
            val usesDoublePageLayout = leftPageLayout == rightPageLayout
            val pageDataList: List<bodyPageDataElem?>
            val pagePositions: List<PageSideType>
            if (usesDoublePageLayout) {
                print("見開きレイアウト ${leftPageLayout ?: "なし"}")
                pageElement.usesDoublePageLayout = true
                pageElement.elementsDataId.left = leftPageLayout
                pageElement.elementsDataId.right = rightPageLayout
                pageElement.createElements(PageSideType.both)
                // In a spanning layout only the left page's photos and texts fill the shared
                // elements. The right page's are cleared, but its stamps and broken flag are still
                // applied.
                rightPageData?.photoElements = ArrayList()
                rightPageData?.textElements = ArrayList()

                pageDataList = arrayListOf(leftPageData, rightPageData)
                // Both entries use both, so lookups in setToBodyPageElement match elements created
                // for the whole spread.
                pagePositions = arrayListOf(PageSideType.both, PageSideType.both)
            }else{
                print("単ページレイアウト ${leftPageLayout ?: "なし"} & ${rightPageLayout ?: "なし"}")
                pageElement.usesDoublePageLayout = false
                pageElement.elementsDataId.left = leftPageLayout
                // Each side is created separately, and its elements carry left or right as their
                // pagePosition.
                pageElement.createElements(PageSideType.left)
                pageElement.elementsDataId.right = rightPageLayout
                pageElement.createElements(PageSideType.right)

                pageDataList = arrayListOf(leftPageData, rightPageData)
                pagePositions = arrayListOf(PageSideType.left, PageSideType.right)
            }
            setToBodyPageElement(pageElement, pageDataList, pagePositions, resizedFolder, correctionFolder)
        }
        return photoBookData
    }

    fun setToCoverPageElement(pageElement: SpreadPageElement, coverPageData: coverPageData, resizedFolder: File, correctionFolder: File) {
        //要素のIDにデータを当てはめてく
        val photoElements = pageElement.photoElements
        val textElements = pageElement.textElements
        val stampElements = ArrayList<StampElementData>()

        // A count mismatch is only logged, and filling continues with whatever indices match.
        if(photoElements.size != coverPageData.photoElements.size){
            print("写真枠数不一致")
        }
        coverPageData.photoElements.forEach{ photoElemData ->
            val photoElemList = photoElements.filter { it.photoIndex == photoElemData.photoIndex }
            val photoElem = photoElemList.first
            photoElem?.setFromDataModel(photoElemData)
        }

        if(textElements.size != coverPageData.textElements.size){
            print("文字枠数不一致")
        }
        coverPageData.textElements.forEach { textElemData ->
            val textElemList = textElements.filter { it.textIndex == textElemData.textIndex }
            val textElem = textElemList.first
            if (textElem != null) {
                // Each style value is converted with the second argument as its fallback: medium
                // size, normal font, black colour and left alignment.
                textElem.fontSize = Common.FontSizeType(textElemData.fontSize, FontSizeType.medium)
                textElem.fontIdentifier = getFixedFont(textElemData.fontIdentifier, FixedFont.normal)
                textElem.textColorIdentifier = getFixedTextColor(textElemData.textColorIdentifier, FixedTextColor.black)
                textElem.text = textElemData.textString.toString()
                textElem.textAlignment = Common.NSTextAlignment(textElemData.textAlignment, NSTextAlignment.left).value
                // Vertical text is drawn by rotating the element 90 degrees.
                textElem.rotation = if (textElemData.isVertical) 90F else 0F
            }
        }

        coverPageData.stampElements.forEach {
            // Cover stamps always span the whole spread. Scale and rotation keep the constructor's
            // values when the JSON omits them.
            var stampElem = StampElementData (it.stampId, CGPoint(it.centerX, it.centerY), CGSize(it.width, it.height), PageSideType.both)
            stampElem.scale = it.scale ?: stampElem.scale
            stampElem.rotationDeg = it.rotationDeg ?: stampElem.rotationDeg
            stampElements.add(stampElem)
        }

        pageElement.stampElements = stampElements

        // A missing flag is treated as broken (true) on both sides.
        pageElement.isKanpakeFileImageBroken.left = coverPageData.isKanpakeFileImageBroken ?: true
        pageElement.isKanpakeFileImageBroken.right = coverPageData.isKanpakeFileImageBroken ?: true
    }

    /**
     * Fills one body spread from its two page models, in left-then-right order. Each model is
     * paired with the side at the same index in pagePositions.
     */
    fun setToBodyPageElement(pageElement: BodySpreadPageElement, bodyPageDataList: List<bodyPageDataElem?>, pagePositions: List<PageSideType> ,resizedFolder: File, correctionFolder: File) {
        //要素のIDにデータを当てはめてく
        precondition(bodyPageDataList.size == 2)
        precondition(pagePositions.size == 2)

        val photoElements = pageElement.photoElements
        val textElements = pageElement.textElements
        val stampElements = ArrayList<StampElementData>()

        // A null page, such as the missing left page of spread 0, contributes nothing and leaves
        // that side's broken flag unchanged.
        bodyPageDataList.forEachIndexed { dataIndex, pageData ->
            if (pageData != null) {
                val positition = pagePositions[dataIndex]
                pageData.photoElements.forEach { photoElemData ->
                    val photoElemList = photoElements.filter { it.photoIndex == photoElemData.photoIndex && it.pagePosition == positition}
                    val photoElem = photoElemList.first
                    photoElem?.setFromDataModel(photoElemData)
                }

                pageData.textElements.forEach { textElemData ->
                    val textElemList = textElements.filter { it.textIndex == textElemData.textIndex && it.pagePosition == positition}
                    val textElem = textElemList.first
                    if (textElem != null) {
                        textElem.fontSize = Common.FontSizeType(textElemData.fontSize, FontSizeType.medium)
                        textElem.fontIdentifier = getFixedFont(textElemData.fontIdentifier, FixedFont.normal)
                        textElem.textColorIdentifier = getFixedTextColor(textElemData.textColorIdentifier, FixedTextColor.black)
                        textElem.text = textElemData.textString.toString()
                        textElem.textAlignment = Common.NSTextAlignment(textElemData.textAlignment, NSTextAlignment.left).value
                        textElem.rotation = if (textElemData.isVertical) 90F else 0F
                    }
                }

                // Stamps from both pages collect into one list, each tagged with its page's side.
                pageData.stampElements.forEach {
                    var point = CGPoint(it.centerX, it.centerY)
                    var stampElem = StampElementData (it.stampId, CGPoint(point.x, point.y), CGSize(it.width, it.height), positition)
                    stampElem.scale = it.scale ?: stampElem.scale
                    stampElem.rotationDeg = it.rotationDeg ?: stampElem.rotationDeg
                    stampElements.add(stampElem)
                }

                // The same list object is assigned on each pass, so the spread ends up holding the
                // stamps of both pages.
                pageElement.stampElements = stampElements

                when(positition) {
                    PageSideType.left -> {
                        pageElement.isKanpakeFileImageBroken.left = pageData.isKanpakeFileImageBroken ?: true
                    }
                    PageSideType.right -> {
                        pageElement.isKanpakeFileImageBroken.right = pageData.isKanpakeFileImageBroken ?: true
                    }
                    // In a spanning layout both page models write both sides, so the right page's
                    // flag (or true if it is missing) overwrites the left page's.
                    PageSideType.both -> {
                        pageElement.isKanpakeFileImageBroken.left = pageData.isKanpakeFileImageBroken ?: true
                        pageElement.isKanpakeFileImageBroken.right = pageData.isKanpakeFileImageBroken ?: true
                    }
                }

            }
        }
    }

    @Throws(IOException::class)
    fun decodeToModel(data: String): PhotobookDataModel {
        // A new Moshi instance is built on each call. KotlinJsonAdapterFactory serves Kotlin
        // classes that the custom adapter delegates to.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

        val jsonAdapter = PhotobookDataAdapter(moshi)

        // A null result from the adapter raises a NullPointerException instead of returning.
        return jsonAdapter.fromJson(data)!!
    }

    fun printMemoryUsage() {
        // activity must be assigned before this call, or accessing the lateinit property throws.
        // If the service is unavailable, the default MemoryInfo values are logged.
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        val memoryInfo = ActivityManager.MemoryInfo()
        am?.getMemoryInfo(memoryInfo)

        print("ActivityManager ", "memoryInfo availMem  :" + memoryInfo.availMem)
        print("ActivityManager ", "memoryInfo lowMemory :" + memoryInfo.lowMemory)
        print("ActivityManager ", "memoryInfo threshold :" + memoryInfo.threshold)
    }

    lateinit var activity: Activity

    /**
     * Rewrites the model in place: the course becomes yokubari, and each page's layout ID is
     * mapped through master data for the book's page size. A page with no mapping keeps its
     * original ID.
     */
    private fun adjustRakuraku(data:PhotobookDataModel){
        data.course = Cource.yokubari

        val pageSizeCode = data.pageSizeCode

        data.bodyPageData.forEach {
            val yokubariLayoutId = MasterDataDao.Companion.getYokubariBodyLayoutId(it.bodyLayoutId, pageSizeCode)
            it.bodyLayoutId = yokubariLayoutId ?: it.bodyLayoutId
        }
    }
}
