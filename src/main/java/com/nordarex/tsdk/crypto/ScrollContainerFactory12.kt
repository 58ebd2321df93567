/*
 * Builds a ScrollContainer from three strings decoded at runtime, an empty set fetched through
 * SetProvider.dispatch, a fixed FormatSpec and EntryKind.DEFAULT. Each string goes through
 * decryptString: every character is salted, passed through a reflectively found static method,
 * then optionally rotated and reversed. The reflective helpers are looked up once and kept in
 * ReflectionCache.methods under fixed integer keys, so later calls skip the class loading and name
 * decoding. decodeName supplies the method names for those lookups, and the shared DecodeState is
 * handed to a second reflective method after each character.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Also usable as a plain factory function, since invoking it runs create.
 */
internal object ScrollContainerFactory12 : () -> ScrollContainer {

    /**
     * Each call goes through create, so every invocation builds a new ScrollContainer.
     */
    override fun invoke(): ScrollContainer {
        return create()
    }

    /**
     * Each decryptString call writes its result into slot 0 of a one-element array, which is then
     * cast to String and interned.
     */
    fun create(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(
            52 - AndroidCharacter.getMirror('0').code,
            SystemClock.elapsedRealtime().compareTo(0L) + 188,
            false, "", (ViewConfiguration.getTouchSlop() shr 8) + 4, firstOut
        )
        val firstText = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        decryptString(
            (ViewConfiguration.getPressedStateDuration() shr 16) + 14,
            216 - TextUtils.indexOf("", ""),
            false, "", (ViewConfiguration.getEdgeSlop() shr 16) + 18, secondOut
        )
        val secondText = (secondOut[0] as String).intern()

        // The cast to Set<Nothing> only holds because the set is passed on without adding
        // elements.
        @Suppress("UNCHECKED_CAST")
        val values = SetProvider.dispatch(
            arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val format = FormatSpec(FormatType.STANDARD, 2, 8)
        val kind = EntryKind.DEFAULT

        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(
            Process.getGidForName("") + 66,
            Process.getGidForName("") + 220,
            true, "", AndroidCharacter.getMirror('0').code + 24, thirdOut
        )
        val thirdText = (thirdOut[0] as String).intern()

        // The argument order matters: the first and second decoded strings come first and the
        // third comes last, after the set, format and kind.
        return ScrollContainer(firstText, secondText, values, format, kind, thirdText)
    }

    /**
     * Passed as the second argument to the per-character transform; the decryptString parameter of
     * the same name shadows it, hence the explicit this.seed.
     */
    private var seed = -952213174

    /**
     * The result has strLength characters taken from seedStr and lands in writeInto[0]; a positive
     * seed rotates it left by that many places, and first reverses it after the rotation.
     */
    private fun decryptString(
        seed: Int, salt: Int, first: Boolean,
        seedStr: String, strLength: Int, writeInto: Array<Any?>,
    ) {

        val seedInpArr = seedStr.toCharArray()
        val decodeStartOffset = DecodeState()

        val seedInpArrLength = strLength

        val decodeStartOffsetVal = decodeStartOffset

        val seedInpArrTemp = CharArray(seedInpArrLength)

        decodeStartOffsetVal.index = decodeOffset

        while (decodeStartOffsetVal.index < seedInpArrLength) {
            val position = decodeStartOffsetVal.index

            /**
             * Incorporates salt value, then converts the input to a character
             */
            decodeStartOffsetVal.current = seedInpArr[position]

            // The salt is added to the raw char code before the cached transform sees it, and the
            // salted char is overwritten once the transform returns.
            val outputChar = (salt + decodeStartOffsetVal.current.code).toChar()

            /**
             * Stores the salted character before it is transformed
             */
            seedInpArrTemp[position] = outputChar

            val methods = ReflectionCache.methods
            val transformed: Char
            try {
                val args = arrayOf<Any?>(outputChar.code, this.seed)
                // The Method is looked up only on a cache miss: the owner class is loaded, the
                // name comes from decodeName, and the lookup key is shared with any other caller.
                var method = methods[-1852852329]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 44,
                        (46746 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                        725 - TextUtils.indexOf("", ""),
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(-1, 1, 0, nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    methods[-1852852329] = method
                }
                transformed = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, so the cause is rethrown when present so
                // that callers see the underlying error.
                throw e.cause ?: e
            }

            seedInpArrTemp[position] = transformed

            // Steps the decoding state through the cached method
            try {
                // DecodeState is passed as both arguments, so the invoked method reads and updates
                // the same object that drives the loop index.
                val args = arrayOf<Any?>(decodeStartOffsetVal, decodeStartOffsetVal)
                var method = methods[1146700402]
                if (method == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val owner = ReflectionCache.loadClass(
                        Color.green(0) + 40,
                        (elapsedCpuTime.compareTo(0L) - 1).toChar(),
                        -16776741 - Color.rgb(0, 0, 0),
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, 0, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methods[1146700402] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Rotation example: with length 5 and shift 2, "abcde" becomes "cdeab", because the first
        // two chars are copied to the end and the rest move to the front.
        if (seed > 0) {
            /**
             * Apply the shift.
             */

            decodeStartOffsetVal.shift = seed

            val temp = CharArray(seedInpArrLength)
            System.arraycopy(seedInpArrTemp, 0, temp, 0, seedInpArrLength)
            System.arraycopy(
                temp, 0, seedInpArrTemp, seedInpArrLength.minus(
                    decodeStartOffsetVal.shift
                ), decodeStartOffsetVal.shift
            )
            System.arraycopy(
                temp, decodeStartOffsetVal.shift,
                seedInpArrTemp, 0, seedInpArrLength.minus(
                    decodeStartOffsetVal.shift

                )
            )
        }

        // Reversal reads position length-1-index into temp, then copies temp back over the working
        // array.
        if (first) {
            /**
             * Reverse the array if `first` is true
             */
            val temp = CharArray(seedInpArrLength)
            decodeStartOffsetVal.index = decodeOffset

            while (decodeStartOffsetVal.index < seedInpArrLength) {

                // The index is not incremented here; the loop advances only through the reflective
                // call below, which shares cache key 1146700402 with the main loop.
                temp[decodeStartOffsetVal.index] =
                    seedInpArrTemp[seedInpArrLength.minus(

                        decodeStartOffsetVal.index

                    ).minus(1)]

                try {
                    val args = arrayOf<Any?>(decodeStartOffsetVal, decodeStartOffsetVal)
                    val methods = ReflectionCache.methods
                    var method = methods[1146700402]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            40 - TextUtils.indexOf("", ""),
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            475 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(-1, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods[1146700402] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            seedInpArrTemp.run {
                temp.copyInto(this)
            }

        }


        // decodeOffset is 0, so the finished string always goes into the caller's first slot.
        writeInto[decodeOffset] = String(seedInpArrTemp)


    }

    /**
     * Starts as an empty, non-null array, so the null branch in decodeName is not taken while it
     * stays that way.
     */
    private var decodeTable: ByteArray? = byteArrayOf()

    private const val decodeOffset = 0

    private const val decodeOffsetValue = 15


    // Builds a short method name from the lookup table
    private fun decodeName(len: Byte, i: Int, seed: Byte, doWrite: Array<Any?>) {
        val table = decodeTable

        // The output holds seed*2+1 bytes; every caller here passes 0, which gives a one-byte
        // name.
        val writer = ByteArray(seed * 2 + 1)

        val endPoint = writer.size.minus(1)

        // With a one-byte output the loop stores this value and returns at once, so the name's
        // single byte is 109 - i and the table is never indexed.
        var first = 109 - i

        var st = len + 4

        if (table == null) {
            first += st
        }

        var position = 0

        while (true) {

            writer[position] = first.toByte()

            // The bytes are turned into text as ISO-8859-1, so each byte maps directly to one
            // character.
            if (position == endPoint) {
                doWrite[decodeOffset] = String(writer, Charsets.ISO_8859_1)
                return
            }

            // Every byte after the first is the previous byte plus the next entry of the table,
            // read from offset len + 5 onward.
            position++

            st++

            first += table!![st]
        }

    }

}
