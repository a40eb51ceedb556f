/*
 * Backs the list of page-count buttons on the page-count selection screen and acts on the count
 * the user picks. getView binds each row to a button image scaled to buttonWidth, and a debounced
 * click calls transitToDesignSelect. That method stores the count in MyApp state and then, by
 * mode, opens design selection, opens the cover preview, or starts a page-count change. A change
 * deletes the files of dropped spreads and runs
 * PageCountSelectOutputKanpakeImageFileAsyncTaskLoader through LoaderManager, with this adapter as
 * its callbacks. onLoadFinished hides the progress indicator and then shows an error dialog or
 * opens the preview or edit screen.
 */
package jp.co.synorio.digipriphotobook.adapter

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.DesignSelectActivity
import jp.co.synorio.digipriphotobook.activity.PageCountSelectActivity
import jp.co.synorio.digipriphotobook.activity.PhotobookCoverPreviewActivity
import jp.co.synorio.digipriphotobook.activity.PhotobookEditActivity
import jp.co.synorio.digipriphotobook.activity.PhotobookPagePreviewActivity
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.model.MasterImageModel

/**
 * getCount follows pageCountList, while getView also reads imageIdList at the same position, so
 * imageIdList must be at least as long as pageCountList.
 */
class PageCountItemListAdapter(
    var context: Context,
    contentResolver: ContentResolver,
    var pageCountList: IntArray,
    pageItemImageIdList: IntArray,
    var buttonWidth: Int,
    val activity: AppCompatActivity,
) : BaseAdapter(), LoaderManager.LoaderCallbacks<Boolean> {

    var imageIdList: IntArray = pageItemImageIdList

    var layoutInflater: LayoutInflater

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return pageCountList.size
    }

    override fun getItem(position: Int): Any {
        return pageCountList[position]
    }

    override fun getItemId(position: Int): Long {
        // Rows are told apart only by position, so every row reports id 0.
        return 0
    }

    fun getImageId(position: Int): Int {
        return imageIdList[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var itemView = convertView
        val itemHolder: ViewHolder
        if (itemView == null) {

            itemView = layoutInflater.inflate(R.layout.view_page_count_item, parent, false)
            itemHolder = ViewHolder()
            itemHolder.m_page_count_image = itemView.findViewById(R.id.page_count_image) as ImageView?
            itemView.tag = itemHolder
        } else {
            // A recycled row already carries the holder stored in its tag when it was first
            // inflated, so no new view lookup is needed.
            itemHolder = itemView.tag as ViewHolder
        }

        val imageId = getImageId(position)
        val bmp = MasterImageModel.getPageCountSelectionButton(imageId)
        itemHolder.m_page_count_image?.background = BitmapDrawable(context.resources, bmp)

        // ボタンのアスペクト比を計算し、高さをセットする
        bmp?.apply {
            // Height follows the bitmap's ratio at the fixed width: a 300x150 bitmap with
            // buttonWidth 600 gives a ratio of 0.5 and a height of 300. With a null bitmap this
            // block is skipped and the row keeps its layout height.
            val imageSize = height.toFloat() / width
            val btnHeight = buttonWidth * imageSize

            val params = itemHolder.m_page_count_image?.layoutParams
            params?.height = btnHeight.toInt()
            itemHolder.m_page_count_image?.layoutParams = params
        }
        // The count is captured at each bind and the listener is replaced each time, so a recycled
        // row acts on its current position.
        val pageCount = getItem(position) as Int
        itemView!!.setOnClickListener {
            // ダブルタップされないようにする（ガード処理）
            if (itemView.isClickable) {

                // ２回目のクリックを不許可
                itemView.isClickable = false

                // 選択したページ数に応じた画面遷移処理
                transitToDesignSelect(pageCount)

                // 1秒後に再びクリックを許可する
                Handler().postDelayed({ itemView.isClickable = true }, 1000)
            }
        }

        return itemView
    }

    inner class ViewHolder {
        var m_page_count_image: ImageView? = null
    }

    // 選択したページ数を反映し、次の画面へ遷移する。
    private fun transitToDesignSelect(pageCount: Int) {

        Log.d(PAGE_COUNT_TAG, String.format("transitToDesignSelect start. index:%d", pageCount))

        // ページ数選択画面のみ処理する
        if (context !is PageCountSelectActivity) {
            // Both exits from this method close IosRealm, including this early return for any
            // other host activity.
            IosRealm.close()
            return
        }

        // 選択されたページ数の保存
        MyApp.photoBookSelectionValue.pageCount = pageCount

        // The cast holds because of the check above, and isChangeMode separates the new-book flow
        // from changing an existing book.
        val context = context as PageCountSelectActivity
        if (!context.isChangeMode) {
            Log.d(PAGE_COUNT_TAG, "Goto DesignSelect.")

            // フォトブック新規作成モード
            // デザイン選択画面へ遷移する。
            val intent = Intent(context, DesignSelectActivity::class.java)
            // CLEAR_TOP brings an existing design-selection screen forward and drops any screens
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("DESIGN_SELECT_IS_CHANGED_KEY", false)
            context.startActivity(intent, null)
        } else if (MyApp.photoBookData == null) {
            Log.d(PAGE_COUNT_TAG, "Goto PhotobookCoverPreview.")

            // フォトブック編集モード かつ
            // フォトブックオブジェクト(PhotoBookData)がnullの場合
            // フォトブック表紙プレビュー画面へ遷移する。
            Common.transit(context, PhotobookCoverPreviewActivity::class.java)
        } else {

            // フォトブック編集モード
            // フォトブックオブジェクト(PhotoBookData)がnullではない場合

            // ページ数変更処理
            val onrgPageCnt = MyApp.photoBookData?.bodySpreadPages?.size
            // A page count maps to spreads as count / 2 + 1, so 20 pages give 11 spreads. If the
            // book had 15 spreads, the loop deletes the files for indices 10 to 14. That range
            // includes index 10, the last spread kept, which the loader then rebuilds.
            val pageCntFromPageCountIdx = pageCount / 2
            val changePageCnt = pageCntFromPageCountIdx + 1
            if (changePageCnt < onrgPageCnt!!) {

                // 減らした見開きページの参照先ファイル削除処理
                for (i in (changePageCnt - 1) until onrgPageCnt) {
                    // Each deletion is tried on its own, so a failure is logged and the loop goes
                    // on with the next spread.
                    try {
                        MyApp.photoBookData?.bodySpreadPages?.get(i)?.let {
                            // ローカルストレージの完パケ画像ファイル削除
                            it.deleteKanpakeImageFile()
                        }
                    } catch (ex: Exception) {

                        // 処理済み例外をクラッシュ解析ログに出力
                        CrashAnalysisUtils.logHandledException(ex)

                        Log.e(PAGE_COUNT_TAG, String.format("見開きページ(i+1)枚目 完パケ画像の削除に失敗。 %s", ex.message))
                    }
                }
            }

            // The indicator stays up until onLoadFinished dismisses it.
            activity.startIndicator()

            // ページ数の更新
            MyApp.photoBookData?.pageCount = pageCount

            // プログレスダイアログを開始させ、完パケ作成タスクを実行する
            val bundle = Bundle().apply {
                // These keys must match the ones read in onCreateLoader, and the before and after
                // counts decide which images the loader rebuilds.
                putInt("sprCntBefChg", onrgPageCnt)
                putInt("sprCntAftChg", changePageCnt)
            }

            // Loader id 0 uses this adapter as its callbacks, and the loader's result comes back
            // through onLoadFinished.
            LoaderManager.getInstance(activity).initLoader(0, bundle, this@PageCountItemListAdapter)
        }
        // Every path that passes the activity check reaches this line after the navigation or
        // loader start above.
        IosRealm.close()
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Boolean> {
        Log.d(TAG, "onCreateLoader")

        // 完パケ画像の作成
        val sprCntBefChg = args!!.getInt("sprCntBefChg")
        // Both counts come from the bundle built in transitToDesignSelect.
        val sprCntAftChg = args.getInt("sprCntAftChg")
        return PageCountSelectOutputKanpakeImageFileAsyncTaskLoader(activity, sprCntBefChg, sprCntAftChg)
    }

    override fun onLoadFinished(loader: Loader<Boolean>, data: Boolean?) {

        Log.d(TAG, "onLoadFinished")

        // プログレスダイアログを終了
        activity.dismissIndicator()

        // Only an explicit false shows the error, while a true or null result goes on to the next
        // screen.
        if (data == false) {
            // エラーダイアログの表示
            val dialog = IosOkDialog(
                activity,
                "アルバム作成中に\nエラーが発生しました。",
                "もう一度お試しください。",
                "OK"
            )
            // The dialog is created before the lookup so the OK label exists, and its tap is
            // rerouted to go home and then close the dialog.
            dialog.create()
            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener {
                Common.gotoHome(activity)
                dialog.dismiss()
            }
            dialog.show()
        } else {

            // The cast holds because the loader is only started from transitToDesignSelect after
            // the PageCountSelectActivity check.
            val context = context as PageCountSelectActivity
            // When isPreview is set, the page preview opens. Otherwise the edit screen is brought
            // forward with CLEAR_TOP and PHOTO_BOOK_EDIT_IS_CHANGED set to true.
            if (context.isPreview) {
                Log.d(PAGE_COUNT_TAG, "Goto PhotobookPagePreview.")

                // プレビュー表示の場合
                // フォトブックプレビュー画面へ遷移する。
                Common.transit(context, PhotobookPagePreviewActivity::class.java)
            } else {
                Log.d(PAGE_COUNT_TAG, "Goto PhotobookEdit.")

                // プレビュー非表示の場合
                // フォトブック編集画面へ遷移する。
                val intent = Intent(context, PhotobookEditActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("PHOTO_BOOK_EDIT_IS_CHANGED", true)
                context.startActivity(intent)
            }
        }
    }

    /**
     * No data is held for this loader here, so a reset only logs.
     */
    override fun onLoaderReset(loader: Loader<Boolean>) {
        Log.d(TAG, "onLoaderReset")
    }

    companion object {
        private val TAG = "PageCountItemListAdapter"
        private val PAGE_COUNT_TAG = "PageCount"
    }
}
