package jp.co.synorio.digipriphotobook.userData

import java.io.File

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.NSError
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.PhotoBookIOException
import jp.co.synorio.digipriphotobook.commonUtil.description
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.prefix
import jp.co.synorio.digipriphotobook.commonUtil.print
import jp.co.synorio.digipriphotobook.commonUtil.sorted
import jp.co.synorio.digipriphotobook.commonUtil.stride
import jp.co.synorio.digipriphotobook.model.PhotobookDataModel
import jp.co.synorio.digipriphotobook.model.bodyPaperSize
import jp.co.synorio.digipriphotobook.model.coverPaperSize
import jp.co.synorio.digipriphotobook.model.sizeListElem

open class PhotoBookData(sizeCode: String, pageCount: Int, coverDesignId: Int, bodyDesignId: Int, var albumId: String): PhotoObjectDelegate {

    companion object{
        /**
         * Holds a photo file name and its pixel size, and turns them into a single string and
         * back.
         */
        class PhotoNameAndSizeObject(val name: String, val size: CGSize){
            companion object {
                private const val delimiter = "<<<PNASO>>>"
                /**
                 * Writes name, width and height joined by the delimiter. A null object becomes an
                 * empty string, which deserialize turns back into null, so the two functions
                 * round-trip.
                 */
                fun serialize(obj: PhotoNameAndSizeObject?): String {
                    if (obj == null){
                        return ""
                    }
                    return obj.name +
                            delimiter +
                            obj.size.width +
                            delimiter +
                            obj.size.height
                }

                /**
                 * Expects exactly the form serialize writes. A name that itself contains the
                 * delimiter would split into extra parts and be read wrongly.
                 */
                fun deserialize(str: String): PhotoNameAndSizeObject?{
                    if (str.isEmpty()){
                        return null
                    }
                    // Index 0 is the name, 1 is the width and 2 is the height, in the order
                    // serialize writes them.
                    val spl = str.split(delimiter)
                    val name = spl[0]
                    val width = spl[1].toFloat()
                    val height = spl[2].toFloat()
                    val size = CGSize(width, height)

                    return PhotoNameAndSizeObject(name, size)
                }
            }
        }

        /**
         * Returns one photo count per page. For example, 10 photos on 4 pages gives [3, 3, 2, 2]:
         * each page gets the quotient and the first remainder pages get one more.
         */
        private fun getPhotoCountEachPage(
            photoCount: Int,
            pageCount: Int,
            course: Cource
        ): ArrayList<Int> {
            val ret = ArrayList<Int>()
            // In the rakuraku course, when there are more photos than pages, every page gets
            // exactly one photo and the extra photos are not placed.
            if (course == Cource.rakuraku && photoCount > pageCount) {
                //全ページに1枚ずつ配置する
                return ArrayList(List(pageCount) { 1 })
            } else {
                //商品の基本写真数
                val basePhotoCountEachPage = photoCount / pageCount
                //余りの写真数
                val dif = photoCount % pageCount
                for (i in 0 until pageCount) {
                    ret.add(if (i<dif) basePhotoCountEachPage + 1 else basePhotoCountEachPage)
                }
                return ret
            }
        }


        /**
         * Builds a new book from the selection. It lays out the body pages first, then fills the
         * cover, then creates the body elements and places the photos in order. Every selection
         * value used here must be non-null.
         */
        fun createDefaultPhotoBookData(
            photoBookSelectionValue: PhotoBookSelectionValue,
            albumId: String,
            coverPhotoNameAndSize: PhotoNameAndSizeObject,
            bodyPhotoNameAndSize: List<PhotoNameAndSizeObject>,
            coverMainText: String,
            coverMainTextAlignment: NSTextAlignment,
            coverMainTextColorId:FixedTextColor,
            coverMainTextFontId: FixedFont,
            coverSubText: String,
            coverSubTextAlignment: NSTextAlignment,
            coverSubTextColorId: FixedTextColor,
            coverSubTextFontId: FixedFont
        ): PhotoBookData {
            var ret = PhotoBookData(
                photoBookSelectionValue.pageSizeType!!,
                photoBookSelectionValue.pageCount!!,
                photoBookSelectionValue.coverDesignId!!,
                photoBookSelectionValue.bodyDesignId!!,
                albumId
            )
            ret.cource = photoBookSelectionValue.cource!!
            ret.albumTitle = coverMainText //表タイトルをアルバムのタイトルとする
            // The list has one entry per page. Each page side processed below takes the next
            // entry, so its size must match the number of page sides in bodySpreadPages.
            val group = getPhotoCountEachPage(
                bodyPhotoNameAndSize.size,
                photoBookSelectionValue.pageCount!!,
                ret.cource
            )
            print("photos: ($group)")
            // Maps the course to the numeric form that the MasterDataDao layout lookups take.
            val courceNumber: Int = when (photoBookSelectionValue.cource) {
                Cource.rakuraku -> {
                    0
                }
                Cource.yokubari -> {
                    1
                }
                else -> {
                    fatalError("コースが選択されていない")
                    0
                }
            }
            // The previous layout id and page type are carried from side to side so each lookup
            // can see what came before it. The value -111 only marks that no layout has been
            // chosen yet.
            var leftElementsDataId: String? = null
            var leftElementsDataPageType: Int = - 111
            var rightElementsDataId: String? = null
            var rightElementsDataPageType: Int = - 111

            //空ページ用の既定レイアウト
            var rightOk: String? = null
            var leftOk: String? = null

            // photoIndexBase is the index of the first photo on the current side. It always
            // advances by the count for that side, so single-photo layouts are chosen from the
            // size of the right photo.
            var photoIndexBase = 0
            var groupIndex = 0
            for ((spreadIndex, spread) in ret.bodySpreadPages.withIndex()) {
                when {
                    // The first spread has only a right page.
                    spreadIndex == 0 -> {//最初
                        //右側の設定
                        if (group[groupIndex] == 1) {//バラで配置する場合
                            rightElementsDataId = MasterDataDao.getDefaultBodyElementsDataId(
                                photoBookSelectionValue.cource!!,
                                photoBookSelectionValue.pageSizeType!!,
                                1,
                                bodyPhotoNameAndSize[photoIndexBase].size
                            )!!.right
                        } else {
                            MasterDataDao.getRightElementsDataId(
                                spreadIndex,
                                rightElementsDataId,
                                rightElementsDataPageType,
                                group,
                                groupIndex,
                                courceNumber,
                                photoBookSelectionValue.pageSizeType!!
                            ).also {
                                rightElementsDataId = it.first
                                rightElementsDataPageType = it.second
                            }
                        }
                        //占拠
                        spread.elementsDataId.right = rightElementsDataId!!
                        photoIndexBase += group[groupIndex]
                        groupIndex++
                    }
                    // The last spread has only a left page.
                    spreadIndex == ret.bodySpreadPages.size -1 -> {//最後
                        //左側の設定
                        if (group[groupIndex] == 0){ //選択したものが空の場合
                            if (leftOk == null){
                                leftOk = MasterDataDao.getDefaultBodyElementsDataId(
                                    photoBookSelectionValue.cource!!,
                                    photoBookSelectionValue.pageSizeType!!,
                                    1,
                                    null
                                )!!.left
                            }
                            leftElementsDataId = leftOk!!
                        } else {
                            if (group[groupIndex] == 1){//バラで配置する場合
                                leftElementsDataId = MasterDataDao.getDefaultBodyElementsDataId(
                                    photoBookSelectionValue.cource!!,
                                    photoBookSelectionValue.pageSizeType!!,
                                    1,
                                    bodyPhotoNameAndSize[photoIndexBase].size
                                )!!.left
                            } else {
                                MasterDataDao.getLeftElementsDataId(
                                    spreadIndex,
                                    leftElementsDataId,
                                    leftElementsDataPageType,
                                    group,
                                    groupIndex,
                                    courceNumber,
                                    photoBookSelectionValue.pageSizeType!!
                                ).also {
                                    leftElementsDataId = it.first
                                    leftElementsDataPageType = it.second
                                }
                            }
                        }
                        //占拠
                        spread.elementsDataId.left = leftElementsDataId!!
                        photoIndexBase += group[groupIndex]
                        groupIndex++
                    }
                    else->{
                        //左側にデータを入れる
                        //左側の設定
                        if (group[groupIndex] == 0){//選択したものが空の場合
                            if (leftOk == null){
                                leftOk = MasterDataDao.getDefaultBodyElementsDataId(
                                    photoBookSelectionValue.cource!!,
                                    photoBookSelectionValue.pageSizeType!!,
                                    1,
                                    null
                                )!!.left
                            }
                            leftElementsDataId = leftOk!!
                        } else {
                            if (group[groupIndex] == 1){//バラで配置する場合
                                leftElementsDataId = MasterDataDao.getDefaultBodyElementsDataId(
                                    photoBookSelectionValue.cource!!,
                                    photoBookSelectionValue.pageSizeType!!,
                                    1,
                                    bodyPhotoNameAndSize[photoIndexBase].size
                                )!!.left
                            } else {
                                MasterDataDao.getLeftElementsDataId(
                                    spreadIndex,
                                    leftElementsDataId,
                                    leftElementsDataPageType,
                                    group,
                                    groupIndex,
                                    courceNumber,
                                    photoBookSelectionValue.pageSizeType!!
                                ).also {
                                    leftElementsDataId = it.first
                                    leftElementsDataPageType = it.second
                                }
                            }
                        }
                        //占拠
                        spread.elementsDataId.left = leftElementsDataId!!
                        photoIndexBase += group[groupIndex]
                        groupIndex++





                        //右側にデータを入れる
                        //右側の設定
                        if (group[groupIndex] == 0){//選択したものが空の場合
                            if (rightOk == null){
                                rightOk = MasterDataDao.getDefaultBodyElementsDataId(
                                    photoBookSelectionValue.cource!!,
                                    photoBookSelectionValue.pageSizeType!!,
                                    1,
                                    null
                                )!!.right
                            }
                            rightElementsDataId = rightOk!!
                        } else {
                            if (group[groupIndex] == 1){//バラで配置する場合
                                rightElementsDataId = MasterDataDao.getDefaultBodyElementsDataId(
                                    photoBookSelectionValue.cource!!,
                                    photoBookSelectionValue.pageSizeType!!,
                                    1,
                                    bodyPhotoNameAndSize[photoIndexBase].size
                                )!!.right
                            } else {
                                MasterDataDao.getRightElementsDataId(
                                    spreadIndex,
                                    rightElementsDataId,
                                    rightElementsDataPageType,
                                    group,
                                    groupIndex,
                                    courceNumber,
                                    photoBookSelectionValue.pageSizeType!!
                                ).also {
                                    rightElementsDataId = it.first
                                    rightElementsDataPageType = it.second
                                }
                            }
                        }
                        //占拠
                        spread.elementsDataId.right = rightElementsDataId!!
                        photoIndexBase += group[groupIndex]
                        groupIndex++
                    }
                }

            }

            // The cover spread exists whenever the constructor ran createSpreadPage.
            val coverSpread = ret.coverSpreadPage!!
            // Both sides are marked as created before building, so that createElements(both) does
            // not happen again for either side.
            if (!coverSpread.isElementsCreated.left){//原則こっち
                coverSpread.isElementsCreated.right = true
                coverSpread.createElements(PageSideType.both)
            }
            // The cover photo always goes into the first photo element. It gets the same default
            // corrections as the body photos.
            coverSpread.photoElements[0].apply {
                //画像の設定
                setResizedPictureFileName(coverPhotoNameAndSize.name)
                this.skinCorrect = 1
                this.brightness = 3
                this.tint = 3
                //affine matrixの設定
                this.initAffineMatrix(coverPhotoNameAndSize.size)
            }
            //テキストの設定
            //タイトルを設定
            coverSpread.textElements[0].apply {
                textColorIdentifier = coverMainTextColorId
                fontIdentifier = coverMainTextFontId
                textAlignment = coverMainTextAlignment.value
            }
            //サブタイトルを設定
            coverSpread.textElements[1].apply {
                textColorIdentifier = coverSubTextColorId
                fontIdentifier = coverSubTextFontId
                textAlignment = coverSubTextAlignment.value
            }
            //背タイトルを設定
            coverSpread.textElements[2].apply {
                textColorIdentifier = coverMainTextColorId
                fontIdentifier = coverMainTextFontId
            }
            //テキストを設定
            coverSpread.textElements[0].text = coverMainText
            coverSpread.textElements[1].text = coverSubText
            coverSpread.textElements[2].text = coverMainText

            //本文の設定
            //bodyPhotoNameAndSizeの大きさは予め判明しているのでキャッシュする
            val bodyPhotoNameAndSizeSize = bodyPhotoNameAndSize.size

            // Elements are built only for sides that received a layout id and are not built yet,
            // so a side never gets a second set of elements.
            for (spread in ret.bodySpreadPages) {
                //本体の要素作成
                if (spread.elementsDataId.left != null && !spread.isElementsCreated.left) {
                    spread.isElementsCreated.left = true
                    spread.createElements(PageSideType.left)
                }
                if (spread.elementsDataId.right != null && !spread.isElementsCreated.right) {
                    spread.isElementsCreated.right = true
                    spread.createElements(PageSideType.right)
                }
            }
            //写真を設定
            var currentPhotoSetIndex = 0
            for (spread in ret.bodySpreadPages) {
                // Stops once every photo is placed. Any spreads after that keep empty photo
                // elements.
                if (currentPhotoSetIndex == bodyPhotoNameAndSizeSize){break}
                val targetSpread = ArrayList<PhotoElementData>()

                val spreadPhotos = spread.photoElements
                //左ページが存在しないかもしれない
                if (spread.isElementsCreated.left) {
                    val leftPhotos =
                        spreadPhotos.filter { it.pagePosition == PageSideType.left }
                    // Photos are filled in ascending photoIndex order, so the photo order follows
                    // each layout's own numbering.
                    for (element in leftPhotos.sorted { lhs, rhs ->
                        //昇順にソートする
                        lhs.photoIndex - rhs.photoIndex
                    }) {
                        element.setResizedPictureFileName(bodyPhotoNameAndSize[currentPhotoSetIndex++].name)
                        element.skinCorrect = 1
                        element.brightness = 3
                        element.tint = 3
                        //affine matrixの設定
                        element.initAffineMatrix(bodyPhotoNameAndSize[currentPhotoSetIndex - 1].size)
                        targetSpread.add(element)
                    }
                }

                // This check also keeps the right page from reading past the end of the photo list
                // when the left page used up the last photo.
                if (spread.isElementsCreated.right && currentPhotoSetIndex != bodyPhotoNameAndSizeSize) {
                    val rightPhotos =
                        spreadPhotos.filter { it.pagePosition == PageSideType.right }
                    for (element in rightPhotos.sorted { lhs, rhs ->
                        lhs.photoIndex - rhs.photoIndex
                    }) {
                        element.setResizedPictureFileName(bodyPhotoNameAndSize[currentPhotoSetIndex++].name)
                        element.skinCorrect = 1
                        element.brightness = 3
                        element.tint = 3
                        //affine matrixの設定
                        element.initAffineMatrix(bodyPhotoNameAndSize[currentPhotoSetIndex - 1].size)
                        targetSpread.add(element)
                    }
                }
            }
            // Closes the realm opened for the master data lookups above.
            IosRealm.close()
            return ret
        }
    }

