package jp.co.synorio.digipriphotobook.activity

import android.graphics.Color
import android.util.Log
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.loader.app.LoaderManager
import jp.co.synorio.digipriphotobook.ObjectDeleteButton
import jp.co.synorio.digipriphotobook.ObjectDeleteButtonDelegate
import jp.co.synorio.digipriphotobook.R
import jp.co.synorio.digipriphotobook.UIImageView
import jp.co.synorio.digipriphotobook.UISwipeGestureRecognizer
import jp.co.synorio.digipriphotobook.UIView
import jp.co.synorio.digipriphotobook.addTarget
import jp.co.synorio.digipriphotobook.commonControl.EditingPageView
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.MyApp
import jp.co.synorio.digipriphotobook.model.MasterImageModel
import jp.co.synorio.digipriphotobook.userData.BodySpreadPageElement
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView

class ContentPageEditActivity : BaseActivity(), ObjectDeleteButtonDelegate, LoaderManager.LoaderCallbacks<Boolean>, View.OnDragListener {

    private var photoObjects = ArrayList<PhotoElementView>()
    private var textObjects = ArrayList<TextElementView>()
    private var stampObjects = ArrayList<StampElementView>()

    private var isDeleteMode = false
    private var isLongTap = false
    private var deleteButton: ObjectDeleteButton? = null

    private var editingPageView: EditingPageView? = null
    private var editingPageViewLayout: FrameLayout? = null
    private var editingPageViewSize: CGSize? = null

    private var dragPageView: PhotoElementView? = null
    private var dropPageView: PhotoElementView? = null

    private var draggingBackgroundView: UIView? = null
    private val draggingBackgroundColor = Color.argb(178, 128, 128, 128)


    private var dragPhotoObjectsIndex: Int? = null
    private var dropPhotoObjectsIndex: Int? = null

    fun addRecogPaging(view: UIImageView) {
        // 右送りのスワイプを定義
        var recogSwipeRightSide = UISwipeGestureRecognizer()
        // A rightward swipe goes to the next page and a leftward swipe to the previous one.
        recogSwipeRightSide.setDirection(UISwipeGestureRecognizer.SwipeDirection.right)
        addTarget(recogSwipeRightSide, this) {
            transitToNextPage()
        }
        view.addGestureRecognizer(recogSwipeRightSide)

        // 左送りのスワイプを定義
        val recogSwipeLeftSide = UISwipeGestureRecognizer()
        recogSwipeLeftSide.setDirection(UISwipeGestureRecognizer.SwipeDirection.left)
        addTarget(recogSwipeLeftSide, this) {
            transitToPrevPage()
        }
        view.addGestureRecognizer(recogSwipeLeftSide)
    }

    fun setPageObjects(spreadIndex: Int) {
        val scaling = editingPageView!!.frame.size

        // All three lists come from the same spread, scaled to the current editing frame size.
        // This must run before createNextPageData, which reads these lists.
        photoObjects = (MyApp.photoBookData!!.bodySpreadPages[spreadIndex] as BodySpreadPageElement).getPhotoElementsWithScaling(scaling)
        textObjects = (MyApp.photoBookData!!.bodySpreadPages[spreadIndex] as BodySpreadPageElement).getTextElementsWithScaling(scaling)
        stampObjects = (MyApp.photoBookData!!.bodySpreadPages[spreadIndex] as BodySpreadPageElement).getStampElementsWithScaling(scaling)
    }

