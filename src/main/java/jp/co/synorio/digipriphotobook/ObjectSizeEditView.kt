/*
 * Shows a resize badge at the bottom-right corner of a selected stamp and changes the stamp's
 * frame as the user drags. displaySelf and setCenter place the badge from the stamp's frame and
 * matrix scale, and dismissSelf shrinks it away. editStart records the stamp's scale, matrices and
 * the badge's centre before a drag, and targetSizeEditing then changes the stamp's width and
 * height.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.graphics.Matrix
import android.view.View

import jp.co.synorio.digipriphotobook.commonUtil.CGPoint
import jp.co.synorio.digipriphotobook.commonUtil.CGRect
import jp.co.synorio.digipriphotobook.commonUtil.CGSize
import jp.co.synorio.digipriphotobook.commonUtil.Common
import jp.co.synorio.digipriphotobook.userData.ElementOnPage
import jp.co.synorio.digipriphotobook.userData.StampElementView

class ObjectSizeEditView(context: Context, target: ElementOnPage, delegate: ObjectDeleteButtonDelegate) : UIImageView(context){
    val minSize = 20f
    val targetObject = target
    var editStartSize = CGSize(0f, 0f)
    var editStartScale = 0f
    var editStartTransferX = 0f
    var editStartTransferY = 0f
    var editStartTransform = Matrix()
    var editStartSelfTransform = Matrix()
    var editStartSelfCenterX = 0f
    var editStartSelfCenterY = 0f

    init {
        this.setImageResource(R.drawable.bt_edit)
    }

    fun displaySelf() {
        val density = context.resources.displayMetrics.density
        var originX = 0f
        var originY = 0f
        //現在はスタンプ(stamp)しか想定していない
        val elementView = targetObject as StampElementView
        // With density 2, midX 200, width 100 and scale 1, originX = 200 + 50 - 24 = 226, so the
        // 48-pixel badge is centred on x = 250, the scaled bottom-right corner.
        originX = elementView.frame.midX + (elementView.bounds.size.width * Common.getScale(elementView.matrix)) / 2 - 12 * density
        originY = elementView.frame.midY + (elementView.bounds.size.height * Common.getScale(elementView.matrix)) / 2 - 12 * density
        frame.origin = CGPoint(x = originX, y = originY)
        frame.size = CGSize(width = 24 * density, height = 24 * density)
        frame = this.frame
        val animation = getScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f)
        startAnimation(animation)
    }

    fun dismissSelf() {
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //アニメーション完了後にOverlayImageView自身を除外する
        val animation = getScaleAnimation(
            1.0f, 0.0f, 1.0f, 0.0f,
            {
                // The badge removes itself only when its shrink animation completes.
                this.removeFromSuperview()
            }
        )
        startAnimation(animation)

    }

    fun setCenter(){
        //現在は、スタンプエレメントのみを想定
        val elementView = targetObject as StampElementView
        val originX = elementView.frame.midX + (elementView.bounds.size.width * Common.getScale(elementView.matrix)) / 2
        val originY = elementView.frame.midY + (elementView.bounds.size.height * Common.getScale(elementView.matrix)) / 2
        // The badge's centre goes exactly on the stamp's scaled bottom-right corner.
        super.center = CGPoint(originX, originY)
    }

    fun editStart() {
        //現在は、スタンプエレメントのみを想定
        val elementView = targetObject as StampElementView
        // The starting size is the frame size times the stamp's scale, taken before any frame
        // change in this drag.
        editStartSize = CGSize(elementView.frame.size.width * elementView.scale, elementView.frame.size.height * elementView.scale)
        editStartTransferX = 0f
        editStartTransferY = 0f
        editStartScale = elementView.scale
        editStartTransform = elementView.matrix
        editStartSelfTransform = this.matrix
        editStartSelfCenterX = center.x
        editStartSelfCenterY = center.y
    }

    fun targetSizeEditing(movePoint: Int) {
        //縦横に同じ量を加えてサイズを変更する
        //現在は、スタンプエレメントのみを想定
        val elementView = targetObject as StampElementView
        // The same amount goes onto both width and height while the origin stays, so the top-left
        // corner is fixed and the aspect ratio shifts; for example 100x50 plus 10 becomes 110x60.
        elementView.frame = CGRect(
            CGPoint(elementView.frame.origin.x, elementView.frame.origin.y),
            CGSize(elementView.frame.width + movePoint, elementView.frame.height + movePoint)
        )
        // The dashed border is redrawn so it follows the new frame.
        elementView.updateDashedBorderLine()
    }
}
