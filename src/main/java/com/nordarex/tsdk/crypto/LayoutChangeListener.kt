/*
 * Reports a view's size to a HostActivity once, after the view's next layout pass. onLayoutChange
 * packs the view and its eight bounds into an array. dispatch ignores its keys and always hands
 * that array to handleLayout, which unregisters the listener and then calls onSizeChanged. The
 * companion counters are shared across instances.
 */
package com.nordarex.tsdk.crypto

import android.view.View

class LayoutChangeListener(private val host: HostActivity) : View.OnLayoutChangeListener {

    companion object {
        private var state = 0
        private var nextState = 1

        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            return handleLayout(os)
        }

        // Detaches itself and reports the measured size to the host.
        private fun handleLayout(os: Array<Any?>): Any? {
            val l = os[0] as LayoutChangeListener
            // The eight bound values are cast to Int and then discarded; the size passed on comes
            // from v.width and v.height, not from right - left or bottom - top.
            val v = os[1] as View
            (os[2] as Number).toInt()
            (os[3] as Number).toInt()
            (os[4] as Number).toInt()
            (os[5] as Number).toInt()
            (os[6] as Number).toInt()
            (os[7] as Number).toInt()
            (os[8] as Number).toInt()
            (os[9] as Number).toInt()
            val current = nextState
            val i1 = ((current and (0x73).inv()) or (current.inv() and 0x73)) - (-(-((current and 0x73) shl 1))).inv() - 1
            state = i1 % 128
            i1 % 2
            // Removing the listener before notifying means later layout passes of the same view no
            // longer reach the host through this instance.
            v.removeOnLayoutChangeListener(l)
            l.host.onSizeChanged(v.width, v.height)
            val x = nextState
            val i3 = (x xor 0x49) + ((x and 0x49) shl 1)
            state = i3 % 128
            if (i3 % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
    }

    override fun onLayoutChange(
        view: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        dispatch(arrayOf(this, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom), -791487851, 791487851, left)
    }
}
