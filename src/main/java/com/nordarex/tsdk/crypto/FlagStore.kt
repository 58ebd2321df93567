/*
 * Holds three boolean bit flags of a BaseDecoder, each a BitFlagDelegate, and writes the third one
 * through BitFlagDelegate.dispatch together with a KProperty from delegatedProperties. The
 * companion init builds those three property references, and each name and signature string comes
 * from decodeString. decodeString maps its input back to front through charTable, with a shift and
 * a key obtained from static methods that are looked up reflectively. Those methods' names are
 * produced by decodeChars from byteTable and cached in ReflectionCache.methodCache under fixed
 * integer keys. The tables and input flags are set by initByteTable and initDecodeFlags, which
 * init calls before any decoding. All state lives in companion fields shared by every instance.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/**
 * The BaseDecoder key is taken from the shared DecoderSettings descriptor when each instance is
 * created.
 */
class FlagStore : BaseDecoder(DecoderSettings.descriptor().key()) {

    private val firstFlag = BitFlagDelegate(0, 7)
    private val secondFlag = BitFlagDelegate(0, 6)
    private val thirdFlag = BitFlagDelegate(0, 3)

    /**
     * The parity of branchSeed + 3 picks the property reference: an even step passes
     * delegatedProperties[3], an odd step passes delegatedProperties[2]. With branchSeed 0 after
     * init, the step is 3 and index 2 is used.
     */
    fun setThirdFlag(value: Boolean) {
        val step = branchSeed + 3
        branchState = step % 128
        if ((if (step % 2 == 0) 57 else 39) != 39) {
            val delegate = thirdFlag
            // The two constants sum to 0, and the new value travels as the fourth array element.
            BitFlagDelegate.dispatch(
                arrayOf<Any?>(delegate, this, delegatedProperties[3], value),
                -1114971179, 1114971179, System.identityHashCode(delegate)
            )
        } else {
            val delegate = thirdFlag
            BitFlagDelegate.dispatch(
                arrayOf<Any?>(delegate, this, delegatedProperties[2], value),
                -1114971179, 1114971179, System.identityHashCode(delegate)
            )
        }
        // The counter is stepped again so the next call's parity depends on this one.
        val next = branchSeed + 73
        branchState = next % 128
    }

    companion object {
        /**
         * Bytes walked by decodeChars to build method names. It is set only by initByteTable.
         */
        private var byteTable: ByteArray? = null
        /**
         * Its low bits become the base argument of decodeChars. With 95, masking by 3 gives 3 and
         * masking by 2 gives 2.
         */
        private var byteTableKey = 0
        private var charKey = 0
        /**
         * With useByteInput, this picks which input decodeString reads. The byte path is tested
         * first, so it wins when both flags are set.
         */
        private var useCharInput = false
        private var useByteInput = false
        /**
         * When non-null, each entry is first passed through a reflective char-mapping method
         * before use as a lookup table.
         */
        private var charTable: CharArray? = null
        private var decodeToggle = 0
        private var decodeSeed = 0
        private var branchSeed = 0
        private var branchState = 0
        /**
         * Filled once in init with three entries. setThirdFlag indexes into it.
         */
        private lateinit var delegatedProperties: Array<KProperty<*>?>

        /**
         * initByteTable and initDecodeFlags must run before the first decodeString call, because
         * decoding reads byteTable, byteTableKey, charTable, charKey and both input flags.
         */
        init {
            byteTableKey = 0
            initByteTable()
            decodeToggle = 0
            decodeSeed = 1
            branchSeed = 0
            branchState = 1
            initDecodeFlags()
            val properties = arrayOfNulls<KProperty<*>>(3)

            // Each shift is derived from a runtime reading. Here any thread id below 4194304
            // shifts to 0, giving 127.
            val firstNameShift = (Process.myTid() shr 22) + 127
            val firstNameOut = arrayOfNulls<Any>(1)
            // Only the byte-string input is supplied here. The chars and ints arguments are null,
            // so this relies on useByteInput being set.
            decodeString(null, "", null, firstNameShift, firstNameOut)
            val firstName = (firstNameOut[0] as String).intern()
            val firstSignatureShift = TextUtils.getTrimmedLength("") + 127
            val firstSignatureOut = arrayOfNulls<Any>(1)
            decodeString(null, "", null, firstSignatureShift, firstSignatureOut)
            val firstSignature = (firstSignatureOut[0] as String).intern()
            // Each reference is bound to FlagStore with a decoded name and signature and stored at
            // a fixed index.
            properties[0] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(FlagStore::class.java, firstName, firstSignature, 0)
            )

            val maxVolume = AudioTrack.getMaxVolume()
            // A positive maximum volume gives 128 - 1 = 127.
            val secondNameShift = 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val secondNameOut = arrayOfNulls<Any>(1)
            decodeString(null, "", null, secondNameShift, secondNameOut)
            val secondName = (secondNameOut[0] as String).intern()
            // Any minimum fling velocity below 65536 shifts to 0, giving 127.
            val secondSignatureShift = 127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            val secondSignatureOut = arrayOfNulls<Any>(1)
            decodeString(null, "", null, secondSignatureShift, secondSignatureOut)
            val secondSignature = (secondSignatureOut[0] as String).intern()
            properties[1] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(FlagStore::class.java, secondName, secondSignature, 0)
            )