    // ページデータを作成
    fun createNextPageData(): EditingPageView {
        val nextView =
            EditingPageView(
                this,
                editingPageViewLayout!!,
                editingPageView!!.frame,
                editingPageView!!.pageSize,
                false)

        // 【スタンプ】を表示するレイヤーに対してジェスチャを付与
        nextView.addGestureRecognizer(makeRecogStamp())

        // スワイプを定義
        addRecogPaging(nextView)

        // D&D処理
        nextView.setOnDragListener(this)

        // 写真を設定
        photoObjects.forEach { photo ->

            // 背景色を設定
            if (photo.resizedPictureView == null) {
                // Frames without a picture get a placeholder background so the empty slot stays
                // visible.
                photo.setBackgroundResource(R.color.photoFrameBackground)
            }

            // 写真を表示
            nextView.elementLayer.addSubview(photo)
            // D&D イベント設定
            photoElementViewAddDragEvent(photo)
        }

        // 文字を設定
        textObjects.forEach { label ->
            setupGestureRecognizer(label)

            nextView.elementLayer.addSubview(label)
        }

        // スタンプを設定
        stampObjects.forEach { stamp ->
            setupGestureRecognizer(stamp)

            nextView.elementLayer.addSubview(stamp)
        }

        // 背景
        val masterData = MasterImageModel.getBodyBackgroundImage(
            MyApp.photoBookData!!.bodyDesignId,
            MyApp.photoBookData!!.sizeCode,
            editingPageViewSize!!
        )
        masterData?.let { bitmap ->

            nextView.setImageBitmap(
                Common.resize(
                    bitmap,
                    editingPageViewSize!!.width,
                    editingPageViewSize!!.height)
            )
            // The source bitmap is not used again after resizing, so it is released here.
            bitmap.recycle()
        }

        // D&D時の背景
        draggingBackgroundView = UIView(this)
        draggingBackgroundView!!.id = View.generateViewId()
        draggingBackgroundView!!.setBackgroundColor(draggingBackgroundColor)
        draggingBackgroundView!!.visibility = View.INVISIBLE
        val layout =
            FrameLayout.LayoutParams(
                nextView.frame.size.width.toInt(),
                nextView.frame.size.height.toInt()
            )
        draggingBackgroundView!!.layoutParams = layout
        nextView.addSubview(draggingBackgroundView!!)

        return nextView
    }

    // 写真のD&Dイベント設定
    private fun photoElementViewAddDragEvent(photoView: PhotoElementView) {

        // タップを検知
        photoView.setOnTouchListener { view, event ->
            Log.d("D&D", "【D&D】タップされた")

            // An empty frame always consumes its touches. The view's own touch handling then never
            // runs, so the long-click listener never fires for it, and it cannot enter delete mode
            // or be dragged.
            if (photoView.resizedPictureView == null) {
                // タップ時
                if (event.action == MotionEvent.ACTION_UP) {

                    // 編集モード開始
                    photoObjectTapped(photoView, event.x, event.y)
                }

                true

            } else {
                // タップ時
                if (event.action == MotionEvent.ACTION_UP) {

                    // 長押し後は実行させない
                    if (!isLongTap) {

                        if (!isLongTap && isDeleteMode) {

                            // デリートモードを終了
                            finishObjectDeleteMode()

                        } else {
                            // 編集モード開始
                            photoObjectTapped(photoView, event.x, event.y)
                        }

                        return@setOnTouchListener true
                    }
                }

                // Touches are consumed only in delete mode outside a long press. Otherwise false
                // lets the view's normal handling see the events, which is what detects the long
                // press.
                !isLongTap && isDeleteMode
            }
        }

        // 長押しを検知
        photoView.setOnLongClickListener {
            Log.d("D&D", "【D&D】ロングタップされた")
            isLongTap = true

            // A second long press on the photo already targeted by the delete button starts the
            // drag. Any other long press only enters delete mode. The view itself is passed as
            // local state.
            if (isDeleteMode && deleteButton != null && deleteButton!!.targetObject == photoView) {
                // D&D開始！
                it.startDragAndDrop(
                    null,
                    View.DragShadowBuilder(it),
                    it,
                    View.DRAG_FLAG_OPAQUE
                )

            } else {
                // デリートモード開始
                startObjectDeleteMode(photoView)
            }

            true
        }
    }

