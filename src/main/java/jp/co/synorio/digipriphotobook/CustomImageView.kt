package jp.co.synorio.digipriphotobook

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The thumbnail of a photo grid cell (image_view in grid_items); its users need only an ImageView.
 */
class CustomImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