            val elapsedRealtime = SystemClock.elapsedRealtime()
            // A positive elapsed time gives 1 + 126 = 127.
            val thirdNameShift = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 126
            val thirdNameOut = arrayOfNulls<Any>(1)
            decodeString(null, "", null, thirdNameShift, thirdNameOut)
            val thirdName = (thirdNameOut[0] as String).intern()
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // A positive timeout gives 128 - 1 = 127.
            val thirdSignatureShift =
                128 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val thirdSignatureOut = arrayOfNulls<Any>(1)
            decodeString(null, "", null, thirdSignatureShift, thirdSignatureOut)
            val thirdSignature = (thirdSignatureOut[0] as String).intern()
            properties[2] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(FlagStore::class.java, thirdName, thirdSignature, 0)
            )

            delegatedProperties = properties
            val step = branchSeed + 81
            branchState = step % 128
            if ((if (step % 2 != 0) 0 else 1) != 0) {
                val quotient = 88 / 0
            }
        }

        /**
         * Decodes one of the three inputs back to front through [charTable] into `out[0]`.
         */
        private fun decodeString(chars: String?, bytes: String?, ints: IntArray?, shift: Int, out: Array<Any?>) {
            // A non-null byte string is converted to a ByteArray, and the decode counters are
            // stepped.
            var encoded: Any? = bytes
            if (bytes != null) {
                val step = decodeSeed + 95
                decodeToggle = step % 128
                encoded = (bytes as java.lang.String).getBytes("")
            }
            val byteInput = encoded as ByteArray?
            val charInput = chars?.toCharArray()
            // The cursor carries position and length. The reflective step method receives it to
            // move the position on.
            val cursor = DecodeCursor()
            var failure: Throwable? = null
            // Inside this block, every successful path returns from decodeString directly. A
            // reflective failure is recorded and leaves the block, which then falls through to the
            // rethrow below.
            run decode@{
                var table = charTable
                // charTable itself is never changed; a decoded copy replaces the local table. An
                // empty table runs the loop zero times.
                if (table != null) {
                    val tableLength = table.size
                    val decodedTable = CharArray(tableLength)
                    for (index in 0 until tableLength) {
                        val encodedChar = table[index]
                        val plainChar: Char
                        try {
                            val args = arrayOf<Any?>(encodedChar.code)
                            val methods = ReflectionCache.methodCache
                            // getMethod runs only on a cache miss, and later calls reuse the
                            // cached Method.
                            var method = methods[437526885]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    50 - MotionEvent.axisFromString(""),
                                    (15254 - View.combineMeasuredStates(0, 0)).toChar(),
                                    423 - ExpandableListView.getPackedPositionChild(0L)
                                ) as Class<*>
                                // With byteTableKey 95, base is 3 and halfLength is 0, so
                                // decodeChars builds a one-character name starting from index -1.
                                val base = (byteTableKey and 3).toByte()
                                val halfLength = (base - 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChars(base, halfLength.toShort(), (halfLength - 1).toByte().toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                methods[437526885] = method
                            }
                            plainChar = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            failure = e
                            return@decode
                        }
                        decodedTable[index] = plainChar
                    }
                    table = decodedTable
                }
                // charKey goes through a reflective int-to-Int method, and the result is
                // subtracted from every output character.
                val key = charKey
                val shiftKey: Int
                try {
                    val args = arrayOf<Any?>(key)
                    val methods = ReflectionCache.methodCache
                    var method = methods[-1505531103]
                    if (method == null) {
                        val classShift = 41 - TextUtils.lastIndexOf("", '0', 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            classShift,
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            Color.red(0) + 1152
                        ) as Class<*>
                        // base 0 and halfLength 0 ask decodeChars for a one-character name.
                        val base = 0.toByte()
                        val halfLength = base
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChars(base, halfLength.toShort(), (halfLength - 1).toByte().toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methods[-1505531103] = method
                    }
                    shiftKey = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    failure = e
                    return@decode
                }
                // Evaluates to 50 only when useByteInput is true, so the byte path runs first. It
                // requires a non-null byte string, or byteInput!! throws.
                if ((if (useByteInput) 50 else 29) != 29) {
                    cursor.length = byteInput!!.size
                    val decoded = CharArray(cursor.length)
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        var length = cursor.length
                        if (position >= length) {
                            val result = String(decoded)
                            val step = decodeSeed + 123
                            decodeToggle = step % 128
                            out[0] = result
                            return
                        }
                        val step = decodeToggle + 43
                        decodeSeed = step % 128
                        length--
                        decoded[position] = table!![byteInput[length - position] + shift] - shiftKey
                        try {
                            // The position advances only through this reflective call. If it did
                            // not advance cursor.position, the loop would not end.
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val methods = ReflectionCache.methodCache
                            var method = methods[1644889849]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 34,
                                    (60900 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1228
                                ) as Class<*>
                                // With byteTableKey 95, base is 2 and halfLength is 0.
                                val base = (byteTableKey and 2).toByte()
                                val halfLength = (base - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChars(base, halfLength.toShort(), (halfLength - 1).toByte().toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methods[1644889849] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            failure = e
                            return@decode
                        }
                    }
                }
                // The char path subtracts shift from each character code, where the byte path adds
                // it.
                if (useCharInput) {
                    cursor.length = charInput!!.size
                    val decoded = CharArray(cursor.length)
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        var length = cursor.length
                        if (position >= length) {
                            out[0] = String(decoded)
                            return
                        }
                        length--
                        decoded[position] = table!![charInput[length - position].code - shift] - shiftKey
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val methods = ReflectionCache.methodCache
                            var method = methods[1644889849]
                            if (method == null) {
                                val classShift = View.resolveSizeAndState(0, 0, 0) + 33
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val owner = ReflectionCache.loadClass(
                                    classShift,
                                    (60901 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                                    1228 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                ) as Class<*>
                                val base = (byteTableKey and 2).toByte()
                                val halfLength = (base - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChars(base, halfLength.toShort(), (halfLength - 1).toByte().toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methods[1644889849] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            failure = e
                            return@decode
                        }
                    }
                }
                // Runs only when neither flag is set. It needs a non-null ints array and advances
                // the index itself, without any reflection.
                var index = 0
                cursor.length = ints!!.size
                val decoded = CharArray(cursor.length)
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    var length = cursor.length
                    // Evaluates to 41, and so returns, once the index reaches the length.
                    if ((if (index < length) 15 else 41) != 15) {
                        out[0] = String(decoded)
                        return
                    }
                    length--
                    decoded[index] = table!![ints[length - index] - shift] - shiftKey
                    index++
                }
            }
            // Reflective failures are reported by their underlying cause when there is one.
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure!!
        }

        @JvmStatic
        internal fun initDecodeFlags() {
            // Both flags become true, so decodeString takes the byte path. The empty charTable is
            // non-null, so its mapping loop runs zero times.
            useCharInput = true
            useByteInput = true
            charKey = 1517327105
            charTable = charArrayOf()
        }

        /**
         * Builds a name of `halfLength * 2 + 1` characters by walking [byteTable] from `start`.
         */
        private fun decodeChars(base: Byte, halfLength: Short, start: Short, out: Array<Any?>) {
            // tableIndex is incremented before each read, so the first byte read is at start + 5.
            var tableIndex = start + 4
            // The first character is 106 - base. Each later one subtracts the next table byte from
            // the previous character.
            var current = 106 - base
            val nameLength = halfLength * 2 + 1
            val table = byteTable
            val decoded = ByteArray(nameLength)
            var position: Int
            // With no table, the first value becomes nameLength - current. Only a one-character
            // name can then finish, because any later step reads table!!.
            if (table == null) {
                current = -current + nameLength
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                decoded[position] = current.toByte()
                // The loop stops after exactly nameLength bytes. For example, halfLength 0 gives
                // one byte and no table read.
                if (next == nameLength) {
                    // Each byte is read as unsigned 0 to 255 and widened to a Char.
                    out[0] = String(CharArray(nameLength) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                tableIndex++
                current = -table!![tableIndex] + current
                position = next
            }
        }

        @JvmStatic
        internal fun initByteTable() {
            // This sets the empty table and the key 95 whose masked bits feed decodeChars.
            byteTable = byteArrayOf()
            byteTableKey = 95
        }
    }
}
