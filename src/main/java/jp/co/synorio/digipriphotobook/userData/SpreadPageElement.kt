/*
 * Keeps the saved layout of a two-sided spread: photo, text and stamp frames, stored in page pixel
 * coordinates. It converts them to and from on-screen views by the ratio of page height to screen
 * height. createElements builds the frames from layout records found by id in Common.realm and
 * sets isElementsCreated. The get/set and compositing methods call fatalError until either side is
 * set. getKanpakeImages stacks background, photos, overlay, stamps, text and nombre in one
 * FrameLayout, draws it to a bitmap and has the subclass crop it into left and right images.
 * outputKanpakeImageFile writes those as JPEG files.
 */
package jp.co.synorio.digipriphotobook.userData

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils.PhotobookSavePlace
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSPredicate
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.Trimming
import jp.co.synorio.digipriphotobook.commonUtil.UIFont
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.filter
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.jpegData
import jp.co.synorio.digipriphotobook.commonUtil.print
import jp.co.synorio.digipriphotobook.model.photoElementsDataElem
import jp.co.synorio.digipriphotobook.model.textElementsDataElem

import kotlinx.coroutines.runBlocking

/**
 * Abstract base for a spread. Subclasses supply file names, background, overlay, nombre, cropping
 * and size-change handling. As the SpreadPageDelegate of each PhotoElementView it builds, it
 * receives photo events and forwards them to delegate.
 */
abstract class SpreadPageElement(sizeCode: String, pageSize: CGSize, trimming: Trimming, albumId: String, usesDoublePageLayout: Boolean = false): SpreadPageDelegate{
    /**
     * Receives photo add and remove events forwarded from the frames; it must be set before either
     * event arrives, or the !! throws.
     */
    var delegate: PhotoObjectDelegate? = null

    //保存されるデータ
    var sizeCode: String = ""
        set(value){
            // Kotlin does not run this setter for the property's declared initial value, so
            // `field` is still empty during init. The first assignment from init therefore skips
            // didSizeCodeChanged; only later changes fire the event.
            val oldSizeCode: String? = field.ifEmpty { null }
            // Example: init assigns "A"; field is still "", so oldSizeCode is null and no event
            // fires. A later assignment of "B" calls didSizeCodeChanged("A", "B") before field is
            // updated, so inside that callback sizeCode still reads "A". Assigning "" later makes
            // the next change silent again.
            if(oldSizeCode != null) {
                //パケサイ変更イベントを発行
                didSizeCodeChanged(oldSizeCode, value)
            }
            field = value
        }

    /**
     * Not filled here; after setNombre runs, getKanpakeImages calls initLayoutByFrame on every
     * entry before drawing.
     */
    var nombreList = ArrayList<TextElementView>()

    var usesDoublePageLayout: Boolean
    //枠データのID
    data class elementsDataIdObject(var left: String?, var right: String?)
    /**
     * Layout record ids per side; PageSideType.both reads left. A null id makes createElements and
     * reapplyPhotoAndTextElements return without changing anything.
     */
    var elementsDataId = elementsDataIdObject(null, null)
    /**
     * Page size in pixels. Its height is the only input to every scale factor below, and the whole
     * page sets the size of the composite layout in getKanpakeImages.
     */
    var pixelSize: CGSize
    /**
     * Used by getFixedFontSizeInPixel to turn points into pixels; at 300 dpi, 12 pt becomes 12 ×
     * 300 / 72 = 50 px.
     */
    var dpi: Float = 300f
    var trimmingPosition: Trimming
    //写真をどこに配置するかの枠情報
    var photoElements = ArrayList<PhotoElementData>()
    //文字をどこに配置するかの文字情報
    var textElements = ArrayList<TextElementData>()
    //スタンプをどこに配置するかの位置情報
    var stampElements = ArrayList<StampElementData>()

    //写真枠が設定されているかの識別
    data class isElementsCreatedObject(var left: Boolean = false,var right: Boolean = false)
    /**
     * Set by createElements for the side it fills. The guards in the get/set and compositing
     * methods pass when either side is true.
     */
    var isElementsCreated = isElementsCreatedObject(false, false)

    /**
     * Written by outputKanpakeImageFile from the flags getKanpakeImages returns, which are true
     * when a frame on that side had no picture and was drawn with the alert image.
     */
    data class IsKanpakeFileImageBrokenObject(var left: Boolean = false, var right: Boolean = false)
    //完パケ画像に写真の欠けがあるかどうかを管理
    var isKanpakeFileImageBroken = IsKanpakeFileImageBrokenObject(false, false)

    //文字サイズの指定値
    data class fixedFontSizeValueObject(var large: Float?, var medium: Float?, var small: Float?)
    /**
     * Point sizes; getFixedFontSizesInPixel requires all three to be non-null.
     */
    var fixedFontSizeValue = fixedFontSizeValueObject(null, null, null)

    /**
     * Passed with defaultFontIdentifier to every TextElementData that createElements creates.
     */
    var defaultTextColorIdentifier: FixedTextColor = FixedTextColor.black
    var defaultFontIdentifier: FixedFont = FixedFont.normal

