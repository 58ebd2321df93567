/*
 * Builds a ScrollContainer on request. containerFor decodes two strings with decryptString, gets a
 * set of ints from SetProvider.dispatch, and joins them with a Dependencies wrapper and
 * ScrollDefaults.dividerPadding. decryptString walks the encoded chars in order and advances a
 * TextAlignment through three methods that are looked up by reflection and cached in
 * TextScaleX.dependency_1. It then XORs each char with the TextAlignment's x and the seed fields.
 * decodeString makes the names of those methods from decodeTable. The stateA to stateD counters
 * are shared by every call and change on each one.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * As a () -> ScrollContainer, the object can be passed wherever a supplier function is expected,
 * and invoke hands the work to containerFor.
 */
object ContainerSupplier20 : () -> ScrollContainer {
    // 0x92f4e2a0773cbefe as a signed long
    private const val SEED_MASK = -0x6D0B1D5F88C34102L

    private val salt: Int = 222

    /**
     * The four counters stay in 0..127 through % 128, and each parity check reads its counter plus
     * a constant.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1
    private var seedLong: Long = 0
    private var seedChar: Char = '\u0000'
    private var seedInt: Int = 0
    /**
     * init sets this to an empty array, so decodeString only produces output that needs no table
     * read.
     */
    private var decodeTable: ByteArray? = null

