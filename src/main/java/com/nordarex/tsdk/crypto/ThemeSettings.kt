/*
 * Exposes three stored settings, one enum and two booleans, on top of a named ByteBufferBase
 * store. Each getter passes a static dispatch routine three things: its own delegate, this
 * instance and the matching KProperty from the companion's properties array. It then casts
 * whatever comes back. The companion's init builds those three property references once, at class
 * initialisation, from names and signatures that decode produces out of keyTable. decode in turn
 * looks up its char transforms by names that decodeName builds from nameData. Both tables are read
 * during init, so init fills them first through initNameData and initKeyTable.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/** Stored settings exposed as one enum value and two boolean values. */
class ThemeSettings : ByteBufferBase(StoreKeys.themeSettingsKey().storeName()) {

    /**
     * Each getter pairs its delegate with the property reference at the same position in
     * properties: index 0 here, and 1 and 2 for the two flags below.
     */
    private val enumDelegate = EnumPropertyDelegate(0, 4, 0, EnumState.adapter())

    val enumState: EnumState
        get() {
            val delegate = enumDelegate
            // Dispatch receives the argument array, two int constants and the delegate's identity
            // hash. Its result is cast straight to EnumState, so any other return type makes the
            // getter throw ClassCastException.
            return EnumPropertyDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[0]), -954497719, 954497720,
                System.identityHashCode(delegate)
            ) as EnumState
        }
    private val stateDelegate = PropertyDelegate(1, 7)

    val isPrimaryFlag: Boolean
        get() {
            val delegate = stateDelegate
            // Same call shape as enumState but through PropertyDelegate with properties[1]; the
            // result is unboxed as Boolean.
            return PropertyDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[1]), 141458836, -141458835,
                System.identityHashCode(delegate)
            ) as Boolean
        }
    private val flagDelegate = PropertyDelegate(1, 1)

    val isFlagEnabled: Boolean
        get() {
            val delegate = flagDelegate
            // Uses the same dispatch constants as isPrimaryFlag; only the delegate instance, its
            // identity hash and properties[2] differ between the two flags.
            return PropertyDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[2]), 141458836, -141458835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    companion object {
        /**
         * Filled by initNameData; read only by decodeName as a run of differences.
         */
        private var nameData: ByteArray? = null
        /**
         * Filled by initKeyTable; decode maps a copy of it and slices that copy.
         */
        private var keyTable: CharArray? = null
        /**
         * Set once at the end of init; the getters index it at 0, 1 and 2, so it must keep three
         * entries in that order.
         */
        private val properties: Array<KProperty<*>?>

        init {
            initNameData()
            initKeyTable()
            // Slots line up with the getters: 0 enum, 1 primary flag, 2 enabled flag.
            val references = arrayOfNulls<KProperty<*>>(3)

            val enumNameOut = arrayOfNulls<Any>(1)
            // Each name and signature is decoded into a one-slot out array, then interned so equal
            // strings share one instance.
            decode(false, intArrayOf(), "", enumNameOut)
            val enumName = (enumNameOut[0] as String).intern()
            val enumSignatureOut = arrayOfNulls<Any>(1)
            decode(true, intArrayOf(), "", enumSignatureOut)
            val enumSignature = (enumSignatureOut[0] as String).intern()
            // Reflection.property1 turns the reference into a KProperty1, which is what the
            // getters hand to the dispatch routine.
            references[0] = Reflection.property1(
                PropertyReference1Impl(ThemeSettings::class.java, enumName, enumSignature, 0)
            )

            val stateNameOut = arrayOfNulls<Any>(1)
            decode(true, intArrayOf(), "", stateNameOut)
            val stateName = (stateNameOut[0] as String).intern()
            val stateSignatureOut = arrayOfNulls<Any>(1)
            decode(false, intArrayOf(), "", stateSignatureOut)
            val stateSignature = (stateSignatureOut[0] as String).intern()
            references[1] = Reflection.property1(
                PropertyReference1Impl(ThemeSettings::class.java, stateName, stateSignature, 0)
            )

            val flagNameOut = arrayOfNulls<Any>(1)
            decode(false, intArrayOf(), "", flagNameOut)
            val flagName = (flagNameOut[0] as String).intern()
            val flagSignatureOut = arrayOfNulls<Any>(1)
            decode(true, intArrayOf(), null, flagSignatureOut)
            val flagSignature = (flagSignatureOut[0] as String).intern()
            references[2] = Reflection.property1(
                PropertyReference1Impl(ThemeSettings::class.java, flagName, flagSignature, 0)
            )

            // Assigned only after all three references exist, so the getters never see a partly
            // filled array.
            properties = references
        }

        internal fun initKeyTable() {
            keyTable = charArrayOf()
        }

        internal fun initNameData() {
            nameData = byteArrayOf()
        }

        /**
         * Builds a string from a slice of the key table: maps the table through a loaded transform,
         * applies the optional mask, then rotates, optionally reverses and shifts the chars.
         */
        private fun decode(reverse: Boolean, spec: IntArray, mask: String?, out: Array<Any?>) {
            // The mask is read one byte per output char, so when given it must hold at least
            // length bytes; a null mask skips the per-char pass entirely.
            val maskBytes = mask?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            // spec holds four ints in fixed order: start, length, shift and rotation. Fewer than
            // four throws ArrayIndexOutOfBoundsException.
            val start = spec[0]
            val length = spec[1]
            val shift = spec[2]
            val rotation = spec[3]
            var table = keyTable
            // The whole table is mapped, not just the slice, so cost grows with table size. The
            // mapped copy replaces the local table only; keyTable itself is left unchanged.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    val value = table[i]
                    val transformed: Char
                    try {
                        // Lookups are cached in DynamicLoader.methodCache under a fixed key, so
                        // the class load and getMethod happen once and later chars reuse the same
                        // Method.
                        var method = DynamicLoader.methodCache[436394827]
                        if (method == null) {
                            val owner = DynamicLoader.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 51,
                                (15254 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                424 - (ViewConfiguration.getEdgeSlop() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0x13, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            DynamicLoader.methodCache[436394827] = method
                        }
                        // Invoked statically, with a null receiver, on the char code; the result
                        // must be a Char or the cast throws.
                        transformed = (method as Method).invoke(null, value.code) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause makes a failure inside the invoked method surface
                        // as its own exception, not wrapped in InvocationTargetException.
                        throw e.cause ?: e
                    }
                    mapped[i] = transformed
                }
                table = mapped
            }
            var chars = CharArray(length)
            // start + length must lie inside the table.
            System.arraycopy(table, start, chars, 0, length)
            if (maskBytes != null) {
                val result = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                // Each position picks one of two two-argument transforms by its mask byte: 1
                // selects the first, any other value the second.
                while (cursor.position < length) {
                    val index = cursor.position
                    val current = chars[index]
                    if (maskBytes[index] == 1.toByte()) {
                        val transformed: Char
                        try {
                            var method = DynamicLoader.methodCache[927710185]
                            if (method == null) {
                                val owner = DynamicLoader.loadClass(
                                    java.lang.Long.signum(SystemClock.elapsedRealtime()) + 33,
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                    1194 - View.resolveSize(0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x12, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                DynamicLoader.methodCache[927710185] = method
                            }
                            // Passing the previous output char chains the chars, so changing one
                            // result changes every later one.
                            transformed = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = transformed
                    } else {
                        val transformed: Char
                        try {
                            var method = DynamicLoader.methodCache[2014389375]
                            if (method == null) {
                                val owner = DynamicLoader.loadClass(
                                    KeyEvent.keyCodeFromString("") + 69,
                                    ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 32226).toChar(),
                                    934 - KeyEvent.normalizeMetaState(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                DynamicLoader.methodCache[2014389375] = method
                            }
                            transformed = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = transformed
                    }
                    // Read back after writing, so the next step sees this step's transformed char,
                    // not the input char.
                    previous = result[cursor.position]
                    // Advances the cursor through a loaded helper
                    try {
                        var method = DynamicLoader.methodCache[625315228]
                        if (method == null) {
                            method = (DynamicLoader.loadClass(
                                51 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                40 - KeyEvent.getModifierMetaStateMask().toByte()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            DynamicLoader.methodCache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = result
            }
            // Rotates left by rotation places, and rotation must not exceed length. Example: with
            // length 5 and rotation 2, abcde becomes cdeab, because copy[2..4] moves to positions
            // 0 to 2 and copy[0..1] moves to position 3 onward.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so with both set abcde becomes cdeab and then baedc.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    reversed[index] = chars[length - index - 1]
                    cursor.position = index + 1
                }
                chars = reversed
            }
            // Subtracts spec[2], the same value as shift, from each char code: with shift 3, d
            // becomes a.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    chars[index] = chars[index] - spec[2]
                    cursor.position = index + 1
                }
            }
            // The result goes back through out[0], and callers cast it to String.
            out[0] = String(chars)
        }

        /** Builds a short name from the running differences stored in [nameData]. */
        private fun decodeName(seed: Short, step: Int, offset: Int, out: Array<Any?>) {
            // Emits seed * 3 + 1 chars. The first is 122 - step * 3, and each next one is the
            // previous value minus nameData[index], reading from offset * 3 + 4 onward. Example:
            // seed 0 gives a single char and reads nothing from data, while seed 1 reads three
            // differences at offset*3+4 through offset*3+6.
            val data = nameData
            val size = seed * 3 + 1
            var index = offset * 3 + 4
            var value = 122 - step * 3
            val bytes = ByteArray(size)
            var pos = 0
            if (data == null) {
                value = size + -index
                index++
            }
            while (true) {
                // Values are truncated to a byte here and read back masked with 0xff, so each char
                // falls in 0 to 255.
                bytes[pos] = value.toByte()
                if (++pos == size) {
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value += -data!![index]
                index++
            }
        }
    }
}