    //メンバー変数の初期化
    var albumId: String
    /**
     * Assigns the properties that have no initializer. sizeCode comes through its setter, which
     * fires no event on this first assignment.
     */
    init {
        this.usesDoublePageLayout = usesDoublePageLayout
        this.pixelSize = pageSize
        this.trimmingPosition = trimming
        this.albumId = albumId
        //パケサイ変更処理の呼び出し
        this.sizeCode = sizeCode
    }

    /**
     * Both directions use height only; width is never read, so x and y get the same factor. With
     * pixel height 3000 and screen height 600, fromScreen turns 10 into 50 and toScreen turns 50
     * into 10.
     */
    public fun scale(cgFloat: Float, type: ScaleType, screen: CGSize): Float {
        when(type){
            ScaleType.fromScreen -> return cgFloat * (pixelSize.height / screen.height)
            ScaleType.toScreen -> return cgFloat * (screen.height / pixelSize.height)
        }
    }

    /**
     * Same factor as the Float overload, applied to the whole rectangle by Common.scale; the
     * CGSize and CGPoint overloads below do the same.
     */
    fun scale(rect: CGRect, type: ScaleType, screen: CGSize): CGRect{
        when(type){
            ScaleType.fromScreen -> return Common.scale(rect, pixelSize.height / screen.height)
            ScaleType.toScreen -> return Common.scale(rect, screen.height / pixelSize.height)
        }
    }

    fun scale(size: CGSize, type: ScaleType, screen: CGSize): CGSize{
        when(type){
            ScaleType.fromScreen -> return Common.scale(size, pixelSize.height / screen.height)
            ScaleType.toScreen -> return Common.scale(size, screen.height / pixelSize.height)
        }
    }

    fun scale(point: CGPoint, type: ScaleType, screen: CGSize): CGPoint{
        when(type){
            ScaleType.fromScreen -> return Common.scale(point, pixelSize.height / screen.height)
            ScaleType.toScreen -> return Common.scale(point, screen.height / pixelSize.height)
        }
    }

    /**
     * Scales a copy, so the matrix passed in is not changed.
     */
    fun scale(trans: Matrix, type: ScaleType, screen: CGSize): Matrix{
        when(type){
            ScaleType.fromScreen -> {
                // 拡大率
                val scale= pixelSize.height / screen.height
                // 拡大行列に変換
                val matrix = Matrix(trans)
                // 左上座標 (x,y) に対して x 倍, y 倍の拡大をする
                // postScale(float sx, float sy, float px, float py)
                matrix.postScale(scale, scale)
                // postScale without a pivot runs after the existing transform and scales about the
                // origin (0,0), so translations in the matrix are scaled as well.
                return matrix
            }
            ScaleType.toScreen -> {
                // 拡大率
                val scale= screen.height / pixelSize.height
                // 拡大行列に変換
                val matrix = Matrix(trans)
                // 左上座標 (x,y) に対して x 倍, y 倍の拡大をする
                // postScale(float sx, float sy, float px, float py)
                matrix.postScale(scale, scale)
                return matrix
            }
        }
    }

    /**
     * Returns a font of the same face with its point size multiplied by the factor, made by
     * withSize.
     */
    fun scale(font: UIFont, type: ScaleType, screen: CGSize): UIFont {
        when(type){
            ScaleType.fromScreen -> return font.withSize(font.pointSize * (pixelSize.height / screen.height))
            ScaleType.toScreen -> return font.withSize(font.pointSize * (screen.height / pixelSize.height))
        }
    }

    //写真枠の配列を返す
    fun getPhotoElementsWithScaling(toPageSize: CGSize?): ArrayList<PhotoElementView> {
        // Either side being set lets this pass, even when the elements come only from the other
        // side.
        if(!(isElementsCreated.left || isElementsCreated.right)){
            fatalError()
        }
        val elements = ArrayList<PhotoElementView>()
        // Frames with a resized picture but no correction picture get their affine matrix rebuilt
        // from the pixel size of the file as it is loaded now. runBlocking waits for
        // initAffineMatrix on the calling thread. If the file fails to load, the matrix is left as
        // it was.
        for(element in photoElements){
            //リサイズ画像を取得 (トリミング後)
            if(element.resizedPictureFileName != null && element.correctionPictureFileName == null) {
                val resizedPictureUrl = FileUtils.getResizedPictureURL(PhotobookSavePlace.tmp, albumId, element.resizedPictureFileName!!)
                val bitmap = FileUtils.loadImageFromPath(resizedPictureUrl.path)
                bitmap?.let {
                    runBlocking {
                        element.initAffineMatrix(CGSize(it.width.toFloat(), it.height.toFloat()))
                    }
                    // The bitmap is needed only for its size, so it is recycled at once.
                    bitmap.recycle()
                }
            }
            val elem = PhotoElementView(element)
            // A zero-width frame cannot be scaled or drawn, so this calls fatalError.
            if(elem.frame.width == 0f){
                fatalError("画像幅が設定されていない。")
            }
            // Routes this frame's photo events through photoRemoved and photoAppended below.
            elem.delegate = this
            // With a null toPageSize, the views keep page pixel coordinates.
            if(toPageSize != null) {
                elem.frame = scale(elem.frame, ScaleType.toScreen, toPageSize)
                elem.resizedPictureView?.let {
                    // The image matrix is scaled with the frame so the picture keeps its place and
                    // zoom inside the smaller frame.
                    it.imageMatrix = scale(elem.resizedPictureView!!.imageMatrix, ScaleType.toScreen, toPageSize)
                }
            }
            elements.add(elem)
        }
        return elements
    }

