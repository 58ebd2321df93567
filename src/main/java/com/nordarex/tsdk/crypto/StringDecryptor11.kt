/*
 * Builds three Kotlin mutable property references when the class loads and exposes three Boolean
 * properties that pass one of them, together with this instance and a CipherDelegate, to
 * CipherDelegate.dispatch. The name and signature of each reference come from decryptString.
 * decryptString walks its data one char at a time, driving reflectively loaded static methods
 * through a shared CipherState. It caches those methods in DynamicLoader.methodCache and names
 * them through decodeName. All cipher keys, counters and the property array are companion state
 * shared by every instance, and the companion init must fill nameBytes and the keys before the
 * first decryptString call.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/**
 * The storage passed to BaseDecoder is fetched from SdkRuntime.current() each time an instance is
 * created.
 */
class StringDecryptor11 : BaseDecoder(SdkRuntime.current().storage()) {

    /**
     * Companion state exists once per class load and is read and written by every instance's
     * getters without any locking.
     */
    companion object {
        /**
         * nameSeed feeds the arguments of each decodeName call, and decodeName subtracts bytes
         * taken from nameBytes; both are set by initNameBytes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * Set once by initKeys and folded into every output char of decryptString.
         */
        private var keyInt: Int = 0
        private var keyChar: Char = '\u0000'
        private var keyLong: Long = 0L
        /**
         * seqA and seqB are only touched inside decryptString; counterA and counterB are stepped
         * by init and by each flag getter, always reduced modulo 128.
         */
        private var seqA: Int = 0
        private var seqB: Int = 0
        private var counterA: Int = 0
        private var counterB: Int = 0
        /**
         * Filled at the end of init in getter order: index 0 for firstFlag, 1 for secondFlag, 2
         * for thirdFlag.
         */
        private lateinit var properties: Array<KProperty<*>>

        /**
         * The unsigned literal is reinterpreted bit for bit as a signed Long, so its high bit
         * becomes the sign bit.
         */
        private val XOR_KEY = 0x92f4e2a0773cbefeUL.toLong()

        /**
         * initNameBytes and initKeys run before any decryptString call, because decodeName and the
         * final XOR read the fields they set.
         */
        init {
            nameSeed = 0
            initNameBytes()
            seqA = 0
            seqB = 1
            counterA = 0
            counterB = 1
            initKeys()

            // Each offset and mask is computed from platform calls at class load, so it depends on
            // what those calls return; toChar keeps only the low 16 bits.
            val firstNameOffset = android.os.Process.getGidForName("") + 1
            val firstNameMask = ((ViewConfiguration.getPressedStateDuration() shr 16) + 17814).toChar()
            val firstNameOut = arrayOfNulls<Any>(1)
            decryptString(firstNameOffset, "", "",
                "",
                firstNameMask, firstNameOut)
            // Interning lets equal decoded names share one String instance.
            val firstName = (firstNameOut[0] as String).intern()
            val firstSignatureOffset = SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1
            val firstSignatureMask = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            val firstSignatureOut = arrayOfNulls<Any>(1)
            decryptString(firstSignatureOffset, "", "",
                "",
                firstSignatureMask, firstSignatureOut)
            val firstSignature = (firstSignatureOut[0] as String).intern()
            // The reference records owner class, name, signature and flags 0;
            // Reflection.mutableProperty1 routes it through the active reflection factory before
            // it is stored.
            val firstProperty = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(StringDecryptor11::class.java, firstName, firstSignature, 0))

            // The second name and signature use the same pattern as the first, with their own
            // offset and mask.
            val secondNameOffset = AndroidCharacter.getMirror('0').code - 275920355
            val secondNameMask = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
            val secondNameOut = arrayOfNulls<Any>(1)
            decryptString(secondNameOffset, "", "",
                "",
                secondNameMask, secondNameOut)
            val secondName = (secondNameOut[0] as String).intern()
            val secondSignatureOffset = 1410871299 - KeyEvent.getDeadChar(0, 0)
            val secondSignatureMask = (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 5554).toChar()
            val secondSignatureOut = arrayOfNulls<Any>(1)
            decryptString(secondSignatureOffset, "", "",
                "",
                secondSignatureMask, secondSignatureOut)
            val secondSignature = (secondSignatureOut[0] as String).intern()
            val secondProperty = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(StringDecryptor11::class.java, secondName, secondSignature, 0))

