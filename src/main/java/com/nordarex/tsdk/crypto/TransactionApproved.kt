/*
 * Implements OutcomeScreen for an approved outcome, where outcomeType, createDisplay and
 * getContext all go through buildResult with fixed key pairs and cast whatever it returns.
 * buildResult either returns the stored type, reads the context, or asks OutcomeDisplayFactory for
 * a display. When it builds a display, it passes the factory an IntConverter bound to this screen.
 * The converter's invoke goes through dispatch to convertValue. That method resolves a static
 * (Context, Int) method by reflection, caches it in ReflectionCache, and calls it with the
 * screen's context. Each companion keeps two counters mod 128, shared by every instance, that each
 * step moves forward by fixed offsets.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

/**
 * Holds the constructor context; it is read only through buildResult's context branch, via
 * readContext.
 */
class TransactionApproved(
    private val context: Context
) : OutcomeScreen {
    /**
     * Returned unchanged by buildResult's type branch.
     */
    private val type: OutcomeType = OutcomeType.APPROVED

    /**
     * Uses the identity hash as salt; the cast relies on this key pair reaching the branch that
     * returns type.
     */
    override fun outcomeType(): OutcomeType =
        buildResult(arrayOf<Any?>(this), 780420737, -780420737, System.identityHashCode(this)) as OutcomeType

    /**
     * One-argument function handed to the display factory; it turns a numeric input into an Int by
     * the reflective call, using the owning screen's context.
     */
    private class IntConverter internal constructor(
        private val approved: TransactionApproved
    ) : Lambda<Any?>(1), (Any?) -> Any? {

        /**
         * Boxed entry: dispatch unboxes the argument as a Number, so a non-numeric value fails
         * with ClassCastException.
         */
        override fun invoke(p1: Any?): Any? =
            dispatch(arrayOf(this, p1), 1614202315, -1614202315, System.identityHashCode(this))

        /**
         * Typed entry using the same key pair that dispatch's unboxing branch re-enters with; the
         * value itself is the salt.
         */
        private fun convert(value: Int): Int =
            dispatch(arrayOf<Any?>(this, value), -382559685, 382559686, value) as Int

        companion object {
            /**
             * Delta table read by decodeString, and byte 10 is its seed; it is assigned only in
             * initTables.
             */
            private var encodedBytes: ByteArray? = null
            private var stringSeed: Int = 0

            // Rolling state updated on every dispatch; selects between equivalent paths.
            private var evenCount: Int = 0
            private var oddCount: Int = 0

            /**
             * Runs once when the companion is first loaded, before any dispatch, so counters start
             * at even 0 and odd 1.
             */
            init {
                initTables()
                evenCount = 0
                oddCount = 1
            }

            // Routes to the typed conversion or to the boxing bridge depending on the two keys.
            fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
                val notSecond = second.inv()
                val result: Any?
                if (first * 1649 + second * 825 + (first or notSecond) * -824 + (second or first) * -1648 +
                    (first.inv() or notSecond) * 824 != 1
                ) {
                    val converter = args[0] as IntConverter
                    val value = args[1]
                    val step = evenCount
                    val low = step and 0x27
                    // The bit mix equals step + 0x27, so oddCount becomes (evenCount + 39) % 128;
                    // evenCount 0 gives 39.
                    oddCount = (low - ((step xor 0x27) or low).inv() - 1) % 128
                    val intValue = (value as Number).toInt()
                    result = dispatch(arrayOf<Any?>(converter, intValue), -382559685, 382559686, intValue) as Int?
                    val step2 = evenCount
                    val low2 = step2 and 0x15
                    val mixed = (step2 xor 0x15) or low2
                    // Equals evenCount + 21 mod 128; it runs after the nested call, so it sees
                    // evenCount as convertValue left it.
                    oddCount = ((low2 and mixed) + (mixed or low2)) % 128
                } else {
                    result = convertValue(args)
                }
                return result
            }

            // Resolves the target method reflectively (cached) and applies it to the context and value.
            private fun convertValue(args: Array<Any?>): Any? {
                val converter = args[0] as IntConverter
                val value = (args[1] as Number).toInt()
                val step = oddCount
                // (a and c) + (a or c) equals a + c, so sum is oddCount + 123; oddCount 1 gives
                // sum 124, evenCount 124, flag 0, and the first branch runs.
                val sum = (step and 0x7c) + (step or 0x7c) - 1
                evenCount = sum % 128
                val flag = if (sum % 2 != 0) 1 else 0
                val approved = converter.approved
                val result: Int
                if (flag != 1) {
                    // Fetches the context through buildResult's context keys rather than the
                    // private field.
                    val context = TransactionApproved.buildResult(
                        arrayOf<Any?>(approved),
                        479997217, -479997216, System.currentTimeMillis().toInt()
                    ) as Context
                    result = try {
                        // Slots follow the (Context, Int) signature looked up below; invoke gets a
                        // null receiver, so the method must be static.
                        val callArgs = arrayOfNulls<Any>(2)
                        callArgs[1] = value
                        callArgs[0] = context
                        val cache = ReflectionCache.methods
                        // The fixed key is shared by both branches, so whichever runs first fills
                        // the entry and all later calls skip class loading and lookup.
                        var method = cache.get(-1693616715)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val offset = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 45
                            val key = (43183 - TextUtils.indexOf("", '0')).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            // The three loadClass arguments are computed from platform
                            // configuration values; the result is cast to Class.
                            val owner = ReflectionCache.loadClass(
                                offset, key,
                                1107 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                            ) as Class<*>
                            val seed = encodedBytes!![10]
                            val decoded = arrayOfNulls<Any>(1)
                            decodeString(seed, seed.toShort(), seed, decoded)
                            // The name comes from decodeString; getMethod throws
                            // NoSuchMethodException when absent, and the catch below rethrows it.
                            method = owner.getMethod(decoded[0] as String, Context::class.java, Int::class.java)
                            cache.put(-1693616715, method)
                        }
                        (method as Method).invoke(null, *callArgs) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exceptions in
                        // InvocationTargetException, so rethrowing the cause surfaces the
                        // original; exceptions without a cause propagate unchanged.
                        throw e.cause ?: e
                    }
                } else {
                    val context = TransactionApproved.buildResult(
                        arrayOf<Any?>(approved),
                        479997217, -479997216, System.currentTimeMillis().toInt()
                    ) as Context
                    result = try {
                        val callArgs = arrayOfNulls<Any>(2)
                        callArgs[1] = value
                        callArgs[0] = context
                        val cache = ReflectionCache.methods
                        var method = cache.get(-1693616715)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            // Same cached lookup as the first branch, with loadClass arguments
                            // taken from other platform values.
                            val owner = ReflectionCache.loadClass(
                                47 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                (MotionEvent.axisFromString("") + 43185).toChar(),
                                1106 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            ) as Class<*>
                            val seed = encodedBytes!![10]
                            val decoded = arrayOfNulls<Any>(1)
                            decodeString(seed, seed.toShort(), seed, decoded)
                            method = owner.getMethod(decoded[0] as String, Context::class.java, Int::class.java)
                            cache.put(-1693616715, method)
                        }
                        (method as Method).invoke(null, *callArgs) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val trap = 13 / 0
                }
                val step2 = oddCount
                val low2 = step2 and 0x63
                val high2 = step2 or 0x63
                // Equals oddCount + 0x63, so evenCount becomes (oddCount + 99) % 128 before the
                // converted Int is returned.
                evenCount = ((low2 xor high2) + ((high2 and low2) shl 1)) % 128
                return result
            }

            /**
             * Builds a string of third*2 + 17 chars. The first char is 115 - first*4, and each
             * later char adds the table byte at a running index, starting at second*4 + 4, then
             * subtracts 5.
             */
            private fun decodeString(first: Byte, second: Short, third: Byte, out: Array<Any?>) {
                val length = third * 2 + 17
                var current = 115 - first * 4
                var index = second * 4 + 4
                val table = encodedBytes
                val bytes = ByteArray(length)
                val last = length - 1
                var position: Int
                if (table == null) {
                    val start = last + index
                    index++
                    current = start - 5
                    position = 0
                } else {
                    position = 0
                }
                // Writes a byte and stops when position reaches last, so the table is read length
                // - 1 times.
                while (true) {
                    bytes[position] = current.toByte()
                    val next = position + 1
                    if (position == last) {
                        // Masking with 0xff maps each byte to a char in 0..255, never a negative
                        // code.
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    val delta = table!![index]
                    index++
                    current = current + delta - 5
                    position = next
                }
            }

            /**
             * Called only from the companion initializer.
             */
            private fun initTables() {
                encodedBytes = byteArrayOf()
                stringSeed = 94
            }
        }
    }

    /**
     * Each call yields a new display from the factory, paired with a new IntConverter.
     */
    override fun createDisplay(): OutcomeDisplay =
        buildResult(arrayOf<Any?>(this), -823855283, 823855285, System.identityHashCode(this)) as OutcomeDisplay

    companion object {
        // Rolling state updated on every dispatch; selects between equivalent paths.
        private var evenState: Int = 0
        private var oddState: Int = 1

        /**
         * Static so IntConverter can obtain the private context; the current time serves as salt.
         */
        @JvmStatic
        fun getContext(approved: TransactionApproved): Context =
            buildResult(arrayOf<Any?>(approved), 479997217, -479997216, System.currentTimeMillis().toInt()) as Context

        private fun readContext(args: Array<Any?>): Any? {
            val approved = args[0] as TransactionApproved
            val step = oddState
            val low = step and 0x75
            // Simplifies to oddState + 0x75; oddState 1 gives 118, which is even, so flag is 1 and
            // the context is returned, while an odd sum throws.
            val sum = (((step xor 0x75) or low) shl 1) - ((step or 0x75) and low.inv())
            evenState = sum % 128
            val flag = if (sum % 2 != 0) 57 else 1
            val context = approved.context
            if (flag != 57) {
                System.currentTimeMillis()
                System.currentTimeMillis()
                return context
            }
            throw NullPointerException()
        }

        // Selects the context, the display or the outcome type depending on the two keys.
        @JvmStatic
        fun buildResult(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            val notSalt = salt.inv()
            val notFirst = first.inv()
            val notSecond = second.inv()
            val notFirstOrSecond = notFirst or notSecond
            val notSaltOrSecond = notSalt or notSecond
            // Mixes keys and salt into a selector: 1 reads the context, 2 creates a display, and
            // any other value returns the type.
            val selector = first * 193 + second * 193 + ((notFirst or second).inv() or notSalt) * -192 +
                (notSaltOrSecond.inv() or notFirstOrSecond.inv()) * -384 +
                ((first or second or salt).inv() or
                    ((notSaltOrSecond or first).inv() or (notFirstOrSecond or salt).inv())) * 192
            val result: Any?
            if (selector != 1) {
                if (selector != 2) {
                    val approved = args[0] as TransactionApproved
                    val step = evenState
                    val doubled = (step or 0x13) shl 1
                    val negated = -((step.inv() and 0x13) or (step and 0x13.inv()))
                    val sum = (doubled xor negated) + ((negated and doubled) shl 1)
                    val next = sum % 128
                    oddState = next
                    result = approved.type
                    val sum2 = (next xor 0x47) + ((next and 0x47) shl 1)
                    evenState = sum2 % 128
                } else {
                    val approved = args[0] as TransactionApproved
                    // Gives the factory the screen and a converter bound to it, which the display
                    // can invoke.
                    result = OutcomeDisplayFactory.create(
                        arrayOf<Any?>(approved, IntConverter(approved)),
                        321076396, -321076395, System.currentTimeMillis().toInt()
                    ) as OutcomeDisplay
                    val step = evenState
                    val low = step and 7
                    val doubled = ((step xor 7) or low) shl 1
                    val negated = -((step or 7) and low.inv())
                    // Simplifies to evenState + 7, so oddState becomes (evenState + 7) % 128.
                    oddState = (((doubled or negated) shl 1) - (negated xor doubled)) % 128
                }
            } else {
                result = readContext(args)
            }
            return result
        }
    }
}
