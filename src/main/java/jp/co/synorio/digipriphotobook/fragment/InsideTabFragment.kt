/*
 * Draws one tab of layout thumbnails for the category at position, using the activity-wide
 * PageLayoutViewModel as its data source. Drawing waits for linearLayout's first global layout,
 * because every size is derived from its measured height; the public createTabFragment() can
 * redraw later through a post. Each layoutCategories emission clears linearLayout and builds, per
 * layout, a FrameLayout holding a UIImageView with scaled text and photo placeholder views on it.
 * Tapping a thumbnail marks it selected in images, reports elementsDataId and sideType through the
 * delegate, and moves a single orange border tracked in companion fields shared by every instance.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MasterDataDao
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.PageSizeType
import jp.co.synorio.digipriphotobook.model.LayoutData
import jp.co.synorio.digipriphotobook.userData.PhotoElementData
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.TextElementData
import jp.co.synorio.digipriphotobook.userData.TextElementView
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel

/**
 * レイアウト選択画面のTabFragment
 */
class InsideTabFragment : Fragment() {
    /**
     * Shared by all instances, so a tap in any tab removes the border from the frame last tapped,
     * even one in another tab.
     */
    companion object {
        var selectLayout: FrameLayout? = null
        var borderView: View? = null
    }

    /**
     * Set only by setOnLayoutSelectListener; while null, taps still select and draw the border but
     * report nothing.
     */
    private var mLayoutSelectViewDelegate: LayoutSelectViewDelegate? = null
    var viewModel: PageLayoutViewModel? = null

    override fun getViewModelStore(): ViewModelStore {
        return super.getViewModelStore()
    }

