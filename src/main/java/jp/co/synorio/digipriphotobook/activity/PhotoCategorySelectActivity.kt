package jp.co.synorio.digipriphotobook.activity

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.fragment.PhotoCategorySelectDayFragment
import jp.co.synorio.digipriphotobook.fragment.PhotoCategorySelectFolderFragment
import jp.co.synorio.digipriphotobook.fragment.PhotoCategorySelectMonthFragment
import jp.co.synorio.digipriphotobook.fragment.PhotoCategorySelectYearFragment

/**
 * The device's photos by folder, year, month and day, one tab each. The tab's fragment opens
 * PhotoImagePickerActivity with the chosen group and, when the picker returns RESULT_OK, finishes
 * this screen with RESULT_OK too; the picked assets are in PhotoImagePickerActivity.selectedAssets.
 */
class PhotoCategorySelectActivity : BaseActivity() {
    companion object {
        private const val PHOTO_SELECT_MODE_KEY = "PHOTO_SELECT_MODE_KEY"

        // true: one photo (a cover or a photo frame); false: up to the body's limit.
        fun createIntent(context: Context, isSinglePhotoSelectMode: Boolean = false): Intent =
            Intent(context, PhotoCategorySelectActivity::class.java).putExtra(PHOTO_SELECT_MODE_KEY, isSinglePhotoSelectMode)
    }

    class PhotoCollectionViewContentSectionData(val sectionDate: Date, val sectionName: String, val assets: List<PHAsset>)

    class AlbumListViewContentData(val albumName: String, val assets: List<PHAsset>)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_category_select)
        val isSingle = intent.getBooleanExtra(PHOTO_SELECT_MODE_KEY, false)
        // Newest first; the picker shows a group's last asset first, so each group keeps oldest first.
        val assets = readAssets()
        val args = Bundle().apply {
            putInt("SCREEN_WIDTH", screenSize.x)
            putInt("SCREEN_HEIGHT", screenSize.y)
        }
        val fragments = mapOf(
            R.id.tab_folder to PhotoCategorySelectFolderFragment().apply {
                arguments = args
                isSinglePhotoSelectMode = isSingle
                contentData = ArrayList(assets.groupBy { it.folderName ?: "" }.map { AlbumListViewContentData(it.key, it.value.reversed()) })
            },
            R.id.tab_year to PhotoCategorySelectYearFragment().apply {
                arguments = args
                isSinglePhotoSelectMode = isSingle
                contentDataCategorizedByYear = sections(assets, "yyyy年")
            },
            R.id.tab_month to PhotoCategorySelectMonthFragment().apply {
                arguments = args
                isSinglePhotoSelectMode = isSingle
                contentDataCategorizedByMonth = sections(assets, "yyyy年M月")
            },
            R.id.tab_day to PhotoCategorySelectDayFragment().apply {
                arguments = args
                isSinglePhotoSelectMode = isSingle
                contentDataCategorizedByDay = sections(assets, "yyyy年M月d日")
            }
        )
        val tabs = findViewById<RadioGroup>(R.id.category_tabs)
        tabs.setOnCheckedChangeListener { _, checkedId -> show(fragments.getValue(checkedId)) }
        tabs.check(R.id.tab_folder)
        findViewById<TextView>(R.id.category_back).setOnClickListener { finish() }
    }

    override fun viewDidLoad() {}

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.category_container, fragment).commit()
    }

    // One section per distinct formatted date, in the assets' order.
    private fun sections(assets: List<PHAsset>, pattern: String): ArrayList<PhotoCollectionViewContentSectionData> {
        val format = SimpleDateFormat(pattern)
        return ArrayList(assets.groupBy { format.format(it.creationDateObject) }.map {
            PhotoCollectionViewContentSectionData(it.value.first().creationDateObject, it.key, it.value.reversed())
        })
    }

    internal fun readAssets(): List<PHAsset> {
        val assets = ArrayList<PHAsset>()
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED
        )
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0))
                assets.add(PHAsset(uri, cursor.getLong(4), cursor.getString(3), cursor.getString(1), cursor.getInt(2)))
            }
        }
        return assets
    }
}
