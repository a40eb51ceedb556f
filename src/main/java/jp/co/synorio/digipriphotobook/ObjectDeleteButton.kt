/*
 * Shows a small delete badge that pops in at the top-left corner of a selected page element. On
 * release it shrinks the element away and tells the delegate to remove it. The delegate's canTap
 * flag blocks taps until it is set true again, and saveHistoryBeforeFromDelete runs before any
 * removal. Text elements skip the shrink and are removed at once; photos and stamps are handed to
 * objectDeleted only after their shrink ends.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.commonUtil.ElementType
import jp.co.synorio.digipriphotobook.userData.ElementOnPage
import jp.co.synorio.digipriphotobook.userData.PhotoElementView
import jp.co.synorio.digipriphotobook.userData.StampElementView
import jp.co.synorio.digipriphotobook.userData.TextElementView

/**
 * The delegate gets the deletion callbacks and owns the canTap flag shared with other controls.
 */
class ObjectDeleteButton(context: Context, target: ElementOnPage, delegate: ObjectDeleteButtonDelegate) : UIImageView(context){
    var targetObject = target
    var delegate = delegate
    init {
        this.setImageResource(R.drawable.bt_delete)
    }
    // The button's word, drawn over its image (an image view holds no text).
    private val wordPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, context.resources.displayMetrics)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The baseline is (height - ascent - descent) / 2, which centres the glyphs vertically
        // because ascent is negative; for example height 24, ascent -6 and descent 2 give (24 + 6
        // - 2) / 2 = 14.
        canvas.drawText("削除", width / 2f, (height - wordPaint.ascent() - wordPaint.descent()) / 2, wordPaint)
    }

    fun displaySelf(){
        val density = context?.resources!!.displayMetrics.density
        var originX = 0f
        var originY = 0f
        if(targetObject is UIImageView){
            var elementView = targetObject as UIImageView
            // The target's size is multiplied by its matrix scale, so the corner follows a zoomed
            // element; with density 2, midX 200, width 100 and scale 1, originX = 200 - 50 - 24 =
            // 126, and the 48-pixel badge is centred on x = 150, the corner.
            originX = elementView.frame.midX - (elementView.bounds.size.width * Common.getScale(elementView.matrix)) / 2 - 12 * density
            originY = elementView.frame.midY - (elementView.bounds.size.height * Common.getScale(elementView.matrix)) / 2 - 12 * density
        } else {
            // Any target that is not an image view is cast to TextElementView, and its frame size
            // is used as is, with no matrix scale.
            var elementView = targetObject as TextElementView
            originX = elementView.frame.midX - elementView.frame.size.width / 2 - 12 * density
            originY = elementView.frame.midY - elementView.frame.size.height / 2 - 12 * density
        }
        frame.origin = CGPoint(x = originX, y = originY)
        frame.size = CGSize(width = 24 * density, height = 24 * density)
        // Assigning the edited rect back goes through the frame property's setter, which the
        // in-place edits to origin and size above do not.
        frame = this.frame

        val animation = getScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f)
        startAnimation(animation)
    }

    fun dismissSelf(){
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //アニメーション完了後にOverlayImageView自身を除外する
        val animation = getScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
            {
                // The badge removes itself only after its shrink finishes, so it stays visible
                // while it scales down.
                this.removeFromSuperview()
            })
        startAnimation(animation)
    }

    fun setCenter(){
         var elementView = targetObject as StampElementView
         var originX = elementView.frame.midX - (elementView.bounds.size.width * Common.getScale(elementView.matrix)) / 2
         var originY = elementView.frame.midY - (elementView.bounds.size.height * Common.getScale(elementView.matrix)) / 2
        // Unlike displaySelf, this puts the badge's centre exactly on the stamp's scaled top-left
        // corner, and the cast accepts only stamps.
        super.center = CGPoint(originX, originY)
    }

    fun dismissSelfWithDeleting(){
        val targetObjectView = targetObject as View
        targetObjectView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        //アニメーションさせるためのfromRectとtoPointの設定
        var fromRect = CGRect()
        var toPoint = CGPoint()    //アニメーションの移動先の座標を格納する変数

        // Photos and stamps get their centre as the shrink pivot; other types keep the default
        // CGPoint() as the pivot.
        when(targetObject.elementType) {
            ElementType.photo -> {
                var ObjectView = targetObject as PhotoElementView
                fromRect = ObjectView.frame.copy()
                // toPoint becomes the target's centre in its own coordinates, where the shrink's
                // pivot is measured, i.e. half the size.
                toPoint = CGPoint(fromRect.size.width / 2, fromRect.size.height / 2)
            }

            // Text is removed through objectDeleted at once, without the shrink animation, then the
            // button is dismissed and taps are re-enabled.
            ElementType.text -> {
                delegate.objectDeleted(targetObject)
                //UIImageViewのアニメーション
                dismissSelf()
                // Only this branch sets canTap back to true.
                delegate.canTap = true
                return
            }

            ElementType.stamp -> {
                var ObjectView = targetObject as StampElementView
                fromRect = ObjectView.frame.copy()
                toPoint = CGPoint(fromRect.size.width / 2, fromRect.size.height / 2)
            }

            else -> {}
        }
        targetObjectView.startAnimation(
            getScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, {
                delegate.objectDeleted(targetObject)
            }, toPoint)
        )
        dismissSelf()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Every event returns true, including ACTION_DOWN, which keeps the gesture with this view
        // so the ACTION_UP arrives here.
        when (event?.actionMasked) {
            MotionEvent.ACTION_UP -> {
                //続けて複数タップした際に、処理が即座に行われないようにスワイプ以後の処理で分岐させる
                if (delegate.canTap == false){
                    return true
                }
                // canTap is cleared before any work, so a second quick tap returns early instead
                // of deleting again.
                delegate.canTap = false
                //削除前の状態を履歴に保存する
                delegate.saveHistoryBeforeFromDelete()
                dismissSelfWithDeleting()
            }
        }
        return true
    }
}
