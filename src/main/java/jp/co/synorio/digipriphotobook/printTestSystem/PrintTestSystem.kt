/*
 * Runs a fixed test of the finished-package ("kanpake") image output in an Android screen.
 * onCreate first wipes the default Realm database and reloads it with sample master data. It then
 * relabels two buttons from the editor layout: one starts outputImage and the other returns to the
 * top page. outputImage reads a photobook JSON and makes it the current book in MyApp. It copies
 * test photos from the assets into the album's correction folder, re-saves the JSON under
 * outputPath and renders the images there. outputOneImage builds a smaller book in code instead,
 * fills its photo, text and stamp elements, and renders it the same way.
 */
package jp.co.synorio.digipriphotobook.printTestSystem

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.TextView
import io.realm.Realm
import java.io.File
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.BaseActivity
import jp.co.synorio.digipriphotobook.activity.TopPageActivity
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonDecoder
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.appendingPathComponent
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.commonUtil.firstIndex
import jp.co.synorio.digipriphotobook.commonUtil.jpegData
import jp.co.synorio.digipriphotobook.commonUtil.print
import jp.co.synorio.digipriphotobook.commonUtil.write
import jp.co.synorio.digipriphotobook.model.MasterDataModel
import jp.co.synorio.digipriphotobook.printTestSystem.userData.BodySpreadPageElementForTest
import jp.co.synorio.digipriphotobook.printTestSystem.userData.CoverSpreadPageElementForTest
import jp.co.synorio.digipriphotobook.printTestSystem.userData.PhotoBookDataForTest
import jp.co.synorio.digipriphotobook.testWebView.WebViewTest
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import jp.co.synorio.digipriphotobook.userData.StampElementData
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementData

/**
 * 完パケ画像出力のテストを自動で行う
 */
class PrintTestSystem : BaseActivity() {
    /**
     * Shared by both output paths: asset file names are resolved against resourcePath, and
     * inputPath is a var, so the fallback JSON read by outputImage can be switched before the
     * button is pressed.
     */
    companion object {
        val resourcePath: String = "test/"
        var inputPath: String = "test/20200521110628/PhotoBook.json"
        /**
         * A getter, so the directory under filesDir is resolved again on each access rather than
         * cached.
         */
        val resourceDirectory:File get() = File(MyApp.applicationContext.filesDir, "test") //写真や生成物などの置き場所
        /**
         * Opens the asset at resourcePath plus fileName and decodes it into a Bitmap; use closes
         * the stream even if decoding throws, and AssetManager.open throws an IOException when the
         * asset is missing.
         */
        fun getImage(resources: Resources, fileName:String):Bitmap{
            return resources.assets.open(resourcePath + fileName).use{
                val bitmap = BitmapFactory.decodeStream(it)
                bitmap
            }
        }
    }
    /**
     * updateMasterData runs before the click listeners are set, so the master data is already in
     * place when any output is started.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_content_page_edit)
        // Deletes the Realm file for the default configuration, then fills the emptied database by
        // parsing the sample master JSON into MasterDataModel objects inside one transaction.
        updateMasterData()

        //完パケ画像出力
        findViewById<TextView>(R.id.back).apply {
            text = "完パケ画像出力"
            setOnClickListener {
                // The editor layout is reused, so the button with id back is relabeled and starts
                // the output instead of going back.
                outputImage()
            }
        }
        //TOPへ戻る
        findViewById<TextView>(R.id.done).apply {
            text = "TOP"
            setOnClickListener {
                Common.transit(this@PrintTestSystem, TopPageActivity::class.java)
            }
        }
    }
    override fun viewDidLoad() {
    }
    fun updateMasterData() {
        Realm.deleteRealm(Realm.getDefaultConfiguration())
        val masterData:String = WebViewTest.getSampleMasterData(this)
        Common.realm.executeTransaction {
            realm -> realm.createObjectFromJson(MasterDataModel::class.java, masterData)
        }
    }
    /**
     * A getter resolving to filesDir/saved; both output methods write their rendered images under
     * it.
     */
    val outputPath:File get() = File(filesDir, "saved") //保存先

