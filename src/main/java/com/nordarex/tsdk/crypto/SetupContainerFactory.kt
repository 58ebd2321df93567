/*
 * Builds a ContainerSpec from three strings made by decryptString, a feature set fetched through
 * FeatureSets.dispatch, a DependencySpec and ContainerMode.PRIMARY. decryptString walks the cipher
 * text one char at a time and XORs each char with a keystream char and with the key fields that
 * initKeys fills in from the init block. The keystream comes from four helper methods that are
 * looked up by reflection, named through decodeBytes and cached in ReflectionRegistry.methods.
 * Paired counters are updated around each step, and init or invoke throws NullPointerException
 * only when a parity check on them fails.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Implementing Function0 lets this singleton be passed wherever a ContainerSpec supplier is
 * expected; each invoke builds a new spec through createContainer.
 */
internal object SetupContainerFactory : Lambda<ContainerSpec>(0), Function0<ContainerSpec> {
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Starts empty, and initKeys sets it back to an empty array, so decodeBytes only works when it
     * reads no key byte.
     */
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keyBase: Int = 58
    private var keyLong: Long = 0L
    private var keyChar: Char = '\u0000'
    private var keyInt: Int = 0

    // Opaque counters guarding the control-flow checks below
    private var decryptCounter = 0
    private var decryptCheck = 1
    private var flowCounter = 0
    private var flowCheck = 1

