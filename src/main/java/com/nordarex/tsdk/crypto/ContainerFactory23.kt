/*
 * Builds a ContainerDescriptor from three strings recovered by decodeString, a factory set from
 * FactoryRegistry.dispatch, a TransactionFailed built on BinderRegistry.binder, and
 * LabelSource.label. decodeString copies a slice of the shared decodedChars, maps each char
 * through reflectively loaded static methods cached in ReflectionCache.methods, can chain chars
 * under a key, then rotates, reverses and shifts them; decodeChunk builds those methods' names
 * from keyBytes. The counters stateLow/stateHigh and flagLow/flagHigh are mutable object state
 * kept modulo 128, their parity picks branches, and nothing synchronizes them, so results depend
 * on earlier calls.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Usable as a plain function value; invoke just wraps createContainer with counter updates.
 */
internal object ContainerFactory23 : () -> Any {
    private var keySeed = 162
    private var keyBytes: ByteArray? = byteArrayOf()
    private var decodedChars: CharArray? = charArrayOf()
    private var stateLow = 0
    private var stateHigh = 1
    private var flagLow = 0
    private var flagHigh = 1

    init {
        val next = flagHigh + 25
        // At class load flagHigh is 1, so flagLow starts at (1 + 25) % 128 = 26.
        flagLow = next % 128
    }