    /**
     * Drag events are handled on the page view, so event.x and event.y are in page coordinates.
     * They are compared directly with each photo's frame.
     */
    override fun onDrag(v: View?, event: DragEvent?): Boolean {

        when(event!!.action){

            // ドラッグ開始
            DragEvent.ACTION_DRAG_STARTED -> {
                Log.d("D&D", "【D&D】ドラッグ開始というイベント")
                Log.d("D&D", "【D&D】event.x: ${event.x}, event.y: ${event.y}")

                // ドラッグ時に背景を変更
                draggingBackgroundView!!.visibility = View.VISIBLE

                //【D&D】
                //開始時に写真オブジェクトがあるか判定
                if (dragPhotoObjectsIndex == null) {
                    // 写真オブジェクトの範囲内か調べる
                    dragPhotoObjectsIndex = findPhotoObjectsIndex(event.x, event.y)

                    // タップ開始した時の位置から写真View取得
                    if (dragPhotoObjectsIndex != null) {
                        dragPageView = photoObjects[dragPhotoObjectsIndex!!]
                    }
                }
            }

            // ドロップ可能
            DragEvent.ACTION_DRAG_LOCATION -> {
                Log.d("D&D", "【D&D】ドロップ可能というイベント")
                Log.d("D&D", "【D&D】event.x: ${event.x}, event.y: ${event.y}")

                //【D&D】
                //ロケーションイベント時に画像があるかどうかを判定
                dropPhotoObjectsIndex = findPhotoObjectsIndex(event.x, event.y)

                // 写真オブジェクトがない場合は処理しない
                if (dropPhotoObjectsIndex != null) {
                    // 一つ前のドロップ位置を初期化
                    dropPageView?.translationZ = 0.0f

                    // 現在の位置から写真View取得
                    dropPageView = photoObjects[dropPhotoObjectsIndex!!]
                    // ドロップ先ビューを前面表示
                    dropPageView?.translationZ = 100.0f
                }
            }

            // ドロップ
            DragEvent.ACTION_DROP -> {
                Log.d("D&D", "【D&D】ドロップされたというイベント")
                Log.d("D&D", "【D&D】event.x: ${event.x}, event.y: ${event.y}")
                Log.d("D&D", "【D&D】dragIndex: $dragPhotoObjectsIndex, dropIndex: $dropPhotoObjectsIndex")

                // Dropping a photo onto itself gives equal indices and swaps nothing.
                if (dragPhotoObjectsIndex != null &&
                    dropPhotoObjectsIndex != null &&
                    dragPhotoObjectsIndex != dropPhotoObjectsIndex) {

                    // 写真オブジェクト入れ替え
                    photoSwap(dragPhotoObjectsIndex!!, dropPhotoObjectsIndex!!)
                }

                // イベント終了
                dragPhotoObjectsIndex = null
                dropPhotoObjectsIndex = null
                dragPageView = null
                dropPageView?.translationZ = 0.0f
                dropPageView = null

                // デリートモード終了
                finishObjectDeleteMode()
            }

            // ドラッグ終了
            DragEvent.ACTION_DRAG_ENDED -> {
                Log.d("D&D", "【D&D】ドラッグ終了というイベント")

                // ドラッグ終了時に背景を変更
                draggingBackgroundView!!.visibility = View.INVISIBLE
            }

            // ドロップ可能開始
            DragEvent.ACTION_DRAG_ENTERED -> {
                Log.d("D&D", "【D&D】ドロップ可能開始というイベント")
            }

            // ドロップ可能終了
            DragEvent.ACTION_DRAG_EXITED -> {
                Log.d("D&D", "【D&D】ドロップ可能終了というイベント")
            }
            else -> {
            }
        }

        // Returning true for every action, ACTION_DRAG_STARTED included, keeps this listener
        // subscribed for the rest of the drag. Returning false at start would stop the later
        // LOCATION and DROP events from arriving.
        return true
    }

    /**
     * Bounds are inclusive on all four edges. The first photo in list order wins where frames
     * overlap. Null means the point hits no photo.
     */
    private fun findPhotoObjectsIndex(x: Float, y: Float): Int? {

        var index = 0
        photoObjects.forEach { page ->

            if (page.frame.origin.x <= x &&
                x <= page.frame.origin.x + page.frame.width &&
                page.frame.origin.y <= y &&
                y <= page.frame.origin.y + page.frame.height) {

                return index
            }

            index++
        }

        return null
    }

}
