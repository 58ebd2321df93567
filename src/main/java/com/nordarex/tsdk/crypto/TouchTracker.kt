package com.nordarex.tsdk.crypto

import android.graphics.Rect
import android.os.SystemClock

/**
 * Accepts touch points that fall inside a rectangle shrunk by an inset on every side,
 * at most once every 30 ms.
 *
 * @property rect Bounding rectangle used for touch validation; emptied by [close].
 * @property callback Listener exposed through [listener].
 * @property y Inset applied to each side of [rect] before a point is tested.
 * @param enabled Whether touches are accepted at all.
 */
class TouchTracker(
    private val rect: Rect,
    private val callback: LineHeight.Listener,
    private val y: Int = 0,
    private var enabled: Boolean = true
) : LineHeight {

    override val listener: LineHeight.Listener
        get() {
            return callback
        }

    val bounds: Rect
        get() = rect

    private var lastTick: Long = 0

    override fun acceptTouch(x: Float, y: Float): Boolean {
        if (!isEnabledFlag()) return false

        // The throttle is consumed before the bounds test.
        if (!tickElapsed()) return false

        // this.y is the inset and y the touch coordinate. The tests are strict: with top 100 and
        // inset 10, y must exceed 110.
        if (
            !(bounds.top + this.y < y && bounds.bottom - this.y > y)
        ) return false

        if (
            !(bounds.left + this.y < x)
        ) return false

        return bounds.right - this.y > x
    }

    private fun tickElapsed(): Boolean {
        // A rejected call leaves lastTick unchanged, so rapid calls cannot keep postponing
        // acceptance.
        if (SystemClock.elapsedRealtime() - lastTick < 30) return false
        lastTick = SystemClock.elapsedRealtime()
        return true
    }

    private fun isEnabledFlag(): Boolean = enabled

    override fun close() {
        // With a non-negative inset, the empty rect fails every bounds test, so later touches are
        // rejected.
        rect.set(Rect())
    }
}
