/*
 * Shows a grid of photo assets that the user picks from, either many up to a count limit or one at
 * a time. The asset list arrives as serialized strings in the companion's strAssetArray, which
 * createIntent sets. Picks build up in the companion's selectedAssets, which the select-all switch
 * edits and the done button reads. onSaveInstanceState writes the asset strings to a file and the
 * picks to the bundle, and onCreate reads both back when the activity is recreated. Done fills in
 * missing EXIF orientations and returns RESULT_OK, while back deletes the file and finishes
 * without a result.
 */
package jp.co.synorio.digipriphotobook.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.exifinterface.media.ExifInterface

import `in`.srain.cube.views.GridViewWithHeaderAndFooter

import java.io.File
import java.io.IOException

import jp.co.synorio.digipriphotobook.PHAsset
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.PhotoImagePickerAdapter
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.FileUtils
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.firstIndex
import jp.co.synorio.digipriphotobook.commonUtil.dp

class PhotoImagePickerActivity: BaseActivity() {
    companion object {
        /**
         * Serializes each asset, in order, into the static strAssetArray instead of an intent
         * extra, so only the title and the mode travel in the intent. Each call replaces any
         * earlier list.
         */
        fun createIntent(context: Context?, title: CharSequence, phAssets: List<PHAsset>, isSinglePhotoSelectMode: Boolean): Intent {
            val intent = Intent(context, PhotoImagePickerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            var data: Array<String> = arrayOf()
            for (a in phAssets) {
                data += PHAsset.serialize(a)
            }
            intent.putExtra("PHOTO_SELECT_TITLE_KEY", title)
            strAssetArray = data
            intent.putExtra("PHOTO_SELECT_MODE_KEY", isSinglePhotoSelectMode)
            return intent
        }

        /**
         * Serialized assets shown in the grid. It is set by createIntent, reloaded from the saved
         * file on recreation and cleared in onDestroy.
         */
        var strAssetArray: Array<String>? = null

        /**
         * Reset to false in every onCreate and set true only by the done button, so after this
         * activity ends it tells whether the user confirmed.
         */
        var hasTappedDoneButton = false

        /**
         * Current picks, shared through the companion, so they outlive this activity. They are
         * replaced with a fresh list only when a saved state is restored.
         */
        var selectedAssets = ArrayList<PHAsset>()
    }

    var title: String? = null
    var isSingleEachImageSelectMode = false

    private val photoCellArray = mutableListOf<PhotoImagePickerAdapter.PhotoCellData>()

    private var canTapDoneButton = true // 完了ボタンをタップできればtrue、完了ボタンタップしたときにfalseへ変化

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotoImagePickerActivity onCreate")
        super.onCreate(savedInstanceState)
        Common.showNow("PhotoImagePickerActivity onCreate")
        hasTappedDoneButton = false

        setContentView(R.layout.activity_photo_category_select_individual)

        // Recreation path: title, mode and picks come from the bundle, while the asset strings are
        // reloaded from the file that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            val bundle = savedInstanceState
            this.title = bundle?.getString("IMAGE_PICKER_TITLE")
            this.isSingleEachImageSelectMode = bundle?.getBoolean("IS_SINGLE_EACH_IMAGE_SELECT_MODE")!!
            selectedAssets = ArrayList()

            val serializedSelectedAssets = bundle.getStringArrayList("SELECTED_ASSETS")
            serializedSelectedAssets?.forEach { asset ->
                val a = PHAsset.deserialize(asset)
                selectedAssets.add(a!!)
            }

            val pathFile: File = FileUtils.getImagePickerPHAssetsFile()

            // The file is missing if it was never written or if done or back already removed it,
            // so there is nothing to show and the activity closes.
            if (!FileUtils.existsPath(pathFile)) {
                finish()
                return
            }

            var ret : Array<String> = arrayOf()

            // Each line holds one serialized asset, matching the appendLine writes in
            // onSaveInstanceState.
            pathFile.bufferedReader().use { reader ->
                reader.forEachLine { ln ->
                    ret += ln
                }
            }

            strAssetArray = ret
            if (strAssetArray!!.isEmpty()) {
                finish()
                return
            }
        } else {
            // Fresh start: strAssetArray was already filled by createIntent, so only the title and
            // the mode are read here.
            this.title = this.intent.getStringExtra("PHOTO_SELECT_TITLE_KEY")
            this.isSingleEachImageSelectMode = this.intent.getBooleanExtra("PHOTO_SELECT_MODE_KEY", false)
        }

