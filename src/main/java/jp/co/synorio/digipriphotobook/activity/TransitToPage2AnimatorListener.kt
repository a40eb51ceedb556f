/*
 * Finishes a forward page turn once its animation ends by removing the old layout from the preview
 * frame and making the prepared view the activity's current editing page.
 */
package jp.co.synorio.digipriphotobook.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.FrameLayout

import jp.co.synorio.digipriphotobook.commonControl.EditingPageView

internal class TransitToPage2AnimatorListener(
  private val previewOuterFrame: FrameLayout, private val prevLayout: FrameLayout,
  private val activity: ContentPageEditActivity,
  private val nextView: EditingPageView
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        previewOuterFrame.removeView(prevLayout)
        activity.editingPageView = nextView
        // Cleared here, not when the animation starts, so isPaging stays true for the whole slide.
        activity.isPaging = false
        activity.SetPageTransButton()
        activity.pageLayoutViewModel!!.isLeft().value = activity.isLeftPage
    }
}
