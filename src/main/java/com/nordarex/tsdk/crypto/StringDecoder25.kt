/*
 * Provides a PaddingSource through a delegated property and, in its companion, builds strings at
 * runtime from key, table and encoded text. Class initialisation runs initNameBytes and initKeys
 * and then calls decodeString twice, for a property name and a signature. From these it makes the
 * KProperty stored in properties[0], which getPaddingSource later passes to
 * EnumPropertyDelegate.dispatch along with the delegate and this instance. decodeString runs a
 * per-character loop through helper methods found by reflection and cached in
 * ReflectionCache.methodCache, and decodeName builds the method names for them. All of these share
 * the companion's mutable counters and keys, so concurrent first use is not coordinated.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class StringDecoder25 : BaseDecoder(ComponentRegistry.getLifecycleCallback().key()) {

    /**
     * This is the backing delegate that getPaddingSource reads. dispatch pairs it with
     * properties[0], so that array must be filled first, and companion initialisation does this
     * before any instance exists.
     */
    private val paddingSourceDelegate = EnumPropertyDelegate(
        0,
        7,
        0,
        PaddingSource.createAdapter(
            arrayOf<Any?>(),
            -1318753921,
            1318753921,
            System.currentTimeMillis().toInt()
        ) as PaddingSourceAdapter
    )

    fun getPaddingSource(): PaddingSource {
        val entry = callRound + 75
        callRoundMirror = entry % 128
        val entryParity = entry % 2
        val delegate = paddingSourceDelegate
        // Passes the delegate, its owning instance and the property reference built in the
        // companion init. The last integer is the delegate's identity hash.
        val source = EnumPropertyDelegate.dispatch(
            arrayOf<Any?>(delegate, this, properties[0]),
            -954497719,
            954497720,
            System.identityHashCode(delegate)
        ) as PaddingSource
        val exit = callRound + 85
        callRoundMirror = exit % 128
        if (exit % 2 != 0) {
            return source
        }
        throw NullPointerException()
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var charKey = '\u0000'
        private var longKey = 0L
        private var intKey = 0
        private var decodeRound = 0
        private var decodeRoundMirror = 0
        private var callRound = 0
        private var callRoundMirror = 0
        /**
         * Set once during companion init to a single property reference. getPaddingSource reads
         * index 0.
         */
        private lateinit var properties: Array<KProperty<*>?>

        /**
         * Order matters here. decodeName reads nameBytes, and every decoded character mixes in
         * longKey, intKey and charKey, so both init helpers must run before the first
         * decodeString.
         */
        init {
            initNameBytes()
            decodeRound = 0
            decodeRoundMirror = 1
            callRound = 0
            callRoundMirror = 1
            initKeys()
            val propertyArray = arrayOfNulls<KProperty<*>>(1)
            val uptime = SystemClock.elapsedRealtimeNanos()
            // The elapsed time is positive on a running device, so its sign is 1 and nameShift
            // becomes -1766573722 - 1 = -1766573723.
            val nameShift = -1766573722 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
            // Any tap timeout below 65536 gives 0 after the right shift by 16, which leaves the
            // key char at code 48648.
            val nameKey = (48648 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameShift, "", "\u0000\u0000\u0000\u0000", "", nameKey, nameOut)
            // The decoded property name is interned so that equal names share one String instance.
            val propertyName = (nameOut[0] as String).intern()
            val packed = ExpandableListView.getPackedPositionForGroup(0)
            val signatureShift = if (packed < 0L) -1 else if (packed == 0L) 0 else 1
            val signatureKey = (25149 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
            val signatureOut = arrayOfNulls<Any>(1)
            decodeString(signatureShift, "", "\u0000\u0000\u0000\u0000", "", signatureKey, signatureOut)
            val owner = StringDecoder25::class.java
            val propertySignature = (signatureOut[0] as String).intern()
            // Wraps the decoded name and signature as a one-argument property reference on
            // StringDecoder25. The delegate uses this reference as its KProperty.
            propertyArray[0] = Reflection.property1(PropertyReference1Impl(owner, propertyName, propertySignature, 0))
            properties = propertyArray
            val next = callRound + 25
            callRoundMirror = next % 128
            val nextParity = next % 2
        }

        // Decodes an obfuscated string and stores the result in out[0].
        private fun decodeString(
            shift: Int,
            keySource: String?,
            tableSource: String?,
            encoded: String?,
            keyChar: Char,
            out: Array<Any?>
        ) {
            val first = decodeRound + 77
            var round = first % 128
            decodeRoundMirror = round
            val firstParity = first % 2
            val encodedChars: CharArray?
            if (encoded != null) {
                round += 79
                decodeRound = round % 128
                if (round % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                encodedChars = encoded.toCharArray()
            } else {
                encodedChars = null
            }
            val tableChars: CharArray?
            if (tableSource == null) {
                tableChars = null
            } else {
                val next = decodeRound + 85
                decodeRoundMirror = next % 128
                if (next % 2 == 0) {
                    tableSource.toCharArray()
                    throw NullPointerException()
                }
                tableChars = tableSource.toCharArray()
            }
            // keySource, tableSource and encoded are each dereferenced with !!, so a null for any
            // of them throws NullPointerException before the loop starts.
            val keyChars = keySource?.toCharArray()
            val state = CipherState()
            val keyLength = keyChars!!.size
            // The loop writes into working copies of key and table. First, key[0] is XORed with
            // keyChar and table[2] is raised by the low 16 bits of shift, so the key needs at
            // least one char and the table at least three.
            val key = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val table = CharArray(tableLength)
            System.arraycopy(keyChars, 0, key, 0, keyLength)
            System.arraycopy(tableChars, 0, table, 0, tableLength)
            key[0] = (key[0].code xor keyChar.code).toChar()
            table[2] = (table[2].code + shift.toChar().code).toChar()
            val encodedLength = encodedChars!!.size
            val decoded = CharArray(encodedLength)
            // CipherState carries index and current between the reflective helpers. index serves
            // both as the loop counter and as the output position.
            state.index = 0
            while (state.index < encodedLength) {
                val methodCache = ReflectionCache.methodCache
                var readIndex = 0
                var writeIndex = 0
                try {
                    val readArgs = arrayOf<Any?>(state)
                    // Each helper is resolved once, by loading a class through
                    // ReflectionCache.loadClass and looking up a name from decodeName. It is then
                    // stored under a fixed integer key, so later characters and later decodeString
                    // calls skip the lookup.
                    var readIndexMethod = methodCache[353130590]
                    if (readIndexMethod == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            53 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            1053 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), (zero.toInt() or 0x35).toByte(), methodNameOut)
                        readIndexMethod = owner.getMethod(methodNameOut[0] as String, Any::class.java)
                        methodCache[353130590] = readIndexMethod
                    }
                    // This static call takes the state as its only argument and returns the table
                    // position to read for this character.
                    readIndex = (readIndexMethod as Method).invoke(null, *readArgs) as Int
                    val writeArgs = arrayOf<Any?>(state)
                    var writeIndexMethod = methodCache[-691465544]
                    if (writeIndexMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 53,
                            (KeyEvent.keyCodeFromString("") + 31654).toChar(),
                            View.combineMeasuredStates(0, 0) + 2113
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), (zero.toInt() or 0x34).toByte(), methodNameOut)
                        writeIndexMethod = owner.getMethod(methodNameOut[0] as String, Any::class.java)
                        methodCache[-691465544] = writeIndexMethod
                    }
                    // The second helper returns the position where the new table char and key char
                    // are written.
                    writeIndex = (writeIndexMethod as Method).invoke(null, *writeArgs) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause of a failed reflective call, such as the target's own
                    // exception inside InvocationTargetException. A throwable without a cause is
                    // rethrown unchanged.
                    throw e.cause ?: e
                }
                // The key is read cyclically. For example, at index 5 the code reads key[5 % 4] =
                // key[1], so the key must hold at least four chars once the encoded text is longer
                // than three.
                val mixedKey = key[state.index % 4].code * 32718
                val tableChar = table[readIndex]
                try {
                    val stepArgs = arrayOfNulls<Any>(3)
                    stepArgs[2] = tableChar.code
                    stepArgs[1] = mixedKey
                    stepArgs[0] = state
                    var stepMethod = methodCache[-661413683]
                    if (stepMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            40 - View.resolveSizeAndState(0, 0, 0),
                            (ExpandableListView.getPackedPositionType(0L) + 46272).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1700
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), zero, methodNameOut)
                        val methodName = methodNameOut[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(3)
                        parameterTypes[0] = Any::class.java
                        parameterTypes[1] = Int::class.javaPrimitiveType
                        parameterTypes[2] = parameterTypes[1]
                        stepMethod = owner.getMethod(methodName, *parameterTypes)
                        methodCache[-661413683] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, *stepArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedWriteKey = key[writeIndex].code * 32718
                val readChar = table[readIndex]
                val nextChar: Char
                try {
                    val charArgs = arrayOfNulls<Any>(2)
                    charArgs[1] = readChar.code
                    charArgs[0] = mixedWriteKey
                    var charMethod = methodCache[902311227]
                    if (charMethod == null) {
                        val pidSeed = (Process.myPid() shr 22) + 49
                        val capsSeed = TextUtils.getCapsMode("", 0, 0).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            pidSeed,
                            capsSeed,
                            2983 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val methodNameOut = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toShort(), (zero + 1).toByte(), methodNameOut)
                        val methodName = methodNameOut[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                        parameterTypes[0] = Int::class.javaPrimitiveType
                        parameterTypes[1] = parameterTypes[0]
                        charMethod = owner.getMethod(methodName, *parameterTypes)
                        methodCache[902311227] = charMethod
                    }
                    // The returned char replaces table[writeIndex], so the table changes as
                    // decoding proceeds and each output char depends on all earlier ones.
                    nextChar = (charMethod as Method).invoke(null, *charArgs) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                table[writeIndex] = nextChar
                val mixed = state.current
                // state.current is also fed back into the key at writeIndex, so later key reads
                // see the updated value.
                key[writeIndex] = mixed
                val position = state.index
                // Each output char is the encoded char XORed with state.current and with the three
                // companion keys, each first XORed with the same 64-bit constant. The intKey term
                // is narrowed to 32 bits, the charKey term to 16 bits, and the whole result is cut
                // to its low 16 bits.
                decoded[position] = ((mixed.code xor encodedChars[position].code).toLong() xor
                        (longKey xor 0x92f4e2a0773cbefeUL.toLong()) xor
                        (intKey.toLong() xor 0x92f4e2a0773cbefeUL.toLong()).toInt().toLong() xor
                        (charKey.code.toLong() xor 0x92f4e2a0773cbefeUL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = position + 1
            }
            // The output always has exactly as many chars as the encoded input.
            out[0] = String(decoded)
        }

        /**
         * Sets the three values mixed into every decoded character. This must run before any
         * decodeString call.
         */
        internal fun initKeys() {
            charKey = '\ue255'
            longKey = -7857406271031558402L
            intKey = 2000469758
        }

        // Builds a reflective method name from nameBytes and stores it in out[0].
        private fun decodeName(offsetSeed: Byte, lengthSeed: Short, startSeed: Byte, out: Array<Any?>) {
            // Reads deltas from nameBytes starting at position 4 - 2 * offsetSeed and emits 2 *
            // lengthSeed + 1 bytes. Each byte is the running sum of startSeed + 66 and the deltas
            // read so far. With lengthSeed 0, the name is one byte equal to startSeed + 66, and
            // nameBytes is never read.
            var position = 4 - offsetSeed * 2
            val length = lengthSeed * 2 + 1
            val source = nameBytes
            var value = startSeed + 66
            val nameChars = ByteArray(length)
            val last = length - 1
            var index: Int
            // Without nameBytes, the start value is raised by length - 1 and the position moves
            // one step ahead. Every name longer than one byte still reads from source, though.
            if (source == null) {
                position++
                index = 0
                value = last + value
            } else {
                index = 0
            }
            while (true) {
                nameChars[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has the requested
                    // length.
                    out[0] = String(nameChars, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = source!![position]
                position++
                value = delta + value
            }
        }

        /**
         * Sets the delta array that decodeName reads. This must run before the first decodeName
         * call.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 132
        }
    }
}