    data class getPageMstReturnObject(
        val coverPaperSize: coverPaperSize,
        val bodyPaperSize: bodyPaperSize)

    data class isReadyForOutputReturnObject(
        val ret: Boolean,
        val causedBy: String
    )

    var albumTitle: String? = null
    /**
     * During init the backing field is still null, so the first assignment skips pageSizeChanged.
     * Later assignments relayout using the old code.
     */
    var sizeCode: String = ""
        set(value) {
            //初回設定時は変更処理を行わない
            val f: String? = field.ifEmpty { null }
            f?.let {
                pageSizeChanged(it, value)
            }
            field = value
        }
    /**
     * Zero means no page count has been set yet. The first assignment from init therefore does not
     * trigger pageCountChanged, which receives the previous count.
     */
    var pageCount: Int = 0
        set(newValue) {
            val f = field
            field = newValue
            if (f != 0){
                pageCountChanged(f)
            }
        }
    /**
     * Each assignment re-applies the designs right away. During init there are no pages yet, so
     * this only has an effect after createSpreadPage.
     */
    var coverDesignId: Int = 0
        set(newValue) {
            field = newValue
            coverDesignChanged()
        }
    var bodyDesignId: Int = 0
        set(newValue) {
            field = newValue
            bodyDesignChanged()
        }
    var cource = Cource.rakuraku
    var bodySpreadPages: ArrayList<BodySpreadPageElement> = ArrayList()
    var selectedAssetList: ArrayList<PHAsset> = ArrayList()
    var coverSpreadPage: CoverSpreadPageElement? = null


