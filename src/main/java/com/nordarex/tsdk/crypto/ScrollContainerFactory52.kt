/*
 * Builds a ScrollContainer on request. The object is a zero-argument function whose invoke
 * delegates to createContainer. createContainer decodes three strings with decode and combines
 * them with a set, a ScrollAnimation and the ScrollDefaults listener. decode maps each input
 * element through the alphabet table, subtracts a shift that a reflected method computes, and
 * writes the elements in reverse order. Each reflected method is found once by a name built in
 * decodeName, then reused from MethodCache.cache under a fixed integer key; the init block sets up
 * the key, seeds and table before any decode call can run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements () -> ScrollContainer, so this single instance can be
 * passed wherever a ScrollContainer supplier is expected; each invoke builds a new container.
 */
internal object ScrollContainerFactory52 : Lambda<ScrollContainer>(0), () -> ScrollContainer {
    /**
     * Key bytes read by decodeName; every name byte after the first is the previous byte minus the
     * key byte at an advancing index.
     */
    private var nameKey: ByteArray? = null
    /**
     * Base for the two decodeName arguments of each reflective lookup, which subtract small
     * constants from it; initNameKey sets it.
     */
    private var nameSeed: Int = 0
    /**
     * Argument to the reflected shift method; decode subtracts that method's result from every
     * output character.
     */
    private var offsetSeed: Int = 0
    /**
     * Lookup table for decode; each decode call builds a remapped copy of it and leaves this field
     * unchanged.
     */
    private var alphabet: CharArray? = null
    /**
     * decode tries byte input first, then char input, and falls back to the int array only when
     * both flags are false.
     */
    private var useCharInput: Boolean = false
    private var useByteInput: Boolean = false

    // Control-flow counters
    private var decodeState: Int = 0
    private var decodeBase: Int = 0
    private var invokeBase: Int = 0
    private var invokeState: Int = 0

    /**
     * Runs once, when the object is first used, so the key, seeds and table are set before
     * createContainer can call decode.
     */
    init {
        nameSeed = 0
        initNameKey()
        decodeState = 0
        decodeBase = 1
        invokeBase = 0
        invokeState = 1
        initAlphabet()
        val i = invokeBase + 35
        invokeState = i % 128
        i % 2
    }