    /**写真枠の配列を保存する */
    fun setPhotoElementsWithScaling(photoList: List<PhotoElementView>, fromPageSize: CGSize?, pageNo: Int, isSavedResizedPictureView: Boolean = false, isSavedCorrectionPicture: Boolean = false){
        // Builds a fresh list and replaces photoElements as a whole, so the order and count follow
        // photoList.
        if(!(isElementsCreated.left || isElementsCreated.right)){
            fatalError()
        }

        var result = ArrayList<PhotoElementData>()
        var i = 0
        for(photoElement in photoList) {
            val data = PhotoElementData(photoElement)
            fromPageSize?.let {
                // Converts back to page pixels. Example: page height 3000 and view height 1200
                // give a factor of 2.5; transferX 3 becomes 7, because 7.5 is truncated by toInt.
                // data.scale is then read back from the matrix after the post-multiplication.
                data.frame = scale(data.frame, ScaleType.fromScreen, fromPageSize)
                var mat = data.transform
                val scale = pixelSize.height / fromPageSize.height
                val scaleMatrix = Matrix()
                scaleMatrix.setScale(scale, scale)
                mat.postConcat(scaleMatrix)
                data.transferX = (scale * data.transferX).toInt()
                data.transferY = (scale * data.transferY).toInt()
                data.scale = Common.getScale(mat)
            }
            // A new UUID for each frame keeps file names unique, so saving the same page again
            // does not overwrite earlier files.
            val randomUUID = UUID.randomUUID().toString() // 適当なUUIDを作成
            //リサイズ画像の保存
            if(photoElement.resizedPictureView != null && !isSavedResizedPictureView){
                val resizedPicturePath = File(FileUtils.getTmpPath(), "${albumId}/resizedPicture/temp/${pageNo}/${i}_${randomUUID}.jpg")
                // Requires the view to hold an image; a null image throws here.
                val resizedPicturePathResult = FileUtils.saveImage(photoElement.resizedPictureView!!.image!!, resizedPicturePath)
                Log.d("", "保存結果 resizedPicturePath: $resizedPicturePathResult")
                data.setResizedPictureFileName("/temp/${pageNo}/${i}_${randomUUID}.jpg")
            }
            //修正画像の保存
            if(photoElement.correctionPicture != null && !isSavedCorrectionPicture){
                // The correction file name comes from the data object, and the file is written at
                // that name under the album's tmp correction location.
                val correctionDir = data.createCorrectionPictureName()
                val correctionPicturePath = FileUtils.getCorrectionPictureURL(PhotobookSavePlace.tmp, albumId, correctionDir)
                val correctionDirResult = FileUtils.saveImage(photoElement.correctionPicture!!, correctionPicturePath.path)
                Log.d("", "保存結果 correctionDir: $correctionDirResult")
                data.setCorrectionPictureFileName(correctionDir)
            }
            result.add(data)
            i += 1
        }
        photoElements = result
    }

    /**写真枠の配列を保存する */
    fun setPhotoElementWithScaling(index: Int, photoList: List<PhotoElementView>, fromPageSize: CGSize?, pageNo: Int, isSavedResizedPictureView: Boolean = false, isSavedCorrectionPicture: Boolean = false){
        // i is always 0 here, so names start with "0_" whatever the index; the UUID alone keeps
        // them distinct.
        val i = 0
        // index must be valid in both photoList and photoElements, or an IndexOutOfBoundsException
        // is thrown.
        val photoElement = photoList[index]
        val data = PhotoElementData(photoElement)
        fromPageSize?.let {
            data.frame = scale(data.frame, ScaleType.fromScreen, fromPageSize)
            var mat = data.transform
            val scale = pixelSize.height / fromPageSize.height
            val scaleMatrix = Matrix()
            scaleMatrix.setScale(scale, scale)
            mat.postConcat(scaleMatrix)
            data.transferX = (scale * data.transferX).toInt()
            data.transferY = (scale * data.transferY).toInt()
            data.scale = Common.getScale(mat)
        }
        val randomUUID = UUID.randomUUID().toString() // 適当なUUIDを作成
        //リサイズ画像の保存
        if(photoElement.resizedPictureView != null && !isSavedResizedPictureView){
            val resizedPicturePath = File(FileUtils.getTmpPath(), "${albumId}/resizedPicture/temp/${pageNo}/${i}_${randomUUID}.jpg")
            val resizedPicturePathResult = FileUtils.saveImage(photoElement.resizedPictureView!!.image!!, resizedPicturePath)
            Log.d("", "保存結果 resizedPicturePath: $resizedPicturePathResult")
            data.setResizedPictureFileName("/temp/${pageNo}/${i}_${randomUUID}.jpg")
        }
        //修正画像の保存
        if(photoElement.correctionPicture != null && !isSavedCorrectionPicture){
            val correctionDir = data.createCorrectionPictureName()
            val correctionPicturePath = FileUtils.getCorrectionPictureURL(PhotobookSavePlace.tmp, albumId, correctionDir)
            val correctionDirResult = FileUtils.saveImage(photoElement.correctionPicture!!, correctionPicturePath.path)
            Log.d("", "保存結果 correctionDir: $correctionDirResult")
            data.setCorrectionPictureFileName(correctionDir)
        }
        // Replaces only this entry; the other frames keep their saved data.
        photoElements[index] = data
    }