        var phAssetArray: List<PHAsset> = ArrayList()
        strAssetArray?.forEach {
            val a = PHAsset.deserialize(it)
            phAssetArray += a!!
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = this.title

        val tvBack = findViewById<TextView>(R.id.tv_back)
        tvBack.setOnClickListener { backButtonTapped() }

        val btnDone = findViewById<TextView>(R.id.done)
        btnDone.setOnClickListener {
            // Blocks repeat taps after the first. onStart sets it back to true when the activity
            // is shown again.
            if (!this.canTapDoneButton) {
                return@setOnClickListener
            }
            Log.d("", "【debug】写真選択　完了ボタンタップ")
            // Removing the file makes any later recreation of this activity find nothing and
            // finish.
            val pathFile = FileUtils.getImagePickerPHAssetsFile()
            if (FileUtils.existsPath(pathFile)) {
                FileUtils.removePath(pathFile)
            }

            this.canTapDoneButton = false
            hasTappedDoneButton = true

            for (asset in PhotoImagePickerActivity.selectedAssets) {
                // Orientation is read once per asset, and isSetOrientation marks it as done so a
                // later pass skips it.
                if (asset.isSetOrientation == false) {
                    // Exif処理
                    var or : Int
                    try {
                        var stream = applicationContext.getContentResolver().openInputStream(asset.uri)
                        val ei = ExifInterface(stream ?: throw IOException("stream is null"))
                        or = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    } catch ( e : IOException) {
                        CrashAnalysisUtils.logHandledException(e)
                        Log.d("getThumbnailFromExif", e.toString())
                        or = 1;
                    }
                    asset.orientation = or
                    asset.isSetOrientation = true
                }
            }

            // The result carries only flags. The picked assets themselves stay in the shared
            // selectedAssets for the caller to read.
            val data = Intent()
            data.putExtra("PHOTO_SELECT_DONE_FLAG_KEY", true)
            data.putExtra("PHOTO_SELECT_IS_SINGLE_RETURN", this.isSingleEachImageSelectMode)
            data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        val lblSelectedNumber = findViewById<TextView>(R.id.currentSelectionLabel)

        // Cells are added in reverse, so assets A, B, C appear in the grid as C, B, A.
        for (i in phAssetArray.count() - 1 downTo 0) {
            val phasset = phAssetArray[i]
            val data = PhotoImagePickerAdapter.PhotoCellData(phasset)
            photoCellArray.add(data)
        }

        val grdvw = findViewById<GridViewWithHeaderAndFooter>(R.id.gridview)

        // ボトムスペース分上下のスクロールをもうけるため、フッターを表示
        if (!this.isSingleEachImageSelectMode) {
            val view = View(this)
            val size = screenSize
            // Spacer is the full screen width and 65 dp tall, and it cannot be selected.
            view.layoutParams = LinearLayout.LayoutParams(size.x, 65.dp)
            grdvw.addFooterView(view, null, false)
        }

        val adapter = PhotoImagePickerAdapter(
            this,
            getContentResolver(),
            photoCellArray,
            lblSelectedNumber
        )
        adapter.screenSize = CGSize(screenSize.x, screenSize.y)
        adapter.isSingleEachImageSelectMode = this.isSingleEachImageSelectMode

        if (!this.isSingleEachImageSelectMode) {
            // Both courses set 120, and any other course keeps whatever limit the adapter already
            // has.
            if (MyApp.photoBookSelectionValue.cource == Cource.rakuraku) {
                adapter.maxSelectableCount = 120
            } else if (MyApp.photoBookSelectionValue.cource == Cource.yokubari) {
                adapter.maxSelectableCount = 120
            }
        }
        grdvw.setAdapter(adapter)

        grdvw.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            adapter.onItemClick(view, position)
        }
        grdvw.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(absListView: AbsListView, i: Int, i2: Int, i3: Int) {}
            override fun onScrollStateChanged(absListView: AbsListView, i: Int) {
                // Once scrolling stops, the grid is redrawn 500 ms later. Each idle event posts
                // its own refresh.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    val handler = Handler()
                    handler.postDelayed(Runnable {
                        adapter.notifyDataSetChanged()
                    }, 500)
                }
            }
        })



        val swt = findViewById<Switch>(R.id.all_selected_switch)
        swt.setOnCheckedChangeListener { compoundButton, isChecked ->
            var dataDidChange = false
            // Reversed so that select-all walks the assets in grid order, which decides which ones
            // get picked when the limit cuts the run short.
            val array = phAssetArray.reversed()
            if (isChecked!!) {
                for (phAsset in array) {
                    if (selectedAssets!!.contains(phAsset) == false) {
                        val bitmapInf = adapter.getBitmapInfByAsset(phAsset)
                        // Checked only for assets not yet picked. For example, with a limit of 120
                        // and 118 picks, two more eligible assets are added, and the loop stops at
                        // the next unpicked asset.
                        if (selectedAssets!!.size == adapter.maxSelectableCount) {
                            break
                        }
                        // Assets that are too small or too big, have a wrong extension or are
                        // missing on disk are skipped silently and do not count toward the limit.
                        if (PhotoImagePickerAdapter.isTooSmall(bitmapInf) || PhotoImagePickerAdapter.isTooBig(bitmapInf)) {
                            continue
                        } else if (PhotoImagePickerAdapter.isIncorrectExtension(phAsset)) {
                            continue
                        } else if (PhotoImagePickerAdapter.isFileNotFound(phAsset)) {
                            continue
                        }
                        selectedAssets!!.add(phAsset)
                        dataDidChange = true
                    }
                }
            } else {
                // Unchecking removes only assets in this grid. Picks made elsewhere stay in
                // selectedAssets.
                for (phAsset in array) {
                    if (selectedAssets!!.contains(phAsset) == true) {
                        val index = selectedAssets!!.firstIndex(phAsset)
                        selectedAssets!!.removeAt(index)
                        dataDidChange = true
                    }
                }
            }
            // The grid and the "count / limit" label update only when a pick was added or removed.
            if (dataDidChange) {
                adapter.notifyDataSetChanged()
                lblSelectedNumber.text = selectedAssets!!.size.toString() + " / " + adapter.maxSelectableCount + "枚"
            }
        }

        val selectionBar = findViewById<ConstraintLayout>(R.id.selection_bar)
        // Single mode hides the bar and forces the limit to 1, overriding the course limit. The
        // switch listener reads the limit when it runs, so it also sees 1.
        if (this.isSingleEachImageSelectMode) {
            selectionBar.visibility = View.INVISIBLE
            adapter.maxSelectableCount = 1
        } else {
            selectionBar.visibility = View.VISIBLE
        }

        lblSelectedNumber.text = selectedAssets.size.toString() + " / " + adapter.maxSelectableCount + "枚"

        val allSelectedSwitchWrapper = findViewById<ConstraintLayout>(R.id.all_selected_switch_wrapper)
        allSelectedSwitchWrapper.setOnTouchListener { v, event ->
            // タッチイベントをここで消費する
            return@setOnTouchListener true
        }

    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        backButtonTapped()
    }

    /**
     * Deletes the saved asset file and finishes without calling setResult, so the caller receives
     * RESULT_CANCELED.
     */
    private fun backButtonTapped() {
        val pathFile = FileUtils.getImagePickerPHAssetsFile()
        if (FileUtils.existsPath(pathFile)) {
            FileUtils.removePath(pathFile)
        }
        finish()
    }

    override fun onStart() {
        super.onStart()
        // 他アクティビティから帰って来た場合に完了ボタンタップ可にする
        this.canTapDoneButton = true
    }

    /**
     * Title, mode and picks go into the bundle. The asset strings are written to a file, one per
     * line, after the old file is deleted. If strAssetArray is null, no file is left, so a restore
     * will finish at once.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("IMAGE_PICKER_TITLE", this.title)
        outState.putBoolean("IS_SINGLE_EACH_IMAGE_SELECT_MODE", this.isSingleEachImageSelectMode)
        val strlst = ArrayList<String>()
        selectedAssets!!.forEach{ asset ->
            strlst.add(PHAsset.serialize(asset))
        }
        outState.putStringArrayList("SELECTED_ASSETS", strlst)

        val pathFile : File = FileUtils.getImagePickerPHAssetsFile()
        if (FileUtils.existsPath(pathFile)) {
            FileUtils.removePath(pathFile)
        }

        if (strAssetArray != null) {
            pathFile.bufferedWriter().use {
                strAssetArray!!.forEach { str ->
                    it.appendLine(str)
                }
            }
        }
    }

    override fun viewDidLoad() {
        CrashAnalysisUtils.leaveBreadcrumbs("PhotoImagePickerActivity viewDidLoad")
    }

    /**
     * Only the static asset list is cleared here. selectedAssets and hasTappedDoneButton keep
     * their values for the caller.
     */
    override fun onDestroy() {
        super.onDestroy()
        CrashAnalysisUtils.leaveBreadcrumbs("PhotoImagePickerActivity onDestroy")
        strAssetArray = null
    }

}
