/*
 * Builds a ScrollContainer from three decoded strings, a set, an animation spec and a mode, and
 * doubles as a zero-argument function whose invoke returns that container. Each string comes from
 * decode, which feeds every character of charData through three helper methods found by
 * reflection. Those helpers are loaded by ReflectionCache.loadClass, named by decodeName and
 * cached in ReflectionCache.methodCache under fixed integer keys, so each is resolved only once.
 * The counter fields only steer branch choices, and their parity decides which branch runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Because it is a Function0, the object can be passed wherever a () -> Any is expected, and each
 * call builds a new container.
 */
internal object ScrollContainerFactory45 : Lambda<Any>(0), Function0<Any> {
    /**
     * Holds character-code deltas that decodeName adds one by one, starting at index 4 - 3 *
     * shift.
     */
    private var nameData: ByteArray? = null
    private var nameSeed: Int = 0
    private lateinit var charData: CharArray
    /**
     * Passed unchanged as the third long argument to the mixing helper, so every decoded string
     * depends on it.
     */
    private var charKey: Long = 0L
    /**
     * Only ever set to 0, so the steps in decode are constant: 15 in the first loop and 103 in the
     * second, both odd.
     */
    private var decodeSeed: Int = 0
    private var decodeCounter: Int = 1
    /**
     * invokeCounter stays even and branchCounter odd. An even value plus 65 gives an odd
     * branchCounter, an odd value plus 107 gives an even invokeCounter, and reducing mod 128 keeps
     * parity.
     */
    private var invokeCounter: Int = 0
    private var branchCounter: Int = 1

    init {
        initNameData()
        decodeSeed = 0
        decodeCounter = 1
        invokeCounter = 0
        branchCounter = 1
        initCharData()
        val step = branchCounter + 73
        // (1 + 73) % 128 = 74, so invokeCounter starts even, as the parity rule needs.
        invokeCounter = step % 128
    }

