/*
 * Shows photos grouped by day under year-month headings, and hands a chosen day's photos to the
 * image picker. setArguments sizes the image cells from the screen width. onCreateView turns
 * contentDataCategorizedByDay into nested list items through getListData and gives them, with the
 * selection mode and cell sizes, to the outer adapter. Tapping a nested day cell opens the picker.
 * onActivityResult passes a successful pick back to the host activity and closes it.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PhotoCategorySelectActivity
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivity
import jp.co.synorio.digipriphotobook.adapter.PhotoCategorySelectDayAdapter001
import jp.co.synorio.digipriphotobook.adapter.PhotoCategorySelectDayAdapter002
import jp.co.synorio.digipriphotobook.commonUtil.MyApp

/**
 * The caller must set isSinglePhotoSelectMode and contentDataCategorizedByDay before the view is
 * created, because onCreateView reads them only once.
 */
class PhotoCategorySelectDayFragment : Fragment() {

    /**
     * 本Fragmentのパラメータ-遷移前の画像選択モードを取得
     */
    var isSinglePhotoSelectMode = false

    /**
     * 本Fragmentのパラメータ-日付ごとと整理された画像データ一覧
     */
    var contentDataCategorizedByDay: ArrayList<PhotoCategorySelectActivity.PhotoCollectionViewContentSectionData> = arrayListOf()

    /**
     * 画像のセルの幅、高さ
     */
    var imageViewContainerWidth = 0f
    var imageViewContainerHeight = 0f

    /**
     * Fragmentのパラメータを受け取る
     */
    override fun setArguments(args: Bundle?) {
        // Throws if args is null. A missing SCREEN_WIDTH reads as 0, which makes the width -40 and
        // the height 0.
        super.setArguments(args)
        // 画面サイズ
        val screenWidth = args!!.getInt("SCREEN_WIDTH").toFloat()
        // 画像セルのサイズ
        imageViewContainerWidth = screenWidth - 20f * 2
        // Height keeps a 47:67 ratio to the full screen width, e.g. width 670 gives 470, while the
        // width is 670 - 40 = 630.
        imageViewContainerHeight = screenWidth * 47f / 67f
    }

    /**
     * ViewのInflate
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_photo_category_select_day, container, false)?.also {
            // Adapterの登録
            val contentData = getListData()
            // The click handler below indexes this same contentData list, so the outer and inner
            // positions reported by the adapter map straight back to these items.
            val adapter = PhotoCategorySelectDayAdapter001(MyApp.applicationContext, MyApp.applicationContext.contentResolver, contentData)
            // These values are copied into the adapter once, so changing the fragment fields after
            // the view exists does not affect the list.
            adapter.isSinglePhotoSelectMode = isSinglePhotoSelectMode
            adapter.imageViewContainerWidth = imageViewContainerWidth
            adapter.imageViewContainerHeight = imageViewContainerHeight

            // Adapterの登録
            val listView = it.findViewById<ListView>(R.id.list_view)
            listView.adapter = adapter

            // セルの選択時
            adapter.setOnNestedItemClickListener { parentPosition, _, _, position, _ ->
                // 選択されたフォルダ下の写真一覧の画面に移行
                val item = contentData[parentPosition].m_listData[position] as PhotoCategorySelectDayAdapter002.ListItem
                // The title passed on is the year text followed by the month-day text of the
                // chosen day.
                val intent = PhotoImagePickerActivity.createIntent(context, item.m_year + item.m_day, item.m_photoList, isSinglePhotoSelectMode)
                @Suppress("DEPRECATION")
                startActivityForResult(intent, REQUEST_CODE_PHOTO_IMAGE_PICKER)
            }
        }

    /**
     * 表示一覧データの作成
     */
    fun getListData(): ArrayList<PhotoCategorySelectDayAdapter001.ListItem> {
        // Only adjacent entries that share a year-month merge into one section, so the source
        // order decides the sections. Two days in one month followed by one day in the next give
        // two sections, holding two and one day items.
        val result = arrayListOf<PhotoCategorySelectDayAdapter001.ListItem>()
        // An empty source yields an empty list, because the trailing flush below runs only inside
        // this branch.
        if (contentDataCategorizedByDay.isNotEmpty()) {
            val yearMonthFormat = SimpleDateFormat("yyyy年M月")
            val yearFormat = SimpleDateFormat("yyyy年")

            // 年月セクション一時変数
            var dateOfSection = yearMonthFormat.format(contentDataCategorizedByDay[0].sectionDate)
            // Collects the day items of the section being built until the year-month changes.
            var listOfDateContent: ArrayList<PhotoCategorySelectDayAdapter002.ListItem> = arrayListOf()
            // This is overwritten on every pass, so after the loop it holds the last entry's
            // year-month, which labels the final section.
            var date = ""

            // 年月セクション一覧
            for (value in contentDataCategorizedByDay) {
                date = yearMonthFormat.format(value.sectionDate) // 年月セクションの日付
                val year = yearFormat.format(value.sectionDate)  // テキスト部分に表示する年
                // 新規検出
                if (date != dateOfSection) {
                    // 新しいGridViewの表示
                    result.add(PhotoCategorySelectDayAdapter001.ListItem(dateOfSection, listOfDateContent))
                    // Gridのアイテム一覧を初期化
                    listOfDateContent = arrayListOf()
                    // The entry that triggered the change is added below into the fresh list, so
                    // it starts the new section.
                    dateOfSection = date
                }

                // 第２階層のセクションへのレコード（対象の日付の写真一覧）の追加
                val sectionDateFormatter = SimpleDateFormat("M月d日")
                val list = value.assets
                // Each day becomes one inner item holding the year text, the "M月d日" text and that
                // day's assets, in source order.
                listOfDateContent.add(
                    PhotoCategorySelectDayAdapter002.ListItem(
                        year,
                        sectionDateFormatter.format(value.sectionDate),
                        list
                    )
                )
            }
            // 新しいGridViewの表示
            result.add(PhotoCategorySelectDayAdapter001.ListItem(date, listOfDateContent))
        }
        return result
    }

    /**
     * 写真選択画面からのレスポンス
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the fragment is no longer attached to an activity, the result is ignored.
        activity?.also {
            // Cancelled or unrelated results leave this screen open.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PHOTO_IMAGE_PICKER) {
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
        /**
         * onActivityResult matches against this value, so only picker launches from this fragment
         * close the screen.
         */
        private const val REQUEST_CODE_PHOTO_IMAGE_PICKER = 1
    }
}
