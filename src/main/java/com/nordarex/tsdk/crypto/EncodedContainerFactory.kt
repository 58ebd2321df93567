/*
 * Supplies an EncryptedContainer whenever the object is called as a function. invoke hands off to
 * createContainer, which decodes three strings with decrypt and combines them with a resolved set,
 * fixed attributes and the default policy. decrypt goes through the data one character at a time
 * on a DecryptState that four reflected static methods share, and caches each Method in
 * ReflectionCache.methodCache so each is looked up only once. buildName builds those method names
 * from the byte table and seed that init sets up. The phase fields change modulo 128 and their
 * parity decides whether init and invoke throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds the default [EncryptedContainer]. Its strings are decoded on each call
 * through cipher steps that are looked up by reflection and cached.
 */
internal object EncodedContainerFactory : () -> EncryptedContainer {

    // Byte table and seed used to build the reflected method names.
    private var nameTable: ByteArray? = null
    /**
     * The low two bits of this seed set the name arguments for the combining method in decrypt:
     * 157 and 3 is 1, which gives low 1 and lowPrev 0.
     */
    private var nameSeed = 0

    /**
     * The three key fields are set in initKeys, and each is XORed with KEY_MASK for every output
     * character in decrypt.
     */
    private var keyLong: Long = 0L
    private var keyInt: Int = 0
    private var keyChar: Char = '\u0000'

    // Step counters; an even step in the checked places throws a NullPointerException.
    private var counter = 0
    private var counterMod = 1
    private var phase = 0
    private var phaseNext = 1

    /**
     * Converting the unsigned literal with toLong keeps its 64-bit pattern, so the value comes out
     * negative as a Long.
     */
    private val KEY_MASK = 0x92f4e2a0773cbefeUL.toLong()

