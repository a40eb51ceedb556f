/*
 * Base for screens that share the photobook selection and photobook data held on MyApp, and keeps
 * them across activity recreation through the saved-state Bundle. onSaveInstanceState writes the
 * five selection values and the JSON-encoded photobook data. onCreate reads them back only when
 * the in-memory values are still empty, so live values are never overwritten. Subclasses implement
 * viewDidLoad, which runs once on the first window focus change, after onCreate and onStart have
 * run.
 */
package jp.co.synorio.digipriphotobook.activity

import android.graphics.Point
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.Cource
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonDecoder
import jp.co.synorio.digipriphotobook.commonUtil.PhotobookJsonEncoder

abstract class BaseActivity : AppCompatActivity() {

    // ウィンドウが初期化されていない場合
    var notWindowInitialized = true
    /** 画面サイズ */
    lateinit var screenSize: Point

    override fun onCreate(savedInstanceState: Bundle?) {
        CrashAnalysisUtils.leaveBreadcrumbs("BaseActivity onCreate")
        super.onCreate(savedInstanceState)

        // IosRealm.init is called here, again in onStart, and again just before viewDidLoad, so
        // each of those stages runs after a fresh init.
        IosRealm.init(this)

        // 画面サイズ取得
        screenSize = Common.getDisplaySize(this)

        // 状態復帰判定
        if (savedInstanceState != null) {
            // 選択状態
            if (MyApp.photoBookSelectionValue.cource == null &&
                    MyApp.photoBookSelectionValue.pageSizeType == null &&
                    MyApp.photoBookSelectionValue.pageCount == null &&
                    MyApp.photoBookSelectionValue.coverDesignId == null &&
                    MyApp.photoBookSelectionValue.bodyDesignId == null) {
                // Restoring happens only when all five selection fields are null, which means the
                // process state was lost; if any one is set, the saved copy is ignored entirely.
                MyApp.photoBookSelectionValue.cource =  savedInstanceState.getSerializable("SELECT_COURSE") as Cource?
                MyApp.photoBookSelectionValue.pageSizeType = savedInstanceState.getString("SELECT_SIZE")
                // -9999 marks a missing key, because onSaveInstanceState skips null ints. For
                // example, if no page count was chosen, getInt returns -9999 and pageCount stays
                // null.
                val count = savedInstanceState.getInt("SELECT_COUNT", -9999)
                val cover = savedInstanceState.getInt("SELECT_COVER", -9999)
                val body = savedInstanceState.getInt("SELECT_BODY", -9999)
                MyApp.photoBookSelectionValue.pageCount = if (count == -9999) null else count
                MyApp.photoBookSelectionValue.coverDesignId = if (cover == -9999) null else cover
                MyApp.photoBookSelectionValue.bodyDesignId = if (body == -9999) null else body
            }
            // The photobook data is decoded only when MyApp holds none. An empty or absent saved
            // string leaves the data null.
            if (MyApp.photoBookData == null) {
                savedInstanceState.getString("PHOTOBOOK_DATA")?.let {
                    if (it.isNotEmpty()) {
                        val decoder = PhotobookJsonDecoder()
                        MyApp.photoBookData = decoder.decode(it)
                    }
                }
            }
        }
    }

    /**
     * The course and size are written even when null, but the three Int values are written only
     * when present, which pairs with the -9999 default on restore.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // 選択状態
        val course = MyApp.photoBookSelectionValue.cource
        val size = MyApp.photoBookSelectionValue.pageSizeType
        val pageCount = MyApp.photoBookSelectionValue.pageCount
        val coverId = MyApp.photoBookSelectionValue.coverDesignId
        val bodyId = MyApp.photoBookSelectionValue.bodyDesignId
        outState.putSerializable("SELECT_COURSE", course)
        outState.putString("SELECT_SIZE", size)
        pageCount?.let {
            outState.putInt("SELECT_COUNT", it)
        }
        coverId?.let {
            outState.putInt("SELECT_COVER", it)
        }
        bodyId?.let {
            outState.putInt("SELECT_BODY", it)
        }

        // PHOTOBOOK_DATA
        MyApp.photoBookData?.let {
            // The data is stored as one JSON string; PhotobookJsonDecoder in onCreate turns it
            // back into the object.
            val encoder = PhotobookJsonEncoder()
            outState.putString("PHOTOBOOK_DATA", encoder.encode(it))
        }
    }

    override fun onStart() {
        CrashAnalysisUtils.leaveBreadcrumbs("BaseActivity onStart")
        super.onStart()
        IosRealm.init(this)
    }

    override fun onRestart() {
        CrashAnalysisUtils.leaveBreadcrumbs("BaseActivity onRestart")
        super.onRestart()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        CrashAnalysisUtils.leaveBreadcrumbs("BaseActivity onWindowFocusChanged")
        super.onWindowFocusChanged(hasFocus)
        // Window focus can change many times, so the flag limits viewDidLoad to the first call.
        // The flag is cleared only after viewDidLoad returns.
        if (notWindowInitialized) {
            IosRealm.init(this)
            viewDidLoad()
            notWindowInitialized = false
        }
    }

    /**
     * Called once per activity instance, after the window first gains or loses focus, when the
     * layout has had a chance to be measured.
     */
    abstract fun viewDidLoad()

    override fun onDestroy() {
        super.onDestroy()
    }


}
