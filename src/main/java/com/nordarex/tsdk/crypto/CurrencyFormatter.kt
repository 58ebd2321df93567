/*
 * Formats an amount given in minor units as a currency string, with or without a DeviceProfile.
 * Without a profile the amount is scaled by the currency's fraction digits and handed straight to
 * CurrencyFormatter2. With a profile, dispatch formats the number through CurrencyFormatter2,
 * removes every match of a decoded pattern and trims it. formatWithProfile then picks the symbol
 * or the ISO code through DeviceProfile.dispatch and puts it before or after the number, sometimes
 * with a decoded separator. Every decoded string comes from decodeString, a 16-round pairwise
 * transform whose round step is a method looked up by reflection and kept in ReflectCache.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method
import java.util.Currency
import java.util.Locale
import kotlin.math.pow

/**
 * The nullable profile alone decides which formatting path format takes, and currency supplies the
 * fraction digits, symbol and code for both paths.
 */
class CurrencyFormatter(locale: Locale, private val currency: Currency, private val profile: DeviceProfile?) {

    private val locale: Locale

    init {
        this.locale = locale
    }

    fun format(amount: Long): String {
        // With a currency that has 2 fraction digits and no profile, 12345 is scaled to 123.45
        // before CurrencyFormatter2 formats it.
        return if (profile != null) formatWithProfile(amount, profile) else formatPlain(amount, this.currency.defaultFractionDigits)
    }

    private fun formatWithProfile(amount: Long, profile: DeviceProfile): String {
        val digits = this.currency.defaultFractionDigits
        // profile.count travels as the flags argument and becomes CurrencyFormatter2's third
        // constructor argument, the same slot formatPlain fills with the fraction digits.
        val formatted = this.dispatchFormatted(amount,
            digits,
            profile.count,
            profile.label,
            profile.tag)
        // The same DeviceProfile.dispatch call is repeated below, and that result also decides
        // whether the symbol's characters are checked.
        val symbol = if (DeviceProfile.dispatch(arrayOf<Any?>(profile), -85595477, 85595477,
                System.identityHashCode(profile)) as Boolean) currency.symbol else currency.currencyCode
        var separator = ""
        // flag starts true, so when the currency code is used, or the symbol is empty, the
        // separator is always added.
        var flag = true
        if (DeviceProfile.dispatch(arrayOf<Any?>(profile), -85595477, 85595477,
                System.identityHashCode(profile)) as Boolean) {
            val sym = currency.symbol
            for (i in sym.indices) {
                if (!Character.isLetter(sym[i])) {
                    flag = false
                    break
                }
            }
        }
        // A symbol made only of letters is separated from the amount
        if (flag) {
            // The separator is the first character of the decoded text and is interned.
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", 1, decoded)
            separator = (decoded[0] as String).intern()
        }
        // A visible profile puts the number first, as in "123.45 X", and otherwise the symbol
        // leads.
        return if (profile.visible) {
            formatted + separator + symbol
        } else {
            symbol + separator + formatted
        }
    }

    private fun formatPlain(amount: Long, digits: Int): String {
        // Null prefix and suffix leave CurrencyFormatter2 with no extra text around the number.
        val formatter = CurrencyFormatter2(this.currency,
            this.locale,
            digits,
            null,
            null)
        return formatter.format(scaleAmount(amount, digits))
    }