    /**
     * initNameTable must run before any buildName call, and initKeys before any decrypt. With
     * phase at 0 the step is 113, which is odd, so phaseNext becomes 113 and nothing is thrown.
     */
    init {
        initNameTable()
        initKeys()
        val step = phase + 113
        phaseNext = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns its result through out[0], not as a return value. It works on copies of key and
     * state, changed by seed and shift, and fills one output character per data character. Each
     * position asks the reflected methods for two indexes, so the lengths of the key and state
     * copies limit which indexes can be used.
     */
    private fun decrypt(shift: Int, key: String?, state: String?, data: String?, seed: Char, out: Array<Any?>) {
        val dataChars = data?.toCharArray()
        val stateChars: CharArray?
        if (state != null) {
            val step = counter + 19
            counterMod = step % 128
            stateChars = state.toCharArray()
        } else {
            stateChars = null
        }
        val keyChars: CharArray?
        if (key != null) {
            val step = counter + 89
            counterMod = step % 128
            if (step % 2 == 0) {
                key.toCharArray()
                throw NullPointerException()
            }
            keyChars = key.toCharArray()
        } else {
            keyChars = null
        }
        val cipherState = DecryptState()
        // A null key, state or data makes the !! here, or the ones on the next lines, throw a
        // NullPointerException.
        val keyLength = keyChars!!.size
        val keyCopy = CharArray(keyLength)
        val stateLength = stateChars!!.size
        val stateCopy = CharArray(stateLength)
        keyChars.copyInto(keyCopy, 0, 0, keyLength)
        stateChars.copyInto(stateCopy, 0, 0, stateLength)
        // Different seeds and shifts on the same key and state produce different streams: the seed
        // is XORed into the first key character, and the shift is added to the third state
        // character.
        keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
        stateCopy[2] = (stateCopy[2].code + shift).toChar()
        val dataLength = dataChars!!.size
        val output = CharArray(dataLength)
        // p is the position being decoded, and it moves forward only once that position's output
        // is written.
        cipherState.p = 0
        while (cipherState.p < dataLength) {
            val index: Int
            val swapIndex: Int
            try {
                val methodCache = ReflectionCache.methodCache
                // On a cache miss the owner class is loaded and the name is built once. Later
                // positions and later calls reuse the stored Method.
                var indexMethod = methodCache[353130590]
                if (indexMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        53 - Color.blue(0),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 1054
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(53, 0, 0, name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache[353130590] = indexMethod
                }
                // Both index methods take only the shared DecryptState. The first returns a state
                // index, and the second returns the index where the results of this step are
                // written.
                index = (indexMethod as Method).invoke(null, cipherState) as Int
                var swapMethod = methodCache[-691465544]
                if (swapMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        52 - TextUtils.indexOf("", "", 0, 0),
                        (31654 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        2113 - (ViewConfiguration.getPressedStateDuration() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(52, 0, 0, name)
                    swapMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache[-691465544] = swapMethod
                }
                swapIndex = (swapMethod as Method).invoke(null, cipherState) as Int
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception. Rethrowing its cause surfaces the real
                // error, and the wrapper itself is thrown only when it has no cause.
                throw e.cause ?: e
            }
            // The key character is chosen cyclically by p % 4: at p = 5 it reads keyCopy[1], which
            // is multiplied by 32718.
            val mixedKey = keyCopy[cipherState.p % 4].code * 32718
            val stateChar = stateCopy[index]
            try {
                val methodCache = ReflectionCache.methodCache
                var stepMethod = methodCache[-661413683]
                if (stepMethod == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ReflectionCache.loadClass(
                        41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                        ((ViewConfiguration.getTouchSlop() shr 8) + 46272).toChar(),
                        1700 - (ViewConfiguration.getTapTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 0, 0, name)
                    stepMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[-661413683] = stepMethod
                }
                (stepMethod as Method).invoke(null, cipherState, mixedKey, stateChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val swapKey = keyCopy[swapIndex].code * 32718
            val swapChar = stateCopy[index]
            val combined: Char
            try {
                val methodCache = ReflectionCache.methodCache
                var combineMethod = methodCache[902311227]
                if (combineMethod == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ReflectionCache.loadClass(
                        49 - Color.red(0),
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 2983
                    ) as Class<*>
                    val low = (nameSeed and 3).toByte()
                    val lowPrev = (low - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildName(low.toInt(), lowPrev.toShort(), lowPrev.toInt(), name)
                    combineMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[902311227] = combineMethod
                }
                // The combining method takes two ints and returns the Char that replaces the state
                // entry at swapIndex.
                combined = (combineMethod as Method).invoke(null, swapKey, swapChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            stateCopy[swapIndex] = combined
            // Storing the state's vp back into the key copy makes later positions depend on
            // earlier ones.
            keyCopy[swapIndex] = cipherState.vp
            val stored = keyCopy[swapIndex]
            val position = cipherState.p
            // XORs the stored key character with the data character, then with the three masked
            // keys. The Int and Char terms are narrowed after masking, and the last toChar keeps
            // only the low 16 bits.
            val mixed = (stored.code xor dataChars[position].code).toLong() xor
                    (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
            output[position] = mixed.toInt().toChar()
            cipherState.p = position + 1
            val step = counter + 69
            counterMod = step % 128
        }
        out[0] = String(output)
    }

    /**
     * After init phaseNext is 113, so the step is 120, which is even, and the container is
     * returned. The odd branch builds a container and then throws.
     */
    override fun invoke(): EncryptedContainer {
        val step = phaseNext + 7
        phase = step % 128
        if (step % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Decodes three strings, each with its own shift and seed taken from platform calls, and
     * interns each result. It then builds the container with those strings, the set from
     * ContainerSets.resolve, attributes of DEFAULT, 0 and 252, and the default policy.
     */
    fun createContainer(): EncryptedContainer {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of the result gives the shift for the first decrypt call: 1, 0 or -1.
        val firstShift = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
        val firstSeed = (View.getDefaultSize(0, 0) + 9898).toChar()
        val first = arrayOfNulls<Any>(1)
        decrypt(firstShift, "", "\u0000\u0000\u0000\u0000", "", firstSeed, first)
        val firstText = (first[0] as String).intern()
        val secondShift = TextUtils.getOffsetAfter("", 0)
        val secondSeed = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
        val second = arrayOfNulls<Any>(1)
        decrypt(secondShift, "", "\u0000\u0000\u0000\u0000", "", secondSeed, second)
        val secondText = (second[0] as String).intern()
        // The current time in milliseconds is narrowed to Int, which keeps its low 32 bits, and
        // passed as the last argument of resolve.
        val set = ContainerSets.resolve(arrayOfNulls<Any>(0), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<*>
        val attributes = ContainerAttributes(AttributeKind.DEFAULT, 0, 252)
        val policy = ContainerPolicy.DEFAULT
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The sign of the timeout minus 1 limits this shift to -2, -1 or 0.
        val thirdShift = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 1
        val thirdSeed = (16563 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
        val third = arrayOfNulls<Any>(1)
        decrypt(thirdShift, "", "\u0000\u0000\u0000\u0000", "", thirdSeed, third)
        val thirdText = (third[0] as String).intern()
        val container = EncryptedContainer(firstText, secondText, set, attributes, policy, thirdText)
        val step = phaseNext + 93
        phase = step % 128
        return container
    }

    private fun initKeys() {
        keyChar = '\u36e2'
        keyLong = -7857406271031558402L
        keyInt = 2000469758
    }

    // Builds a method name from the byte table, one byte per character.
    private fun buildName(base: Int, offsetSeed: Short, lengthSeed: Int, out: Array<Any?>) {
        // Builds length = lengthSeed * 4 + 1 bytes, starting at value base + 66 with offset 3 -
        // offsetSeed * 4. After each byte it adds table[offset]. With lengthSeed 0 there is one
        // byte, and it returns before reading the table.
        val table = nameTable
        val length = lengthSeed * 4 + 1
        var offset = 3 - offsetSeed * 4
        var value = base + 66
        val bytes = ByteArray(length)
        val last = length - 1
        // When there is no table, the starting offset is added to the value once. A name longer
        // than one byte would then fail at table!!.
        if (table == null) {
            value += offset
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            offset++
            val next = index + 1
            if (index == last) {
                // Masking with 0xff maps each byte to a character from 0 to 255, so a negative
                // byte does not become a high char.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value += table!![offset]
            index = next
        }
    }

    private fun initNameTable() {
        // An empty table allows only one-byte names, since the first table read is already out of
        // range.
        nameTable = ByteArray(0)
        nameSeed = 157
    }
}
