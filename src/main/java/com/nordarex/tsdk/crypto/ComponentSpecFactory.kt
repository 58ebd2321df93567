/*
 * Produces a ComponentSpec on demand: invoke calls createSpec, which builds three strings through
 * decode, takes a set from DispatchTable, and combines them with a DependencyRef and
 * SpecMode.STANDARD. decode runs a loop over the characters, and its index and mixing steps are
 * methods found by reflection through ClassResolver. Each found method is kept in
 * ClassResolver.methodCache under a fixed integer key, so a later call with the same key skips the
 * reflective lookup. The names of those methods come from decodeName, which reads nameTable and
 * nameSeed, so the init block must set both before any decode call. decode and decodeName hand
 * back their result through a one-slot array instead of a return value.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Lazily builds the [ComponentSpec] whose strings are stored encoded and decoded at call time.
 */
internal object ComponentSpecFactory : Lambda<ComponentSpec>(0), Function0<ComponentSpec> {
    /**
     * decode XORs this mask with each of keyLong, keyInt and keyChar before folding them into
     * every output character.
     */
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Set by initNameTable; decodeName takes a different starting position and value when this is
     * null.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    private var keyChar = '\u0000'
    private var keyLong = 0L
    private var keyInt = 0
    private var decodeCounter = 0
    private var decodeParity = 1
    private var callCounter = 0
    private var callParity = 1

    init {
        // Runs before initKeys and before any decode call, because decode's reflective lookups
        // build method names from nameTable and nameSeed.
        initNameTable()
        initKeys()
        val step = callParity + 103
        callCounter = step % 128
    }