    /**
     * If the documents folder holds test/output.json, that file is decoded; otherwise the asset at
     * inputPath is used. For example, on a fresh install with no output.json,
     * test/…/PhotoBook.json is read from the assets.
     */
    fun outputImage() {
        val jsonFile = File(FileUtils.getDocumentsPath(), "test/output.json")
        val jsonString: String = if(jsonFile.exists()) Common.getJsonString(jsonFile) else Common.readAssetFile(resources, inputPath)
        // activity is set inside apply, so the decoder already has it when decode runs.
        val data = PhotobookJsonDecoder().apply { activity = this@PrintTestSystem }.decode(jsonString)
        // The pages are rendered from the book being edited, as in the editor.
        MyApp.photoBookData = data

        //---- MemoryPrintを有効にする----
        Common.activityForPrintMemoryUsage = this

        //補正画像用のフォルダに補正画像を置く
        val destDirectory:File = FileUtils.getCorrectionPictureFolder(FileUtils.PhotobookSavePlace.tmp, data.albumId)
        // Creates the correction folder for this albumId in the tmp save place, so the photo
        // copies below have a target directory.
        FileUtils.createDir(destDirectory)
        // The cover's thumbnail is cut from the cover image in the work folder's fullImage.
        FileUtils.createDir(FileUtils.getKanpakeImageFolder(FileUtils.PhotobookSavePlace.tmp, data.albumId))
        // Each photo is copied in its own try, so a missing or unreadable asset skips only that
        // file and the other copies and the rendering still run.
        try{
            getImage(resources, "p_1.jpg").jpegData(1.0f).write(destDirectory.appendingPathComponent("p_1.jpg"))
        }catch (e:Exception){
        }
        try{
            getImage(resources, "p_2.jpg").jpegData(1.0f).write(destDirectory.appendingPathComponent("p_2.jpg"))
        }catch (e:Exception){
        }
        try{
            getImage(resources, "p_3.jpg").jpegData(1.0f).write(destDirectory.appendingPathComponent("p_3.jpg"))
        }catch (e:Exception){
        }

        //データを上書き保存する
        var jsonData:String = PhotobookJsonEncoder().encode(data)
        // The folder name matches the one in inputPath, so the saved copy ends up at saved/<same
        // folder>/PhotoBook.json.
        val contentFolder:File = outputPath.appendingPathComponent("20200521110628")
        val savedPath: File = contentFolder.appendingPathComponent("PhotoBook.json")
        // kotlin.io.print is written out in full because the imported commonUtil print takes
        // precedence over the default import for unqualified calls.
        kotlin.io.print(savedPath)
        //必ず保存するときはディレクトリを作成する。
        if(outputPath.exists()==false){
            outputPath.mkdirs()
        }
        if(contentFolder.exists()==false){
            contentFolder.mkdirs()
        }
        jsonData.write(savedPath, false, Charsets.UTF_8)

        print("画像出力開始")
        // Renders from the decoded data after the JSON has been saved, using the same outputPath
        // root.
        data.outputKanpakeImageFile(outputPath)
        print("画像出力が正常に完了しました")
    }
    fun outputOneImage(){
        // Builds the book in code instead of decoding JSON, so no file under test/ is read for the
        // layout; only the photo assets are loaded.
        val data = PhotoBookDataForTest("A4SQ", 24, 1, 1)
        data.albumTitle = "outputOneImage"
        //---- MemoryPrintを有効にする----
        Common.activityForPrintMemoryUsage = this
        (data.coverSpreadPage as CoverSpreadPageElementForTest).apply {
            coverBackgroundImageName = "dplb_ot_A4SQ_co_beg_01_24.jpg"
            overlayImageName = "p_dplb_ot_A4SQ_ta_flr_01_24.png"
        }
        for(bodySpreadPages in data.bodySpreadPages){
            (bodySpreadPages as BodySpreadPageElementForTest).apply {
                bodyBackgroundImageName = "dplb_in_A4SQ_co_blu_01.jpg"
            }
        }
        //body0とbody1以外を削除
        data.bodySpreadPages = ArrayList(data.bodySpreadPages.filterIndexed { index, _ ->
            index == 0 || index == 1
        })

        val realmPath = Realm.getDefaultConfiguration()?.realmFileName
        kotlin.io.print(realmPath)
        print("ページ生成中: 表紙")

        val photoElementsForCover:ArrayList<PhotoElementData> = data.coverSpreadPage!!.photoElements
        val textElementsForCover:ArrayList<TextElementData> = data.coverSpreadPage!!.textElements
        var stampElementDataArrayForCover:ArrayList<StampElementView> = ArrayList()


        // Uses !!, so the run throws if no cover photo has photoIndex 1. The text lookups below
        // use ?.let and silently skip a missing index.
        photoElementsForCover.filter { element -> element.photoIndex == 1}.first!!.let{element ->
            element.setCorrectionPicture(getImage(resources, "p_1.jpg"), "p_1.jpg")
            photoElementsForCover[photoElementsForCover.firstIndex(element)] = element
        }
        textElementsForCover.filter { textElement -> textElement.textIndex == 1}.first?.let{textElement ->
            textElement.fontSize = FontSizeType.medium //フォントサイズ: 中
            textElement.fontIdentifier = FixedFont.normal //フォント: 標準
            textElement.textColorIdentifier = FixedTextColor.black //フォントカラー: 黒
            textElement.text = "ほげほげ" //テキスト: ほげほげ
            textElement.textAlignment = NSTextAlignment.left.value //テキスト位置調整: 左
            textElementsForCover[textElementsForCover.firstIndex(textElement)] = textElement
        }
        textElementsForCover.filter { textElement -> textElement.textIndex == 2}.first?.let{textElement ->
            textElement.fontSize = FontSizeType.medium //フォントサイズ: 中
            textElement.fontIdentifier = FixedFont.normal //フォント: 標準
            textElement.textColorIdentifier = FixedTextColor.black //フォントカラー: 黒
            textElement.text = "ふがふが" //テキスト: ふがふが
            textElement.textAlignment = NSTextAlignment.left.value //テキスト位置調整: 左
            textElementsForCover[textElementsForCover.firstIndex(textElement)] = textElement
        }
        textElementsForCover.filter { textElement -> textElement.textIndex == 3}.first?.let{textElement ->
            textElement.fontSize = FontSizeType.medium //フォントサイズ: 中
            textElement.fontIdentifier = FixedFont.normal //フォント: 標準
            textElement.textColorIdentifier = FixedTextColor.black //フォントカラー: 黒
            textElement.text = "ぴよぴよ" //テキスト: ぴよぴよ
            textElement.textAlignment = NSTextAlignment.left.value //テキスト位置調整: 左
            textElementsForCover[textElementsForCover.firstIndex(textElement)] = textElement
        }

        // A single stamp at (300, 400), size 100×100, on the right side is wrapped in a view and
        // passed to both the cover and the first body spread; the second argument is null.
        val stamp = StampElementData(1, CGPoint(300, 400), CGSize(100F, 100F), PageSideType.right)
        stampElementDataArrayForCover.add(StampElementView(stamp))
        data.coverSpreadPage!!.setStampElementsWithScaling(stampElementDataArrayForCover, null)
        data.bodySpreadPages[0].setStampElementsWithScaling(stampElementDataArrayForCover, null)
        //本文スプレッド
        data.bodySpreadPages.forEach { body->
            print("ページ要素配置中: 本身" , body.pageNo.toString(), "/", "${data.pageCount}" )

            // The two ids differ ("13" vs "14"), so the else branch runs. Each side is laid out
            // separately and pagePositionArray is [left, right]. With equal ids the spread would
            // be laid out once as both, the array would be [both, both], and both photo lookups
            // below would target the same both-side elements.
            val leftLayoutId = "13"
            val rightLayoutId = "14"
            var pagePositionArray:ArrayList<PageSideType>
            if(leftLayoutId == rightLayoutId){
                //左右のレイアウトが同じなら見開きとして配置する
                (body.elementsDataId).left = leftLayoutId
                body.createElements(PageSideType.both)
                pagePositionArray = arrayListOf(PageSideType.both, PageSideType.both)
            }else{
                (body.elementsDataId).left = leftLayoutId
                body.createElements(PageSideType.left)
                (body.elementsDataId).right = rightLayoutId
                body.createElements(PageSideType.right)
                pagePositionArray = arrayListOf(PageSideType.left,  PageSideType.right)
            }
            val photoElements:ArrayList<PhotoElementData> = body.photoElements
            val textElements:ArrayList<TextElementData> = body.textElements

            var stampElementDataArray:ArrayList<StampElementData> = ArrayList()
            // Photo index 1 on the first position receives p_2.jpg, and the same index on the
            // second position receives p_3.jpg. On a [left, right] spread that means one photo per
            // page.
            photoElements.filter { element -> element.photoIndex == 1 && element.pagePosition == (pagePositionArray)[0]}.first?.let{element: PhotoElementData->
                element.setCorrectionPicture(getImage(resources, "p_2.jpg"), "p_2.jpg")
                photoElements[photoElements.firstIndex(element)] = element
            }
            photoElements.filter { element -> element.photoIndex == 1 && element.pagePosition == (pagePositionArray)[1]}.first?.let{element: PhotoElementData->
                element.setCorrectionPicture(getImage(resources, "p_3.jpg"), "p_3.jpg")
                photoElements[photoElements.firstIndex(element)] = element
            }
            // Only the text element with index 1 on the second position (the right page here) gets
            // the body text; a page without such an element is left unchanged.
            textElements.filter { element -> element.textIndex == 1 && element.pagePosition == (pagePositionArray)[1]}.first?.let{textElement ->
                textElement.fontSize = FontSizeType.medium //フォントサイズ: 中
                textElement.fontIdentifier = FixedFont.normal //フォント: 標準
                textElement.textColorIdentifier = FixedTextColor.black //フォントカラー: 黒
                textElement.text = "本文ほげほげ" //テキスト: 本文ほげほげ
                textElement.textAlignment = NSTextAlignment.left.value //テキスト位置調整: 左
                textElement.rotation = 0f //回転: なし
                textElements[textElements.firstIndex(textElement)] = textElement
            }
            // The list is created inside the loop, so each spread gets its own list holding one
            // right-side stamp at (100, 200), which is assigned as that spread's stampElements.
            stampElementDataArray.add(StampElementData(1,CGPoint(100f, 200f), CGSize(100F, 100F), PageSideType.right))
            body.stampElements = stampElementDataArray
        }
        print("画像出力開始")
        // Unlike outputImage, rendering here is wrapped in try: an exception prints only its
        // message to standard output, and the success message is skipped.
        try{
            //画像出力
            data.outputKanpakeImageFile(outputPath)
            print("画像出力が正常に完了しました")

        }catch(e:Exception){
            val message = e.message
            kotlin.io.print(message)
        }
    }
}