    override fun invoke(): ContainerDescriptor {
        val entry = flagHigh + 3
        flagLow = entry % 128
        val container = createContainer()
        val exit = flagLow + 65
        flagHigh = exit % 128
        // The container is returned only when exit is odd, otherwise a NullPointerException is
        // thrown. From the start state: flagLow = 4, createContainer sets flagHigh = 35, then exit
        // = 4 + 65 = 69 is odd, so the container is returned and flagHigh becomes 69.
        if (exit % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Decoding runs in a fixed order, and each decodeString call reads and writes the shared
     * counters, so reordering the steps changes later branch choices.
     */
    fun createContainer(): ContainerDescriptor {
        val alpha = ""
        val vc0 = intArrayOf()
        val vba0 = arrayOfNulls<Any>(1)
        decodeString(false, vc0, alpha, vba0)
        // decodeString always stores a String in vba[0] as its last step; the result is interned
        // so equal ids share one instance.
        val vcs0 = vba0[0] as String
        val id = vcs0.intern()

        val beta = ""
        val vc1 = intArrayOf()
        val vba1 = arrayOfNulls<Any>(1)
        decodeString(false, vc1, beta, vba1)
        val vcs1 = vba1[0] as String
        val tabId = vcs1.intern()

        // The current time is truncated to Int before dispatch, and a result that is not a Set
        // fails the cast with ClassCastException.
        val factories = FactoryRegistry.dispatch(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<*>

        val threadPolicy = TransactionFailed(BinderRegistry.binder, 1, 3)

        val label = LabelSource.label

        val gamma = ""
        val vc2 = intArrayOf()
        val vba2 = arrayOfNulls<Any>(1)
        // Only the third string is decoded with reverse set to true.
        decodeString(true, vc2, gamma, vba2)
        val vcs2 = vba2[0] as String
        val triggerRegion = vcs2.intern()

        val container = ContainerDescriptor(id, tabId, factories, threadPolicy, label, triggerRegion)
        val next = flagLow + 31
        flagHigh = next % 128
        // Same parity rule as invoke: an odd next returns the container, an even one throws.
        if (next % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Writes one ISO-8859-1 string of l * 4 + 1 bytes into vba[0]. The first byte is d * 3 + 65
     * truncated to a byte, and each later byte adds keyBytes at the next index, starting from ib +
     * 5. With l = 0 the size is 1, so a single byte is written and keyBytes is never read.
     */
    private fun decodeChunk(ib: Short, l: Int, d: Int, vba: Array<Any?>) {
        var sub44 = ib + 4
        val storage = keyBytes
        val size = l * 4 + 1
        var C = d * 3 + 65

        val arr = ByteArray(size)
        val lm1 = size - 1
        var i = 0

        // With no key storage the start value is offset by ib + 4 instead; any chunk longer than
        // one byte then fails at the storage!! dereference.
        if (storage == null) {
            C += sub44
        }
        while (true) {
            sub44++
            arr[i] = C.toByte()
            if (i == lm1) {
                // Each byte becomes one char with a zero high byte
                vba[0] = String(arr, Charsets.ISO_8859_1)
                return
            }
            // sub44 has already advanced this pass, so each added key byte comes from one index
            // past the previous one.
            i++
            C += storage!![sub44]
        }
    }

    /**
     * Decodes into vba[0]: vc[0] is the start offset in decodedChars, vc[1] the length, vc[2] the
     * amount subtracted per char, vc[3] the rotation and vc[5] a shift count, so vc needs at least
     * four entries.
     */
    private fun decodeString(reverse: Boolean, vc: IntArray, s: String?, vba: Array<Any?>) {
        // The bytes of s select a method per char in the chaining step below; a null s skips
        // chaining entirely.
        val k2 = if (s != null) (s as java.lang.String).getBytes("") else null

        val helper = DecodeState()

        val alpha = vc[0]
        val beta = vc[1]
        val gammaMask = vc[2]
        val delta = vc[3]

        // Map every stored char through a reflectively resolved method; methods are cached by id
        var base = decodedChars
        if (base != null) {
            val next = stateLow + 97
            stateHigh = next % 128
            val mapped = CharArray(base.size)
            for (i in base.indices) {
                val args = arrayOf<Any?>(base[i].code)
                val decoded = try {
                    val cache = ReflectionCache.methods
                    var method = cache[436394827]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (15253 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 423
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(b.toShort(), b1.toInt(), b1.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps thrown errors, so the cause is rethrown when present to
                    // surface the method's own exception.
                    throw e.cause ?: e
                }
                mapped[i] = decoded
            }
            base = mapped
        }

        var roll = CharArray(beta)
        // Takes beta chars starting at alpha; an out-of-range slice throws
        // IndexOutOfBoundsException.
        System.arraycopy(base, alpha, roll, 0, beta)

        // Chain each char with the previous result, choosing the method by the key byte
        if (k2 != null) {
            val blended = CharArray(beta)
            helper.position = 0
            var prev = '\u0000'
            while (true) {
                val idx = helper.position
                if (idx >= beta) {
                    roll = blended
                    break
                }
                val next = stateHigh + 25
                stateLow = next % 128
                // The key value that selects the first method flips with parity: an odd next picks
                // it on a 0 byte, an even next on a 1 byte.
                val pick = if (next % 2 != 0) k2[idx] == 0.toByte() else k2[idx] == 1.toByte()
                if (pick) {
                    val args = arrayOf<Any?>(roll[idx].code, prev.code)
                    val decoded = try {
                        val cache = ReflectionCache.methods
                        var method = cache[927710185]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                34 - ExpandableListView.getPackedPositionGroup(0L),
                                KeyEvent.getDeadChar(0, 0).toChar(),
                                1194 - KeyEvent.keyCodeFromString("")
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), name)
                            method = owner.getMethod(
                                name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    blended[idx] = decoded
                } else {
                    val args = arrayOf<Any?>(roll[idx].code, prev.code)
                    val decoded = try {
                        val cache = ReflectionCache.methods
                        var method = cache[2014389375]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                68 - ImageFormat.getBitsPerPixel(0),
                                (32227 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 934
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(b.toShort(), b1.toInt(), (b1.toInt() or 0x13).toByte().toInt(), name)
                            method = owner.getMethod(
                                name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    blended[idx] = decoded
                }
                // The just-produced char is fed into the next position, so each output depends on
                // all earlier ones.
                prev = blended[helper.position]
                // Nothing else in this loop changes helper.position, so the loop ends only once
                // this reflective call moves it to beta.
                try {
                    val args = arrayOf<Any?>(helper, helper)
                    val cache = ReflectionCache.methods
                    var method = cache[625315228]
                    if (method == null) {
                        val realtime = SystemClock.elapsedRealtime()
                        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = (ReflectionCache.loadClass(
                            52 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            42 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Block rotate
        if (delta > 0) {
            val scratch = CharArray(beta)
            System.arraycopy(roll, 0, scratch, 0, beta)
            // Rotates left by delta: with beta = 5, delta = 2 and "abcde", split is 3, "ab" moves
            // to the end and the result is "cdeab".
            val split = beta - delta
            System.arraycopy(scratch, 0, roll, split, delta)
            System.arraycopy(scratch, delta, roll, 0, split)
        }

        // Reverse
        var pos = 0
        if (reverse) {
            val rev = CharArray(beta)
            while (true) {
                helper.position = pos
                pos = helper.position
                if (pos >= beta) {
                    break
                }
                // Fills position pos from the mirror index, so "abc" becomes "cba".
                rev[pos] = roll[beta - pos - 1]
                pos++
            }
            roll = rev
        }

        // Shift every char down by vc[2]
        if (gammaMask > 0) {
            val start = stateHigh + 69
            stateLow = start % 128
            var index = 0
            outer@ while (true) {
                helper.position = index
                while (true) {
                    index = helper.position
                    if (index >= beta) {
                        break@outer
                    }
                    val step = stateHigh + 69
                    stateLow = step % 128
                    // stateHigh does not change in this loop, so the parity is the same for every
                    // char. Only the even branch subtracts vc[2] and advances; the odd branch
                    // shifts the same char right by vc[5] and stays on that index.
                    if (step % 2 == 0) {
                        roll[index] = (roll[index].code - vc[2]).toChar()
                        index++
                        break
                    }
                    roll[index] = (roll[index].code ushr vc[5]).toChar()
                    helper.position = index
                }
            }
        }

        // The finished chars become the single result that callers cast to String.
        vba[0] = String(roll)
    }
}
