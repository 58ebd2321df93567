/*
 * Assembles a ContainerDescriptor each time the object is called as a function, filling two of its
 * string fields by running encoded character data through decodeString. decodeString walks the
 * data one character at a time and calls four helper methods. It gets each helper by reflection on
 * a class from ClassResolver.resolve and keeps it in ClassResolver.methodCache under a fixed
 * integer key, so each lookup happens once per process. decodeBytes builds the helper method names
 * from keyBytes. Object initialization sets keyBytes, keyOffset and the three XOR constants before
 * any decode can read them, and the cursor and state counters are shared fields rewritten modulo
 * 128 on each call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Builds a [ContainerDescriptor] on demand; its strings are decoded at
 * runtime with helper methods resolved through reflection.
 */
internal object ContainerFactory11 : () -> Any {
    /**
     * Read by decodeBytes as the source of per-byte deltas; initKeys replaces the initial null
     * before any decode runs.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset = 0
    /**
     * These three constants are folded into every decoded character at the end of each
     * decodeString iteration; initXorKeys assigns them during object initialization.
     */
    private var xorLong = 0L
    private var xorInt = 0
    private var xorChar = '\u0000'
    /**
     * These four counters only feed each other and the step-parity checks; none of them reaches
     * the characters that decodeString produces.
     */
    private var cursorA = 0
    private var cursorB = 0
    private var stateA = 0
    private var stateB = 0

