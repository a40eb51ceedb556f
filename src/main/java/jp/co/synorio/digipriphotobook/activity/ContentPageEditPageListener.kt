/*
 * Handles a change of the selected footer tab in a ViewPager by finding that tab's fragment and
 * attaching layout or stamp selection callbacks that act on the editing activity. Each tab change
 * first clears the selected stamp and reloads stamps. A layout choice compares the photos already
 * placed on the target page with the slot count of the chosen layout, and asks for confirmation
 * before some photos would be dropped. A stamp choice toggles the activity's selected stamp, and
 * both callbacks do nothing while canTap is false.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Bitmap
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.adapter.FooterTabAdapter
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.first
import jp.co.synorio.digipriphotobook.fragment.ContentPageLayoutTabFragment
import jp.co.synorio.digipriphotobook.fragment.ContentPageStampTabFragment
import jp.co.synorio.digipriphotobook.model.photoElementsDataElem
import jp.co.synorio.digipriphotobook.model.stampMasterElem
import jp.co.synorio.digipriphotobook.model.stampModel

class ContentPageEditPageListener (
        private val adapter: FooterTabAdapter,
        private val viewPager: ViewPager,
        private val activity: ContentPageEditActivity
) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        // The tag is built from the pager id and item id; findFragmentByTag returns null if that
        // fragment is not created yet, and then neither callback is attached.
        val fragmentName = adapter.makeFragmentName(viewPager.id, adapter.getItemId(position))
        val fragment = activity.supportFragmentManager.findFragmentByTag(fragmentName)
        // The stamp selection is cleared before the reload, so the reloaded stamps show nothing
        // selected.
        activity.selectingStampModel = null
        activity.stampReload()
        if (fragment is ContentPageLayoutTabFragment) {
            fragment.setOnLayoutSelectListener { elementsDataId: String, toPage: PageSideType ->
                if (!activity.canTap) {
                    return@setOnLayoutSelectListener
                }
                //遷移先ページに配置された画像の数
                val count = activity.photoObjects.filter {
                    // Counts only photos on the target side that have a corrected picture; empty
                    // slots are not counted.
                    it.pagePosition == toPage && it.correctionPicture != null
                }.size
                // All layout records are read from Realm and matched by id in memory.
                val layoutArray = Common.realm.where(photoElementsDataElem::class.java).findAll()
                val photoElementsDataElements = layoutArray.filter { it.id == elementsDataId }
                // Falls back to 0 when no layout matches, so any placed photo then triggers the
                // confirmation.
                val elementCount = photoElementsDataElements.first?.elementList?.size ?: 0
                // For example, 3 placed photos and a 2-slot layout give 3 > 2, so the dialog is
                // shown; with 2 photos the layout is applied at once.
                if (count > elementCount) {
                    // 解除する
                    val alert = IosAlertDialog(
                        activity,
                        "配置された一部の画像の選択が\n解除されますが、よろしいですか？",
                        "", "いいえ", "はい"
                    )
                    // create() runs before findViewById so the dialog's button views already
                    // exist.
                    alert.create()
                    val leftBtn = alert.findViewById<TextView>(R.id.left_button_label)
                    leftBtn.setOnClickListener {
                        // Declining only closes the dialog; the layout stays unchanged.
                        alert.dismiss()
                    }
                    val rightBtn = alert.findViewById<TextView>(R.id.right_button_label)
                    rightBtn.setOnClickListener {
                        activity.setLayout(elementsDataId, toPage)
                        alert.dismiss()
                    }

                    alert.show()
                } else {
                    activity.setLayout(elementsDataId, toPage)
                }
            }
        }
        if (fragment is ContentPageStampTabFragment) {
            fragment.setOnStampSelectListener { stampId: Int?, stampMaster: stampMasterElem?, picture: Bitmap? ->
                if (!activity.canTap) {
                    return@setOnStampSelectListener
                }
                // canTap is cleared while the selection changes and set back afterwards.
                activity.canTap = false
                if (stampId == null || stampMaster == null || picture == null) {
                    activity.selectingStampModel = null
                } else if (activity.selectingStampModel?.stampId == stampId) {
                    activity.selectingStampModel = null
                } else {
                    activity.selectingStampModel = stampModel(stampId, stampMaster, picture)
                }
                activity.canTap = true
            }
        }
    }
}
