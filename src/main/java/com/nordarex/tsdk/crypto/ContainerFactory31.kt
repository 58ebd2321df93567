package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/** Supplies the default [ScrollContainer], built from strings decoded at runtime. */
internal object ContainerFactory31: () -> Any {
    /**
     * Byte table read by decodeStringFromBytes; initKey resets it during object initialisation.
     */
    private var encodedData: ByteArray = byteArrayOf()
    private var keyIndex: Int = 18

    /**
     * Set by initSeed and combined with a fixed constant in decryptString, so it has to hold its
     * value before any label is decoded.
     */
    private var seedMask: Long = 0L

    private var opOffset = 0
    private var opBase = 1
    private var flagA = 0
    private var flagB = 1

    // Each char is masked through a reflectively resolved routine, then XORed with the seed mask.
    private fun decryptString(encrypted: String, keyValue: Int, output: Array<Any?>) {
        val before = opOffset + 29
        opBase = before % 128
        val beforeParity = before % 2
        val maskedChars = encrypted.toCharArray()
        val after = opOffset + 35
        opBase = after % 128
        val afterParity = after % 2
        val state = DecodeState()
        state.seed = keyValue
        val maskedCodes = LongArray(maskedChars.size)
        state.index = 0
        // Only invokeB moves state.index forward; nothing else in this loop changes it, so the
        // loop ends only through that call.
        while (state.index < maskedChars.size) {
            val step = opOffset + 25
            opBase = step % 128
            val stepParity = step % 2
            val index = state.index
            val code = maskedChars[index].code
            // The char code is masked by invokeA, and that Long result is then XORed with seedMask
            // combined with a fixed constant.
            maskedCodes[index] =
                invokeA(code, state) xor (seedMask xor 0x34278295192ff578L)
            invokeB(state, state)
        }
        val decodedChars = CharArray(maskedCodes.size)
        state.index = 0
        while (state.index < maskedChars.size) {
            val index = state.index
            // toInt().toChar() keeps only the low 16 bits of the masked Long, so any higher bits
            // are dropped.
            decodedChars[index] = maskedCodes[index].toInt().toChar()
            invokeB(state, state)
        }
        // The result goes back through the one-slot array, and callers read output[0] and cast it
        // to String.
        output[0] = String(decodedChars)
    }

