/*
 * Checks in turn that the app holds a permission, that the device reports a system feature, that a
 * default NfcAdapter exists and that it is enabled, and then returns that adapter. Each failed
 * check builds a TerminalException with code 7, 8, 9 or 10, passes it to ErrorReporter.report and
 * throws it. The permission and feature names come from decodeString, which runs each input
 * character through reflectively resolved helpers that share a DecodeCursor. Along the way, the
 * stateA and stateB counters, stepped modulo 128, choose which branch runs.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.nordarex.tsdk.api.errors.TerminalException

import java.lang.reflect.Method

import kotlin.math.sign

object NfcAdapters {
    @JvmStatic
    fun requireNfcAdapter(context: Context): NfcAdapter {
        // From stateA 0 the counter is 39, which is odd, so the second call runs and stateB
        // becomes 39. The two calls differ only in how the seed is computed.
        val counter = stateA + 39
        stateB = counter % 128
        val granted = if (counter % 2 == 0) {
            context.hasPermission(decodeString("", 46049 - View.MeasureSpec.makeMeasureSpec(1, 1)).intern())
        } else {
            context.hasPermission(decodeString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 46049).intern())
        }
        if (!granted) {
            val e = TerminalException(7, null, null)
            ErrorReporter.report(arrayOf<Any?>(e), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw e
        }
        val packageManager = context.packageManager
        if (!packageManager.hasSystemFeature(decodeString("", 45887 - TextUtils.getTrimmedLength("")).intern())) {
            val e = TerminalException(8, null, null)
            ErrorReporter.report(arrayOf<Any?>(e), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw e
        }
        // getDefaultAdapter can return null, so the adapter's presence is checked separately, and
        // only after the feature check has passed.
        val adapter = NfcAdapter.getDefaultAdapter(context)
        if (adapter == null) {
            val e = TerminalException(9, null, null)
            ErrorReporter.report(arrayOf<Any?>(e), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw e
        }
        if (!adapter.isEnabled) {
            val e = TerminalException(10, null, null)
            ErrorReporter.report(arrayOf<Any?>(e), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw e
        }
        // Continuing the first-call trace, hasPermission leaves stateB at 75, so next is 162 and
        // stateA becomes 34; because the sum is even, the adapter is returned.
        val next = stateB + 87
        stateA = next % 128
        if (next % 2 != 0) {
            // integrity trap: this branch always fails
            throw ArithmeticException("/ by zero")
        }
        return adapter
    }

    private fun Context.hasPermission(permission: String): Boolean {
        val checkSelfPermission = checkSelfPermission(permission)
        // checkSelfPermission returns 0 only for a granted permission; any other result reports
        // false without touching the counters.
        if (checkSelfPermission != 0) {
            return false
        }
        // From stateB 39, stateA becomes 102 and next is 203. That odd sum returns true, while an
        // even sum throws NullPointerException instead.
        stateA = (stateB + 63) % 128
        val next = stateA + 101
        stateB = next % 128
        if (next % 2 != 0) {
            return true
        }
        throw NullPointerException()
    }

    // Rebuilds a reflective method name from the byte table.
    private fun decodeName(b: Byte, s: Short, offset: Byte): String {
        // Unlike the version in ExceptionLogger, this running value starts at offset + 97 and adds
        // each further table byte.
        var value = offset + 97
        val table = decodeTable
        // Both callers pass b = 0, so size is 1 and the loop returns after the first write, before
        // any table read. The names they request differ only by the offset.
        val size = 1 - b * 2
        var tableIndex = 3 - s * 4
        val etArr = ByteArray(size)
        val last = size - 1
        if (table == null) value = tableIndex + last
        var written = 0
        while (true) {
            etArr[written] = value.toByte()
            tableIndex++
            if (written == last) {
                return String(CharArray(size) { (etArr[it].toInt() and 0xFF).toChar() })
            }
            written++
            value += table!![tableIndex]
        }
    }

    // Decodes an obfuscated string; each character passes through reflectively resolved helpers.
    private fun decodeString(inputString: String, seed: Int): String {
        val cArr = inputString.toCharArray()

        // The cursor carries the seed and the position and is passed to every helper, in both
        // argument slots.
        val cursor = DecodeCursor()
        cursor.seed = seed

        val length0 = cArr.size
        // dArr keeps one decoded long per input character between the two passes.
        val dArr = LongArray(length0)
        cursor.position = 0
        // This loop never writes cursor.position itself, so it ends only if a helper call moves
        // the position forward.
        while (cursor.position < cArr.size) {
            val index = cursor.position
            val c = cArr[index]
            val longValue = try {
                var method = ReflectionCache.methodCache.get(-948056705)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(((Process.getThreadPriority(0) + 20) shr 6) + 69,
                            (TextUtils.getOffsetBefore("", 0) + 32226).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 934) as Class<*>
                    method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType,
                            Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-948056705, method)
                }
                (method as Method).invoke(null, c.code, cursor, cursor) as Long
            } catch (t: Throwable) {
                // Unwrapping the InvocationTargetException rethrows the helper's own exception, or
                // t itself when it has no cause.
                throw t.cause ?: t
            }
            // keyLong XORed with the fixed mask is the same for every character, and only the low
            // 16 bits survive the later toInt().toChar().
            dArr[index] = longValue xor (keyLong xor 0x34278295192ff578L)
            try {
                var method = ReflectionCache.methodCache.get(-1317872680)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(45 - ExpandableListView.getPackedPositionChild(0L),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 43184).toChar(),
                            1107 - SystemClock.uptimeMillis().sign) as Class<*>
                    method = cls.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-1317872680, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val counter = decodeIndex + 123
            decodeIndexNext = counter % 128
            counter % 2
        }
        val cArr2 = CharArray(length0)
        // The second pass restarts the cursor at 0 and again relies on the helper to move it
        // forward.
        cursor.position = 0
        while (true) {
            val index = cursor.position
            if (index >= cArr.size) {
                return String(cArr2)
            }
            // Both branches write the same character and make the same helper call. An odd counter
            // continues the loop, and an even one throws after the call.
            val counter = decodeIndex + 65
            decodeIndexNext = counter % 128
            if (counter % 2 != 0) {
                cArr2[index] = dArr[index].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache.get(-1317872680)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L) + 47,
                                (43184 - Color.blue(0)).toChar(),
                                1106 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                        method = cls.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1317872680, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            } else {
                cArr2[index] = dArr[index].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache.get(-1317872680)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(46 - (KeyEvent.getMaxKeyCode() shr 16),
                                (SystemClock.uptimeMillis().sign + 43183).toChar(),
                                1106 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
                        method = cls.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1317872680, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // integrity trap: this branch always fails
                throw ArithmeticException("/ by zero")
            }
        }
    }

    private fun init0() {
        this.decodeTable = ByteArray(0)
        this.decodeSeed = 207
    }

    private var decodeTable: ByteArray? = null
    private var decodeSeed = 0
    private var decodeIndex = 0
    private var decodeIndexNext = 1

    private var stateA = 0
    private var stateB = 1
    private var keyLong = -4222689952345773861L

    /**
     * Object initialization follows textual order, so this block runs after the property
     * initializers above. init0 sets the table and seed, and the rest reassigns the declared
     * starting values.
     */
    init {
        init0()
        decodeIndex = 0
        decodeIndexNext = 1

        stateA = 0
        stateB = 1

        keyLong = -4222689952345773861L
    }
}
