/*
 * Holds one pin pad key record and validates it against a `PinPadType`. `checkType` goes through
 * `dispatchCheckType` to `performCheck`, which requires both a matching check value (`hasCheck`)
 * and a matching type (`verify`). When validation fails, `performCheck` builds a log line from two
 * strings made by `getBestBlock`, sends it to `Logger`, and throws error 4005. `getBestBlock` and
 * `decodeName` share the companion tables and `keySeed`. They look up helper methods by reflection
 * and cache them in `ReflectCache.methods` under fixed Int keys.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class PinPadKeyData : StringDecoder23 {

    /**
     * Together with `tag`, this is part of the digest in `hasCheck` and of the error 4005 message.
     */
    val encoded : ByteArray

    val tag : Byte

    @JvmField
    var seed : ByteArray? = null

    /**
     * When null, `hasCheck` passes without computing a digest.
     */
    @JvmField
    var check : ByteArray? = null

    /**
     * Besides its own fields, the constructor sets the inherited `offset`, `max`, `cvm`, `data`
     * and `id`. Both `offset` and `max` default to 1.
     */
    constructor(encoded: ByteArray, tag: Byte, cvm: ByteArray, data: ByteArray, offset: Byte=1, max: Byte=1, seed: ByteArray? =null, id: ByteArray, check:ByteArray?=null) : super() {
        this.encoded = encoded
        this.tag = tag
        this.seed = seed
        this.check = check
        this.offset = offset
        this.max = max
        this.cvm = cvm
        this.data = data
        this.id = id

    }

    // True when no check value is present or when it matches the digest of the key data.
    private fun hasCheck() : Boolean {
        val check = this.check ?: return true
        // The digest covers `encoded`, then `tag`, then `trailer`, then the `dispatchKeyBytes`
        // bytes, in that order.
        return StringDecoder23.checkDigest(encoded
            .plus(byteArrayOf(tag))
            .plus(trailer)
            .plus(StringDecoder23.dispatchKeyBytes(arrayOf<Any?>(this), -1815088339, 1815088339, System.identityHashCode(this)) as ByteArray),
            check)
    }

    fun verify(pinPadType: PinPadType) : Boolean {
        // `publicKey!!` throws `NullPointerException` when no public key is set, instead of
        // returning false.
        return StringDecoder23.matchesType(pinPadType, ErrorCodes.lookup(publicKey!!))
    }

    fun checkType(pinPadType: PinPadType) : Boolean {
        // Always evaluates to true: `performCheck` returns only true and throws on every failure.
        return dispatchCheckType(arrayOf<Any?>(this, pinPadType), 1196215898, -1196215898, System.identityHashCode(this)) as Boolean
    }


    companion object {

        // Tables used by the string decoder.
        private val nameTable: ByteArray? = byteArrayOf()

        /**
         * Together with `useBytes`, this flag picks the branch of `getBestBlock`. Both start true
         * and are never reassigned here.
         */
        private var useChars = true

        private var useBytes = true

        /**
         * Turned into the subtraction key of `getBestBlock` by a reflected Int-to-Int method.
         */
        private var keySeed = 1517327118

        private var charTable: CharArray? = charArrayOf()


        @JvmStatic
        fun dispatchCheckType(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            return performCheck(args)
        }

        @JvmStatic
        private fun performCheck(args: Array<Any?>): Any {
            val keyData = args[0] as PinPadKeyData
            val pinPadType = args[1] as PinPadType

            // `&&` short-circuits, so `verify`, and its `publicKey!!`, runs only after the check
            // value has passed.
            if (keyData.hasCheck() && keyData.verify(pinPadType)) {
                return true
            }

            val statisticPad = StringBuilder()

            val minVolume = AudioTrack.getMinVolume()
            // The sign of the minimum volume (1, 0 or -1) is added to 127. For example, a minimum
            // volume of 0.0 gives an offset of 127.
            val prefixOffset = (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1) + 127
            val prefix = arrayOfNulls<Any>(1)
            // An empty `bytes` string with null `chars` and `codes` selects the bytes branch,
            // because `useBytes` is true.
            getBestBlock(null, "", null, prefixOffset, prefix)
            statisticPad.append((prefix[0] as String).intern())
                .append(StringCipher.format(keyData.encoded))

            // `toByte()` keeps only the low byte of the mask before it is subtracted from 126.
            val separatorOffset = 126 - KeyEvent.getModifierMetaStateMask().toByte()
            val separator = arrayOfNulls<Any>(1)
            getBestBlock(null, "", null, separatorOffset, separator)
            // The log line is the first decoded string, the formatted `encoded`, the second
            // decoded string and the formatted tag. The three Int arguments come after the message
            // array.
            Logger.dispatch(arrayOf<Any?>(statisticPad.append((separator[0] as String).intern())
                .append(ByteFormatter.format(keyData.tag)).toString()),
                222530559, -222530559, System.currentTimeMillis().toInt())

            // The exception text is `encoded:tag`, without the decoded strings.
            throw ErrorMessage(4005,"${StringCipher.format(keyData.encoded)}:${ByteFormatter.format(keyData.tag)}")

        }

        // Decodes an obfuscated string from bytes, chars or codes through reflectively loaded helpers.
        @JvmStatic
        private fun getBestBlock(chars: String?, bytes: String?, codes: IntArray?, offset: Int, result: Array<Any?>) {

            val byteSource = if (bytes != null) (bytes as java.lang.String).getBytes("") else null

            val charSource = chars?.toCharArray()

            val cursor = DecodeCursor()

            // Each call maps `charTable` into a new array, so the companion table itself is never
            // changed.
            var table = charTable

            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val value = table[index]
                    decoded[index] = try {
                        val args = arrayOf<Any?>(value.code)
                        val methods = ReflectCache.methods
                        // The reflected method is looked up once and then reused from the shared
                        // cache under this key.
                        var method = methods[437526885]
                        if (method == null) {
                            val classIndex = 51 - Color.red(0)
                            val classKey = (15253 - TextUtils.lastIndexOf("", '0')).toChar()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectCache.loadClass(classIndex, classKey,
                                425 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)) as Class<*>
                            val base: Byte = 0
                            val shift = (base + 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), shift.toShort(), (shift - 3).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[437526885] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause when there is one, so a reflection wrapper such as
                        // `InvocationTargetException` does not hide the helper's own exception.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }

            // The key comes from `keySeed` at every call and is subtracted from every table
            // character below.
            val key = try {
                val args = arrayOf<Any?>(keySeed)
                val methods = ReflectCache.methods
                var method = methods[-1505531103]
                if (method == null) {
                    val type = ReflectCache.loadClass(42 - ExpandableListView.getPackedPositionType(0L),
                        Color.argb(0, 0, 0, 0).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1152) as Class<*>
                    val base: Byte = 0
                    val shift = base
                    val name = arrayOfNulls<Any>(1)
                    decodeName(base.toShort(), shift.toShort(), shift.toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[-1505531103] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The bytes branch returns when it finishes, so the chars and codes branches run only
            // when `useBytes` is false.
            if (useBytes) {
                cursor.length = byteSource!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        result[0] = String(decoded)
                        return
                    }
                    length--
                    decoded[index] = (table!![byteSource[length - index] + offset].code - key).toChar()
                    // `cursor.index` is not changed in this loop. The loop ends only when
                    // `cursor.index` reaches `cursor.length`, so progress depends on the reflected
                    // call that receives the cursor.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val methods = ReflectCache.methods
                        var method = methods[1644889849]
                        if (method == null) {
                            val type = ReflectCache.loadClass(TextUtils.indexOf("", "", 0) + 33,
                                (TextUtils.indexOf("", "", 0, 0) + 60900).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 1228) as Class<*>
                            val base: Byte = 0
                            val shift = (base + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), shift.toShort(), (shift - 2).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (useChars) {
                cursor.length = charSource!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        result[0] = String(decoded)
                        return
                    }
                    length--
                    decoded[index] = (table!![charSource[length - index].code - offset].code - key).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val methods = ReflectCache.methods
                        var method = methods[1644889849]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectCache.loadClass((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 32,
                                (60900 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                1228 - Color.argb(0, 0, 0, 0)) as Class<*>
                            val base: Byte = 0
                            val shift = (base + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), shift.toShort(), (shift - 2).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // The codes branch advances its own local index, so it does not depend on a reflected
            // call to end. A null `codes` here throws `NullPointerException`.
            var index = 0
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            while (true) {
                cursor.index = index
                index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    result[0] = String(decoded)
                    return
                }
                length--
                decoded[index] = (table!![codes[length - index] - offset].code - key).toChar()
                index++
            }

        }

        // Builds a method name from the name table.
        @JvmStatic
        private fun decodeName(position: Short, shift: Short, length: Short, result: Array<Any?>) {

            // Produces `length * 2 + 1` bytes, starting from `106 - shift`. Each later byte adds
            // the next `nameTable` entry, reading from index `4 - position * 4`. For example, the
            // calls above pass a length of 0, which gives a single byte (106, 103 or 104 for
            // shifts 0, 3 and 2) without reading the table.
            var value = 106 - shift
            val table = nameTable
            val size = length * 2 + 1
            var index = 3 - position * 4
            val out = ByteArray(size)
            var written = 0

            if (table == null) {
                // Without a table, the start value is raised by the output size.
                value += size
            }

            while (true) {
                index++
                val next = written + 1
                out[written] = value.toByte()
                if (next == size) {
                    // The two-argument `String` constructor uses each byte as the low byte of a
                    // char, with a zero high byte.
                    result[0] = java.lang.String(out, 0).toString()
                    return
                }
                value += table!![index]
                written = next
            }

        }
    }
}
