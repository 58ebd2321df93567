/*
 * Supplies ScrollContainer instances as a no-argument function object. invoke hands off to
 * createContainer, which gets three strings from decrypt, a set from SetResolver, a
 * DependencyConfig and ContainerType.DEFAULT, and passes them all to the ScrollContainer
 * constructor. decrypt turns a source array into characters through decodeTable. It finds its
 * helper methods by reflection, using names built by decodeName, and caches them in
 * ReflectionCache.methodCache. The fields are shared mutable state filled by the init block, which
 * must run before any decoding, and the counters are rewritten modulo 128 as calls proceed.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.properties.Delegates

/**
 * Implementing Function0 lets the object be passed anywhere a () -> ScrollContainer is expected,
 * and each call builds a new container.
 */
internal object ContainerProvider15 : Function0<ScrollContainer> {
    private const val keySize: Int = 130
    /**
     * counterA and counterB are only changed in decrypt, each set from the other plus a constant
     * modulo 128, so they stay in 0..127. With the initial counterB of 1, the first decrypt sets
     * counterA to 42.
     */
    private var counterA by Delegates.notNull<Int>()
    private var counterB by Delegates.notNull<Int>()
    /**
     * When non-null, decrypt remaps every entry through a reflected method before using the table,
     * so the table's indexes must cover each source value shifted by the seed.
     */
    private var decodeTable: CharArray? = null
    private var flagA by Delegates.notNull<Boolean>()
    private var flagB by Delegates.notNull<Boolean>()
    private var keyBytes: ByteArray? = null
    private var stateA by Delegates.notNull<Int>()
    private var stateB by Delegates.notNull<Int>()
    private var stateSeed by Delegates.notNull<Int>()

    // Builds a member name from keyBytes into output[0].
    private fun decodeName(keyOffset: Short, keyLength: Byte, seed: Byte, output: Array<Any?>) {
        // The result has keyOffset*2+1 bytes. With keyOffset 0 it is a single byte, and the loop
        // returns on its first pass without reading keyBytes.
        val resultSize = keyOffset * 2 + 1
        var currentSeed = 106 - seed
        // keyIndex is incremented before each read, so the first key byte added is at index 4 -
        // 4*keyLength, for example index 4 when keyLength is 0.
        var keyIndex = 3 - keyLength * 4
        val localKey = keyBytes
        val resultArray = ByteArray(resultSize)
        var i = 0
        val loopLimit = resultSize - 1
        // With no key loaded, the starting value is shifted by loopLimit.
        if (localKey == null) {
            i = 0
            currentSeed = loopLimit + currentSeed
        }
        do {
            keyIndex++
            resultArray[i] = currentSeed.toByte()
            if (i == loopLimit) {
                // ISO-8859-1 maps each byte to exactly one char of the same code, so the string
                // length equals resultSize.
                output[0] = String(resultArray, Charsets.ISO_8859_1)
                return
            } else {
                i++
                currentSeed += localKey!![keyIndex]
            }
        } while (true)
    }

    // Decodes a string through decodeTable into output[0].
    private fun decrypt(input: String?, encrypted: String?, countBytes: IntArray?, seed: Int, output: Array<Any?>) {
        var step = counterB + 41
        counterA = step % 128
        val encryptedBytes: ByteArray? = encrypted?.toByteArray(charset(""))
        var inputChars: CharArray? = null
        if (input != null) {
            step = counterA + 23
            counterB = step % 128
            inputChars = input.toCharArray()
            if (step % 2 == 0) {
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val trap = 96 / 0
            }
        }
        // cursor carries the position and length for whichever of the three loops below runs.
        val cursor = DecodeCursor()
        var table = decodeTable
        try {
            if (table != null) {
                step = counterA + 27
                counterB = step % 128
                val length = table.size
                val tempTable = CharArray(length)
                var tableIndex = if (step % 2 == 0) 1 else 0
                while (tableIndex < length) {
                    val entry = table[tableIndex]
                    // The int-to-char mapper is resolved once and cached under a fixed key, so
                    // later entries and later calls skip the reflective lookup.
                    var method = ReflectionCache.methodCache[437526885]
                    if (method == null) {
                        val classId = TextUtils.lastIndexOf("", '0') + 52
                        val classKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 15254).toChar()
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(classId, classKey,
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 424) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, (-keyBytes!![3]).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[437526885] = method
                    }
                    tempTable[tableIndex] = (method as Method).invoke(null, entry.code) as Char
                    tableIndex++
                }
                table = tempTable
            }

            // The offset is derived from stateSeed through another cached reflected method and is
            // subtracted from every output char.
            val seedValue = stateSeed
            var offsetMethod = ReflectionCache.methodCache[-1505531103]
            if (offsetMethod == null) {
                val owner = ReflectionCache.loadClass(42 - Gravity.getAbsoluteGravity(0, 0),
                        Drawable.resolveOpacity(0, 0).toChar(), TextUtils.indexOf("", "", 0) + 1152) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameOut)
                offsetMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache[-1505531103] = offsetMethod
            }
            val offset = (offsetMethod as Method).invoke(null, seedValue) as Int

