/*
 * Supplies a ContainerSpec on demand. invoke delegates to create, which decodes three strings
 * through decode, fetches a set from SetProvider.dispatch, and combines them with default
 * dependencies and a default option. decode rebuilds text from the shared chars table by mapping
 * each entry through a static method found by reflection, copying a slice, optionally chaining
 * each char to the one before it, then rotating, reversing and shifting. Reflected methods are
 * cached in ReflectionCache.methods under fixed integer keys, and their names are built by
 * decodeName from keyBytes. The toggle counters are unsynchronised shared state changed on every
 * call, and their parity decides whether init, invoke, create and decode continue or throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Implementing Function0 lets callers treat this object as a plain () -> ContainerSpec.
 */
internal object ContainerFactory59: Function0<ContainerSpec> {
    /**
     * Source table that decode slices; initChars sets it during init, and a null value makes
     * decode skip its per-entry mapping.
     */
    private var chars: CharArray? = null
    /**
     * Bytes that decodeName subtracts one by one from a running value; a null value lowers the
     * starting value by the name length instead.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    // Counters feeding the opaque branch predicates below.
    private var toggleA: Int = 0
    private var toggleB: Int = 0
    private var toggleC: Int = 0
    private var toggleD: Int = 0
    init {
        keyBytes = byteArrayOf()
        keySeed = 239
        this.toggleA = 0
        this.toggleB = 1
        this.toggleC = 0
        this.toggleD = 1
        initChars()
        // With the values just set, num is 0 + 75 = 75, so toggleD becomes 75 and the odd parity
        // lets init finish without throwing.
        val num = (this.toggleC + 75)
        this.toggleD = num % 128
        if (num % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    // Rebuilds a string from the shared char table; the result is stored in out[0].
    private fun decode(reverse: Boolean, params: IntArray, input: String?, out: Array<Any?>) {
        // Starting from toggleA = 0 this gives 41, which is odd, so the call continues and toggleB
        // becomes 41.
        val entry = toggleA + 41
        this.toggleB = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        // When input is null the whole per-char stage below is skipped; otherwise each byte picks
        // which of two transforms applies at its index.
        val bytes: ByteArray? = if (input != null) (input as java.lang.String).getBytes("") else null
        val position = CharCursor()
        // params layout: [0] start in the table, [1] number of chars, [2] amount subtracted from
        // every char, [3] rotation amount.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = chars
        if (table != null) {
            val tableSize = table.size
            val copy = CharArray(tableSize)
            // Each entry goes through a static int-to-char method, and the results land in a copy,
            // so chars itself is never changed.
            for (i in 0 until tableSize) {
                val ch = table[i]
                copy[i] = try {
                    // The method is resolved once, with its class from ReflectionCache.loadClass
                    // and its name from decodeName, then cached so later entries skip the lookup.
                    var method = ReflectionCache.methods.get(436394827)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L) + 52,
                                (TextUtils.indexOf("", "") + 15254).toChar(),
                                424 - TextUtils.getOffsetAfter("", 0)) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, (zero.toInt() or 0x13).toByte(), zero, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(436394827, method)
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the invoked method's own exception reaches
                    // the caller.
                    throw e.cause ?: e
                }
            }
            table = copy
        }
        var result = CharArray(length)
        // Takes length chars starting at offset; a range past the table end makes arraycopy throw.
        System.arraycopy(table, offset, result, 0, length)
        if (bytes != null) {
            val decoded = CharArray(length)
            position.index = 0
            var previous = '\u0000'
            while (true) {
                val index = position.index
                if (index >= length) {
                    result = decoded
                    break
                }
                val step = toggleB + 3
                this.toggleA = step % 128
                // The byte's meaning flips with step's parity: for an odd step a zero byte picks
                // the first transform, for an even step a byte of one does.
                val keyed = if (step % 2 != 0) bytes[index].toInt() == 0 else bytes[index].toInt() == 1
                if (keyed) {
                    val current = result[index]
                    decoded[index] = try {
                        var method = ReflectionCache.methods.get(927710185)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(34 - ExpandableListView.getPackedPositionType(0L),
                                    Color.green(0).toChar(),
                                    1194 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, (zero.toInt() or 0x12).toByte(), zero, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(927710185, method)
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = result[index]
                    decoded[index] = try {
                        var method = ReflectionCache.methods.get(2014389375)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(68 - TextUtils.lastIndexOf("", '0', 0),
                                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 32226).toChar(),
                                    935 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero, zero, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(2014389375, method)
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    this.toggleA = (toggleB + 85) % 128
                }
                // previous is updated before the cursor moves, so the next index is combined with
                // this output.
                previous = decoded[position.index]
                try {
                    // The loop ends only when position.index reaches length, and this reflective
                    // call on the cursor is the only step that changes it.
                    var method = ReflectionCache.methods.get(625315228)
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        method = (ReflectionCache.loadClass((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 50,
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                41 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(625315228, method)
                    }
                    (method as Method).invoke(null, position, position)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Rotates left by rotation places: with length 5 and rotation 2, split is 3 and "abcde"
        // becomes "cdeab".
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, result, split, rotation)
            System.arraycopy(copy, rotation, result, 0, split)
        }
        if (reverse) {
            this.toggleA = (toggleB + 123) % 128
            val reversed = CharArray(length)
            var i = 0
            while (true) {
                position.index = i
                i = position.index
                if (i >= length) {
                    break
                }
                val step = toggleB + 67
                this.toggleA = step % 128
                if (step % 2 != 0) {
                    reversed[i] = result[(length ushr i) / 1]
                    i = i ushr 1
                    continue
                }
                // Mirrors the index, so with length 3 "abc" becomes "cba".
                reversed[i] = result[length - i - 1]
                ++i
            }
            result = reversed
        }
        // Applied after rotation and reversal; with a shift of 3, 'd' becomes 'a'.
        if (shift > 0) {
            var i = 0
            while (true) {
                position.index = i
                i = position.index
                if (i >= length) {
                    break
                }
                this.toggleA = (toggleB + 117) % 128
                result[i] = result[i] - params[2]
                ++i
            }
        }
        // The string goes back through out[0] rather than as a return value.
        out[0] = String(result)
    }

    override fun invoke(): ContainerSpec {
        // num is read from toggleC before create runs, and its parity is checked only afterwards,
        // so the container is always built first.
        val num = toggleC + 9
        this.toggleD = num % 128
        val container = create()
        if (num % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    fun create(): ContainerSpec {
        val first = arrayOfNulls<Any>(1)
        // The three decode calls run in a fixed order, and each one changes toggleA and toggleB,
        // so their parity checks depend on that order; intern makes equal results share one
        // instance.
        decode(true, intArrayOf(), "", first)
        val unitPx = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decode(false, intArrayOf(), "", second)
        val secondName = (second[0] as String).intern()
        // The last argument is the current time in milliseconds, truncated to Int.
        val set = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencyType.DEFAULT, 2)
        val option = ContainerOption.DEFAULT
        val third = arrayOfNulls<Any>(1)
        decode(true, intArrayOf(), "", third)
        val thirdName = (third[0] as String).intern()
        val container = ContainerSpec(unitPx, secondName, set, dependencies, option, thirdName)
        // Worked through the first invoke: toggleD is 9, so num is 16, toggleC becomes 16, and the
        // even parity selects 55, so the container is returned; invoke's own num, 9, is odd, so it
        // returns too.
        val num = toggleD + 7
        this.toggleC = num % 128
        if ((if (num % 2 != 0) 52 else 55) != 52) {
            return container
        }
        throw NullPointerException()
    }

    private fun initChars() {
        this.chars = charArrayOf()
    }

    // Builds a reflective member name from keyBytes; the result is stored in out[0].
    private fun decodeName(count: Byte, start: Byte, offset: Byte, out: Array<Any?>) {
        // Writes count * 3 + 1 bytes: the first is 122 - start * 3, and each later byte is the
        // previous one minus the key byte at keyIndex. keyIndex is incremented before each read,
        // so the first read is at index 4 - offset * 2. With count 0 the size is 1 and the key is
        // never indexed.
        val key = this.keyBytes
        var value = 122 - start * 3
        var keyIndex = 3 - offset * 2
        val size = count * 3 + 1
        val nameBytes = ByteArray(size)
        var pos = 0
        if (key == null) {
            value = -size + value
        }
        while (true) {
            val next = pos + 1
            nameBytes[pos] = value.toByte()
            keyIndex++
            if (next == size) {
                // This String constructor puts each byte in the low half of a char with a zero
                // high byte, so every byte maps to one char.
                out[0] = java.lang.String(nameBytes, 0).toString()
                return
            }
            val keyByte = key!![keyIndex]
            pos = next
            value = -keyByte + value
        }
    }
}