    /**文字枠の配列を返します */
    fun getTextElementsWithScaling(toPageSize: CGSize?): ArrayList<TextElementView> {
        // Same guard as the photo getter.
        if(!(isElementsCreated.left || isElementsCreated.right)){
            fatalError()
        }
        val elements = ArrayList<TextElementView>()
        for(element in textElements){
            val elem = TextElementView(element)
            toPageSize?.let {
                // Frame, font, minimum size and the three fixed sizes all shrink by the same
                // factor, so text keeps its proportions on screen.
                elem.frame = scale(elem.frame, ScaleType.toScreen, toPageSize)
                elem.font = scale(elem.font, ScaleType.toScreen, toPageSize)
                elem.minSize = scale(elem.minSize, ScaleType.toScreen, toPageSize)
                elem.fixedFontSizeValue.large = scale(elem.fixedFontSizeValue.large, ScaleType.toScreen, toPageSize)
                elem.fixedFontSizeValue.medium = scale(elem.fixedFontSizeValue.medium, ScaleType.toScreen, toPageSize)
                elem.fixedFontSizeValue.small = scale(elem.fixedFontSizeValue.small, ScaleType.toScreen, toPageSize)
            }
            // Set after scaling and not scaled, so the dashed outline is 1 wide at any zoom.
            elem.dashedBorderWidth = 1f
            elements.add(elem)
        }
        return elements
    }

    /**文字枠の配列を保存します */
    fun setTextElementsWithScaling(textList: List<TextElementView>, fromPageSize: CGSize?){
        // Same guard as the other setters.
        if(!(isElementsCreated.left || isElementsCreated.right)){
            fatalError()
        }

        var result = ArrayList<TextElementData>()
        for(textElement in textList) {
            val data = TextElementData(textElement)
            // The frame, minimum size and fixed sizes are converted back here; the font is not.
            fromPageSize?.let {
                data.frame = scale(data.frame, ScaleType.fromScreen, fromPageSize)
                data.minSize = scale(data.minSize, ScaleType.fromScreen, fromPageSize)
                data.fixedFontSizeValue.large = scale(data.fixedFontSizeValue.large, ScaleType.fromScreen, fromPageSize)
                data.fixedFontSizeValue.medium = scale(data.fixedFontSizeValue.medium, ScaleType.fromScreen, fromPageSize)
                data.fixedFontSizeValue.small = scale(data.fixedFontSizeValue.small, ScaleType.fromScreen, fromPageSize)
            }
            result.add(data)
        }
        // Replaces the whole text list with the new order and count.
        textElements = result
    }

    /**スタンプ枠の配列を返します */
    fun getStampElementsWithScaling(toPageSize: CGSize?): ArrayList<StampElementView> {
        if(!(isElementsCreated.left || isElementsCreated.right)){
            fatalError()
        }
        val elements = ArrayList<StampElementView>()
        for(element in stampElements){
            val elem = StampElementView(element)
            toPageSize?.let {
                elem.frame = scale(elem.frame, ScaleType.toScreen, toPageSize)
                elem.bounds = scale(elem.bounds, ScaleType.toScreen, toPageSize)
                // Rebuilds the stamp's transform from the frame and bounds just scaled. It runs
                // only when a screen size is given.
                elem.setAffineMatrix()
            }
            elements.add(elem)
        }
        return elements
    }

    /**スタンプ枠の配列を保存します */
    fun setStampElementsWithScaling(stampList: List<StampElementView>, fromPageSize: CGSize?){
        if(!(isElementsCreated.left || isElementsCreated.right)){
            fatalError()
        }

        var result = ArrayList<StampElementData>()
        for(stamp in stampList) {
            val data = StampElementData(stamp)
            fromPageSize?.let {
                data.frame = scale(data.frame, ScaleType.fromScreen, fromPageSize)
                // Frame and bounds go back to page pixels with the inverse factor.
                data.bounds = scale(data.bounds, ScaleType.fromScreen, fromPageSize)
            }
            result.add(data)
        }
        stampElements = result
    }