    companion object {
        // 0x8c7f1b8cf2d29489 as a signed long
        private const val CIPHER_MASK = -0x7380e4730d2d6b77L

        /**
         * Round constants for decodeString: each key goes straight to the round method, while each
         * mask is XORed with CIPHER_MASK and only its low 16 bits are kept.
         */
        private var firstRoundKey = '\ua1c7'
        private var firstRoundMask = '\u6b59'
        private var secondRoundMask = '\ufe1e'
        private var secondRoundKey = '\u720e'

        /**
         * Both fields are set by initKeys when the companion is initialised, and path reads key.
         */
        private var key: ByteArray? = null
        private var keyLen: Int = 0

        init {
            initKeys()
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, x: Int, y: Int, z: Int): Any {
            val thisRef = args[0] as CurrencyFormatter
            val amount = (args[1] as Number).toLong()
            val digits = (args[2] as Number).toInt()
            val flags = (args[3] as Number).toInt()
            val pre = args[4] as String?
            val suf = args[5] as String?
            val s = arrayOfNulls<Any>(1)
            // The pattern is decoded and compiled again on every call, because nothing caches the
            // Regex.
            decodeString("", 16, s)
            val unmaskedString = (s[0] as String).intern()
            val regexPattern = Regex(unmaskedString)
            val formatterV2 = CurrencyFormatter2(thisRef.currency, thisRef.locale, flags, pre, suf)
            val formatted = formatterV2.format(scaleAmount(amount, digits))
            val cleaned = regexPattern.replace(formatted, "")
            return cleaned.trim()
        }

        // Decrypts the characters pairwise, 16 rounds each, through reflectively resolved helpers
        private fun decodeString(obfStr: String?, len: Int, out: Array<Any?>) {
            val input = obfStr!!.toCharArray()
            val cursor = DecodeCursor()
            val decoded = CharArray(input.size)
            cursor.position = 0
            val array = CharArray(2)
            // cursor.position changes only through the reflective call at the end of each pair, so
            // the loop moves on only when that call advances it.
            while (cursor.position < input.size) {
                val start = cursor.position
                array[0] = input[start]
                array[1] = input[start + 1]
                var sum = 58224
                try {
                    repeat(16) {
                        val right = array[1]
                        val left = array[0]
                        val mixed = (left.code + sum) xor
                                ((left.code shl 4) + (firstRoundMask.code.toLong() xor CIPHER_MASK).toInt().toChar().code)
                        val shifted = left.code ushr 5
                        // The method is looked up once under this key and reused by both halves of
                        // every round.
                        var target = ReflectCache.cache[278554171]
                        if (target == null) {
                            target = (ReflectCache.classFor(43, 52893.toChar(), 339) as Class<*>)
                                .getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            ReflectCache.cache[278554171] = target
                        }
                        // The arguments are the old right character, the mixed value, the shifted
                        // left character and the first round key, and the result must be a Char.
                        val newRight = (target as Method).invoke(
                            null,
                            right.code,
                            mixed,
                            shifted,
                            firstRoundKey.code
                        ) as Char
                        array[1] = newRight

                        val oldLeft = array[0]
                        val mixed2 = (newRight.code + sum) xor
                                ((newRight.code shl 4) + (secondRoundMask.code.toLong() xor CIPHER_MASK).toInt().toChar().code)
                        val shifted2 = newRight.code ushr 5
                        var mCheck = ReflectCache.cache[278554171]
                        if (mCheck == null) {
                            mCheck = (ReflectCache.classFor(43, 52893.toChar(), 339) as Class<*>)
                                .getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                            ReflectCache.cache[278554171] = mCheck
                        }
                        array[0] = (mCheck as Method).invoke(
                            null,
                            oldLeft.code,
                            mixed2,
                            shifted2,
                            secondRoundKey.code
                        ) as Char
                        // Starting from 58224, sum falls by 40503 each round, so after 16 rounds
                        // it is 58224 - 648048 = -589824.
                        sum -= 40503
                    }

                    // The pair is written back at the position it was read from.
                    val pos = cursor.position
                    decoded[pos] = array[0]
                    decoded[pos + 1] = array[1]

                    var jm = ReflectCache.cache[575768547]
                    if (jm == null) {
                        jm = (ReflectCache.classFor(39, 0.toChar(), 1740) as Class<*>)
                            .getMethod(path(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectCache.cache[575768547] = jm
                    }
                    (jm as Method).invoke(null, cursor, cursor)
                } catch (err: Throwable) {
                    // Failures inside reflectively invoked methods arrive wrapped, so the
                    // underlying cause is rethrown when there is one.
                    throw err.cause ?: err
                }
            }
            out[0] = String(decoded, 0, len)
        }

        // Builds a method name from the key bytes
        @JvmStatic
        private fun path(first: Byte, count: Short, last: Byte): String {
            // path(0, 0, 0) gives index 3, value 110 and size 1. Because pos equals end at once,
            // it returns a single character with code 110 without reading key. Larger counts
            // subtract key[4], key[5] and so on from value for each further byte.
            var index = 3 - first * 3
            var value = 110 - last * 3
            val size = count * 4 + 1
            val source = key
            val map = ByteArray(size)
            val end = size - 1
            var pos = 0
            if (source == null) {
                value = -index + value
            }
            while (true) {
                map[pos] = value.toByte()
                if (pos == end) {
                    // each byte becomes the char of the same low value
                    return String(map, Charsets.ISO_8859_1)
                }
                index++
                pos++
                value = -source!![index] + value
            }
        }

        @JvmStatic
        private fun initKeys() {
            key = byteArrayOf()
            keyLen = 240
        }

        /**
         * Divides by 10^digits, so 12345 with 2 digits gives 123.45, and 0 digits leaves the value
         * unchanged.
         */
        private fun scaleAmount(amount: Long, digits: Int): Double = amount.toDouble() / 10.0.pow(digits)
    }

    /**
     * Packs the arguments in the order dispatch unpacks them, and sends digits as the unused z.
     */
    private fun dispatchFormatted(amount: Long, digits: Int, sign: Int, s: String?, t: String?): String =
        dispatch(arrayOf<Any?>(this@CurrencyFormatter, amount, digits, sign, s, t),
            -2040129710, 2040129710, digits) as String
}
