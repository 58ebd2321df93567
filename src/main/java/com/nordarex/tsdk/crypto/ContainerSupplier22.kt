/*
 * Supplies a ContainerSpec on demand: each invoke builds one from three strings recovered by
 * decodeString, a feature set from SetFactory.dispatch, Dependencies(SHARED, 8) and STANDARD mode.
 * decodeString runs a Feistel-style block routine over pairs of ints. Its round keys come from
 * keySchedule after each entry passes through an int-to-int helper. Every helper is found by
 * reflection once and cached in ReflectionCache.methods under a fixed int key. init must call
 * initNameBytes and initKeySchedule before any decoding, since decodeString and buildName read
 * both. callCounter and callState are rolling values modulo 128 that invoke and createContainer
 * hand to each other.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ContainerSupplier22 : () -> ContainerSpec {
    private var nameBytes: ByteArray? = null
    private var nameBias: Int = 0
    /**
     * Round keys for decodeString. Rounds read entries 0..15 and the final step reads 16 and 17,
     * so it must hold at least 18 values; null fails at schedule!!.
     */
    private var keySchedule: IntArray? = null
    private var cipherCounter = 0
    private var cipherState = 0
    private var callCounter = 0
    private var callState = 0

    init {
        initNameBytes()
        cipherCounter = 0
        cipherState = 1
        callCounter = 0
        callState = 1
        initKeySchedule()
        // callCounter is 0 here, so next is 41, odd, and callState starts at 41.
        val next = callCounter + 41
        callState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    // =========================================================
    // ПОДДЕРЖИВАЕМ ПОВЕДЕНИЕ invoke()
    // =========================================================
    override fun invoke(): ContainerSpec {
        // callState is only ever 41 or (even + 109) % 128, both odd, so next is even; the first
        // call gives 41 + 13 = 54 and returns the container.
        val next = callState + 13
        callCounter = next % 128
        if (next % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    // =========================================================
    // ВНУТРЕННЯЯ РЕАЛИЗАЦИЯ
    // =========================================================
    fun createContainer(): ContainerSpec {
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            intArrayOf(505630748, 210299940),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 4,
            firstOut
        )
        val firstText = (firstOut[0] as String).intern()

        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // With a positive boot clock the sign is 1, so the length is 39.
        val elapsedSign = if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 40 - elapsedSign, secondOut)
        val secondText = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val features = SetFactory.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencyList = Dependencies(DependencyKind.SHARED, 8)
        val mode = ContainerMode.STANDARD

        val uptimeMillis = SystemClock.uptimeMillis()
        // With positive uptime the sign is 1, so the length is 159.
        val uptimeSign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), uptimeSign + 158, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()

        val container = ContainerSpec(firstText, secondText, features, dependencyList, mode, thirdText)
        // callCounter is only 0 or an even value from invoke, so next is odd and the container is
        // returned; e.g. 54 + 109 = 163 leaves callState at 35.
        val next = callCounter + 109
        callState = next % 128
        if (next % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // Расшифровка строки: пары Int-блоков, 16 раундов по ключевому расписанию.
    // Вспомогательные методы ищутся через рефлексию и кэшируются по числовому ключу.
    private fun decodeString(
        encrypedValue: IntArray,
        targetLength: Int,
        out: Array<Any?>
    ) {
        val ref = BlockState()
        val chars = CharArray(4)
        val result = CharArray(encrypedValue.size * 2)

        // First pass runs each key through the cached helper; only the size of the result is used,
        // to size newArray.
        var schedule = keySchedule
        if (schedule != null) {
            val transformed = IntArray(schedule.size)
            for (k in schedule.indices) {
                val value = schedule[k]
                transformed[k] = try {
                    val methods = ReflectionCache.methods
                    var method = methods.get(2088758631)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            34 - KeyEvent.getDeadChar(0, 0),
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1194
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(-1, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods.put(2088758631, method)
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            schedule = transformed
        }

        val length = schedule!!.size
        val newArray = IntArray(length)

        // Second pass transforms keySchedule again from its original values, and this result fills
        // newArray.
        var source = keySchedule
        if (source != null) {
            val transformed = IntArray(source.size)
            for (k in source.indices) {
                val value = source[k]
                transformed[k] = try {
                    val methods = ReflectionCache.methods
                    var method = methods.get(2088758631)
                    if (method == null) {
                        // Same cache key as the first pass, so once that pass stores the method
                        // this lookup finds it in the cache.
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val frictionSign =
                            if (scrollFriction > 0.0F) 1 else if (scrollFriction == 0.0F) 0 else -1
                        val owner = ReflectionCache.loadClass(
                            33 - android.os.Process.getGidForName(""),
                            (1 - frictionSign).toChar(),
                            1194 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(-1, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods.put(2088758631, method)
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val next = cipherCounter + 115
            cipherState = next % 128
            source = transformed
        }
        // newArray is a fresh array, so reorderKeys and the rounds work on it rather than on
        // keySchedule.
        System.arraycopy(source, 0, newArray, 0, length)

        ref.counter = 0
        // ref.counter is not advanced in this body; progress relies on the reflective call at the
        // end updating ref. Each pass reads the ints at counter and counter + 1.
        while (ref.counter < encrypedValue.size) {
            var position = ref.counter
            val high = encrypedValue[position]
            // Each int splits into high and low 16-bit chars; recombining them below gives back
            // the same two ints as the left and right halves.
            chars[0] = (high shr 16).toChar()
            chars[1] = high.toChar()
            chars[2] = (encrypedValue[position + 1] shr 16).toChar()
            position++
            chars[3] = encrypedValue[position].toChar()

            ref.left =
                (chars[0].code shl 16) + chars[1].code
            ref.right =
                (chars[2].code shl 16) + chars[3].code

            // Applied to the same array before and after each block's rounds.
            BlockState.reorderKeys(newArray)

            // Each round XORs left with round key j, passes it through mixRound and the cached
            // four-argument helper, then swaps: left takes the old right and right takes the
            // helper's result.
            for (j in 0 until 16) {
                val next = cipherCounter + 13
                cipherState = next % 128
                ref.left = ref.left xor newArray[j]
                val mixed = BlockState.mixRound(ref.left)
                val roundValue = try {
                    val methods = ReflectionCache.methods
                    var method = methods.get(-525720768)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            51 - View.MeasureSpec.getSize(0),
                            (9557 - Drawable.resolveOpacity(0, 0)).toChar(),
                            3031 - (android.os.Process.myPid() shr 22)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // base is the table's size narrowed to a byte, so a null table throws
                        // here.
                        buildName(-1, 0, nameBytes!!.size.toByte().toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methods.put(-525720768, method)
                    }
                    (method as Method).invoke(null, ref, mixed, ref, ref) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ref.left = ref.right
                ref.right = roundValue
            }

            // After 16 rounds the halves are swapped back and XORed with keys 16 and 17.
            val b0 = ref.left
            val b1 = ref.right
            val newRight = b0 xor newArray[16]
            ref.right = newRight
            val newLeft = b1 xor newArray[17]
            ref.left = newLeft
            // ushr keeps the high halves unsigned when the ints are split back into chars.
            chars[0] = (newLeft ushr 16).toChar()
            chars[1] = newLeft.toChar()
            chars[2] = (newRight ushr 16).toChar()
            chars[3] = newRight.toChar()
            BlockState.reorderKeys(
                newArray
            )
            // Output lands at chars counter*2 to counter*2 + 3, e.g. counter 2 writes
            // result[4..7], matching two chars per input int.
            val index = ref.counter
            result[index * 2] = chars[0]
            result[index * 2 + 1] = chars[1]
            result[index * 2 + 2] = chars[2]
            result[index * 2 + 3] = chars[3]

            try {
                val methods = ReflectionCache.methods
                var method = methods.get(-1688645334)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        51 - TextUtils.indexOf("", '0', 0),
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 31654).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 2113
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(-1, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(-1688645334, method)
                }
                (method as Method).invoke(null, ref, ref)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // targetLength must not exceed result.size, which is twice the input int count; a shorter
        // length drops trailing chars.
        out[0] =
            String(result, 0, targetLength)
    }

    // Имя метода собирается из таблицы nameBytes
    private fun buildName(start: Int, count: Int, base: Int, out: Array<Any?>) {
        val table = nameBytes
        // Every call passes count 0, so size is 1 and the single byte is the seed value, 121 -
        // base, stored before any table read.
        var index = start + 4
        val size = 1 - count * 3
        var value = 121 - base
        val bytes = ByteArray(size)
        var filled = 0
        // Without a table the seed becomes size minus the start index.
        if (table == null) {
            value = -index + size
        }
        while (true) {
            val nextFilled = filled + 1
            bytes[filled] = value.toByte()
            index++
            if (nextFilled == size) {
                // ISO-8859-1 maps each byte to one char, so the name has size chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = table!![index]
            filled = nextFilled
            value = -b + value
        }
    }

    /**
     * Must run before decodeString; init calls it after resetting the counters.
     */
    internal fun initKeySchedule() {
        keySchedule = intArrayOf()
    }

    internal fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameBias = 245
    }
}