            // The third pair follows the same pattern.
            val thirdNameOffset = ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
            val thirdNameMask = (46584 - TextUtils.getOffsetBefore("", 0)).toChar()
            val thirdNameOut = arrayOfNulls<Any>(1)
            decryptString(thirdNameOffset, "", "",
                "",
                thirdNameMask, thirdNameOut)
            val thirdName = (thirdNameOut[0] as String).intern()
            val thirdSignatureOffset = ViewConfiguration.getKeyRepeatTimeout() shr 16
            val thirdSignatureMask = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
            val thirdSignatureOut = arrayOfNulls<Any>(1)
            decryptString(thirdSignatureOffset, "", "",
                "",
                thirdSignatureMask, thirdSignatureOut)
            val thirdSignature = (thirdSignatureOut[0] as String).intern()
            val thirdProperty = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(StringDecryptor11::class.java, thirdName, thirdSignature, 0))

            properties = arrayOf(firstProperty, secondProperty, thirdProperty)
            // counterA is still 0 here, so step is 101 and counterB becomes 101.
            val step = counterA + 101
            counterB = step % 128
            val parity = step % 2
        }

        // Decodes an obfuscated string into out[0].
        private fun decryptString(offset: Int, key: String?, table: String?, data: String?, mask: Char, out: Array<Any?>) {
            // A non-null data is turned into chars; comparing against 54 is only a null test. With
            // seqA at 0, seqB becomes 43.
            val dataChars: CharArray?
            if ((if (data != null) 54 else 40) != 54) {
                dataChars = null
            } else {
                val step = seqA + 43
                seqB = step % 128
                val parity = step % 2
                dataChars = data!!.toCharArray()
            }
            val tableChars: CharArray?
            if ((if (table != null) 0 else 1) != 1) {
                val step = seqA + 9
                seqB = step % 128
                val parity = step % 2
                tableChars = table!!.toCharArray()
                val nextStep = seqA + 111
                seqB = nextStep % 128
                val nextParity = nextStep % 2
            } else {
                tableChars = null
            }
            val keyChars: CharArray? = if ((if (key != null) 1 else 0) != 0) key!!.toCharArray() else null
            // The CipherState carries position and current between this loop and the reflective
            // helpers, which receive it as their argument.
            val binding = CipherState()
            // key, table and data must be non-null or the !! throws; key needs at least four chars
            // for position % 4, and table at least three for index 2.
            val keyLength = keyChars!!.size
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // The mask changes the first key char and the offset the third table char, so the same
            // strings give different output under different mask or offset.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset).toChar()
            // The output has one char per data char.
            val dataLength = dataChars!!.size
            val result = CharArray(dataLength)
            binding.position = 0
            // position advances only at the end of a pass that completed, so the loop visits each
            // index once, in order.
            while (binding.position < dataLength) {
                try {
                    // Each helper is loaded and looked up once, then cached under a fixed integer
                    // key, so later passes and later calls skip loadClass and decodeName.
                    val cache = DynamicLoader.methodCache
                    var indexMethod = cache[353130590]
                    if (indexMethod == null) {
                        val loaded = DynamicLoader.loadClass(53
                                - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            1053 - TextUtils.indexOf("", "", 0)) as Class<*>
                        val seed = nameSeed
                        val first = (-seed).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), (first.toInt() and 0x35).toByte().toInt(), (seed - 1).toByte(), nameOut)
                        indexMethod = loaded.getMethod(nameOut[0] as String, Any::class.java)
                        cache[353130590] = indexMethod
                    }
                    // Invoked as a static method (null receiver); the Int result indexes tableCopy
                    // and must be in range.
                    val tableIndex = (indexMethod as Method).invoke(null, binding) as Int

                    var keyIndexMethod = cache[-691465544]
                    if (keyIndexMethod == null) {
                        val classId = 52 - TextUtils.getOffsetAfter("", 0)
                        val classMask = (View.resolveSizeAndState(0, 0, 0) + 31654).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val loaded = DynamicLoader.loadClass(classId, classMask,
                            threadTime.compareTo(-1L) + 2112) as Class<*>
                        val seed = nameSeed
                        val first = (-seed).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), (first.toInt() and 0x34).toByte().toInt(), (seed - 1).toByte(), nameOut)
                        keyIndexMethod = loaded.getMethod(nameOut[0] as String, Any::class.java)
                        cache[-691465544] = keyIndexMethod
                    }
                    val keyIndex = (keyIndexMethod as Method).invoke(null, binding) as Int

                    // The key char rotates over the first four slots; for example, position 5
                    // reads keyCopy[1].
                    val scaledKey = keyCopy[binding.position % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    var updateMethod = cache[-661413683]
                    if (updateMethod == null) {
                        val loaded = DynamicLoader.loadClass(40
                                - TextUtils.getTrimmedLength(""), (KeyEvent.normalizeMetaState(0) + 46272).toChar(),
                            1700 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>
                        val first = (-nameSeed).toByte()
                        val second = (first + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toInt(), second, nameOut)
                        updateMethod = loaded.getMethod(nameOut[0] as String, Any::class.java,
                            Int::class.java, Int::class.java)
                        cache[-661413683] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, binding, scaledKey, tableChar.code)

                    // After the update call, the mix step combines the key char at keyIndex with
                    // the same table char and returns the Char written back into the table.
                    val scaledIndexedKey = keyCopy[keyIndex].code * 32718
                    val indexedTableChar = tableCopy[tableIndex]
                    var mixMethod = cache[902311227]
                    if (mixMethod == null) {
                        val classId = TextUtils.indexOf("", "", 0, 0) + 49
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val loaded = DynamicLoader.loadClass(classId,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            2983 - zoomTimeout.compareTo(0L)) as Class<*>
                        val seed = nameSeed
                        val second = seed.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName((-seed).toByte().toInt(), second.toInt(), (second - 1).toByte(), nameOut)
                        mixMethod = loaded.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                        cache[902311227] = mixMethod
                    }
                    val mixed = (mixMethod as Method).invoke(null, scaledIndexedKey, indexedTableChar.code) as Char

                    // The table and key are rewritten at keyIndex every pass, so each output char
                    // depends on every earlier pass in order.
                    tableCopy[keyIndex] = mixed
                    keyCopy[keyIndex] = binding.current
                    val keyValue = keyCopy[keyIndex]
                    val position = binding.position
                    // Only the low 16 bits survive the final toChar. keyInt equals the low 32 bits
                    // of XOR_KEY, so its term truncates to 0. keyChar equals the low 16 bits of
                    // XOR_KEY, so its term's toChar is also 0.
                    result[position] = ((keyValue.code xor dataChars[position].code).toLong()
                            xor (keyLong xor XOR_KEY)
                            xor (keyInt.toLong() xor XOR_KEY).toInt().toLong()
                            xor (keyChar.code.toLong() xor XOR_KEY).toInt().toChar().code.toLong()).toInt().toChar()
                    // Writing the incremented position back ends the pass; a throw skips it and
                    // leaves the loop.
                    binding.position = position + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // the cause is rethrown to surface the original; other throwables propagate
                    // unchanged.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // out[0] is written only after every char is produced, so a failure leaves it
            // untouched.
            out[0] = String(result)
        }

        internal fun initKeys() {
            // These three values are the only inputs to the fixed part of the output XOR.
            keyChar = '\ubefe'
            keyLong = 8674969356426224464L
            keyInt = 2000469758
        }

        // Decodes a reflective method name into out[0].
        private fun decodeName(start: Int, base: Int, length: Byte, out: Array<Any?>) {
            // Writes length * 4 + 1 bytes: the first is base + 66, and each next one is the
            // previous value minus nameBytes at an index that starts at start + 5 and climbs by
            // one. For example, length 2 gives 9 bytes.
            var value = base + 66
            var index = start + 4
            val size = length * 4 + 1
            val source = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            val pos: Int
            // With no source the first value becomes index minus last; pos starts at 0 on both
            // branches.
            if (source == null) {
                value = index + -last
                pos = 0
            } else {
                pos = 0
            }
            var current = pos
            while (true) {
                index++
                bytes[current] = value.toByte()
                // The loop returns right after writing the last slot, and ISO-8859-1 maps each
                // byte to exactly one char.
                if (current == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                current++
                value += -source!![index]
            }
        }

        internal fun initNameBytes() {
            // nameSeed 1 makes the callers' (-nameSeed).toByte() equal -1 and seed - 1 equal 0.
            nameBytes = byteArrayOf()
            nameSeed = 1
        }
    }

    /**
     * Each flag has its own delegate, created per instance; dispatch also receives the delegate's
     * identity hash.
     */
    private val delegateA = CipherDelegate(0, 5)
    private val delegateB = CipherDelegate(0, 4)
    private val delegateC = CipherDelegate(0, 2)

    val firstFlag: Boolean
        get() {
            // Right after init counterA is 0 and counterB is 101, so this step is 160 and counterA
            // becomes 32.
            val step = counterB + 59
            counterA = step % 128
            val parity = step % 2
            val delegate = delegateA
            // dispatch receives the delegate, this instance and properties[0], plus two fixed
            // ints; any result other than a Boolean makes the cast throw.
            val booleanValue = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this,
                properties[0]), 141458836, -141458835, System.identityHashCode(delegate)) as Boolean
            val nextStep = counterB + 101
            counterA = nextStep % 128
            val nextParity = nextStep % 2
            return booleanValue
        }

    val secondFlag: Boolean
        get() {
            // The order here is the reverse of firstFlag: counterB is set from counterA, then
            // counterA from the new counterB.
            val step = counterA + 125
            counterB = step % 128
            val parity = step % 2
            val delegate = delegateB
            val booleanValue = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this,
                properties[1]), 141458836, -141458835, System.identityHashCode(delegate)) as Boolean
            val nextStep = counterB + 19
            counterA = nextStep % 128
            val nextParity = nextStep % 2
            return booleanValue
        }

    val thirdFlag: Boolean
        get() {
            // The branch follows the parity of step. With counterA at its initial 0, step is 85,
            // which is odd, so delegateC is dispatched with properties[2].
            val step = counterA + 85
            counterB = step % 128
            val result: Any?
            if ((if (step % 2 == 0) 0 else 1) != 0) {
                val delegate = delegateC
                result = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this,
                    properties[2]), 141458836, -141458835,
                    System.identityHashCode(delegate))
            } else {
                val delegate = delegateC
                result = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this,
                    properties[4]), 141458836, -141458835,
                    System.identityHashCode(delegate))
            }
            // Both branches end here, so the result must be a Boolean for the cast to succeed.
            val booleanValue = result as Boolean
            val nextStep = counterA + 21
            counterB = nextStep % 128
            val nextParity = nextStep % 2
            return booleanValue
        }
}