    /**
     * Order matters here. The setters run before createSpreadPage, and only the first assignments
     * skip the change handlers.
     */
    init {
        this.sizeCode = sizeCode
        this.pageCount = pageCount
        this.coverDesignId = coverDesignId
        this.bodyDesignId = bodyDesignId
        this.albumId = albumId
        createSpreadPage()
    }

    /**
     * Copies the current settings into a new selection value, for example to reopen the selection
     * screen.
     */
    fun getSelectionValue(): PhotoBookSelectionValue{
        return PhotoBookSelectionValue().apply {
            this.cource = this@PhotoBookData.cource
            this.pageSizeType = this@PhotoBookData.sizeCode
            this.pageCount = this@PhotoBookData.pageCount
            this.coverDesignId = this@PhotoBookData.coverDesignId
            this.bodyDesignId = this@PhotoBookData.bodyDesignId
        }
    }
    /**
     * Runs only when no spreads exist yet, so calling it again does not rebuild an existing book.
     */
    private fun createSpreadPage(){
        if (coverSpreadPage == null && bodySpreadPages.size == 0){
            val (coverMst, bodyMst) = getPageMst(sizeCode, pageCount)
            coverSpreadPage = CoverSpreadPageElement(sizeCode, pageCount, coverDesignId, albumId)
            bodySpreadPages = ArrayList()
            val bodyPixelSize = bodyMst.size
            val bodyTrimmingPosition = bodyMst.trimming!!.trimming
            val fontNumber = coverSpreadPage?.defaultTextColorIdentifier?.rawValue

            //最初の見開きは右ページのみ
            bodySpreadPages.add(BodySpreadPageElement(
                sizeCode,
                bodyPixelSize,
                bodyDesignId,
                fontNumber,
                bodyTrimmingPosition,
                null,
                1,
                albumId
            ).also{
                //delegateの登録
                it.delegate = this
            })
            // The middle spreads hold page pairs (pageNo, pageNo + 1) starting at page 2.
            for (pageNo in stride(2, pageCount - 1, 2)){
                bodySpreadPages.add(BodySpreadPageElement(
                    sizeCode,
                    bodyPixelSize,
                    bodyDesignId,
                    fontNumber,
                    bodyTrimmingPosition,
                    pageNo,
                    pageNo + 1,
                    albumId).also{
                    //delegateの登録
                    it.delegate = this
                })
            }
            //Leftのみ定義
            bodySpreadPages.add(BodySpreadPageElement(
                sizeCode,
                bodyPixelSize,
                bodyDesignId,
                fontNumber,
                bodyTrimmingPosition,
                pageCount,
                null,
                albumId
            ))
            IosRealm.close()
        }
    }

