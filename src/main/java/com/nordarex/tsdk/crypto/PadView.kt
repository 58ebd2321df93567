/*
 * An image view that sends touch handling, security filtering and detach through one static
 * dispatch method, which picks a handler from an integer computed from three key arguments. A
 * touch first goes to the optional TouchCallback. The view then records the press position, and on
 * release it passes the release point to the listener's onMove if the finger moved less than 100
 * pixels. Filtering hands the event to the platform check only when the window-obscured flags are
 * clear; otherwise it calls onPress and rejects the event. Two companion counters are shared by
 * every instance and rewritten mod 128 at each step, and several branches depend on whether they
 * are odd or even.
 */
package com.nordarex.tsdk.crypto

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The callback field is public and nullable; handleTouch calls it only when it is non-null and
 * ignores the Boolean it returns.
 */
@SuppressLint("ViewConstructor")
class PadView(context: Context, @JvmField var callback: TouchCallback?) : AppCompatImageView(context)
{

    /**
     * onPress fires for a filtered touch on an obscured window, onMove fires with the release
     * point of a short tap, and onRelease fires on detach.
     */
    interface Listener
    {
        fun onPress()
        fun onRelease()
        fun onMove(x: Float, y: Float)
    }

    /**
     * Stays null until setPadViewListener is called; each handler that needs it throws
     * UninitializedPropertyAccessException while it is still null.
     */
    private var listener: Listener? = null
    /**
     * Only dispatch case 2 sets this to true; once it is true, handleTouch returns before the
     * callback and before any position tracking.
     */
    private var touchDown = false

    /**
     * The last ACTION_DOWN position, which the ACTION_UP distance check measures from.
     */
    private var downX = 0f
    private var downY = 0f

    init
    {
        // Makes the view resize its bounds to keep the drawable's aspect ratio.
        adjustViewBounds = true
    }

