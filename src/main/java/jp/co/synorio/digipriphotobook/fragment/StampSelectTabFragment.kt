/*
 * Builds one tab of stamp choices. newInstance stores a category index, and onCreateView uses it
 * to pick that category's stamps from MasterDataDao, adding an item for each stamp whose image
 * MasterImageModel can supply. After the first layout pass, every item is resized to a fixed share
 * of the view's width. A tap goes to CoverPageEditActivity when that is the host; otherwise it
 * marks only the tapped item selected and reports the stamp to the listener given to
 * setOnStampSelectListener, which is cleared in onDestroyView.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.CoverPageEditActivity
import jp.co.synorio.digipriphotobook.commonControl.StampSelectView
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.model.stampMasterElem

class StampSelectTabFragment : NavHostFragment() {

    /**
     * Null until setOnStampSelectListener is called and again after onDestroyView; while null,
     * taps only change the selection.
     */
    private var mStampSelectViewDelegate: StampSelectViewDelegate? = null


    //    イベントの設定
    fun setOnStampSelectListener(listener: ((Int?, stampMasterElem, Bitmap) -> Unit)) {
        mStampSelectViewDelegate = object : StampSelectViewDelegate {
            override fun didSelectLayout(stampId: Int?, stampElem: stampMasterElem?, image: Bitmap?) {
                // The nullable values are forced with !!, so a null element or image throws here;
                // getChildView only passes non-null ones.
                listener(stampId, stampElem!!, image!!)
            }
        }
    }

    companion object {
        //    フラグメントを生成して返す
        //    _args: position  ページ
        fun newInstance(position: Int): StampSelectTabFragment {
            val f = StampSelectTabFragment()
            val args = Bundle()
            // This key must match the one read in onCreateView.
            args.putInt("position", position)
            f.arguments = args
            return f
        }

    }

    //    ビューを返す
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Log.d("StampSelectTabFragment", "onCreateView start.")

        // Without arguments this throws; with arguments but no key, getInt gives 0, the first
        // category.
        val position = arguments?.getInt("position")!!

        val view = inflater.inflate(R.layout.flagment_stamp_select, null)

//    レイアウトを取得
        val baseLayout = view.findViewById<View>(R.id.stamp_list_layout) as LinearLayout

//        スタンプの一覧を取得
        val stampList = MasterDataDao.getCategoryAndStampList()[position].stampList

//    スタンプを追加
        for (stamp: stampMasterElem in stampList) {
            Log.d("StampSelectTabFragment", String.format("StampId:%d", stamp.stampId))

            // Stamps with no image are skipped, so there can be fewer items than stamps.
            val stampImage =
                MasterImageModel.getStampImage(stamp.stampId) ?: continue

            val item: StampSelectView.StampSelectViewItem =
                getChildView(stamp.stampId, stamp, stampImage)

            baseLayout.addView(item)
        }

        val layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
            object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs once layout has given the view a width; during onCreateView the width is
                // still 0.
                override fun onGlobalLayout() {
//    レイアウトの横幅を取得
                    val layoutWidth = view.width
                    // For example, a width of 1000 px with a rate of 0.2 gives 200 px; any
                    // fraction is cut off.
                    val itemWidth =
                        (layoutWidth * StampSelectView.StampSelectViewItem.ITEM_WIDTH_RATE).toInt()
                    val params = LinearLayout.LayoutParams(itemWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT)

//    item の横幅を修正
                    for (child in baseLayout.children)
                        // All children share this one params object.
                        child.layoutParams = params

//                    リスナーを解除
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                }
            }
//        リスナーの設定
        if (view.viewTreeObserver != null) {
            view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
        IosRealm.close()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After the view is recreated, setOnStampSelectListener must be called again to get
        // notifications.
        mStampSelectViewDelegate = null
    }

    //    スタンプ選択項目を返す
    //stampId		    スタンプID
    //stampElem     	スタンプ要素
    //bitmapImage   	スタンプ画像
    //返り値      	    スタンプ選択項目
    private fun getChildView(
        stampId: Int, stampElem: stampMasterElem,
        bitmapImage: Bitmap,
    ): StampSelectView.StampSelectViewItem {
        Log.d("StampSelectTabFragment", "getChildView start.")

//        項目のインスタンスを生成
        val item = StampSelectView.StampSelectViewItem(context!!, bitmapImage)

//        押下時のイベントを設定
        item.iconImageView.setOnClickListener {
            Log.d("StampSelectTabFragment", "thumbnail onClick")

            // With this host, the activity handles the tap and the listener is not notified.
            if (context is CoverPageEditActivity) {

//                スタンプを再読み込み
                (context as CoverPageEditActivity).stampReload()

            // The orange border is set only when the activity accepts the tap, and nothing here
            // removes it.
            if ((context as CoverPageEditActivity).stampIconTapped(stampId, stampElem, bitmapImage)) {
                item.iconImageView.setBackgroundResource(R.drawable.shape_orange_border_bg)
            }
            } else {
//                タップした項目のみ選択状態にする
                val baseLayout = view!!.findViewById<LinearLayout>(R.id.stamp_list_layout)
                for (item2 in baseLayout.children) {
                    // The tapped item becomes selected and all others are deselected.
                    item2.isSelected = item2 == item
                }

//                選択を通知
                if (mStampSelectViewDelegate != null) {
                    mStampSelectViewDelegate!!.didSelectLayout(stampId, stampElem, bitmapImage)
                }
            }
        }

        return item
    }
}
