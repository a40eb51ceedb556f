/*
 * Backs a list of saved photo albums and runs the action dialog for each album. Row 0 is a header
 * that shows only a preview and a title. Every later row p reads albumIds, pageAndSizes and
 * updateDates at index p-1, while previewImages and titles are read at p itself. Tapping a row's
 * menu area records that row in selectIdx and selectId, then opens a dialog whose buttons edit,
 * retitle, copy or delete that album. Editing and retitling hand off to the listener. Copying and
 * deleting change folders under the saved root and then ask the listener to reload the list.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.DotButtonTappedInterface
import jp.co.synorio.digipriphotobook.activity.TextEditViewActivity
import jp.co.synorio.digipriphotobook.commonControl.MenuButton
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.LimitUtils
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonDecoder
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder
import jp.co.synorio.digipriphotobook.commonUtil.TextEditType
import jp.co.synorio.digipriphotobook.commonUtil.getNSTextAlignment
import jp.co.synorio.digipriphotobook.commonUtil.write
import jp.co.synorio.digipriphotobook.userData.TextElementView

/**
 * The lists run in parallel, but titles and previewImages hold one extra leading entry for the
 * header row. So with N albums they have N+1 entries and the other three lists have N.
 * screenHeight sets the pixel height of each row.
 */
class EditBoxCustomListAdapter(
    val context: Context,
    val previewImages: ArrayList<Bitmap>,
    val albumIds: ArrayList<String>,
    val titles: ArrayList<String>,
    val pageAndSizes: ArrayList<String>,
    val updateDates: ArrayList<String>,
    val screenHeight: Float
) : BaseAdapter() {
    /**
     * dialogClose checks this flag before touching mDialog. That matters because mDialog is
     * lateinit and reading it before dotButtonTapped has assigned it would throw.
     */
    var dialogOpenFlg = false
    var listener: DotButtonTappedInterface? = null
    lateinit var mDialog: AlertDialog
    /**
     * This is a list position that still counts the header row, which is why editAlbum subtracts 1
     * before passing it on.
     */
    var selectIdx = 0
    var selectId = ""
    val jsonName = "PhotoBook.json"
    /**
     * Each album is a subfolder of this root, named by its album ID and holding jsonName. The
     * copy, delete and retitle actions all build their paths from it.
     */
    val savedPath: String = FileUtils.getPhotobookRootPath(FileUtils.PhotobookSavePlace.saved).path
    val layoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

    override fun getItem(position: Int): String {
        return titles[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        // The row count follows titles, so titles must include the header entry or the last album
        // would not appear.
        return titles.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        Log.d("debug", "======================================================")
        Log.d("debug", "======================= start ========================")
        Log.d("debug", "======================================================")
        Log.d("debug", "position: $position")
        Log.d("debug", "titles.size: ${titles.size}")
        titles.forEach {
            Log.d("debug", "- title: ${it}")
        }
        Log.d("debug", "pageAndSizes.size: ${pageAndSizes.size}")
        pageAndSizes.forEach {
            Log.d("debug", "- pageAndSize: ${it}")
        }


        Log.d("debug", "======================================================")
        Log.d("debug", "=======================  end  ========================")
        Log.d("debug", "======================================================")

        // A fresh row is inflated on every call and convertView is not used. As a result, the
        // visibility and listener settings below always start from the layout's defaults.
        val view = layoutInflater.inflate(R.layout.view_edit_box_cell, parent, false)
        val previewImageView = view.findViewById<ImageView>(R.id.album_preview_image)
        previewImageView.setImageBitmap(previewImages[position])
        val albumId = view.findViewById<TextView>(R.id.albumTitle)
        albumId.text = titles[position]
        albumId.visibility = View.VISIBLE
        // The header row keeps its menu hidden and is made shorter than album rows. For example, a
        // screenHeight of 1400 gives 1400*1/7 = 200 px.
        if (position == 0) {
            view.findViewById<LinearLayout>(R.id.menuLayout).visibility = View.GONE
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight.toInt()*1/7)
            return view
        } else {
            // This local shadows the field of the same name. The click listener captures this
            // row's ID, and the field is only set once the menu is tapped.
            val selectId = albumIds[position - 1]
            view.findViewById<MenuButton>(R.id.menuButton).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.edit_box_boarder_bar).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.edit_box_size_page_count).text = pageAndSizes[position - 1]
            view.findViewById<TextView>(R.id.edit_box_size_page_count).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.edit_box_update_date).text = updateDates[position - 1]
            view.findViewById<TextView>(R.id.edit_box_update_date).visibility = View.VISIBLE
            view.findViewById<LinearLayout>(R.id.menuLayout).setOnClickListener {
                dotButtonTapped(position, selectId, true)
            }
            // Album rows are taller than the header; a screenHeight of 1400 gives 1400*1/4 = 350
            // px.
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight.toInt()*1/4)
        }
        return view
    }

    /*3点ボタンがタップされたら呼ばれる（アルバムIDを受け取る）*/
    fun dotButtonTapped(atRow: Int, albumId: String, isValid: Boolean) {
        System.out.print("dotButtonTapped")
        // The selection is stored before the dialog exists so that whichever button is pressed
        // later acts on this row.
        this.selectIdx = atRow
        this.selectId = albumId
        dialogOpenFlg = true
        val view = layoutInflater.inflate(R.layout.view_dialog_edit_box, null)
        val builder = AlertDialog.Builder(context,
            R.style.EditBoxDialogTheme
        ).setView(view)
        view.findViewById<Button>(R.id.btn_edit_album).setOnClickListener {
            editAlbum()
        }
        view.findViewById<Button>(R.id.btn_change_album_title).setOnClickListener {
            changeAlbumTitle()
        }
        view.findViewById<Button>(R.id.btn_copy_album).setOnClickListener {
            copyAlbum()
        }
        view.findViewById<Button>(R.id.btn_delete_album).setOnClickListener {
            deleteAlbum()
        }
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialogCancel()
        }
        // ダイアログを表示
        mDialog = builder.show()
    }
    // アルバムを編集
    fun editAlbum() {
        Log.d("EditBoxActivity", "アルバムを編集")
        // Subtracting 1 turns the list position back into an album index. For example, the first
        // album sits at row 1 and becomes 0.
        listener?.moveToEdit(selectIdx - 1, selectId)
    }
    // アルバムタイトルを変更
    fun changeAlbumTitle() {
        Log.d("EditBoxActivity", "アルバムタイトルを変更")
        // This reads the selected album's stored JSON from its own folder under the saved root.
        val jsonFile = File(savedPath, "$selectId/$jsonName")
        val text = jsonFile.inputStream().reader().buffered().use{it.readText()}
        val photoBook = PhotobookJsonDecoder().decode(text)
        // The decoded photobook is stored on the listener before the editor is launched, so the
        // listener holds it while the title is being edited.
        listener?.titleEditingPhotoBook = photoBook
        // get(0) throws if the cover has an empty text element list. A null textElement makes the
        // !! on textAlignment below throw.
        val textElement = photoBook.coverSpreadPage?.textElements?.get(0)
        val fontID =  textElement?.fontIdentifier?.toIndex() // TODO: 表紙の文字要素は必ずある前提だけど気になる
        val fontSize = textElement?.fontSize // TODO: 表紙の文字要素は必ずある前提だけど気になる
        val textAlignment = textElement?.textAlignment // TODO: 表紙の文字要素は必ずある前提だけど気になる
        val textAlignmentAtive = getNSTextAlignment(textAlignment!!)
        val fontColor = textElement?.textColorIdentifier?.toIndex() // TODO: 表紙の文字要素は必ずある前提だけど気になる
        val size = textElement?.frame?.size // TODO: 表紙の文字要素は必ずある前提だけど気になる
        // One fixed size from the cover is used for large, medium and small alike.
        val fixedFontSizeValue = photoBook.coverSpreadPage!!.fixedCoverFontSizeValue.title!!.toFloat() // TODO: 表紙の文字要素のtitleは必ずある前提だけど気になる
        System.out.print("アルバムタイトルを変更のアクション")

        // The position passed here is selectIdx, which still includes the header offset, unlike
        // the index editAlbum sends.
        val intent = TextEditViewActivity.createIntent(
            context = context,
            position = selectIdx,
            text = photoBook.albumTitle!!, // TODO: 空文字じゃないはず
            selectingFontIndex = fontID!!, // TODO: 空文字じゃないはず
            fontSize = fontSize!!,// TODO: 空文字じゃないはず
            textAlignment = textAlignmentAtive!!,
            selectingColorIndex = fontColor!!, // TODO: 空文字じゃないはず
            isDefaultText = true,
            maxTextSize = size!!, // TODO: 空文字じゃないはず
            editType = TextEditType.Title,
            fixedFontSizeValue = TextElementView.FixedFontSizeValueObject(
                large = fixedFontSizeValue,
                medium = fixedFontSizeValue,
                small = fixedFontSizeValue,
            )
        )
        listener?.moveTextEditViewActivity(intent)

        // The dialog is closed only after the intent has been handed to the listener.
        dialogClose()
    }

    // アルバムを複製
    fun copyAlbum() {
        // 作成可能フォトブック数を確認
        val limitCheckResult = LimitUtils.canCreateNewPhotoBook()
        // The pair's first value says whether another photobook may be created, and its second
        // value is the message shown when it may not.
        if (limitCheckResult.first) {
            execCopyAlbum() // 複製
        } else {
            val toast = Toast.makeText(context, limitCheckResult.second, Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0);
            val shape = GradientDrawable()
            shape.setColor(Color.argb(0.8f, 0f, 0f, 0f))
            shape.cornerRadius = 15.0f
            // toast.view can be null for standard toasts on newer Android versions. In that case
            // the ?. skips the dark, rounded background and the white text and shows the toast
            // unstyled.
            toast.view?.background = shape
            toast.view?.findViewById<TextView>(android.R.id.message)?.setTextColor(Color.WHITE)
            toast.show()
        }
    }
    fun execCopyAlbum() {
        Log.d("EditBoxActivity", "アルバムを複製")
        // アルバムIDは現在日時から生成する
        val newAlbumId = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
        val decoder = PhotobookJsonDecoder()
        val encoder = PhotobookJsonEncoder()
        // The new ID has second resolution. Two copies started within the same second get the same
        // folder name, and copyRecursively with overwrite = false then throws, which lands in the
        // catch below.
        val newDestDir = "$savedPath/$newAlbumId"
        try {
            // アルバムフォルダをアルバムID名でコピー
            File(savedPath, selectId).copyRecursively(File(newDestDir), overwrite = false)
            // アルバムIDが入ったJSONを用意
            val jsonFile = File(newDestDir, jsonName)
            val text = jsonFile.inputStream().reader().buffered().use{it.readText()}
            val photoBook = decoder.decodeToModel(text)
            // The album ID inside the copied JSON is rewritten so that it matches the new folder
            // name rather than the source album's ID.
            photoBook.albumId = newAlbumId
            encoder.encodeFromModel(photoBook).write(jsonFile, false, Charsets.UTF_8)
            // ダイアログを閉じる
            dialogClose()
            // セルのデータを再取得する
            listener?.resetDataSetList(true)
        } catch (e: Exception) {
            // If any step fails, the dialog stays open and the list is not reloaded.
            CrashAnalysisUtils.logHandledException(e)
            print("コピー処理失敗")
        }
    }

    // アルバムを削除
    fun deleteAlbum() {
        Log.d("EditBoxActivity", "アルバムを削除")
        try {
            // The folder path comes from FileUtils for the selected ID rather than from savedPath.
            val deleteFolder = File(FileUtils.getPhotobookFolderPath(FileUtils.PhotobookSavePlace.saved, selectId).path)
            // deleteRecursively reports failure through its return value, not an exception. That
            // value is ignored here, so the dialog closes and the list reloads even if only part
            // of the folder was removed.
            deleteFolder.deleteRecursively() // TODO: ロジックが怪しければ、先にディレクトりを作ってしなければいけないかも
            dialogClose()
            listener?.resetDataSetList(true)
        } catch (e:Exception){
            CrashAnalysisUtils.logHandledException(e)
            print("削除処理失敗")
        }

    }

    // ダイアログをキャンセル
    fun dialogCancel() {
        Log.d("EditBoxActivity", "キャンセル")
        dialogClose()
    }

    // ダイアログを閉じる
    fun dialogClose() {
        // Without this check, calling dialogClose before any dialog was shown would read the
        // uninitialised lateinit mDialog and throw. The check also makes a second call a no-op.
        if (dialogOpenFlg) {
            mDialog.dismiss()
            dialogOpenFlg = false
        }
    }
}
