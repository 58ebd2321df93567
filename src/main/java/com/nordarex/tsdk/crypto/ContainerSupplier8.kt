/*
 * Produces a ScrollContainer whenever the object is called as a function. createContainer gets
 * three strings from decode, interns them, and passes them with a SetFactory set, a Dependencies
 * over Registry.primary and YProvider to the ScrollContainer constructor. decode runs key
 * characters and a mask through static methods that invokeCached finds by reflection, using names
 * built by readName. It then fills a buffer by reading its input from the back. The counter and
 * state fields change on every call, and their parity decides whether some paths return or throw
 * NullPointerException.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds mutable key, flag and counter state shared by every call, so calls from several threads
 * can interleave these updates.
 */
internal object ContainerSupplier8 : () -> ScrollContainer {
    private var keyBytes: ByteArray? = null
    private var keyChars: CharArray? = null
    private var seed = 0; private var mask = 0
    private var flagX = false; private var flagY = false
    private var stateA = 0; private var stateB = 1
    private var counterA = 0; private var counterB = 1
    /**
     * initKeys runs before initState. With counterA at 0, step is 103, which is odd, so
     * construction does not throw and counterB becomes 103.
     */
    init {
        initKeys(); initState()
        val step = counterA + 103
        counterB = step % 128
        if (step % 2 == 0) throw NullPointerException()
    }

    // Returns 1, 0 or -1 depending on the sign of the value.
    private fun sign(v: Float): Int = if (v > 0.0f) 1 else if (v == 0.0f) 0 else -1

