/*
 * Shows a message as a Toast on a HostActivity when onResult fires. onResult and showToastOnUi
 * both go through dispatch, whose selector chooses makeToast for 1 and postToast otherwise.
 * makeToast expects the host and message in the array, while postToast expects the action itself.
 * postToast schedules showToastOnUi with runOnUiThread, and that callback re-enters dispatch so
 * that makeToast builds and shows the Toast. The companion counters are shared by all instances.
 */
package com.nordarex.tsdk.crypto

import android.widget.Toast

class ToastAction internal constructor(private val host: HostActivity, private val message: String) : OnResultHandler {

    companion object {
        private var state = 1
        private var nextState = 0

        // Selects the handler from the key arguments.
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            val x = (i.inv() or i1).inv()
            val i1Inv = i1.inv()
            val y = (i1Inv or i).inv()
            return when (i * 399 + i1 * 399 + (x or y or (i1Inv or i2).inv()) * 398 + (i or i1) * -1194 +
                    ((i2.inv() or i1Inv).inv() or x or y) * 398) {
                1 -> makeToast(os)
                else -> postToast(os)
            }
        }

        private fun postToast(os: Array<Any?>): Any? {
            val y = os[0] as ToastAction
            val i = nextState + 33 - 1 - 1
            state = i % 128
            if (i % 2 == 0) {
                val host = y.host
                val message = y.message
                // The Toast work is posted rather than done here, so the caller's thread does not
                // matter. The lambda captures the host and message read from the action.
                host.runOnUiThread { showToastOnUi(host, message) }
                throw ArithmeticException("/ by zero")
            } else {
                val host = y.host
                val message = y.message
                host.runOnUiThread { showToastOnUi(host, message) }
            }
            return null
        }

        private fun makeToast(os: Array<Any?>): Any? {
            val h = os[0] as HostActivity
            val m = os[1] as String
            val i1 = nextState + 41
            state = i1 % 128
            i1 % 2
            // The literal 0 is the duration argument, which is Toast.LENGTH_SHORT.
            Toast.makeText(h, m, 0).show()
            val x = state
            val i3 = ((x xor 0x41) or (x and 0x41)) shl 1
            val i4 = -((x.inv() and 0x41) or (x and (0x41).inv()))
            val s = (i3 and i4) + (i4 or i3)
            nextState = s % 128
            if (s % 2 == 0) {
                return null
            }
            throw ArithmeticException("/ by zero")
        }

        private fun showToastOnUi(host: HostActivity, msg: String) {
            // The host and message are placed at os[0] and os[1], the positions makeToast casts
            // them from.
            dispatch(arrayOf(host, msg), 449388541, -449388540, System.currentTimeMillis().toInt())
        }
    }

    override fun onResult() {
        dispatch(arrayOf(this), -1959150638, 1959150638, System.identityHashCode(this))
    }
}
