/*
 * Builds a ContainerDescriptor when the object is called as a function. invoke hands off to
 * createContainer, which combines three strings restored by decode, a set from SetProvider, fixed
 * appearance bounds and the normal display mode. decode runs a character cipher seeded by key,
 * then resolves two helper methods by reflection and stores them in ReflectionCache so later calls
 * skip the lookup. buildName supplies the first helper's name from nameBytes. The counters
 * decodeState, decodeSeed, branchState and branchSeed are shared mutable state, advanced modulo
 * 128 on each call, and their parity picks the branch taken.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactoryLambda4 : () -> ContainerDescriptor {

    /**
     * Byte table read by buildName; when it is null, buildName skips reading it.
     */
    private var nameBytes: ByteArray? = byteArrayOf()

    private var nameSeed = 138

    private var decodeState = 0

    private var decodeSeed = 1

    private var branchState = 0

    private var branchSeed = 1

    /**
     * Set by initKey during init; decode xors it with a constant for CharCipher.decode and also
     * passes it unchanged to the reflective helper.
     */
    private var key = 0L

    init {
        // Runs first so that key is set before any decode call.
        initKey()
        // branchSeed starts at 1, so i is 88, branchState becomes 88, and the even value skips the
        // throw.
        val i = branchSeed + 87
        branchState = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Restores a protected string through reflectively resolved helpers.
    private fun decode(s: String?, offset: Int, out: Array<Any?>) {
        val i1 = decodeState
        val i2 = i1 + 67
        decodeSeed = i2 % 128
        val chars: CharArray?
        if (s != null) {
            val i3 = i1 + 69
            decodeSeed = i3 % 128
            if (i3 % 2 == 0) {
                s.toCharArray()
                throw NullPointerException()
            }
            chars = s.toCharArray()
        } else {
            chars = null
        }
        val cipher = CharCipher()
        // The first four characters of result act as a prefix: the loop starts at index 4 and the
        // final String leaves them out.
        val result = CharCipher.decode(key xor 0x25344a1df206043bL, chars, offset)
        cipher.index = 4
        val i4 = decodeSeed + 37
        decodeState = i4 % 128
        while (cipher.index < result.size) {
            val index = cipher.index
            cipher.offset = index - 4
            // Each character is mixed with one prefix character, e.g. index 5 uses result[1] and
            // gets position 1.
            val mixed = (result[index].code xor result[index % 4].code).toLong()
            val position = (index - 4).toLong()
            val cache = ReflectionCache.methods
            try {
                // The lookup uses a fixed integer key, so the Method is resolved once and then
                // reused.
                var method = cache[-45983516]
                if (method == null) {
                    val classId = Drawable.resolveOpacity(0, 0) + 35
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = ReflectionCache.loadClass(
                        classId,
                        (54923 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                        TextUtils.indexOf("", '0', 0) + 2694
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    buildName(0, 0, 0, nameOut)
                    val name = nameOut[0] as String
                    method = cls.getMethod(
                        name,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    cache[-45983516] = method
                }
                // The helper takes the mixed value, the position past the prefix and key, and
                // returns the restored character.
                result[index] = (method as Method).invoke(null, mixed, position, key) as Char

                var advance = cache[2129558084]
                if (advance == null) {
                    advance = (ReflectionCache.loadClass(
                        51 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        92 - ((Process.getThreadPriority(0) + 20) shr 6)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129558084] = advance
                }
                (advance as Method).invoke(null, cipher, cipher)
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception, so the cause is rethrown; if there is no
                // cause, the original throwable is used.
                throw e.cause ?: e
            }
        }
        out[0] = String(result, 4, result.size - 4)
    }

    override fun invoke(): ContainerDescriptor {
        // The parity of branchSeed plus 95 decides whether the container is built on the returning
        // path.
        val i = branchSeed + 95
        branchState = i % 128
        if (i % 2 == 0) {
            val container = createContainer()
            val i1 = branchSeed + 81
            branchState = i1 % 128
            if (i1 % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ContainerDescriptor {
        val out = arrayOfNulls<Any>(1)
        decode("", ViewConfiguration.getScrollDefaultDelay() shr 16, out)
        // Each restored string is interned before it goes into the descriptor.
        val first = (out[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        decode("", MotionEvent.axisFromString("") + 1, out1)
        val second = (out1[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.provide(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Nothing>
        val appearance = AppearanceBounds(AppearanceKind.STANDARD, 0, 192)
        val mode = DisplayMode.NORMAL
        val out2 = arrayOfNulls<Any>(1)
        decode("", TextUtils.indexOf("", "", 0), out2)
        val third = (out2[0] as String).intern()
        val container = ContainerDescriptor(first, second, set, appearance, mode, third)
        // branchState's parity decides whether the built container is returned, and the result is
        // stored in branchSeed for the next call.
        val i2 = branchState + 75
        branchSeed = i2 % 128
        if (i2 % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initKey() {
        key = 3490600420362860579L
    }

    // Builds a reflective member name from the encoded byte table.
    private fun buildName(s: Short, b: Byte, s1: Short, out: Array<Any?>) {
        // With the all-zero arguments that decode passes, i is 4, i1 is 113 and the output holds
        // one byte. i3 is therefore 0, and the early return below is the path taken when nameBytes
        // is not null.
        var i = 4 - s * 4
        var i1 = 113 - s1 * 2
        val i2 = 1 - b * 3
        val bs = nameBytes
        val bs1 = ByteArray(i2)
        val i3 = i2 - 1
        var step: Int
        var pos: Int
        if (bs == null) {
            step = i3
            pos = 0
            i1 = i
        } else {
            bs1[0] = i1.toByte()
            pos = 1
            if (0 == i3) {
                // This String constructor turns each byte into one character with a zero high
                // byte.
                out[0] = java.lang.String(bs1, 0).toString()
                return
            }
            step = bs[i].toInt()
        }
        // Each pass subtracts the next table entry from the running value and stores the result,
        // stopping once the last output slot, i3, has been filled.
        while (true) {
            i++
            val current = pos
            i1 += -step
            bs1[current] = i1.toByte()
            pos = current + 1
            if (current == i3) {
                break
            }
            step = bs!![i].toInt()
        }
        out[0] = java.lang.String(bs1, 0).toString()
    }
}
