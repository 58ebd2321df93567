/*
 * Builds a ContainerDescriptor from three strings produced by decode, a set from SetProvider, a
 * PRIMARY DependencySpec of 5 and the default option. The init block fills encodedBytes and the
 * character table before decode or methodName can run. To decode, the code maps each table
 * character through a static method found by reflection, derives a key from keySeed the same way,
 * and walks one input from its end, looking each value up in the table and subtracting the key.
 * Each reflected Method is built once with a name from methodName and cached in
 * ReflectionCache.methodCache under a fixed id.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Callers get a descriptor by invoking the object as a function; the fields below are shared by
 * every call, since there is a single instance.
 */
internal object ContainerSupplier25 : () -> ContainerDescriptor {
    private var seed: Int = 0
    /**
     * flagA selects the byte-string path in decode, flagB the char-array path, and neither the
     * int-array path; decode checks flagA first.
     */
    private var flagA: Boolean = false
    private var flagB: Boolean = false
    /**
     * Characters that decode maps before its lookups; when null, the mapping is skipped and the
     * later table!! throws.
     */
    private var tableChars: CharArray? = null
    private var keySeed: Int = 0
    private var navIndexA: Int = 0
    private var tempA: Int = 0
    private var tempB: Int = 0
    private var navIndexB: Int = 0
    /**
     * Bytes read by methodName; byte 2 also supplies the start value for two of the method names.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Runs once on first access to the object, so the tables, flags and counters are set before
     * any decode.
     */
    init {
        initNameTable()
        navIndexA = 0
        tempA = 1
        tempB = 0
        navIndexB = 1
        initTables()
        // With navIndexB at 1, i is 36, so tempB becomes 36.
        val i = navIndexB + 35
        tempB = i % 128
    }