    /**
     * Changes only the size, trimming and spine values on the existing spreads, then re-applies
     * the designs. The layouts and photos stay in place.
     */
    private fun applyPageSize(oldSizeCode:String?, newSizeCode:String){
        //0.まだ設定されていない場合は作成する
        if (coverSpreadPage == null){
            createSpreadPage()
            return
        }
        if (bodySpreadPages.size == 0){
            createSpreadPage()
            return
        }
        //1.pageMstを取得する
        val pageMstResult = getPageMst(newSizeCode, pageCount)
        //2.cover情報の更新
        val coverMst = pageMstResult.coverPaperSize
        val bodyMst = pageMstResult.bodyPaperSize

        val coverSpreadPageElement = coverMst
        val bodyPageElement = bodyMst

        val coverPixelSize = coverSpreadPageElement.size
        val coverTrimming = coverSpreadPageElement.trimming!!.trimming

        coverSpreadPage!!.apply {
            this.sizeCode = newSizeCode
            this.pixelSize = coverPixelSize
            this.trimmingPosition = coverTrimming
            this.spineLeftX = coverSpreadPageElement.spineLeftX
            this.spineRightX = coverSpreadPageElement.spineRightX
        }
        //bodyについて
        val bodyPixelSize = bodyPageElement.size
        val bodyTrimming = bodyPageElement.trimming!!.trimming
        for (body in bodySpreadPages){
            body.apply {
                this.sizeCode = newSizeCode
                this.pixelSize = bodyPixelSize
                this.trimmingPosition = bodyTrimming
            }
        }

        reapplyDesign()
        IosRealm.close()
    }

