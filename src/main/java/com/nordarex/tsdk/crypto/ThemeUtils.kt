/*
 * Reads the Android Configuration of a Context to answer two questions: whether night mode is on,
 * and which ScreenSize class the display falls into. Each entry point packs the Context into an
 * array and calls dispatch with two fixed keys and the current time truncated to Int. dispatch
 * turns the keys into a selector and routes to resolveScreenSize, to a branch that wraps
 * isNightModeFlag, or by default to checkNightMode. isNightModeFlag re-enters dispatch with its
 * own keys. The object-level counters state and nextState are updated on every path.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

object ThemeUtils {
    private var state = 1
    private var nextState = 0

    // Selects the handler from the key arguments.
    fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
        val x = i1.inv()
        return when (i * -167 + i1 * -167 + ((i.inv() or x).inv() or (x or i2).inv()) * 336 +
                ((i1 or i).inv() or (i or i2).inv()) * -168 + ((i or i2.inv()).inv() or x) * 168) {
            1 -> resolveScreenSize(os)
            2 -> {
                val c = os[0] as Context
                val current = nextState
                val i5 = (current or 0x5f) shl 1
                val i6 = -((current.inv() and 0x5f) or (current and (0x5f).inv()))
                val i7 = (i5 xor i6) + ((i6 and i5) shl 1)
                state = i7 % 128
                i7 % 2
                val r = isNightModeFlag(c)
                val current1 = state
                val i9 = current1 or 0x2d
                val i10 = i9 shl 1
                val i11 = -((current1 and 0x2d).inv() and i9)
                val i12 = ((i10 or i11) shl 1) - (i11 xor i10)
                nextState = i12 % 128
                i12 % 2
                r
            }
            else -> checkNightMode(os)
        }
    }

    private fun checkNightMode(os: Array<Any?>): Any? {
        val c = os[0] as Context
        val i = state
        val masked = i and 0x25
        val i1 = (((i xor 0x25) or masked) shl 1) - ((i or 0x25) and masked.inv())
        nextState = i1 % 128
        i1 % 2
        // UI_MODE_NIGHT_MASK / UI_MODE_NIGHT_YES
        if ((c.resources.configuration.uiMode and 0x30) == 32) {
            val current = nextState
            val i3 = current and 0x11
            val i4 = ((current or 0x11) and i3.inv()) - (-(-(i3 shl 1))).inv() - 1
            state = i4 % 128
            return if (i4 % 2 != 0) true else false
        }
        // When the night bits hold anything other than 32, including the undefined value 0, this
        // path never returns true.
        val i3 = state + 55
        nextState = i3 % 128
        if (i3 % 2 == 0) {
            return false
        }
        throw NullPointerException()
    }

    private fun resolveScreenSize(os: Array<Any?>): Any? {
        val c = os[0] as Context
        val i = state
        val i1 = i and 0x3f
        val i2 = ((i xor 0x3f) or i1) shl 1
        val i3 = -((i or 0x3f) and i1.inv())
        val i4 = (i2 xor i3) + ((i3 and i2) shl 1)
        nextState = i4 % 128
        // The parity of the updated counter picks the width threshold: 600dp on one branch,
        // 28313dp on the other. For example, a smallestScreenWidthDp of 700 counts as compact only
        // under the second threshold.
        val compact = if (i4 % 2 == 0) {
            c.resources.configuration.smallestScreenWidthDp < 600
        } else {
            c.resources.configuration.smallestScreenWidthDp < 28313
        }
        if (!compact) {
            // A non-compact configuration is split on the current screenWidthDp rather than on
            // smallestScreenWidthDp. For example, 720dp gives MEDIUM and 900dp gives EXPANDED.
            if (c.resources.configuration.screenWidthDp >= 840) {
                val current = nextState
                val i5 = (current and 0x61) + (current or 0x61)
                state = i5 % 128
                if (i5 % 2 != 0) {
                    val expanded = ScreenSize.EXPANDED
                    val i6 = nextState + 2 - 1
                    state = i6 % 128
                    if (i6 % 2 == 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    return expanded
                }
                throw NullPointerException()
            }
            val medium = ScreenSize.MEDIUM
            val current = nextState
            val i5 = (current xor 0x25) + ((current and 0x25) shl 1)
            state = i5 % 128
            if (i5 % 2 != 0) {
                return medium
            }
            throw NullPointerException()
        }
        // COMPACT is returned without any parity check on this path.
        val small = ScreenSize.COMPACT
        val i5 = state + 123 - 1 - 1
        nextState = i5 % 128
        i5 % 2
        return small
    }

    @JvmStatic
    fun isNightMode(context: Context): Boolean {
        // The Boolean cast requires these keys to route to a Boolean-returning handler; a route to
        // resolveScreenSize would fail with ClassCastException.
        return dispatch(arrayOf(context), 1047734347, -1047734345, System.currentTimeMillis().toInt()) as Boolean
    }

    @JvmStatic
    fun screenSize(context: Context): ScreenSize {
        return (dispatch(arrayOf(context), 858743109, -858743108, System.currentTimeMillis().toInt()) as ScreenSize)
    }

    private fun isNightModeFlag(context: Context): Boolean {
        return dispatch(arrayOf(context), -590444890, 590444890, System.currentTimeMillis().toInt()) as Boolean
    }
}
