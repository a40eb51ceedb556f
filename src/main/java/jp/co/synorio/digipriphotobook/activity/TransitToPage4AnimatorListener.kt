/*
 * Runs when a page-turn animation ends and swaps the activity's current editing page from the old
 * layout to the view that was built before the animation started.
 */
package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.commonControl.EditingPageView

internal class TransitToPage4AnimatorListener(
  private val previewOuterFrame: FrameLayout, private val prevLayout: FrameLayout,
  private val activity: ContentPageEditActivity,
  private val nextView: EditingPageView
) :

    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        previewOuterFrame.removeView(prevLayout)
        activity.editingPageView = nextView
        activity.isPaging = false
        activity.SetPageTransButton()
        // Set only after the swap, so the value read from isLeft() is the activity's isLeftPage as
        // it stands once the new view is installed.
        activity.pageLayoutViewModel!!.isLeft().value = activity.isLeftPage
    }

}
