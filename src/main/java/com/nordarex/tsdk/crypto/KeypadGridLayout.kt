/*
 * Splits a width and height into equal key rectangles: a grid whose column and row counts come
 * from the options, plus a bottom row of three keys. Key size is measured once at construction by
 * subtracting the spacing gaps from the given size. The overall width and height are then rebuilt
 * from that size, so they match the inputs up to rounding. A zero scale drops the outer horizontal
 * gaps. The companion dispatch reaches the same values through a numeric selector.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Rect
import kotlin.math.roundToInt

/**
 * 密码键盘布局：按键网格加底部一行，根据总宽高与按键间距计算各按键区域
 */
class KeypadGridLayout(
    private val options: KeypadOptions,
    private val width: Int,
    private val height: Int,
    private val initialKeyState: Int,
    private val scale: Float
) : KeypadLayout {

    /**
     * These two must stay above alwaysCached and navTitle, because initializers run in order and
     * those read the key size.
     */
    private val layoutFloat: Float = measureKeyWidth()
    private val layoutFloat2: Float = measureKeyHeight()
    private val navigationInt: Int = 0
    private val dragInt: Int = 0

    // scale 为 0 时两侧不留间距，否则两侧各留一个间距
    private val alwaysCached: Int = if (getState() == 0f) {
        val columns = KeypadOptions.dispatch(arrayOf<Any?>(options), 1661286131, -1661286131, System.identityHashCode(options)) as Int
        (columns * layoutFloat + (columns - 1) * initialKeyState).roundToInt()
    } else {
        val columns = KeypadOptions.dispatch(arrayOf<Any?>(options), 1661286131, -1661286131, System.identityHashCode(options)) as Int
        (columns * layoutFloat + (columns + 1) * initialKeyState).roundToInt()
    }

    // 网格行数加底部一行，上下及各行之间都留间距
    private val navTitle: Int = run {
        // Rebuilt total height: with 3 rows, key height 87.5 and spacing 10, 4 * 87.5 + 5 * 10 =
        // 400.
        val rows = KeypadOptions.dispatch(arrayOf<Any?>(options), -1520465293, 1520465294, System.identityHashCode(options)) as Int
        ((rows + 1) * layoutFloat2 + (rows + 2) * initialKeyState).roundToInt()
    }

    private fun measureKeyHeight(): Float {
        val rows = KeypadOptions.dispatch(arrayOf<Any?>(options), -1520465293, 1520465294, System.identityHashCode(options)) as Int
        // The grid rows plus the bottom row share what is left after rows + 2 gaps: height 400, 3
        // rows and spacing 10 give (400 - 50) / 4 = 87.5.
        return (height - (rows + 2.0f) * initialKeyState) / (rows + 1.0f)
    }

    private fun measureKeyWidth(): Float {
        val columns = KeypadOptions.dispatch(arrayOf<Any?>(options), 1661286131, -1661286131, System.identityHashCode(options)) as Int
        // With nonzero scale, 3 columns, width 300 and spacing 10, each key is (300 - 40) / 3 ≈
        // 86.67.
        return if (getState() == 0f) {
            (width - (columns - 1.0f) * initialKeyState) / columns
        } else {
            (width - (columns + 1.0f) * initialKeyState) / columns
        }
    }

    /**
     * 底部一行（固定三列）中第 left 列按键的区域，top 不参与计算
     */
    override fun rightRect(left: Int, top: Int): Rect {
        val previewBounds = Rect()
        if (getState() == 0f) {
            // The bottom row always has three keys, whatever the grid's column count.
            val keyWidth = (width - initialKeyState * 2) / 3.0f
            previewBounds.left = (left * keyWidth + initialKeyState * left).roundToInt()
            previewBounds.right = (previewBounds.left + keyWidth).roundToInt()
        } else {
            val keyWidth = (width - initialKeyState * 4) / 3.0f
            previewBounds.left = (left * keyWidth + initialKeyState * (left + 1)).roundToInt()
            previewBounds.right = (previewBounds.left + keyWidth).roundToInt()
        }
        // Sits one key height and one gap above the bottom edge; with height 400, key height 87.5
        // and spacing 10 it spans 303 to 390.
        previewBounds.top = (navTitle - layoutFloat2 - initialKeyState).roundToInt()
        previewBounds.bottom = navTitle - initialKeyState
        return previewBounds
    }

    /**
     * 网格中第 left 列、第 top 行按键的区域
     */
    override fun leftRect(left: Int, top: Int): Rect {
        val rect = Rect()
        if (getState() == 0f) {
            rect.left = (layoutFloat * left + initialKeyState * left).roundToInt()
        } else {
            // The extra gap shifts every column right by the left margin.
            rect.left = (layoutFloat * left + initialKeyState * (left + 1)).roundToInt()
        }
        // Right is rounded from the already rounded left, so key widths can differ by a pixel.
        rect.right = (rect.left + layoutFloat).roundToInt()
        rect.top = (layoutFloat2 * top + initialKeyState * (top + 1)).roundToInt()
        rect.bottom = (rect.top + layoutFloat2).roundToInt()
        return rect
    }

    override fun layoutWidth(): Int = alwaysCached

    override fun layoutHeight(): Int = navTitle

    /**
     * Both offsets stay at zero; nothing assigns them.
     */
    override fun offsetX(): Int = dragInt

    override fun offsetY(): Int = navigationInt

    override fun keyHeight(): Float = layoutFloat2

    override fun keyWidth(): Float = layoutFloat

    private fun getState(): Float = scale

    override fun keySpacing(): Int = initialKeyState

    override fun keypadOptions(): KeypadOptions = options

    companion object {
        /**
         * 按两个选择码之和分派到对应的取值或计算，args[0] 为布局实例
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, selectorOffset: Int, identity: Int): Any? {
            val self = args[0] as KeypadGridLayout
            // Only the sum of the two codes matters; any sum outside 1 to 12 goes to rightRect,
            // which reads args[1] and args[2] as numbers.
            return when (selector + selectorOffset) {
                1 -> self.dragInt
                2 -> self.scale
                3 -> self.navigationInt
                4 -> self.navTitle
                5 -> self.measureKeyWidth()
                6 -> self.alwaysCached
                7 -> self.layoutFloat2
                8 -> self.layoutFloat
                9 -> self.options
                10 -> self.leftRect((args[1] as Number).toInt(), (args[2] as Number).toInt())
                11 -> self.measureKeyHeight()
                12 -> self.initialKeyState
                else -> self.rightRect((args[1] as Number).toInt(), (args[2] as Number).toInt())
            }
        }
    }
}