    // Decodes a string from one of the three inputs through the character table
    private fun decode(
        text: String?,
        bytesText: String?,
        codes: IntArray?,
        offset: Int,
        outputArr: Array<Any?>
    ) {
        // Only the input for the chosen path is read; the others may be null, but a null input on
        // the chosen path fails at its !!.
        val bytes = bytesText?.toByteArray(charset(""))
        val chars = text?.toCharArray()
        val cursor = DecodeCursor()
        var table = tableChars
        if (table != null) {
            val resultChars = CharArray(table.size)
            // The mapped characters go into a new array held only for this call; the tableChars
            // field keeps its unmapped contents.
            for (i in table.indices) {
                val mappedChar: Char
                try {
                    // On the first miss, the owner class is loaded from three computed arguments
                    // and the method, named by methodName and taking an int, is stored so later
                    // calls skip reflection.
                    var method = ReflectionCache.methodCache[437526885] as Method?
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 51,
                            (15254 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            KeyEvent.normalizeMetaState(0) + 424
                        ) as Class<*>
                        // Needs at least three bytes in encodedBytes, or this indexing throws.
                        val start = encodedBytes!![2]
                        val position = (start - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(start.toShort(), position, position.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[437526885] = method
                    }
                    mappedChar = method!!.invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause of a wrapped invocation failure, so callers see the
                    // reflected method's own exception.
                    throw e.cause ?: e
                }
                resultChars[i] = mappedChar
            }
            table = resultChars
        }
        val key: Int
        try {
            var method = ReflectionCache.methodCache[-1505531103] as Method?
            if (method == null) {
                val typeId = (ViewConfiguration.getTapTimeout() shr 16) + 42
                val threadTime = SystemClock.currentThreadTimeMillis()
                val owner = ReflectionCache.loadClass(
                    typeId,
                    (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                    (ViewConfiguration.getLongPressTimeout() shr 16) + 1152
                ) as Class<*>
                val start: Byte = 0
                val name = arrayOfNulls<Any>(1)
                methodName(start.toShort(), start, start.toInt(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache[-1505531103] = method
            }
            // The key is the reflected method's int result for keySeed, subtracted from every
            // looked-up character below.
            key = method!!.invoke(null, keySeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (flagA) {
            // On the first call tempA is 1, so i1 is 64; being even, it starts the cursor at 0,
            // whereas an odd value would start at 1 and leave result[0] as the zero character.
            val i1 = tempA + 63
            navIndexA = i1 % 128
            val input = bytes!!
            cursor.length = input.size
            val result = CharArray(cursor.length)
            cursor.index = if (i1 % 2 != 0) 1 else 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    outputArr[0] = String(result)
                    return
                }
                length--
                result[index] = (table!![input[length - index] + offset].code - key).toChar()
                // The looked-up method advances the cursor
                try {
                    var method = ReflectionCache.methodCache[1644889849] as Method?
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            33 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (KeyEvent.normalizeMetaState(0) + 60900).toChar(),
                            android.os.Process.getGidForName("") + 1229
                        ) as Class<*>
                        val start = (encodedBytes!![2] - 1).toByte()
                        val position = (start - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(start.toShort(), position, position.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[1644889849] = method
                    }
                    // The loop ends only if this call moves cursor.index up to cursor.length.
                    method!!.invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (flagB) {
            // Because flagA is checked first and initTables sets it true, this path runs only when
            // flagA is false.
            val i1 = navIndexA + 27
            tempA = i1 % 128
            val input = chars!!
            cursor.length = input.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = (table!![input[length - index].code - offset].code - key).toChar()
                // The looked-up method advances the cursor
                try {
                    var method = ReflectionCache.methodCache[1644889849] as Method?
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 33,
                            (60948 - AndroidCharacter.getMirror('0').code).toChar(),
                            1227 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        val start = (encodedBytes!![2] - 1).toByte()
                        val position = (start - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(start.toShort(), position, position.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[1644889849] = method
                    }
                    method!!.invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i3 = navIndexA + 89
                tempA = i3 % 128
            }
            outputArr[0] = String(result)
            return
        }
        // The int-array path advances the cursor itself, not through a reflected method.
        val input = codes!!
        cursor.length = input.size
        val result = CharArray(cursor.length)
        cursor.index = 0
        val i1 = navIndexA + 87
        tempA = i1 % 128
        while (true) {
            var index = cursor.index
            var length = cursor.length
            if (index >= length) {
                outputArr[0] = String(result)
                return
            }
            val i3 = navIndexA + 107
            tempA = i3 % 128
            length--
            result[index] = (table!![input[length - index] - offset].code - key).toChar()
            index++
            cursor.index = index
        }
    }

    override fun invoke(): ContainerDescriptor {
        // navIndexB is set only in init, so i2 is 18 on every call and the descriptor is returned;
        // an odd i2 would throw NullPointerException instead.
        val i = navIndexB + 55
        tempB = i % 128
        val container = createDescriptor()
        val i2 = navIndexB + 17
        tempB = i2 % 128
        if (i2 % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun createDescriptor(): ContainerDescriptor {
        val firstOut = arrayOfNulls<Any>(1)
        // Each decode call writes its string into slot 0 of a one-slot array; intern makes equal
        // results share one instance.
        decode(null, "", null, View.combineMeasuredStates(0, 0) + 127, firstOut)
        val firstText = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decode(null, "", null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), secondOut)
        val secondText = (secondOut[0] as String).intern()
        // The result is cast to Set, so any other return type throws ClassCastException here.
        val set = SetProvider.call(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencySpec = DependencySpec(DependencyType.PRIMARY, 5)
        val option = DescriptorOption.DEFAULT
        val thirdOut = arrayOfNulls<Any>(1)
        decode(null, "", null, TextUtils.lastIndexOf("", '0', 0) + 128, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()
        // The three decoded strings go in as the first, second and last constructor arguments.
        val container = ContainerDescriptor(firstText, secondText, set, dependencySpec, option, thirdText)
        val i3 = navIndexB + 69
        tempB = i3 % 128
        return container
    }

    private fun initTables() {
        // Both flags are set true, so decode takes the byte path.
        flagB = true
        flagA = true
        keySeed = 1517327265
        tableChars = charArrayOf()
    }

    // Builds a method name from the encoded byte table
    private fun methodName(start: Short, position: Byte, size: Int, outputArr: Array<Any?>) {
        // Index starts at 3 - 4·position and the name is 1 - 2·size bytes long, so size must be 0
        // or below. For example, position and size of -2 give 5 bytes and read table bytes 12
        // through 15.
        var index = 3 - position * 4
        val length = 1 - size * 2
        val table = encodedBytes
        // The first byte is 106 - start; each later byte adds the next table byte to the previous
        // value.
        var value = 106 - start
        val nameBytes = ByteArray(length)
        val last = length - 1
        var i = 0
        // With a null table, the table!! below throws unless the name is a single byte.
        if (table == null) {
            value += last
        }
        while (true) {
            nameBytes[i] = value.toByte()
            val next = i + 1
            if (i == last) {
                // ISO-8859-1 turns each byte into the character with the same code from 0 to 255.
                outputArr[0] = String(nameBytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += table!![index]
            i = next
        }
    }

    private fun initNameTable() {
        // encodedBytes must be set before initTables and before any methodName call reads it.
        encodedBytes = byteArrayOf()
        seed = 80
    }
}
