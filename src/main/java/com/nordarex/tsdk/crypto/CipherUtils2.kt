package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Verifies a card's dynamic signed data and builds text for internal use. buildSecureBuffer
 * recovers an issuer key, then an ICC key from it. It uses the ICC key to recover a header from
 * one container element, checks three header bytes and two digests, and returns the
 * DynamicSignedData only when every check passes; each failure returns null, some after an
 * ErrorLog report. decodeText builds a string from a table, each character being the previous one
 * plus a masked entry, and buildString produces method names for reflective lookups. The init
 * block fills the tables before either can run, and the counter and state fields are shared and
 * stepped modulo 128.
 */
object CipherUtils2 {
    /**
     * 64-bit constant that table entries and seeds are xor'ed with before use; each result is
     * truncated to an int, byte or short, so only its low bits matter.
     */
    private val MASK: Long = 0xf0a445a3044a0a79UL.toLong()

    /**
     * Source bytes that buildString adds one by one to its running value; reading past the end
     * throws.
     */
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keySeed = 242

    /**
     * counterA/counterB and stateA/stateB are only ever stepped as (other + constant) % 128,
     * giving values 0..127; their parity picks the error code for a size mismatch and the branch
     * taken per byte in decodeText.
     */
    private var counterA = 0
    private var counterB = 1

    private var stateA = 0
    private var stateB = 1

    /**
     * Per-character input for decodeText; when it is null, decodeText reads shortTable instead.
     */
    private var byteTable: ByteArray? = null
    private var keyOffset = 0

    private var shortTable: ShortArray? = null

    private var seedA = 0
    private var seedB = 0

    /**
     * Runs once, when the object is first used, so the tables and seeds are set before
     * buildSecureBuffer or decodeText reads them. With stateA 0, stateB becomes 109.
     */
    init {
        initTables()
        val step = stateA + 109
        stateB = step % 128
    }