    // Decodes a string from byte, char or int input through the alphabet table.
    @JvmStatic
    private fun decode(chars: String?, bytes: String?, ints: IntArray?, offset: Int, out: Array<Any?>) {
        var byteInput: ByteArray? = null
        // ISO-8859-1 gives one byte per char; chars above 127 become negative Byte values, which
        // lower the table index below offset.
        if (bytes != null) {
            val step = decodeBase + 39
            decodeState = step % 128
            if (step % 2 != 0) {
                byteInput = bytes.toByteArray(charset("ISO-8859-1"))
                68 / 0
            } else {
                byteInput = bytes.toByteArray(charset("ISO-8859-1"))
            }
            val next = decodeBase + 9
            decodeState = next % 128
            next % 2
        }
        val charInput: CharArray? = chars?.toCharArray()
        val cursor = DecodeCursor()
        var table = alphabet
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            // Each table char is replaced by the result of a reflected static Int-to-Char method,
            // cached under 437526885. Both parity branches do the same lookup and differ only in
            // how they compute the resolveClass arguments.
            for (i in 0 until length) {
                val step = decodeBase + 85
                decodeState = step % 128
                if (step % 2 != 0) {
                    val c = table[i]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = MethodCache.cache
                        var method: Any? = cache.get(437526885)
                        // On the first use, the class comes from MethodCache.resolveClass and the
                        // method name from decodeName; later calls skip this block.
                        if (method == null) {
                            val nameLength = (ViewConfiguration.getJumpTapTimeout() shr 16) + 51
                            val key = (-16761962 - Color.rgb(0, 0, 0)).toChar()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = MethodCache.resolveClass(nameLength, key,
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 423) as Class<*>
                            val first = (nameSeed - 2).toByte()
                            val second = (first - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second, second.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, and errors without a cause are rethrown as they are.
                        throw e.cause ?: e
                    }
                    mapped[i] = charValue
                } else {
                    val c = table[i]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = MethodCache.cache
                        var method: Any? = cache.get(437526885)
                        if (method == null) {
                            val nameLength = Color.blue(0) + 51
                            val maxVolume = AudioTrack.getMaxVolume()
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = MethodCache.resolveClass(nameLength,
                                (15255 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 423) as Class<*>
                            val first = (nameSeed - 2).toByte()
                            val second = (first - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second, second.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = charValue
                }
            }
            // From here on table is the remapped copy.
            table = mapped
        }
        // The shift is computed once per decode call from offsetSeed by a reflected Int-to-Int
        // method, cached under -1505531103.
        val seed = offsetSeed
        val shift: Int
        try {
            val args = arrayOf<Any?>(seed)
            val cache = MethodCache.cache
            var method: Any? = cache.get(-1505531103)
            if (method == null) {
                val nameLength = KeyEvent.normalizeMetaState(0) + 42
                val friction = ViewConfiguration.getScrollFriction()
                val type = MethodCache.resolveClass(nameLength,
                    ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar(),
                    ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1152) as Class<*>
                val first = (nameSeed - 5).toByte()
                // Here both decodeName bytes are the same, unlike the other lookups, where the
                // second is lower than the first.
                val second = first
                val name = arrayOfNulls<Any>(1)
                decodeName(first, second, second.toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache.put(-1505531103, method)
            }
            shift = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Only the local limit is decremented, so cursor.limit stays the input length during the
        // loop.
        if (useByteInput) {
            cursor.limit = byteInput!!.size
            val result = CharArray(cursor.limit)
            cursor.position = 0
            while (true) {
                val position = cursor.position
                var limit = cursor.limit
                if (position >= limit) {
                    out[0] = String(result)
                    return
                }
                limit--
                result[position] = (table!![byteInput[limit - position] + offset].code - shift).toChar()
                // The loop never advances position itself. It ends only when this reflected
                // two-argument call, cached under 1644889849 and given the cursor twice, moves
                // cursor.position up to cursor.limit.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = MethodCache.cache
                    var method: Any? = cache.get(1644889849)
                    if (method == null) {
                        val type = MethodCache.resolveClass(Drawable.resolveOpacity(0, 0) + 33,
                            (60900 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            1228 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>
                        val first = (nameSeed - 3).toByte()
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, second.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (useCharInput) {
            val step = decodeBase + 43
            decodeState = step % 128
            val result: CharArray
            val start: Int
            // The parity of decodeBase+43 picks a start of 1 or 0; with a start of 1, result[0] is
            // never written and stays the zero char.
            if (step % 2 != 0) {
                cursor.limit = charInput!!.size
                result = CharArray(cursor.limit)
                start = 1
            } else {
                cursor.limit = charInput!!.size
                result = CharArray(cursor.limit)
                start = 0
            }
            cursor.position = start
            while (true) {
                val position = cursor.position
                var limit = cursor.limit
                if (position >= limit) {
                    out[0] = String(result)
                    return
                }
                val next = decodeBase + 31
                decodeState = next % 128
                next % 2
                limit--
                result[position] = (table!![charInput[limit - position].code - offset].code - shift).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = MethodCache.cache
                    var method: Any? = cache.get(1644889849)
                    if (method == null) {
                        val nameLength = 32 - ExpandableListView.getPackedPositionChild(0L)
                        val key = (View.MeasureSpec.getMode(0) + 60900).toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = MethodCache.resolveClass(nameLength, key,
                            1229 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)) as Class<*>
                        val first = (nameSeed - 3).toByte()
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second, second.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The int path advances the cursor itself, needs no reflected call, and is the only path
        // that writes decodeBase.
        cursor.limit = ints!!.size
        val result = CharArray(cursor.limit)
        cursor.position = 0
        val step = decodeState + 115
        decodeBase = step % 128
        step % 2
        while (true) {
            var position = cursor.position
            var limit = cursor.limit
            if (position >= limit) {
                break
            }
            limit--
            result[position] = (table!![ints[limit - position] - offset].code - shift).toChar()
            position++
            cursor.position = position
        }
        out[0] = String(result)
    }

    /**
     * Both parity branches call createContainer; the counter updates around that call do not
     * affect the result.
     */
    override fun invoke(): ScrollContainer {
        val i = invokeBase + 113
        invokeState = i % 128
        val obj: ScrollContainer
        if (i % 2 != 0) {
            obj = createContainer()
        } else {
            obj = createContainer()
            79 / 0
        }
        val i1 = invokeBase + 47
        invokeState = i1 % 128
        i1 % 2
        return obj
    }

    fun createContainer(): ScrollContainer {
        val i = 127 - (KeyEvent.getMaxKeyCode() shr 16)
        val os = arrayOfNulls<Any>(1)
        decode(null, "", null, i, os)
        // intern returns the canonical instance, so equal decoded strings share one object.
        val s: String = (os[0] as String).intern()

        val i1 = 127 - Color.red(0)
        val os1 = arrayOfNulls<Any>(1)
        decode(null, "", null, i1, os1)
        val s1: String = (os1[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val set: Set<Any> = SetBuilder.dispatch(arrayOfNulls<Any>(0), -462593472, 462593480,
            System.currentTimeMillis().toInt()) as Set<Any>

        val scrollAnimation: ScrollAnimation = ScrollAnimation(ScrollStates.initial, 9, 252)

        val scrollListener: ScrollDefaults = ScrollDefaults.getScrollListener

        val uptimeMillis = SystemClock.uptimeMillis()
        // Gives 127 when uptime is positive, 128 at zero and 129 if negative; this value becomes
        // the decode offset.
        val i2 = 128 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val os2 = arrayOfNulls<Any>(1)
        decode(null, "", null, i2, os2)
        val s2: String = (os2[0] as String).intern()

        // s and s1 become the first two constructor arguments and s2 the last, so the order of the
        // three decode calls matters.
        val scrollContainer: ScrollContainer = ScrollContainer(s, s1, set, scrollAnimation, scrollListener, s2)
        val i3 = invokeState + 39
        invokeBase = i3 % 128
        i3 % 2
        return scrollContainer
    }

    @JvmStatic
    internal fun initAlphabet() {
        useCharInput = true
        useByteInput = true
        offsetSeed = 1517326974
        alphabet = charArrayOf()
    }

    // Builds a reflective member name from the name key.
    @JvmStatic
    private fun decodeName(firstByte: Byte, keyStart: Byte, lengthSeed: Int, data: Array<Any?>) {
        val len = 1 - lengthSeed * 2
        var value = 106 - firstByte
        var keyIndex = keyStart * 3 + 4
        val key = nameKey
        val result = ByteArray(len)
        val last = len - 1
        val index0: Int
        if (key == null) {
            value += -last
            keyIndex++
            index0 = 0
        } else {
            index0 = 0
        }
        var i = index0
        while (true) {
            result[i] = value.toByte()
            if (i == last) {
                @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
                data[0] = java.lang.String(result, 0)
                return
            }
            i++
            value += -key!![keyIndex]
            keyIndex++
        }
    }

    @JvmStatic
    internal fun initNameKey() {
        nameKey = byteArrayOf()
        nameSeed = 5
    }
}
