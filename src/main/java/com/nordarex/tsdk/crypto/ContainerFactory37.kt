/*
 * Builds ContainerHolder values: invoke delegates to createContainer, which decodes three strings
 * with decryptString, fetches a set through SetFactory and combines them with a Dependencies
 * instance and Options.DEFAULT. decryptString maps characters through charTable and subtracts a
 * shift. Both steps call methods found by reflection, whose names come from buildName and which
 * are cached in ReflectionCache.methods under integer keys. The init block must run initNameTable
 * and initCharTable first, because buildName reads nameBytes and nameMask and decryptString reads
 * charTable, charKey, readBytes and readChars. Counter fields choose branches by parity and are
 * rewritten on each call, so call order affects which branch runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Singleton that acts as a zero-argument function, so each invoke call constructs a new
 * ContainerHolder through createContainer.
 */
internal object ContainerFactory37 : Lambda<Any>(0), Function0<Any> {
    /**
     * Source of deltas for buildName, read only when the requested name is longer than one
     * character.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Masked with 3 or 2 to form buildName's valueBase; with the 159 set by initNameTable, these
     * give 3 and 2.
     */
    private var nameMask: Int = 0
    /**
     * Passed to a reflected int method whose result becomes the shift that decryptString subtracts
     * from every table character.
     */
    private var charKey: Int = 0
    /**
     * When true, decryptString decodes the cipher bytes and ignores elements and keyHex.
     */
    private var readBytes: Boolean = false
    /**
     * Lookup table; decryptString remaps every entry through a reflected method on each call,
     * before any lookup into it.
     */
    private var charTable: CharArray? = null
    /**
     * Consulted only when readBytes is false, to choose keyHex characters over the elements array.
     */
    private var readChars: Boolean = false

    // Counters that steer the branches taken below
    private var decodeCounter: Int = 0
    /**
     * Set from decodeCounter arithmetic; its parity chooses the branch in the byte-decoding loop.
     */
    private var decodeState: Int = 0
    /**
     * Only assigned 0 in init here, so the steps in invoke and createContainer always come out as
     * 71 and 19.
     */
    private var invokeCounter: Int = 0
    private var invokeState: Int = 0

