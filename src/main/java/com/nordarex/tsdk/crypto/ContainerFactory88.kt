/*
 * Builds a ContainerConfig from three strings decoded out of a shared char table, a permission set
 * from PermissionRegistry, a STANDARD DependencyInfo and the default mode. The object is itself a
 * function returning ContainerConfig, and invoke hands the work to createContainer. decode copies
 * a slice of encodedChars and transforms it in stages: a per-char remap, a control-driven chained
 * pass, a rotation, an optional reversal and a subtraction. Each stage calls methods loaded by
 * reflection and cached in ReflectionCache.cache. decodeName builds the names of those methods
 * from nameBytes, and the tick/tock counters are object-wide state that every call rewrites.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

object ContainerFactory88 : () -> ContainerConfig {

    /**
     * Byte table that decodeName walks, subtracting each entry from a running value to build
     * method names.
     */
    private var nameBytes: ByteArray? = byteArrayOf()

    /**
     * Base for the seed arguments passed to decodeName: its low two bits, or the value minus two.
     */
    private var nameSeed = 21

    /**
     * Decode counters; every update reduces them modulo 128 and their parity picks a branch.
     */
    private var decodeTick = 0

    private var decodeTock = 1

    /**
     * Counters advanced by invoke and createContainer, kept in 0..127 by the same modulo.
     */
    private var instanceTick = 0

    private var instanceTock = 1

    /**
     * Char table that decode slices; decode remaps a local copy, so the stored array itself is
     * never reassigned.
     */
    private var encodedChars: CharArray? = charArrayOf()

    init {
        instanceTock = (instanceTick + 105) % 128
    }

    /**
     * Decodes params[1] chars starting at params[0], rotates left by params[3], reverses when
     * delta is true, then subtracts params[2] from every char and writes the String into out[0];
     * params needs at least four entries.
     */
    private fun decode(delta: Boolean, params: IntArray, raw: String?, out: Array<Any?>) {
        var controls: ByteArray? = null
        // The ISO-8859-1 bytes of raw act as one control byte per output position; a null raw
        // skips the chained pass entirely.
        if (raw != null) {
            val step = decodeTock + 7
            decodeTick = step % 128
            if (step % 2 != 0) {
                controls = raw.toByteArray(Charsets.ISO_8859_1)
                // Throws ArithmeticException on this branch
                val x1 = 84 / 0
            } else {
                controls = raw.toByteArray(Charsets.ISO_8859_1)
            }
        }

        val ctrlRef = DecodeState()
        val off = params[0]
        val cipherLen = params[1]
        val rot = params[2]
        val swap = params[3]

        var source = encodedChars
        // Every char of the table goes through a single-argument reflected method before slicing,
        // so off and cipherLen index the mapped chars.
        if (source != null) {
            val length = source.size
            val next = CharArray(length)
            for (i in 0 until length) {
                val value = source[i]
                next[i] = try {
                    val cache = ReflectionCache.cache
                    // The Method is resolved once per fixed cache key and reused on later calls.
                    var method = cache[436394827]
                    if (method == null) {
                        // The loadClass arguments are derived from platform values combined with
                        // constants.
                        val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 51
                        val classKey = (Drawable.resolveOpacity(0, 0) + 15254).toChar()
                        val uptime = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(classId, classKey, uptime.compareTo(0L) + 423) as Class<*>
                        val seed: Byte = 0
                        val shift: Byte = seed
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed.toShort(), shift.toShort(), shift.toInt(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.java)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, value.code) as Char
                } catch (e: Throwable) {
                    // An exception thrown by the invoked method is rethrown as its own cause
                    // rather than as the reflection wrapper.
                    throw e.cause ?: e
                }
            }
            source = next
        }

        var cipherChars = CharArray(cipherLen)
        // Throws if off plus cipherLen runs past the end of the table.
        System.arraycopy(source, off, cipherChars, 0, cipherLen)

        // Each position is mapped from its cipher char and the previously produced char, so each
        // output depends on the one before it; previous starts as the zero char.
        if (controls != null) {
            val result = CharArray(cipherLen)
            ctrlRef.index = 0
            var previous = '\u0000'
            while (true) {
                val position = ctrlRef.index
                if (position >= cipherLen) {
                    cipherChars = result
                    break
                }
                val step = decodeTock + 85
                var counter = step % 128
                decodeTick = counter
                // controls must be at least cipherLen long; a byte of 1 selects the method under
                // key 927710185, any other value the one under 2014389375.
                if (controls[position].toInt() == 1) {
                    counter += 13
                    decodeTock = counter % 128
                    if (counter % 2 == 0) {
                        val current = cipherChars[position]
                        result[position] = try {
                            val cache = ReflectionCache.cache
                            var method = cache[927710185]
                            if (method == null) {
                                val classId = 34 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                val cpuTime = Process.getElapsedCpuTime()
                                val owner = ReflectionCache.loadClass(
                                    classId,
                                    (1 - cpuTime.compareTo(0L)).toChar(),
                                    1194 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                ) as Class<*>
                                // The seed is the low two bits of nameSeed and the shift one less;
                                // the shift also sets the name length, so nameSeed 21 gives seed
                                // 1, shift 0 and a one-char name.
                                val seed = (nameSeed and 3).toByte()
                                val shift = (seed - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), shift.toShort(), shift.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        throw NullPointerException()
                    }
                    // Usual path for a control byte of 1, resolving the same two-argument method
                    // as the branch above.
                    val current = cipherChars[position]
                    result[position] = try {
                        val cache = ReflectionCache.cache
                        var method = cache[927710185]
                        if (method == null) {
                            val classId = 34 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                classId,
                                (threadTime.compareTo(-1L) - 1).toChar(),
                                uptime.compareTo(0L) + 1193
                            ) as Class<*>
                            val seed = (nameSeed and 3).toByte()
                            val shift = (seed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), shift.toShort(), shift.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = cipherChars[position]
                    result[position] = try {
                        val cache = ReflectionCache.cache
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                Color.red(0) + 69,
                                (32226 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                934 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            ) as Class<*>
                            // With nameSeed 21 the seed is 19 and the shift 0, again yielding a
                            // one-char name.
                            val seed = (nameSeed - 2).toByte()
                            val shift: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), shift.toShort(), shift.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The char just written becomes the second argument for the next position.
                previous = result[ctrlRef.index]
                // The loop relies on this call to advance ctrlRef.index
                try {
                    // The cached method takes the shared DecodeState twice and is called
                    // statically.
                    val cache = ReflectionCache.cache
                    var method = cache[625315228]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            51 - KeyEvent.normalizeMetaState(0),
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, ctrlRef, ctrlRef)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // A positive swap rotates the slice left by that many chars.
        if (swap > 0) {
            val step = decodeTick + 45
            decodeTock = step % 128
            if (step % 2 == 0) {
                val temp = CharArray(cipherLen)
                System.arraycopy(cipherChars, 0, temp, 1, cipherLen)
                System.arraycopy(temp, 1, cipherChars, cipherLen + swap, swap)
                System.arraycopy(temp, swap, cipherChars, 0, cipherLen shr swap)
            } else {
                // Rotation by copy: for cipherLen 5 and swap 2, "abcde" gives split 3, "ab" moves
                // to index 3 and "cde" to index 0, producing "cdeab".
                val temp = CharArray(cipherLen)
                System.arraycopy(cipherChars, 0, temp, 0, cipherLen)
                val split = cipherLen - swap
                System.arraycopy(temp, 0, cipherChars, split, swap)
                System.arraycopy(temp, swap, cipherChars, 0, split)
            }
        }

        // Reverses the slice in place via a fresh array, reusing ctrlRef.index as the loop
        // counter.
        if (delta) {
            val reversed = CharArray(cipherLen)
            ctrlRef.index = 0
            while (ctrlRef.index < cipherLen) {
                reversed[ctrlRef.index] = cipherChars[cipherLen - ctrlRef.index - 1]
                ctrlRef.index++
            }
            cipherChars = reversed
        }

        // Subtracts the rotation amount from every char, so 'd' with rot 3 becomes 'a'; chars are
        // not wrapped.
        if (rot > 0) {
            ctrlRef.index = 0
            val step = decodeTock + 79
            decodeTick = step % 128
            while (ctrlRef.index < cipherLen) {
                cipherChars[ctrlRef.index] = cipherChars[ctrlRef.index] - params[2]
                ctrlRef.index++
            }
        }

        // The result is only published through out[0]; callers read and cast it.
        val decoded = String(cipherChars)
        val step = decodeTick + 97
        decodeTock = step % 128
        if (step % 2 != 0) {
            out[0] = decoded
            return
        }
        val x1 = 68 / 0
        out[0] = decoded
    }

    /**
     * Satisfies the function type by returning a newly built container on each call, advancing
     * instanceTock along the way.
     */
    override fun invoke(): ContainerConfig {
        val step = instanceTick + 59
        instanceTock = step % 128
        val container: ContainerConfig
        if (step % 2 == 0) {
            container = createContainer()
            val x1 = 38 / 0
        } else {
            container = createContainer()
        }
        val nextStep = instanceTick + 15
        instanceTock = nextStep % 128
        if (nextStep % 2 == 0) {
            val x1 = 80 / 0
            return container
        }
        return container
    }

    /**
     * Decodes the package name, the sdk string and the label, interning each so equal values share
     * one instance. It passes them in constructor order along with the looked-up permissions, a
     * STANDARD dependency of 4 and DEFAULT mode.
     */
    fun createContainer(): ContainerConfig {
        val tmpParams = intArrayOf()
        val adhesionOut = arrayOfNulls<Any>(1)
        decode(true, tmpParams, "", adhesionOut)
        // decode has put a String in slot 0, so the cast and intern give the canonical copy.
        val packageName = (adhesionOut[0] as String).intern()
        val params = intArrayOf()
        val permissionsOut = arrayOfNulls<Any>(1)
        decode(false, params, "", permissionsOut)
        val sdk = (permissionsOut[0] as String).intern()
        // The lookup result is cast to Set<*>; any other type throws ClassCastException here.
        val permissions = PermissionRegistry.lookup(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = DependencyInfo(DependencyKind.STANDARD, 4)
        val mode = ContainerMode.DEFAULT
        val labelParams = intArrayOf()
        val labelOut = arrayOfNulls<Any>(1)
        decode(false, labelParams, "", labelOut)
        val label = (labelOut[0] as String).intern()
        val container = ContainerConfig(packageName, sdk, permissions, dependencies, mode, label)
        instanceTock = (instanceTick + 37) % 128
        return container
    }

    /**
     * Produces an ISO-8859-1 string of 2*size+1 bytes. The first byte is seed*3+65, and each
     * following byte is the previous one minus nameBytes[position], with position starting at 4 -
     * shift*4.
     */
    private fun decodeName(seed: Short, shift: Short, size: Int, out: Array<Any?>) {
        var position = 4 - shift * 4
        var value = seed * 3 + 65
        val length = size * 2 + 1
        val source = nameBytes
        val bytes = ByteArray(length)
        val last = length - 1
        var index: Int
        // With no table the start position is subtracted from the first value and the position
        // moves one ahead before the loop.
        if (source == null) {
            val previous = position
            index = 0
            position++
            value += -previous
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            // The string is built only after the last byte is written, so size 0 returns a single
            // byte.
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            val change = source!![position]
            position++
            value += -change
        }
    }
}