    fun setPadViewListener(padViewListener: Listener)
    {
        // These counters live in the companion, so every PadView updates the same pair.
        counterA = (counterB + 109) % 128
        listener = padViewListener
        counterB = (counterA + 43) % 128
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = com.nordarex.tsdk.crypto.PadView.dispatch(arrayOf<Any?>(this, event), 514695560, -514695559, System.identityHashCode(this)) as Boolean

    override fun onFilterTouchEventForSecurity(event: MotionEvent): Boolean = com.nordarex.tsdk.crypto.PadView.dispatch(arrayOf<Any?>(this, event), 930105378, -930105375, System.identityHashCode(this)) as Boolean

    override fun onDetachedFromWindow() {
        com.nordarex.tsdk.crypto.PadView.dispatch(arrayOf<Any?>(this), -2071173355, 2071173355, System.identityHashCode(this))
    }

    private fun dispatchDown() {
        com.nordarex.tsdk.crypto.PadView.dispatch(arrayOf<Any?>(this), -1544693787, 1544693789, System.identityHashCode(this))
    }

    /**
     * These wrappers let the static companion handlers reach the superclass behaviour, which a
     * companion cannot call directly.
     */
    private fun superOnFilterTouchEventForSecurity(event: MotionEvent): Boolean = super.onFilterTouchEventForSecurity(event)

    private fun superOnDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    companion object
    {
        // Shared parity state; a branch's outcome can depend on the calls made earlier by any
        // instance.
        private var counterA = 1
        private var counterB = 0

        // Selects the handler from the key arguments
        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any? {
            val na = a.inv()
            val nc = c.inv()
            val nb = b.inv()
            val orac = a or nc
            val disc = a * 905 + b * -903 +
                    ((na or c).inv() or (nc or b).inv()) * -1808 +
                    ((orac or b).inv() or (na or nb or c).inv()) * 904 +
                    (orac.inv() or ((b or na).inv() or (c or nb).inv())) * 904
            // Values other than 1, 2 and 3 all fall through to handleDetached.
            return when (disc) {
                1 -> com.nordarex.tsdk.crypto.PadView.handleTouch(args)
                2 -> {
                    (args[0] as com.nordarex.tsdk.crypto.PadView).touchDown = true
                    null
                }
                3 -> com.nordarex.tsdk.crypto.PadView.handleFilterTouch(args)
                else -> com.nordarex.tsdk.crypto.PadView.handleDetached(args)
            }
        }

        private fun handleTouch(args: Array<Any?>): Any? {
            val thiz = args[0] as com.nordarex.tsdk.crypto.PadView
            val event = args[1] as MotionEvent
            counterB = (counterA + 113) % 128
            if (thiz.touchDown) {
                counterA = (counterB + 37) % 128
                val step = counterB + 63
                counterA = step % 128
                // After touchDown is set, an odd step consumes the event and an even step throws.
                if (step % 2 != 0) {
                    return true
                }
                throw NullPointerException()
            }
            val callback = thiz.callback
            if (callback != null) {
                counterB = (counterA + 65) % 128
                // The callback sees every event but cannot veto it, because its result is
                // discarded.
                TouchCallback.dispatch(arrayOf<Any?>(callback, thiz, event), -220548550, 220548550, System.identityHashCode(callback)) as Boolean
                counterA = (counterB + 79) % 128
            } else {
                counterB = (counterA + 45) % 128
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    thiz.downX = event.x
                    thiz.downY = event.y
                    counterB = (counterA + 5) % 128
                }
                MotionEvent.ACTION_UP -> {
                    // The distance is Euclidean: from a press at (0,0), a release at (30,40) gives
                    // 50 and reaches onMove, while a release at (60,80) gives exactly 100 and is
                    // skipped.
                    val dist = sqrt(
                        (event.x - thiz.downX).pow(2) +
                                (event.y - thiz.downY).pow(2)
                    )
                    if (dist < 100f) {
                        val step = counterA + 43
                        counterB = step % 128
                        // An odd step throws here, before the listener is checked.
                        if (step % 2 != 0) {
                            throw NullPointerException()
                        }
                        val listener = thiz.listener
                        if (listener == null) {
                            counterA = (counterB + 55) % 128
                            throw UninitializedPropertyAccessException("")
                        }
                        listener.onMove(event.x, event.y)
                        counterA = (counterB + 83) % 128
                    }
                }
            }
            counterA = (counterB + 39) % 128
            // On this path every event is reported as consumed, whatever its action.
            return true
        }

        private fun handleFilterTouch(args: Array<Any?>): Any? {
            val thiz = args[0] as com.nordarex.tsdk.crypto.PadView
            val event = args[1] as MotionEvent
            counterB = (counterA + 13) % 128
            var obscured = true
            // API 29 adds the partially-obscured flag, so only newer devices check both flags.
            if (Build.VERSION.SDK_INT >= 29) {
                val step = counterB + 65
                counterA = step % 128
                // On an even step the mask is 0, so the outer test passes whatever flags the event
                // has.
                val outerClear = if (step % 2 == 0) (event.flags and 0) == 0
                else (event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED) == 0
                if (outerClear) {
                    val inner = counterB + 69
                    counterA = inner % 128
                    // An odd step tests the partially-obscured flag; an even step tests a
                    // different mask.
                    val innerClear = if (inner % 2 != 0) (event.flags and MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) == 0
                    else (event.flags and 5) == 0
                    if (innerClear) {
                        counterA = (counterB + 63) % 128
                        obscured = false
                    }
                }
                if (obscured) {
                    counterB = (counterA + 73) % 128
                }
            } else if ((event.flags and MotionEvent.FLAG_WINDOW_IS_OBSCURED) == 0) {
                counterA = (counterB + 7) % 128
                obscured = false
            } else {
                counterB = (counterA + 47) % 128
                counterB = (counterA + 49) % 128
            }
            if (!obscured) {
                // A touch that is not obscured takes the platform's own filtering result.
                val result = thiz.superOnFilterTouchEventForSecurity(event)
                counterA = (counterB + 3) % 128
                return result
            }
            val start = counterA
            val step = start + 57
            counterB = step % 128
            val listener = thiz.listener
            // This parity is taken from counterA as it stood before the update, and an odd value
            // throws before the listener is reached.
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            if (listener == null) {
                counterB = (start + 105) % 128
                throw UninitializedPropertyAccessException("")
            }
            listener.onPress()
            counterB = (counterA + 11) % 128
            // Returning false drops the obscured touch after the listener has been told.
            return false
        }

        private fun handleDetached(args: Array<Any?>): Any? {
            val thiz = args[0] as com.nordarex.tsdk.crypto.PadView
            // With counterA at its initial 1, step is 2, which is even, so the code goes on to the
            // listener.
            val step = counterA + 1
            counterB = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val listener = thiz.listener ?: throw UninitializedPropertyAccessException("")
            listener.onRelease()
            // The listener hears onRelease before the superclass detach runs.
            thiz.superOnDetachedFromWindow()
            // Re-enters dispatch with the same keys that dispatchDown uses.
            com.nordarex.tsdk.crypto.PadView.dispatch(
                arrayOf<Any?>(thiz),
                -1544693787,
                1544693789,
                System.identityHashCode(thiz)
            )
            val next = counterA + 111
            counterB = next % 128
            if (next % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
    }
}
