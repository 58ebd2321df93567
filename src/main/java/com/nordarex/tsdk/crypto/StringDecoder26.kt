/*
 * Turns encoded int, char or byte sequences into strings and uses them to build three reflective
 * property references when the class loads; one instance method reads a Boolean through the third
 * of them. decodeString reads its source back to front and maps each element through an alphabet,
 * offset by a mode, then subtracts a shift. decodeBytes builds method names from a byte table by
 * running subtraction. Methods found by reflection are cached in ReflectionCache.methods under
 * fixed int keys, so each lookup happens once. The companion's counters are shared across all
 * calls. initTable and initDecoder must run before decoding, which the init block ensures.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

internal class StringDecoder26 internal constructor() :
    BaseDecoder(Defaults.scope().key()) {
    /**
     * The three delegates share a first argument of 0 and take distinct second arguments 0, 1 and
     * 2.
     */
    private val first: CipherDelegate = CipherDelegate(0, 0)

    private val second: CipherDelegate = CipherDelegate(0, 1)

    private val third: CipherDelegate = CipherDelegate(0, 2)

    /**
     * The result comes from CipherDelegate.dispatch, called with the third delegate, this
     * instance, property[2], two constants and the delegate's identity hash, then cast to Boolean;
     * the counter updates around it do not change the returned value.
     */
    fun readThirdFlag(): Boolean {
        // For example, an accessCounter of 100 gives 159 % 128 = 31.
        val start = accessCounter + 59
        accessState = start % 128
        val third = this.third
        val value = CipherDelegate.dispatch(
            arrayOf<Any?>(third, this, property[2]),
            141458836,
            -141458835,
            System.identityHashCode(third),
        ) as Boolean
        val end = accessState + 109
        accessCounter = end % 128
        return value
    }

    private companion object {
        /**
         * Byte table that decodeBytes reads to build method names.
         */
        private var byteArray: ByteArray? = null

        private var tableKey = 0

        /**
         * Alphabet for decodeString; when it is non-null, each call remaps its characters before
         * indexing into them.
         */
        private var keyName: CharArray? = null

        /**
         * When true, decodeString decodes from the prefix bytes, whatever useChars holds.
         */
        private var useBytes = false

        private var useChars = false

        /**
         * Passed to a reflectively invoked method whose Int result is the per-character shift.
         */
        private var keySeed = 0

        private var decodeCounter = 0

        private var decodeState = 0

        private var accessCounter = 0

        private var accessState = 0

        private val property: Array<KProperty<*>?>

        /**
         * The order matters: the table and flags are set before any decodeString call. Each mode
         * expression evaluates to 127 on the platform calls used; for example, Color.rgb(0, 0, 0)
         * is -16777216, so -16777089 minus it is 127. Each pair of decoded strings becomes the
         * name and signature of one property reference.
         */
        init {
            initTable()
            decodeCounter = 0
            decodeState = 1
            accessCounter = 0
            accessState = 1
            initDecoder()
            val properties = arrayOfNulls<KProperty<*>>(3)
            val out0 = arrayOfNulls<Any>(1)
            decodeString(null, "", null, -16777089 - Color.rgb(0, 0, 0), out0)
            val name0 = (out0[0] as String).intern()
            val out1 = arrayOfNulls<Any>(1)
            decodeString(null, "", null, 127 - ExpandableListView.getPackedPositionType(0L), out1)
            val signature0 = (out1[0] as String).intern()
            properties[0] = Reflection.property1(
                PropertyReference1Impl(StringDecoder26::class.java, name0, signature0, 0)
            )
            val out2 = arrayOfNulls<Any>(1)
            decodeString(null, "", null, 127 - TextUtils.indexOf("", ""), out2)
            val name1 = (out2[0] as String).intern()
            val out3 = arrayOfNulls<Any>(1)
            decodeString(null, "", null, 126 - ExpandableListView.getPackedPositionChild(0L), out3)
            val signature1 = (out3[0] as String).intern()
            properties[1] = Reflection.property1(
                PropertyReference1Impl(StringDecoder26::class.java, name1, signature1, 0)
            )
            val out4 = arrayOfNulls<Any>(1)
            decodeString(null, "", null, 126 - TextUtils.lastIndexOf("", '0', 0, 0), out4)
            val name2 = (out4[0] as String).intern()
            val out5 = arrayOfNulls<Any>(1)
            decodeString(null, "", null, (ViewConfiguration.getDoubleTapTimeout() shr 16) + 127, out5)
            val signature2 = (out5[0] as String).intern()
            properties[2] = Reflection.property1(
                PropertyReference1Impl(StringDecoder26::class.java, name2, signature2, 0)
            )
            property = properties
            // accessCounter is still 0 here, so next is 81, which is odd, and the throw is not
            // reached.
            val next = accessCounter + 81
            accessState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Chooses its source from the flags: with neither flag set it reads n, with only useChars
         * it reads s, and with useBytes it reads the bytes of prefix. The string it builds is
         * written to out[0].
         */
        private fun decodeString(
            s: String?,
            prefix: String?,
            n: IntArray?,
            mode: Int,
            out: Array<Any?>,
        ) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val bytes: ByteArray? = if (prefix != null) (prefix as java.lang.String).getBytes("") else null
            val chars: CharArray?
            if (s == null) {
                chars = null
            } else {
                val first = decodeCounter + 31
                decodeState = first % 128
                // Throws when decodeCounter + 31 is even; for example, a decodeCounter of 1 gives
                // 32.
                if (first % 2 == 0) {
                    s.toCharArray()
                    throw NullPointerException()
                }
                chars = s.toCharArray()
                val second = decodeState + 19
                decodeCounter = second % 128
            }
            val cursor = DecodeCursor()
            // The remapped copy is used only for this call, and keyName itself is left unchanged.
            var alphabet = keyName
            if (alphabet != null) {
                val length = alphabet.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val step = decodeState + 55
                    decodeCounter = step % 128
                    val c = alphabet[i]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val methods = ReflectionCache.methods
                        // On a cache miss, the owning class is loaded from three computed values,
                        // the method name comes from decodeBytes, and the method is stored under
                        // this key for later calls.
                        var method = methods[437526885]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 50,
                                (15254 - TextUtils.getTrimmedLength("")).toChar(),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 424,
                            ) as Class<*>
                            val start: Byte = 0
                            val end = (start + 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(start.toInt(), end.toShort(), (end - 3).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[437526885] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause, so an exception from an invoked method's body
                        // surfaces instead of its reflective wrapper; a Throwable with no cause is
                        // rethrown as is.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                alphabet = mapped
            }
            val seed = keySeed
            val shift: Int
            try {
                val args = arrayOf<Any?>(seed)
                val methods = ReflectionCache.methods
                var method = methods[-1505531103]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        42 - TextUtils.indexOf("", "", 0, 0),
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 1152,
                    ) as Class<*>
                    val start: Byte = 0
                    val end = start
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(start.toInt(), end.toShort(), end.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[-1505531103] = method
                }
                // The shift is applied equally to every output character.
                shift = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (!useBytes) {
                if (!useChars) {
                    // Decode from the int array, reading it back to front
                    cursor.length = n!!.size
                    val result = CharArray(cursor.length)
                    var i = 0
                    while (true) {
                        cursor.index = i
                        i = cursor.index
                        // Only the local copy is decremented, so length - i indexes size - 1 - i;
                        // for a size of 3, i = 0 reads n[2].
                        var length = cursor.length
                        if (i >= length) {
                            out[0] = String(result)
                            return
                        }
                        length--
                        result[i] = (alphabet!![n[length - i] - mode].code - shift).toChar()
                        i++
                    }
                }
                // Decode from the chars, reading them back to front
                cursor.length = chars!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    // This loop never increments the index itself, so it ends only if the
                    // reflective call below advances cursor.index.
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    val step = decodeCounter + 89
                    decodeState = step % 128
                    length--
                    result[index] = (alphabet!![chars[length - index].code - mode].code - shift).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val methods = ReflectionCache.methods
                        // The byte path uses the same cache key, so whichever path runs first
                        // fills this entry.
                        var method = methods[1644889849]
                        if (method == null) {
                            val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 33
                            val second = (60900 - TextUtils.indexOf("", "", 0)).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.loadClass(
                                first,
                                second,
                                1228 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            ) as Class<*>
                            val start: Byte = 0
                            val end = (start + 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(start.toInt(), end.toShort(), (end - 2).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Decode from the bytes, reading them back to front
            val step = decodeCounter + 83
            decodeState = step % 128
            cursor.length = bytes!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                length--
                result[index] = (alphabet!![bytes[length - index] + mode].code - shift).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods[1644889849]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            33 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (View.getDefaultSize(0, 0) + 60900).toChar(),
                            1228 - KeyEvent.keyCodeFromString(""),
                        ) as Class<*>
                        val start: Byte = 0
                        val end = (start + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(start.toInt(), end.toShort(), (end - 2).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * With both flags true, decodeString takes the byte path. keyName becomes a zero-length
         * array, so the remapping loop runs no iterations.
         */
        fun initDecoder() {
            useChars = true
            useBytes = true
            keySeed = 1517326933
            keyName = charArrayOf()
        }

        /**
         * Builds size * 3 + 1 bytes. The first byte is 106 - keyId, and each later byte is the
         * previous one minus table[keyIndex], with keyIndex starting at 4 - offset * 3. The bytes
         * are read as ISO-8859-1. With size 0, as in each call here, only the first byte is stored
         * and the table is never read.
         */
        private fun decodeBytes(size: Int, keyId: Short, offset: Short, out: Array<Any?>) {
            var current = 106 - keyId
            val table = byteArray
            var keyIndex = 4 - offset * 3
            val length = size * 3 + 1
            val result = ByteArray(length)
            val last = length - 1
            var i = 0
            if (table == null) {
                current = -last + keyIndex
                keyIndex++
            }
            while (true) {
                result[i] = current.toByte()
                if (i == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                i++
                val b = table!![keyIndex]
                keyIndex++
                current = -b + current
            }
        }

        /**
         * Must run before decodeBytes reads byteArray, which is why it comes first in the init
         * block.
         */
        fun initTable() {
            byteArray = byteArrayOf()
            tableKey = 127
        }
    }
}
