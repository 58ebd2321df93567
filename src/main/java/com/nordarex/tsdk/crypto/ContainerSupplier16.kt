/*
 * Supplies a KSetups instance as a zero-argument Kotlin function: invoke delegates to
 * createContainer, which builds three strings through decodeChars, gets an entry set from
 * EntrySource and pairs them with an OwnerSpec and ClickActions.onAction. decodeChars makes text
 * from the stored char table. It maps each char through methods that are looked up by reflection
 * and cached in MethodCache, then slices, chains, rotates, reverses and shifts the result as its
 * int parameters direct. decodeName builds the method names for those lookups from encodedBytes
 * and decodeKey. The counters stateA, stateB, sequenceA and sequenceB are mutable object state
 * that init sets and that each call then steps.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object ContainerSupplier16 : Lambda<KSetups>(0), Function0<KSetups> {
    /**
     * Byte table read by decodeName after the first byte of a name; initKey sets it to an empty,
     * non-null array.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Masked with fixed constants in decodeChars to form the first argument passed to decodeName.
     */
    private var decodeKey: Int = 0

    /**
     * Source chars for decodeChars; each one is mapped through a reflective method before any
     * slicing.
     */
    private var chars: CharArray? = null
    /**
     * stateA and stateB are stepped modulo 128 by init, invoke and createContainer, and their
     * parity decides whether init and invoke throw.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    /**
     * Stepped modulo 128 inside the decodeChars loops.
     */
    private var sequenceA: Int = 0
    private var sequenceB: Int = 0

    init {
        decodeKey = 0
        initKey()
        sequenceB = 1
        sequenceA = 0
        stateA = sequenceB
        stateB = sequenceA
        initChars()
        // Control-flow counters; an even step aborts
        val i = stateB + 103
        // stateB is 0 here, so i is 103 and stateA becomes 103; the odd value skips the throw.
        stateA = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Trace from the init state: stateB 0 gives i 17 and stateA 17. createContainer then sets
     * stateB to (17+111)%128 = 0. i2 is 17+37 = 54, which is even, so the container is returned.
     */
    override fun invoke(): KSetups {
        val i = stateB + 17
        stateA = i % 128
        val container = createContainer()
        val i2 = stateA + 37
        stateB = i2 % 128
        if (i2 % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Builds the container in a fixed order: two decoded strings, the entry set, the owner spec
     * and the click action, then a third decoded string as the id. Each decoded string is
     * interned, so equal results share one instance; stateB is also stepped for the next invoke.
     */
    fun createContainer(): KSetups {
        val firstParams = intArrayOf()
        val firstOut = arrayOfNulls<Any>(1)
        decodeChars(false, firstParams, "", firstOut)
        val kCountFlow = (firstOut[0] as String).intern()
        val secondParams = intArrayOf()
        val secondOut = arrayOfNulls<Any>(1)
        decodeChars(true, secondParams, "", secondOut)
        val kBancFla = (secondOut[0] as String).intern()

        // The result is cast unchecked to Set<Any>; the last argument follows the clock, truncated
        // to Int.
        val entries = EntrySource.obtain(
            arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Any>
        val kOwner = OwnerSpec(OwnerTypes.primary, 0, 253)
        val kOAClick = ClickActions.onAction
        val thirdParams = intArrayOf()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeChars(false, thirdParams, "", thirdOut)
        val containerId = (thirdOut[0] as String).intern()
        val container = KSetups(
            kCountFlow, kBancFla, entries, kOwner, kOAClick, containerId
        )
        val i = stateA + 111
        stateB = i % 128
        return container
    }

    private fun initKey() {
        encodedBytes = ByteArray(0)
        decodeKey = 0xBF
    }

    private fun initChars() {
        chars = CharArray(0)
    }

    private fun decodeChars(
        z: Boolean,
        iss: IntArray,
        s: String?,
        os: Array<Any?>
    ) {
        // For each output position, the byte of s at that position chooses which of two reflective
        // char methods is used.
        val ds = if (s != null) (s as java.lang.String).getBytes("") else null
        val holder = IndexHolder()
        // iss carries start, count, padding and reverse in its first four slots.
        val start = iss[0]
        val count = iss[1]
        val padding = iss[2]
        val reverse = iss[3]
        var cs = chars

        // Map every stored char through a reflectively resolved method
        if (cs != null) {
            val i4 = sequenceB + 103
            sequenceA = i4 % 128
            val length = cs.size
            val asBs = CharArray(length)
            var i = 0
            while (i < length) {
                val mIt = cs[i]
                val charValue = try {
                    val args = arrayOf<Any?>(mIt.code)
                    val cache = MethodCache.methods
                    // The lookup runs once per key; later chars reuse the Method cached in
                    // MethodCache.methods.
                    var method = cache[436394827]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            MotionEvent.axisFromString("") + 52,
                            (TextUtils.indexOf("", "", 0, 0) + 15254).toChar(),
                            423 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val key = (decodeKey and 0x53).toByte()
                        val zero = 0.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(key.toInt(), zero.toInt(), zero, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // A failure is rethrown as its cause when it has one, so callers see the
                    // exception raised inside the invoked method rather than the reflection
                    // wrapper.
                    throw e.cause ?: e
                }
                asBs[i] = charValue
                i++
            }
            cs = asBs
        }

        var asMs = CharArray(count)
        // Copies count chars beginning at start; start + count must stay within the table, or
        // arraycopy throws.
        System.arraycopy(cs, start, asMs, 0, count)

        if (ds != null) {
            val asCs = CharArray(count)
            holder.index = 0

            // Holds the previous output char for each step, so every position depends on the one
            // before; it starts at zero.
            var mIt = '\u0000'

            // Nothing in this loop body changes holder.index except the reflective call further
            // down, so the loop ends only through that call.
            while (holder.index < count) {
                val position = holder.index
                // A byte equal to 1 chooses the first method; any other value chooses the second.
                if (ds[position].toInt() == 1) {
                    val dReversed = asMs[position]
                    val asDs = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = mIt.code
                        args[0] = dReversed.code
                        val cache = MethodCache.methods
                        var method = cache[927710185]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                34 - TextUtils.getCapsMode("", 0, 0),
                                KeyEvent.normalizeMetaState(0).toChar(),
                                1193 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>
                            val key = (decodeKey and 0x52).toByte()
                            val zero = 0.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(key.toInt(), zero.toInt(), zero, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    asCs[position] = asDs
                } else {
                    val dReversed = asMs[position]
                    val asEs = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = mIt.code
                        args[0] = dReversed.code
                        val cache = MethodCache.methods
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                69 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (32226 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                982 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>
                            val key = 0.toByte()
                            val zero = key
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(key.toInt(), zero.toInt(), zero, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    asCs[position] = asEs
                }
                // This output char becomes the second argument for the next position.
                mIt = asCs[holder.index]

                // Advances the holder's index
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    val cache = MethodCache.methods
                    var method = cache[625315228]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // The class is loaded from arguments derived from platform calls on zero
                        // or empty input, and the Method found is cached under its key like the
                        // others.
                        method = (MethodCache.loadClass(
                            51 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            41 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i4 = sequenceA + 97
                sequenceB = i4 % 128
            }
            asMs = asCs
        }

        // Rotates left by reverse places: with count 5 and reverse 2, abcde becomes cdeab, because
        // the first two chars move to the last two slots and the other three move to the front.
        if (reverse > 0) {
            val asCs = CharArray(count)
            System.arraycopy(asMs, 0, asCs, 0, count)
            val rest = count - reverse
            System.arraycopy(asCs, 0, asMs, rest, reverse)
            System.arraycopy(asCs, reverse, asMs, 0, rest)
        }

        // When z is true the chars are written in reverse order, so abc becomes cba.
        if (z) {
            val asCs = CharArray(count)
            var i = 0
            while (true) {
                // holder.index is set and read back on each pass, so i and the holder keep the
                // same value.
                holder.index = i
                i = holder.index
                if (i >= count) {
                    break
                }
                val asDs = asMs[count - i - 1]
                asCs[i] = asDs
                i++
            }
            asMs = asCs
        }

        // Subtracts iss[2] from each char code; with padding 3, the char 'd' becomes 'a'.
        if (padding > 0) {
            var i = 0
            while (true) {
                holder.index = i
                i = holder.index
                if (i >= count) {
                    break
                }
                val i6 = sequenceB + 105
                sequenceA = i6 % 128
                val asCs = (asMs[i].code - iss[2])
                    .toChar()
                asMs[i] = asCs
                i++
            }
        }

        // The result leaves through the first slot of os, not through a return value.
        os[0] = String(asMs)
    }

    /**
     * Writes a name of 1 - 2*b bytes into os[0]. The first byte is 122 - 3*i, and each later byte
     * subtracts the next value of encodedBytes, starting at index 4*i2 + 4. Every call here passes
     * b = 0, so one byte is written and the loop returns before encodedBytes is read.
     */
    private fun decodeName(i: Int, i2: Int, b: Byte, os: Array<Any?>) {
        var iIt = 122 - i * 3
        val arrayBs = encodedBytes
        val i3 = 1 - b * 2
        var i4 = i2 * 4 + 4

        val asBs = ByteArray(i3)

        var j = -1
        val len = i3 - 1

        // Taken only when encodedBytes is null; initKey sets it to an empty array, so after init
        // this branch is skipped.
        if (arrayBs == null) {
            iIt = i4 + -len
            i4++
            j = -1
        }

        while (true) {
            j++
            asBs[j] = iIt.toByte()
            if (j == len) {
                // Each byte becomes one char with a zero high byte
                os[0] = String(CharArray(asBs.size) { (asBs[it].toInt() and 0xFF).toChar() })
                return
            }
            // For names longer than one byte, indexes from 4*i2 + 4 onward must lie within
            // encodedBytes.
            val bIt = arrayBs!![i4]
            i4++
            iIt += -bIt
        }
    }
}
