/*
 * Resolves one property-backed value for its owner class and reports whether that resolution
 * succeeds. The companion's init seeds key material and counters, decodes a property name and
 * signature through decodeString, and stores the resulting KProperty in propertyRefs.
 * getNavBarTitleString later passes that KProperty, together with this, to DelegatesKt.
 * decodeString reverses a pair substitution over a character grid, fetching helper methods by
 * reflection and caching them by numeric id, and calls decodeBytes to build each method name.
 * slotA, slotB, counterA and counterB are shared counters kept mod 128, and their parity selects
 * branches in several places.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class NavBarTitleHolder : BaseDecoder(CustomItemBinder.getSettings().getDecoderValue()) {
    private val isLoadMoreEnable = DelegatesKt()

    /**
     * Hands this instance and the first stored property reference to
     * DelegatesKt.getQuarterLayoutParams, along with two fixed ids and the current time truncated
     * to Int, and casts the result to ResolvedValue. propertyRefs is set by the companion init,
     * which runs before the class is first used.
     */
    fun getNavBarTitleString(): ResolvedValue {
        val entry = counterA + 71
        counterB = entry % 128
        val fillContainer = DelegatesKt.getQuarterLayoutParams(
            arrayOf<Any?>(this, propertyRefs[0]), -918419286, 918419286,
            System.currentTimeMillis().toInt()
        ) as ResolvedValue
        // With counterA left at 0, exit is 121, which is odd, so the resolved value is returned.
        val exit = counterA + 121
        counterB = exit % 128
        if (exit % 2 != 0) {
            return fillContainer
        }
        throw NullPointerException()
    }

    /**
     * Returns true when resolution completes. Only ResolveException is turned into false; any
     * other exception from getNavBarTitleString reaches the caller.
     */
    fun hasNavBarTitle(): Boolean {
        val entry = counterA + 65
        counterB = entry % 128
        try {
            // Called only because it may throw; the resolved value is discarded.
            getNavBarTitleString()
        } catch (e: ResolveException) {
            return false
        }
        val exit = counterA + 43
        counterB = exit % 128
        return true
    }

    companion object {
        /**
         * Holds running-difference bytes that decodeBytes reads after its first byte; set by
         * getAppId.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Masked with 7 to form the first argument of decodeBytes for the pair-column lookup: 25
         * and 7 gives 1.
         */
        private var keyIndex: Int = 0
        /**
         * Its code is passed to the reflected helper to derive columns, the grid width used by
         * decodeString.
         */
        private var keyChar: Char = '\u0000'
        /**
         * Holds the character grid that decodeString maps char by char through the reflected
         * helper before indexing into it.
         */
        private var keyChars: CharArray? = null
        /**
         * slotA and slotB are counters kept mod 128 by decodeString; the parity of the counter
         * derived from them chooses how an identical pair is undone.
         */
        private var slotA: Int = 0
        private var slotB: Int = 0
        /**
         * counterA and counterB gate return paths in getNavBarTitleString and init by parity.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        /**
         * Holds one entry, built in init and read by getNavBarTitleString.
         */
        private lateinit var propertyRefs: Array<KProperty<*>?>

        /**
         * The key setters run before decodeString because it reads keyBytes, keyIndex, keyChar and
         * keyChars. The counters are reset first so that branch choices start from known values.
         */
        init {
            getAppId()
            slotA = 0
            slotB = 1
            counterA = 0
            counterB = 1
            getIndex()
            val refs = arrayOfNulls<KProperty<*>>(1)
            // Color.alpha(0) is 0, so the name key byte is 44.
            val nameKey = (44 - Color.alpha(0)).toByte()
            val nameLength = 9 - (ViewConfiguration.getTouchSlop() shr 8)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameKey, "", nameLength, nameOut)
            val name = (nameOut[0] as String).intern()
            val signatureShift = ViewConfiguration.getScrollDefaultDelay() shr 16
            // View.resolveSize(0, 0) is 0 for an unspecified spec, so the signature length is 77.
            val signatureLength = View.resolveSize(0, 0) + 77
            val signatureOut = arrayOfNulls<Any>(1)
            decodeString((signatureShift + 32).toByte(), "", signatureLength, signatureOut)
            val signature = (signatureOut[0] as String).intern()
            // Builds a property reference on NavBarTitleHolder from the decoded name and JVM
            // signature, then stores it as the only entry of propertyRefs.
            refs[0] = Reflection.property1(PropertyReference1Impl(NavBarTitleHolder::class.java, name, signature, 0))
            propertyRefs = refs
            // With counterA at 0, next is 7, which is odd, so the division below is not reached.
            val next = counterA + 7
            counterB = next % 128
            // Fails deliberately when the counter comes out even
            if (next % 2 == 0) {
                90 / 0
            }
        }

        /**
         * Sets the grid-width seed and an empty key grid; this must run before any decodeString
         * call.
         */
        internal fun getIndex() {
            keyChar = '\u59cf'
            keyChars = charArrayOf()
        }

        /**
         * Sets the difference bytes and the index seed used by decodeBytes and by the column
         * lookup.
         */
        internal fun getAppId() {
            keyBytes = byteArrayOf()
            keyIndex = 25
        }

        // Decodes a pair-substituted string using the key table; reflective helpers are cached by id
        private fun decodeString(key: Byte, encoded: String?, length: Int, out: Array<Any?>) {
            val source = encoded?.toCharArray()
            // state carries the current pair position and the two characters across the reflected
            // calls, which receive it as arguments.
            val state = CipherState()
            var table = keyChars
            // Each grid character is replaced by the char the reflected helper returns for its
            // code, giving the working table. slotA is then advanced from slotB.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methodCache
                        // Each method is looked up once per id and then cached, so the class load
                        // and the name decode run only on the first call.
                        var method = cache[-2089971396]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                37 - KeyEvent.getModifierMetaStateMask().toByte(),
                                (58892 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2037
                            ) as Class<*>
                            val b1: Byte = 2
                            val b2 = (b1 - 2).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(b1.toShort(), b2.toInt(), b2.toInt(), methodName)
                            method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[-2089971396] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps thrown exceptions in InvocationTargetException;
                        // rethrowing the cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    decoded[i] = charValue
                }
                val next = slotB + 97
                slotA = next % 128
                table = decoded
            }
            // columns is the grid row width, so a table index is row * columns + column.
            val columns = try {
                val args = arrayOf<Any?>(keyChar.code)
                val cache = ReflectionCache.methodCache
                var method = cache[-2089971396]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        View.combineMeasuredStates(0, 0) + 38,
                        (TextUtils.lastIndexOf("", '0') + 58893).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 2037
                    ) as Class<*>
                    val b1: Byte = 2
                    val b2 = (b1 - 2).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(b1.toShort(), b2.toInt(), b2.toInt(), methodName)
                    method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                    cache[-2089971396] = method
                }
                ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairEnd: Int
            // An odd length leaves one trailing char outside the pairs, and it is decoded alone by
            // subtracting key. For length 9, the pairs cover indices 0 to 7 and index 8 is handled
            // here.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (source!![pairEnd].code - key).toChar()
            } else {
                pairEnd = length
            }
            // Pairs are processed two chars at a time until state.index reaches pairEnd; with
            // pairEnd 0 or 1, nothing is paired.
            if (pairEnd > 1) {
                state.index = 0
                while (true) {
                    var position = state.index
                    if (position >= pairEnd) {
                        break
                    }
                    // slotB becomes (slotA + 39) % 128; with slotA at 0, that is 39.
                    val step = slotA + 39
                    var counter = step % 128
                    slotB = counter
                    val first = source!![position]
                    state.first = first
                    val second = source[position + 1]
                    state.second = second
                    // Distinct chars go through the grid rules, while identical chars skip the
                    // grid.
                    if (first != second) {
                        val cache = ReflectionCache.methodCache
                        // Returns the column compared against state.secondColumn. The row and
                        // column fields of state are read only after this call, which receives
                        // state; this method itself assigns them only in the same-row branch.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, columns, state, state, columns,
                                state, state, columns, state, state, columns, state
                            )
                            var method = cache[-2029485309]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0') + 49,
                                    Drawable.resolveOpacity(0, 0).toChar(),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2728
                                ) as Class<*>
                                val b1 = (keyIndex and 7).toByte()
                                val b2 = (b1 - 1).toByte()
                                val methodName = arrayOfNulls<Any>(1)
                                decodeBytes(b1.toShort(), b2.toInt(), b2.toInt(), methodName)
                                val intType = Int::class.javaPrimitiveType
                                val paramTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod(methodName[0] as String, *paramTypes)
                                cache[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Same column: the first char's index comes from a second reflected
                        // helper, and the second char is taken directly at secondRow,
                        // secondColumn.
                        if (column == secondColumn) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, columns, columns, state, state,
                                    columns, columns, state, columns, state
                                )
                                var method = cache[1124461150]
                                if (method == null) {
                                    val classId = 53 - Color.green(0)
                                    val classKey = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val owner = ReflectionCache.loadClass(
                                        classId, classKey,
                                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1053
                                    ) as Class<*>
                                    val b1: Byte = 0
                                    val b2 = b1
                                    val methodName = arrayOfNulls<Any>(1)
                                    decodeBytes(b1.toShort(), b2.toInt(), b2.toInt(), methodName)
                                    val intType = Int::class.javaPrimitiveType
                                    val paramTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(methodName[0] as String, *paramTypes)
                                    cache[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * columns + state.secondColumn
                            val target = state.index
                            result[target] = table!![firstIndex]
                            result[target + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: each column moves one step left with wrap-around. With
                            // columns 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes
                            // 2.
                            if (firstRow == secondRow) {
                                val turn = slotB + 73
                                slotA = turn % 128
                                state.firstColumn = (state.firstColumn + columns - 1) % columns
                                val shiftedFirst = state.firstColumn
                                state.secondColumn = (secondColumn + columns - 1) % columns
                                val shiftedSecond = state.secondColumn
                                val target = state.index
                                result[target] = table!![firstRow * columns + shiftedFirst]
                                result[target + 1] = table[secondRow * columns + shiftedSecond]
                            } else {
                                // Different row and column: the chars swap columns and each keeps
                                // its own row, like the corners of a rectangle.
                                val secondIndex = secondRow * columns + state.firstColumn
                                val target = state.index
                                result[target] = table!![firstRow * columns + secondColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        // counter becomes (slotA + 39) % 128 + 91. With slotA at 0 that is 130,
                        // which is even, so both chars are decoded by subtracting key and slotA
                        // becomes 2.
                        counter += 91
                        slotA = counter % 128
                        if (counter % 2 != 0) {
                            result[position] = (first.code / key).toChar()
                            position++
                            result[position] = (second.code shl key.toInt()).toChar()
                        } else {
                            result[position] = (first.code - key).toChar()
                            position++
                            result[position] = (second.code - key).toChar()
                        }
                    }
                    // Advances by two even after the identical-pair branch bumps its local
                    // position, since that bump only affects the second write.
                    state.index += 2
                }
            }
            // Every char, paired or trailing, is XORed with the same fixed mask as the final step.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            // The result is returned through out[0] rather than as a return value; callers read it
            // and intern it.
            out[0] = String(result)
        }

        // Builds a name by walking the key bytes as running differences
        private fun decodeBytes(offset: Short, start: Int, lengthKey: Int, out: Array<Any?>) {
            // The first byte is offset * 2 + 112, and each later byte subtracts the next key byte
            // from the previous value, so keyBytes holds differences.
            var value = offset * 2 + 112
            // The length is 1 - lengthKey * 4. Every call here passes 0, giving a one-byte name
            // that is written before keyBytes is read.
            val size = 1 - lengthKey * 4
            val source = keyBytes
            // The cursor starts at 3 - start * 4 and is pre-incremented, so the first difference
            // read is one past that start.
            var cursor = 3 - start * 4
            val bytes = ByteArray(size)
            val last = size - 1
            // With no key bytes, the first value is negated and offset by the last index.
            if (source == null) {
                value = -value + last
            }
            var position = 0
            while (true) {
                cursor++
                bytes[position] = value.toByte()
                val nextPosition = position + 1
                // Returns as soon as the last position is filled, so no difference is read after
                // the final byte.
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = -source!![cursor] + value
                position = nextPosition
            }
        }
    }
}
