/*
 * Builds a ScrollContainer on demand from two decoded strings, a tag set from TagRegistry.resolve,
 * a ParameterSpec of FieldKind.DEFAULT, 5, 16, EntryMode.DEFAULT and an empty string; invoke()
 * exposes create() as a no-argument function. decodeString makes two passes over the input chars.
 * The first pass turns each char into a long through a reflected static method and masks it with
 * keyMask, and the second narrows each long to a char. Both passes share one CipherState whose
 * index is moved by a second reflected method, and every reflected Method is cached in
 * ReflectionCache.methods after its first lookup.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class ScrollContainerSupplier10 internal constructor() : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        // With callTickB at its initial 1 the sum is 68, so the even branch returns the container
        // from create(); an odd sum would call create() and then throw NullPointerException.
        val i = callTickB + 67
        callTickA = i % 128
        if (i % 2 == 0) {
            val container = create()
            val i1 = callTickB + 51
            callTickA = i1 % 128
            return container
        }
        create()
        throw NullPointerException()
    }

    fun create(): ScrollContainer {
        // The key is stored in CipherState.key before decoding, and the two keys differ only in
        // their constant and the platform value added to it.
        val firstKey = (ViewConfiguration.getEdgeSlop() shr 16) + 19441
        val out = arrayOfNulls<Any>(1)
        decodeString("", firstKey, out)
        val s1 = (out[0] as String).intern()
        val secondKey = (ViewConfiguration.getFadingEdgeLength() shr 16) + 18367
        val out2 = arrayOfNulls<Any>(1)
        decodeString("", secondKey, out2)
        val s2 = (out2[0] as String).intern()
        // The cast checks only that the result is a Set; element types are not verified at
        // runtime.
        val tag = TagRegistry.resolve(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val a = ParameterSpec(FieldKind.DEFAULT, 5, 16)
        val mode = EntryMode.DEFAULT
        val container = ScrollContainer(
            s1,
            s2,
            tag,
            a,
            mode,
            ""
        )
        // This update only advances callTickA; the container is already built.
        val i2 = callTickB + 27
        callTickA = i2 % 128
        return container
    }

    companion object {
        private var methodNameTable: ByteArray? = null
        private var methodNameSeed: Int = 0
        /**
         * Used only XORed with a fixed constant, which gives one mask shared by every char of
         * every call.
         */
        private var keyMask: Long = 0L

        /**
         * tickA and tickB are updated by decodeString as sums modulo 128; callTickB is assigned
         * only in init, so the sums in invoke and create are fixed.
         */
        private var tickA: Int = 0
        private var tickB: Int = 1
        private var callTickA: Int = 0
        private var callTickB: Int = 1

        @JvmField
        val INSTANCE: ScrollContainerSupplier10

        /**
         * initNameTable and initKeys assign the name table and keyMask before INSTANCE is created.
         */
        init {
            initNameTable()
            tickA = 0
            tickB = 1
            callTickA = 0
            callTickB = 1
            initKeys()
            INSTANCE = ScrollContainerSupplier10()
            val i = callTickB + 99
            callTickA = i % 128
        }

        // Decodes each char through reflected methods that share the cipher state, then masks the results with the key.
        private fun decodeString(encryptedStr: String?, key: Int, out: Array<Any?>) {
            // On the first call tickA is 0, so i is 13. For a non-null string i1 then becomes 90,
            // an even value, so the code takes the path that converts the string to chars.
            val i = tickA + 13
            var i1 = i % 128
            tickB = i1
            val chars: CharArray?
            if (encryptedStr != null) {
                i1 += 77
                tickA = i1 % 128
                if (i1 % 2 != 0) {
                    encryptedStr.toCharArray()
                    throw NullPointerException()
                }
                chars = encryptedStr.toCharArray()
            } else {
                chars = null
            }
            val state = CipherState()
            state.key = key
            // A null string leaves chars null, so this assertion throws NullPointerException
            // before any decoding happens.
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0
            // The loop never increments state.index itself; it moves on only through the reflected
            // call that receives state after each char.
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    break
                }
                val c = chars[index]
                val methods = ReflectionCache.methods
                val longValue: Long
                try {
                    // The char code and the shared state, passed twice, go to the reflected
                    // method, whose boxed result is cast to Long for this position.
                    val args = arrayOf<Any?>(c.code, state, state)
                    var method = methods[-948056705]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            69 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (32226 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 934
                        ) as Class<*>
                        val b = (methodNameTable!![1] - 1).toByte()
                        val b1 = b
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toShort(), b1.toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methods[-948056705] = method
                    }
                    longValue = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Errors from the reflected method are unwrapped from
                    // InvocationTargetException before they are rethrown.
                    throw e.cause ?: e
                }
                // The same combined mask is applied at every position, so chars differ only
                // through the reflected result.
                values[index] = longValue xor (keyMask xor 0x34278295192ff578L)
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = methods[-1317872680]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            MotionEvent.axisFromString("") + 47,
                            (43183 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            1106 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        val b = methodNameTable!![1]
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toShort(), b1.toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods[-1317872680] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i3 = tickB + 121
                tickA = i3 % 128
            }
            // The second pass restarts state.index at 0 and reuses the same advancing call.
            // toInt().toChar() keeps only the low 16 bits, so 0x10041 becomes 65601 and then 'A'
            // (0x41).
            val decryptedStr = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    // out[0] is set only when this counter sum is even; otherwise
                    // NullPointerException is thrown.
                    val result = String(decryptedStr)
                    val i3 = tickB + 65
                    tickA = i3 % 128
                    if (i3 % 2 == 0) {
                        out[0] = result
                        return
                    }
                    throw NullPointerException()
                }
                decryptedStr[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methods = ReflectionCache.methods
                    var method = methods[-1317872680]
                    if (method == null) {
                        val first = (ViewConfiguration.getScrollBarSize() shr 8) + 46
                        val second = (43184 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            first,
                            second,
                            1107 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val b = methodNameTable!![1]
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toShort(), b1.toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods[-1317872680] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * keyMask is read by decodeString only in combination with its fixed constant.
         */
        internal fun initKeys() {
            keyMask = 9198673764703687365L
        }

        // Builds a method name from the name table.
        private fun decodeBytes(base: Short, lengthSeed: Short, offset: Int, out: Array<Any?>) {
            // length is 1 - lengthSeed * 2, so lengthSeed 0 gives one byte and -1 gives three. A
            // positive lengthSeed makes the size negative, and ByteArray throws
            // NegativeArraySizeException.
            var position = 4 - offset * 2
            var current = base + 97
            val bs = methodNameTable
            val length = 1 - lengthSeed * 2
            val dBytes = ByteArray(length)
            // With a null table, both the start position and the first byte shift, and any length
            // above 1 reaches bs!! and throws NullPointerException.
            if (bs == null) {
                position++
                current += length
            }
            var i = 0
            while (true) {
                val next = i + 1
                dBytes[i] = current.toByte()
                if (next == length) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(length) { (dBytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each next byte is the running sum of base + 97 and the table entries, read
                // forward from 4 - offset * 2.
                val value = bs!![position]
                position++
                current += value
                i = next
            }
        }

        /**
         * Assigns the table that decodeBytes reads; the companion init runs this first.
         */
        internal fun initNameTable() {
            methodNameTable = byteArrayOf()
            methodNameSeed = 189
        }
    }
}