    @JvmStatic
    fun buildSecureBuffer(
        cs: ValidationContext, pin: TlvStore, cardNumberData: CardData,
        authority: CertificateAuthority,
        cardProvider: TlvContainer
    ): DynamicSignedData? {

        // The container is rebuilt as a TlvList from its data; the key-blob lookup, the first-byte
        // check and the element loop all read this list.
        val provider: TlvContainer = TlvList(cardProvider.data())
        val keyBlobs = (TlvList.dispatch(arrayOf<Any?>(provider), 81743566, -81743565,
            System.identityHashCode(provider)) as TlvElement).value()

        // A null issuer key stops the whole check with error 20010; the ICC key below cannot be
        // recovered without its modulus.
        val keyA = IssuerPublicKey.Companion.dispatch(arrayOf<Any?>(pin, cardNumberData, authority), -494508687,
            494508689, System.currentTimeMillis().toInt()) as IssuerPublicKey?
        if (keyA == null) {
            ErrorLog.report(20010, null, 6)
            return null
        }

        // The ICC key is recovered from the same store and card data plus the issuer key's modulus
        // and bytes taken from the issuer key; null reports 20012.
        val keyB = IccPublicKey.Companion.dispatch(arrayOf<Any?>(pin, cardNumberData, keyA.modulus(),
            PublicKeyData.dispatch(arrayOf<Any?>(keyA), -1815088339, 1815088339,
                System.identityHashCode(keyA)) as ByteArray), 298533705, -298533705,
            System.currentTimeMillis().toInt()) as IccPublicKey?
        if (keyB == null) {
            ErrorLog.report(20012, null, 6)
            return null
        }

        // The data to recover must be exactly as long as the ICC modulus; otherwise nothing is
        // recovered and null is returned.
        if (keyBlobs.size != keyB.modulus().size) {
            val step = stateA + 107
            stateB = step % 128
            val code: Int
            val flags: Int
            // The reported code depends on state parity: with stateA 0, step is 107, which is odd,
            // so code 20013 and flags 6 are reported; an even step reports 16510 and 98.
            if (step % 2 == 0) {
                code = 16510
                flags = 98
            } else {
                code = 20013
                flags = 6
            }
            ErrorLog.report(code, null, flags)
            return null
        }

        // Recovers plain bytes from keyBlobs using the ICC key's modulus and the bytes taken from
        // that key; RecoveredData then gives access to single bytes and fields of the result.
        val derivedKey = PublicKeyData.Companion.dispatch(arrayOf<Any?>(keyBlobs, keyB.modulus(),
            PublicKeyData.dispatch(arrayOf<Any?>(keyB), -1815088339, 1815088339,
                System.identityHashCode(keyB)) as ByteArray), 58075897, -58075897,
            System.currentTimeMillis().toInt()) as ByteArray

        val header = RecoveredData(derivedKey)

        // The checked header byte must be 106; any other value returns null at once, with no error
        // report.
        if ((RecoveredData.dispatch(arrayOf<Any?>(header), -1968248211, 1968248214,
                System.identityHashCode(header)) as Byte).toInt() != 106) return null

        // If either of the next two byte checks fails, control falls past this block to the final
        // return null.
        if ((RecoveredData.dispatch(arrayOf<Any?>(header), -211269371, 211269378,
                System.identityHashCode(header)) as Byte).toInt() == 5) {
            if ((RecoveredData.dispatch(arrayOf<Any?>(header), -696744727, 696744729,
                    System.identityHashCode(header)) as Byte).toInt() == -68) {
                val sb = try {
                    // A payload that DynamicSignedData cannot parse is turned into a logged
                    // message and a null result instead of an exception.
                    DynamicSignedData(header.payload(), cs)
                } catch (e: Exception) {
                    val key = (15 - KeyEvent.keyCodeFromString("")).toByte()
                    val secret = Color.alpha(0) - 18
                    val offset = (android.os.Process.myPid() shr 22) + 621336017
                    val count = TextUtils.indexOf("", "", 0) - 1211690072
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val result = ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) - 111).toShort()
                    val text = arrayOfNulls<Any>(1)
                    // The five arguments are computed from platform calls and handed to
                    // decodeText; the text it returns is interned and passed to ErrorLog.dispatch.
                    decodeText(key, secret, offset, count, result, text)
                    ErrorLog.dispatch(arrayOf<Any?>((text[0] as java.lang.String).intern()), 2130773188,
                        -2130773187, System.currentTimeMillis().toInt())
                    return null
                }

                val step = stateA + 35
                stateB = step % 128
                // The first byte of the selected element's value must equal a byte that the parsed
                // signed data reports, or the result is null.
                if ((TlvList.dispatch(arrayOf<Any?>(provider), 527202028, -527202023,
                        System.identityHashCode(provider)) as TlvElement).value()[0]
                    != SignedData.dispatch(arrayOf<Any?>(sb), 1782223954, -1782223953,
                        System.identityHashCode(sb)) as Byte) {
                    val next = stateA + 41
                    stateB = next % 128
                    return null
                }

                // The !! throws a NullPointerException, not a null return, when the store lacks
                // this tag.
                val element = pin.find(TlvTags.dispatch(arrayOf<Any?>(), -273900594, 273900663,
                    System.currentTimeMillis().toInt()) as TlvTag)!!
                // Hashes data from the header combined with the found element's value. The digest
                // must match a field of the header.
                val seedDigestA = HashUtils.dispatch(arrayOf<Any?>(RecoveredData.dispatch(
                    arrayOf<Any?>(header, element.value()), 375544104, -375544103,
                    System.identityHashCode(header)) as ByteArray), -245032428, 245032428,
                    System.currentTimeMillis().toInt()) as ByteArray
                // Arrays are compared as hex strings because != on Kotlin ByteArrays compares
                // references, not contents.
                if (HexEncoder.encode(RecoveredData.dispatch(arrayOf<Any?>(header), 260510622, -260510616,
                        System.identityHashCode(header)) as ByteArray) != HexEncoder.encode(seedDigestA)) {
                    return null
                }

                // The hashed input is built in a fixed order: store bytes, then one tag's value,
                // then the container's encoded elements in list order; any change in order changes
                // the digest.
                var seedBytes = ByteArray(0)
                seedBytes += pin.toBytes()
                seedBytes += pin.find(TlvTags.dispatch(arrayOf<Any?>(), 663168669, -663168355,
                    System.currentTimeMillis().toInt()) as TlvTag)!!.value()

                for (ap in provider.elements()) {
                    val nameSection = ap.tag().hex()
                    val tag = TlvTags.dispatch(arrayOf<Any?>(), -1924426624, 1924426856,
                        System.currentTimeMillis().toInt()) as TlvTag
                    // elements carrying this tag are left out of the hashed data
                    if (nameSection != TlvTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338,
                            System.identityHashCode(tag)) as String) {
                        val appended = stateB + 111
                        stateA = appended % 128
                        seedBytes += ap.encoded()
                    }
                }

