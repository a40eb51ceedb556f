package jp.co.synorio.digipriphotobook.activity

import android.graphics.Matrix
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.loader.app.LoaderManager
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.ObjectSizeEditView
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UILongPressGestureRecognizer
import jp.co.synorio.digipriphotobook.UIPanGestureRecognizer
import jp.co.synorio.digipriphotobook.UIRotateGestureRecognizer
import jp.co.synorio.digipriphotobook.UITapGestureRecognizer
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonControl.IosAlertDialog
import jp.co.synorio.digipriphotobook.commonControl.IosOkDialog
import jp.co.synorio.digipriphotobook.commonControl.startIndicator
import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.CrashAnalysisUtils
import jp.co.synorio.digipriphotobook.commonUtil.IosRealm
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.commonUtil.PageSideType
import jp.co.synorio.digipriphotobook.commonUtil.firstIndex
import jp.co.synorio.digipriphotobook.commonUtil.getSize
import jp.co.synorio.digipriphotobook.model.stampModel
import jp.co.synorio.digipriphotobook.userData.StampElementData
import jp.co.synorio.digipriphotobook.userData.StampElementView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class ContentPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate, LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {
    companion object {
        var canDisplayPhotobookEdit: Boolean = false
        var editedSpreadIndex: ArrayList<Int> = arrayListOf()
    }

    private val stampObjects = arrayListOf<StampElementView>()

    private var selectingStamp: StampElementView? = null

    private var deleteButton: ObjectDeleteButton? = null

    private var sizeEditView: ObjectSizeEditView? = null

    private var editingPageView: EditingPageView? = null

    var editingSpreadIndex: Int = 0

    private var beforeTransferX = 0
    private var beforeTransferY = 0

    private var selectingStampModel : stampModel? = null

    private var canTapCancelYesButton = true

    /**
     * ステッカー画像追加アクション
     */
    fun addStampElement(sender: UITapGestureRecognizer): Boolean {
        if(!canTap) return false

        canTap = false

        val location = sender.location()!!

        addStampElement(location)

        canTap = true

        return false
    }
    fun addStampElement(location: CGPoint): Boolean
    {
        if(this.selectingStampModel!=null) {
            saveHistoryBefore()

            var width = getSize(this.selectingStampModel!!.stampImage).width
            var height = getSize(this.selectingStampModel!!.stampImage).height
            val edge = maxOf(width, height)
            // Stickers are capped so their longer edge is at most one sixth of the screen width,
            // keeping the aspect ratio. Example: with screenWidth 1080 the cap is 180, so a
            // 400x200 image becomes 180x90; a 150x100 image is left unchanged.
            if (edge > this.screenWidth / 6.0f) {
                width *= (screenWidth / 6.0f) / edge
                height *= (screenWidth / 6.0f) / edge
            }

            val newSize = CGSize(width, height)

            var pageType = PageSideType.both
            // Spread 0 has only a right-hand page, so a sticker placed there is tied to the right
            // side; every other spread spans both pages.
            if (this.editingSpreadIndex == 0) {
                pageType = PageSideType.right
            }

            // 新規カスタムObjectデータ作成
            val elementData = StampElementData(
                this.selectingStampModel!!.stampId,
                location,
                newSize,
                pageType
            )

            // 表示用画像生成
            val property = StampElementView(elementData)
            property.setImage(this.selectingStampModel!!.stampImage)

            // 配列の末尾に追加
            stampObjects.add(property)

            // The new sticker is saved into the current page before the page view is removed and
            // rebuilt on the IO thread, so the rebuild sees it.
            saveCurrentPage()

            // 編集画面を隠す
            this.editingPageView!!.removeFromSuperview()

            startIndicator(this)

            // setPageObjects runs off the main thread; any exception is logged and passed on as
            // isError, and the result is always handed back on the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                var isError =  false

                try {
                    setPageObjects(this@ContentPageEditActivity.editingSpreadIndex)
                } catch (e: Exception) {
                    CrashAnalysisUtils.logHandledException(e)
                    isError = true
                }

                withContext(Dispatchers.Main) {
                    this@ContentPageEditActivity.onAddStampElementMain(
                        isError,
                        this@ContentPageEditActivity
                    )
                }
            }
        } else {
            // With no sticker chosen, a tap on the page ends any object editing instead of adding
            // anything.
            objectFinishEditing()
        }
        return true
    }

    /**
     * ステッカーオブジェクトを削除
     */
    fun removeStampElement(stamp: StampElementView) {
        stamp.removeFromSuperview()
        // The sticker is taken out of both the view tree and stampObjects, so the saved page and
        // the screen stay in step.
        stampObjects.removeAt(this.stampObjects.firstIndex(stamp))
        sizeEditView?.dismissSelf()
    }

    /**
     * ステッカー画像　ジェスチャー設定
     */
    fun setupGestureRecognizer(stamp: StampElementView) {

        // Existing recognizers are cleared first so calling this more than once does not stack
        // duplicate long-press handlers.
        stamp.setGestureRecognizers(null)

        val longPressRecognizer = UILongPressGestureRecognizer(this) { sender -> this.startObjectDeleteMode(sender) }
        stamp.addGestureRecognizer(longPressRecognizer)
    }
    fun setupStampMoveRecognizer(stamp: StampElementView) {
        val panGestureRecognizer = UIPanGestureRecognizer(this) { sender -> this.stampMove(sender) }
        stamp.addGestureRecognizer(panGestureRecognizer)
    }

    /**
     * ステッカーオブジェクト 移動 アクション
     */
    fun stampMove(sender: UIPanGestureRecognizer): Boolean {
        if (this.canTap) {
            this.canTap = false
        }
        val stampObject = sender.view as StampElementView

        // When the pan is no longer scrolling the drag has ended: the undo snapshot is closed with
        // saveHistoryAfter and the moving flag is cleared.
        if (!stampObject.mIsScrolling) {
            this.saveHistoryAfter()

            stampObject.setMoving(false)
            this.canTap = true
            return false
        }

        // The first event of a drag opens the undo snapshot and records the start point; every
        // later event measures from that same start point.
        if (stampObject.mIsScrolling && !stampObject.isMoving()) {

            stampObject.setMoving(true)
            this.saveHistoryBefore()

            this.beforeTransferX = sender.firstEvent!!.x.toInt()
            this.beforeTransferY = sender.firstEvent!!.y.toInt()
        }

        val nowTransferX = sender.event!!.x.toInt()
        val nowTransferY = sender.event!!.y.toInt()

        val dx = nowTransferX - this.beforeTransferX
        val dy = nowTransferY - this.beforeTransferY

        // 回転角を考慮して移動量を変換
        val addX: Double = cos(stampObject.getRotationDeg() * PI / 180.0) * dx - sin(stampObject.getRotationDeg() * PI / 180.0) * dy
        val addY: Double = dx * sin(stampObject.getRotationDeg() * PI / 180.0) + dy * cos(stampObject.getRotationDeg() * PI / 180.0)
        Log.d("sizeEdit", "addX %f".format(addX))
        Log.d("sizeEdit", "addY %f".format(addY))
        stampObject.setFrame(CGRect(
            CGPoint(
                stampObject.getFrame().origin.x + addX.toFloat(),
                stampObject.getFrame().origin.y + addY.toFloat()
            ),
            stampObject.getFrame().size
        ))
        // The size handle and delete button are positioned from the sticker, so they are
        // re-centred after every move.
        this.sizeEditView?.setCenter()
        deleteButton?.setCenter()

        this.canTap = true

        return false
    }


    /**
     * ステッカー画像サイズ編集のリリース
     */
    fun releaseStampSelect() {
        this.selectingStamp = null
    }

    /**
     * サイズ編集操作
     */
    fun objectSizeEdit(sender: UIPanGestureRecognizer): Boolean {
        if (this.canTap) this.canTap = false

        val touchPoint: CGPoint = CGPoint(
            sender.event!!.x,
            sender.event!!.y
        )

        val sizeEditView = sender.view as ObjectSizeEditView
        val stampObject = sizeEditView.targetObject as StampElementView

        // Same gesture lifecycle as stampMove: ending the drag closes the undo snapshot, the first
        // event opens it and records the start point.
        if (!sizeEditView.mIsScrolling) {
            this.saveHistoryAfter()

            stampObject.setSizeEditing(false)
            this.canTap = true
            return false
        }

        if (sizeEditView.mIsScrolling && !stampObject.isSizeEditing()) {
            stampObject.setSizeEditing(true)
            this.saveHistoryBefore()

            this.beforeTransferX = sender.firstEvent!!.x.toInt()
            this.beforeTransferY = sender.firstEvent!!.y.toInt()

            sizeEditView.editStart()
        }

        val nowTransferX = sender.event!!.x.toInt()
        val nowTransferY = sender.event!!.y.toInt()

        val dx = nowTransferX - this.beforeTransferX
        val dy = nowTransferY - this.beforeTransferY

        // The larger of dx and dy drives a uniform resize, so dragging the handle right or down by
        // 20 grows the sticker by 20 whichever axis moved more.
        val add = maxOf(dx, dy)

        sizeEditView.setFrame(
            CGRect(
                CGPoint(
                    sizeEditView.getFrame().origin.x + add,
                    sizeEditView.getFrame().origin.y + add
                ),
                sizeEditView.getFrame().size
            )
        )

        sizeEditView.targetSizeEditing(add)

        this.canTap = true

        return true
    }

    /**
     * ステッカー画像 回転
     */
    fun stampRotate(sender: UIRotateGestureRecognizer): Boolean {
        if (this.selectingStamp == null) {
            return false
        }

        // Rotation is recorded for undo once per gesture: saveHistoryBefore on its first event and
        // saveHistoryAfter when it ends.
        if (sender.isRotating && !this.selectingStamp!!.isRotating()) {
            this.selectingStamp!!.setRotating(true)
            this.saveHistoryBefore()
        }

        // The rotation is applied to a copy of the current matrix around the gesture focus point,
        // and the angle read back from that matrix is stored so later moves convert deltas
        // correctly.
        val mat = Matrix(this.selectingStamp!!.getMat())
        mat.postRotate(sender.degrees, sender.focusX, sender.focusY)
        this.selectingStamp!!.setImageMatrix(mat)
        this.selectingStamp!!.setRotationDeg(Common.getRotation(mat))
        this.selectingStamp!!.setAffineMatrix()

        if (!sender.isRotating) {
            this.saveHistoryAfter()

            this.selectingStamp!!.setRotating(false)
        }
        return true
    }

    /**
     * 編集キャンセルアクション
     */
    fun cancel() {
        // canTap guards against opening a second dialog while one is showing; each button path
        // restores it or leaves the reset to finish.
        if (!this.canTap) return
        this.canTap = false
        val dialog = IosAlertDialog(this, "変更をキャンセルしますか？", "変更内容が削除されます。\nよろしいですか？", "いいえ", "はい")
        dialog.create()

        dialog.findViewById<TextView>(R.id.left_button_label).setOnClickListener{
            Log.d("ContentEdit", "【debug】個別編集：change reset cancel")
            dialog.dismiss()
            this.canTap = true

        }

        dialog.findViewById<TextView>(R.id.right_button_label).setOnClickListener{
            // canTapCancelYesButton lets the reset run only once even if "はい" is tapped again
            // while it is in progress.
            if (!canTapCancelYesButton) {
                this.canTap = true
                return@setOnClickListener
            }
            canTapCancelYesButton = false

            Log.d("ContentEdit", "【debug】個別編集：change reset")
            // The Realm instance is closed on the main thread before resetPageContent runs on the
            // IO thread.
            IosRealm.close()

            startIndicator(this)
            GlobalScope.launch(Dispatchers.IO) {
                resetPageContent(this@ContentPageEditActivity, dialog)
            }

        }


        dialog.show()
    }

    /**
     * 編集完了アクション
     */
    fun done() {
        if (!this.canTap) return
        this.canTap = false

        Log.d("", "【debug】完了ボタンタップ")

        // Any sticker being edited is committed before the page data is checked and saved.
        objectFinishEditing()

        // Without photobook data nothing can be saved, so the user is sent back to the home
        // screen.
        if (MyApp.photoBookData == null) {
            val dialog = IosOkDialog(this, "エラーが発生しました。", "お手数ですが最初から\nフォトブックを作成してください。", "OK")
            dialog.create()

            dialog.findViewById<TextView>(R.id.ok_button_label).setOnClickListener{
                // ホーム画面に戻る
                Common.gotoHome(this)
                dialog.dismiss()
            }

            dialog.show()
            return
        }
        startIndicator(this)
        // The save runs through loader id 0 with this activity as callbacks; the indicator stays
        // up until the loader reports back.
        LoaderManager.getInstance(this).initLoader(0, null, this)
    }


}
