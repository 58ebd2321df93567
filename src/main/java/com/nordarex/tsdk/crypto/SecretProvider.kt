/*
 * Assembles a default ContainerSpec from three strings decoded at runtime, a set returned by
 * SetFactory.dispatch, PRIMARY dependencies with a count of 20, and DEFAULT mode. Each string goes
 * through decode, which copies a key and a table, perturbs them with a seed and an adjustment,
 * then runs every character through four methods located by reflection. Those methods are cached
 * in MethodLoader.methodCache under fixed integer keys, and their names are built by methodName
 * from cipherData. The init block must set cipherData, keyMask and the masks before any decode
 * runs, and the object's counters are shared mutable state with no synchronization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * 创建默认容器配置的单例函数对象
 */
internal object SecretProvider : () -> ContainerSpec {

    // 异或混合所用的固定掩码
    private const val MIX_MASK = -0x6d0b1d5f88c34102L

    // 用于推导反射方法名的字节表
    private var cipherData: ByteArray? = null
    /**
     * Only its low bits matter: keyMask and 5 gives 1 for 235, which yields the high and low
     * arguments for the last method-name lookup.
     */
    private var keyMask: Int = 0

    /**
     * These three masks are each XORed with MIX_MASK when a decoded character is produced, so
     * changing either side changes every output character.
     */
    private var deadlyMask: Char = '\u0000'
    private var deadlyMaskLong: Long = 0L
    private var deadlyMaskInt: Int = 0

    // 控制流计数器
    private var decodeCounter = 0
    /**
     * decodeSeed and invokeSeed are read when a counter is computed, but only the init block
     * assigns invokeSeed and nothing assigns decodeSeed, so the parity branches they feed resolve
     * the same way on every call.
     */
    private var decodeSeed = 1
    private var invokeCounter = 0
    private var invokeSeed = 1

    /**
     * Tracing with the starting values, invokeCounter 0 plus 17 gives 17, so invokeSeed becomes 17
     * and the odd check skips the throw.
     */
    init {
        initCipherData()
        initMasks()
        val counter = invokeCounter + 17
        invokeSeed = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * methodName reads this array, so it has to be assigned before the first reflective lookup.
     */
    private fun initCipherData() {
        cipherData = byteArrayOf()
        keyMask = 235
    }

    private fun initMasks() {
        deadlyMask = '\u253E'
        deadlyMaskLong = -7857406271031558402L
        deadlyMaskInt = 2000469758
    }

    /**
     * With invokeSeed fixed at 17, the counter is 126, which is even, so the else branch is taken
     * and the container comes straight from create__container.
     */
    override fun invoke(): ContainerSpec {
        val counter = invokeSeed + 109
        invokeCounter = counter % 128
        val container: ContainerSpec
        if (counter % 2 != 0) {
            container = create__container()
            val unused = 18 / 0
        } else {
            container = create__container()
        }
        return container
    }

    /**
     * 创建默认容器配置
     *
     * @return 容器配置实例
     */
    fun create__container(): ContainerSpec {
        // Each adjust and seed comes from a platform call on fixed arguments, so it has the same
        // value whenever that call returns the same result for those arguments.
        val firstAdjust = KeyEvent.keyCodeFromString("")
        val firstSeed = (View.MeasureSpec.getMode(0) + 20059).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstAdjust, "", "\u0000\u0000\u0000\u0000", "", firstSeed, firstOut)
        val first = (firstOut[0] as String).intern()

        val secondAdjust = ExpandableListView.getPackedPositionType(0L)
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val secondSeed = (timeout.compareTo(0L) - 1).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondAdjust, "", "\u0000\u0000\u0000\u0000", "", secondSeed, secondOut)
        val second = (secondOut[0] as String).intern()

        // The returned object is cast to Set without checking its element type, and the last
        // argument is the current time truncated to an Int.
        val set = SetFactory.dispatch(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Any>
        val dependencies = Dependencies(DependencyType.PRIMARY, 20)
        val mode = ContainerMode.DEFAULT

        val thirdAdjust = KeyEvent.normalizeMetaState(0)
        val thirdSeed = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdAdjust, "", "\u0000\u0000\u0000\u0000", "", thirdSeed, thirdOut)
        val third = (thirdOut[0] as String).intern()