    /**
     * Called after pageCount already holds the new value. oldPageCount is the count before the
     * change.
     */
    private fun applyPageCount(oldPageCount: Int){
        //0. まだ設定されていない場合は作成する
        if (coverSpreadPage == null){
            createSpreadPage()
            return
        }
        if (bodySpreadPages.size == 0){
            createSpreadPage()
            return
        }

        //1. pageCountとpageMstを取得
        val pageMstResult = getPageMst(sizeCode, pageCount)
        //2.cover情報の更新
        val coverMst = pageMstResult.coverPaperSize
        val bodyMst = pageMstResult.bodyPaperSize

        val coverSpreadPageElement = coverMst
        val bodyPageElement = bodyMst

        val coverPixelSize = coverSpreadPageElement.size
        val coverTrimming = coverSpreadPageElement.trimming!!.trimming

        coverSpreadPage!!.apply {
            this.pageCount = this@PhotoBookData.pageCount
            this.pixelSize = coverPixelSize
            this.trimmingPosition = coverTrimming
            this.spineLeftX = coverSpreadPageElement.spineLeftX
            this.spineRightX = coverSpreadPageElement.spineRightX
        }
        // The cover is updated before the body because its size depends on the page count, as the
        // spine values show.
        coverSpreadPage!!.setPageCountFunc(oldPageCount)

        //3.bodyのページ数に変更が無いか
        if (oldPageCount < pageCount){
            //3.1 ページを増やす
            //本文
            val bodyPixelSize = bodyPageElement.size
            val bodyTrimming = bodyPageElement.trimming!!.trimming
            val fontNumber = coverSpreadPage?.defaultTextColorIdentifier!!.rawValue
            val defaultData = MasterDataDao.getDefaultBodyElementsDataId(cource,sizeCode,1,null)!!
            //最後の見開きに右ページを追加
            bodySpreadPages.last().apply {
                pageNo.right = oldPageCount + 1
                elementsDataId.right = defaultData.right
                createElements(PageSideType.right)
            }
            // New spreads start at oldPageCount + 2 because the page oldPageCount + 1 was added to
            // the old closing spread just above.
            for (pageIndex in stride(oldPageCount + 2, pageCount - 1, 2)){
                bodySpreadPages.add(BodySpreadPageElement(
                    sizeCode,
                    bodyPixelSize,
                    bodyDesignId,
                    fontNumber,
                    bodyTrimming,
                    pageIndex,
                    pageIndex + 1,
                    albumId
                ).apply {
                    //spreadのデータを設定
                    elementsDataId.left = defaultData.left
                    createElements(PageSideType.left)
                    elementsDataId.right = defaultData.right
                    createElements(PageSideType.right)
                    //delegateの登録
                    this.delegate = this@PhotoBookData
                })
            }

            //最後の見開きは左ページのみ
            bodySpreadPages.add(BodySpreadPageElement(
                sizeCode,
                bodyPixelSize,
                bodyDesignId,
                fontNumber,
                bodyTrimming,
                pageCount,
                null,
                albumId
            ).apply {
                //対象のデータを設定
                elementsDataId.left = defaultData.left
                createElements(PageSideType.left)
                //delegateの登録
                delegate = this@PhotoBookData
            })

        } else if (pageCount < oldPageCount) {
            //3.2 ページを減らす
            bodySpreadPages = ArrayList(bodySpreadPages.prefix(pageCount / 2 + 1))
            bodySpreadPages[pageCount / 2].deletePage(PageSideType.right)
        }

    }

