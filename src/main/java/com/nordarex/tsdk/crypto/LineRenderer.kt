/*
 * Builds an array of lines on a three-by-five grid from a stored decoration target and style.
 * decorate stores both, and createLines passes its work to buildLines. buildLines derives geometry
 * and optional padding from the target and runs the builder once. It then gives the builder ten
 * characters from the style, placed on grid cells, plus three fixed lines.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Canvas

class LineRenderer : Decorator {
    private lateinit var color: DecorationTarget
    private lateinit var mode: DecorationStyle

    /**
     * Must run before createLines, or reading either lateinit field throws.
     */
    override fun decorate(color: DecorationTarget, mode: DecorationStyle) {
        this.mode = mode
        this.color = color
    }

    override fun createLines(context: Context, i0: Int, i1: Int, canvas: Canvas): Array<Line> {
        return buildLines(context, i0, i1, canvas)
    }

    private fun buildLines(context: Context, i0: Int, i1: Int, canvas: Canvas): Array<Line> {
        val size = SizeSpec(3, 5)
        val g = Geometry(size, i0, i1, color.intValue(), color.floatValue())
        // A float value of exactly zero gives no padding; otherwise its corners span columns 0 to
        // 2, rows 0 to 3.
        val paint = if (color.floatValue() == 0f) null else Padding(
            Point(0, 0),
            Point(2, 0),
            Point(0, 3),
            Point(2, 3),
            color.floatValue()
        )
        val algorithm = LineBuilder(context, color, canvas, g, paint)
        algorithm.build()
        // The character source is closed once its characters have been read.
        val list = mode.use { theme ->
            arrayOf(
                CharLine(theme.chars()[0], Point(0, 0)),
                CharLine(theme.chars()[1], Point(1, 0)),
                CharLine(theme.chars()[2], Point(2, 0)),
                CharLine(theme.chars()[3], Point(0, 1)),
                CharLine(theme.chars()[4], Point(1, 1)),
                CharLine(theme.chars()[5], Point(2, 1)),
                CharLine(theme.chars()[6], Point(0, 2)),
                CharLine(theme.chars()[7], Point(1, 2)),
                CharLine(theme.chars()[8], Point(2, 2)),
                CharLine(theme.chars()[9], Point(1, 3)),
                TransitionLine(Point(1, 4)),
                DiagonalLine(Point(2, 3)),
                HorizontalLine(Point(0, 3)),
            )
        }
        return algorithm.build(list)
    }
}
