/*
 * When the backward slide ends, removes the old layout, installs the prepared view as the
 * activity's editing page, clears isPaging and refreshes the page buttons.
 */
package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.commonControl.EditingPageView

internal class TransitToPrevPageAnimatorListener(
  private val previewOuterFrame: FrameLayout, private val prevLayout: FrameLayout,
  private val activity: ContentPageEditActivity,
  private val nextView: EditingPageView
) : AnimatorListenerAdapter()
{

    override fun onAnimationEnd(animation: Animator) {
        //ページめくり実行
        previewOuterFrame.removeView(prevLayout)
        activity.editingPageView = nextView
        activity.isPaging = false
        activity.SetPageTransButton()
        // Copies the activity's isLeftPage into the view model's isLeft() value, after the new
        // view is already in place.
        activity.pageLayoutViewModel!!.isLeft().value = activity.isLeftPage
    }
}
