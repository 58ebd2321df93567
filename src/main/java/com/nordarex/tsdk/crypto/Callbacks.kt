/*
 * Routes every entry point through one dispatch method that picks a branch from label + cookie, so
 * each report or notify call lands on a fixed numbered route. Many routes only advance two shared
 * values, counter and marker, and some call dispatch again to chain into another route. Several
 * handlers throw NullPointerException or ArithmeticException depending on the parity of a freshly
 * updated value, so the order of earlier calls decides whether a later call returns or throws.
 * Only route 9 reaches a caller's lambda, passing onY a code, the issue's description and an
 * error.
 */
package com.nordarex.tsdk.crypto

/**
 * Each instance only supplies its two lambdas; all routing state lives in the companion and is
 * shared by every instance.
 */
class Callbacks(
    private val onFocusChange: (Line?, String?, Throwable?) -> Unit,
    private val onY: (Int, String?, Throwable?) -> Unit,
) {
    /**
     * -577061710 + 577061719 = 9, so this reaches handleDivider; code rides along as current. From
     * a fresh state (marker 0) handleDivider computes 0 + 29 = 29, which is odd, so onY is
     * reached.
     */
    fun notifyWith(code: Int, issue: Issue?, error: Throwable?) {
        dispatch(arrayOf<Any?>(this, code, issue, error), -577061710, 577061719, code)
    }

    companion object {
        /**
         * counter starts at 1 and marker at 0; every update adds a positive constant to a value in
         * 0..127 and takes % 128, so both stay in 0..127 and their parity drives the
         * throw-or-return choices below.
         */
        private var counter: Int = 1
        private var marker: Int = 0

        /**
         * Sums to 4: advances counter, then chains into route 2.
         */
        @JvmStatic
        fun reportFocus(message: String?) {
            dispatch(arrayOf<Any?>(message), -550134078, 550134082, System.currentTimeMillis().toInt())
        }

        /**
         * Label and cookie sum to 0, which matches no listed route, so this takes the else branch.
         */
        @JvmStatic
        fun report(message: String?) {
            dispatch(arrayOf<Any?>(message), -1381074643, 1381074643, System.currentTimeMillis().toInt())
        }

        /**
         * Sums to 1.
         */
        private fun reportLayout(message: String) {
            dispatch(arrayOf<Any?>(message), -62507076, 62507077, System.currentTimeMillis().toInt())
        }

        /**
         * Sums to 10, handled by handleDrag.
         */
        @JvmStatic
        fun reportLongClick(message: String) {
            dispatch(arrayOf<Any?>(message), -1178705032, 1178705042, System.currentTimeMillis().toInt())
        }

        /**
         * 957930167 - 957930156 = 11, so this reaches handleTitle.
         */
        @JvmStatic
        fun reportDivider(message: String?) {
            dispatch(arrayOf<Any?>(message), 957930167, -957930156, System.currentTimeMillis().toInt())
        }

        /**
         * Sums to 6.
         */
        private fun reportNav(message: String) {
            dispatch(arrayOf<Any?>(message), 1843370524, -1843370518, System.currentTimeMillis().toInt())
        }

        /**
         * Sums to 2, handled by handleFocusChange.
         */
        private fun reportTitle(message: String) {
            dispatch(arrayOf<Any?>(message), 1003977085, -1003977083, System.currentTimeMillis().toInt())
        }

        /**
         * Sums to 3; route 3 casts the message to String, so it must be non-null.
         */
        @JvmStatic
        fun reportX(message: String) {
            dispatch(arrayOf<Any?>(message), -1293107117, 1293107120, System.currentTimeMillis().toInt())
        }

        /**
         * Sums to 8, handled by handleCompound, which in turn dispatches route 10.
         */
        @JvmStatic
        fun reportDrag(message: String?) {
            dispatch(arrayOf<Any?>(message), -1978549003, 1978549011, System.currentTimeMillis().toInt())
        }

        /**
         * Sums to 5, handled by handleX.
         */
        @JvmStatic
        fun reportY(message: String?) {
            dispatch(arrayOf<Any?>(message), -2022608847, 2022608852, System.currentTimeMillis().toInt())
        }

        // Bits 2 and 4 of the mask replace the issue and the error with null.
        @JvmStatic
        fun notifyWithDefaults(callbacks: Callbacks?, code: Int, issue: Issue?, error: Throwable?, mask: Int) {
            // Sums to 7, so the args go to handleY, which may null the issue or the error and then
            // dispatches route 9 with the first four values.
            dispatch(arrayOf<Any?>(callbacks, code, issue, error, mask), -464542728, 464542735, code)
        }

        private fun handleFocusChange(args: Array<Any?>): Any? {
            val message = args[0] as String
            val sum = counter + 122 - 1
            marker = sum % 128
            val c = counter
            val both = c and 0x35
            val merged = (c xor 0x35) or both
            // 2*(c or k) - (c xor k) equals c + k, so next is counter + 53 and replaces the marker
            // just set from counter + 121. With counter 1 this gives 54, which is even, so the
            // call returns null; with counter 2 it gives 55 and the call throws.
            val next = ((both or merged) shl 1) - (merged xor both)
            marker = next % 128
            if (next % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }

        private fun handleX(args: Array<Any?>): Any? {
            val message = args[0] as String?
            val m = marker
            // Xor plus the doubled and is plain addition, so counter becomes (marker + 119) % 128.
            // Both branches dispatch route 1 first; an odd sum returns null and an even sum
            // throws. With marker 0 the sum is 119, so the call returns null.
            val sum = (m xor 0x77) + ((m and 0x77) shl 1)
            counter = sum % 128
            if (sum % 2 != 0) {
                dispatch(arrayOf<Any?>(message), -62507076, 62507077, System.currentTimeMillis().toInt())
                return null
            }
            dispatch(arrayOf<Any?>(message), -62507076, 62507077, System.currentTimeMillis().toInt())
            throw NullPointerException()
        }

        private fun handleTitle(args: Array<Any?>): Any? {
            val message = args[0] as String?
            val c = counter
            // (c and k) + (c or k) equals c + k, so marker = (counter + 71) % 128. Route 3 runs in
            // both branches before the outcome, so its counter update stands even when the odd
            // case throws.
            val sum = (c and 0x47) + (c or 0x47)
            marker = sum % 128
            if (sum % 2 != 0) {
                dispatch(arrayOf<Any?>(message), -1293107117, 1293107120, System.currentTimeMillis().toInt())
                throw ArithmeticException("/ by zero")
            } else {
                dispatch(arrayOf<Any?>(message), -1293107117, 1293107120, System.currentTimeMillis().toInt())
            }
            return null
        }

        private fun handleCompound(args: Array<Any?>): Any? {
            val message = args[0] as String?
            val m = marker
            val both = m and 0x43
            val either = m or 0x43
            val sum = (both and either) + (either or both)
            counter = sum % 128
            dispatch(arrayOf<Any?>(message), -1178705032, 1178705042, System.currentTimeMillis().toInt())
            val m2 = marker
            val differing = m2 xor 0x65
            val carry = -(-((m2 and 0x65) shl 1))
            // next is m2 + 101; an odd value returns null and an even value throws
            // NullPointerException.
            val next = ((differing or carry) shl 1) - (carry xor differing)
            counter = next % 128
            if (next % 2 != 0) {
                return null
            }
            throw NullPointerException()
        }

        private fun handleDrag(args: Array<Any?>): Any? {
            val message = args[0] as String
            val m = marker
            val sum = (m xor 0x1c) + ((m and 0x1c) shl 1)
            // sum is marker + 28, and adding (sum or -1) = -1 subtracts one, so counter = (marker
            // + 27) % 128. An even result throws before marker changes. With marker 0: 27 is odd,
            // and marker becomes (27 + 91) % 128 = 118.
            val next = (sum and 0.inv()) + (sum or -1)
            counter = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val c = counter
            val differing = c xor 0x5b
            val doubled = ((c and 0x5b) or differing) shl 1
            val negated = -differing
            val after = (doubled and negated) + (doubled or negated)
            marker = after % 128
            return null
        }

        private fun handleY(args: Array<Any?>): Any? {
            val callbacks = args[0] as Callbacks?
            val code = (args[1] as Number).toInt()
            var issue = args[2] as Issue?
            var error = args[3] as Throwable?
            val mask = (args[4] as Number).toInt()
            // m is read once here, so both mask branches derive from the marker at entry even
            // though counter is rewritten several times.
            var m = marker
            val sum = m + 106 - 1
            counter = sum % 128
            // For mask value 2, counter passes through m + 73 and ends at (m + 107) % 128, and the
            // issue is dropped.
            if ((mask and 2) != 0) {
                val doubled = (m or 0x49) shl 1
                val negated = -((m and 0x49.inv()) or (m.inv() and 0x49))
                val next = ((doubled or negated) shl 1) - (doubled xor negated)
                counter = next % 128
                val after = (m xor 0x6b) + ((m and 0x6b) shl 1)
                counter = after % 128
                issue = null
            }
            // Computes m + 33 and throws NullPointerException if it is even, before the error is
            // cleared; otherwise counter becomes (m + 63) % 128. With marker 0: 33 is odd, so
            // error is set to null.
            if ((mask and 4) != 0) {
                val both = m and 0x21
                val doubled = ((m xor 0x21) or both) shl 1
                val negated = -(both.inv() and (m or 0x21))
                val next = (doubled and negated) + (doubled or negated)
                counter = next % 128
                if (next % 2 == 0) {
                    throw NullPointerException()
                }
                m += 64
                val after = m - 1
                counter = after % 128
                error = null
            }
            // handleDivider casts args[0] to a non-null Callbacks, so callbacks must be non-null
            // here. Afterwards marker = (counter + 41) % 128, using the counter that handleDivider
            // left.
            dispatch(arrayOf<Any?>(callbacks, code, issue, error), -577061710, 577061719, code)
            val c = counter
            val both = c and 0x29
            val either = c or 0x29
            val next = (both and either) + (either or both)
            marker = next % 128
            return null
        }

        private fun handleDivider(args: Array<Any?>): Any? {
            val callbacks = args[0] as Callbacks
            val code = (args[1] as Number).toInt()
            val issue = args[2] as Issue?
            val error = args[3] as Throwable?
            val m = marker
            val sum = (m xor 0x1e) + ((m and 0x1e) shl 1)
            // (sum or -1) is -1, so next = -2 + sum + 1 = marker + 29. An even value throws
            // ArithmeticException, and onY is not called on that path.
            val next = ((sum or -1) shl 1) - sum.inv()
            counter = next % 128
            val callback = callbacks.onY
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val text: String?
            if (issue == null) {
                val n = marker + 49
                counter = n % 128
                text = null
            } else {
                text = issue.describe()
                val m2 = marker
                val differing = (m2 and 0x13.inv()) or (m2.inv() and 0x13)
                val carry = (m2 and 0x13) shl 1
                val after = (differing xor carry) + ((carry and differing) shl 1)
                counter = after % 128
            }
            // onY runs on the calling thread; if it throws, the counter update that follows does
            // not happen.
            callback.invoke(code, text, error)
            val m3 = marker
            val both = m3 and 0x71
            val differing = (m3 or 0x71) and both.inv()
            val carry = both shl 1
            // differing + carry sums to marker + 113, so counter ends at (marker + 113) % 128.
            val last = (differing and carry) + (differing or carry)
            counter = last % 128
            return null
        }

        // Routes to a handler by the sum of label and cookie; current does not change the route.
        @JvmStatic
        fun dispatch(args: Array<Any?>, label: Int, cookie: Int, current: Int): Any? {
            // The three masked terms add up to (label and cookie) + (label or cookie) = label +
            // cookie, because current's parts cancel. The selector is therefore 829(a + b) - 828(a
            // + b), with Int wrapping. Every branch leaves result null or throws, so dispatch
            // returns null whenever it returns.
            val notCurrent = current.inv()
            val either = label or cookie
            var result: Any? = null
            when (label * 829 + cookie * 829 +
                ((label.inv() or cookie.inv()).inv() or (notCurrent or label or cookie).inv()) * -828 +
                (either or notCurrent) * -828 + either.inv() * 828) {
                // Route 1: marker = (counter + 95) % 128, then counter = (marker + 55) % 128;
                // message must be a non-null String.
                1 -> {
                    val message = args[0] as String
                    val c = counter
                    val sum = (c and 0x5f) + (c or 0x5f)
                    marker = sum % 128
                    val m = marker
                    val both = m and 0x37
                    val doubled = ((m xor 0x37) or both) shl 1
                    val negated = -((m or 0x37) and both.inv())
                    val next = (doubled and negated) + (negated or doubled)
                    counter = next % 128
                }
                2 -> result = handleFocusChange(args)
                // Route 3: counter is set to marker + 73 and then replaced by marker + 69, both
                // taken from the same unchanged marker.
                3 -> {
                    val message = args[0] as String
                    val m = marker
                    val either3 = m or 0x49
                    val doubled = either3 shl 1
                    val negated = -((m and 0x49).inv() and either3)
                    val next = (doubled xor negated) + ((negated and doubled) shl 1)
                    counter = next % 128
                    val m2 = marker
                    val both = m2 and 0x45
                    val merged = -(-((m2 xor 0x45) or both))
                    val after = (both xor merged) + ((merged and both) shl 1)
                    counter = after % 128
                }
                // Route 4: counter = (marker + 71) % 128, then route 2 runs and may throw. If it
                // returns, counter = (marker + 107) % 128, using the marker that route 2 left.
                4 -> {
                    val message = args[0] as String?
                    val m = marker
                    val either4 = m or 0x47
                    val doubled = either4 shl 1
                    val negated = -((m and 0x47).inv() and either4)
                    val next = (doubled xor negated) + ((negated and doubled) shl 1)
                    counter = next % 128
                    dispatch(arrayOf<Any?>(message), 1003977085, -1003977083, System.currentTimeMillis().toInt())
                    val m2 = marker
                    val both = m2 and 0x6b
                    val after = ((m2 or 0x6b) and both.inv()) - (-(-(both shl 1))).inv() - 1
                    counter = after % 128
                }
                5 -> result = handleX(args)
                // Route 6: marker = (counter + 75) % 128, then counter = (marker + 73) % 128. With
                // counter 1, marker becomes 76 and counter becomes 21.
                6 -> {
                    val message = args[0] as String
                    val c = counter
                    val sum = ((c or 0x4b) shl 1) - (c xor 0x4b)
                    marker = sum % 128
                    val next = marker + 74 - 1
                    counter = next % 128
                }
                7 -> result = handleY(args)
                8 -> result = handleCompound(args)
                9 -> result = handleDivider(args)
                10 -> result = handleDrag(args)
                11 -> result = handleTitle(args)
                else -> {
                    val message = args[0] as String?
                    val c = counter
                    val sum = (c xor 0x53) - ((c and 0x53) shl 1).inv() - 1
                    marker = sum % 128
                    dispatch(arrayOf<Any?>(message), 1843370524, -1843370518, System.currentTimeMillis().toInt())
                    val c2 = counter
                    val next = (c2 xor 0x41) + ((c2 and 0x41) shl 1)
                    marker = next % 128
                }
            }
            return result
        }
    }
}
