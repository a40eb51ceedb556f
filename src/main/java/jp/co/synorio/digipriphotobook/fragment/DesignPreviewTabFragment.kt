/*
 * Inflates the preview layout and fills its image with a sample for the current photo book
 * selection: the cover sample when the hosting DesignSelectActivity's selected tab is 0, the body
 * sample otherwise. The position given to newInstance is ignored, so which sample appears depends
 * on the activity's tab at the moment the view is created.
 */
package jp.co.synorio.digipriphotobook.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.activity.DesignSelectActivity
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.model.MasterImageModel

class DesignPreviewTabFragment(): NavHostFragment() {
    companion object {
        fun newInstance(position: Int): DesignPreviewTabFragment {
            val fragment = DesignPreviewTabFragment()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflating with no parent means layout parameters from the layout's root element are not
        // applied.
        val view = inflater.inflate(R.layout.flagment_design_preview, null)

        val activity: Context = context!!
        // イメージを登録
        var sampleImage: Bitmap?
        val position = (activity as DesignSelectActivity).selectedTabPosition
        if (position == 0) {
            sampleImage = MasterImageModel.getCoverSampleImage(MyApp.photoBookSelectionValue)
        } else {
            sampleImage = MasterImageModel.getBodySampleImage(MyApp.photoBookSelectionValue)
        }
        // When no sample exists, the image view keeps what the layout gives it.
        if (sampleImage != null) {
            val imageView = view.findViewById<ImageView>(R.id.degisn_image)!!
            imageView.setImageBitmap(sampleImage)
        }

        return view
    }
}
