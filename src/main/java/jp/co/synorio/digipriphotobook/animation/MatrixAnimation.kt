package jp.co.synorio.digipriphotobook.animation

import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * Moves a view's drawing from the start matrix to the end matrix, value by value.
 */
class MatrixAnimation(private val start: Matrix, private val end: Matrix) : Animation() {

    private val startValues = FloatArray(9)
    private val endValues = FloatArray(9)

    init {
        start.getValues(startValues)
        end.getValues(endValues)
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val values = FloatArray(9) { startValues[it] + (endValues[it] - startValues[it]) * interpolatedTime }
        t.matrix.setValues(values)
    }
}
