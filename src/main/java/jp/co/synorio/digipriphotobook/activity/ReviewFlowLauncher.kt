/*
 * A callback that takes a ReviewInfo and starts the in-app review flow on the held activity
 * through the ReviewManager; its success listener does nothing.
 */
package jp.co.synorio.digipriphotobook.activity

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager

class ReviewFlowLauncher(private val reviewManager: ReviewManager, private val activity: WebViewActivity) : (ReviewInfo) -> Unit {
    override fun invoke(reviewInfo: ReviewInfo) {
        val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
        flow.addOnSuccessListener{ _ ->
        }
    }
}
