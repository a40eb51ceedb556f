@file:JvmName("TextEditViewPagerAdapterKt")

package jp.co.synorio.digipriphotobook.adapter

import jp.co.synorio.digipriphotobook.R

/**
 * Order sets the tab order; its size must equal the adapter's getCount of 2.
 */
internal val TAB_TITLES = arrayOf(
    R.string.tab_name_font,
    R.string.tab_name_color
)
