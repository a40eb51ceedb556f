package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.widget.TextView

import java.io.File

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils.PhotobookSavePlace
import jp.co.synorio.digipriphotobook.commonUtil.FixedFont
import jp.co.synorio.digipriphotobook.commonUtil.FixedTextColor
import jp.co.synorio.digipriphotobook.commonUtil.FontSizeType
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.NSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.write
import jp.co.synorio.digipriphotobook.userData.TextElementView

import kotlin.text.Charsets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun ContentPageEditActivity.textEditEnded(intent: Intent) {
    /* Textの編集終了 */
    // 履歴保存
    saveHistoryBefore()

    // Extraデータを取得する
    val index = intent.getIntExtra(CommonData.TEXT_EDIT_KEY, 0)

    // A missing text extra is treated the same as empty text below.
    var text = intent.getStringExtra("TEXT_EDIT_TEXT")
    val fontStr = intent.getStringExtra("TEXT_EDIT_FONT")
    val fontSizeStr = intent.getStringExtra("TEXT_EDIT_SIZE")
    val fontColorStr = intent.getStringExtra("TEXT_EDIT_COLOR")
    val alignValue = intent.getIntExtra("TEXT_EDIT_ALIGN", 0)

    // Textを設定する
    if (text == null) {
        text = ""
    }

    val font = FixedFont.fromString(fontStr)
    val fontSize = FontSizeType.fromString(fontSizeStr)
    val fontColor = FixedTextColor.fromString(fontColorStr)
    val align = getNSTextAlignment(alignValue)
    // The index extra defaults to 0, so a missing key edits the first text object; an index past
    // the list throws.
    val textView = textObjects[index] as TextElementView
    // Empty text marks the element as showing its default placeholder, so a cleared edit is not
    // stored as literal empty text.
    if(text == ""){
        textView.text = ""
        textView.defaultText = true
    }else {
        textView.text = text
        textView.defaultText = false
    }
    textView.fontIdentifier = font
    textView.fontSize = fontSize
    // getNSTextAlignment may return null, and the !! throws here for an unmapped value; the extra
    // defaults to 0 when absent.
    textView.textAlignment = align!!.value
    textView.textColorIdentifier = fontColor

    // Font, size, colour and alignment are all set before the reload so the view measures with the
    // final values.
    textView.fontReload()

    val baseSize = editingPageView!!.frame.size
    // The element frames are scaled against the current page view size before being written back
    // to the spread page.
    MyApp.photoBookData!!.bodySpreadPages[editingSpreadIndex].setTextElementsWithScaling(textObjects, baseSize)
    // 更新したデータを保存する
    saveHistoryAfter()
}

@Suppress("DEPRECATION")
internal fun CoverPageEditActivity.textEditEnded(intent: Intent) {

    /* Textの編集終了 */
    //履歴保存
    saveHistoryBefore()

    // Extraデータを取得する
    val index = intent.getIntExtra(CommonData.TEXT_EDIT_KEY, 0)

    var text = intent.getStringExtra("TEXT_EDIT_TEXT")
    val fontStr = intent.getStringExtra("TEXT_EDIT_FONT")
    val fontSizeStr = intent.getStringExtra("TEXT_EDIT_SIZE")
    val fontColorStr = intent.getStringExtra("TEXT_EDIT_COLOR")
    val alignValue = intent.getIntExtra("TEXT_EDIT_ALIGN", 0)
    val editType = intent.getStringExtra("TEXT_EDIT_TYPE") ?: "TextElement"

    // Textを設定する
    if (text == null) {
        text = ""
    }

    val font = FixedFont.fromString(fontStr)
    val fontSize = FontSizeType.fromString(fontSizeStr)
    val fontColor = FixedTextColor.fromString(fontColorStr)
    val align = getNSTextAlignment(alignValue)
    // valueOf throws IllegalArgumentException when the extra is not an exact TextEditType name; a
    // missing extra falls back to "TextElement".
    val editTypeEnum = TextEditType.valueOf(editType)

    var textView = textObjects[index] as TextElementView

    when (editTypeEnum) {
        TextEditType.Title -> {
            // For a title edit the target is always slot 0, whatever index came in the intent, and
            // slot 2 gets the same text with left alignment.
            textView = textObjects[0] as TextElementView
            val textView2 = textObjects[2] as TextElementView

            if(text == ""){
                textView2.text = ""
                textView2.defaultText = true
            }else {
                textView2.text = text
                textView2.defaultText = false
            }
            textView2.fontIdentifier = font
            textView2.fontSize = fontSize
            textView2.textAlignment = NSTextAlignment.left.value
            textView2.textColorIdentifier = fontColor
            textView2.fontReload()
        }
        else -> {
        }
    }

    if(text == ""){
        textView.text = ""
        textView.defaultText = true
    }else {
        textView.text = text
        textView.defaultText = false
    }
    textView.fontIdentifier = font
    textView.fontSize = fontSize
    textView.textAlignment = align!!.value
    textView.textColorIdentifier = fontColor

    textView.fontReload()

    val baseSize = editingPageView!!.frame.size

    photoBook!!.coverSpreadPage!!.setTextElementsWithScaling(textObjects, baseSize)
    // 更新したデータを保存する
    saveHistoryAfter()
}

