/*
 * Supplies a ModuleDescriptor whose three string fields are rebuilt at run time from encoded
 * tables and whose set comes from SetProvider. The object's init fills the key fields through
 * initKeys and initTables before any member is used, so decode and decodeName see those values.
 * invoke wraps create, and both step counterA and counterB, whose parity decides whether create
 * returns or throws. decode pulls helper methods reflectively through ReflectionCache, naming them
 * with decodeName and caching each Method under a fixed integer key so the lookup runs once per
 * key.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object SessionContainerFactory3 : () -> ModuleDescriptor {
    /**
     * Read by decodeName as the amounts added between output bytes; set by initKeys.
     */
    private var keyBytes: ByteArray? = null
    /**
     * initKeys sets it to 61; decode uses only its low two bits (61 and 3 = 1) as the base passed
     * to decodeName.
     */
    private var keyOffset: Int = 0

    /**
     * lengthKey, offsetKey and stepKey are set in initTables; lengthKey and offsetKey are xored
     * with MASK before use as a length addend and index shift, while stepKey goes unchanged to the
     * reflective step call.
     */
    private var lengthKey: Int = 0
    /**
     * Read, through !!, only when encodedBytes is null.
     */
    private var encodedShorts: ShortArray? = null
    private var offsetKey: Int = 0
    /**
     * initTables sets it to an empty array; while it is non-null, decode takes characters from it
     * rather than from encodedShorts.
     */
    private var encodedBytes: ByteArray? = null
    private var stepKey: Int = 0
    /**
     * decodeCounterA and decodeCounterB change only inside decode, and their values never feed the
     * decoded text.
     */
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 0
    /**
     * counterA stays even and counterB odd: init sets 24 and 1, invoke sets counterA from the odd
     * counterB plus 43, and create sets counterB from the even counterA plus 31, both modulo 128,
     * which keeps parity.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0

    // 0xf0a445a3044a0a79 as a signed long
    private const val MASK: Long = -0x0F5BBA5CFBB5F587L

    /**
     * Order matters: initKeys and initTables must set the keys before any decode; afterwards
     * counterA = (1 + 23) % 128 = 24.
     */
    init {
        keyOffset = 0
        initKeys()
        decodeCounterA = 0
        decodeCounterB = 1
        counterA = 0
        counterB = 1
        initTables()
        val next = counterB + 23
        counterA = next % 128
    }

    /**
     * With counterB odd, counterA becomes even, e.g. (1 + 43) % 128 = 44, which keeps create on
     * its return path.
     */
    override fun invoke(): ModuleDescriptor {
        val next = counterB + 43
        counterA = next % 128
        val descriptor = create()
        val after = counterB + 53
        counterA = after % 128
        return descriptor
    }

    /**
     * Assembles the descriptor from three interned decoded strings, a set, a PRIMARY dependency
     * with value 1 and the DEFAULT scope; the framework calls inside each decode argument only
     * supply its numeric inputs.
     */
    fun create(): ModuleDescriptor {
        val first = decode(
            (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 121).toByte(),
            AudioTrack.getMaxVolume().compareTo(0.0f) - 71,
            832591597 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            1502263206 - TextUtils.indexOf("", '0', 0, 0),
            (TextUtils.indexOf("", '0') + 1).toShort()
        ).intern()
        val second = decode(
            (TextUtils.indexOf("", '0') - 56).toByte(),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) - 70,
            Process.getGidForName("") + 832591610,
            (ViewConfiguration.getLongPressTimeout() shr 16) + 1502263211,
            (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toShort()
        ).intern()
        // dispatch gets an empty array, two constants and the current time truncated to Int; the
        // result is cast to Set<*>, so a non-Set result throws ClassCastException.
        val set = SetProvider.dispatch(
            arrayOf(),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependency = DependencySpec(DependencyType.PRIMARY, 1)
        val scope = ComponentScope.DEFAULT
        val third = decode(
            (18 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
            -70 - (ViewConfiguration.getTouchSlop() shr 8),
            832591616 - TextUtils.indexOf("", '0', 0),
            ViewConfiguration.getScrollFriction().compareTo(0.0f) + 1502263266,
            (48 - AndroidCharacter.getMirror('0').code).toShort()
        ).intern()
        val descriptor = ModuleDescriptor(first, second, set, dependency, scope, third)
        // With counterA even, next is odd, e.g. 44 + 31 = 75, so counterB becomes 75 and the
        // descriptor is returned; the NullPointerException is thrown only for an even next.
        val next = counterA + 31
        counterB = next % 128
        if (next % 2 != 0) {
            return descriptor
        }
        throw NullPointerException()
    }

    // Decodes a string from the encoded tables, resolving helper methods reflectively.
    private fun decode(xorKey: Byte, lengthSeed: Int, builderSeed: Int, offset: Int, addend: Short): String {
        // state carries index, count, current and previous between this method and the reflective
        // step call; builder collects the output.
        val state = DecodeState()
        val builder = StringBuilder()
        val lengthKeyValue = lengthKey
        // Length comes from a static (int, int) method loaded reflectively and called with
        // lengthSeed and lengthKey; -1 switches to reading the length from the tables, while zero
        // or another negative value yields an empty string.
        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = lengthKeyValue
            args[0] = lengthSeed
            val cache = ReflectionCache.methodCache
            // Lookups are cached by integer key in ReflectionCache.methodCache, so loadClass,
            // decodeName and getMethod run only on a miss; the table index lookup below shares
            // this key, so whichever runs first fills it.
            var method = cache[1450409688]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 67,
                    ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 38944).toChar(),
                    Drawable.resolveOpacity(0, 0) + 829
                ) as Class<*>
                val nameBase = (keyOffset and 3).toByte()
                val nameStart = (-nameBase).toByte()
                val name = decodeName(nameBase.toShort(), nameStart.toInt(), (nameStart + 1).toByte().toShort())
                method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflective calls wrap thrown errors; rethrowing the cause surfaces the helper's own
            // exception, or the original when there is none.
            throw e.cause ?: e
        }
        val shortSource = length == -1
        if (shortSource) {
            val next = decodeCounterA + 99
            decodeCounterB = next % 128
            // Each byte passes through a second reflective (int) method; the mapped copy only
            // decides the null branch below, and encodedBytes itself stays unchanged.
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val converted = ByteArray(size)
                for (position in 0 until size) {
                    val value = bytes[position]
                    val mapped = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionCache.methodCache
                        var method = cache[41066018]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27,
                                (52538 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 2165
                            ) as Class<*>
                            val nameBase: Byte = 0
                            val nameStart = (nameBase - 1).toByte()
                            val name = decodeName(nameBase.toShort(), nameStart.toInt(), (nameStart + 1).toByte().toShort())
                            method = owner.getMethod(name, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[position] = mapped
                }
                bytes = converted
            }
            if (bytes == null) {
                // With no byte table, the length is one encodedShorts entry, unmasked, plus the
                // masked lengthKey, kept to 16 bits.
                length = ((encodedShorts!![offset + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                    .toInt().toShort() + (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
            } else {
                // The index comes from the same (int, int) helper applied to offset and offsetKey;
                // the length is the unmasked byte there plus the masked lengthKey, kept to 8 bits,
                // so it can turn negative and skip decoding.
                val table = encodedBytes
                val offsetKeyValue = offsetKey
                val tableIndex = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = offsetKeyValue
                    args[0] = offset
                    val cache = ReflectionCache.methodCache
                    var method = cache[1450409688]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            68 - SystemClock.uptimeMillis().compareTo(0L),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 38944).toChar(),
                            829 - PointF.length(0.0f, 0.0f).compareTo(0.0f)
                        ) as Class<*>
                        val nameBase = (keyOffset and 3).toByte()
                        val nameStart = (-nameBase).toByte()
                        val name = decodeName(nameBase.toShort(), nameStart.toInt(), (nameStart + 1).toByte().toShort())
                        method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((table!![tableIndex].toLong() xor MASK).toInt().toByte()
                        + (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
            }
        }
        if (length > 0) {
            // Characters are read backwards from start, which sits length - 2 past the shifted
            // offset, one higher when the length came from the tables.
            val start = offset + length - 2 + (offsetKey.toLong() xor MASK).toInt()
            val adjust: Int
            if (shortSource) {
                adjust = 1
            } else {
                val next = decodeCounterA + 97
                decodeCounterB = next % 128
                adjust = 0
            }
            state.index = start + adjust
            val stepKeyValue = stepKey
            // The step helper receives state, builderSeed, stepKey and builder and returns the
            // builder, to which state.current is appended as the first character.
            val target = try {
                val args = arrayOf<Any?>(state, builderSeed, stepKeyValue, builder)
                val cache = ReflectionCache.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.getCapsMode("", 0, 0) + 41,
                        View.MeasureSpec.getMode(0).toChar(),
                        182 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                    ) as Class<*>
                    method = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            // This masked copy is only tested for null; the loop below reads encodedBytes directly
            // and unmasks each element itself.
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val converted = ByteArray(size)
                var position = 0
                while (position < size) {
                    val next = decodeCounterB + 21
                    decodeCounterA = next % 128
                    converted[position] = (bytes[position].toLong() xor MASK).toInt().toByte()
                    position++
                }
                bytes = converted
            }
            val useBytes: Boolean
            if (bytes != null) {
                val next = decodeCounterA + 1
                decodeCounterB = next % 128
                useBytes = true
            } else {
                useBytes = false
            }
            // Each later character is the previous one plus (entry + addend, truncated) xor
            // xorKey, so the text is a chain of offsets: previous 65, entry plus addend 3 and
            // xorKey 1 give 65 + 2 = 67; length characters come out in all, index falling by one
            // each step.
            state.count = 1
            while (state.count < length) {
                if (!useBytes) {
                    val value = (encodedShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val value = (encodedBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                    state.current = (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        return builder.toString()
    }

    /**
     * Keys are plain constants; encodedBytes is empty but non-null, so decode takes the byte
     * branches.
     */
    private fun initTables() {
        offsetKey = -1572912608
        lengthKey = 71961148
        stepKey = -904551631
        encodedBytes = byteArrayOf()
    }

    // Builds a method name from the key bytes.
    private fun decodeName(base: Short, start: Int, sizeKey: Short): String {
        // Starts at 105 - 3 * base and makes 1 - 3 * sizeKey bytes; e.g. sizeKey -1 gives 4 bytes,
        // each after the first adding the next keyBytes entry from start + 5 on.
        var value = 105 - base * 3
        val size = 1 - sizeKey * 3
        val source = keyBytes
        var position = start + 4
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        // A size of 1 returns the first byte before keyBytes is read, so a null source then only
        // shifts value by last, which is 0.
        if (source == null) {
            value += last
        }
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to one char, so the name has exactly size characters.
                return String(result, Charsets.ISO_8859_1)
            }
            value += source!![position]
            index++
        }
    }

    /**
     * Runs first in init; keyOffset 61 gives a base of 1 in decode's name lookups.
     */
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 61
    }
}
