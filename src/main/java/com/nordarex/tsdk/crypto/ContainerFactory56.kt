/*
 * Builds a ScrollContainer when the object is invoked as a zero-argument function, from three
 * strings made by decodeString, a set from SetFactory.dispatch, a Dependencies instance and
 * ContainerDefaults.dividerPadding. decodeString runs a per-character loop that calls four helper
 * methods looked up by reflection. Each helper's name comes from decodeBytes, and the resolved
 * Method is cached in ReflectionCache.methodCache under a fixed integer key, so the lookup runs
 * once per process. Both routines read shared private fields (encodingTable, encodingSeed and the
 * key fields), which the init block fills before any call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory56 : () -> ScrollContainer {

    /**
     * Mixed into every output character of decodeString; it is declared above the init block, so
     * it is set before initKeys runs.
     */
    private val MASK_KEY = 0x92F4E2A0773CBEFEuL.toLong()

    override fun invoke(): ScrollContainer = createContainer()

    fun createContainer(): ScrollContainer {
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val firstOut = arrayOfNulls<Any>(1)
        // The rotation is 1 minus the sign of cpuTime: 0 when positive, 1 when zero, 2 when
        // negative. Color.alpha(0) is 0, so the char is 40042.
        decodeString("", "", "", 1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1), (40042 - Color.alpha(0)).toChar(), firstOut)
        val obj1 = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        // For any long-press timeout under 65536 ms the shift leaves 0, so the key char is 0.
        decodeString("", "", "", TextUtils.getCapsMode("", 0, 0), (ViewConfiguration.getLongPressTimeout() shr 16).toChar(), secondOut)
        val obj2 = (secondOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val setResult = SetFactory.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val obj3 = Dependencies(DragSource.onDragListener, 1)
        val obj4 = ContainerDefaults.dividerPadding
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", "", "", TextUtils.indexOf("", ""),
                (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(), thirdOut)
        val obj5 = (thirdOut[0] as String).intern()
        return ScrollContainer(obj1, obj2, setResult, obj3, obj4, obj5)
    }

    /**
     * Declared above the init block so that their initializers run first and the values assigned
     * by initEncoding and initKeys are the ones kept.
     */
    private var encodingTable: ByteArray? = null
    private var encodingSeed = 0
    private var keyMask = '\u0000'
    private var combinedKey = 0L
    private var combinedKeyInt = 0

    // Builds a short ASCII string from the rotation value and the encoding table.
    private fun decodeBytes(rotation: Byte, srcPos: Short, destPos: Int, out: Array<Any?>) {
        var value = 119 - rotation
        val buffer = encodingTable
        // The start offset in encodingTable: destPos 0 gives 4.
        var position = destPos * 2 + 4
        // The output length: srcPos 0 gives one byte, and every call shown passes 0.
        val size = 1 - srcPos * 4
        val result = ByteArray(size)
        var i = -1
        val last = size - 1
        // A null table switches the first byte to position minus value and moves the read position
        // on by one.
        if (buffer == null) {
            value = -value + position
            position++
            i = -1
        }
        while (true) {
            i++
            result[i] = value.toByte()
            // With a one-byte result the loop returns after its first store and never reads
            // buffer.
            if (i == last) {
                // The hibyte constructor widens each byte to a char with a zero high byte.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            value = -buffer!![position] + value
            position++
        }
    }

    // Decodes a string, resolving the mixing steps reflectively and caching the resolved methods.
    private fun decodeString(input: String, seed: String, salt: String, rotation: Int, xorKey: Char, out: Array<Any?>) {
        val encArray = salt.toCharArray()
        val obfArray = seed.toCharArray()
        val source = input.toCharArray()
        val state = DecodeState()
        // Works on copies so that the caller's strings are not changed. The loop reads inArray at
        // indexes 0 to 3 and the step before it writes seedArray[2], so input needs at least four
        // chars and seed at least three.
        val inArray = source.copyOf()
        val seedArray = obfArray.copyOf()
        inArray[0] = (inArray[0].code xor xorKey.code).toChar()
        seedArray[2] = (seedArray[2].code + rotation).toChar()
        // One output char is produced per salt char, so the result has the salt's length.
        val length = encArray.size
        val byteArray = CharArray(length)
        state.y = 0
        while (state.y < length) {
            val keyIndex = try {
                val methodCache = ReflectionCache.methodCache
                // A cache miss resolves the owner class and method name once and then stores the
                // Method. Later passes through the loop and later calls reuse it.
                var indexMethod = methodCache[353130590]
                if (indexMethod == null) {
                    val owner = ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 53,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(), Color.argb(0, 0, 0, 0) + 1053) as Class<*>
                    val nameByte: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(nameByte, nameByte.toShort(), nameByte.toInt(), nameOut)
                    indexMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                    methodCache[353130590] = indexMethod
                }
                (indexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflective calls wrap a helper's exception in InvocationTargetException.
                // Throwing its cause passes the helper's own exception on, and a lookup failure
                // with no cause is thrown as is.
                throw e.cause ?: e
            }
            val nextIndex = try {
                val methodCache = ReflectionCache.methodCache
                var nextMethod = methodCache[-691465544]
                if (nextMethod == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.loadClass(53 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 31654).toChar(),
                            2113 - View.MeasureSpec.getMode(0)) as Class<*>
                    val nameByte: Byte = 1
                    val posByte = (nameByte - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(nameByte, posByte.toShort(), posByte.toInt(), nameOut)
                    nextMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                    methodCache[-691465544] = nextMethod
                }
                (nextMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The update helper receives the product of the current input char and 32718 along
            // with the seed char at keyIndex, and it changes state in place.
            val product = inArray[state.y % 4].code * 32718
            val seedChar = seedArray[keyIndex]
            try {
                val methodCache = ReflectionCache.methodCache
                var updateMethod = methodCache[-661413683]
                if (updateMethod == null) {
                    val owner = ReflectionCache.loadClass(TextUtils.getTrimmedLength("") + 40,
                            (View.MeasureSpec.getSize(0) + 46272).toChar(), 1700 - Color.blue(0)) as Class<*>
                    val posByte: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(53.toByte(), posByte.toShort(), posByte.toInt(), nameOut)
                    updateMethod = owner.getMethod(nameOut[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methodCache[-661413683] = updateMethod
                }
                (updateMethod as Method).invoke(null, state, product, seedChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val nextProduct = inArray[nextIndex].code * 32718
            val keyChar = seedArray[keyIndex]
            val mixed = try {
                val methodCache = ReflectionCache.methodCache
                var mixMethod = methodCache[902311227]
                if (mixMethod == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0') + 50, Color.red(0).toChar(),
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2981) as Class<*>
                    // With encodingSeed set to 26 by initEncoding, the rotation byte is 52.
                    val nameByte = (encodingSeed shl 1).toByte()
                    val posByte: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(nameByte, posByte.toShort(), posByte.toInt(), nameOut)
                    mixMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methodCache[902311227] = mixMethod
                }
                (mixMethod as Method).invoke(null, nextProduct, keyChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mixed char replaces the seed char at nextIndex, so later positions depend on
            // earlier ones.
            seedArray[nextIndex] = mixed
            val current = state.x
            // state.x, as left by the helpers, is both fed back into inArray and used for this
            // position's output.
            inArray[nextIndex] = current
            val position = state.y
            // Every XOR term apart from the salt char depends only on MASK_KEY and the fields set
            // by initKeys, so together they XOR a fixed value onto each char. The final
            // toInt().toChar() keeps the low 16 bits.
            byteArray[position] = ((current.code xor encArray[position].code).toLong()
                    xor (combinedKey xor MASK_KEY)
                    xor (combinedKeyInt.toLong() xor MASK_KEY).toInt().toLong()
                    xor (keyMask.code.toLong() xor MASK_KEY).toInt().toChar().code.toLong()).toInt().toChar()
            // Only this line advances state.y, and the helpers read it through state, so the loop
            // ends after length passes.
            state.y = position + 1
        }
        out[0] = String(byteArray)
    }

    /**
     * Assigns the three key fields that decodeString mixes into each output char.
     */
    private fun initKeys() {
        keyMask = 0xbefe.toChar()
        combinedKey = 7080758890135525860L
        combinedKeyInt = 2000469758
    }

    /**
     * A non-null table keeps decodeBytes off its null branch, and encodingSeed supplies one
     * helper's rotation byte.
     */
    private fun initEncoding() {
        encodingTable = ByteArray(0)
        encodingSeed = 26
    }

    /**
     * Runs after every property initializer above it. decodeBytes and decodeString read these
     * fields, so both setters must finish before createContainer is called.
     */
    init {
        initEncoding()
        initKeys()
    }

}
