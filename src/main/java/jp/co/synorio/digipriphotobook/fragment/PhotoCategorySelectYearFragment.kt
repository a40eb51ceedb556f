/*
 * Shows one row per year section of photos and opens the photo picker for the tapped year. The
 * host fills contentDataCategorizedByYear and isSinglePhotoSelectMode and calls setArguments
 * before the view is built. onCreateView turns the sections into adapter items with getListData
 * and wires row taps to PhotoImagePickerActivity. When the picker returns RESULT_OK, the host
 * activity finishes with RESULT_OK.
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

import java.util.ArrayList

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.PhotoCategorySelectActivity.PhotoCollectionViewContentSectionData
import jp.co.synorio.digipriphotobook.activity.PhotoImagePickerActivity
import jp.co.synorio.digipriphotobook.adapter.PhotoCategorySelectYearAdapter

class PhotoCategorySelectYearFragment : Fragment() {
    var contentDataCategorizedByYear: ArrayList<PhotoCollectionViewContentSectionData> =
        ArrayList<PhotoCollectionViewContentSectionData>()
    var isSinglePhotoSelectMode: Boolean = false
    var imageViewWidth: Float = 0.0f
    var imageViewHeight: Float = 0.0f

    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        // args must carry "SCREEN_WIDTH", or the !! throws. The width leaves 40 px of margin and
        // the height keeps a 47:67 ratio, so a width of 720 gives 680 and about 505.1.
        val screenWidth: Float = args!!.getInt("SCREEN_WIDTH").toFloat()
        imageViewWidth = screenWidth - 40.0f
        imageViewHeight = ((47.0f * screenWidth) / 67.0f)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_photo_category_select_year, container, false)
        val list: ArrayList<PhotoCategorySelectYearAdapter.ListItem> = getListData()
        val adapter: PhotoCategorySelectYearAdapter = PhotoCategorySelectYearAdapter(
            context!!,
            context!!.getContentResolver(),
            list
        )
        // These values are copied into the adapter once, when the view is created.
        adapter.isSinglePhotoSelectMode = isSinglePhotoSelectMode
        adapter.imageViewWidth = imageViewWidth
        adapter.imageViewHeight = imageViewHeight
        val listView: ListView = view.findViewById<ListView>(R.id.list_view)
        listView.setAdapter(adapter)
        // position indexes the list from getListData, one entry per section in order, so a row
        // maps straight to its section's label and assets.
        listView.setOnItemClickListener(AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            val intent: Intent? = PhotoImagePickerActivity.createIntent(
                context,
                list.get(position).m_year,
                list.get(position).m_photoAssets,
                isSinglePhotoSelectMode
            )
            startActivityForResult(intent, REQUEST_CODE_PHOTO_IMAGE_PICKER)
        })

        return view
    }

    fun getListData(): ArrayList<PhotoCategorySelectYearAdapter.ListItem> {
        val list: ArrayList<PhotoCategorySelectYearAdapter.ListItem> =
            ArrayList<PhotoCategorySelectYearAdapter.ListItem>()
        if (!contentDataCategorizedByYear.isEmpty()) {
            // Each section becomes one item with its sectionName as the year label. Nothing is
            // merged or sorted, so the order and any duplicates pass through as given. An empty
            // input gives an empty list.
            for (content in contentDataCategorizedByYear) {
                val year: String = content.sectionName
                val item: PhotoCategorySelectYearAdapter.ListItem =
                    PhotoCategorySelectYearAdapter.ListItem(year, content.assets)
                list.add(item)
            }
        }

        return list
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val act: FragmentActivity? = getActivity()
        if (act == null) return
        // Only a successful picker result ends the host, which returns its own launching intent.
        // Any other outcome keeps this screen.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PHOTO_IMAGE_PICKER -> {
                    act.setResult(Activity.RESULT_OK, act.getIntent())
                    act.finish()
                }
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_PHOTO_IMAGE_PICKER = 1
    }
}
