package jp.co.synorio.digipriphotobook.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.loader.app.LoaderManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import java.util.ArrayList
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.ObjectSizeEditView
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.HistoryData
import jp.co.synorio.digipriphotobook.commonUtil.SpreadPageData
import jp.co.synorio.digipriphotobook.model.stampModel
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView
import jp.co.synorio.digipriphotobook.viewModel.PageLayoutViewModel
import jp.co.synorio.digipriphotobook.viewModel.PageStampViewModel

class ContentPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate, LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {

    companion object {
        /**
         * Held in the companion object, so this value outlives any single instance of the screen
         * and is shared by every instance until it is replaced.
         */
        internal var resultIntent : Intent? = null
        //右ページに変更のあるペア番号を記録する（フォトブックレイアウト画面では、ペア単位で変更をチェックするため）
        var editedSpreadIndex : ArrayList<Int> = ArrayList()

        //タイトルやあとがきの変更後にフォトブックレイアウトの画面で背面操作可能にするか
        var canDisplayPhotobookEdit : Boolean = true

        /**
         * These three flags are shared across instances because they live in the companion object;
         * a value set by one instance is still seen after that instance is gone.
         */
        internal var canCallSelectionCompleteFromOnActivityResult = true
        internal var canCallPhotoEditFinishedFromOnActivityResult = true
        internal var canCallTextEditEndedFromOnActivityResult = true
    }

    /**
     * This starts as null, so code that reads it must handle the case where no saved state was
     * given.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * This must be assigned before its first read; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var pageLayoutViewModel: PageLayoutViewModel

    //写真のサムネイル配置
    private var selectTabLayout: TabLayout? = null

    //写真の詳細タブの背景
    private var selectViewPager: ViewPager? = null

    //編集画面のサイズ
    private var editingPageViewSize: CGSize? = null

    //編集画面を囲う枠の幅
    private var editMargin: Float = 0f

    //塗りつぶし色
    private val draggingBackgroundColor = Color.argb(178, 128, 128, 128)

    //操作履歴を取るための配列
    private var changeHistory: ArrayList<HistoryData> = ArrayList()

    //編集画面(EditingPageView)を囲うレイアウト
    private var editingPageViewLayout: FrameLayout? = null

    //編集中のEditingPageView
    private var editingPageView: EditingPageView? = null

    //編集中のページ番号
    private var editingPageIndex: Int = 0

    //編集中の見開き番号
    private var editingSpreadIndex: Int = 0

    //削除モードかどうか
    private var isDeleteMode = false

    //長押し中かどうか
    private var isLongTap = false

    //ドラッグされている背景
    private var draggingBackgroundView: UIView? = null

    //PhotoObjectの複製関連
    //移動対象のPhotoObject
    private var dragPageView: PhotoElementView? = null

    //移動元の親ページ
    private var dragPhotoObjectsIndex: Int? = null

    //移動先の親ページ
    private var dropPageView: PhotoElementView? = null

    //移動先の親ページ
    private var dropPhotoObjectsIndex: Int? = null

    /**
     * Both values start at zero until they are first assigned.
     */
    private var beforeTransferX: Int = 0
    private var beforeTransferY: Int = 0

    //叩いているオブジェクトを取得するための変数
    private var selectingObjectIndex: ArrayList<Int> = ArrayList()

    /**
     * This starts as true, so the change-photo button can be clicked as soon as the screen opens.
     */
    private var canClickChangePhotoButton = true

    //編集モードに入ったときのページを記録
    internal var beforeEditPages: ArrayList<SpreadPageData> = ArrayList()

    //編集している履歴を数字で記録
    private var editingHistoryIndex = 0

    //編集した中での最大履歴数
    private var maxHistoryCount = 3

    //画像加工で完了ボタンが押されたか
    var didPressDoneButtonInPhotoEdit = false

    //削除ボタン
    private var deleteButton: ObjectDeleteButton? = null

    //サイズ等編集用View
    private var sizeEditView: ObjectSizeEditView? = null

    //選択したスタンプ
    private var selectingStampModel: stampModel? = null
    /**
     * This is separate from selectingStampModel, so each of the two can be null while the other is
     * set.
     */
    private var selectingStamp: StampElementView? = null

    //ペアとしての編集か左右のみの編集かを判定するフラグ
    private var isPaging = false

    //ボタンが多重起動しないようにするためのフラグ
    internal var canTapCancelYesButton = true

    //ページ移動の操作のみをしたかを判定するためのフラグ
    private var isReload = false

    //保存しようとしたときに、navigator等が無い場合にtrueとなり、保存処理を行わずに終了するようにする。
    private var isGlobalVariableNull = false

    //タップ可能かどうか
    override var canTap: Boolean = true

    //左ページ編集中ならtrue、右ページならfalse
    internal var isLeftPage = true

    //フォトブックの編集に変更があったか
    internal var isPhotoBookEditChanged: Boolean = false

    //プレビューモードかどうか
    internal var isPreview = false

    /**
     * This view is created together with the activity rather than assigned later, so it is never
     * null, even before it is added to a layout.
     */
    private var shadeView = UIImageView()

    private val backgroundView: UIImageView = UIImageView()

    /**
     * The three object lists start empty, so code that walks them before a page is loaded does
     * nothing rather than failing.
     */
    private var photoObjects: ArrayList<PhotoElementView> = ArrayList()
    private var textObjects: ArrayList<TextElementView> = ArrayList()
    private var stampObjects: ArrayList<StampElementView> = ArrayList()

    /**
     * Like pageLayoutViewModel, this throws UninitializedPropertyAccessException if it is read
     * before it is assigned.
     */
    private lateinit var pageStampViewModel : PageStampViewModel

}