    /**
     * The body uses the cover's default font, so the cover's design is applied first.
     */
    private fun reapplyDesign(){
        coverSpreadPage?.reapplyDesign(coverDesignId)
        for (page in bodySpreadPages){
            page.reapplyDesign(bodyDesignId, coverSpreadPage?.defaultFontIdentifier?.rawValue)
        }
    }

    private fun applyDefaultBodyLayout(){
        TODO("iOSの時点で未実装")
    }


    /**
     * Looks up the cover size for this size code and page count, and the body size for this size
     * code. Missing master data is reported through fatalError.
     */
    private fun getPageMst(sizeCode: String, pageCount: Int): getPageMstReturnObject{
        var coverSize: coverPaperSize? = null
        var bodySize: bodyPaperSize? = null
        //1.pageMstを取得する
        val sizePredicate = NSPredicate(
            "sizeCode",
            NSPredicate.PredicateType.equal,
            sizeCode)
        val outputSize: sizeListElem? = Common.realm.where(sizeListElem::class.java).findAll()
            .filter(sizePredicate).first
        if (outputSize == null) {
            fatalError("sizeCodeが${sizeCode}のデータがsizeListElemにありません。")
        }

        //ページ数によってカバーの大きさが変わってくる
        //cover
        val coverPredicate = NSPredicate(
            "pageCount",
            NSPredicate.PredicateType.equal,
            pageCount)
        val output = outputSize!!.pageCountList.filter(coverPredicate).first
        coverSize = output?.coverPaperSize
        if (coverSize == null) {
            fatalError("pageCountが${pageCount.description}のデータがpageCountListにありません。")
        }

        bodySize = outputSize.bodyPaperSize
        if (bodySize == null) {
            fatalError("sizeCodeが${sizeCode}の本身データがpageCountListにありません。")
        }

        return getPageMstReturnObject(coverSize!!, bodySize!!)
    }