    /**
     * initKeys must run before any decryptString call, because every output char is XORed with
     * keyLong, keyInt and keyChar.
     */
    init {
        initKeys()
        val check = flowCounter + 125
        flowCheck = check % 128
        // flowCounter is 0 here, so check is 125, which is odd, and no exception is thrown;
        // flowCheck becomes 125.
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ContainerSpec {
        // flowCheck stays odd: an odd value plus 57 is even, an even value mod 128 stays even, and
        // adding 59 in createContainer gives odd again. With 125: entry 182, flowCounter 54, then
        // flowCheck 113.
        val entry = flowCheck + 57
        flowCounter = entry % 128
        val container = createContainer()
        val exit = flowCheck + 83
        flowCounter = exit % 128
        // With flowCheck 113, exit is 196, which is even, so the container is returned.
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ContainerSpec {
        val absoluteGravity = Gravity.getAbsoluteGravity(0, 0)
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The sign of the CPU time shifts the mask by one; with a positive time the mask is 30015.
        val firstMask = (30016 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(absoluteGravity, "", "\u0000\u0000\u0000\u0000", "", firstMask, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondOffset = -1419702119 - (ViewConfiguration.getEdgeSlop() shr 16)
        val secondMask = (62888 - View.combineMeasuredStates(0, 0)).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondOffset, "", "\u0000\u0000\u0000\u0000", "", secondMask, secondOut)
        val second = (secondOut[0] as String).intern()
        // The unchecked cast to Set<String> is why the warning is suppressed on this method.
        val features = FeatureSets.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencies = DependencySpec(DependencyDefaults.BASE, 15)
        val mode = ContainerMode.PRIMARY
        val thirdOffset = ViewConfiguration.getTouchSlop() shr 8
        val thirdMask = (TextUtils.indexOf("", '0', 0) + 49183).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdOffset, "", "\u0000\u0000\u0000\u0000", "", thirdMask, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // The decrypted strings go in first, second and last place, around the features,
        // dependencies and mode.
        val container = ContainerSpec(first, second, features, dependencies, mode, third)
        val step = flowCounter + 59
        flowCheck = step % 128
        return container
    }

    private fun initKeys() {
        keyBase = 58
        keyLong = -7857406271031558402L
        keyInt = 2000469758
        keyChar = '\u6812'
        keyBytes = byteArrayOf()
    }

    // Rebuilds a reflective method name from the key bytes
    private fun decodeBytes(idx: Int, xorKey: Byte, baseName: Int, out: Array<Any?>) {
        val kb = keyBytes
        // With idx 0 the array has one byte, which equals 119 minus xorKey, and the loop stops
        // before it reads kb; every call in this object passes idx 0.
        var state = 119 - xorKey
        val arr = ByteArray(idx * 3 + 1)
        var ki = baseName + 4
        if (kb == null) { state += arr.size - 1 }
        for (i in arr.indices) {
            arr[i] = state.toByte()
            ki++
            if (i == arr.size - 1) break
            state += kb!![ki]
        }
        // ISO_8859_1 maps each byte to exactly one char, so the name has the same length as arr.
        out[0] = String(arr, Charsets.ISO_8859_1)
    }

    // Decrypts cipherText with a keystream driven by reflectively resolved helpers; result goes to out[0]
    private fun decryptString(offset: Int, keyChars: String, tableChars: String, cipherText: String, mask: Char, out: Array<Any?>) {
        val other = cipherText.toCharArray()
        val table = tableChars.toCharArray()
        val source = keyChars.toCharArray()
        val sourceCheck = decryptCounter + 61
        decryptCheck = sourceCheck % 128
        // iw carries the loop index and the current keystream char between this loop and the
        // reflective helpers.
        val iw = CipherState()
        val arr = source.copyOf()
        val key = table.copyOf()
        // Only the first key char is masked and only the third table char is offset, so these two
        // parameters change the keystream from its first step.
        arr[0] = (arr[0].code xor mask.code).toChar()
        key[2] = (key[2].code + offset).toChar()
        val ol = other.size
        val res = CharArray(ol)
        iw.index = 0
        while (iw.index < ol) {
            val loopCheck = decryptCounter + 73
            decryptCheck = loopCheck % 128
            try {
                val methods = ReflectionRegistry.methods
                // Each helper is resolved once, on the first call that finds no cached entry under
                // its integer id, and is reused on every later char and call.
                var indexGetter = methods[353130590]
                if (indexGetter == null) {
                    val ownerId = 53 - Color.alpha(0)
                    val ownerChar = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionRegistry.resolveClass(ownerId, ownerChar,
                            1053 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, -1, name)
                    indexGetter = owner.getMethod(name[0] as String, Any::class.java)
                    methods[353130590] = indexGetter
                }
                // The two getters read iw and give the table positions used in this step;
                // valueIndex also picks which key char and table slot are replaced below.
                val keyIndex = (indexGetter as Method).invoke(null, iw) as Int
                var valueGetter = methods[-691465544]
                if (valueGetter == null) {
                    val ownerId = TextUtils.lastIndexOf("", '0', 0) + 53
                    val ownerChar = (31654 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                    val length = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionRegistry.resolveClass(ownerId, ownerChar,
                            2113 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1, -1, name)
                    valueGetter = owner.getMethod(name[0] as String, Any::class.java)
                    methods[-691465544] = valueGetter
                }
                val valueIndex = (valueGetter as Method).invoke(null, iw) as Int
                val t = iw.index % 4
                val product = arr[t].code * 32718
                val a = key[keyIndex]
                var stepper = methods[-661413683]
                if (stepper == null) {
                    val owner = ReflectionRegistry.resolveClass(39 - TextUtils.indexOf("", '0', 0),
                            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46272).toChar(),
                            1699 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0x35, -1, name)
                    stepper = owner.getMethod(name[0] as String, Any::class.java, Integer.TYPE, Integer.TYPE)
                    methods[-661413683] = stepper
                }
                (stepper as Method).invoke(null, iw, product, a.code)
                // The stepper is called only for its effect on iw and its return value is ignored;
                // iw.current is read after the mixer runs.
                val mixed = arr[valueIndex].code * 32718
                val b = key[keyIndex]
                var mixer = methods[902311227]
                if (mixer == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionRegistry.resolveClass(
                            49 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar(),
                            2982 - ((Process.getThreadPriority(0) + 20) shr 6)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0x34, -1, name)
                    mixer = owner.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                    methods[902311227] = mixer
                }
                val nextChar = (mixer as Method).invoke(null, mixed, b.code) as Char
                // Writing the mixer result back into the table and iw.current into arr makes each
                // later char depend on all earlier steps.
                key[valueIndex] = nextChar
                arr[valueIndex] = iw.current
                val shift = arr[valueIndex]
                val s = iw.index
                // The decrypted char is the keystream char XORed with the cipher char and with
                // values from the three key fields, cut back to a Char.
                res[s] = (shift.code.toLong() xor other[s].code.toLong() xor (keyLong xor KEY_MASK)
                        xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                        xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                // index must advance here, since the getters and the stepper read it through iw.
                iw.index = s + 1
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so
                // rethrowing the cause lets callers see the helper's own exception.
                throw e.cause ?: e
            }
        }
        // out[0] holds the result because the method returns Unit; callers cast it to String.
        out[0] = String(res)
    }
}