internal fun EditBoxActivity.textEditEnded(intent: Intent){

    var text = intent.getStringExtra("TEXT_EDIT_TEXT")
    val fontStr = intent.getStringExtra("TEXT_EDIT_FONT")
    val fontSizeStr = intent.getStringExtra("TEXT_EDIT_SIZE")
    val fontColorStr = intent.getStringExtra("TEXT_EDIT_COLOR")
    val alignValue = intent.getIntExtra("TEXT_EDIT_ALIGN", 0)
    // Unlike the page editors, the default flag comes from the caller here instead of being
    // derived from empty text.
    val defaultText = intent.getBooleanExtra("TEXT_EDIT_DEFAULT_TEXT", false)

    // Textを設定する
    if (text == null) {
        text = ""
    }

    val font = FixedFont.fromString(fontStr)
    val fontSize = FontSizeType.fromString(fontSizeStr)
    val fontColor = FixedTextColor.fromString(fontColorStr)
    getNSTextAlignment(alignValue)

    // 表紙ページを取得する
    val photoBook = titleEditingPhotoBook
    // first() and last() throw on an empty list, so the cover page must hold at least one text
    // element; with a single element both writes below go to the same object.
    val textView2 = photoBook?.coverSpreadPage?.textElements?.first() ?: return

    // 設定されたレイアウトを保存する
    photoBook.albumTitle = text
    textView2.fontIdentifier = font
    textView2.fontSize = fontSize
    textView2.textAlignment = alignValue
    textView2.textColorIdentifier = fontColor
    textView2.defaultText = defaultText
    textView2.text = text

    // 設定されたレイアウトを保存する
    val textView = photoBook?.coverSpreadPage?.textElements?.last() ?: return
    textView.fontIdentifier = font
    textView.fontSize = fontSize
    textView.textAlignment = NSTextAlignment.left.value
    textView.textColorIdentifier = fontColor
    textView.defaultText = defaultText
    textView.text = text

    // Held false until the background save finishes, and set back to true only on success.
    canResetDataSetList = false

    startIndicator()
    GlobalScope.launch(Dispatchers.IO) {
        var isError = false
        // The edited book is published globally for the save and cleared afterwards, whether the
        // save failed or not.
        MyApp.photoBookData = titleEditingPhotoBook
        try {
            // 編集中フォルダにデータをコピーする
            val photoBookId = photoBook.albumId
            // The saved album is copied to the tmp area first, so the cover is rendered there and
            // only a finished copy replaces the saved one.
            FileUtils.copyPhotobook(
                photoBookId, PhotobookSavePlace.saved, PhotobookSavePlace.tmp
            )

            // 変更後のカバーを生成する
            val tmpPath = FileUtils.getKanpakeImageFolder(PhotobookSavePlace.tmp, photoBookId)
            photoBook.outputKanpakeCoverImageFile(tmpPath)

            // 編集したデータを保存する
            FileUtils.copyPhotobook(
                photoBookId, PhotobookSavePlace.tmp, PhotobookSavePlace.saved, true
            )

            // PhotoBook.jsonの書き出し
            val photoBookPath = savedPath + "/" + photoBook.albumId
            // The JSON is written after the copy back, so it is not overwritten by the tmp copy.
            val json = PhotobookJsonEncoder().encode(photoBook)
            val jsonFile = File(photoBookPath, "PhotoBook.json")
            write(json, jsonFile, false, Charsets.UTF_8)
        } catch (e: Exception) {
            CrashAnalysisUtils.logHandledException(e)
            isError = true
        }
        MyApp.photoBookData = null
        withContext(Dispatchers.Main) {
            if (isError) {
                val iosOkDialog = IosOkDialog(this@textEditEnded, "アルバムの保存に失敗しました。", "もう一度お試しください。", "OK")
                iosOkDialog.create()
                val okButton: TextView = iosOkDialog.findViewById(R.id.ok_button_label) as TextView
                okButton.setOnClickListener {
                    iosOkDialog.dismiss()
                }
                iosOkDialog.show()
                // The indicator is dismissed here only on failure; on success it is left to
                // resetDataSetList.
                dismissIndicator()
            } else {
                // アルバムリストの再読み込み
                resetDataSetList(false)
                canResetDataSetList = true
            }
        }
    }
}