    fun pageSizeChanged(oldSizeCode:String?, newSizeCode:String){
        applyPageSize(oldSizeCode, newSizeCode)
    }

    fun pageCountChanged(oldPageCount: Int){
        applyPageCount(oldPageCount)
    }

    fun coverDesignChanged(){
        reapplyDesign()
    }

    fun bodyDesignChanged(){
        reapplyDesign()
    }

    override fun photoAppended(asset: PHAsset) {
    }

    override fun photoRemoved(asset: PHAsset) {
    }

    /**
     * Requires albumTitle and coverSpreadPage to be set. The body spreads are flattened into one
     * list in spread order.
     */
    fun toDataModel(): PhotobookDataModel{
        val ret = PhotobookDataModel(
            albumTitle!!,
            sizeCode,
            pageCount,
            coverSpreadPage!!.toDataModel(albumId),
            bodySpreadPages.flatMap { it.toDataModel(albumId) })
        ret.course = cource
        ret.albumId = albumId
        ret.bodyDesignId = bodyDesignId
        return ret
    }

    /*
    * 出力処理
    * */

    fun isReadyForOutput(): isReadyForOutputReturnObject {
        if (albumTitle==null){
            return isReadyForOutputReturnObject(false, "albumTitle")
        }
        if (coverSpreadPage==null){
            return isReadyForOutputReturnObject(false, "coverSpreadPage")
        }
        // Every left page needs a layout id. A right page needs one only when its spread does not
        // use a double-page layout.
        for (spread in bodySpreadPages){
            if (spread.pageNo.left != null && spread.elementsDataId.left == null){
                return isReadyForOutputReturnObject(false, "elementsDataId.left")
            }
            if (spread.pageNo.right != null && ! spread.usesDoublePageLayout && spread.elementsDataId.right == null){
                return isReadyForOutputReturnObject(false, "elementsDataId.right")
            }
        }
        // causedBy is empty only when the result is ready.
        return isReadyForOutputReturnObject(true, "")
    }

