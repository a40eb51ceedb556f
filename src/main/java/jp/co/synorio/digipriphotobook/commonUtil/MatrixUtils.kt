/*
 * Computes Android Matrix transforms that keep a transformed photo rectangle covering a shape
 * rectangle. getInscribeMatrix first finds a uniform scale about the anchor and applies it to the
 * photo's transform, then measures the remaining gaps and adds a translation, so the two steps
 * must run in that order. Both steps undo the photo's rotation so edges can be compared as
 * axis-aligned extents: rectTrans builds the corners, applyAffineTransToPoints rotates them and
 * edgePoint takes the minima and maxima. getRot, collisionJudgeValue and getScaledMatrix can also
 * be called on their own.
 */
package jp.co.synorio.digipriphotobook.commonUtil

import android.graphics.Matrix
import kotlin.math.atan2

class MatrixUtils {

    companion object {

        /**
         * Copies all nine values on each call and returns one; indexes follow Android's layout, so
         * 0 and 4 are the scale terms, 1 and 3 the skew terms, and 2 and 5 the translation terms.
         */
        fun Matrix.getValue(index: Int): Float {
            val value = FloatArray(9)
            this.getValues(value)
            return value[index]
        }

        /** 単位行列 */
        val identity: Matrix
            get() {
                // A fresh Matrix on each read, so callers may mutate the result without affecting
                // anyone else.
                return Matrix()
            }

        /**
         * rectにmatrixで変形したrectを内接させるMatrixを得る
         * @param shapeRect 内接する形のRect
         * @param photoRect 内接されるRect
         * @param anchor 内接後の形のOrigin
         * @param trans 内接させたいmatrix
         * @return 求めたmatrix
         */
        fun getInscribeMatrix(
            shapeRect: CGRect,
            photoRect: CGRect,
            anchor: CGPoint,
            trans: Matrix
        ): Matrix {

            // 拡縮の求解
            val scaling = getScaleTrans(shapeRect, photoRect, anchor, trans)
            val finalMatrix = identity
            finalMatrix.postConcat(scaling)

            // 拡縮適用後の変形
            val scaledTrans = Matrix(trans)
            // The scale is post-concatenated onto a copy of trans, leaving the caller's matrix
            // untouched, so the gap measurement sees the photo at its enlarged size; measuring
            // before scaling would give a translation for the wrong size.
            scaledTrans.postConcat(finalMatrix)

            // 移動の求解
            val moving = getMoveTrans(shapeRect, photoRect, anchor, scaledTrans)
            finalMatrix.postConcat(moving)

            return finalMatrix
        }

        /**
         * 外接させるための拡縮行列
         * @param shapeRect 外接する四角形
         * @param photoRect 外接された四角形
         * @param anchor 外接された四角形のアンカー
         * @param trans 外接された四角形の変形
         * @return 求めた拡縮行列
         */
        private fun getScaleTrans(
            shapeRect: CGRect,
            photoRect: CGRect,
            anchor: CGPoint,
            trans: Matrix
        ): Matrix {
            // 変換行列
            val rotation = Matrix()
            // Rotating by the negative angle cancels the photo's rotation, making its transformed
            // rectangle axis-aligned so that width and height can be read from the minima and
            // maxima.
            rotation.setRotate(-getRot(trans))
            // Rectの座標を得る(回転なし)
            var shapeRects = MatrixUtils.rectTrans(shapeRect, anchor, Matrix())
            var photoRects = MatrixUtils.rectTrans(photoRect, anchor, trans)
            // 回転(逆方向)
            shapeRects = MatrixUtils.applyAffineTransToPoints(shapeRects, rotation)
            photoRects = MatrixUtils.applyAffineTransToPoints(photoRects, rotation)
            // 頂点を求める
            val shapeLine = MatrixUtils.edgePoint(shapeRects)
            val photoLine = MatrixUtils.edgePoint(photoRects)
            // 求めた頂点をもとに拡大率を求める
            val shapeRectW = shapeLine[1] - shapeLine[0]
            val photoRectW = photoLine[1] - photoLine[0]
            val shapeRectH = shapeLine[3] - shapeLine[2]
            val photoRectH = photoLine[3] - photoLine[2]

            // The larger ratio makes the photo cover the shape in both directions, and the floor
            // of 1 means it is never shrunk; a 200x150 shape over a 100x100 photo gives max(2,
            // 1.5, 1) = 2.
            val scalingRatio =
                MatrixUtils.max(shapeRectW / photoRectW, shapeRectH / photoRectH, 1f)

            // 行列の生成
            val scale = Matrix()
            scale.setScale(scalingRatio, scalingRatio, anchor.x, anchor.y)
            return scale
        }


        /**
         * 画像の移動を行う行列
         * @param shapeRect 外接する四角形
         * @param photoRect 外接された四角形
         * @param anchor 外接された四角形のアンカー
         * @param trans 外接された四角形の変形
         * @return 求めた移動行列
         */
        private fun getMoveTrans(
            shapeRect: CGRect,
            photoRect: CGRect,
            anchor: CGPoint,
            trans: Matrix
        ): Matrix {
            val valueOfMove = collisionJudgeValue(shapeRect, photoRect, anchor, trans)
            // 右の量 - 左の量、下の量 - 上の量
            val horizontalMove = valueOfMove[2] - valueOfMove[0]
            val verticalMove = valueOfMove[3] - valueOfMove[1]

            val moveMatrix = CGPoint(horizontalMove, verticalMove)

            // 変換行列
            val rotation = Matrix()
            // The move was measured in the unrotated frame, so rotating it by the positive angle
            // turns it back into screen coordinates.
            rotation.setRotate(getRot(trans))
            // 座標変換
            val tmpTrans = MatrixUtils.applyingPoint(moveMatrix, rotation)
            // 行列の生成
            val translation = Matrix()
            translation.postTranslate(tmpTrans.x, tmpTrans.y)
            return translation
        }

        /**
         * 画像がアートパーツ内に収まっているか確認し、矩形内に存在しない時の量を返す
         * 超えている場合はその量、超えていない場合は0
         * @param shapeRect 外接する四角形
         * @param photoRect 外接された四角形
         * @param anchor 外接された四角形のアンカー
         * @param trans 外接された四角形の変形
         * @return 求めた量(左,上,右,下の順)
         */

        fun collisionJudgeValue(
            shapeRect: CGRect,
            photoRect: CGRect,
            anchor: CGPoint,
            trans: Matrix
        ): Array<Float> {
            // 変換行列
            val rotation = Matrix()
            rotation.setRotate(-getRot(trans)) // 逆行列
            var shapeRects =
                MatrixUtils.rectTrans(
                    shapeRect,
                    CGPoint.zero,
                    MatrixUtils.identity
                ) // Rectの座標を得る(回転なし)
            // The shape is taken at identity relative to the zero point, while the photo is taken
            // relative to its own origin under trans; both are then un-rotated by the same angle.
            var photoRects =
                MatrixUtils.rectTrans(photoRect, photoRect.origin, trans) // Rectの座標を得る(回転なし)
            shapeRects = MatrixUtils.applyAffineTransToPoints(shapeRects, rotation) // 回転(逆方向)
            photoRects = MatrixUtils.applyAffineTransToPoints(photoRects, rotation)
            val shapeLine = MatrixUtils.edgePoint(shapeRects)
            val photoLine = MatrixUtils.edgePoint(photoRects)
            // Each value is the gap between the shape and photo edges, clamped at 0: a photo left
            // edge at 10 with the shape's left edge at 0 gives moveLeft 10, while an overhanging
            // photo gives 0.
            val moveLeft = MatrixUtils.max(photoLine[0] - shapeLine[0], 0f)
            val moveTop = MatrixUtils.max(photoLine[2] - shapeLine[2], 0f)
            val moveRight = MatrixUtils.max(shapeLine[1] - photoLine[1], 0f)
            val moveBottom = MatrixUtils.max(shapeLine[3] - photoLine[3], 0f)

            return arrayOf(moveLeft, moveTop, moveRight, moveBottom)
        }

        /**
         * 回転角を求める
         * @param trans 求めたい回転行列
         * @return 求めた回転角(Degree)
         */
        fun getRot(trans: Matrix): Float {
            // atan2 of the skew-Y term over the scale-X term gives the angle of a rotation with
            // uniform scale; a 90-degree rotation has the values 1 and 0, which gives 90.
            return Math.toDegrees(
                atan2(
                    trans.getValue(3).toDouble(),
                    trans.getValue(0).toDouble()
                ).toFloat().toDouble()
            ).toFloat()
        }

        /**
         * max関数
         * @param nums 比較したい値(可変数)
         * @return 最大値
         */
        private fun max(vararg nums: Float): Float {
            // Returns 0 when called with no arguments; every caller here passes at least two
            // values.
            return if (nums.isEmpty()) 0f else nums.max()
        }

        /**
         * Rectにmatrixで変形したときの点を作成する
         * @param rect 変形したいRect(rect.originは0,0を仮定)
         * @param anchor Rectにおけるアンカーポイント
         * @param trans 変形させたい変数
         * @return 変形後のpointのリスト
         */
        private fun rectTrans(rect: CGRect, anchor: CGPoint, trans: Matrix): Array<CGPoint> {
            // Corners are built relative to the anchor in the order top-left, top-right,
            // bottom-left, bottom-right, and trans is applied afterwards.
            val p1 = CGPoint(rect.minX - anchor.x, rect.minY - anchor.y)
            val p2 = CGPoint(rect.maxX - anchor.x, rect.minY - anchor.y)
            val p3 = CGPoint(rect.minX - anchor.x, rect.maxY - anchor.y)
            val p4 = CGPoint(rect.maxX - anchor.x, rect.maxY - anchor.y)
            return arrayOf(
                MatrixUtils.applyingPoint(p1, trans),
                MatrixUtils.applyingPoint(p2, trans),
                MatrixUtils.applyingPoint(p3, trans),
                MatrixUtils.applyingPoint(p4, trans)
            )
        }

        /**
         * アフィン変形を行う
         * @param point 変形させるポイント
         * @param trans 変形行列
         * @return 変形したポイント
         */
        private fun applyingPoint(point: CGPoint, trans: Matrix): CGPoint {
            // Applies only the affine part of the 3x3 matrix, so the perspective row is ignored.
            val x = trans.getValue(0) * point.x + trans.getValue(1) * point.y + trans.getValue(2)
            val y = trans.getValue(3) * point.x + trans.getValue(4) * point.y + trans.getValue(5)
            return CGPoint(x = x, y = y)
        }

        /**
         * Rectの頂点配列に対してAffine変形
         * @param arr Rectの配列
         * @param matrix 変形したい行列
         * @return 変形したRect配列
         */
        private fun applyAffineTransToPoints(arr: Array<CGPoint>, matrix: Matrix): Array<CGPoint> {
            var result = arrayOf<CGPoint>()
            for (element in arr) {
                result += MatrixUtils.applyingPoint(element, matrix)
            }
            return result
        }

        /**
         * Rectに対し上下左右での頂点を求める
         * @param points 求める点
         * @return 求めた点[左,右,上,下]
         */
        private fun edgePoint(points: Array<CGPoint>): Array<Float> {
            // The result order is min X, max X, min Y, max Y, which callers read as left, right,
            // top, bottom; every caller passes the four corners from rectTrans.
            var edges = arrayOf<Float>()
            var x = arrayOf<Float>()
            var y = arrayOf<Float>()
            for (point in points) {
                x += point.x
            }
            edges += x.min()
            edges += x.max()

            for (point in points) {
                y += point.y
            }
            edges += y.min()
            edges += y.max()
            return edges
        }

        /**
         * 行列のスケーリングの適用をし、新しいオブジェクトを返す
         * @param mat スケーリングさせたい行列
         * @param scale スケーリングの値(倍率)
         * @return 行列をスケーリングさせたオブジェクト
         */
        fun getScaledMatrix(mat: Matrix, scale: Float): Matrix {
            val result = Matrix()
            result.set(mat)
            // The scale is about the origin and is applied after mat's own transform; mat is
            // copied first and left unchanged.
            result.postScale(scale, scale)
            return result
        }

    }
}
