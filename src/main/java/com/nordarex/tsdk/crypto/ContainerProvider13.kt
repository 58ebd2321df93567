/*
 * Supplies a ContainerSpec on demand: each call assembles one from three strings recovered by
 * decryptString, a feature set from SetFactory.dispatch, Dependencies(SHARED, 1) and STANDARD
 * mode. The init block must assign nameBytes and key before any decoding, since buildName reads
 * the table and decryptString reads the key. callCounter and callState are rolling values kept
 * modulo 128, and decoding updates cipherCounter and cipherState the same way. The per-character
 * helpers are found by reflection once, then reused from ReflectionCache.methods under fixed int
 * keys.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ContainerProvider13 : () -> ContainerSpec {
    /**
     * Table that buildName walks to derive names for reflective lookups; initNameBytes assigns it
     * during init.
     */
    private var nameBytes: ByteArray? = null
    private var nameBias: Int = 0
    /**
     * Assigned by initKey; decryptString XORs it with a fixed mask to seed CharCipherState.prepare
     * and also passes it unchanged to every per-character decode call.
     */
    private var key: Long = 0
    private var cipherCounter = 0
    private var cipherState = 0
    private var callCounter = 0
    private var callState = 0

    /**
     * Order matters: the table and key are set before anything can decode, and the counters start
     * at cipherState = 1 and callState = 1.
     */
    init {
        initNameBytes()
        cipherCounter = 0
        cipherState = 1
        callCounter = 0
        callState = 1
        initKey()
        // callCounter ends as (1 + 55) % 128 = 56, and no other code in this object writes
        // callCounter, so invoke always computes 56 + 45 = 101.
        val next = callState + 55
        callCounter = next % 128
    }

    // =========================================================
    // ПОДДЕРЖИВАЕМ ПОВЕДЕНИЕ invoke()
    // =========================================================
    override fun invoke(): ContainerSpec {
        val next = callCounter + 45
        callState = next % 128
        // With next fixed at 101, which is odd, the container built on the last line is returned.
        if (next % 2 == 0) {
            createContainer()
            throw ArithmeticException("/ by zero")
        }
        return createContainer()
    }

    // =========================================================
    // ВНУТРЕННЯЯ РЕАЛИЗАЦИЯ
    // =========================================================
    fun createContainer(): ContainerSpec {
        val firstOut = arrayOfNulls<Any>(1)
        // Length argument: '0' has no mirrored form, so getMirror returns '0' (code 48) and 49 -
        // 48 = 1.
        decryptString("", 49 - AndroidCharacter.getMirror('0').code, firstOut)
        val firstText = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        // resolveSize(0, 0) returns 0 for an unspecified measure spec, so the length argument is
        // 1.
        decryptString("",
            1 - View.resolveSize(0, 0), secondOut)
        val secondText = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val features = SetFactory.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencyList = Dependencies(DependencyKind.SHARED, 1)
        val mode = ContainerMode.STANDARD

        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The boot-relative clock is positive on a running device, so this sign and the length
        // argument are 1.
        val elapsedSign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString("",
            elapsedSign, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()

        val container = ContainerSpec(firstText, secondText, features, dependencyList, mode, thirdText)
        // Only callState is updated here; callCounter keeps the value set in init.
        val next = callCounter + 107
        callState = next % 128
        return container
    }

    // Расшифровка строки: первые четыре символа служат затравкой, остальные
    // восстанавливаются через методы, найденные рефлексией и закэшированные по ключу
    private fun decryptString(
        keyString: String?,
        targetLength: Int,
        out: Array<Any?>
    ) {
        val encoded: CharArray?
        if (keyString == null) {
            encoded = null
        } else {
            encoded = keyString.toCharArray()
            val next = cipherState + 69
            cipherCounter = next % 128
        }
        val ref = CharCipherState()
        // prepare gets the masked key, the encoded chars (null when keyString is null) and the
        // requested length; the chars after the seed are decoded in place.
        val decrypedValue = CharCipherState.prepare(key xor 0x25344a1df206043bL, encoded, targetLength)
        ref.index = 4
        // The loop never increments ref.index itself: position is reread from ref.index each pass,
        // so progress depends on the second reflective call updating ref.
        while (true) {
            val position = ref.index
            if (position >= decrypedValue.size) {
                // The seed chars at 0..3 are dropped, so the string has size - 4 chars.
                out[0] = String(
                    decrypedValue,
                    4,
                    decrypedValue.size - 4
                )
                return
            }
            val next = cipherState + 47
            cipherCounter = next % 128
            val offset = position - 4
            ref.offset = offset
            // Each char is first XORed with the seed char at position % 4, e.g. position 6 pairs
            // with index 2.
            val decryptedValueValue =
                (decrypedValue[position].code xor decrypedValue[position % 4].code).toLong()
            val methods = ReflectionCache.methods
            val decodedChar = try {
                var method = methods.get(-45983516)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        35 - View.combineMeasuredStates(0, 0),
                        ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 54922).toChar(),
                        2692 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 0, 0, name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType)
                    methods.put(-45983516, method)
                }
                (method as Method).invoke(null, decryptedValueValue, offset.toLong(), key) as Char
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown by the target, so its cause is rethrown to
                // surface the real error, falling back to e when there is no cause.
                throw e.cause ?: e
            }
            decrypedValue[position] = decodedChar
            try {
                var method = methods.get(2129558084)
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        51 - Color.green(0),
                        TextUtils.indexOf("", "").toChar(),
                        92 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods.put(2129558084, method)
                }
                (method as Method).invoke(null, ref, ref)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Имя метода собирается из таблицы nameBytes
    private fun buildName(count: Int, base: Int, start: Int, out: Array<Any?>) {
        // Bytes start from base * 4 + 113, each later one being the running value minus the next
        // table byte; size is count * 3 + 1.
        var index = start * 4 + 4
        val table = nameBytes
        var value = base * 4 + 113
        // The only call passes count 0, so size is 1 and the loop stores the seed value and
        // returns before reading the table.
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        var filled = 0
        // Without a table the start index moves forward one and the seed drops by size.
        if (table == null) {
            index++
            value = -size + value
        }
        while (true) {
            bytes[filled] = value.toByte()
            if (++filled == size) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has size chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = table!![index]
            index++
            value = -b + value
        }
    }

    /**
     * Must run before decryptString; init calls it after resetting the counters.
     */
    internal fun initKey() {
        key = -3384928382073907224L
    }

    internal fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameBias = 143
    }
}