    /**
     * Index into the category list emitted by layoutCategories; it comes from "argsPosition" and
     * is overridden by the saved "position" on recreation.
     */
    var position = 0
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            position = it.getInt("argsPosition")
        }
    }

    /**
     * Holds the thumbnails added so far, so a tap can set isSelected to true on the tapped view
     * only and to false on the rest.
     */
    var images = ArrayList<UIImageView>()

    /**
     * These three are kept so the public createTabFragment() can redraw without an inflate call;
     * onDestroyView nulls them.
     */
    private var mView: View? = null
    private var mInflater: LayoutInflater? = null
    private var mLinearLayout: LinearLayout? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("position", position)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.layout_inside_tab, container, false)

        savedInstanceState?.let {
            position = savedInstanceState.getInt("position")
        }

        // Scoped to the activity's ViewModelStore, so every tab gets the same PageLayoutViewModel
        // and observes the same layoutCategories.
        activity?.let {
            viewModel = ViewModelProvider(it.viewModelStore, defaultViewModelProviderFactory)
                .get(PageLayoutViewModel::class.java)
        }

        val linearLayout = view.findViewById<LinearLayout>(R.id.linearLayout)
        linearLayout.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // The listener stays registered, so this flag limits drawing to the first layout
                // pass, when linearLayout.height is no longer 0.
                private var isCalled = false
                override fun onGlobalLayout() {
                    if (!isCalled) {
                        isCalled = true
                        createTabFragment(inflater, linearLayout)
                    }
                }
            })

        mView = view
        mInflater = inflater
        mLinearLayout = linearLayout

        return view
    }

    /**
     * Posted to the view's queue, it clears the row and rebuilds; before onCreateView or after
     * onDestroyView the fields are null and nothing happens.
     */
    fun createTabFragment() {
        mView?.post {
            if (mLinearLayout != null && mInflater != null) {
                mLinearLayout!!.removeAllViews()
                createTabFragment(mInflater!!, mLinearLayout!!)
            }
        }
    }

    /**
     * Wraps the Kotlin lambda in the delegate interface so the tap handler can call it.
     */
    fun setOnLayoutSelectListener(listener: (elementsDataId: String, toPage: PageSideType) -> Unit) {
        mLayoutSelectViewDelegate =
            object : LayoutSelectViewDelegate {
                override fun didSelectLayout(elementsDataId: String, toPage: PageSideType) {
                    listener(elementsDataId, toPage)
                }
            }
    }

    /**
     * Expects linearLayout to be measured: pageViewScale is its height over the page height, e.g.
     * 600 px over 300 gives 2.0, and element rects are multiplied by it.
     */
    private fun createTabFragment(inflater: LayoutInflater, linearLayout: LinearLayout) {

        //ページサイズの取得
        val pageSizeData =
            MasterDataDao.getBodyPageMst(
                MyApp.photoBookSelectionValue.pageSizeType!!,
                MyApp.photoBookSelectionValue.pageCount!!
            ).size

        //プレビュー画面の大きさを取得
        val pageViewScale = linearLayout.height / pageSizeData.height

        // The observer is tied to viewLifecycleOwner, and each emission replaces linearLayout's
        // frames with a full set for categories[position].
        viewModel!!.let { pageLayoutViewModel ->
            pageLayoutViewModel.layoutCategories.removeObservers(viewLifecycleOwner)
            pageLayoutViewModel.layoutCategories.observe(
                viewLifecycleOwner
            ) { categories ->

                linearLayout.removeAllViews()
                // An unset value counts as false, which selects the right-page shift in
                // appendChildren for single layouts.
                val isLeft = viewModel!!.isLeft().value ?: false

                // One thumbnail per layout entry of the category shown in this tab.
                categories[position]
                    .dataList.map { data ->
                        val frameLayout =
                            getFrameLayout(linearLayout, pageSizeData, categories[position])

                        // 0.05 is the share of the frame size used as padding, split evenly
                        // between opposite sides.
                        val imageView = getImageView(
                            frameLayout,
                            linearLayout,
                            pageSizeData,
                            categories[position],
                            0.05f
                        )

                        imageView.setBackgroundResource(R.color.pageFrameBackground)

                        linearLayout.addView(frameLayout)
                        frameLayout.addView(imageView)

                        // The cast works only because addView has already replaced the plain
                        // params with LinearLayout's margin params; width and height here are the
                        // params' own, e.g. width 400 gives side margins of 10 px.
                        frameLayout.layoutParams =
                            (frameLayout.layoutParams as ViewGroup.MarginLayoutParams).apply {
                                setMargins(
                                    (width * 0.05f / 2).toInt(),
                                    0,
                                    (width * 0.05f / 2).toInt(),
                                    (height * 0.05f / 2).toInt()
                                )
                            }

                        // Fresh views start unselected, so no thumbnail stays highlighted after a
                        // rebuild.
                        imageView.isSelected = false
                        if (!images.contains(imageView)) {
                            images.add(imageView)
                        }
                        imageView.setOnClickListener {
                            images.forEach {
                                it.isSelected = it == imageView
                            }
                            if (activity != null) {
                                mLayoutSelectViewDelegate?.didSelectLayout(
                                    data.elementsDataId,
                                    data.sideType
                                )
                            }
                            //選択されたものが決まったら枠をつける
                            selectLayout?.removeView(borderView)
                            // Fills the frame and is added after the thumbnail, so it draws on top
                            // as the selection border.
                            val view = View(context!!).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                setBackgroundResource(R.drawable.shape_orange_border_bg)
                            }
                            frameLayout.addView(view)
                            selectLayout = frameLayout
                            borderView = view
                        }
                        // Draws the layout's elements on the thumbnail, scaled by pageViewScale.
                        appendChildren(
                            imageView,
                            data,
                            isLeft,
                            categories[position].sizeType,
                            pageSizeData,
                            pageViewScale
                        )
                    }
            }
        }
        // Runs once per call, right after the observer is registered, not after each emission.
        IosRealm.close()
    }


    /**
     * Height equals linearLayout's, width follows the page aspect ratio, e.g. height 600 and page
     * 400x300 give 800, halved to 400 for a single page.
     */
    private fun getImageView(
        frameLayout: FrameLayout,
        linearLayout: LinearLayout,
        pageSizeData: CGSize,
        categoryData: LayoutData.layoutDataCategory,
        paddingRate: Float
    ): UIImageView {
        val imageView = UIImageView(context!!, frameLayout)
        (imageView.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )).apply {
            height = linearLayout.height
            width =
                (linearLayout.height * (pageSizeData.width / pageSizeData.height)).toInt()
            // 見開きじゃなかったらwidth半分
            if (categoryData.sizeType == PageSizeType.single) width /= 2
        }.let {
            imageView.setPadding(
                (frameLayout.width * paddingRate / 2).toInt(),
                (frameLayout.height * paddingRate / 2).toInt(),
                (frameLayout.width * paddingRate / 2).toInt(),
                (frameLayout.height * paddingRate / 2).toInt()
            )
            imageView.layoutParams = it
        }
        return imageView
    }

    /**
     * Sized exactly like the image view in getImageView, so the thumbnail fills its frame.
     */
    private fun getFrameLayout(
        linearLayout: LinearLayout,
        pageSizeData: CGSize,
        categoryData: LayoutData.layoutDataCategory
    ): FrameLayout {
        val frameLayout = FrameLayout(context!!)
        (frameLayout.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )).apply {
            height = linearLayout.height
            width =
                (linearLayout.height * (pageSizeData.width / pageSizeData.height)).toInt()
            // 見開きじゃなかったらwidth半分
            if (categoryData.sizeType == PageSizeType.single) width /= 2
        }.let { frameLayout.layoutParams = it }

        return frameLayout
    }

    /**
     * Each element's list index becomes its number, which createPhotoElementView uses to alternate
     * colours; element types other than text and photo are skipped.
     */
    private fun appendChildren(
        imageView: UIImageView,
        data: LayoutData.elementData,
        isLeft: Boolean,
        sizeType: PageSizeType,
        pageSizeData: CGSize,
        rate: Float
    ) {

        val elementList = data.elementList

        // 右ページの片面レイアウトは左へずらして描画する
        val drawRectList = if (!isLeft && sizeType
            == PageSizeType.single
        ) {
            // Shifts every rect by minus half the page width, e.g. a page 400 wide moves x by
            // -200, so the right half lands in the halved thumbnail.
            LayoutData.moveLayoutData(
                data.elementList,
                CGPoint(-pageSizeData.width / 2, 0f)
            )
        } else {
            elementList
        }

        drawRectList.mapIndexed { index, (type, rect) ->
            val number = index
            when (type) {
                ElementType.text -> {
                    imageView.addSubview(
                        createTextElementView(
                            number,
                            rect,
                            rate,
                            data.sideType
                        )
                    )
                }
                ElementType.photo -> {
                    imageView.addSubview(
                        createPhotoElementView(
                            number,
                            rect,
                            rate,
                            data.sideType
                        )
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Builds an empty grey placeholder with a dashed border, brought to the front and sized to fit
     * its text.
     */
    private fun createTextElementView(
        index: Int,
        rect: CGRect,
        scale: Float,
        sideType: PageSideType
    ): TextElementView {
        val scaledRect = (Common.scale(rect, scale))

        return TextElementView(
            TextElementData(
                index,
                scaledRect,
                sideType,
                24.0f,
                18.0f,
                12.0f
            )
        ).apply {
            setText("")
            setTextSize(10.0f)
            setTextColor(Color.GRAY)
            dashedBorderWidth = 2f
            dashedBorderColor = Color.valueOf(0.0f, 0.2f, 0.5f, 0.7f)
            bringToFront()
            sizeToFit()
        }
    }

    /**
     * Background alternates by index over all elements, so text elements also advance the colour
     * pattern.
     */
    private fun createPhotoElementView(
        index: Int,
        rect: CGRect,
        scale: Float,
        sideType: PageSideType
    ): PhotoElementView {
        val scaledRect = (Common.scale(rect, scale))
        val photoElementView = PhotoElementView(
            PhotoElementData(
                index,
                scaledRect,
                sideType,
                "",
                ""
            )
        )

        if (index % 2 == 0) {
            photoElementView.setBackgroundResource(R.color.photoFrameBackground)
        } else {
            photoElementView.setBackgroundResource(R.color.photoFrameBackgroundOdd)
        }
        return photoElementView
    }

    /**
     * Releases the references held for redraws and clears thumbnail drawables; the companion
     * border fields are left as they are.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel = null
        mInflater = null
        mLinearLayout = null
        mView = null
        images.map { it.setImageDrawable(null) }
    }
}
