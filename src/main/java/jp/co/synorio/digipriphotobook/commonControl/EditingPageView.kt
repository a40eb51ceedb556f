/*
 * Builds a white page surface that adds itself to the given parent and then stacks two empty
 * layers, one for elements and one for system drawing. After that, setupSystemLayer adds a
 * TachikiriView sized to the frame. On a cover it draws two black spine lines, placed from the
 * cover paper size that Realm holds for the photobook's size code and page count. On an inner page
 * it draws mirrored gradient strips around the center as a gutter shadow. The setup reads
 * this.frame and pageSize, so it runs at the end of init, after the constructor has stored both.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.realm.RealmResults
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.commonUtil.AppColor
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.pageSizeData
import jp.co.synorio.digipriphotobook.model.coverPaperSize
import jp.co.synorio.digipriphotobook.model.pageCountListElem
import jp.co.synorio.digipriphotobook.model.sizeListElem

/**
 * Page image view holding an element layer and a system layer
 * (trim guides, spine lines or gutter shadow).
 */
class EditingPageView(context: Context, superLayout: ViewGroup , frame: CGRect, pageSize: pageSizeData, isCover: Boolean): UIImageView(context, frame, superLayout) {
    /**
     * Both layers start with a zero frame and are added in order, element layer first, so in child
     * order the system layer follows it.
     */
    var elementLayer: UIView = UIView()
    var systemLayer: UIView = UIView()
    var isCover: Boolean = isCover
    var pageSize: pageSizeData = pageSize

    init {
        superLayout.addView(this)

        setBackgroundColor(Color.WHITE)
        elementLayer.frame = CGRect(0.0f, 0.0f,0.0f, 0.0f)
        this.addSubview(elementLayer)
        systemLayer.frame = CGRect(0.0f, 0.0f,0.0f, 0.0f)
        this.addSubview(systemLayer)

        setupSystemLayer()
    }

    fun setupSystemLayer() {
        // Ratio of view height to page height. For example, a frame 600 high and a pageSize.height
        // of 300 give a scale of 2.0, which is handed to TachikiriView with the page size.
        val scale = (this.frame.size.height/ pageSize.height)
        val tachiriView = TachikiriView(this.context, this, pageSize, scale)

        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(this.frame.size.width.toInt(), this.frame.size.height.toInt())
        tachiriView.layoutParams = params
        // A Z of 1 raises this view above siblings left at the default Z, no matter where it falls
        // in the add order.
        tachiriView.translationZ = 1.0f
        this.addSubview(tachiriView)
        if(isCover) {
            // Cover: draw the spine lines of the selected size and page count
            val sizeLists: RealmResults<sizeListElem> = Common.realm.where(sizeListElem::class.java).findAll()
            // first throws NoSuchElementException when no stored size matches the book's sizeCode.
            // The !! throws when MyApp.photoBookData is null.
            val size: sizeListElem = sizeLists.first{
                it.sizeCode == MyApp.photoBookData!!.sizeCode
            }
            val filteredPageCount: List<pageCountListElem> = size.pageCountList.filter { it.pageCount == MyApp.photoBookData!!.pageCount }
            // first() throws when no entry matches the page count, and !! throws when the matching
            // entry has no coverPaperSize.
            val filteredCoverPaperSize: coverPaperSize = filteredPageCount.first().coverPaperSize!!

            val leftSpine = UIImageView(this.context)
            leftSpine.id = View.generateViewId()
            leftSpine.setBackgroundColor(Color.BLACK)
            // Maps the spine position from paper units to view pixels. For example, a frame 1000
            // wide, a paper width of 2000 and a spineLeftX of 950 give 1000 * 950 / 2000 = 475,
            // where a 1-pixel line runs the full height.
            leftSpine.frame = CGRect(
                x = this.frame.width * filteredCoverPaperSize.spineLeftX / filteredCoverPaperSize.width,
                y = 0.0f,
                width = 1.0f,
                height = this.frame.height * 1.0f,
            )
            this.addSubview(leftSpine)

            val rightSpine = UIImageView(this.context)
            rightSpine.id = View.generateViewId()
            rightSpine.setBackgroundColor(Color.BLACK)
            // Same mapping with spineRightX; the two lines together mark the spine's width on the
            // cover.
            rightSpine.frame = CGRect(
                x = this.frame.width * filteredCoverPaperSize.spineRightX / filteredCoverPaperSize.width,
                y = 0.0f,
                width = 1.0f,
                height = this.frame.height * 1.0f,
            )
            this.addSubview(rightSpine)
        } else {
            // Inner pages: gutter shadow on both sides of the center
            val leftSpine = UIImageView(this.context)
            leftSpine.id = View.generateViewId()
            leftSpine.background = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    AppColor.SHADOW_END,
                    AppColor.SHADOW_START))
            // Each strip is one twentieth of the width. On a frame 800 wide, this strip covers x
            // 360 to 400 and the right one covers 400 to 440. The colors run SHADOW_END to
            // SHADOW_START here and reverse on the right, so SHADOW_START meets at the center and
            // SHADOW_END sits at both outer edges.
            leftSpine.frame = CGRect(
                x = this.frame.width / 2 - this.frame.width / 20,
                y = 0.0f,
                width = this.frame.width / 20,
                height = this.frame.height * 1.0f
            )
            this.addSubview(leftSpine)

            val rightSpine = UIImageView(this.context)
            rightSpine.id = generateViewId()
            rightSpine.background = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    AppColor.SHADOW_START,
                    AppColor.SHADOW_END))
            rightSpine.frame = CGRect(
                x = this.frame.width / 2,
                y = 0.0f,
                width = this.frame.width / 20,
                height = this.frame.height * 1.0f
            )
            this.addSubview(rightSpine)
        }
        // Runs after both branches, once the cover query results have been read, so the Realm
        // close happens for inner pages as well as covers.
        IosRealm.close()
    }
}
