package com.nordarex.tsdk.crypto

import android.view.MotionEvent
import android.view.View

/** Sees every touch of a [PadView] before the view handles it. */
interface TouchCallback {
    fun onTouch(view: View, event: MotionEvent): Boolean

    companion object {
        /** args: the callback, the view and the event. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, selectorA: Int, selectorB: Int, salt: Int): Any? =
            (args[0] as TouchCallback).onTouch(args[1] as View, args[2] as MotionEvent)
    }
}
