package jp.co.synorio.digipriphotobook.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.navigation.fragment.NavHostFragment

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.BodySampleDesignImageAsyncTaskLoader
import jp.co.synorio.digipriphotobook.activity.CoverPageEditActivity
import jp.co.synorio.digipriphotobook.activity.CoverSampleDesignImageAsyncTaskLoader
import jp.co.synorio.digipriphotobook.activity.DesignSelectActivity
import jp.co.synorio.digipriphotobook.commonControl.DesignSelectView
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.dismissIndicator
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.dp
import jp.co.synorio.digipriphotobook.model.bodyDesignElem
import jp.co.synorio.digipriphotobook.model.coverDesignElem

/**
 * Shows one tab of design thumbnails (cover or body), fills it with placeholder items, and then
 * uses a LoaderManager loader to swap in the real sample bitmaps. The design ids go into
 * coverDesignIdList or bodyDesignIdList in the same order as the child views of linearLayout, so
 * bitmap i from the loader lands on child i. A progress indicator is reference-counted in the
 * companion object, so every instance shares one count.
 */
class DesignSelectTabFragment : NavHostFragment() , LoaderManager.LoaderCallbacks<List<Bitmap>?> {

    /**
     * Horizontal container for the thumbnail items. Its direct children must all be
     * DesignSelectViewItem, because the click handler and onLoadFinished cast every child to that
     * type.
     */
    var linearLayout : LinearLayout? = null
    /**
     * Filled in onCreateView before initLoader runs, because onCreateLoader hands this list to the
     * cover loader.
     */
    private var coverDesignIdList: MutableList<Int> = mutableListOf<Int>()
    private var bodyDesignIdList: MutableList<Int> = mutableListOf<Int>()
    /**
     * Set when a loader is created and cleared when it finishes. onLoaderReset uses it so the
     * indicator count is lowered only once per started load.
     */
    private var isLoadPending = false

    /**
     * Holds the tapped item's design id and view, and sends the tap to whichever of the two host
     * activities the context is.
     */
    class ImageViewClickListener : View.OnClickListener {
        var context: Context
        var designId: Int
        var showKodawariMark: Boolean
        var childView: DesignSelectView.DesignSelectViewItem