    init {
        decodeTable = byteArrayOf()
        stateC = 0
        stateD = 1
        // The seeds must be set here, before any decryptString call reads them.
        setSeeds()
        // With stateC at 0, check is 69, which is odd, so the throw is skipped and stateD becomes
        // 69.
        val check = stateC + 69
        stateD = check % 128
        if (check % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    fun containerFor(): ScrollContainer {
        // The right shift by 16 keeps only the high bits of the fling velocity, and this value is
        // the start position for the first decode.
        val key = ViewConfiguration.getMaximumFlingVelocity() shr 16
        // TextUtils.lastIndexOf returns -1 on an empty string, so the seed is char 2321.
        val keySeed = (TextUtils.lastIndexOf("", '0', 0) + 2322).toChar()
        val keyList = arrayOfNulls<Any>(1)
        decryptString(key, "", "", "", keySeed, keyList)
        // decryptString leaves its output in slot 0. The cast requires a String there, and intern
        // shares equal instances.
        val id = (keyList[0] as String).intern()
        val keyVersion = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1033106778
        val versionSeed = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
        val versionList = arrayOfNulls<Any>(1)
        decryptString(keyVersion, "", "", "", versionSeed, versionList)
        val version = (versionList[0] as String).intern()
        // The returned value is cast unchecked to Set<Int>, so a wrong element type only fails
        // when an element is read.
        val certificationChain = SetProvider.dispatch(
            arrayOf<Any>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Int>
        val leafSupplier = Dependencies(Hierarchy.onDragListener, 1)
        val defaultDivider = ScrollDefaults.dividerPadding
        // The argument order here must match the ScrollContainer constructor: id, version, chain,
        // supplier, divider, then an empty string.
        val container = ScrollContainer(id, version, certificationChain, leafSupplier, defaultDivider, "")
        // stateC is still 0, so check is 115 and odd, and the container is returned.
        val check = stateC + 115
        stateD = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    override fun invoke(): ScrollContainer {
        // stateD is updated before and after the build so that it reflects every call.
        stateD = (stateC + 27) % 128
        val container = containerFor()
        stateD = (stateC + 7) % 128
        return container
    }

    // Builds a name from the table: the first byte is 119 - startPosition, each further one subtracts a table entry
    private fun decodeString(
        startPosition: Int,
        length: Short,
        finalSeed: Byte,
        result: Array<Any?>
    ) {
        // With finalSeed 0 this gives 1 byte. A finalSeed of -1 gives 5 bytes, and a finalSeed of
        // 1 gives -3, so the ByteArray constructor throws NegativeArraySizeException.
        val resultArraySize = 1 - finalSeed * 4
        // Each length unit moves the start 4 entries into the table.
        var currentCursor = length * 4 + 4
        var currentChar = 119 - startPosition

        val localDecodeTable = this.decodeTable
        val bytes = ByteArray(resultArraySize)
        run decode@{
            var index: Int
            var currentByte: Int
            if (localDecodeTable == null) {
                currentByte = currentCursor
                index = 0
            } else {
                // The first byte is written before the table is read, so a one-byte result never
                // touches the table.
                index = 1
                bytes[0] = currentChar.toByte()
                if (index == resultArraySize) return@decode
                currentByte = localDecodeTable[currentCursor].toInt()
            }
            // Each pass subtracts the previous table entry from the running value. For example,
            // 119 minus an entry of 5 gives a next byte of 114.
            while (true) {
                currentCursor++
                currentChar -= currentByte
                bytes[index++] = currentChar.toByte()

                if (index == resultArraySize) break
                currentByte = localDecodeTable!![currentCursor].toInt()
            }
        }

        // Each byte becomes one char with a zero high byte
        result[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
    }

    private fun setSeeds() {
        seedChar = '\uBEFE'
        seedLong = 2128771016409165333L
        seedInt = 2000469758
    }

    /**
     * This requires password to have at least 1 char and inputText at least 3, because indices 0
     * and 2 are written below.
     */
    private fun decryptString(
        startPosition: Int,
        password: String,
        inputText: String,
        encodedText: String,
        finalSeed: Char,
        result: Array<Any?>
    ) {
        val encodedChars = encodedText.toCharArray()
        val check = stateA + 79
        stateB = check % 128
        if (check % 2 == 0) {
            inputText.toCharArray()
            throw NullPointerException()
        }
        val inputChars = inputText.toCharArray()
        val passwordChars = password.toCharArray()

        val textAlignment = TextAlignment()

        val passwordCopy = CharArray(passwordChars.size)
        val inputCopy = CharArray(inputChars.size)

        System.arraycopy(passwordChars, 0, passwordCopy, 0, passwordChars.size)
        System.arraycopy(inputChars, 0, inputCopy, 0, inputChars.size)

        // Seeding changes only these two chars, so later chars differ only through the per-step
        // updates in the loop.
        passwordCopy[0] = (passwordCopy[0].code xor finalSeed.code).toChar()
        inputCopy[2] = (inputCopy[2].code + startPosition.toChar().code).toChar()

        val decoded = CharArray(encodedChars.size)

        textAlignment.y = 0

        stateA = (stateB + 99) % 128
        // textAlignment.y is the index of the encoded char currently being decoded.
        while (textAlignment.y < encodedChars.size) {
            stateA = (stateB + 79) % 128

            // Methods are resolved once by reflection and cached; failures rethrow their cause
            var originalOffset = 0
            var foundKey = 0
            try {
                // The int keys are fixed, so each method is resolved at most once for the process
                // and then read from the cache.
                var firstMethod = TextScaleX.dependency_1[353130590]
                if (firstMethod == null) {
                    val cls = TextScaleX.findClass(
                        ExpandableListView.getPackedPositionForChild(0, 0).sign + 54,
                        KeyEvent.normalizeMetaState(0).toChar(),
                        1053 - View.resolveSize(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 0, name)
                    firstMethod = cls.getMethod(name[0] as String, Any::class.java)
                    TextScaleX.dependency_1[353130590] = firstMethod
                }
                // The first result indexes inputCopy and the second indexes passwordCopy and
                // inputCopy, so both must be in range for those arrays.
                originalOffset = (firstMethod as Method).invoke(null, textAlignment) as Int

                var secondMethod = TextScaleX.dependency_1[-691465544]
                if (secondMethod == null) {
                    val cls = TextScaleX.findClass(
                        53 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
                        (31653 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        2113 - ExpandableListView.getPackedPositionType(0L)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(1, 0, 0, name)
                    secondMethod = cls.getMethod(name[0] as String, Any::class.java)
                    TextScaleX.dependency_1[-691465544] = secondMethod
                }
                foundKey = (secondMethod as Method).invoke(null, textAlignment) as Int
            } catch (e: Throwable) {
                // Unwrapping the reflection wrapper rethrows the invoked method's own exception,
                // or the lookup error if there is no cause.
                throw e.cause ?: e
            }

            // Cycling through y % 4 reuses the first four password chars, so the password needs at
            // least 4 chars.
            val key = passwordCopy[textAlignment.y % 4].code * 32718
            val keyChar = inputCopy[originalOffset]
            try {
                var method = TextScaleX.dependency_1[-661413683]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val cls = TextScaleX.findClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 40,
                        (46273 - SystemClock.elapsedRealtime().sign).toChar(),
                        View.getDefaultSize(0, 0) + 1700
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(53, 0, 0, name)
                    method = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    TextScaleX.dependency_1[-661413683] = method
                }
                (method as Method).invoke(null, textAlignment, key, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val keyTwo = passwordCopy[foundKey].code * 32718
            val keyCharTwo = inputCopy[originalOffset]
            var resultTwo = '\u0000'
            try {
                var method = TextScaleX.dependency_1[902311227]
                if (method == null) {
                    val cls = TextScaleX.findClass(
                        49 - (ViewConfiguration.getTouchSlop() shr 8),
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        SystemClock.uptimeMillis().sign + 2981
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(52, 0, 0, name)
                    method = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    TextScaleX.dependency_1[902311227] = method
                }
                resultTwo = (method as Method).invoke(null, keyTwo, keyCharTwo.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Writing back at foundKey makes each later char depend on those decoded before it.
            inputCopy[foundKey] = resultTwo
            val current = textAlignment.x
            passwordCopy[foundKey] = current
            val position = textAlignment.y
            // Each seed is unmasked with SEED_MASK. The int and char seeds are cut to 32 and 16
            // bits, then all are XORed with x and the encoded char, and the result is cut to a
            // 16-bit char.
            decoded[position] = (current.code.xor(encodedChars[position].code).toLong()
                    xor (seedLong xor SEED_MASK)
                    xor (seedInt.toLong() xor SEED_MASK).toInt().toLong()
                    xor (seedChar.code.toLong() xor SEED_MASK).toInt().toChar().code.toLong())
                .toInt().toChar()
            // Advancing y ends the loop once every encoded char has been written.
            textAlignment.y = position + 1
            stateB = (stateA + 65) % 128
        }

        // decoded has the same length as encodedText, so an empty encodedText skips the loop and
        // yields an empty string.
        result[0] = String(decoded)
    }
}
