/*
 * Holds one photo slot on a photobook page and turns a source picture into the masked bitmap the
 * slot shows. A picture arrives from a device asset, a bitmap or saved files and becomes
 * resizedPictureView, whose image matrix places it inside a frame of realFrameSize.
 * reloadCroppedImageView applies the skin, brightness and tint correction to get
 * correctionPicture. createMaskViewImage then draws that bitmap through the shared matrix, clipped
 * by the optional mask, to produce the displayed image. toDataModel writes both bitmaps to the tmp
 * folders and breaks the matrix into translation, rotation and scale for the saved data model.
 */
package jp.co.synorio.digipriphotobook.userData

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View

import java.util.UUID

import jp.co.synorio.digipriphotobook.ISPImaging.ImagingSmartWrapper
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSError
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.PhotoBookIOException
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.fatalError
import jp.co.synorio.digipriphotobook.commonUtil.precondition
import jp.co.synorio.digipriphotobook.commonUtil.print
import jp.co.synorio.digipriphotobook.commonUtil.replacingOccurrences
import jp.co.synorio.digipriphotobook.commonUtil.rotateImageIfRequired
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.photoElementsElem

import kotlinx.coroutines.runBlocking

class PhotoElementView : UIImageView, ElementOnPage {
 
    /**
     * Index of the photo; used in the saved model and in the fallback correction file name.
     */
    var photoIndex:Int
    /**
     * Null means the photo is drawn without a mask.
     */
    var maskImageId:String? = null
    /**
     * Replaced each time setDashedBorderLine is called; removeDashedBorderLine only removes the
     * view that is stored here at that moment.
     */
    var lineView: UIImageView
    override var pagePosition:PageSideType
 
    var skinCorrect:Int = 0 //ディールの美肌度
    var brightness:Int = 0  //ディールの明るさ
    var tint:Int = 0        //ディールの色合い
    var albumId:String      //写真が属するアルバムID
    
    //リサイズ画像
    var resizedPictureView:UIImageView? = null
        private set
    var resizedPictureFileName:String? = null //画像実体はファイル保存
        private set

    //補正後画像
    var correctionPicture:Bitmap? = null //補正後画像(美肌等のディールを含んだ画像かつマスク処理を加えたもの)
        private set
    var correctionPictureFileName:String? = null //補正後画像の画像実体ファイル名
        private set
    
    var editedImageFileName:String? = null //編集後画像の画像実体ファイル名

    //端末アルバムから直接選択した場合のアセット保持用
    var asset:PHAsset? = null //メモリ上に保持
    
    var delegate:SpreadPageDelegate?  = null
    
    /**
     * Set by reloadCroppedImageView to the origin that centres the source bitmap in the real
     * frame. For example, with a 600x400 real frame and a 400x400 photo it becomes (100, 0).
     */
    var photoRenderOrigin: CGPoint = CGPoint(0f,0f)//画像の表示の座標を返すプロパティ
    
    /**
     * Starts equal to frame. Masks, output bitmaps and the fill scale are sized from it, while
     * frame is only the displayed size.
     */
    var realFrameSize: CGRect //ページ上で表示されているフレームのサイズ
    
    override val elementType: ElementType
        get() {return ElementType.photo }
    