                // The second digest covers everything gathered above and must match the hash field
                // carried by the signed data; only then is sb returned.
                val seedDigest = HashUtils.dispatch(arrayOf<Any?>(seedBytes), -245032428, 245032428,
                    System.currentTimeMillis().toInt()) as ByteArray
                if (HexEncoder.encode(SignedData.dispatch(arrayOf<Any?>(sb), -2053869736, 2053869738,
                        System.identityHashCode(sb)) as ByteArray) != HexEncoder.encode(seedDigest)) {
                    return null
                }

                return sb
            }
            val step = stateB + 27
            stateA = step % 128
        }
        return null
    }

    /**
     * Writes the built string into onExit[0] instead of returning it; the caller reads that slot
     * and casts it to String.
     */
    private fun decodeText(key: Byte, secret: Int, offset: Int, count: Int, result: Short, onExit: Array<Any?>) {
        val instance = DecodeState()
        val sb = StringBuilder()
        val seed = seedA

        // method lookups are cached by id
        var length = try {
            // The first reflective call, with secret and seedA, yields a length; it decides
            // whether the table path below runs.
            val args = arrayOf<Any?>(secret, seed)
            val cache = ReflectionCache.methodCache
            var method = cache[1450409688]
            // On a cache miss the class is loaded through ReflectionCache, the method name is
            // built by buildString, and the Method is stored under the same id, so later calls
            // skip the lookup.
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    67 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (38944 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                    829 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ) as Class<*>
                val first: Byte = 0
                val second: Byte = first
                val name = arrayOfNulls<Any>(1)
                buildString(first.toShort(), second, second.toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflection wraps the target's exception, so its cause is rethrown to surface the
            // original error; an exception with no cause is rethrown as is.
            throw e.cause ?: e
        }
        // Only a length of -1 selects the table path: -1 gives missing 16 and fromTable 1, any
        // other value gives 44 and 0.
        val missing = if (length == -1) 16 else 44

        val fromTable = if (missing != 44) 1 else 0
        if (fromTable != 0) {
            var table = byteTable
            if (table != null) {
                val step = counterA + 23
                counterB = step % 128
                val size: Int
                val transformed: ByteArray
                if (step % 2 == 0) {
                    size = table.size
                    transformed = ByteArray(size)
                } else {
                    size = table.size
                    transformed = ByteArray(size)
                }
                var position = 0
                while (position < size) {
                    // counterB + 13 picks, per byte, which of two identical reflective transforms
                    // handles table[position]; only the branch that increments position moves the
                    // loop forward.
                    val next = counterB + 13
                    counterA = next % 128
                    if (next % 2 != 0) {
                        val current = table[position]
                        val value = try {
                            val args = arrayOf<Any?>(current.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.combineMeasuredStates(0, 0) + 27,
                                    (Color.red(0) + 52538).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 2166
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildString(first.toShort(), second, (second - 1).toByte().toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[position] = value
                        position *= 0
                    } else {
                        val current = table[position]
                        val value = try {
                            val args = arrayOf<Any?>(current.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.MeasureSpec.getMode(0) + 27,
                                    (52537 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                    (KeyEvent.getMaxKeyCode() shr 16) + 2165
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildString(first.toShort(), second, (second - 1).toByte().toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[position] = value
                        position++
                    }
                }
                table = transformed
            }
            // The new length comes from one table entry: xor MASK, truncate, add seedA xor MASK
            // and truncate to a byte, so it lies in -128..127; the entry's index comes from the
            // reflective call with count and keyOffset.
            if (table != null) {
                val original = byteTable
                val divider = keyOffset
                val index = try {
                    val args = arrayOf<Any?>(count, divider)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1450409688]
                    if (method == null) {
                        val first = TextUtils.indexOf("", "", 0, 0) + 67
                        val second = (TextUtils.lastIndexOf("", '0', 0) + 38945).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(first, second,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 829) as Class<*>
                        val b1: Byte = 0
                        val b2: Byte = b1
                        val name = arrayOfNulls<Any>(1)
                        buildString(b1.toShort(), b2, b2.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((original!![index].toLong() xor MASK).toInt().toByte() +
                        (seedA.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // Without byteTable the same scheme reads shortTable at count plus keyOffset xor
                // MASK and truncates to a short.
                length = ((shortTable!![count + (keyOffset.toLong() xor MASK).toInt()].toLong() xor MASK).toInt()
                    .toShort() + (seedA.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }

        // A length of zero or less skips decoding, so sb stays empty and an empty string is
        // written to onExit[0].
        if (length > 0) {
            // Start index into the table; the loop below reads entries downward from it, one per
            // character.
            instance.index = count + length - 2 + (keyOffset.toLong() xor MASK).toInt() + (if (fromTable != 0) 1 else 0)
            val tableSeed = seedB
            val built = try {
                // This reflective call receives the state, offset, seedB and sb and sets
                // instance.current, which is appended to the builder it returns as the first
                // character.
                val args = arrayOf<Any?>(instance, offset, tableSeed, sb)
                val cache = ReflectionCache.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 41,
                        (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                        KeyEvent.normalizeMetaState(0) + 182
                    ) as Class<*>
                    method = type.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Any::class.java)
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (built as StringBuilder).append(instance.current)
            instance.previous = instance.current

            var table = byteTable
            if (table != null) {
                val step = counterA + 65
                counterB = step % 128
                val size = table.size
                val masked = ByteArray(size)
                for (j in 0 until size) {
                    masked[j] = (table[j].toLong() xor MASK).toInt().toByte()
                }
                val next = counterA + 61
                counterB = next % 128
                table = masked
            }
            val useBytes: Int
            // useBytes is 1 whenever byteTable is set, so the loop then reads byteTable; otherwise
            // it reads shortTable.
            if (table != null) {
                val step = counterA + 75
                counterB = step % 128
                useBytes = 1
            } else {
                useBytes = 0
            }

            instance.position = 1
            // Adds length - 1 more characters. Each one is the previous character's code plus
            // ((entry xor MASK, truncated) + result, truncated again) xor key, so every character
            // depends on all before it.
            while (instance.position < length) {
                if (useBytes == 0) {
                    val value = (shortTable!![instance.index--].toLong() xor MASK).toInt().toShort()
                    instance.current = (instance.previous.code + ((value + result).toShort().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (byteTable!![instance.index--].toLong() xor MASK).toInt().toByte()
                    instance.current = (instance.previous.code + ((value + result).toByte().toInt() xor key.toInt())).toChar()
                }
                sb.append(instance.current)
                instance.previous = instance.current
                instance.position++
            }
        }

        val text = sb.toString()
        val step = counterA + 43
        counterB = step % 128
        onExit[0] = text
    }

    /**
     * Sets the offset, seeds and a one-entry byteTable used by decodeText; shortTable and keyBytes
     * are not set here.
     */
    private fun initTables() {
        keyOffset = 1282598433
        seedA = 71961194
        seedB = -558030824
        byteTable = byteArrayOf(121)
    }

    /**
     * Builds a string of 1 - 4 * lengthSeed chars, for example one char when lengthSeed is 0; a
     * positive lengthSeed gives a negative size and ByteArray throws.
     */
    private fun buildString(lengthSeed: Short, valueSeed: Byte, indexSeed: Int, result: Array<Any?>) {
        // The running value starts at valueSeed * 3 + 102, and the keyBytes read position starts
        // at 3 - 2 * indexSeed and is advanced before each read.
        var index = 3 - indexSeed * 2
        var value = valueSeed * 3 + 102
        val source = keyBytes
        val size = 1 - lengthSeed * 4
        val bytes = ByteArray(size)
        var position: Int
        // When keyBytes is null, the start index is added to the running value; the !! below
        // throws only if more than one byte is needed.
        if (source == null) {
            value += index
            position = 0
        } else {
            position = 0
        }
        while (true) {
            index++
            val next = position + 1
            bytes[position] = value.toByte()
            // The byte is stored before this check, so a size of 1 returns after one byte and
            // never reads keyBytes.
            if (next == size) {
                // every byte becomes one char with a zero high byte
                result[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each following byte is the previous value plus the next keyBytes entry; the sum is
            // kept as an Int and truncated only when stored.
            value += source!![index]
            position = next
        }
    }
}
