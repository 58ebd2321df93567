/*
 * Builds a ComponentConfig by decoding three strings from stored tables and combining them with a
 * set from ConfigSets, a default DependencyConfig and ConfigCallback. invoke wraps create, and
 * create calls decodeString three times. decodeString maps charTable and derives a shift through
 * static methods found by reflection. Their names come from decodeChunk, and they are kept in
 * ReflectionCache.methodCache after the first lookup. The init block must run first, since it
 * fills nameBytes and, through initFlags, the flags, shiftKey and charTable that choose the decode
 * branch. The counters put, havePapa, ive and whips are shared by all calls and feed several
 * parity checks, so which branch runs can depend on how many calls came before.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Because the object implements the function type, calling StringDecoderConfig() is the same as
 * calling invoke().
 */
object StringDecoderConfig : () -> ComponentConfig {
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Checked only when progressiveWhatsLeft is false: true decodes the chars of the first
     * argument, false decodes the int array.
     */
    private var alsoISeeItDoYouSeeIt: Boolean = false
    private var shiftKey: Int = 0
    private var charTable: CharArray? = null
    /**
     * When true, decodeString reads the bytes of its second argument and ignores the other two
     * sources.
     */
    private var progressiveWhatsLeft: Boolean = false
    /**
     * Each of these four counters is only ever assigned a value taken % 128, so it stays in
     * 0..127.
     */
    private var put: Int = 0
    private var havePapa: Int = 0
    private var ive: Int = 0
    private var whips: Int = 0

    init {
        nameBytes = byteArrayOf()
        nameSeed = 98
        put = 0
        havePapa = 1
        ive = 0
        whips = 1
        initFlags()
        // With ive at 0, this sets whips to 65, and the first invoke overwrites it.
        val step = ive + 65
        whips = step % 128
    }

