/*
 * Shows the albums passed in through contentData as a list with one row per album, and sets each
 * row's height from a screen height argument. Tapping a row opens the image picker for that
 * album's assets. When the picker returns OK, the hosting activity passes OK back with its own
 * intent and closes. contentData and isSinglePhotoSelectMode must be set before the view is
 * created, because onCreateView reads them only once.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PhotoCategorySelectActivity
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivity
import jp.co.synorio.digipriphotobook.adapter.PhotoCategorySelectFolderAdapter

class PhotoCategorySelectFolderFragment : Fragment() {


    /**
     * 本Fragmentのパラメータ-遷移前の画像選択モードを取得
     */
    var isSinglePhotoSelectMode = false

    /**
     * 本Fragmentのパラメータ-画像データ一覧
     */
    var contentData: ArrayList<PhotoCategorySelectActivity.AlbumListViewContentData> = arrayListOf()

    /**
     * セルの高さ
     */
    var cellHeight = 0

    /**
     * Fragmentの引数を受け取る
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        val screenHeight = args!!.getInt("SCREEN_HEIGHT")
        // The screen is split into six rows; for example, a height of 1920 gives a cell height of
        // 320, and a missing key gives 0.
        cellHeight = screenHeight / 6
    }

    /**
     * Fragmentのビューのセットアップ
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_photo_category_select_folder, container, false)
            ?.also {
                // 一覧のにCellのデータを設定
                val listData = getListData()
                // Inside onCreateView the fragment is attached, so a context is available here.
                val context = this.context!!
                val adapter = PhotoCategorySelectFolderAdapter(
                    context,
                    context.contentResolver,
                    listData
                )

                // The mode and height are copied to the adapter when it is built, so changing them
                // later does not reach this list.
                adapter.isSinglePhotoSelectMode = isSinglePhotoSelectMode
                adapter.cellHeight = cellHeight

                // The same listData backs both the adapter and the click handler, so a clicked row
                // index points straight at its album.
                val listView = it.findViewById<ListView>(R.id.list_view)
                listView.adapter = adapter

                // セルを押された場合
                listView.setOnItemClickListener { _: AdapterView<*>?, _: View?, index: Int, _: Long ->
                    val intent = PhotoImagePickerActivity.createIntent(
                        this.context,
                        listData[index].m_category,
                        listData[index].m_photoAssets,
                        isSinglePhotoSelectMode
                    )
                    // The request code lets onActivityResult pick out this picker's result from
                    // any others.
                    @Suppress("DEPRECATION")
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_IMAGE_PICKER)
                }
            }
    }

    /**
     * ListViewにセットするデータを取得
     */
    fun getListData(): ArrayList<PhotoCategorySelectFolderAdapter.ListItem> {
        val listData = arrayListOf<PhotoCategorySelectFolderAdapter.ListItem>()
        // Each album becomes one item with its name, asset count and assets, in the same order; an
        // empty contentData gives an empty list.
        for (value in contentData) {
            listData.add(
                PhotoCategorySelectFolderAdapter.ListItem(
                    value.albumName,
                    value.assets.size,
                    value.assets
                )
            )
        }
        return listData
    }

    /**
     * 写真選択画面からの呼び出しの成功時
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the fragment is no longer attached, activity is null and the result is ignored.
        activity?.also {
            // A cancelled picker or any other request code leaves this screen open.
            if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_PHOTO_IMAGE_PICKER
            ) {
                // 前画面にもOKを返す
                it.setResult(Activity.RESULT_OK, it.intent)
                // 写真の選択が完了した場合、ページを閉じて前の画面に戻る
                it.finish()
            }
        }
    }

    /**
     * 写真の選択画像のリクエスト時のId
     */
    companion object {
        private const val REQUEST_CODE_PHOTO_IMAGE_PICKER = 1
    }
}