    /**
     * Decodes [data] with a key stream driven by [keySource] and [mixSource]; the stream steps are
     * looked up reflectively and cached. The result is stored in `out[0]`.
     */
    private fun decode(shift: Int, keySource: String?, mixSource: String?, data: String?, seed: Char, out: Array<Any?>) {
        if (data != null) {
            decodeParity = (decodeCounter + 1) % 128
        }
        val dataChars = data?.toCharArray()
        if (mixSource != null) {
            decodeCounter = (decodeParity + 29) % 128
        }
        val mixChars = mixSource?.toCharArray()
        val keyChars = keySource?.toCharArray()
        val state = CipherState()
        // decode works on copies, so it can rewrite keys and mix for each character without
        // changing the caller's arrays; the !! makes a null keySource, mixSource or data throw
        // here.
        val keys = keyChars!!.copyOf()
        val mix = mixChars!!.copyOf()
        // seed changes only the first key character and shift changes only the third mix
        // character, so mix must hold at least three characters.
        keys[0] = (keys[0].code xor seed.code).toChar()
        mix[2] = (mix[2].code + shift.toChar().code).toChar()
        // result gets one output character per input character; with zero-length data the loop
        // body never runs, so no reflective lookup happens.
        val length = dataChars!!.size
        val result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            decodeParity = (decodeCounter + 25) % 128
            // Each of the four step methods is looked up with the same pattern: check the cache by
            // key, resolve the owner class, build the name with decodeName, then store the Method
            // under that key.
            val methodCache = ClassResolver.methodCache
            val mixIndex = try {
                var indexMethod = methodCache.get(353130590)
                if (indexMethod == null) {
                    val owner = ClassResolver.resolve(
                        53 - View.resolveSizeAndState(0, 0, 0),
                        TextUtils.indexOf("", "").toChar(),
                        1101 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    val seedByte = (nameSeed - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seedByte.toShort(), seedByte.toShort(), seedByte.toShort(), name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache.put(353130590, indexMethod)
                }
                (indexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps anything thrown by the target in InvocationTargetException;
                // rethrowing its cause lets callers see the original exception.
                throw e.cause ?: e
            }
            val keyIndex = try {
                var indexMethod = methodCache.get(-691465544)
                if (indexMethod == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ClassResolver.resolve(
                        52 - View.resolveSizeAndState(0, 0, 0),
                        (31653 - MotionEvent.axisFromString("")).toChar(),
                        java.lang.Long.signum(packedPosition) + 2114
                    ) as Class<*>
                    val seedByte = (nameSeed - 4).toByte()
                    val nextByte = (seedByte - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seedByte.toShort(), nextByte.toShort(), nextByte.toShort(), name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache.put(-691465544, indexMethod)
                }
                (indexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // state.index % 4 cycles through 0..3, so keys must hold at least four characters; the
            // key character is scaled by 32718 before it is passed in.
            val stepKey = keys[state.index % 4].code * 32718
            val stepMix = mix[mixIndex]
            // This step is called only for its effect on state; its return value is ignored, and
            // state.value is read afterwards when keys is updated.
            try {
                var stepMethod = methodCache.get(-661413683)
                if (stepMethod == null) {
                    val owner = ClassResolver.resolve(
                        39 - TextUtils.lastIndexOf("", '0', 0),
                        (MotionEvent.axisFromString("") + 46273).toChar(),
                        1700 - TextUtils.getCapsMode("", 0, 0)
                    ) as Class<*>
                    val seedByte = (nameSeed - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName((nameSeed or 0x30).toByte().toShort(), seedByte.toShort(), seedByte.toShort(), name)
                    stepMethod = owner.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                    methodCache.put(-661413683, stepMethod)
                }
                (stepMethod as Method).invoke(null, state, stepKey, stepMix.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixKey = keys[keyIndex].code * 32718
            val mixValue = mix[mixIndex]
            val mixed = try {
                var mixMethod = methodCache.get(902311227)
                if (mixMethod == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ClassResolver.resolve(
                        (Process.myTid() shr 22) + 49,
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        2981 - java.lang.Long.signum(packedPosition)
                    ) as Class<*>
                    val seedByte = (nameSeed - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(52, seedByte.toShort(), seedByte.toShort(), name)
                    mixMethod = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    methodCache.put(902311227, mixMethod)
                }
                (mixMethod as Method).invoke(null, mixKey, mixValue.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Writing back to both arrays at keyIndex makes each later character depend on the
            // ones before it, so the characters must be processed strictly in order.
            mix[keyIndex] = mixed
            keys[keyIndex] = state.value
            val current = keys[keyIndex]
            val index = state.index
            // The output character is the updated key character XOR the input character XOR the
            // three masked key fields; converting to Int and then to Char keeps only the low 16
            // bits.
            val decoded = current.code.toLong() xor dataChars[index].code.toLong() xor (keyLong xor KEY_MASK) xor
                (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
            result[index] = decoded.toInt().toChar()
            state.index = index + 1
        }
        val text = String(result)
        val step = decodeCounter + 61
        decodeParity = step % 128
        if (step % 2 != 0) {
            out[0] = text
            return
        }
        throw NullPointerException()
    }

    override fun invoke(): ComponentSpec {
        val step = callCounter + 101
        callParity = step % 128
        val spec = createSpec()
        val next = callParity + 71
        callCounter = next % 128
        if (next % 2 == 0) {
            return spec
        }
        throw NullPointerException()
    }

    /**
     * Every call decodes the three strings again and runs the dispatch again; interning the
     * decoded strings makes repeated results share one String instance.
     */
    fun createSpec(): ComponentSpec {
        val firstShift = View.MeasureSpec.getMode(0)
        // getThreadPriority returns a value from -20 to 19, so adding 20 gives 0..39, and shifting
        // right by 6 gives 0; in that range the seed is always 64961.
        val firstSeed = (64961 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstShift, "", "\u0000\u0000\u0000\u0000", "", firstSeed, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondShift = -419101779 - KeyEvent.normalizeMetaState(0)
        val maxVolume = AudioTrack.getMaxVolume()
        // This is the sign of the max volume minus one: a positive volume gives 0, zero gives -1,
        // and a negative volume gives -2, which wraps to a high char value.
        val secondSeed = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, "", "\u0000\u0000\u0000\u0000", "", secondSeed, secondOut)
        val second = (secondOut[0] as String).intern()
        // The result is cast to Set<*>, so this throws ClassCastException if the dispatch returns
        // a value that is not a Set.
        val entries = DispatchTable.dispatch(arrayOf(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = DependencyRef(DependencyKind.DEFAULT, 2)
        val mode = SpecMode.STANDARD
        val thirdShift = View.resolveSizeAndState(0, 0, 0)
        val thirdSeed = (KeyEvent.normalizeMetaState(0) + 16090).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdShift, "", "\u0000\u0000\u0000\u0000", "", thirdSeed, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val spec = ComponentSpec(first, second, entries, dependencies, mode, third)
        val step = callCounter + 45
        callParity = step % 128
        return spec
    }

    /**
     * decode reads these three values only after XOR with KEY_MASK.
     */
    private fun initKeys() {
        keyChar = '\u342a'
        keyLong = -7857406271031558402L
        keyInt = 2000469758
    }

    /** Builds a method name from [nameTable]; the result is stored in `out[0]`. */
    private fun decodeName(first: Short, second: Short, third: Short, out: Array<Any?>) {
        var position = 4 - second * 4
        val length = third * 2 + 1
        val table = nameTable
        var value = 119 - first
        val bytes = ByteArray(length)
        var index = 0
        if (table == null) {
            value = position - length
            position++
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == length) {
                // ISO_8859_1 maps each byte to exactly one char, so the name always has length
                // characters.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -table!![position]
            position++
            index = next
        }
    }

    /**
     * nameSeed is the base that decode offsets by -5, -4 or OR 0x30 to build the decodeName
     * arguments.
     */
    private fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 5
    }
}