    /**
     * Decodes an obfuscated string through the reflectively mapped char table
     * and stores the result in to[0].
     */
    private fun decodeString(
        hasToAnyCrowsThatJPush: String?,
        letMeAtseUpNow: String?,
        goDisassemble: IntArray?,
        whileScreeningRoof: Int,
        to: Array<Any?>,
    ) {
        var bytesOfLetMeAtseUpNow: ByteArray? = null
        if (letMeAtseUpNow != null) {
            val step = havePapa + 39
            put = step % 128
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            bytesOfLetMeAtseUpNow = (letMeAtseUpNow as java.lang.String).getBytes("")
        }
        val asrChrcks: CharArray? = if (hasToAnyCrowsThatJPush == null) {
            null
        } else {
            val step = havePapa + 101
            put = step % 128
            if (step % 2 != 0) {
                hasToAnyCrowsThatJPush.toCharArray()
                throw NullPointerException()
            }
            hasToAnyCrowsThatJPush.toCharArray()
        }
        // One DecodeState carries both the write position and the length. In two of the loops the
        // position is advanced only by the reflective call that receives this object.
        val weAlreadyHidTheSubs = DecodeState()
        var table = charTable
        if (table != null) {
            val mapped = CharArray(table.size)
            for (position in table.indices) {
                val mappedChar: Char = try {
                    val args = arrayOf<Any?>(table[position].code)
                    val methodCache = ReflectionCache.methodCache
                    // The method is cached under this key, so later calls skip the class load and
                    // the decodeChunk name build.
                    var method: Any? = methodCache[437526885]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 51,
                            (-16761962 - Color.rgb(0, 0, 0)).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 424,
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methodCache[437526885] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // A reflective invoke wraps the callee's exception, so rethrowing the cause
                    // lets callers see the original exception type.
                    throw e.cause ?: e
                }
                mapped[position] = mappedChar
            }
            table = mapped
        }
        // The shift is recomputed on every call by passing shiftKey to a reflected int-to-int
        // method, cached under its own key.
        val shift: Int = try {
            val args = arrayOf<Any?>(shiftKey)
            val methodCache = ReflectionCache.methodCache
            var method: Any? = methodCache[-1505531103]
            if (method == null) {
                val classId = 42 - View.MeasureSpec.makeMeasureSpec(0, 0)
                val elapsedCpuTime = Process.getElapsedCpuTime()
                val owner = ReflectionCache.loadClass(
                    classId,
                    (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                    Color.argb(0, 0, 0, 0) + 1152,
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeChunk(3, 0, 0, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                methodCache[-1505531103] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // With the flags set by initFlags, this test is false, so the byte branch at the end of
        // the method runs.
        if (!progressiveWhatsLeft) {
            if (alsoISeeItDoYouSeeIt) {
                // Reads the first argument back to front: for length 3, positions 0, 1 and 2 read
                // chars 2, 1 and 0. The offset is subtracted before indexing the table.
                weAlreadyHidTheSubs.length = asrChrcks!!.size
                val decoded = CharArray(weAlreadyHidTheSubs.length)
                weAlreadyHidTheSubs.index = 0
                while (true) {
                    val position = weAlreadyHidTheSubs.index
                    var last = weAlreadyHidTheSubs.length
                    if (position >= last) {
                        to[0] = String(decoded)
                        return
                    }
                    last--
                    decoded[position] =
                        (table!![asrChrcks[last - position].code - whileScreeningRoof].code - shift).toChar()
                    // The reflective call advances the decode state.
                    try {
                        // This loop has no local increment, so it ends only when the invoked
                        // method raises the index to the length.
                        val args = arrayOfNulls<Any>(2)
                        args[1] = weAlreadyHidTheSubs
                        args[0] = weAlreadyHidTheSubs
                        val methodCache = ReflectionCache.methodCache
                        // The same key is used by the byte-branch loop. Whichever branch resolves
                        // the method first fills the cache, and after that neither branch
                        // evaluates its class-loading arguments again.
                        var method: Any? = methodCache[1644889849]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val classId = 34 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                            val classSeed = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 60900).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectionCache.loadClass(
                                classId,
                                classSeed,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1228,
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(1, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Uses the int array in reverse with the offset subtracted. Unlike the other two
            // loops, it advances the index itself without reflection.
            weAlreadyHidTheSubs.length = goDisassemble!!.size
            val decoded = CharArray(weAlreadyHidTheSubs.length)
            weAlreadyHidTheSubs.index = 0
            val step = put + 41
            havePapa = step % 128
            while (true) {
                var position = weAlreadyHidTheSubs.index
                var last = weAlreadyHidTheSubs.length
                if (position >= last) {
                    break
                }
                val inner = havePapa + 111
                put = inner % 128
                last--
                decoded[position] =
                    (table!![goDisassemble[last - position] - whileScreeningRoof].code - shift).toChar()
                position++
                weAlreadyHidTheSubs.index = position
            }
            to[0] = String(decoded)
            return
        }
        val step = put + 73
        havePapa = step % 128
        val decoded: CharArray
        // The parity of put + 73 picks a start of 0 or 1. A start of 1 leaves decoded[0] as the
        // zero char.
        if (step % 2 == 0) {
            weAlreadyHidTheSubs.length = bytesOfLetMeAtseUpNow!!.size
            decoded = CharArray(weAlreadyHidTheSubs.length)
            weAlreadyHidTheSubs.index = 1
        } else {
            weAlreadyHidTheSubs.length = bytesOfLetMeAtseUpNow!!.size
            decoded = CharArray(weAlreadyHidTheSubs.length)
            weAlreadyHidTheSubs.index = 0
        }
        while (true) {
            val position = weAlreadyHidTheSubs.index
            var last = weAlreadyHidTheSubs.length
            if (position >= last) {
                to[0] = String(decoded)
                return
            }
            // Here the offset is added rather than subtracted. For example, byte -100 with offset
            // 127 indexes table entry 27, and position 0 reads the last byte.
            last--
            decoded[position] =
                (table!![bytesOfLetMeAtseUpNow[last - position] + whileScreeningRoof].code - shift).toChar()
            // The reflective call advances the decode state.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = weAlreadyHidTheSubs
                args[0] = weAlreadyHidTheSubs
                val methodCache = ReflectionCache.methodCache
                var method: Any? = methodCache[1644889849]
                if (method == null) {
                    val classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 33
                    val classSeed = (60900 - TextUtils.getOffsetBefore("", 0)).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classSeed,
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1227,
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeChunk(1, 0, 0, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache[1644889849] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Traced from a fresh object: whips becomes 7, create sets whips to 69 and returns, after is
     * 76 and even, so the config is returned and ive becomes 76. On a second call, create sees 145
     * (whips 17) and after is 24, so it also returns.
     */
    override fun invoke(): ComponentConfig {
        val step = ive + 7
        whips = step % 128
        val config = create()
        val after = whips + 7
        ive = after % 128
        if (after % 2 == 0) {
            return config
        }
        throw NullPointerException()
    }

    fun create(): ComponentConfig {
        // Color.green(0) is 0, so the offset is 127.
        val firstOffset = Color.green(0) + 127
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(null, "", null, firstOffset, firstOut)
        // Interning makes equal decoded values share one String instance.
        val first = (firstOut[0] as String).intern()
        val secondOffset = TextUtils.indexOf("", '0', 0) + 128
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(null, "", null, secondOffset, secondOut)
        val second = (secondOut[0] as String).intern()
        // The dispatch result is cast to Set<*>. The last argument is the current time in
        // milliseconds truncated to Int.
        val sets = ConfigSets.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<*>
        val dependencies = DependencyConfig(DependencyKind.DEFAULT, 1)
        val callback = ConfigCallback
        // getMode(0) is 0, so this offset is also 127.
        val thirdOffset = 127 - View.MeasureSpec.getMode(0)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(null, "", null, thirdOffset, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val config = ComponentConfig(first, second, sets, dependencies, callback, third)
        // On the first call, ive is 0 and step is 69, which is odd, so the config is returned.
        val step = ive + 69
        whips = step % 128
        if (step % 2 != 0) {
            return config
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Setting both flags to true sends every decodeString call down the byte branch.
     */
    private fun initFlags() {
        alsoISeeItDoYouSeeIt = true
        progressiveWhatsLeft = true
        shiftKey = 1517327110
        charTable = charArrayOf()
    }

    /** Builds a reflection member name from the name bytes and stores it in to[0]. */
    private fun decodeChunk(
        Chirp: Short,
        OhChirpIChirpChirp: Short,
        ame: Short,
        to: Array<Any?>,
    ) {
        // The output length is OhChirpIChirpChirp * 4 + 1. Every shown call passes 0, so the name
        // is one byte long.
        val WhenImCold = OhChirpIChirpChirp * 4 + 1
        // The first byte is Chirp + 103, so the calls with 0, 1 and 3 start from 103, 104 and 106.
        var HeatsOff = Chirp + 103
        val FoughtTheDevil = nameBytes
        var HeWasTake = ame * 4 + 4
        val LikeAnAnt = ByteArray(WhenImCold)
        val FourBeat = WhenImCold - 1
        var IWasLate = 0
        if (FoughtTheDevil == null) {
            HeatsOff += HeWasTake
            HeWasTake++
        }
        while (true) {
            LikeAnAnt[IWasLate] = HeatsOff.toByte()
            val next = IWasLate + 1
            // With FourBeat at 0, the method returns right after writing the first byte, before
            // nameBytes is ever indexed.
            if (IWasLate == FourBeat) {
                @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
                to[0] = java.lang.String(LikeAnAnt, 0).toString()
                return
            }
            // Each further byte is a running Int sum plus the next nameBytes entry. toByte keeps
            // only the low 8 bits, so 250 + 10 is stored as 4.
            HeatsOff += FoughtTheDevil!![HeWasTake]
            HeWasTake++
            IWasLate = next
        }
    }
}