    override fun invoke(): Any {
        val entry = flagB + 19
        flagA = entry % 128
        val entryParity = entry % 2
        val container = provideObfuscatedKeySetContainer()
        val exit = flagB + 41
        flagA = exit % 128
        if (exit % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun provideObfuscatedKeySetContainer(): ScrollContainer {
        val scrollKey: String
        run {
            val _nw = android.os.Process.myPid() shr 22
            val _o = arrayOfNulls<Any>(1)
            decryptString("", 35963 - _nw, _o)
            // intern() makes equal decoded labels share one String instance.
            scrollKey = (_o[0] as String).intern()
        }
        val volumeLabel: String
        run {
            val _nw = AudioTrack.getMinVolume().compareTo(0.0f)
            val _o = arrayOfNulls<Any>(1)
            decryptString("", 9733 - _nw, _o)
            volumeLabel = (_o[0] as String).intern()
        }
        val pageScrollKeys: Set<String> = run {
            val _h = System.currentTimeMillis()
            // The current time, truncated to Int, is passed as the last argument, and the result
            // is cast unchecked to Set<String>.
            KeySetProvider.provide(
                emptyArray(),
                -1500058892,
                1500058899,
                _h.toInt()
            ) as Set<String>
        }
        val scrollTransition: ScrollAnimation = run {
            val listener = ListenerHolder.DEFAULT
            ScrollAnimation(listener, -1, -1)
        }
        val pageSizeDp: ContainerDefaults = ContainerDefaults.dividerPadding
        val loaderLabel: String
        run {
            val _nw = View.resolveSizeAndState(0, 0, 0)
            val _o = arrayOfNulls<Any>(1)
            decryptString("", 1901 - _nw, _o)
            loaderLabel = (_o[0] as String).intern()
        }
        val container = ScrollContainer(
            scrollKey, volumeLabel, pageScrollKeys, scrollTransition, pageSizeDp, loaderLabel
        )
        // Reads flagA as invoke left it; when this function is called directly, it uses whatever
        // flagA last held.
        val exitStep = flagA + 31
        flagB = exitStep % 128
        val exitParity = exitStep % 2
        return container
    }

    private fun invokeA(encryptedLong: Int, state: DecodeState): Long {
        try {
            val cache = ClassLookup.cache
            // The Method is resolved once per cache key, so every char after the first skips the
            // reflective lookup.
            var method = cache.get(-948056705)
            if (method == null) {
                val invokedClass = ClassLookup.findClass(
                    69 + PointF.length(0.0f, 0.0f).compareTo(0.0f),
                    (32226 - Color.argb(0, 0, 0, 0)).toChar(),
                    934 + Gravity.getAbsoluteGravity(0, 0)
                ) as Class<*>
                val methodKey = decodeStringFromBytes(
                    0x00.toByte(),
                    0x00.toShort(),
                    0x00.toByte()
                )
                method = invokedClass.getMethod(
                    methodKey,
                    Int::class.java,
                    Any::class.java,
                    Any::class.java
                )
                cache.put(-948056705, method)
            }
            // Static call with a null receiver, passing the char code and the same DecodeState
            // twice.
            return ((method as Method).invoke(null, encryptedLong, state, state)) as Long
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target, so the cause is rethrown when
            // present so that callers see the original error.
            throw e.cause ?: e
        }
    }

    private fun invokeB(state: DecodeState, other: DecodeState) {
        try {
            val cache = ClassLookup.cache
            var method = cache.get(-1317872680)
            if (method == null) {
                val invokedClass = ClassLookup.findClass(
                    47 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                    (43184 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                    1106 - (ViewConfiguration.getEdgeSlop() shr 16)
                ) as Class<*>
                val methodKey = decodeStringFromBytes(
                    0x00.toByte(),
                    0x00.toShort(),
                    0x01.toByte()
                )
                // decryptString calls this two-argument method after every char, passing state as
                // both arguments.
                method = invokedClass.getMethod(methodKey, Any::class.java, Any::class.java)
                cache.put(-1317872680, method)
            }
            (method as Method).invoke(null, state, other)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a method name from a running difference over the encoded bytes.
    private fun decodeStringFromBytes(
        structIndex: Byte,
        startIndex: Short,
        lengthOffset: Byte
    ) = (String(run {
        // Produces startIndex * 2 + 1 bytes. The first byte is lengthOffset + 0x61, and each later
        // byte subtracts encodedData at an index starting at 4 - 4 * structIndex. With startIndex
        // 0, as both callers pass, the length is 1, so one byte is written and the loop breaks
        // before reading encodedData. ISO-8859-1 maps each byte to exactly one char.
        val b = encodedData
        val length =
            startIndex * 0x02 + 0x01
        val length1 = lengthOffset + 0x61
        val b1 = structIndex * 0x04
        val offset = 0x03 - b1
        val result = ByteArray(length)
        val iteration =
            length - 0x01
        var resultIndex = 0x00
        var keyOffset = offset
        var iteration1 = length1
        while (true) {
            keyOffset += 0x01
            // toByte keeps the low 8 bits, so the running Int difference can go below zero without
            // failing.
            result[resultIndex] = iteration1.toByte()
            if (resultIndex != iteration) {
                val index = keyOffset
                iteration1 = iteration1 - b[index]
                resultIndex = resultIndex + 0x01
            } else break
        }
        result
    }, charset = Charsets.ISO_8859_1))

    private fun initKey() {
        encodedData =
            byteArrayOf()
        keyIndex = 18
    }

    private fun initSeed() {
        seedMask = 7480869298939940766L
    }

    /**
     * Runs after the field initialisers, so these assignments override them. With flagA at 0 it
     * leaves flagB at 101, the value invoke starts from.
     */
    init {
        initKey()
        opOffset = 0
        opBase = 1
        flagA = 0
        flagB = 1
        initSeed()
        val _inc0 = (flagA + 1 + 100)
        flagB = _inc0 % 128
        val _flagCheck0 = _inc0 % 2
    }
}