    // Looks up a static method through the shared cache and calls it; failures are rethrown unwrapped.
    private fun invokeCached(key: Int, nameOffset: Int, owner: () -> Any?, params: Array<Class<*>?>, vararg args: Any?): Any? {
        // A cache hit skips the class load and the name decoding, so each key must always stand
        // for the same owner, name and parameter types.
        try {
            val cache = ReflectCache.methodCache
            var method = cache[key]
            if (method == null) {
                val ownerClass = owner() as Class<*>
                val name = arrayOfNulls<Any>(1)
                // With start 0, readName builds a one-byte name from the offset.
                readName(0, nameOffset, (-1).toByte(), name)
                method = ownerClass.getMethod(name[0] as String, *params)
                cache[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps a target's exception, so the cause is rethrown and callers see the
            // original exception.
            throw e.cause ?: e
        }
    }

    /**
     * Exactly one of s1, s2 or idx is read, depending on flagX and flagY, and the result is
     * written to out[0].
     */
    private fun decode(s1:String?, s2:String?, idx:IntArray?, pad:Int, out:Array<Any?>) {
        val src = s2?.toByteArray(charset(""))
        val arr = s1?.toCharArray()
        val cursor = DecodeCursor()
        val current = keyChars
        var all = current
        // initState sets keyChars to an empty array, so this loop runs zero times unless keyChars
        // is replaced.
        if (current != null) {
            val mapped = CharArray(current.size)
            for (n in current.indices) {
                mapped[n] = invokeCached(437526885, 3, {
                    ReflectCache.loadClass(View.getDefaultSize(0, 0) + 51,
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 15254).toChar(),
                        424 - (ViewConfiguration.getJumpTapTimeout() shr 16))
                }, arrayOf<Class<*>?>(Int::class.javaPrimitiveType), current[n].code) as Char
            }
            all = mapped
        }
        // k is subtracted from every looked-up character below.
        val k = invokeCached(-1505531103, 0, {
            ReflectCache.loadClass(KeyEvent.getModifierMetaStateMask().toByte() + 43,
                TextUtils.getOffsetAfter("", 0).toChar(), 1152 - TextUtils.getOffsetAfter("", 0))
        }, arrayOf<Class<*>?>(Int::class.javaPrimitiveType), mask) as Int
        // Both flags are set true by initState, so the byte branch at the end is the one taken by
        // default.
        if (!flagX) {
            if (flagY) {
                stateA = (stateB+31+2)%128
                cursor.length = arr!!.size
                val buf = CharArray(cursor.length)
                cursor.index = 0
                // Characters are read in reverse. For a length of 3, index 0 reads arr[2] and
                // index 2 reads arr[0]. Each lookup is shifted down by pad.
                while (true) {
                    val i = cursor.index
                    var l = cursor.length
                    if (i >= l) {
                        out[0] = String(buf)
                        return
                    }
                    l--
                    buf[i] = (all!![arr[l - i].code - pad].code - k).toChar()
                    // Advances the cursor.
                    invokeCached(1644889849, 2, {
                        ReflectCache.loadClass(TextUtils.getTrimmedLength("") + 33,
                            (60900 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                            sign(AudioTrack.getMinVolume()) + 1228)
                    }, arrayOf<Class<*>?>(Any::class.java, Any::class.java), cursor, cursor)
                }
            }
            // In this branch, with flagX and flagY both false, the cursor is advanced directly
            // rather than through a reflected call.
            cursor.length = idx!!.size
            val buf = CharArray(cursor.length)
            cursor.index = 0
            stateB = (stateA+89+2)%128
            while (true) {
                val t = cursor.index
                var l = cursor.length
                if (t >= l) break
                l--
                buf[t] = (all!![idx[l - t] - pad].code - k).toChar()
                cursor.index = t + 1
            }
            out[0] = String(buf)
            return
        }
        // For each character, the parity of stateB + 9 picks one of two branches, and stateA is
        // updated along the way.
        stateB = (stateA + 69) % 128
        cursor.length = src!!.size
        val buf = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val i = cursor.index
            var l = cursor.length
            if (i >= l) {
                out[0] = String(buf)
                return
            }
            val step = stateB + 9
            stateA = step % 128
            if (step % 2 != 0) {
                l--
                buf[i] = (all!![src[l ushr i] * pad].code % k).toChar()
                invokeCached(1644889849, 2, {
                    ReflectCache.loadClass(32 - ExpandableListView.getPackedPositionChild(0L),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 60901).toChar(),
                        sign(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 1228)
                }, arrayOf<Class<*>?>(Any::class.java, Any::class.java), cursor, cursor)
            } else {
                // Reads src in reverse, adds pad to the signed byte, looks that index up in the
                // key characters, and subtracts k.
                l--
                buf[i] = (all!![src[l - i] + pad].code - k).toChar()
                invokeCached(1644889849, 2, {
                    ReflectCache.loadClass(33 - Color.blue(0),
                        (sign(TypedValue.complexToFloat(0)) + 60900).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 1228)
                }, arrayOf<Class<*>?>(Any::class.java, Any::class.java), cursor, cursor)
            }
        }
    }
    /**
     * Returns the container when counterB + 41 is even and throws NullPointerException when it is
     * odd.
     */
    override fun invoke(): ScrollContainer {
        counterB = (counterA+39+2)%128
        val r = createContainer()
        val step = counterB + 41
        counterA = step % 128
        if (step % 2 == 0) return r
        throw NullPointerException()
    }
    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ScrollContainer {
        // ExpandableListView.getPackedPositionGroup(0L) is 0, so pad here is 127. The same holds
        // for the next two decode calls, because the friction sign is 1 and Color.blue(0) is 0.
        val mode = run { val t: Array<Any?> = arrayOf(null); decode(null, "", null, ExpandableListView.getPackedPositionGroup(0L)+127, t); t[0] as String }.intern()
        val endpoint = run { val t: Array<Any?> = arrayOf(null); decode(null, "", null, 128-sign(ViewConfiguration.getScrollFriction()), t); t[0] as String }.intern()
        val container = ScrollContainer(
            mode, endpoint,
            SetFactory.dispatch(arrayOf(), -1500058892, 1500058899, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()) as Set<Nothing>,
            Dependencies(Registry.primary, 1),
            YProvider,
            run { val t: Array<Any?> = arrayOf(null); decode(null, "", null, 127-Color.blue(0), t); t[0] as String }.intern()
        )
        // This parity test is the reverse of the one in invoke: an odd step returns the container.
        val step = counterA + 121
        counterB = step % 128
        if (step % 2 != 0) return container
        throw NullPointerException()
    }

    // Builds a one-byte-per-char (ISO-8859-1) string from the key bytes.
    private fun readName(start: Int, offset: Int, position: Byte, out: Array<Any?>) {
        // The first output byte is 106 minus the offset. Each later byte adds the next table byte
        // to the previous value.
        var value = 106 - offset
        var pos = position + 4
        val table = keyBytes
        // A start of 0 gives one byte, so the loop returns before the table is ever indexed.
        val size = 1 - start * 4
        val bytes = ByteArray(size)
        val n0 = 0
        var n = n0
        // Without a table, the first byte falls back to size plus the adjusted position.
        if (table == null) value = size + pos
        while (true) {
            bytes[n] = value.toByte()
            n++
            pos++
            if (n == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = table!![pos] + value
        }
    }
    /**
     * Sets both flags true, which sends decode down its byte path. It also fixes the mask used to
     * derive k.
     */
    private fun initState() { flagY = true; flagX = true; mask = 1517327132; keyChars = CharArray(0) }
    private fun initKeys() { keyBytes = ByteArray(0); seed = 82 }
}
