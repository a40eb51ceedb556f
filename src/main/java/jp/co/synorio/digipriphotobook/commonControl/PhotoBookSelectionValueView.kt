/*
 * Shows the chosen page size and page count from MyApp.photoBookSelectionValue as two check-marked
 * labels. A tap on either label can open a dialog that flips the course. Every constructor
 * inflates the layout, binds both labels and calls setValue, so the labels match the shared state
 * when the view is created. When that state changes later, setValue must be called again to
 * refresh them. setOnClick has to be called separately to make the labels react to taps.
 */
package jp.co.synorio.digipriphotobook.commonControl

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.model.sizeListElem

class PhotoBookSelectionValueView : LinearLayout {


    private var sizeLabel: TextView? = null
    private var pageCountLabel: TextView? = null

    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_photo_book_selection_value,this)
        sizeLabel = this.findViewById(R.id.size_label)
        pageCountLabel = this.findViewById(R.id.page_count_label)

        setValue()
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_photo_book_selection_value,this)
        sizeLabel = this.findViewById(R.id.size_label)
        pageCountLabel = this.findViewById(R.id.page_count_label)

        setValue()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.view_photo_book_selection_value,this)
        sizeLabel = this.findViewById(R.id.size_label)
        pageCountLabel = this.findViewById(R.id.page_count_label)

        setValue()
    }

    /**
     * Each label is shown only when its value is non-null. Otherwise it is made INVISIBLE, which
     * keeps its space in the layout, unlike GONE. Both labels use the same text colour whatever
     * the course is.
     */
    fun setValue() {
        val color = resources.getColor(R.color.rakurakuTextColor, resources.newTheme())
        // The size name is found by matching sizeCode against pageSizeType across all sizeListElem
        // rows. first throws NoSuchElementException when no row matches.
        if (MyApp.photoBookSelectionValue.pageSizeType != null) {
            // マスター情報取得
            val row = Common.realm.where(sizeListElem::class.java).findAll().first { s ->
                s.sizeCode == MyApp.photoBookSelectionValue.pageSizeType
            }
            val sizeName = row.sizeName

            IosRealm.close()

            sizeLabel?.text = "✓%s".format(sizeName)
            sizeLabel?.setTextColor(color)
            sizeLabel?.visibility = VISIBLE
        }
        else {
            sizeLabel?.visibility = INVISIBLE
        }

        if (MyApp.photoBookSelectionValue.pageCount != null) {
            // For example, a pageCount of 24 gives "✓24ページ".
            pageCountLabel?.text = "✓%dページ".format(MyApp.photoBookSelectionValue.pageCount)
            pageCountLabel?.setTextColor(color)
            pageCountLabel?.visibility = VISIBLE
        }
        else {
            pageCountLabel?.visibility = INVISIBLE
        }
    }

    /**
     * One listener is shared by both labels, and each tap builds a new dialog.
     */
    fun setOnClick(activity: Activity) {
        val listener = View.OnClickListener {
            // アラートダイアログ作成
            val dialog = IosAlertDialog(activity)
            dialog.create()

            dialog.findViewById<TextView>(R.id.right_button_label).setOnClickListener {
                Log.d("PhotoBookSelectionValueView","course change OK.")
                // The right button toggles the course: rakuraku becomes yokubari, and any other
                // course becomes rakuraku. setValue then redraws the labels before the dialog
                // closes, while the left button only dismisses it.
                if (MyApp.photoBookSelectionValue.cource == Cource.rakuraku) {
                    MyApp.photoBookSelectionValue.cource = Cource.yokubari
                }
                else {
                    MyApp.photoBookSelectionValue.cource = Cource.rakuraku
                }
                setValue()
                dialog.dismiss()
            }
            dialog.findViewById<TextView>(R.id.left_button_label).setOnClickListener {
                Log.d("PhotoBookSelectionValueView","course change Cancel.")
                dialog.dismiss()
            }
            dialog.show()
        }

        sizeLabel?.setOnClickListener(listener)
        pageCountLabel?.setOnClickListener(listener)
    }


}