    /**
     * Builds a new view with the same index, frame, side and album, then copies the state across.
     * The displayed bitmap and correctionPicture are deep-copied. The asset, the delegate and the
     * file names are shared with the original.
     */
    public fun clone():PhotoElementView
    {
        val newObj = PhotoElementView(_index=photoIndex,_frame=frame,_pagePosition=pagePosition,albumId = albumId)
        // The bitmap and correctionPicture are duplicated, so recycling them in one view leaves
        // the other intact.
        if (getDrawable() != null) newObj.setImageBitmap((getDrawable() as BitmapDrawable).bitmap.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, true) })

        newObj.realFrameSize = realFrameSize
        newObj.bounds.origin = bounds.origin
        newObj.bounds.size = bounds.size
        newObj.mat = Matrix(mat)
        newObj.setImageMatrix(imageMatrix)

        if(resizedPictureView != null){
            newObj.resizedPictureView = Common.clone(resizedPictureView!!)
        }
        newObj.maskImageId = maskImageId
        newObj.asset = asset
        newObj.skinCorrect = skinCorrect
        newObj.brightness = brightness
        newObj.tint = tint
        newObj.delegate = delegate
        newObj.resizedPictureFileName = resizedPictureFileName
        newObj.correctionPicture = correctionPicture?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, true) }
        newObj.correctionPictureFileName = correctionPictureFileName
        return newObj
    }
    
    /**
     * Unlike clone, correctionPicture is taken by reference, so both views hold the same Bitmap
     * object. Recycling it through either view affects both. The frame, matrix, real frame size
     * and delegate are left unchanged.
     */
    public fun copy(photo : PhotoElementView)
    {
        this.image = photo.image

        if(photo.resizedPictureView != null){
            resizedPictureView = Common.clone(photo.resizedPictureView!!)
        }
        maskImageId = photo.maskImageId
        asset = photo.asset
        skinCorrect = photo.skinCorrect
        brightness = photo.brightness
        tint = photo.tint
        resizedPictureFileName = photo.resizedPictureFileName
        correctionPicture = photo.correctionPicture
        correctionPictureFileName = photo.correctionPictureFileName

    }
    
    /**
     * The delegate must be set before this is called, because it is dereferenced with !! to report
     * the appended asset. The new view is given the bitmap's pixel size and is then fitted to the
     * frame by initAffineMatrix.
     */
    public fun setPhoto(photo: Bitmap, asset:PHAsset)
    {
        this.asset = asset
        val tmpView = UIImageView(MyApp.applicationContext, photo)
        tmpView.frame = frame.copy().apply{size = CGSize(photo.getWidth(),photo.getHeight())}
        resizedPictureView = tmpView
        correctResizedPhotoViewPosition()
        initAffineMatrix()

        delegate!!.photoAppended(asset)
    }
    
    /**
     * Same as the asset variant, but it keeps the current asset and does not notify the delegate.
     */
    public fun setPhoto(photo: Bitmap)
    {
        val tmpView = UIImageView(MyApp.applicationContext, photo)
        tmpView.frame = frame.copy().apply{size = CGSize(photo.getWidth(),photo.getHeight())}
        resizedPictureView = tmpView
        correctResizedPhotoViewPosition()
        initAffineMatrix()
    }
    
    /**
     * Loads the bitmap from the asset only when no resized view exists yet.
     */
    fun setPhotoAsset(asset:PHAsset)
    {
        this.asset = asset
        loadPhotoImageIfNeeded()
        correctResizedPhotoViewPosition()
        initAffineMatrix()
    }
    
    fun setResizedPictureView(resizedPictureView:UIImageView,
                              name:String)
    {
        this.resizedPictureView = resizedPictureView
        resizedPictureFileName = name
    }
    
    /**
     * A null bitmap leaves the current view as it is, but the file name is still replaced.
     */
    fun setResizedPictureView(resizedPicture:Bitmap?, name:String)
    {
        if(resizedPicture != null){
            resizedPictureView = UIImageView(resizedPicture)
        }
        resizedPictureFileName = name
    }
    
    fun setResizedPictureFileName(name:String)
    {
        resizedPictureFileName = name
    }
    
    /**
     * A null bitmap clears the displayed image. Otherwise the masked image is rebuilt only when a
     * resized view exists, because createMaskViewImage draws through that view's matrix.
     */
    fun setCorrectionPicture(editedImage: Bitmap?, name: String) {
        correctionPicture = editedImage
        correctionPictureFileName = name
        if(editedImage == null){
            image = null
            return
        }
        
        correctResizedPhotoViewPosition()
        if(resizedPictureView != null) {
            image = createMaskViewImage(editedImage)
        }
    }
    
    fun setCorrectionPictureFileName(name:String)
    {
        correctionPictureFileName = name
    }
    
    //写真を消す。
    fun removePhoto()
    {
        resizedPictureView = null
    }
    
    //補正後写真を消す
    public fun removeCorrectionPicture()
    {
        // The bitmap is recycled before it is dropped, so any other view that shares it through
        // copy loses its pixels as well.
        if(correctionPicture != null){
            correctionPicture!!.recycle()
        }
        correctionPicture = null
    }
    
    fun correctResizedPhotoViewPosition()
    {
    }
    
    //アフィン行列の矯正
    fun initAffineMatrix()
    {
        //写真画像をフレームいっぱいに収めるための拡大率を計算
        val scale = maxOf(
            realFrameSize.width / resizedPictureView!!.image!!.width,
            realFrameSize.height / resizedPictureView!!.image!!.height)
        
        //1.変形行列の設定
        //2.中心の配置
        val moveMat = Matrix()
        moveMat.setTranslate(
            (realFrameSize.width / 2 - resizedPictureView!!.image!!.width * scale/ 2),
            (realFrameSize.height / 2 - resizedPictureView!!.image!!.height * scale/ 2)
        )
        // The scale is applied to the image before the translate, so the centring offset is
        // used as is in frame coordinates.
        moveMat.preScale(scale, scale)
        resizedPictureView?.setImageMatrix(moveMat)
    }
    
    /**
     * The combined matrix scales first, then rotates about the origin by rotation in degrees, and
     * then translates. For example, scale 2, rotation 90 and transfer (10, 0) send the point (1,
     * 0) to (2, 0), then to (0, 2), and finally to (10, 2).
     */
    public fun setAffineMatrix(transferX:Float, transferY:Float, rotation:Float, scale:Float)
    {
        val scaleMat = Matrix()
        scaleMat.setScale(scale,scale)
        val rotMat = Matrix()
        rotMat.setRotate(rotation)
        val moveMat = Matrix()
        moveMat.setTranslate(transferX,transferY)
        
        val resMat = Matrix()
        resMat.postConcat(scaleMat)
        resMat.postConcat(rotMat)
        resMat.postConcat(moveMat)
        resizedPictureView?.setImageMatrix(resMat)
    }

    private fun init()
    {
    }
    
    /**
     * The asset's bitmap is rotated by its orientation before use, so the fill scale is computed
     * on the upright size.
     */
    fun loadPhotoImageIfNeeded()
    {
        if(asset != null && resizedPictureView == null){
            val bitmap = Common.assetToImage(asset!!)
            val rotatedBitmap = bitmap.rotateImageIfRequired(asset!!.orientation)
            resizedPictureView = UIImageView(rotatedBitmap)
            initAffineMatrix()
        }
    }
    
    /**
     * Uses the corrected bitmap itself as the resized view and refits it to the frame. It throws
     * when no corrected picture exists.
     */
    @Throws(NSError::class)
    fun loadPhotoImage(){
        if (correctionPicture == null) {
            throw NSError()
        }
        
        resizedPictureView = UIImageView(correctionPicture!!)
        initAffineMatrix()
    }

    
    /**
     * Needs resizedPictureView, otherwise it throws. Flags: resetPhotoMat drops the current
     * placement; useResizedPictureFileName reads the source from the tmp file instead of the
     * view's drawable; shouldCreateCorrectionImage forces the correction to run again even when a
     * corrected picture exists.
     */
    fun reloadCroppedImageView(
        resetPhotoMat:Boolean = false,
        useResizedPictureFileName:Boolean = true ,
        shouldCreateCorrectionImage:Boolean = false)
    {
        val resizedPictureView = resizedPictureView
        if(resizedPictureView == null){
            throw NSError("写真がセットされていない",-1,"func" + "reloadCroppedImageView")
        }
        //(実寸フレーム) vs (表示フレーム)　で拡大率が異なる.
        //相対的な拡大率を算出
        val matrix = Matrix()
        // Scales from display to real-frame coordinates. For example, a 600x400 real frame shown
        // in a 300x200 frame gives (2, 2). A frame with zero width or height gives an infinite
        // ratio.
        matrix.setScale(
            realFrameSize.width / frame.width,
            realFrameSize.height / frame.height
        )
    
        
        // This scale stays on the view's matrix only while the masked image is drawn below. It is
        // inverted again at the end of the method.
        resizedPictureView.imageMatrix.postConcat(matrix)
        
        //美肌補正+マスク処理
        //前回のを使い回す場合がある
        
        //背景を表示させないため、マスクビューイメージで切り取る
    
        if(resetPhotoMat){
            // When resetPhotoMat is set, the matrix is replaced by the temporary scale alone, so
            // the later inverse leaves the matrix at identity.
            this.resizedPictureView?.imageMatrix = (Matrix(matrix))
        }
        
        val photo: Bitmap
        // A file that cannot be read makes the !! throw.
        if(resizedPictureFileName != null && useResizedPictureFileName){
            //リサイズ画像をtmpフォルダから読み込む
            photo = FileUtils.loadImageFromPath(
                FileUtils
                    .getResizedPictureURL(
                        place = FileUtils.PhotobookSavePlace.tmp,
                        albumId = albumId,
                        name = resizedPictureFileName!!).path
            )!!
        }else{
            photo = (resizedPictureView.drawable as BitmapDrawable).bitmap
        }
        
        //表示画像を枠の中央に置く原点を計算
        photoRenderOrigin = CGPoint(realFrameSize.width / 2 - photo.width / 2,
            realFrameSize.height / 2 - photo.height / 2)
        
        // Runs the correction when it is forced or when there is nothing to reuse. On error the
        // uncorrected source is kept, so correctionPicture holds either the corrected or the
        // original bitmap.
        if (shouldCreateCorrectionImage || correctionPicture == null) {
            // 補正します
            runBlocking {
            ImagingSmartWrapper.bihadaImage(photo, skinCorrect, brightness, tint, object: ImagingSmartWrapper.OnCompleteListener{
                override fun onComplete(correctedImage:Bitmap) {
                    this@PhotoElementView.correctionPicture = correctedImage
                }
            }, object: ImagingSmartWrapper.OnErrorListener{
                override fun onError() {
                    print("画像補正に失敗しました.")
                    this@PhotoElementView.correctionPicture = photo
                }
            })
            }
        }
        
        //表示
        image?.recycle()
        // The masked image is drawn through the view's matrix while the temporary real-frame scale
        // is still applied.
        setImageBitmap(createMaskViewImage(correctionPicture!!))
        
        
        //一時的に掛けた拡大率を元に戻す
        val inv = Matrix()
        // invert fails only for a singular matrix, which here means a zero scale ratio, such as a
        // real frame of zero width or height.
        if (!matrix.invert(inv)) {
            fatalError()
        }
        resizedPictureView.imageMatrix.postConcat(inv)
    
    }
    
    // マスクビューの作成をします。
    fun createMaskViewImage(bitmap: Bitmap):Bitmap
    {
        // マスクなしを考慮します
        val maskImage = if(maskImageId == null) null else MasterImageModel.getMaskImage(maskImageId!!)

        // マスクサイズを写真フレームサイズに合わせます。
        var maskImageScaled: Bitmap? = null
        if(maskImage != null) {
            // The mask is stretched on each axis to the real frame, so its aspect ratio is not
            // kept. For example, a 100x100 mask becomes 300x200 for a 300x200 frame.
            maskImageScaled = PhotoElementView.resizeBitmap(
                maskImage,
                realFrameSize.width / maskImage.getWidth(),
                realFrameSize.height / maskImage.getHeight()
            )
        }
        
        var width: Int
        // The fractional part of the real frame size is dropped. For example, 300.7 becomes 300
        // px.
        width = realFrameSize.width.toInt()
        var height: Int
        height = realFrameSize.height.toInt()
        
        // 背景を透過します。
        val resultBitmap: Bitmap = Bitmap.createBitmap(
            width, height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(resultBitmap)
        val paint = Paint()
        // Mask and photo are composed in a separate layer so that SRC_IN only affects pixels drawn
        // in this method.
        val layerUpperID = canvas.saveLayer(RectF(0f,0f,realFrameSize.width,realFrameSize.height), null)
        canvas.drawColor(Color.TRANSPARENT,
            PorterDuff.Mode.CLEAR)

        
        // マスク部分を描きこみます。
        if((maskImageScaled != null)){
            canvas.drawBitmap(maskImageScaled, 0.0f,0.0f,paint)
            // With SRC_IN the photo keeps only the pixels where the mask is already drawn, and it
            // takes the mask's alpha. Without a mask the photo is drawn normally and any uncovered
            // area stays transparent.
            paint.setXfermode(
                PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN
                )
            )
        }
        
        // 写真描画をします。
        canvas.drawBitmap(bitmap, resizedPictureView!!.imageMatrix, paint)
        paint.setXfermode(
            null
        )
        
        
        canvas.restoreToCount(layerUpperID)
        
        // Both the scaled mask and the bitmap from getMaskImage are recycled here, after use.
        maskImageScaled?.recycle()
        maskImage?.recycle()
        
        return resultBitmap

    }
    
    // 補正写真のファイル名を作成します。
    fun createCorrectionPictureName(
        resizedPictureName:String? = null
    ) : String
    {
        // A UUID is generated on every call, but it is used only when there is neither a given
        // name nor a resized file name.
        val newID = UUID.randomUUID().toString()
    
        // Base name, in order of preference: the argument, the resized file name with ".jpg"
        // removed, or "<photoIndex>_<uuid>". The correction values are then appended. For example,
        // "3_ab.jpg" with brightness 2, tint -1 and skin 5 gives "3_ab_2_-1_5.jpg".
        val baseName =
            resizedPictureName ?:
                (resizedPictureFileName?.replacingOccurrences(
                    of = ".jpg",
                    with = ""
                )
                    ?: ("" + photoIndex + "_" + newID))
    
        return baseName + "_" + brightness + "_" + tint + "_" + skinCorrect + ".jpg"
    }
    
    // 保存：　写真リサイズ
    fun saveResizedPictureView():Boolean
    {
        //ローカルに画像保存
        val bitmap = resizedPictureView?.image
        // Returns false without writing when there is no bitmap or no file name. Otherwise it
        // returns whatever saveImage reports, for the tmp place of this view's album.
        return if(bitmap != null && resizedPictureFileName != null) {
            FileUtils.saveImage(
                bitmap,
                FileUtils.getResizedPictureFolder(FileUtils.PhotobookSavePlace.tmp,albumId).appendingPathComponent(
                    resizedPictureFileName!!
                )
            )
        }else{
            false
        }
        
    }
    
    // 保存：　写真補正
    fun saveCorrectionPicture():Boolean
    {
        //ローカルに画像保存
        val bitmap = correctionPicture
        // Same rules as saveResizedPictureView, but writes to the correction-picture folder.
        return if(bitmap != null && correctionPictureFileName != null) {
            FileUtils.saveImage(
                bitmap,
                FileUtils.getCorrectionPictureFolder(FileUtils.PhotobookSavePlace.tmp,albumId).appendingPathComponent(
                    correctionPictureFileName!!
                )
            )
        }else{
            false
        }
        
    }
    

    fun setDashedBorderLine() {
        lineView = UIImageView(context)
        lineView.id = View.generateViewId()
        lineView.setBackgroundResource(R.drawable.shape_gray_dashed_border_bg)
        // Covers the whole displayed frame, measured in this view's own coordinates.
        lineView.frame = CGRect(0f,0f,frame.width,frame.height)
        this.addSubview(lineView)
    }
    fun removeDashedBorderLine() {
        lineView.removeFromSuperview()
    }
    
    /**
     * Bitmaps are written under the albumId argument, not this view's albumId property.
     */
    fun toDataModel(albumId:String) : photoElementsElem
    {
        //前提
        precondition(resizedPictureView == null || resizedPictureFileName != null,
                     "画像ファイル名が設定されていない。setter経由で画像保存していればありえない")
        // These checks ensure that every bitmap written below has a file name, so the !! calls
        // cannot fail.
        precondition(correctionPicture == null || correctionPictureFileName != null,
                     "画像ファイル名が設定されていない。setter経由で画像保存していればありえない")

        //MARK; - 画像をローカルに書き出し
        
        //ローカルに画像保存 リサイズ写真
        resizedPictureView?.image?.let{
            FileUtils.saveImage(it, FileUtils.getResizedPictureFolder(FileUtils.PhotobookSavePlace.tmp,albumId).appendingPathComponent(resizedPictureFileName!!))
        }

        //ローカルに画像保存 補正写真
        correctionPicture?.let {
            FileUtils.saveImage(it, FileUtils.getCorrectionPictureFolder(FileUtils.PhotobookSavePlace.tmp,albumId).appendingPathComponent(correctionPictureFileName!!))
        }
    
        //MARK: - Matrixが空の際のエラーを潰しておく
        val imageMat = resizedPictureView?.imageMatrix ?: Matrix()
        
        //MARK: - matrix変換の反映
        val translation:CGPoint = if(resizedPictureView == null){
            CGPoint()
        }else {
            Common.getTranslation(imageMat)
        }
    
        
        //MARK: - 返り値のインスタンスを作成
        val elem = photoElementsElem(photoIndex = photoIndex).apply{
            resizedPictureFileName = this@PhotoElementView.resizedPictureFileName
            correctionPictureFileName = this@PhotoElementView.correctionPictureFileName
            // Math.rint rounds to the nearest whole number, with ties going to the even value. For
            // example, 12.6 becomes 13 and 2.5 becomes 2.
            transferX = Math.rint( translation.x.toDouble()).toFloat().toInt()
            transferY = Math.rint( translation.y.toDouble()).toFloat().toInt()
            rotationDeg = Common.getRotation(imageMat)
            scale = Common.getScale(imageMat)
            skinCorrect = this@PhotoElementView.skinCorrect
            brightness = this@PhotoElementView.brightness
            tint = this@PhotoElementView.tint
            pagePosition = this@PhotoElementView.pagePosition.rawValue
        }

        return elem
    }

    /**
     * Shared base for both construction paths. lineView starts as an empty placeholder until
     * setDashedBorderLine replaces it.
     */
    private constructor(_index:Int, _frame:CGRect, _pagePosition:PageSideType, albumId:String) : super(MyApp.applicationContext) {
        this.albumId = albumId
        photoIndex = _index
        pagePosition = _pagePosition
        realFrameSize = _frame  //実寸はframeと同値を初期値とする
        lineView = UIImageView()
        
        frame = _frame
        
        init()
    }
    
    //  PhotoElementData   -> PhotoElementView
    constructor(data:PhotoElementData,
                realFrameSize: CGRect? = null,
                shouldRecycle:Boolean = false):this(data.photoIndex,data.frame,data.pagePosition,data.albumId)
    {
        maskImageId = data.maskImageId
        
        resizedPictureFileName = data.resizedPictureFileName
        correctionPictureFileName = data.correctionPictureFileName
        
        // 美肌系
        skinCorrect = data.skinCorrect
        brightness = data.brightness
        tint = data.tint
        
        if (realFrameSize != null) {
            // 指定された実寸フレームサイズを使う
            this.realFrameSize = realFrameSize
        }
        
        // 補正後画像読み込み
        var correctedImage: Bitmap? = null
        
        // The corrected image is loaded first, so that a failed load throws before any other
        // bitmap is read.
        if(correctionPictureFileName != null) {
            // ロードします。
            correctedImage = FileUtils.getCorrectionImage(photoElementData = data)
            
            // 読み込みに失敗した場合はエラー
            if(correctedImage == null) {
                throw PhotoBookIOException("補正画像ファイルの読み取り&補正画像の再作成に失敗")
            }
        }
        
        // リサイズ済写真読み込み
        if(resizedPictureFileName != null){
            Log.d("", "【debug】リサイズ画像読み込み")
            // 補正画像がある場合もリサイズ画像はtmpから読み込む（URLは常にtmpを使う）
            val resizedPicture = FileUtils.loadImageFromPath(
                FileUtils
                    .getResizedPictureURL(
                        place = FileUtils.PhotobookSavePlace.tmp,
                        albumId = this.albumId,
                        name = resizedPictureFileName!!).path
                )

            // If the tmp file cannot be read, the view stays null but the file name is still
            // stored.
            setResizedPictureView(resizedPicture,resizedPictureFileName!!)
        }
        
        
        //マトリックスの設定
        resizedPictureView?.setImageMatrix(data.transform)

        //　補正後写真 読み込み
        if(correctionPictureFileName != null) {
            Log.d("", "【debug】補正画像読み込み")
            // Builds the displayed image only when the resized picture loaded, because
            // setCorrectionPicture needs resizedPictureView.
            setCorrectionPicture(correctedImage, correctionPictureFileName!!)
        }
    }
    
    /**
     * Frees the displayed bitmap, the corrected bitmap and the resized view. After this,
     * reloadCroppedImageView throws until a new picture is set.
     */
    override fun recycleImage()
    {
        //解放すべき
        super.recycleImage()
        correctionPicture?.recycle()
        correctionPicture = null
        resizedPictureView?.recycleImage()
        resizedPictureView = null
    }
    
    companion object {
        /**
         * Target sizes are truncated to whole pixels. Filtering is off, so pixels are sampled
         * rather than smoothed, which keeps the mask edges hard.
         */
        fun resizeBitmap(rotateBitmap: Bitmap, scaleX: Float, scaleY: Float): Bitmap {
            val resizedBitmap = Bitmap.createScaledBitmap(
                rotateBitmap, (rotateBitmap.width * scaleX).toInt(),
                (rotateBitmap.height * scaleY).toInt(), false
            )
            return resizedBitmap
        }
    }


}