    init {
        keyOffset = 0
        initKeys()
        cursorA = 0
        cursorB = 1
        stateA = 0
        stateB = 1
        initXorKeys()
        val step = stateA + 111
        stateB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Writes its result into output[0] instead of returning it. keyText, seedText and dataText
     * must be non-null, key needs at least four characters because of the position % 4 index, and
     * seed needs at least three because of the offset added to index 2. Both arrays are copied
     * before mutation because later iterations write helper results back into keyCopy and seedCopy
     * at secondIndex, so each character depends on the ones decoded before it.
     */
    private fun decodeString(
        offset: Int,
        keyText: String?,
        seedText: String?,
        dataText: String?,
        mask: Char,
        output: Array<Any?>
    ) {
        val data: CharArray?
        if (dataText != null) {
            cursorB = (cursorA + 17) % 128
            data = dataText.toCharArray()
        } else {
            data = null
        }
        val seed = seedText?.toCharArray()
        val key: CharArray?
        if (keyText != null) {
            val step = cursorB + 5
            cursorA = step % 128
            if (step % 2 != 0) {
                keyText.toCharArray()
                throw NullPointerException()
            }
            key = keyText.toCharArray()
        } else {
            key = null
        }
        // The cursor carries position into the helpers, and its output field is read back after
        // the third helper call.
        val cursor = DecodeCursor()
        val keyLength = key!!.size
        val keyCopy = CharArray(keyLength)
        val seedLength = seed!!.size
        val seedCopy = CharArray(seedLength)
        System.arraycopy(key, 0, keyCopy, 0, keyLength)
        System.arraycopy(seed, 0, seedCopy, 0, seedLength)
        // The mask touches only the first key character, and the offset touches only the third
        // seed character.
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        seedCopy[2] = seedCopy[2] + offset
        val dataLength = data!!.size
        val result = CharArray(dataLength)
        cursor.position = 0
        // One result character per data character; position advances only at the bottom of the
        // loop.
        while (cursor.position < dataLength) {
            cursorA = (cursorB + 1) % 128
            // Reflective failures are rethrown as their underlying cause.
            val firstIndex = try {
                val cache = ClassResolver.methodCache
                // On a cache miss the owner class is resolved from three values derived from
                // platform calls, and the method name is decoded with decodeBytes. The method is
                // then stored so later iterations and later calls skip the reflection.
                var method = cache[353130590]
                if (method == null) {
                    val owner = ClassResolver.resolve(
                        53 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        1053 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ) as Class<*>
                    val count: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(53.toByte(), count, count.toShort(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java)
                    cache[353130590] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                // NoSuchMethodException and ClassCastException from the lookup usually carry no
                // cause, so they are rethrown unchanged by the elvis fallback.
                throw e.cause ?: e
            }
            val secondIndex = try {
                val cache = ClassResolver.methodCache
                var method = cache[-691465544]
                if (method == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val first = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 52
                    val second = (31653 - MotionEvent.axisFromString("")).toChar()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ClassResolver.resolve(
                        first, second,
                        (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2113
                    ) as Class<*>
                    // keyOffset is 116 after initKeys, so the mask clears bit 6 and yields 52
                    // (0x74 and 0xbf = 0x34).
                    val base = (keyOffset and 0xbf).toByte()
                    val count: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(base, count, count.toShort(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java)
                    cache[-691465544] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Only the first four key characters take part in this product; for example, position
            // 6 reads keyCopy[2].
            val product = keyCopy[cursor.position % 4].code * 32718
            // firstIndex comes from the first helper and must fall inside seedCopy, or an
            // ArrayIndexOutOfBoundsException escapes the loop.
            val seedChar = seedCopy[firstIndex]
            try {
                val cache = ClassResolver.methodCache
                var method = cache[-661413683]
                if (method == null) {
                    val first = 39 - TextUtils.indexOf("", '0', 0, 0)
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ClassResolver.resolve(
                        first,
                        ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                                + 46272).toChar(),
                        1699 - TextUtils.lastIndexOf("", '0', 0)
                    ) as Class<*>
                    val base: Byte = 0
                    val count: Byte = base
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(base, count, count.toShort(), name)
                    method = owner.getMethod(
                        name[0] as String, Any::class.java,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[-661413683] = method
                }
                (method as Method).invoke(null, cursor, product, seedChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // secondIndex indexes both keyCopy and seedCopy and is also where this iteration's
            // results are written back.
            val mixed = keyCopy[secondIndex].code * 32718
            val nextSeedChar = seedCopy[firstIndex]
            val produced = try {
                val cache = ClassResolver.methodCache
                var method = cache[902311227]
                if (method == null) {
                    val owner = ClassResolver.resolve(
                        Drawable.resolveOpacity(0, 0) + 49,
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 2982
                    ) as Class<*>
                    val base: Byte = 1
                    val count = (base - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(base, count, count.toShort(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[902311227] = method
                }
                (method as Method).invoke(null, mixed, nextSeedChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The fourth helper's Char replaces a seed entry, and the cursor's output replaces the
            // matching key entry; the latter is then XORed with the data.
            seedCopy[secondIndex] = produced
            keyCopy[secondIndex] = cursor.output
            val current = keyCopy[secondIndex]
            val position = cursor.position
            // -0x6d0b1d5f88c34102L is 0x92f4e2a0773cbefe as a signed long
            result[position] = ((current.code xor data[position].code).toLong()
                    xor (xorLong xor -0x6d0b1d5f88c34102L)
                    xor (xorInt.toLong() xor -0x6d0b1d5f88c34102L).toInt().toLong()
                    xor (xorChar.code.toLong() xor -0x6d0b1d5f88c34102L).toInt().toChar().code.toLong())
                .toInt().toChar()
            cursor.position = position + 1
        }
        // Writes the decoded string into the caller's single-slot array.
        output[0] = String(result)
    }

    /**
     * Satisfies the () -> Any contract by delegating to createContainer; the counter updates
     * around the call do not affect the result.
     */
    override fun invoke(): Any {
        stateA = (stateB + 41) % 128
        val container = createContainer()
        stateA = (stateB + 41) % 128
        return container
    }

    /**
     * Decodes the descriptor's first two strings with different offset and mask pairs and interns
     * them. It builds the key set from an empty array, two constants and the current time narrowed
     * to Int, and passes an empty string for the last field.
     */
    fun createContainer(): ContainerDescriptor {
        val offset = TextUtils.indexOf("", "", 0, 0)
        val mask = (TextUtils.indexOf("", '0', 0, 0) + 45754).toChar()
        val os = arrayOfNulls<Any>(1)
        decodeString(offset, "", "", "", mask, os)
        val leftEnc = (os[0] as String).intern()
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val secondOffset = -1241686211 -
                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
        // Depends on the process id; any pid below 2^22 shifts down to a zero mask.
        val secondMask = (android.os.Process.myPid() shr 22).toChar()
        val os2 = arrayOfNulls<Any>(1)
        decodeString(secondOffset, "", "",
                "",
                secondMask, os2)
        val keyEnc = (os2[0] as String).intern()
        // The cast throws ClassCastException if SetFactory.create returns something other than a
        // Set.
        val keys = SetFactory.create(arrayOfNulls<Any>(0), -1500058892, 1500058899,
                System.currentTimeMillis().toInt()) as Set<*>
        val wrap = ContainerOptions(OptionsKind.DEFAULT, -1, -1)
        val flux = ContainerMode.DEFAULT
        val container = ContainerDescriptor(leftEnc, keyEnc, keys, wrap, flux, "")
        stateB = (stateA + 23) % 128
        return container
    }

    private fun initXorKeys() {
        xorChar = '\ubefe'
        xorLong = -766673036931948214L
        xorInt = 2000469758
    }

    /**
     * Produces offset * 3 + 1 bytes: the first is index + 66, and each following byte subtracts
     * the next keyBytes entry, starting at length * 2 + 4. Every caller here passes offset 0, so
     * the buffer holds one byte, the loop returns at once, and keyBytes is never indexed. The null
     * branch runs only if keyBytes is still null and shifts the first byte by the start position.
     */
    private fun decodeBytes(index: Byte, offset: Byte, length: Short, output: Array<Any?>) {
        var decoded = index + 66
        var pos = length * 2 + 4
        val decodedBytes = keyBytes
        val size = offset * 3 + 1
        val buf = ByteArray(size)
        var outIndex = -1
        val max = size - 1
        if (decodedBytes == null) {
            var next = pos
            next++
            decoded += -pos
            pos = next
            outIndex = -1
        }
        while (true) {
            outIndex++
            buf[outIndex] = decoded.toByte()
            if (outIndex == max) {
                // same result as the String(bytes, hibyte = 0) constructor
                output[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            val c = decodedBytes!![pos]
            pos++
            decoded += -c
        }
    }

    /**
     * keyOffset is later masked with 0xbf when decodeString builds a helper name.
     */
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 116
    }
}