    /**
     * initNameTable runs before initCharTable and before any reflective name lookup, so buildName
     * always sees nameBytes and nameMask already set.
     */
    init {
        nameMask = 0
        initNameTable()
        decodeCounter = 0
        decodeState = 1
        invokeCounter = 0
        invokeState = 1
        initCharTable()
        // Worked: 0 + 23 = 23, which is odd, so no exception is thrown and invokeState becomes 23.
        val step = invokeCounter + 23
        invokeState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes a string through [charTable] from the bytes of [cipherHex], the values in [elements]
     * or the characters of [keyHex], depending on [readBytes] and [readChars], and stores it in outKey[0].
     */
    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
    private fun decryptString(keyHex: String?, cipherHex: String?, elements: IntArray?, offset: Int, outKey: Array<Any?>) {
        // Holds the string at first and the byte array after conversion, so the cast below accepts
        // both null and bytes.
        var byteSource: Any? = cipherHex
        // On a first call decodeCounter is 0, so the step is 49, which is odd, and the else branch
        // converts the string.
        val firstStep = decodeCounter + 49
        decodeState = firstStep % 128
        if (firstStep % 2 == 0) {
            val quotient = 98 / 0
            if (cipherHex != null) {
                byteSource = cipherHex.toByteArray(Charsets.ISO_8859_1)
            }
        } else if (cipherHex != null) {
            // ISO-8859-1 gives one byte per character, so the byte count equals the string length.
            byteSource = cipherHex.toByteArray(Charsets.ISO_8859_1)
        }
        val cipherBytes = byteSource as ByteArray?
        val keyChars = keyHex?.toCharArray()
        // Holds the loop index and length; the byte and keyHex loops rely on the reflected advance
        // call to move index toward length.
        val cursor = DecodeCursor()
        var table = charTable
        try {
            // Every table character is passed through a reflected int-to-char method, and the new
            // array replaces table only after the loop ends.
            if (table != null) {
                val tableStep = decodeCounter + 7
                decodeState = tableStep % 128
                val size: Int
                val decoded: CharArray
                var position: Int
                // With tableStep 7 on a first call, the step is odd and position starts at 0; an
                // even step would leave entry 0 unmapped.
                if (tableStep % 2 == 0) {
                    size = table.size
                    decoded = CharArray(size)
                    position = 1
                } else {
                    size = table.size
                    decoded = CharArray(size)
                    position = 0
                }
                while (position < size) {
                    val original = table[position]
                    val args = arrayOf<Any?>(original.code)
                    // The Method is cached under a fixed key, so only the first iteration ever
                    // loads the class and builds the name.
                    val cache = ReflectionCache.methods
                    var method = cache[437526885]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 51,
                            (Color.argb(0, 0, 0, 0) + 15254).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 424) as Class<*>
                        // With nameMask 159, low is 3 and high is 0, so buildName produces a
                        // one-character name.
                        val low = (nameMask and 3).toByte()
                        val high = (low - 3).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildName(low.toShort(), high.toShort(), high, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[437526885] = method
                    }
                    decoded[position] = (method as Method).invoke(null, *args) as Char
                    position++
                }
                table = decoded
            }

            // The shift is the int returned by a reflected method applied to charKey, looked up
            // and cached the same way as the table mapper.
            val key = charKey
            val keyArgs = arrayOf<Any?>(key)
            val keyCache = ReflectionCache.methods
            var keyMethod = keyCache[-1505531103]
            if (keyMethod == null) {
                val owner = ReflectionCache.loadClass(42 - (Process.myPid() shr 22),
                    (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                    1152 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
                val low = 0.toByte()
                val high = low
                val nameOut = arrayOfNulls<Any>(1)
                buildName(low.toShort(), high.toShort(), high, nameOut)
                keyMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                keyCache[-1505531103] = keyMethod
            }
            val shift = (keyMethod as Method).invoke(null, *keyArgs) as Int

            // Byte path: each output character comes from a table entry indexed by a cipher byte,
            // minus shift.
            if (readBytes) {
                val result = CharArray(cipherBytes!!.size)
                cursor.length = cipherBytes.size
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        outKey[0] = String(result)
                        return
                    }
                    val step = decodeState + 117
                    decodeCounter = step % 128
                    if (step % 2 == 0) {
                        // Reads the bytes in reverse order: with 4 bytes, index 0 reads
                        // cipherBytes[3]. The byte plus offset selects the table entry.
                        length--
                        result[index] = (table!![cipherBytes[length - index] + offset].code - shift).toChar()
                        val cache = ReflectionCache.methods
                        var advance = cache[1644889849]
                        if (advance == null) {
                            val classIndex = KeyEvent.getModifierMetaStateMask().toByte() + 34
                            val minVolume = AudioTrack.getMinVolume()
                            val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(classIndex,
                                ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60900).toChar(),
                                (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1) + 1229) as Class<*>
                            val low = (nameMask and 2).toByte()
                            val high = (low - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(low.toShort(), high.toShort(), high, nameOut)
                            advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    } else {
                        result[index] = (table!![cipherBytes[(length ushr 0) shl index] / offset].code shl shift).toChar()
                        val cache = ReflectionCache.methods
                        var advance = cache[1644889849]
                        if (advance == null) {
                            val classIndex = 33 - View.combineMeasuredStates(0, 0)
                            val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(classIndex,
                                (60899 - (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1)).toChar(),
                                1228 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                            val low = (nameMask and 2).toByte()
                            val high = (low - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(low.toShort(), high.toShort(), high, nameOut)
                            advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    }
                }
            } else {
                // With both flags false, elements is decoded instead, in the same reversed order
                // but with offset subtracted.
                if (!readChars) {
                    var position = 0
                    val result = CharArray(elements!!.size)
                    cursor.length = elements.size
                    while (true) {
                        // The index is written to the cursor and read back; this loop advances
                        // position itself, with no reflected call.
                        cursor.index = position
                        position = cursor.index
                        var length = cursor.length
                        if (position >= length) {
                            break
                        }
                        // Worked: with 3 elements, position 0 reads elements[2] and position 2
                        // reads elements[0].
                        length--
                        result[position] = (table!![elements[length - position] - offset].code - shift).toChar()
                        position++
                    }
                    outKey[0] = String(result)
                    return
                }
                // keyHex path: the characters of keyHex are used as indices, and keyHex must be
                // non-null here.
                val result = CharArray(keyChars!!.size)
                cursor.length = keyChars.size
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        outKey[0] = String(result)
                        return
                    }
                    // Parity comes from decodeCounter, which the byte loop in an earlier call may
                    // have changed.
                    val step = decodeCounter + 15
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        result[index] = (table!![keyChars[(length ushr 1) / index].code * offset].code - shift).toChar()
                        val cache = ReflectionCache.methods
                        var advance = cache[1644889849]
                        if (advance == null) {
                            val classIndex = 32 - TextUtils.lastIndexOf("", '0')
                            val classChar = (60900 - Color.red(0)).toChar()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(classIndex, classChar,
                                1229 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)) as Class<*>
                            val low = (nameMask and 2).toByte()
                            val high = (low - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(low.toShort(), high.toShort(), high, nameOut)
                            advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    } else {
                        // Odd step: reversed order, with each character's code minus offset
                        // selecting the table entry.
                        length--
                        result[index] = (table!![keyChars[length - index].code - offset].code - shift).toChar()
                        val cache = ReflectionCache.methods
                        var advance = cache[1644889849]
                        if (advance == null) {
                            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ReflectionCache.loadClass(
                                33 - (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1),
                                (Color.blue(0) + 60900).toChar(), (Process.myPid() shr 22) + 1228) as Class<*>
                            val low = (nameMask and 2).toByte()
                            val high = (low - 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildName(low.toShort(), high.toShort(), high, nameOut)
                            advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = advance
                        }
                        (advance as Method).invoke(null, cursor, cursor)
                    }
                }
            }
        } catch (e: Throwable) {
            // Reflective calls fail with a wrapper; rethrow what it wraps
            throw e.cause ?: e
        }
    }

    /**
     * Worked: invokeCounter 0 gives a step of 71, which is odd, so the newly created container is
     * returned.
     */
    override fun invoke(): Any {
        val step = invokeCounter + 71
        invokeState = step % 128
        if (step % 2 != 0) {
            val container = createContainer()
            val next = invokeCounter + 59
            invokeState = next % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Creates the container holder from three decoded strings, the set returned by [Registry],
     * a [Dependencies] instance and [Options.DEFAULT].
     */
    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ContainerHolder {
        // Each decode offset is a constant adjusted by a platform value; the offset is added to or
        // subtracted from the index into the table.
        val complexToFloat = TypedValue.complexToFloat(0)
        val nameOffset = 127 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val nameOut = arrayOfNulls<Any>(1)
        // Each decryptString call rewrites decodeCounter and decodeState, so the three decodes can
        // take different branches.
        decryptString(null, "", null, nameOffset, nameOut)
        val containerName = (nameOut[0] as String).intern()

        val dbOffset = TextUtils.indexOf("", '0') + 128
        val dbOut = arrayOfNulls<Any>(1)
        decryptString(null, "",
            null, dbOffset, dbOut)
        val dbName = (dbOut[0] as String).intern()

        // The cast is unchecked: the element types of the returned set are not verified here.
        val profiles = SetFactory.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<Class<Any>>

        val bundle = Dependencies(DependencyKind.DEFAULT, 1)

        val apiService = Options.DEFAULT

        val upgradeOffset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127
        val upgradeOut = arrayOfNulls<Any>(1)
        decryptString(null, "",
            null, upgradeOffset, upgradeOut)
        val upgradeUrl = (upgradeOut[0] as String).intern()

        val container = ContainerHolder(containerName, dbName, profiles, bundle, apiService, upgradeUrl)
        // Worked: 0 + 19 = 19, which is odd, so the container is returned.
        val step = invokeCounter + 19
        invokeState = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Setting both flags true sends decryptString down the byte path.
     */
    internal fun initCharTable() {
        readChars = true
        readBytes = true
        charKey = 1517327194
        charTable = charArrayOf()
    }

    /** Builds a reflective method name from [nameBytes] and stores it in out[0]. */
    private fun buildName(valueBase: Short, indexBase: Short, lengthBase: Byte, out: Array<Any?>) {
        // The name length is 2 * lengthBase + 1: lengthBase 0 gives one character, and lengthBase
        // 1 gives three, reading two deltas starting at index 4 - 2 * indexBase.
        val size = lengthBase * 2 + 1
        val source = nameBytes
        var value = 106 - valueBase
        var index = 4 - indexBase * 2
        val bytes = ByteArray(size)
        var written: Int
        // When nameBytes is null, only index and value are adjusted; a one-character name never
        // reads the source, so no dereference happens.
        if (source == null) {
            var next = index
            next++
            written = 0
            value = -index + size
            index = next
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            // The first byte is 106 - valueBase; it is written before the length check, so every
            // name has at least one character.
            bytes[written] = value.toByte()
            if (next == size) {
                // Each byte becomes one character with a zero high byte
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val delta = source!![index]
            index++
            written = next
            // Each following byte is the previous value minus the next delta from nameBytes.
            value = -delta + value
        }
    }

    /**
     * Must run before any buildName call, because nameMask feeds every reflective name built in
     * decryptString.
     */
    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameMask = 159
    }
}