        constructor(context: Context, designId: Int, showKodawariMark: Boolean, childView: DesignSelectView.DesignSelectViewItem) {
            this.context = context
            this.designId = designId
            this.showKodawariMark = showKodawariMark
            this.childView = childView
        }
        override fun onClick(v: View?) {
            Log.d("DesignSelectTabFragment", String.format("thumbnail onClick. designId:%d, showKodawariMark:%s", this.designId, this.showKodawariMark))

            if (this.context is DesignSelectActivity) {
                Log.d("DesignSelectTabFragment", "context is DesignSelectActivity.")

                // The mark is shown only for designs that cannot be used in the rakuraku course
                // while that course is chosen. The tap must be confirmed, and only OK calls
                // imageIconTapped with true.
                if (this.showKodawariMark) {

                    //交換条件有りの場合、ラクラクコースの場合は確認ダイアログをだす
                    val alert = IosAlertDialog(this.context as DesignSelectActivity)
                    // create() must run before findViewById so the dialog's content views exist.
                    // Otherwise the forced unwraps below would throw.
                    alert.create()

                    val okAction = alert.findViewById<TextView>(R.id.right_button_label)
                    okAction!!.setOnClickListener {
                        Log.d("DesignSelectTabFragment", "course change OK.")
                        (this.context as DesignSelectActivity).imageIconTapped(this.designId, true)
                        alert.dismiss()
                    }
                    val cancelAction = alert.findViewById<TextView>(R.id.left_button_label)
                    cancelAction!!.setOnClickListener {
                        Log.d("DesignSelectTabFragment", "course change Cancel.")
                        alert.dismiss()
                    }
                    alert.show()

                } else {
                    (this.context as DesignSelectActivity).imageIconTapped(this.designId, false)
                }
            }
            //表紙のデザイン選択がタップされた
            if (this.context is CoverPageEditActivity) {
                Log.d("DesignSelectTabFragment", "context is CoverPageEditActivity.")
                //他のデザイン選択の選択解除
                val linearLayout = this.childView.parent
                // Resets every sibling in the same parent to the gray look first, so only the
                // tapped item ends up highlighted.
                for (childAt in (linearLayout as ViewGroup).children) {
                    (childAt as DesignSelectView.DesignSelectViewItem).iconImageView.setBackgroundResource(R.drawable.shape_gray_border_bg)
                    (childAt as DesignSelectView.DesignSelectViewItem).buttonNameLabel.setBackgroundResource(android.R.color.darker_gray)
                }
                this.childView.iconImageView.setBackgroundResource(R.drawable.shape_orange_border_bg)
                this.childView.buttonNameLabel.setBackgroundResource(R.drawable.shape_orange_bg)

                //選択したデザインを反映するメソッドを呼ぶ
                (this.context as CoverPageEditActivity).didSelectDesign(this.designId)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        Log.d("DesignSelectTabFragment", "onCreateView start.")

        // Position 0 is the all-designs tab; position n above 0 maps to category index n-1. The
        // forced unwrap assumes newInstance supplied the argument.
        var position = arguments?.getInt("position")!!
        var view = inflater.inflate(R.layout.flagment_design_select, null)
        linearLayout = view.findViewById(R.id.design_list_layout) as LinearLayout
        var isCover = false
        // Inside DesignSelectActivity, tab 0 means cover designs and any other tab means body
        // designs. Any other host always shows cover designs.
        if (this.context is DesignSelectActivity) {
            isCover = (context as DesignSelectActivity).selectedTabPosition == 0
        } else {
            isCover = true
        }
        var isRakuraku = false
        // isRakuraku stays false when photoBookData is null, so the list is then not limited to
        // rakuraku designs.
        MyApp.photoBookData?.let {
            isRakuraku = it.cource == Cource.rakuraku
        }
        if (isCover) {
            Log.d("DesignSelectTabFragment", String.format("isCover. position:%d", position ))

            //表紙デザイン（masterDBより取得）
            var designList : List<coverDesignElem>
            // For example, position 2 reads category index 1. A position past the category count
            // would throw IndexOutOfBoundsException.
            if (position > 0) {
                //画像タブ(position-1)に対応するデータを取得
                designList = (MasterDataDao.getCategoryAndCoverDesignList(
                    photoBookSelectionValue = MyApp.photoBookSelectionValue,
                    isRakurakuOnly = isRakuraku
                ))[position - 1].designList
            } else {
                //全てタブの場合、全て取得
                designList = (MasterDataDao.getCategoryAndCoverDesignList(
                    photoBookSelectionValue = MyApp.photoBookSelectionValue,
                    isRakurakuOnly = isRakuraku
                )).flatMap {
                    // The all tab joins the design lists of all categories, in category order.
                    it.designList
                }.toMutableList()
            }

            // Starts a fresh list so ids from an earlier view creation are not sent to the loader
            // twice.
            coverDesignIdList = mutableListOf<Int>()
            for (design in designList) {
                Log.d("DesignSelectTabFragment", String.format("coverDesignId:%d", design.coverDesignId))
                var options = BitmapFactory.Options()
                // inScaled false keeps the placeholder at its stored pixel size instead of scaling
                // it for screen density. It is decoded again for each design.
                options.inScaled = false
                val originalImage = BitmapFactory.decodeResource(context!!.resources, R.drawable.icon_image,options)

                var isSelected = false
                // Compares with the selection currently stored in MyApp, so the chosen cover is
                // framed when the tab opens.
                if (design.coverDesignId == MyApp.photoBookSelectionValue.coverDesignId) {
                    //選択中デザインを意味する枠を表示
                    isSelected = true
                }
                linearLayout?.addView(
                    getChildView(design.coverDesignId, design.name!!, design.canUseInRakurakuType, originalImage, isSelected)
                )

                // The id is added right after its view, which keeps list order and child order the
                // same.
                coverDesignIdList.add(design.coverDesignId)
            }

        } else {
            Log.d("DesignSelectTabFragment", String.format("isBody. position:%d", position ))

            //本文デザイン（masterDBより取得）
            var designList : List<bodyDesignElem>
            if (position > 0) {
                //画像タブ(position-1)に対応するデータを取得
                designList = (MasterDataDao.getCategoryAndBodyDesignList(
                    photoBookSelectionValue = MyApp.photoBookSelectionValue,
                    isRakurakuOnly = isRakuraku
                ))[position - 1].designList
            } else {
                //全てタブの場合、全て取得
                designList = (MasterDataDao.getCategoryAndBodyDesignList(
                    photoBookSelectionValue = MyApp.photoBookSelectionValue,
                    isRakurakuOnly = isRakuraku
                )).flatMap {
                    it.designList
                }.toMutableList()
            }

            // Same steps as the cover branch, keyed on bodyDesignId and the stored body selection.
            bodyDesignIdList = mutableListOf<Int>()
            for (design in designList) {
                Log.d("DesignSelectTabFragment", String.format("bodyDesignId:%d", design.bodyDesignId))
                var options = BitmapFactory.Options()
                options.inScaled = false
                val originalImage = BitmapFactory.decodeResource(context!!.resources, R.drawable.icon_image,options)

                var isSelected = false
                if (design.bodyDesignId == MyApp.photoBookSelectionValue.bodyDesignId) {
                    //選択中デザインを意味する枠を表示
                    isSelected = true
                }
                linearLayout?.addView(
                    getChildView(design.bodyDesignId, design.name!!, design.canUseInRakurakuType, originalImage, isSelected)
                )
                bodyDesignIdList.add(design.bodyDesignId)
            }
        }

        val viewTreeObserver = view.viewTreeObserver
        // Item widths depend on the measured fragment width, which is not known until the first
        // layout pass.
        viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {

                // Each item is 18% of the fragment width and full height. For example, a 1000 px
                // wide view gives 180 px items. All children share this one params object.
                val layoutParams = LinearLayout.LayoutParams(
                    ((view.width * 0.18f).toInt()),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                linearLayout?.children?.forEach {
                    it.layoutParams = layoutParams
                }

                // Removed after the first pass so the widths are set only once and not on every
                // later layout.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        //リスナーを登録
        val bundle = Bundle()
        bundle.putBoolean("isCover", isCover)
        // Loader id 0 is for cover and 1 is for body. If a loader with that id already exists,
        // LoaderManager reuses it instead of calling onCreateLoader.
        LoaderManager.getInstance(this).initLoader(if (isCover) 0 else 1, bundle, this)

        return view
    }
    /**
     * Returns true only when the design cannot be used in the rakuraku course and the chosen
     * course is rakuraku. It throws if cource is null and canUseInRakurakuType is false.
     */
    private fun showKodawariMark(canUseInRakurakuType: Boolean): Boolean {
        //交換条件の指す条件に合致している場合、交換条件表記をする
        if (canUseInRakurakuType) {
            return false
        } else if (MyApp.photoBookSelectionValue.cource!! == Cource.rakuraku) {
            return true
        } else {
            return false
        }
    }
    /**
     * Builds one thumbnail item. It picks the constructor with or without a bitmap, adds the click
     * listener, an optional star badge and an optional orange selected frame.
     */
    private fun getChildView(designId: Int, name: String, canUseInRakurakuType: Boolean, bitmapImage: Bitmap?, isSelected: Boolean): DesignSelectView.DesignSelectViewItem {

        Log.d("DesignSelectTabFragment", "getChildView start.")

        //ボタンを作成する
        var buttonLayout = when {
            //idで指定したイメージがない場合もある
            bitmapImage == null -> DesignSelectView.DesignSelectViewItem(this.context!!, name )
            else -> DesignSelectView.DesignSelectViewItem(this.context!!, name, bitmapImage )
        }

        // The listener gets the mark flag worked out now, so later course changes do not affect an
        // item that has already been built.
        buttonLayout.iconImageView.setOnClickListener(
            ImageViewClickListener(this.context!!, designId, showKodawariMark(canUseInRakurakuType), buttonLayout)
        )
        //交換条件表記
        if (showKodawariMark(canUseInRakurakuType)) {
            // The star badge is added inside the item itself, not to linearLayout, so it does not
            // upset the child-to-bitmap index mapping.
            val textView = TextView(context!!)
            val layoutParams = ViewGroup.MarginLayoutParams(50.dp, 50.dp)
            layoutParams.setMargins(2,2,0,0)
            textView.setLayoutParams(layoutParams)
            textView.text = "★"
            textView.textSize = 10f
            textView.setPadding(10,0,0,0)
            textView.setTextColor(Color.WHITE)                              //テキストカラー（白）
            textView.setBackgroundResource(R.drawable.shape_orange_triangle_bg)   //背景（オレンジの三角）
            buttonLayout.addView(textView)
        }
        if (isSelected) {
            buttonLayout.iconImageView.setBackgroundResource(R.drawable.shape_orange_border_bg)
            buttonLayout.buttonNameLabel.setBackgroundResource(R.drawable.shape_orange_bg)
        }
        return buttonLayout
    }
    /**
     * Creating the loader counts as starting an async task. The indicator is raised here and
     * lowered in onLoadFinished or onLoaderReset.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Bitmap>?> {
        Log.d("DesignSelectTabFragment", "onCreateLoader start")
        startIndicator()
        isLoadPending = true
        // The bundle always carries isCover from onCreateView. A null bundle would throw here.
        var isCover: Boolean = args!!.getBoolean("isCover")

        // IosRealm.close() is called before the loader that will use the id list is built.
        IosRealm.close()

        var loader : Loader<List<Bitmap>?>
        if (isCover == true) {
            Log.d("DesignSelectTabFragment", "cover")
            // The loader gets the id list built in onCreateView, plus the page size type and the
            // page count as an Int. Both values must be non-null.
            loader = CoverSampleDesignImageAsyncTaskLoader(this.context!!,
                this.coverDesignIdList,
                MyApp.photoBookSelectionValue.pageSizeType!!,
                MyApp.photoBookSelectionValue.pageCount!!.toInt()
            )
        } else {
            Log.d("DesignSelectTabFragment", "body")
            loader = BodySampleDesignImageAsyncTaskLoader(this.context!!,
                this.bodyDesignIdList,
                MyApp.photoBookSelectionValue.pageSizeType!!,
                MyApp.photoBookSelectionValue.pageCount!!.toInt()
            )
        }
        return loader
    }
    override fun onLoadFinished(loader: Loader<List<Bitmap>?>, data: List<Bitmap>?) {
        Log.d("DesignSelectTabFragment", "onLoadFinished start")
        // Cleared first so that a later reset does not lower the indicator count a second time.
        isLoadPending = false
        when (data) {
            // A null result leaves the placeholders in place. The early return calls
            // dismissIndicator, so the count still drops once.
            null -> {
                Log.d("DesignSelectTabFragment", "onLoadFinished dataがnull")
                dismissIndicator()
                return
            }
            else -> {
                //Bitmapをレイアウトにセット
                try {
                    var index = 0
                    // Assigns bitmap i to child i. If the loader returns fewer bitmaps than there
                    // are children, the exception stops the loop, so the remaining items keep
                    // their placeholder.
                    linearLayout?.children?.forEach {
                        (it as DesignSelectView.DesignSelectViewItem).iconImageView.setImageBitmap(data[index])
                        index++
                    }
                } catch (exception: IndexOutOfBoundsException) {
                    // The handled exception is reported and logged, and the indicator is still
                    // dismissed below.
                    CrashAnalysisUtils.logHandledException(exception)
                    Log.d("DesignSelectTabFragment:onLoadFinished error", exception.toString())
                }
            }
        }
        dismissIndicator()
    }

    override fun onLoaderReset(loader: Loader<List<Bitmap>?>) {
        Log.d("DesignSelectTabFragment", "onLoaderReset")
        // Dismisses the indicator only if a load was started and never finished, so the shared
        // count stays balanced.
        if (isLoadPending) {
            isLoadPending = false
            dismissIndicator()
        }
    }
    companion object {

        /**
         * Stores the tab position in the arguments that onCreateView reads.
         */
        fun newInstance(position: Int): DesignSelectTabFragment {
            val fragment = DesignSelectTabFragment()
            val args = Bundle()
            args.putInt("position", position)
            fragment.arguments = args
            return fragment
        }

        //非同期タスクのカウント操作に使うロック
        val lock: ReentrantLock  = ReentrantLock()

        //非同期タスクのカウント変数。加算、減算時にロックをかける
        var asyncTaskCount = 0

    }

    //インジケータの表示非表示（非同期タスクの前後で呼ぶこと）
    private fun startIndicator() {
        // The first caller, when the count reaches 1, shows the indicator. Later callers only add
        // to the count, so overlapping loads share one indicator.
        lock.withLock() {
            //カウントを1つ加算
            asyncTaskCountvChg(1)
            //非同期処理のカウントが1の時、インジケーターの表示を行う
            if (asyncTaskCount == 1) {
                //インジケータ開始
                startIndicator(this.context as AppCompatActivity)
                return
            } else {
                return
            }
        }
    }
    /**
     * The indicator is hidden only when the count drops to 0, which means the last pending task
     * has finished.
     */
    private fun dismissIndicator() {
        lock.withLock() {
            //カウントを1引く
            asyncTaskCountvChg(-1)
            if (asyncTaskCount == 0) {
                //インジケータ終了
                dismissIndicator(this.context as AppCompatActivity)
                return
            } else {
                return
            }
        }
    }
    private fun asyncTaskCountvChg(delta: Int) {
        // The lock is reentrant, so callers that already hold it can enter again. The count is
        // clamped at 0, so an extra dismiss cannot push it negative and block a later start from
        // reaching 1.
        lock.withLock {
            asyncTaskCount += delta.toInt()
            Log.d("asyncTaskCount: ", asyncTaskCount.toString())
            if (asyncTaskCount < 0) {
                asyncTaskCount = 0
            }
        }
    }
}
