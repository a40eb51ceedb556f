/*
 * Lets the user pick device images for photo-book frames. After permission is granted,
 * readContentActivity queries MediaStore for every image, oldest first, and splits the rows into
 * per-day sections. ListAdapter shows those sections in a ListView. The companion object holds the
 * selection state in static fields, so it outlives any one instance. onCreate resets part of that
 * state. The finish button copies the selected assets into the frames that
 * PageEditViewController.selectingObjectIndex lists, and the back button returns only the selected
 * URI strings.
 */
package jp.co.synorio.digipriphotobook.activity

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.collection.ArrayMap

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.ListAdapter
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils

/**
 * デモアプリ用のクラス
 */
@Deprecated("デモアプリ用のクラス")
class PhotoImagePickerActivityDemo : BaseActivity() {

    /**
     * Request code checked in onRequestPermissionsResult; the media scan starts only for a grant
     * that carries this code.
     */
    private val REQUEST_PERMISSION = 10
    private var imageList = ArrayList<PHAsset>()
    private var listAdapter: ListAdapter? = null

    /**
     * These fields are static, so selections and view maps stay from one screen instance to the
     * next. onCreate replaces only selectedPhotosUri and selectedList and empties
     * selectedPhotoViews; the other maps keep their entries.
     */
    companion object {
        var isMultiPhotoSelectMode = false
        var selectableNum = 0
        var targetIndex : Int = 0
        /**
         * The setter is private, so only this class can replace the list; other code changes it
         * through addToSelectedPhotosUri and removeFromSelectedPhotosUri.
         */
        var selectedPhotosUri : ArrayList<String> = ArrayList()
            private set
        val selectedPhotoViews : ArrayList<ImageView> = ArrayList()
        val selectedNumberBoxesMap : ArrayMap<TextView, Int> = ArrayMap()
        val grayscaleMap : ArrayMap<String,ImageView> = ArrayMap()
        var selectedList : ArrayList<PHAsset> = ArrayList()

        fun addToSelectedPhotosUri(uri: String) {
            selectedPhotosUri.add(uri)
        }

        fun removeFromSelectedPhotosUri(uri: String) {
            selectedPhotosUri.remove(uri)
        }

        /**
         * Gives the 1-based position as text; a URI that is not in the list gives "0", because
         * indexOf returns -1.
         */
        fun getIndex(uri: String) : String{
            return (selectedPhotosUri.indexOf(uri) + 1).toString()
        }

        fun addToSelectedPhotoViews(photo : ImageView) {
            selectedPhotoViews.add(photo)
        }

        fun removeFromSelectedPhotoViews(photo: ImageView) {
            selectedPhotoViews.remove(photo)
        }

        fun getIndex(photo: ImageView) : String{
            return (selectedPhotoViews.indexOf(photo) + 1).toString()
        }

        fun clearArray() {
            selectedPhotoViews.clear()
        }

        /**
         * When flg is true, the box is recorded with its number. When flg is false, the box is
         * removed and the boxes numbered above it move down by one: boxes numbered 1, 2, 3, with
         * box 2 removed, become 1 and 2. An unknown box compares against 0, so every entry moves
         * down.
         */
        fun setSelectedNumberBoxesMap(textView: TextView , index: Int, flg: Boolean) {
            if (flg == true) {
                selectedNumberBoxesMap.put(textView,index)
            }else{
                for ((k, v) in selectedNumberBoxesMap) {
                    if (v > (selectedNumberBoxesMap.get(textView) ?: 0)) {
                        selectedNumberBoxesMap.put(k, v - 1)
                    }
                }
                selectedNumberBoxesMap.remove(textView)
            }
        }

        fun putToSelectedNumberBoxesMap(textView: TextView , index: Int) {
            selectedNumberBoxesMap.put(textView, index)
        }

        /**
         * Does the same renumbering as the false branch of setSelectedNumberBoxesMap.
         */
        fun removeFromSelectedNumberBoxesMap(textView: TextView) {
            for ((k, v) in selectedNumberBoxesMap) {
                if (v > (selectedNumberBoxesMap.get(textView) ?: 0)) {
                    selectedNumberBoxesMap.put(k, v - 1)
                }
            }
            selectedNumberBoxesMap.remove(textView)
        }

        /**
         * Keyed by URI, so a later view for the same URI replaces the earlier one.
         */
        fun setGrayscaleMap(uri: String , imageView: ImageView) {
            grayscaleMap.put(uri,imageView)
        }
    }


    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_photo_image_picker)


        val toolbar = findViewById<Toolbar>(R.id.tool_bar)
        toolbar.title=""
        setSupportActionBar(toolbar)
        // 戻るボタン処理
        val backBut = findViewById<TextView>(R.id.text_view_back)
        backBut.setOnClickListener {
            // Back returns the selected URI strings as a Serializable extra with RESULT_OK; the
            // finish button does not attach this extra.
            intent.putExtra("/data/app/com.example.digipriphotobook_android_demo.MESSAGE2",selectedPhotosUri as java.io.Serializable)
            setResult(RESULT_OK, intent)
            finish()
        }
        // ターゲットのインデックスを取得する
        targetIndex = intent.getIntExtra(CommonData.PHOTO_PICKER_KEY_1, -1)
        isMultiPhotoSelectMode = intent.getBooleanExtra(CommonData.PHOTO_PICKER_KEY_3, false)

        // New lists are made here so that picks from an earlier instance, still held in the static
        // fields, are not carried over.
        selectedPhotosUri = ArrayList()
        selectedList = ArrayList()
        //パーミッション確認
        checkPermission()
        clearArray()
        // 完了ボタン処理
        val finishBut = findViewById<TextView>(R.id.text_view_finish)
        finishBut.setOnClickListener{

            // The i-th selected asset goes to the frame at the i-th entry of selectingObjectIndex,
            // so that list needs at least as many entries as selectedList.
            for (i in 0 until (selectedList?.size ?: 0)) {
                // 選択中の写真枠の写真を差し替える
                PageEditViewController.photoObjects[PageEditViewController.selectingObjectIndex[i]].removePhoto()
                // The old photo is removed before the new one is set, and the cropped view is
                // reloaded afterwards. The !! means a null bitmap from Common.getBitmap throws
                // here.
                PageEditViewController.photoObjects[PageEditViewController.selectingObjectIndex[i]].setPhoto(Common.getBitmap(this, selectedList[i].uri)!!, selectedList[i])
                PageEditViewController.photoObjects[PageEditViewController.selectingObjectIndex[i]].reloadCroppedImageView(true)
            }
            setResult(RESULT_OK, intent)
            finish()

        }

        // プルダウン
        val sp = findViewById<Spinner>(R.id.pulldown_spinner)
        // The spinner only shows fixed labels; no listener is attached, so a choice does not
        // change the grouping.
        val adapter = ArrayAdapter<String>(this, androidx.appcompat.R.layout.support_simple_spinner_dropdown_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.add("日別")
        adapter.add("月別")
        adapter.add("年別")
        adapter.add("撮影地別")
        sp.adapter = adapter


    }

    override fun viewDidLoad() {

        CrashAnalysisUtils.leaveBreadcrumbs("PhotoImagePickerActivity viewDidLoad")
    }

    private fun checkPermission() {
        // Always throws, whatever the caller.
        throw Exception("呼び出し禁止")
    }

    private fun requestLocationPermission() {
        throw Exception("呼び出し禁止")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // grantResults[0] is read only for this request code; a denial closes the screen.
        if (requestCode == REQUEST_PERMISSION) {
            // 使用が許可された
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                readContentActivity()
            } else {
                // それでも拒否された時の対応
                finish()
            }
        }
    }


    fun readContentActivity() {
        // Queries the Files table, limited to image rows by the selection, and sorts by date_added
        // ascending; the day grouping below depends on that order.
        var uri = MediaStore.Files.getContentUri("external")
        val projection = arrayOf(
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DATA
        )
        val selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        val resolver = contentResolver
        val cursor = resolver.query(
            uri,
            projection,
            selection,
            null,
            "date_added ASC"
        )
        // The query result is asserted non-null. On an empty result isAfterLast is already true,
        // so no rows are read.
        cursor!!.moveToFirst()

        imageList = ArrayList()

        var alreadySelectedPhotoUriList : ArrayList<String>  = ArrayList()

        val sectionList = ArrayList<ListItem>()
        while (!cursor.isAfterLast) {
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID))
            // The content URI for each item is rebuilt from the Images collection URI and the
            // row's _ID.
            uri = Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                id.toString()
            )
            val date = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED))
            val columnWidth = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH)).toInt()
            val columnHeight = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT)).toInt()
            val columnPath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA))

            val asste = PHAsset(
                uri,
                date,
                columnPath
            )
            imageList.add(asste)
            cursor.moveToNext()
        }
        cursor.close()

        val intent = getIntent()

        // 日付ごとのリスト
        var itemsList : ArrayList<PHAsset>
        var dateString : String
        var date : String
        // 追加日ごとにセクション分けする
        var i : Int = 0
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        // DATE_ADDED is in seconds, so it is multiplied by 1000 for Date and formatted as a day in
        // the default time zone. The outer loop opens a section with the current row's day. The
        // inner loop takes rows until the day changes. For example, three images on one day and
        // two on the next give sections of 3 and 2.
        while(i < imageList.size)
        {
            dateString = sdf.format(Date(imageList[i].creationDate * 1000))
            date = dateString
            itemsList = ArrayList()
            while (i < imageList.size) {
                dateString = sdf.format(Date(imageList[i].creationDate * 1000))
                if (dateString != date)
                    break

                itemsList.add(imageList[i])
                // Each match with the photo book's selected assets is added to the list, so a URI
                // that appears twice there is added twice.
                for (photo in PageEditViewController.photoBook.selectedAssetList) {
                    val photoUri = photo.uri.toString()
                    if (photoUri == imageList[i].uri.toString())
                        alreadySelectedPhotoUriList.add(photoUri)
                }
                i += 1
            }


            sectionList.add(ListItem(date, itemsList))
        }



        // Set to 1 when the caller gives no count.
        selectableNum = intent.getIntExtra(CommonData.PHOTO_PICKER_KEY_2, 1)
        val listView = findViewById<ListView>(R.id.image_list)
        listAdapter = ListAdapter(applicationContext, contentResolver, sectionList, alreadySelectedPhotoUriList ,this)
        listView.adapter = listAdapter



    }
    /**
     * Calls getView again for each attached child, using the child's index as the position, so the
     * visible rows redraw in place without a new adapter.
     */
    fun reloadListView() {

        val listView = findViewById<ListView>(R.id.image_list)

        for (i in 0 until  listView.childCount) {

            listAdapter?.getView(i,listView.getChildAt(i),listView)
        }

    }

    /**
     * One section of the list: its formatted day label and the assets added on that day.
     */
    class ListItem(val sectionName: String, val imageList: ArrayList<PHAsset>)

}
