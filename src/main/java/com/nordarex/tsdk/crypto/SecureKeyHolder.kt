/*
 * Holds three CipherDelegate-backed properties whose KProperty references are built at class load
 * from names and signatures produced by decodeString. decodeString decodes packed int pairs with a
 * 16-round Feistel structure. Its round keys come from table, with each entry passed through a
 * reflectively loaded int method. Methods are looked up once and kept in
 * RuntimeLoader.methodCache, and decodeName builds their names from encodedData. The companion
 * init has to call initData and resetTable before any decoding, because both helpers read
 * encodedData and table. isPrimaryFlagSet reads the first property through
 * CipherDelegate.dispatch.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class SecureKeyHolder : BaseDecoder(StorageProvider.current().storage()) {
    /**
     * isPrimaryFlagSet reads primaryFlag together with delegatedProperties[0].
     */
    private val primaryFlag = CipherDelegate(0, 6)
    private val secondaryFlag = CipherDelegate(0, 5)
    private val tertiaryFlag = CipherDelegate(0, 3)

    /**
     * Passes the delegate, this holder and the property reference to CipherDelegate.dispatch and
     * casts the result to Boolean.
     */
    fun isPrimaryFlagSet(): Boolean {
        val step = flowState + 51
        flowCounter = step % 128
        val delegate = primaryFlag
        val value = CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, delegatedProperties[0]),
            141458836, -141458835, System.identityHashCode(delegate)
        ) as Boolean
        // flowState is written only in init, where it ends at 123. So check is 168, which is even,
        // and the value is returned.
        val check = flowState + 45
        flowCounter = check % 128
        if (check % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Read by decodeName as a list of byte differences; initData assigns it.
         */
        private var encodedData: ByteArray? = null
        private const val keySeed: Int = 135
        /**
         * Source of the Feistel round keys; resetTable assigns it.
         */
        private var table: IntArray? = null
        private var decodeCounter = 0
        private var decodeState = 0
        private var flowCounter = 0
        private var flowState = 0
        /**
         * Assigned at the end of init; indices follow the order in which the three references are
         * built.
         */
        private lateinit var delegatedProperties: Array<KProperty<*>?>

        init {
            // These assignments must come first, because every decodeString call below reads
            // table, encodedData and the decode counters.
            initData()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            resetTable()
            val properties = arrayOfNulls<KProperty<*>>(3)

            val firstName = arrayOfNulls<Any>(1)
            // Each length is computed from platform calls with fixed results; for example, indexOf
            // on an empty string returns -1, making this 23.
            decodeString(intArrayOf(), 22 - TextUtils.indexOf("", '0', 0, 0), firstName)
            val firstNameText = (firstName[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            val firstSignature = arrayOfNulls<Any>(1)
            decodeString(
                intArrayOf(),
                29 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                firstSignature
            )
            val firstSignatureText = (firstSignature[0] as String).intern()
            // Builds a mutable property reference from the owner class, the decoded name and
            // signature, and flags 0, then passes it to Reflection to get a KProperty.
            properties[0] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureKeyHolder::class.java, firstNameText, firstSignatureText, 0)
            )

            val secondName = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 23, secondName)
            val secondNameText = (secondName[0] as String).intern()
            val secondSignature = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), ExpandableListView.getPackedPositionGroup(0L) + 29, secondSignature)
            val secondSignatureText = (secondSignature[0] as String).intern()
            properties[1] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureKeyHolder::class.java, secondNameText, secondSignatureText, 0)
            )

            val thirdName = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), TextUtils.indexOf("", '0') + 19, thirdName)
            val thirdNameText = (thirdName[0] as String).intern()
            val thirdSignature = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 24 - (ViewConfiguration.getKeyRepeatDelay() shr 16), thirdSignature)
            val thirdSignatureText = (thirdSignature[0] as String).intern()
            properties[2] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureKeyHolder::class.java, thirdNameText, thirdSignatureText, 0)
            )

            delegatedProperties = properties
            // flowCounter is still 0 here, so flowState becomes 123.
            val step = flowCounter + 123
            flowState = step % 128
        }

        // Decodes a string from packed int pairs with a 16-round Feistel cipher keyed by the table.
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherState()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)
            var keys = table
            if (keys != null) {
                val size = keys.size
                val converted = IntArray(size)
                // decodeState starts at 1, so the first call sets decodeCounter to 2.
                val step = decodeState + 1
                decodeCounter = step % 128
                for (position in 0 until size) {
                    val key = keys[position]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = RuntimeLoader.methodCache
                        // The first use loads the class through RuntimeLoader, resolves the method
                        // name with decodeName and caches the Method. Later iterations and calls
                        // reuse it without loading again.
                        var method = cache[2088758631]
                        if (method == null) {
                            val timeout = (ViewConfiguration.getLongPressTimeout() shr 16) + 34
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loaded = RuntimeLoader.loadClass(
                                timeout,
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1).toChar(),
                                View.combineMeasuredStates(0, 0) + 1194
                            ) as Class<*>
                            val dataLength = encodedData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0.toByte(), dataLength.toShort(), (dataLength - 4).toByte().toShort(), name)
                            method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, so the cause
                        // is rethrown to expose the underlying exception.
                        throw e.cause ?: e
                    }
                    converted[position] = value
                }
                keys = converted
            }
            // keyCount equals the table size, because converted has the same length as table.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // Conversion restarts from the raw table, so the round keys come from this second
            // pass.
            var source = table
            if (source != null) {
                val step = decodeCounter + 15
                decodeState = step % 128
                val copy: IntArray
                var position: Int
                val sourceSize: Int
                // decodeState starts at 1 and gains 16 on each call (mod 128), so step stays odd.
                // On the first call it is 17, so copying starts at position 0 and covers every
                // entry.
                if (step % 2 == 0) {
                    sourceSize = source.size
                    copy = IntArray(sourceSize)
                    position = 1
                } else {
                    sourceSize = source.size
                    copy = IntArray(sourceSize)
                    position = 0
                }
                while (position < sourceSize) {
                    val key = source[position]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = RuntimeLoader.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val loaded = RuntimeLoader.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 34,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                Color.red(0) + 1194
                            ) as Class<*>
                            val dataLength = encodedData!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0.toByte(), dataLength.toShort(), (dataLength - 4).toByte().toShort(), name)
                            method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    copy[position] = value
                    position++
                    val next = decodeState + 23
                    decodeCounter = next % 128
                }
                source = copy
            }
            // Copies all keyCount converted keys into roundKeys.
            System.arraycopy(source, 0, roundKeys, 0, keyCount)
            // Nothing else in this method changes index after it is set to 0. The loop ends only
            // when the reflected calls that receive state move it to data.size or beyond.
            state.index = 0
            val step = decodeState + 103
            decodeCounter = step % 128
            while (true) {
                val index = state.index
                if (index >= data.size) {
                    break
                }
                val word = data[index]
                // Splitting into 16-bit chars and rejoining gives back the same ints. For example,
                // 0x12345678 becomes 0x1234 and 0x5678, then left is 0x12345678 again.
                block[0] = (word shr 16).toChar()
                val c0 = block[0]
                block[1] = word.toChar()
                val c1 = block[1]
                block[2] = (data[index + 1] shr 16).toChar()
                val c2 = block[2]
                block[3] = data[index + 1].toChar()
                val c3 = block[3]
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // prepareKeys runs on roundKeys before the rounds and again after each block.
                CipherState.prepareKeys(roundKeys)
                for (round in 0 until 16) {
                    // Each round XORs left with its key, passes the result through
                    // CipherState.round and the reflected four-argument method, then swaps the
                    // halves so the method's result becomes the new right.
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.round(state.left)
                    val value = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val cache = RuntimeLoader.methodCache
                        var method = cache[-525720768]
                        if (method == null) {
                            val cpuTime = Process.getElapsedCpuTime()
                            val zeroLength = PointF.length(0.0f, 0.0f)
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = RuntimeLoader.loadClass(
                                52 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                (9557 - (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1)).toChar(),
                                3032 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            val zero: Byte = 0
                            val same: Byte = zero
                            val name = arrayOfNulls<Any>(1)
                            // With both arguments 0, decodeName builds a one-byte name without
                            // reading encodedData.
                            decodeName(zero, same.toShort(), same.toShort(), name)
                            method = loaded.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                val left = state.left
                val right = state.right
                // After 16 rounds the halves are crossed back and whitened with keys 16 and 17.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr and shr keep the same low 16 bits after the char conversion, so either
                // shift gives the same chars.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.prepareKeys(roundKeys)
                val written = state.index
                // index counts ints and each block covers two of them, so its four chars start at
                // index·2. This stays inside result, which holds two chars per int.
                result[written * 2] = block[0]
                result[written * 2 + 1] = block[1]
                result[written * 2 + 2] = block[2]
                result[written * 2 + 3] = block[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = RuntimeLoader.methodCache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val loaded = RuntimeLoader.loadClass(
                            52 - Color.argb(0, 0, 0, 0),
                            (TextUtils.indexOf("", '0', 0) + 31655).toChar(),
                            TextUtils.indexOf("", '0', 0) + 2114
                        ) as Class<*>
                        val zero: Byte = 0
                        val three = (zero + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, three.toShort(), (three - 3).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the string, which lets the decoded text be
            // shorter than the padded blocks.
            out[0] = String(result, 0, length)
        }

        @JvmStatic
        internal fun resetTable() {
            table = intArrayOf()
        }

        // Rebuilds a name byte by byte from running differences in the encoded data.
        private fun decodeName(b: Byte, s1: Short, s2: Short, out: Array<Any?>) {
            val source = encodedData
            // size = 1 − 3b, so b must be zero or negative: b = 0 gives one byte and b = −2 gives
            // seven. The first byte is s1 + 117, and each next byte is the previous one minus
            // encodedData[offset], with offset starting at 4 − 3·s2.
            var offset = 4 - s2 * 3
            val size = 1 - b * 3
            var value = s1 + 117
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            // When encodedData is null, the first value comes from offset and last instead of s1.
            if (source == null) {
                position = 0
                value = -last + offset++
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // ISO-8859-1 turns each byte into exactly one char, so the name's length
                    // equals size.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = source!![offset]
                offset++
                position = next
                value = -delta + value
            }
        }

        @JvmStatic
        internal fun initData() {
            encodedData = byteArrayOf()
        }
    }
}