    // Decodes `length` characters from charData through reflectively loaded helper methods.
    private fun decode(length: Int, offset: Int, key: Char, out: Array<Any?>) {
        // The cursor is handed to the advance helper, which is the only code that can move
        // position, so each loop ends only if that call moves cursor.position forward.
        val cursor = DecodeCursor()
        val values = LongArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val position = cursor.position
            val step = decodeSeed + 15
            decodeCounter = step % 128
            // With decodeSeed at 0, step is 15 and odd, so only the else branch runs and reads
            // charData[offset + position].
            if (step % 2 == 0) {
                val source = charData[offset * position]
                val charValue = try {
                    // On the first call this resolves the class and method name, and later calls
                    // reuse the Method cached under the same key; both branches share that key.
                    var method = ReflectionCache.methodCache[1073987954]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val loaderClass = ReflectionCache.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 35,
                            (54922 - (android.os.Process.myPid() shr 22)).toChar(),
                            2693 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = loaderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[1073987954] = method
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception, and the wrapper
                    // itself is thrown only when it has no cause.
                    throw e.cause ?: e
                }
                val mixed = try {
                    var method = ReflectionCache.methodCache[1625422853]
                    if (method == null) {
                        val loaderClass = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "") + 47,
                            (60672 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            2431 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = loaderClass.getMethod(
                            name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[1625422853] = method
                    }
                    (method as Method).invoke(null, charValue, cursor.position.toLong(), charKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mixed value depends on the character's value, its position, charKey and key,
                // so the same character at two positions can yield different results.
                values[position] = mixed
                try {
                    var method = ReflectionCache.methodCache[-9173745]
                    if (method == null) {
                        val loaderClass = ReflectionCache.loadClass(
                            38 - View.getDefaultSize(0, 0),
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                            896 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        // The advance helper takes the cursor as both of its Object parameters.
                        method = loaderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // This is the branch that actually runs, so the characters read are
                // charData[offset], charData[offset + 1] and so on.
                val source = charData[offset + position]
                val charValue = try {
                    var method = ReflectionCache.methodCache[1073987954]
                    if (method == null) {
                        val loaderLength = TextUtils.indexOf("", "", 0, 0) + 35
                        val loaderKey = (54922 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val loaderClass = ReflectionCache.loadClass(
                            loaderLength, loaderKey,
                            2694 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = loaderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[1073987954] = method
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixed = try {
                    var method = ReflectionCache.methodCache[1625422853]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val loaderClass = ReflectionCache.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 47,
                            (60673 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            Drawable.resolveOpacity(0, 0) + 2431
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = loaderClass.getMethod(
                            name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methodCache[1625422853] = method
                    }
                    (method as Method).invoke(null, charValue, cursor.position.toLong(), charKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                try {
                    var method = ReflectionCache.methodCache[-9173745]
                    if (method == null) {
                        val loaderClass = ReflectionCache.loadClass(
                            38 - View.resolveSize(0, 0),
                            TextUtils.indexOf("", "", 0).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 896
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = loaderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        val chars = CharArray(length)
        cursor.position = 0
        // (0 + 69) % 128 = 69; decodeCounter is only written, never read.
        val start = decodeSeed + 69
        decodeCounter = start % 128
        while (true) {
            val index = cursor.position
            // When index reaches length the characters become the result in out[0]. A length of 0
            // returns an empty string without calling any helper, because neither loop body runs.
            if (index >= length) {
                out[0] = String(chars)
                return
            }
            val step = decodeSeed + 103
            decodeCounter = step % 128
            // step is always 103, which is odd, so this branch is skipped.
            if (step % 2 == 0) {
                chars[index] = values[index].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache[-9173745]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val loaderClass = ReflectionCache.loadClass(
                            38 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            (android.os.Process.myTid() shr 22) + 896
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = loaderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            // toInt().toChar() keeps only the low 16 bits of each long, so for example 65601L
            // (0x10041) becomes the character with code 65.
            chars[index] = values[index].toInt().toChar()
            try {
                var method = ReflectionCache.methodCache[-9173745]
                if (method == null) {
                    val loaderClass = ReflectionCache.loadClass(
                        (android.os.Process.myPid() shr 22) + 38,
                        (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 896
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = loaderClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[-9173745] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Traced first call: branchCounter = (74 + 65) % 128 = 11, createContainer then sets
     * invokeCounter = (11 + 107) % 128 = 118, and here branchCounter becomes (118 + 33) % 128 =
     * 23.
     */
    override fun invoke(): Any {
        val before = invokeCounter + 65
        branchCounter = before % 128
        val container = createContainer()
        val after = invokeCounter + 33
        branchCounter = after % 128
        return container
    }

    /**
     * Public, so it can be called without invoke; it then uses whatever branchCounter was last
     * set, which is still odd.
     */
    fun createContainer(): ScrollContainer {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign comparison yields -1, 0 or 1, so firstLength is between 2 and 4.
        val firstLength = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 3
        val firstOffset = -1 - TextUtils.indexOf("", '0', 0, 0)
        val firstKey = ((ViewConfiguration.getLongPressTimeout() shr 16) + 18360).toChar()
        val firstResult = arrayOfNulls<Any>(1)
        decode(firstLength, firstOffset, firstKey, firstResult)
        // intern returns the pooled instance, so equal strings from separate calls share one
        // object.
        val first = (firstResult[0] as String).intern()

        val secondLength = ExpandableListView.getPackedPositionGroup(0L) + 26
        val secondOffset = KeyEvent.getDeadChar(0, 0) + 4
        val secondKey = KeyEvent.getDeadChar(0, 0).toChar()
        val secondResult = arrayOfNulls<Any>(1)
        decode(secondLength, secondOffset, secondKey, secondResult)
        val second = (secondResult[0] as String).intern()

        // The dispatch result is cast to Set<*>, so a null or non-Set result fails with an
        // exception before the container is built.
        val set = SetProvider.dispatch(arrayOf<Any?>(), -2072213507, 2072213513, System.currentTimeMillis().toInt()) as Set<*>
        val animation = AnimationSpec(AnimationKind.DEFAULT, 0, 16)
        val mode = ContainerMode.DEFAULT

        // MeasureSpec.getSize(0) masks the mode bits off 0 and returns 0, so thirdLength is 39.
        val thirdLength = 39 - View.MeasureSpec.getSize(0)
        val thirdOffset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 30
        val thirdKey = (36116 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
        val thirdResult = arrayOfNulls<Any>(1)
        decode(thirdLength, thirdOffset, thirdKey, thirdResult)
        val third = (thirdResult[0] as String).intern()

        // The arguments go in a fixed order: the first decoded string, the second decoded string,
        // the set, the animation spec, the mode and the third decoded string.
        val container = ScrollContainer(first, second, set, animation, mode, third)
        val step = branchCounter + 107
        invokeCounter = step % 128
        // The counters keep this sum even, so this branch never runs.
        if ((if (step % 2 != 0) 95 else 28) != 28) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val quotient = 26 / 0
            return container
        }
        return container
    }

    internal fun initCharData() {
        // Resets the key and the character source together, so decode always mixes this key with
        // this data.
        charKey = -7485934072937835575L
        charData = charArrayOf()
    }

    // Builds a method name from nameData; each byte becomes one character.
    private fun decodeName(shift: Short, base: Int, lengthShift: Int, out: Array<Any?>) {
        // The result is a running sum: it starts at 101 - base, and each later character adds the
        // next byte of nameData. The length is 1 - 2 * lengthShift.
        var index = 4 - shift * 3
        var value = 101 - base
        val data = nameData
        val length = 1 - lengthShift * 2
        val bytes = ByteArray(length)
        var written = 0
        // A null nameData only shifts the start by length and skips one index. The loop still
        // dereferences data for any length above 1.
        if (data == null) {
            value += length
            index++
        }
        while (true) {
            val next = written + 1
            // toByte keeps the low 8 bits, and the 0xff mask below maps each byte back to a code
            // from 0 to 255.
            bytes[written] = value.toByte()
            if (next == length) {
                // With lengthShift 0 the length is 1, so this returns after the first byte without
                // reading nameData. For example, base 2 gives a single character with code 99.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each following character code is the previous one plus the delta at index, for
            // example 99 plus a delta of 3 gives 102.
            value += data!![index]
            index++
            written = next
        }
    }

    internal fun initNameData() {
        // Must run before decodeName, which reads nameData. The init block calls it first.
        nameData = byteArrayOf()
        nameSeed = 35
    }
}
