/*
 * Custom view that fills a trapezoid in the set colour. The right edge is vertical, the bottom
 * spans the full width, and the left edge slants from the bottom-left corner up to a top point
 * that depends on the angle.
 */
package com.welvetix.sdk.plugin.taponphone.util.visa

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.tan

class Trapezoid(context: Context?, attrs: AttributeSet?) : View(context, attrs) {
    private var mAngle = 0.0
    private var mColor = 0
    /**
     * Does not invalidate, so a new angle only appears at the next redraw, for example after
     * setColor.
     */
    fun setAngle(angle: Double) {
        mAngle = angle
    }

    fun setColor(color: Int) {
        mColor = color
        invalidate()
        requestLayout()
    }

    /**
     * A new Path and Paint are built on every draw, so each frame reflects the current size, angle
     * and colour.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val topLeftX = topLeftX()
        val path = Path()
        path.moveTo(width.toFloat(), 0f) // Top right corner
        path.lineTo(topLeftX.toFloat(), 0f) // Top left corner
        path.lineTo(0f, height.toFloat()) // Bottom left corner
        path.lineTo(width.toFloat(), height.toFloat()) // Bottom right corner
        path.lineTo(width.toFloat(), 0f) // Back to top right corner
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = mColor
        paint.style = Paint.Style.FILL
        canvas.drawPath(path, paint)
    }

    /**
     * The angle is measured between the bottom edge and the slanted side, so x = height /
     * tan(angle). For example, height 100 at 45° gives 100, and at 60° gives about 57. Near 90°
     * the result approaches 0, which draws a rectangle. At the default angle of 0 the division
     * gives infinity, which toInt turns into Int.MAX_VALUE.
     */
    private fun topLeftX(): Int {
        val radians = Math.toRadians(mAngle)
        return (height / tan(radians)).toInt()
    }
}
