/*
 * Builds a ScrollContainer from three decrypted strings, a Set from SetProvider, a Dependency of
 * DEFAULT type and PRIMARY mode each time the object is invoked. decryptString turns an input text
 * and an offset into a char buffer through DecodeState.prepare. It then rewrites each char after a
 * four-char header using a method found by reflection, and a second reflective method moves
 * DecodeState on. Both methods are looked up once and kept in RuntimeClasses.methodCache under
 * fixed ids, and decodeName supplies the first one's name. The init block must set the key and
 * table first, and the counters it seeds are shared, mod 128, by invoke, subclass and
 * decryptString.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object DefaultContainerFactory : () -> Any {

    /**
     * Byte table read by decodeName; initTable sets it before any decryption can run.
     */
    private var encodedBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Assigned by initKey; decryptString passes it XORed with a constant to DecodeState.prepare,
     * and passes it unchanged to the per-char method.
     */
    private var key: Long = 0L
    /**
     * This and the three counters below stay in 0..127 after every update, since each is a
     * non-negative sum taken % 128.
     */
    private var decryptSequence: Int = 0
    private var decryptCheck: Int = 0
    private var sequenceC: Int = 0
    private var sequenceD: Int = 0

    /**
     * Runs once on first access to the object, so the table and key are set before invoke can
     * reach decryptString.
     */
    init {
        initTable()
        decryptSequence = 0
        decryptCheck = 1
        sequenceC = 0
        sequenceD = 1
        initKey()
        val step = sequenceD + 115
        sequenceC = step % 128
        val parity = step % 2
    }

    /**
     * Returns the container from subclass() unchanged; the counter steps around the call do not
     * feed into the result.
     */
    override fun invoke(): Any {
        val step = sequenceC + 33
        sequenceD = step % 128
        val parity = step % 2
        val container = subclass()
        val nextStep = sequenceC + 41
        sequenceD = nextStep % 128
        val nextParity = nextStep % 2
        return container
    }

    /**
     * Each string comes from decryptString with an empty text and an offset taken from a platform
     * call, and is interned so equal values share one instance.
     */
    fun subclass(): ScrollContainer {
        val size = View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        decryptString("", size, out)
        val first = (out[0] as String).intern()
        val red = Color.red(0)
        val out1 = arrayOfNulls<Any>(1)
        decryptString("", red, out1)
        val second = (out1[0] as String).intern()
        // The arguments are an empty array, two constants and the current time truncated to Int;
        // the cast throws ClassCastException if the result is not a Set.
        val set = SetProvider.provide(arrayOf<Any?>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val dependency = Dependency(DependencyType.DEFAULT, 2)
        val mode = ContainerMode.PRIMARY
        val gid = Process.getGidForName("") + 1
        val out2 = arrayOfNulls<Any>(1)
        decryptString("", gid, out2)
        val third = (out2[0] as String).intern()
        val container = ScrollContainer(first, second, set, dependency, mode, third)
        val step = sequenceD + 67
        sequenceC = step % 128
        val parity = step % 2
        return container
    }

    // Decrypts a string with the key; the plain text is written to out[0].
    private fun decryptString(encrypted: String?, offset: Int, out: Array<Any?>) {
        var step = decryptSequence
        val firstStep = step + 87
        decryptCheck = firstStep % 128
        val firstParity = firstStep % 2
        val chars: CharArray?
        if (encrypted == null) {
            chars = null
        } else {
            step += 121
            decryptCheck = step % 128
            val parity = step % 2
            chars = encrypted.toCharArray()
        }
        val state = DecodeState()
        // prepare yields the working char buffer, whose first four chars act as a header: every
        // later char is XORed with data[pos % 4], so pos 9 mixes with data[1].
        val data = DecodeState.prepare(key xor 0x25344a1df206043bL, chars, offset)
        // Starting at 4 skips the header, and since only data[pos] is written with pos >= 4, the
        // header stays intact for later XORs.
        state.pos = 4
        val loopStep = decryptSequence + 17
        decryptCheck = loopStep % 128
        val loopParity = loopStep % 2
        while (true) {
            val pos = state.pos
            if (pos >= data.size) {
                break
            }
            val roundStep = decryptCheck + 101
            decryptSequence = roundStep % 128
            val roundParity = roundStep % 2
            // shift is the index within the payload, 0 for the first char after the header.
            state.shift = pos - 4
            val shift = state.shift
            val mixed = (data[pos].code xor data[pos % 4].code).toLong()
            // Each decoded char comes from a static call with the mixed value, the payload index
            // and the key, and the call must return a Char.
            val decoded = try {
                // The lookup by id happens once; later iterations and later calls reuse the cached
                // Method.
                var method = RuntimeClasses.methodCache[-45983516]
                if (method == null) {
                    val type = RuntimeClasses.load(
                        35 - View.combineMeasuredStates(0, 0),
                        (54922 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        2693 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    RuntimeClasses.methodCache[-45983516] = method
                }
                (method as Method).invoke(null, mixed, shift.toLong(), key) as Char
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception, so its cause is rethrown, or e itself
                // when there is no cause.
                throw e.cause ?: e
            }
            data[pos] = decoded
            // Nothing else in the loop changes state.pos, so the loop ends only when this call
            // moves pos up to data.size.
            try {
                var method = RuntimeClasses.methodCache[2129558084]
                if (method == null) {
                    method = (RuntimeClasses.load(
                        51 - TextUtils.indexOf("", "", 0, 0),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        92 - (ViewConfiguration.getTouchSlop() shr 8)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    RuntimeClasses.methodCache[2129558084] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Drops the four-char header; prepare must return at least four chars, or the negative
        // length makes this throw.
        out[0] = String(data, 4, data.size - 4)
    }

    // Builds a reflective method name from the byte table; the name is written to out[0].
    private fun decodeName(start: Short, length: Short, seed: Int, out: Array<Any?>) {
        // length must be 0 or less, since a positive value makes size negative and ByteArray
        // throws; with length 0, size is 1 and the single byte is 113 - seed*2, so the table is
        // never read.
        val size = 1 - length * 4
        var value = 113 - seed * 2
        val table = encodedBytes
        var index = start * 4 + 4
        val bytes = ByteArray(size)
        if (table == null) {
            index++
            value = size + -value
        }
        var count = 0
        while (true) {
            val next = count + 1
            bytes[count] = value.toByte()
            if (next == size) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each further byte is the previous value minus the next table byte, reading from
            // index start*4+4 onward.
            val b = table!![index]
            index++
            value += -b
            count = next
        }
    }

    /**
     * Called only from init, before any decryption.
     */
    private fun initKey() {
        key = 8921439146783754419L
    }

    private fun initTable() {
        encodedBytes = byteArrayOf()
        keyOffset = 53
    }
}