        // Field order follows the ContainerSpec constructor: first decoded string, second decoded
        // string, set, dependencies, mode, third decoded string.
        val container = ContainerSpec(first, second, set, dependencies, mode, third)
        val counter = invokeSeed + 55
        invokeCounter = counter % 128
        return container
    }

    /**
     * 解码受保护的字符串，结果写入 out[0]
     */
    private fun decode(adjust: Int, key: String?, table: String?, data: String?, seed: Char, out: Array<Any?>) {
        // All three inputs are optional here, but the !! operators further down throw when data,
        // table or key is null.
        val dataChars: CharArray?
        if (data != null) {
            dataChars = data.toCharArray()
            val counter = decodeSeed + 123
            decodeCounter = counter % 128
        } else {
            dataChars = null
        }
        val tableChars: CharArray?
        if (table != null) {
            val counter = decodeSeed + 83
            decodeCounter = counter % 128
            if (counter % 2 != 0) {
                tableChars = table.toCharArray()
                val unused = 90 / 0
            } else {
                tableChars = table.toCharArray()
            }
        } else {
            tableChars = null
        }
        val keyChars: CharArray?
        if (key != null) {
            val counter = decodeSeed + 115
            decodeCounter = counter % 128
            if (counter % 2 != 0) {
                key.toCharArray()
                throw NullPointerException()
            }
            keyChars = key.toCharArray()
        } else {
            keyChars = null
        }

        // DecodeState holds the loop index and the current value; it is passed to the reflected
        // methods, which read and update it.
        val state = DecodeState()
        val keyLength = keyChars!!.size
        val workKey = CharArray(keyLength)
        val tableLength = tableChars!!.size
        val workTable = CharArray(tableLength)
        System.arraycopy(keyChars, 0, workKey, 0, keyLength)
        System.arraycopy(tableChars, 0, workTable, 0, tableLength)
        // Only the first key character and the third table character are perturbed, so the key
        // needs at least one character and the table at least three.
        workKey[0] = (workKey[0].code xor seed.code).toChar()
        workTable[2] = (workTable[2].code + adjust).toChar()
        val dataLength = dataChars!!.size
        val result = CharArray(dataLength)
        state.index = 0
        // An empty data string skips the loop and yields an empty string.
        while (state.index < dataLength) {
            try {
                val cache = MethodLoader.methodCache

                // Every reflective method is looked up once and stored in the shared cache, so
                // later characters and later decode calls reuse it.
                var tableLookup = cache[353130590]
                if (tableLookup == null) {
                    val owner = MethodLoader.loadClass(
                        53 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        View.resolveSizeAndState(0, 0, 0).toChar(),
                        1053 - View.resolveSizeAndState(0, 0, 0)
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    methodName(53, zero.toShort(), zero.toInt(), name)
                    tableLookup = owner.getMethod(name[0] as String, Any::class.java)
                    cache[353130590] = tableLookup
                }
                // The first two reflected methods take the state and return indices into workTable
                // and workKey.
                val tableIndex = (tableLookup as Method).invoke(null, state) as Int

                var keyLookup = cache[-691465544]
                if (keyLookup == null) {
                    val owner = MethodLoader.loadClass(
                        51 - ImageFormat.getBitsPerPixel(0),
                        (Color.red(0) + 31654).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 2113
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    methodName(52, zero.toShort(), zero.toInt(), name)
                    keyLookup = owner.getMethod(name[0] as String, Any::class.java)
                    cache[-691465544] = keyLookup
                }
                val keyIndex = (keyLookup as Method).invoke(null, state) as Int

                // Only the first four key positions are used, through index modulo 4, and the
                // character code is scaled by 32718 before being passed on.
                val keyProduct = workKey[state.index % 4].code * 32718
                val tableChar = workTable[tableIndex]
                var mixer = cache[-661413683]
                if (mixer == null) {
                    val owner = MethodLoader.loadClass(
                        Color.green(0) + 40,
                        (46272 - KeyEvent.keyCodeFromString("")).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1700
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    methodName(zero.toShort(), zero.toShort(), zero.toInt(), name)
                    mixer = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-661413683] = mixer
                }
                (mixer as Method).invoke(null, state, keyProduct, tableChar.code)

                // The fourth method combines a scaled key character with a table character; its
                // result overwrites the table entry at keyIndex.
                val swapProduct = workKey[keyIndex].code * 32718
                val swapChar = workTable[tableIndex]
                var combiner = cache[902311227]
                if (combiner == null) {
                    val owner = MethodLoader.loadClass(
                        Color.alpha(0) + 49,
                        TextUtils.getTrimmedLength("").toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2982
                    ) as Class<*>
                    val high = (keyMask and 5).toByte()
                    val low = (high - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    methodName(high.toShort(), low.toShort(), low.toInt(), name)
                    combiner = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[902311227] = combiner
                }
                val combined = (combiner as Method).invoke(null, swapProduct, swapChar.code) as Char

                // Writing back into both working arrays makes later characters depend on every
                // earlier step, so the loop order cannot change.
                workTable[keyIndex] = combined
                workKey[keyIndex] = state.value
                val current = state.value
                val position = state.index
                // The output character is the state value XOR the input character, XORed with the
                // three mask-derived terms, with everything above 16 bits dropped by the final
                // toChar.
                result[position] = ((current.code xor dataChars[position].code).toLong()
                        xor (deadlyMaskLong xor MIX_MASK)
                        xor (deadlyMaskInt.toLong() xor MIX_MASK).toInt().toLong()
                        xor (deadlyMask.code.toLong() xor MIX_MASK).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = position + 1
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target, so the cause is rethrown to
                // expose the reflected method's own exception.
                throw e.cause ?: e
            }
        }
        // The caller reads out[0] and casts it to String, so this has to be the only value written
        // there.
        out[0] = String(result)
    }

    /**
     * 根据字节表生成反射方法名，结果写入 out[0]
     */
    private fun methodName(base: Short, start: Short, size: Int, out: Array<Any?>) {
        // The start argument moves the first read position back by three per unit, and a start of
        // 0 begins at index 4.
        var position = 4 - start * 3
        // The name length is 1 minus twice size, so a size of 0 gives a single character and a
        // positive size gives a length below 1, which the array allocation rejects.
        val length = 1 - size * 2
        val data = cipherData
        // The first character code is base plus 66; each later one adds the next cipherData byte
        // to the running value.
        var current = base + 66
        val bytes = ByteArray(length)
        var count: Int
        if (data == null) {
            val previous = position
            position++
            current += previous
            count = 0
        } else {
            count = 0
        }
        // With a length of 1 the loop returns on its first pass, before cipherData is indexed, so
        // an empty array is never read.
        while (true) {
            val next = count + 1
            bytes[count] = current.toByte()
            if (next == length) {
                // Each byte is masked to 0..255 before becoming a character, so negative byte
                // values map into the Latin-1 range instead of sign-extending.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val step = data!![position]
            position++
            current += step
            count = next
        }
    }
}
