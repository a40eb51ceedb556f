/*
 * Models a photobook cover as one double-page spread built on SpreadPageElement. It reads the
 * cover design and cover layout master data through Realm to fill the default text colour, the
 * fixed font sizes and elementsDataId, and then creates the elements for both sides. A change of
 * size code, page count or design repeats these lookups and reapplies the photo and text elements.
 * On a size change, stamps scale by the ratio of the old and new cover sizes. On a page-count
 * change, stamps shift by how far the spine's right edge moved. The class also places the overlay
 * and background images, crops the spread image, cuts the thumbnail from the part right of the
 * spine, and serializes the cover into coverPageData.
 */
package jp.co.synorio.digipriphotobook.userData

import android.graphics.Bitmap
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.PhotoBookIOException
import jp.co.synorio.digipriphotobook.commonUtil.Trimming
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.description
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.print
import jp.co.synorio.digipriphotobook.commonUtil.cropping
import jp.co.synorio.digipriphotobook.commonUtil.getFixedTextColor
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.coverDesignElem
import jp.co.synorio.digipriphotobook.model.coverLayoutElem
import jp.co.synorio.digipriphotobook.model.coverPageData
import jp.co.synorio.digipriphotobook.model.coverPaperSize

/**
 * 表紙見開きクラス。
 */