    fun outputKanpakeImageFile() {
        val destDir = FileUtils.getKanpakeImageFolder(
            FileUtils.PhotobookSavePlace.tmp,
            albumId
        )
        outputKanpakeImageFile(destDir, false)
    }

    /**
     * Checks readiness first and throws NSError naming the first missing item.
     */
    fun outputKanpakeImageFile(folderTo: File, ignoreNoPictureElements: Boolean = false) {
        val r = isReadyForOutput()
        if (!r.ret){
            throw NSError("${r.causedBy}が未設定のため出力できません。", -1)
        }
        coverSpreadPage!!.apply {
            outputKanpakeImageFile(
                folderTo,
                ignoreNoPictureElements
            )
            createThumbnailImage()
        }

        // Frees the cover image memory before the body spreads are rendered one by one.
        Common.recycleImage(Common.recycleKanpakeImageKey)

        bodySpreadPages.forEachIndexed { _, body ->
            Common.printMemoryUsage()
            body.outputKanpakeImageFile(
                folderTo,
                ignoreNoPictureElements
            )
        }
    }

    @Throws(PhotoBookIOException::class)
    fun outputKanpakeCoverImageFile(to: File, ignoreNoPictureElements: Boolean = false) {
        coverSpreadPage!!.apply {
            outputKanpakeImageFile(to, ignoreNoPictureElements)
            createThumbnailImage()
        }
    }

    fun outputKanpakeBodyImageFile(
        bodyIndex: Int,
        to: File,
        ignoreNoPictureElements: Boolean = false
    ) {
        bodySpreadPages[bodyIndex].outputKanpakeImageFile(to, ignoreNoPictureElements)
    }

    /*
    * 画像処理
    * */

    fun findFirstPageNoNoImage(): Int {
        for (bodySpreadPage in bodySpreadPages) {
            for (it in bodySpreadPage.photoElements) {
                if (!it.isSettingImage()) {
                    return if (it.pagePosition == PageSideType.right) {
                        bodySpreadPage.pageNo.right!!

                    } else {
                        bodySpreadPage.pageNo.left!!
                    }
                }
            }
        }
        return -1
    }

    /**
     * 写真が欠けているページを見つける
     * @return 画像が欠けている本文ページの番号、表紙が欠けている場合は-1、存在しない場合は-2
     */
    fun findFirstPageNoKanpakeFileImageBroken(): Int {
        coverSpreadPage!!.let { spread ->
            if (spread.isKanpakeFileImageBroken.left || spread.isKanpakeFileImageBroken.right)
                return -1
        }
        for (spread in bodySpreadPages) {
            if (spread.isKanpakeFileImageBroken.left) return spread.pageNo.left!!
            if (spread.isKanpakeFileImageBroken.right) return spread.pageNo.right!!
        }
        return -2
    }
}
