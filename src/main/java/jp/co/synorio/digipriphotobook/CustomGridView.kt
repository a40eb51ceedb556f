package jp.co.synorio.digipriphotobook

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * The grid of the text colour palette (color_pallet_grid); its users need only a GridView.
 */
class CustomGridView(context: Context, attrs: AttributeSet?) : GridView(context, attrs)