open class CoverSpreadPageElement
    /**
     * 表紙見開きのイニシャライザ
     *
     * @param sizeCode      サイズコード
     * @param pageSize      表紙見開きの基準サイズ
     * @param pageCount     ページ数
     * @param coverDesignId 表紙デザインID
     * @param spineLeftX    背表紙の左端の座標
     * @param spineRightX   背表紙の右端の座標
     * @param trimming      トリミング位置
     * @param albumId       アルバムID
     */
    (sizeCode: String, pageSize: CGSize, /**
                                          * 表紙見開きクラスのページ数
                                          */
    var pageCount: Int, coverDesignId: Int,
     /**
      * 背表紙の左端の座標
      */
     var spineLeftX: Int,
     /**
      * 背表紙の右端の座標
      */
     var spineRightX: Int, trimming: Trimming, albumId: String) : SpreadPageElement(sizeCode, pageSize, trimming, albumId) {

    // Every assignment through this setter reruns setElementsDataId, so elementsDataId follows the
    // design ID. The initial 0 is written straight to the field without calling the setter.
    private var coverDesignId: Int = 0
        set(newCoverDesignMstId) {
            field = newCoverDesignMstId
            setElementsDataId()
        }

    /**
     * 固定フォントサイズの値を保持するメンバ。
     * @attribute title タイトル部分のフォントサイズを指定。
     * @attribute spine 背表紙部分の文字サイズを、ページ数ごとに指定。
     * @attribute subTitle サブタイトル部分のフォントサイズを指定。
     */
    var fixedCoverFontSizeValue = fixedCoverFontSizeValueObject()

    /**
     * 引数のサイズコードからpageSizeを作成するコンビニエンスイニシャライザ。
     *
     * @param sizeCode  サイズコード
     * @param pageCount ページ数
     */
    constructor(sizeCode: String, pageCount: Int, coverDesignId: Int, albumId: String,
                coverPageMst: coverPaperSize = MasterDataDao.getCoverPageMst(sizeCode, pageCount)) : this(sizeCode, coverPageMst.size, pageCount,
                coverDesignId, coverPageMst.spineLeftX, coverPageMst.spineRightX,
                coverPageMst.trimming!!.trimming, albumId)

    /**
     * 表紙見開きクラスのイニシャライザ
     */
    init {
        // Inside init, the right-hand coverDesignId is the constructor parameter, which shadows
        // this property. Assigning it here fires the setter and its layout lookup.
        this.coverDesignId = coverDesignId

        // This runs after fixedCoverFontSizeValue is initialized, because property initializers
        // and init run in declaration order and this call writes into that object.
        setTextColorAndFontSize()
        setElementsDataId()

        // The double-page flag is set before createElements, which builds elements for both the
        // left and right sides at once.
        usesDoublePageLayout = true
        createElements(PageSideType.both)

    }

    /**
     * ノンブルを設定するメソッド。
     * 表紙にはノンブルを付けないので何もしない。
     *
     * @param baseLayer ノンブルを載せるレイヤー
     */
    override fun setNombre(baseLayer: UIImageView) {
        // 表紙の場合、ノンブルはない.
    }


    /**
     * ノンブルを設定するメソッド。
     * 表紙にはノンブルを付けないので何もしない。
     *
     * @param baseLayer ノンブルを載せるレイヤー
     */
    override fun setNombre(baseLayer: FrameLayout) {
        // 表紙の場合、ノンブルはない.
    }

    // 親のメソッドをオーバーライド.
    override fun setOverlayImage(baseLayer: FrameLayout): UIImageView? {
        // オーバーレイ画像を見開きの上に乗せる.
        val image = MasterImageModel.getOverlayImage(coverDesignId, sizeCode, pageCount)
        if (image != null) {
            val overlayView = UIImageView(image)

            // The overlay starts at the origin and takes the width and height from the base
            // layer's layout params, so it covers the whole spread.
            overlayView.frame = CGRect(CGPoint.zero, CGSize(baseLayer.layoutParams.width, baseLayer.layoutParams.height))
            baseLayer.addView(overlayView) // 最後にaddされたview が一番上になる

            return overlayView
        } else {
            // Null means the master data has no overlay for this design, size and page count;
            // nothing is added to the layer.
            return null
        }

    }

    // 親のメソッドをオーバーライド.
    override fun setOverlayImage(baseLayer: UIImageView): UIImageView? {
        // オーバーレイ画像を見開きの上に乗せる.
        val image = MasterImageModel.getOverlayImage(coverDesignId, sizeCode, pageCount)

        if (image != null) {
            val overlayView = UIImageView(image)

            // Here the overlay copies the base layer's bounds instead of its layout params.
            overlayView.frame = baseLayer.bounds
            baseLayer.addSubview(overlayView) // 最後にaddされたview が一番上になる

            return overlayView
        } else {
            return null
        }

    }

    // 親のメソッドをオーバーライド.
    override val kanpakeFileName: kanpakeFileNameObject
        get() = kanpakeFileNameObject("page001.jpg", null)

    /**
     * サムネイル画像のファイル名を取得する。<br></br>
     * @return サムネイル画像のファイル名。例) "thumb001.jpg"
     */
    val thumbnailFileName: String
        get() = "thumb001.jpg"

    /**
     * サイズコードが変更された際にoverrideされる関数。
     * 以下の処理をする.
     * 固定フォントサイズの値とフォント色を取得する
     * ElementsDataId を取得する
     * 写真枠とテキストを再適用する
     * スタンプの位置と大きさを新サイズに合わせる
     */
    override fun didSizeCodeChanged(oldSizeCode: String, newSizeCode: String) {
        // 親のメソッドをオーバーライド.

        setTextColorAndFontSize(newSizeCode)
        // The new size code is passed explicitly, so the layout lookup uses it instead of the
        // sizeCode property.
        setElementsDataId(newSizeCode)

        // Photo and text elements are reapplied for both sides first; stamps are then rescaled
        // separately because they are positioned freely.
        reapplyPhotoAndTextElements(PageSideType.both)
        reapplyStampElements(oldSizeCode, newSizeCode)

    }


    /**
     * スタンプエレメントを新サイズコードに合わせて倍率を変えて位置を再適用する
     *
     * @param oldSizeCode 旧サイズコード
     * @param newSizeCode 新サイズコード
     */
    private fun reapplyStampElements(oldSizeCode: String, newSizeCode: String) {
        // An unchanged size code leaves stamps untouched and skips both master lookups.
        if (oldSizeCode == newSizeCode) {
            return
        }

        val oldCoverPageMst = MasterDataDao.getCoverPageMst(oldSizeCode, pageCount)
        val newCoverPageMst = MasterDataDao.getCoverPageMst(newSizeCode, pageCount)

        // The factors are new size over old size, per axis. Example: an old width of 1000 and a
        // new width of 1200 give 1.2, so a stamp at x 500 with width 100 becomes x 600 with width
        // 120.
        val widthScaleFactor = newCoverPageMst.width.toFloat() / oldCoverPageMst.width
        val heightScaleFactor = newCoverPageMst.height.toFloat() / oldCoverPageMst.height

        // The stamp views are read with a null argument, and the same null is used when the
        // adjusted frames are written back at the end.
        val stampElements = getStampElementsWithScaling(null)
        for (stampView in stampElements) {
            // Origin and size use separate X and Y factors, so a stamp's aspect ratio changes
            // whenever the two factors differ.
            stampView.frame = CGRect(stampView.frame.minX * widthScaleFactor, stampView.frame.minY * heightScaleFactor,
                    stampView.frame.width * widthScaleFactor, stampView.frame.height * heightScaleFactor)
        }
        setStampElementsWithScaling(stampElements, null)
    }

    /**
     * スタンプエレメントをページ数に合わせて背表紙の右端の移動量だけ移動させる.
     * ページ数増減時にのみ使用する.
     *
     * @param oldPageCount 旧ページカウント
     */
    private fun reapplyStampElements(oldPageCount: Int) {

        // pageCount already holds the new count here, so the caller must update pageCount before
        // setPageCountFunc reaches this method.
        if (oldPageCount == pageCount) {
            return
        }

        val oldCoverPageMst = MasterDataDao.getCoverPageMst(sizeCode, oldPageCount)
        val newCoverPageMst = MasterDataDao.getCoverPageMst(sizeCode, pageCount)

        val spineRightXBefore = oldCoverPageMst.spineRightX.toFloat()
        // The shift equals how far the spine's right edge moved. Example: moving from 1000 to 1040
        // gives +40, so a stamp centred at x 1200 moves to 1240.
        val differenceOfSpineRightX = (newCoverPageMst.spineRightX - oldCoverPageMst.spineRightX).toFloat()

        val stampElements = getStampElementsWithScaling(null)
        for (stampView in stampElements) {
            // 中心が旧背表紙の右端以降にある場合のみ、背表紙右端の移動量だけ移動
            if (spineRightXBefore <= stampView.center.x) {
                // Only X changes. A stamp centred left of the old spine edge, such as one at x
                // 900, stays where it is; one centred exactly on the edge is moved.
                stampView.center = CGPoint(stampView.center.x + differenceOfSpineRightX, stampView.center.y)
            }
        }
        setStampElementsWithScaling(stampElements, null)
    }

    /**
     * ページ数が変更された際に呼ばれる関数。
     * ElementsDataId と、固定フォントサイズの値・フォント色を取得し直し、
     * 写真枠とテキストを再適用し、スタンプを背表紙の幅の変化に合わせて移動する。
     *
     * @param oldPageCount 旧ページカウント
     */
    fun setPageCountFunc(oldPageCount: Int) {
        // Both lookups depend on pageCount: the layout entry is filtered by page count, and the
        // spine font sizes are listed per page count.
        setElementsDataId()
        setTextColorAndFontSize()

        reapplyPhotoAndTextElements(PageSideType.both)
        reapplyStampElements(oldPageCount)

    }

    /**
     * デザインデータIDが変更された場合のメソッド。
     * 処理:
     * ElementsDataId
     * フォント色等が変わるので
     * 再適用をかける.
     *
     * @param coverDesignId 新しいデザインデータID
     */
    fun reapplyDesign(coverDesignId: Int) {
        // もし以前のものと同じであれば何もしない.
        if (this.coverDesignId == coverDesignId) {
            // When the design ID is the same, the lookups and the reapply are skipped.
            return
        }

        // デザイン変更.
        this.coverDesignId = coverDesignId

        // The setter above has already refreshed elementsDataId, so only the colour and font sizes
        // are reloaded before the reapply.
        setTextColorAndFontSize()
        reapplyPhotoAndTextElements(PageSideType.both)

    }

    /**
     * 表紙デザインのマスターデータから、既定の文字色と固定フォントサイズの値をセットする。
     *
     * @param newSizeCode サイズコード。null の場合は現在のサイズコードを使う。
     */
    private fun setTextColorAndFontSize(newSizeCode: String? = null) {
        // This local name shadows the sizeCode property and falls back to it when no new code is
        // given.
        val sizeCode = newSizeCode ?: sizeCode

        val sizePredicate = NSPredicate("coverDesignId", NSPredicate.PredicateType.equal, coverDesignId)
        // All coverDesignElem rows are loaded and filtered in memory; the first row whose
        // coverDesignId matches is used.
        val coverDesignMst = Common.getRealm().where(coverDesignElem::class.java).findAll().filter(sizePredicate).first
        // A design missing from the master data stops the app through fatalError, so the !! below
        // is reached only when a row was found.
        if (coverDesignMst == null) {
            fatalError("coverDesignId\u304c" + coverDesignId.description + "\u306e\u30c7\u30fc\u30bf\u304ccoverDesignElem\u306b\u3042\u308a\u307e\u305b\u3093\u3002")
        }


        // The master colour value is mapped through getFixedTextColor, with black as the fallback.
        defaultTextColorIdentifier = getFixedTextColor(coverDesignMst!!.defaultFontColor, FixedTextColor.black)

        val sizeCodePrediate = NSPredicate("sizeCode", NSPredicate.PredicateType.equal, sizeCode)
        // Within the design, the entry for the chosen size code supplies the font sizes.
        val coverDesignBySizeElem = coverDesignMst.coverDesignBySize.filter(sizeCodePrediate).first
        if (coverDesignBySizeElem == null) {
            fatalError("sizeCode\u304c" + sizeCode + "\u306e\u30c7\u30fc\u30bf\u304ccoverDesignBySize\u306b\u3042\u308a\u307e\u305b\u3093\u3002")
        }

        // The title and subtitle sizes come from realFontSize1 and realFontSize2. Each
        // realFontSize3 entry is copied into a pageCount and realFontSize pair for the spine.
        fixedCoverFontSizeValue.title = coverDesignBySizeElem!!.realFontSize1
        fixedCoverFontSizeValue.subTitle = coverDesignBySizeElem.realFontSize2
        fixedCoverFontSizeValue.spine = ArrayList<fixedCoverFontSizeValueArgSpineObject>(coverDesignBySizeElem.realFontSize3.map{o ->
            fixedCoverFontSizeValueArgSpineObject(o.pageCount, o.realFontSize)
        })

    }
    /**
     * coverLayoutElem がmappingされたインスタンスを参照するメソッド。<br></br>
     * coverLayoutId がcoverDesignId と等しく、サイズコードとページ数が一致するレイアウトの elementsDataId を格納する。
     *
     * @param newSizeCode サイズコード。null の場合は現在のサイズコードを使う。
     */
    private fun setElementsDataId(newSizeCode: String? = null) {
        val sizeCode = newSizeCode ?: sizeCode

        // The layout is matched by putting the design ID into coverLayoutId.
        val layoutPredicate = NSPredicate("coverLayoutId", NSPredicate.PredicateType.equal, coverDesignId)
        val allCoverLayoutElements = Common.getRealm().where(coverLayoutElem::class.java).findAll()
        val coverLayout = allCoverLayoutElements.filter(layoutPredicate).first
        if (coverLayout == null) {
            fatalError("coverLayoutId\u304c" + coverDesignId.description + "\u306e\u30c7\u30fc\u30bf\u304ccoverLayoutElem\u306b\u3042\u308a\u307e\u305b\u3093\u3002")
        }

        val sizeCodePredicate = NSPredicate("sizeCode", NSPredicate.PredicateType.equal, sizeCode)

        val pageCountPredicate = NSPredicate("pageCount", NSPredicate.PredicateType.equal, pageCount)
        // The safe-call chain gives null if the layout is absent or no entry matches both the size
        // code and the page count; the first match is used.
        val targetCoverLayoutOfElements = coverLayout?.layoutOfElements
                ?.let { it.filter(sizeCodePredicate) }
                ?.let { it.filter(pageCountPredicate) }
                ?.let { it.first }

        if (targetCoverLayoutOfElements == null) {
            fatalError("coverLayoutId\u304c" + coverDesignId.description
                    + ",sizeCode\u304c" + sizeCode + ",pageCount\u304c" + pageCount.description
                    + "\u306e\u30c7\u30fc\u30bf\u304ccoverLayoutElem\u306b\u3042\u308a\u307e\u305b\u3093\u3002")
        }

        // Either side's layout ID may be null. The log prints "(nil)" for it, and the null is
        // stored as it is.
        val elementsDataIdLeft = targetCoverLayoutOfElements?.elementsDataId?.left
        val elementsDataIdRight = targetCoverLayoutOfElements?.elementsDataId?.right

        print("左ページ 写真枠レイアウトID: ", elementsDataIdLeft ?: "(nil)")
        print("右ページ 写真枠レイアウトID: ", elementsDataIdRight ?: "(nil)")

        // The left and right IDs are stored together as one elementsDataIdObject.
        elementsDataId = SpreadPageElement.elementsDataIdObject(elementsDataIdLeft, elementsDataIdRight)

    }

    /**
     * インデックスを渡して、対応するフォントサイズ値を返す。
     * <br></br><br></br>
     * index が1の時は title 部分のフォントサイズを返す.
     * index が2の時は subTitle 部分のフォントサイズを返す.
     * index が3の時は現在のページ数に対応する spine 部分のフォントサイズを返す.上記以外の時は、fatalError()を呼ぶ.
     *
     * @param index 目的のサブエレメントを示すインデックス.
     * @return fixedFontSizeValue 対応するインデックスのtextElementに適用すべきフォントサイズ値(ピクセル)を持つオブジェクト
     */
    override fun getFixedFontSizesInPixel(index: Int): TextElementView.FixedFontSizeValueObject {
        // The master sizes are in points and are turned into pixels at 72 points per inch.
        var fixedFontSize = 0f

        // Example: at 350 dpi the ratio is about 4.861, so a 20-point title becomes about 97.2
        // pixels.
        val dpiRatio = dpi / 72.0

        when (index) {
            1 -> // 表題部分
                fixedFontSize = fixedCoverFontSizeValue.title!!

            2 -> // サブタイトル部分
                fixedFontSize = fixedCoverFontSizeValue.subTitle!!

            // The spine entry is the first one whose pageCount equals the current count; if none
            // matches, the !! below fails.
            3 -> {
                // 背表紙部分
                val spineRealFontSizes = fixedCoverFontSizeValue.spine!!.filter { it.pageCount == pageCount }.first
                fixedFontSize = spineRealFontSizes!!.realFontSize
            }
            else // ありえない
                -> fatalError("indexが想定範囲外です。")
        }

        fixedFontSize *= dpiRatio.toFloat()

        // The same pixel size is returned for all three values of the object.
        return TextElementView.FixedFontSizeValueObject(fixedFontSize, fixedFontSize, fixedFontSize)

    }

    // The background view gets the spread's full pixelSize and is added to baseLayer as a new
    // child.
    override fun setBackgroundImage(baseLayer: FrameLayout): UIImageView {
        // 背景画像を見開きの下に敷き詰める
        val backgroundView = UIImageView(MyApp.applicationContext)
        backgroundView.image = MasterImageModel.getCoverBackgroundImage(coverDesignId, sizeCode, pageCount)
        val param = FrameLayout.LayoutParams(pixelSize.width.toInt(),
                pixelSize.height.toInt())
        baseLayer.addView(backgroundView, param)

        return backgroundView
    }

    // This overload adds no new view; it sets the image on the given layer and returns that same
    // layer.
    override fun setBackgroundImage(baseLayer: UIImageView): UIImageView {
        // 背景画像を見開きの下に敷き詰める

        baseLayer.image = MasterImageModel.getCoverBackgroundImage(coverDesignId, sizeCode, pageCount)

        return baseLayer
    }

    // 親のメソッドをオーバーライド.
    // 表紙の場合、真ん中は両面で一枚絵なので、これを使用.
    override fun getCroppedKanpakeImage(image: Bitmap, needsTachikiriArea: Boolean): getCroppedKanpakeImageReturnObject {
        // The crop rectangle is the trimming area, taken from its left and top with its width and
        // height.
        val canvasFrameSize = CGRect(trimmingPosition.left, trimmingPosition.top,
                (trimmingPosition.right - trimmingPosition.left) / 2 * 2,
                trimmingPosition.bottom - trimmingPosition.top)


        // トリミングする.
        var croppedImage = image
        // When the bleed area is needed, the full image is returned uncropped; otherwise it is cut
        // to the trimming rectangle.
        if (!needsTachikiriArea) {
            croppedImage = image.cropping(canvasFrameSize)!!
        }

        // The second value is null because the cover is one image, which matches the single file
        // name in kanpakeFileName.
        return SpreadPageElement.getCroppedKanpakeImageReturnObject(croppedImage, null)
    }

    /**
     * サムネイル画像を作成するメソッド
     *
     * @param place フォトブックを保存する場所.
     * @return 作成したサムネイル画像
     * @throws PhotoBookIOException エラー
     */
    @Throws(PhotoBookIOException::class)
    fun createThumbnailImage(place: FileUtils.PhotobookSavePlace = FileUtils.PhotobookSavePlace.tmp): Bitmap {

        // 保存先のfilePathを取得する.
        val thumbImageURL = FileUtils.getThumbImageURL(place, albumId, thumbnailFileName)

        // 見開き全体の画像を取得して、右ページ部分をサムネイル画像とする。
        var image = FileUtils.getCoverKanpakeImage(null, place)

        // 表紙右側部分をトリミングする.
        val cropArg = CGRect(
                spineRightX.toFloat(),
                trimmingPosition.top ,
                trimmingPosition.right - spineRightX ,
                trimmingPosition.bottom - trimmingPosition.top
        )

        // The crop takes the front cover, from the spine's right edge to the trimming right edge
        // at the trimmed height. Example: spineRightX 1040 and right 2080 give a width of 1040.
        image = if (image == null) null else image.cropping(
                cropArg)

        // A missing spread image and a failed crop both end here with the same exception.
        if (image == null) {
            throw PhotoBookIOException("サムネイル画像作成に失敗。")
        }

        // 目標サイズに応じたリサイズをする.
        val thumbImage = Common.resize(image, 500f, 500f)

        // The cropped image is resized to a 500 by 500 target before it is saved.
        if (thumbImage == null) {
            throw PhotoBookIOException("サムネイル画像リサイズに失敗。")
        }

        // 画像を保存する.
        if (!FileUtils.saveImage(thumbImage, thumbImageURL)) {
            throw PhotoBookIOException("サムネイル画像保存に失敗。")
        }

        // The cropped source is recycled only after a successful save; the resized thumbnail is
        // returned.
        image.recycle()

        return thumbImage
    }

    /**
     * dataModel を作成するメソッド。表紙用。
     *
     * @param albumId アルバムID
     * @return ページデータモデル
     */
    fun toDataModel(albumId: String): coverPageData {

        // Each photo, text and stamp element is converted to its data model in list order.
        var photoElementsData = photoElements.map{ ph ->
            ph.toDataModel(albumId)
        }

        var textElementsData = textElements.map{ te ->
            te.toDataModel()
        }

        var stampElementsData = stampElements.map{ se ->
            se.toDataModel()
        }

        val bodyData = coverPageData(photoElementsData.toMutableList(), textElementsData.toMutableList(), stampElementsData.toMutableList())
        bodyData.coverDesignId = coverDesignId
        // Only the left values are stored, because the cover's spread image occupies the left slot
        // alone.
        bodyData.kanpakeFileName = kanpakeFileName.left
        bodyData.isKanpakeFileImageBroken = isKanpakeFileImageBroken.left

        return bodyData
        }

    /**
     * fixedCoverFontSizeValue の型。<br></br>
     * title     : 表題部分のフォントサイズ。<br></br>
     * subTitle : サブタイトル部分のフォントサイズ。<br></br>
     * spine     : 背表紙部分のフォントサイズ。<br></br>
     */
    data class fixedCoverFontSizeValueObject(var title: Float? = null, var subTitle:
    Float? = null, var spine: List<fixedCoverFontSizeValueArgSpineObject>? = null)

    /**
     * fixedCoverFontSizeValue.spine部分の型。
     * @property pageCount ページ数。ページ数ごとに表紙デザインのフォントサイズは決まっているので、マスターデータベースから引っ張ってきて格納する.
     * @property realFontSize 実際のフォントサイズ。
     */
    data class fixedCoverFontSizeValueArgSpineObject(var pageCount: Int = 0, var realFontSize: Float = 0F )

}