    /**内張りと外張り部分の完パケ画像をBitmapとして取得します。 */
    fun getKanpakeImages(needsTachikiriArea: Boolean = false, ignoreNoPictureElements: Boolean = false): Pair<getKanpakeImagesReturnObject, getKanpakeImagesReturnObject>{
        //写真枠が設定されていなければエラー
        if(!(isElementsCreated.left || isElementsCreated.right)){
            // The full spread cannot be composed without frames.
            fatalError("写真枠が未設定のため出力できない。")
        }
        //レイアウトを用意
        val layout = FrameLayout(MyApp.applicationContext)
        layout.setBackgroundColor(Color.WHITE)
        val width = pixelSize.width
        val height = pixelSize.height
        layout.layoutParams = FrameLayout.LayoutParams(width.toInt(), height.toInt())
        // Views added later draw above earlier ones. Calls run here in this order: background,
        // photos, overlay, stamps, text, nombre.
        val backImage = setBackgroundImage(layout)
        //枠の順番を保持
        val photoElementSequence = ArrayList<PhotoElementView>()
        //写真がない場合はエラーマークを出す
        var leftisImageBroken = false
        // Records per side whether any frame was drawn with the alert image.
        var rightisImageBroken = false
        for(photoElement in photoElements){
            val elem = PhotoElementView(photoElement)
            //写真のない枠を除く
            if(ignoreNoPictureElements && elem.correctionPicture == null){
                continue
            }
            if(elem.correctionPicture == null){
                val option = BitmapFactory.Options()
                // inScaled = false keeps the alert image at its pixel size instead of scaling it
                // by screen density.
                option.inScaled = false
                // 画像をロード
                elem.image = BitmapFactory.decodeResource(MyApp.applicationContext.resources, R.drawable.alert, option)
                when(photoElement.pagePosition) {
                    PageSideType.left -> leftisImageBroken = true
                    PageSideType.right -> rightisImageBroken = true
                    // A frame spanning both pages marks both sides as broken.
                    PageSideType.both -> {
                        leftisImageBroken = true
                        rightisImageBroken = true
                    }
                }
            }
            photoElementSequence.add(elem)
            layout.addView(elem)
        }
        val overlayImage = setOverlayImage(layout)
        val stampElementSequence = ArrayList<StampElementView>()
        for(stampElement in stampElements){
            val elem = StampElementView(stampElement)
            elem.setImage()
            stampElementSequence.add(elem)
            layout.addView(elem)
        }
        val textElementSequence = ArrayList<TextElementView>()
        for(textElement in textElements){
            val elem = TextElementView(textElement)
            layout.addView(elem)
            textElementSequence.add(elem)
        }
        setNombre(layout)
        // Measures exactly at the page pixel size and lays out at the origin, so the view matches
        // the bitmap created next.
        layout.measure(View.MeasureSpec.makeMeasureSpec(layout.layoutParams.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(layout.layoutParams.height, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
        val image = Bitmap.createBitmap(layout.width, layout.height,
                Bitmap.Config.ARGB_8888)
        // Each child's layout is applied from its frame after the parent is measured and laid out
        // and before drawing.
        for(photoElement in photoElementSequence) {
            if (ignoreNoPictureElements && photoElement.correctionPicture == null) {
                continue
            }
            photoElement.initLayoutByFrame()
        }
        for(stampElement in stampElementSequence){
            stampElement.initLayoutByFrame()
        }
        for(textElement in textElementSequence){
            textElement.initLayoutByFrame()
        }
        for(nombre in nombreList) {
            nombre.initLayoutByFrame()
        }
        // Draws the whole stack into one ARGB_8888 bitmap of the full spread.
        layout.draw(Canvas(image))
        // The subclass splits the full image into left and right images; needsTachikiriArea is
        // passed through unchanged.
        val croppedImage = getCroppedKanpakeImage(image, needsTachikiriArea)
        //完パケ画像を後でまとめてリサイクルするため登録
        Common.addRecycleImage(Common.recycleKanpakeImageKey, image)
        for(photoElement in photoElementSequence) {
            if (ignoreNoPictureElements && photoElement.correctionPicture == null) {
                continue
            }
            // Frame and stamp bitmaps are freed once drawn; the views must not be drawn again.
            photoElement.recycleImage()
        }
        for(stampElement in stampElementSequence) {
            stampElement.recycleImage()
        }
        backImage.recycleImage()
        overlayImage?.recycleImage()
        //Realmを閉じる
        IosRealm.close()
        // first is the left page and second is the right page, each with its own broken flag.
        return Pair(getKanpakeImagesReturnObject(croppedImage.left, leftisImageBroken), getKanpakeImagesReturnObject(croppedImage.right, rightisImageBroken))
    }

    /**内張りと外張り部分の完パケ画像を画像ファイルとして出力します。 */
    fun outputKanpakeImageFile(){
        // Default target is the album's tmp folder for these images.
        val folderTo =  FileUtils.getKanpakeImageFolder(PhotobookSavePlace.tmp, albumId)
        outputKanpakeImageFile(folderTo)
    }

    //フォルダ指定して内張り外張り完パケ画像ファイルを保存する
    fun outputKanpakeImageFile(folderTo: File, ignoreNoPictureElements: Boolean = false){
        // Always asks for images with the tachikiri area.
        val kanpakeImages = getKanpakeImages(true, ignoreNoPictureElements)
        // A side whose cropped image is null is skipped without writing or recycling.
        kanpakeImages.first.img?.let { it ->
            // エラー時のためのDEBUG情報
            print("完パケ画像生成：(${kanpakeFileName.left!!})")
            // JPEG quality is 0.9. kanpakeFileName.left must be non-null whenever a left
            // image exists, or the !! throws.
            it.jpegData(0.9f)!!.write(folderTo.appendingPathComponent(kanpakeFileName.left!!))
            // 使用済みのビットマップをリサイクル
            it.recycle()
        }
        // The right side follows the same rules; kanpakeFileName.right must be non-null when a
        // right image exists.
        kanpakeImages.second.img?.let { it ->
            // エラー時のためのDEBUG情報
            print("完パケ画像生成：(${kanpakeFileName.right!!})")
            it.jpegData(0.9f)!!.write(folderTo.appendingPathComponent(kanpakeFileName.right!!))
            // 使用済みのビットマップをリサイクル
            it.recycle()
        }
        // Flags are stored even for a side with no image.
        isKanpakeFileImageBroken.left = kanpakeImages.first.isImageBroken
        isKanpakeFileImageBroken.right = kanpakeImages.second.isImageBroken
        //残ったビットマップのリサイクル
        Common.recycleImage(Common.recycleKanpakeImageKey)
    }

    /**
     * Must return the left and right parts of the full spread image; either may be null, which
     * makes outputKanpakeImageFile skip that side.
     */
    abstract fun getCroppedKanpakeImage(image: Bitmap, needsTachikiriArea: Boolean): getCroppedKanpakeImageReturnObject
    /**
     * Names used both to write and to delete the files; deleting skips a null name.
     */
    abstract val kanpakeFileName: kanpakeFileNameObject
    /**
     * getKanpakeImages uses only the FrameLayout overloads of these three hooks.
     */
    abstract fun setBackgroundImage(baseLayer: UIImageView): UIImageView
    abstract fun setOverlayImage(baseLayer: UIImageView): UIImageView?
    abstract fun setBackgroundImage(baseLayer: FrameLayout): UIImageView
    /**
     * May return null; getKanpakeImages then has no overlay to recycle.
     */
    abstract fun setOverlayImage(baseLayer: FrameLayout): UIImageView?
    abstract fun setNombre(baseLayer: UIImageView)
    /**
     * Expected to add nombre views to the layout; getKanpakeImages lays out the entries of
     * nombreList after this call.
     */
    abstract fun setNombre(baseLayer: FrameLayout)

    data class kanpakeFileNameObject(var left: String?, var right: String?)
    data class getKanpakeImagesReturnObject(val img: Bitmap?, val isImageBroken: Boolean)
    data class getCroppedKanpakeImageReturnObject(val left: Bitmap?, val right: Bitmap?)

    /**
     * Removes the files in the same default folder that outputKanpakeImageFile() writes to.
     */
    fun deleteKanpakeImageFile() {
        val folderTo =  FileUtils.getKanpakeImageFolder(PhotobookSavePlace.tmp, albumId)
        deleteKanpakeImageFile(folderTo)
    }

    fun deleteKanpakeImageFile(folderTo: File){
        // Each side is removed only when it has a name.
        kanpakeFileName.left?.let {
            print("完パケ画像削除：${it}")
            val fileTo = folderTo.appendingPathComponent(it)
            FileUtils.removeItem(fileTo)
        }
        kanpakeFileName.right?.let {
            print("完パケ画像削除：${it}")
            val fileTo = folderTo.appendingPathComponent(it)
            FileUtils.removeItem(fileTo)
        }
    }

    /**
     * There are 72 points per inch, so pixels = points × dpi / 72; at 300 dpi, 9 pt gives 37.5 px.
     */
    fun getFixedFontSizeInPixel(fixedFontSizeInPoint: Float): Float{
        return fixedFontSizeInPoint * (dpi / 72.0).toFloat()
    }

    /**テキスト枠のデータを指定してコンストラクタを読んでインスタンスを返します。ここでは固定文字サイズのピクセルサイズを指定していないので、継承先の復元処理で枠毎に上書きして下さい。 */
    open fun getFixedFontSizesInPixel(index: Int) : TextElementView.FixedFontSizeValueObject {
        // Each !! throws if that size in fixedFontSizeValue was never set; every index gets the
        // same three sizes here.
        val large = getFixedFontSizeInPixel(fixedFontSizeValue.large!!)
        val medium = getFixedFontSizeInPixel(fixedFontSizeValue.medium!!)
        val small = getFixedFontSizeInPixel(fixedFontSizeValue.small!!)
        return TextElementView.FixedFontSizeValueObject(large, medium, small)
    }

    /**
     * Builds frames for one side from the layout record named in elementsDataId. The side's old
     * photo and text frames are dropped; stamps are kept.
     */
    fun createElements(toPage: PageSideType){
        var elementsId: String? = null
        when(toPage){
            // PageSideType.both uses the left id.
            PageSideType.left, PageSideType.both -> {
                elementsId = elementsDataId.left
            }
            PageSideType.right -> {
                elementsId = elementsDataId.right
            }
        }
        // A missing id leaves every list and flag unchanged.
        if(elementsId == null){
            return
        }

        when(toPage){
            PageSideType.left -> {
                photoElements.removeAll { it.pagePosition == PageSideType.left }
                textElements.removeAll { it.pagePosition == PageSideType.left }
            }
            PageSideType.right -> {
                photoElements.removeAll { it.pagePosition == PageSideType.right }
                textElements.removeAll { it.pagePosition == PageSideType.right }
            }
            // both clears all photo and text frames on either side, not only those marked both.
            PageSideType.both -> {
                photoElements = ArrayList<PhotoElementData>()
                textElements = ArrayList<TextElementData>()
            }
        }
        val predicate = NSPredicate("id", NSPredicate.PredicateType.equal, elementsId)
        val elementsResults = Common.realm.where(photoElementsDataElem::class.java).findAll()
        // The first record whose id equals elementsId is used; a missing record calls fatalError.
        val photoElementsToCreateList = elementsResults.filter(predicate).first
        if(photoElementsToCreateList == null){
            fatalError("idが" + elementsId + "のデータがphotoElementsDataElemにありません")
        }
        for(elem in photoElementsToCreateList!!.elementList){

            // Stored values are converted to Float for the frame.
            val rect = CGRect(x = elem.originX.toFloat(), y = elem.originY.toFloat(), width = elem.width.toFloat(), height = elem.height.toFloat())
            //IDを保存
            val maskImageId = elem.maskId
            //写真枠追加
            val photoElement = PhotoElementData(elem.seq, rect, toPage, albumId, maskImageId)
            photoElements.add(photoElement)
        }

        val textResults = Common.realm.where(textElementsDataElem::class.java).findAll()
        val textElementsToCreateList = textResults.filter(predicate).first
        if(textElementsToCreateList == null){
            fatalError("idが" + elementsId + "のデータがtextElementsDataElemにありません")
        }
        for(elem in textElementsToCreateList!!.elementList) {
            // The text record's values are used as they are for the frame.
            val rect = CGRect(x = elem.originX, y = elem.originY, width = elem.width, height = elem.height)
            // Font sizes are looked up per seq, so a subclass override can give each text frame
            // its own sizes.
            val fixedFontSizesInPixel = getFixedFontSizesInPixel(elem.seq)
            val textElement = TextElementData(elem.seq, rect, toPage, fixedFontSizesInPixel.large, fixedFontSizesInPixel.medium, fixedFontSizesInPixel.small, defaultTextColorIdentifier, defaultFontIdentifier)
            // Vertical text frames are rotated 90 degrees, others 0; every new text frame is
            // left-aligned.
            textElement.rotation = if (elem.IsVertical) 90f else 0f
            textElement.textAlignment = NSTextAlignment.left.value
            textElements.add(textElement)
        }
        //設定済みフラグを立てる
        when(toPage){
            // both sets only the left flag.
            PageSideType.left, PageSideType.both -> {
                isElementsCreated.left = true
            }
            PageSideType.right -> {
                isElementsCreated.right = true
            }
        }
    }

    /**枠の設定を反映します */
    fun reapplyPhotoAndTextElements(toPage: PageSideType){
        // Updates frames already made by createElements in place, keeping the pictures and text
        // they hold; only geometry, mask and font sizes change.
        var elementsId: String? = null
        when(toPage){
            PageSideType.left, PageSideType.both -> {
                elementsId = elementsDataId.left
            }
            PageSideType.right -> {
                elementsId = elementsDataId.right
            }
        }
        if(elementsId == null){
            return
        }

        // The side must have been created first, or this calls fatalError.
        when(toPage){
            PageSideType.left, PageSideType.both -> {
                if(!isElementsCreated.left){
                    fatalError()
                }
            }
            PageSideType.right -> {
                if(!isElementsCreated.right){
                    fatalError()
                }
            }
        }
        // Only frames whose pagePosition equals toPage are matched, so for both only frames marked
        // both are updated. The filtered lists hold the same objects as photoElements and
        // textElements, so changes show there.
        val photoElementsToUpdate = photoElements.filter{ it.pagePosition == toPage }
        val textElementsToUpdate = textElements.filter{ it.pagePosition == toPage }
        val predicate = NSPredicate("id", NSPredicate.PredicateType.equal, elementsId)
        val elementsResults = Common.realm.where(photoElementsDataElem::class.java).findAll()
        val photoElementsUpdateList = elementsResults.filter(predicate).first
        if(photoElementsUpdateList == null){
            fatalError("idが" + elementsId + "のデータがphotoElementsDataElemにありません")
        }
        // The record and the current frames must have equal counts, because frames are matched one
        // to one by seq.
        if(photoElementsToUpdate.size != photoElementsUpdateList!!.elementList.size){
            fatalError("更新前後で写真枠の数が一致しません。 写真枠レイアウトID: ${elementsId}")
        }

        for(elem in photoElementsUpdateList.elementList) {
            // Frames are matched by photoIndex against the record's seq, not by position.
            val index = photoElementsToUpdate.indexOfFirst{ it.photoIndex == elem.seq }
            if (index == -1) {
                fatalError("idが" + elem.seq + "のデータが更新前のphotoElementsにありません 写真枠レイアウトID: ${elementsId}")
                continue
            }
            val rect = CGRect(x = elem.originX.toFloat(), y = elem.originY.toFloat(), width = elem.width.toFloat(), height = elem.height.toFloat())
            print(photoElementsToUpdate[index].frame as Any)
            print("↓")
            print(rect)
            photoElementsToUpdate[index].frame = rect
            photoElementsToUpdate[index].maskImageId = elem.maskId
            // With a resized picture on disk, the affine matrix is rebuilt from that file's size
            // so the picture fits the new frame.
            photoElementsToUpdate[index].resizedPictureFileName?.let { it ->
                val resizedPictureFolder = FileUtils.getResizedPictureFolder(PhotobookSavePlace.tmp, albumId)
                val path = resizedPictureFolder.appendingPathComponent(it).absolutePath
                photoElementsToUpdate[index].initAffineMatrix(Common.getBitmapSize(path))
            }
        }

        val textResults = Common.realm.where(textElementsDataElem::class.java).findAll()
        val textElementsUpdateList = textResults.filter(predicate).first
        if(textElementsUpdateList == null){
            fatalError("idが" + elementsId + "のデータがtextElementsDataElemにありません")
        }
        if(textElementsToUpdate.size != textElementsUpdateList!!.elementList.size){
            fatalError("更新前後で文字枠の数が一致しません。 写真枠レイアウトID: ${elementsId}")
        }

        // Text frames are matched by textIndex and get a new frame and font sizes; rotation,
        // alignment and text are not touched.
        for(elem in textElementsUpdateList.elementList) {
            val index = textElementsToUpdate.indexOfFirst{ it.textIndex == elem.seq }
            if (index == -1) {
                fatalError("idが" + elem.seq + "のデータが更新前のtextElementにありません 写真枠レイアウトID: ${elementsId}")
                continue
            }
            val rect = CGRect(x = elem.originX, y = elem.originY, width = elem.width, height = elem.height)
            val fixedFontSizesInPixel = getFixedFontSizesInPixel(elem.seq)
            textElementsToUpdate[index].frame = rect
            textElementsToUpdate[index].fixedFontSizeValue = fixedFontSizesInPixel
        }
    }

    //写真枠のイベントを移譲
    override fun photoRemoved(asset: PHAsset) {
        // Requires delegate to be set; the !! throws otherwise.
        delegate!!.photoRemoved(asset)
    }
    override fun photoAppended(asset: PHAsset) {
        delegate!!.photoAppended(asset)
    }

    //スキップ画像の保存
    @Throws(FileNotFoundException::class, FileSystemException::class)
    fun savePhotoElements(pageNo: Int){
        // Copies each frame's resized and correction images to new unique names and points the
        // frame at the copies. The old files stay where they are. The throws clause names what the
        // copies may raise, for Java callers.
        var i = 0
        for (pElement in photoElements) {
            val randomUUID = UUID.randomUUID().toString() // 適当なUUIDを作成
            //リサイズ画像を保存
            if (pElement.resizedPictureFileName != null) {
                // Same naming as setPhotoElementsWithScaling: for pageNo 2 and the first frame the
                // stored name is "/temp/2/0_<uuid>.jpg".
                val resizedPicturePath = File(FileUtils.getTmpPath(), "${albumId}/resizedPicture/temp/${pageNo}/${i}_${randomUUID}.jpg")
                val resizedPictureURL = FileUtils.getResizedPictureURL(PhotobookSavePlace.tmp, albumId, pElement.resizedPictureFileName!!)
                FileUtils.copyItem(resizedPictureURL, resizedPicturePath)
                pElement.setResizedPictureFileName("/temp/${pageNo}/${i}_${randomUUID}.jpg")
            }
            //修整画像を保存
            if (pElement.correctionPictureFileName != null) {
                val correctionPictureURL = FileUtils.getCorrectionPictureURL(PhotobookSavePlace.tmp, albumId, pElement.correctionPictureFileName!!)
                // A correction name whose file is missing is kept unchanged, with no copy made.
                if(FileUtils.existsPath(correctionPictureURL)){
                    val correctionDir = pElement.createCorrectionPictureName()
                    val correctionPicturePath = FileUtils.getCorrectionPictureURL(PhotobookSavePlace.tmp, albumId, correctionDir)
                    FileUtils.copyItem(correctionPictureURL, correctionPicturePath)
                    pElement.setCorrectionPictureFileName(correctionDir)
                }
            }
            i += 1
        }
    }

    companion object {
        /**
         * fromScreen multiplies by pixel height ÷ screen height; toScreen multiplies by its
         * inverse.
         */
        enum class ScaleType {
            fromScreen,
            toScreen
        }
    }

    /**サイズ変更処理 */
    abstract fun didSizeCodeChanged(oldSizeCode: String, newSizeCode: String)
}
