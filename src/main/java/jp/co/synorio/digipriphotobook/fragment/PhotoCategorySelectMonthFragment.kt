/*
 * Groups month sections of photos under year headers in a two-level list and opens a photo picker
 * for the month a user taps. The host fills contentDataCategorizedByMonth and
 * isSinglePhotoSelectMode and calls setArguments before the view is built, and setArguments turns
 * the screen width into thumbnail container sizes. onCreateView builds year items with
 * getListData, passes them and the sizes to the outer adapter, and routes nested taps to
 * PhotoImagePickerActivity. When the picker returns RESULT_OK, the host activity finishes with
 * RESULT_OK.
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
import androidx.fragment.app.FragmentActivity

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PhotoCategorySelectActivity.PhotoCollectionViewContentSectionData
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivity
import jp.co.synorio.digipriphotobook.adapter.PhotoCategorySelectMonthAdapter001
import jp.co.synorio.digipriphotobook.adapter.PhotoCategorySelectMonthAdapter002

class PhotoCategorySelectMonthFragment : Fragment() {
    /**
     * Month sections in display order. getListData merges only sections that sit next to each
     * other and share a year, so each year's months must be kept together.
     */
    var contentDataCategorizedByMonth: ArrayList<PhotoCollectionViewContentSectionData> =
        ArrayList<PhotoCollectionViewContentSectionData>()
    var isSinglePhotoSelectMode: Boolean = false
    var imageViewContainerWidth: Float = 0.0f
    var imageViewContainerHeight: Float = 0.0f

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // args must be non-null and carry "SCREEN_WIDTH", or the !! throws. The width leaves 40 px
        // of margin and the height keeps a 47:67 ratio to the full screen width; a width of 1080
        // gives 1040 and about 757.6.
        val screenWidth: Float = args!!.getInt("SCREEN_WIDTH").toFloat()
        imageViewContainerWidth = screenWidth - 40.0f
        imageViewContainerHeight = ((47.0f * screenWidth) / 67.0f)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_photo_category_select_month, container, false)
        val listData: ArrayList<PhotoCategorySelectMonthAdapter001.ListItem> = getListData()
        val adapter001: PhotoCategorySelectMonthAdapter001 = PhotoCategorySelectMonthAdapter001(
            context!!,
            context!!.getContentResolver(),
            listData
        )
        // These values are copied into the adapter once, so changing the fragment's fields after
        // the view exists does not reach the adapter.
        adapter001.isSinglePhotoSelectMode = isSinglePhotoSelectMode
        adapter001.imageViewContainerWidth = imageViewContainerWidth
        adapter001.imageViewContainerHeight = imageViewContainerHeight
        val listView: ListView = view.findViewById<ListView>(R.id.list_view)
        listView.setAdapter(adapter001)
        // parentPos is the year row and position is the month row inside it, both indexes into the
        // listData built above.
        adapter001.setOnNestedItemClickListener(
            { parentPos: Int, _: AdapterView<*>, _: View, position: Int, _: Long ->
                val parentListData: PhotoCategorySelectMonthAdapter001.ListItem = listData.get(parentPos)
                val listData: PhotoCategorySelectMonthAdapter002.ListItem = parentListData.m_listData.get(position)
                // The picker label joins the year and month labels, so "2023年" and "5月" give
                // "2023年5月".
                val intent: Intent = PhotoImagePickerActivity.createIntent(
                    context,
                    listData.m_year + listData.m_month,
                    listData.m_photoList,
                    isSinglePhotoSelectMode
                )
                startActivityForResult(intent, REQUEST_CODE_PHOTO_IMAGE_PICKER)
            })


        return view
    }

    fun getListData(): ArrayList<PhotoCategorySelectMonthAdapter001.ListItem> {
        val listData: ArrayList<PhotoCategorySelectMonthAdapter001.ListItem> = ArrayList()
        if (!contentDataCategorizedByMonth.isEmpty()) {
            val yyyyFormat = SimpleDateFormat("yyyy年")
            val firstSectionDate: Date = contentDataCategorizedByMonth.get(0).sectionDate
            var prevYYYY: String = yyyyFormat.format(firstSectionDate)
            var itemDataList: ArrayList<PhotoCategorySelectMonthAdapter002.ListItem> =
                ArrayList<PhotoCategorySelectMonthAdapter002.ListItem>()
            var MM: String = ""
            // A group closes whenever the year label changes. For Jan 2023, Feb 2023 and Mar 2024,
            // the first two collect under "2023年". The third closes that group and starts "2024年"
            // with "3月", and that last group is added after the loop. An empty input skips all of
            // this and returns an empty list.
            for (content in contentDataCategorizedByMonth) {
                val yyyyMM: Date = content.sectionDate
                // MM holds the formatted year, not the month, and it labels the final group after
                // the loop.
                MM = yyyyFormat.format(yyyyMM)
                if (MM != prevYYYY) {
                    val listItem: PhotoCategorySelectMonthAdapter001.ListItem
                    listItem =
                        PhotoCategorySelectMonthAdapter001.ListItem(prevYYYY, itemDataList)
                    listData.add(listItem)
                    itemDataList =
                        ArrayList<PhotoCategorySelectMonthAdapter002.ListItem>()
                    prevYYYY = MM
                }
                val monthFormat = SimpleDateFormat("M月")
                val month: String = monthFormat.format(content.sectionDate)
                val photoList: List<PHAsset> = content.assets
                val itemData: PhotoCategorySelectMonthAdapter002.ListItem
                itemData =
                    PhotoCategorySelectMonthAdapter002.ListItem(MM, month, photoList)
                itemDataList.add(itemData)
            }
            val listItem: PhotoCategorySelectMonthAdapter001.ListItem =
                PhotoCategorySelectMonthAdapter001.ListItem(MM, itemDataList)
            listData.add(listItem)
        }

        return listData
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val act: FragmentActivity? = activity
        if (act == null) return
        // Only an OK result for the picker request ends the host. It returns its own launching
        // intent, not the picker's data, and other outcomes leave this screen open.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PHOTO_IMAGE_PICKER -> {
                    act.setResult(Activity.RESULT_OK, act.intent)
                    act.finish()
                }
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_PHOTO_IMAGE_PICKER = 1
    }
}
