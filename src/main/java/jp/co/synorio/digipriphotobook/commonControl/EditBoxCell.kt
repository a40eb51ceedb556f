/*
 * Empty LinearLayout subclass built from a Context alone, with no behavior of its own.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.content.Context
import android.widget.LinearLayout

class EditBoxCell(context: Context) : LinearLayout(context)