            // The source modes are tried in order: flagB uses the bytes of encrypted, flagA uses
            // the input chars, and otherwise countBytes is used. initTables sets both flags true,
            // so the byte path is the one taken.
            if (flagB) {
                cursor.length = encryptedBytes!!.size
                val chars = CharArray(cursor.length)
                cursor.position = 0
                do {
                    val position = cursor.position
                    var last = cursor.length
                    if (position >= last) {
                        output[0] = String(chars)
                        return
                    }
                    // Output comes out reversed. For a length of 3, position 0 reads source index
                    // 2 and position 1 reads index 1. The byte path adds seed to the index, while
                    // the other two paths subtract it.
                    last--
                    chars[position] = table!![encryptedBytes[last - position] + seed] - offset
                    // Nothing else in this loop changes cursor.position, so the loop depends on
                    // this reflected call, made with the cursor as both arguments, to move it
                    // forward.
                    var advance = ReflectionCache.methodCache[1644889849]
                    if (advance == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 32,
                                (TextUtils.indexOf("", '0') + 60901).toChar(), KeyEvent.getDeadChar(0, 0) + 1228) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, nameOut)
                        advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[1644889849] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } while (true)
            }

            if (flagA) {
                step = counterA + 119
                counterB = step % 128
                cursor.length = inputChars!!.size
                val chars = CharArray(cursor.length)
                cursor.position = 0
                do {
                    val position = cursor.position
                    var last = cursor.length
                    if (position >= last) {
                        output[0] = String(chars)
                        return
                    }
                    last--
                    chars[position] = table!![inputChars[last - position].code - seed] - offset
                    // Same cached lookup and advance step as the byte path, with the owner class
                    // resolved from differently built arguments.
                    var advance = ReflectionCache.methodCache[1644889849]
                    if (advance == null) {
                        val classId = 32 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val classKey = (60900 - View.resolveSize(0, 0)).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(classId, classKey,
                                1229 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, nameOut)
                        advance = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[1644889849] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } while (true)
            }

            cursor.length = countBytes!!.size
            val chars: CharArray = CharArray(cursor.length)
            cursor.position = 0
            step = counterB + 77
            counterA = step % 128

            // This path advances the cursor itself instead of going through reflection.
            do {
                var position = cursor.position
                var last = cursor.length
                if (position >= last) {
                    break
                }
                last--
                chars[position] = table!![countBytes[last - position] - seed] - offset
                position++
                cursor.position = position
            } while (true)
            val decodedValue: String = String(chars)
            step = counterA + 77
            counterB = step % 128
            output[0] = decodedValue
        } catch (e: Throwable) {
            // Method.invoke wraps a callee's exception in InvocationTargetException, so rethrowing
            // the cause surfaces the underlying error. Exceptions with no cause are rethrown
            // unchanged.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    /**
     * Besides returning createContainer's result, this steps stateB twice from stateA. With stateA
     * 0, stateB ends at 21.
     */
    override operator fun invoke(): ScrollContainer {
        var step = stateA + 89
        stateB = step % 128
        val result = createContainer()
        step = stateA + 21
        stateB = step % 128
        return result
    }

    fun createContainer(): ScrollContainer {
        // combineMeasuredStates(0, 0) is 0, so this seed is 127. The two later seeds, from
        // Color.blue(0) and the sign of 0.0 degrees, also come to 127.
        val firstSeed = View.combineMeasuredStates(0, 0) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(null, "", null, firstSeed, firstOut)
        // Interning makes equal decoded strings share a single instance.
        val first = (firstOut[0] as String).intern()
        val secondSeed = 127 - Color.blue(0)
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(null, "", null, secondSeed, secondOut)
        val second = (secondOut[0] as String).intern()
        // The resolver gets an empty argument array, two fixed ints and the current time truncated
        // to Int, and its result is cast to Set.
        val set = SetResolver.resolve(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = DependencyConfig(DependencySource.DEFAULT, 6)
        val type = ContainerType.DEFAULT
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val thirdSeed = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 127
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt(null, "", null, thirdSeed, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // Argument order follows the constructor: the first two decoded strings, then the set,
        // dependencies and type, with the third string last.
        val container = ScrollContainer(first, second, set, dependencies, type, third)
        val step = stateB + 93
        stateA = step % 128
        if (step % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 17 / 0
        }
        return container
    }

    /**
     * Must run before decodeName, which reads keyBytes.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
    }

    /**
     * Sets both mode flags, the offset seed and the table that decrypt depends on.
     */
    private fun initTables() {
        flagA = true
        flagB = true
        stateSeed = 1517326972
        decodeTable = charArrayOf()
    }

    /**
     * Runs once on first access to the object. Every notNull field has to be set here before any
     * method reads it, otherwise the delegate throws IllegalStateException.
     */
    init {
        initKey()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initTables()
        // With stateA 0, step is 61 and stateB becomes 61.
        val step = stateA + 61
        stateB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }
}
