/*
 * Holds page-editing state for a spread editor. The activity itself only sets its layout, while
 * instance fields track the edited spread, page and mode. The companion object keeps the photo
 * book, its photo, text and stamp objects and the selection; these values are process-wide, so
 * every instance and subclass reads and writes the same lists. afterMeasured defers work on a view
 * until layout has given it a positive size.
 */
package jp.co.synorio.digipriphotobook.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.GestureDetector
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.PhotoBook
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.adapter.InsideTabAdapter
import jp.co.synorio.digipriphotobook.commonUtil.CommonData
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.fragment.LayoutSelectViewDelegate
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView

@SuppressLint("Registered")
open class PageEditViewController : AppCompatActivity() {

    //コードやタグの定義
    private val REQUEST_PERMISSION = 5826
    var screenWidth : Float? = null
    var screenHeight : Float? = null
    /**
     * Delete buttons for objects, starting empty for each instance.
     */
    var deleteButtonList = arrayListOf<ObjectDeleteButton>()

    //削除モード
    var isDeleteMode = false        // 削除・トリミングモード
    var backgroundView : UIImageView? = null
    var previewFrame : FrameLayout? = null
    var editingSpreadIndex = 0
    var editingPageIndex = 0
    var editingPageView : UIImageView? = null
    var pageNumberLabel : TextView? = null
    var shadeView : UIImageView? = null
    var isPaging = false

    companion object {
        const val PHOTO_EDIT_CODE = 44
        const val TEXT_EDIT_CODE = 43

        private const val READ_REQUEST_CODE = 42

        /**
         * Shared default photo book, created once when the companion is first used; any code can
         * replace it.
         */
        var photoBook = PhotoBook(CommonData.pageSizeType.demoapp, 350.0, 24, 4)
        var insideTabAdapter : InsideTabAdapter? = null

        //オブジェクトデータ
        var photoObjects = arrayListOf<PhotoElementView>()
        var textObjects = arrayListOf<TextElementView>()
        var stampObjects = arrayListOf<StampElementView>()
        var images = arrayListOf<UIImageView>()

        var isLeftPage = true
        /**
         * Shared selection list of object indices, starting empty.
         */
        var selectingObjectIndex = arrayListOf<Int>()
        var LSVDelegate : LayoutSelectViewDelegate? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("PageEditViewController onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.page_edit_view_controller)
    }

    //切り抜き時
    var m_shapeType : Int = 0
    private var gestureDetector : GestureDetector? = null
}

/**
 * Runs f once, on the first global layout pass in which the view has both a positive measured
 * width and a positive measured height; passes with a zero size leave the listener waiting. The
 * listener is removed before f runs, so a layout pass that f triggers does not call f again.
 */
fun <T : View> T.afterMeasured(f: T.() -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}
