package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

object KeyedStringDecoder {

    // 0x8c7f1b8cf2d29489 as a signed long
    private const val KEY_MASK = -0x7380e4730d2d6b77L

    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    private var charC: Char = '\u0000'
    private var charB: Char = '\u0000'
    private var charD: Char = '\u0000'
    private var charA: Char = '\u0000'
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        initKeyBytes()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initChars()
        // The counters drive branches whose other side always throws.
        val i = stateA + 13
        stateB = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, selector: Int, check: Int, nonce: Int): Any =
        containerAt(args)

    /**
     * Runs the base check. A result other than [CheckResult.UNRESOLVED] is returned as is; an unresolved
     * result is kept only when both tag checks pass, otherwise [initFunction] decides.
     * Any [CheckException] yields [CheckResult.UNRESOLVED].
     */
    @JvmStatic
    fun resolveResult(
        data: TagStore,
        key: EvaluationContext,
        trustStore: CheckSettings,
        config: BaseCheckInput,
        initFunction: FallbackEvaluator,
    ): CheckResult {
        val trusted: CheckResult
        try {
            trusted = BaseCheck.execute(
                arrayOf<Any?>(data, config, trustStore),
                -1213832267,
                1213832267,
                System.currentTimeMillis().toInt(),
            ) as CheckResult
        } catch (e: CheckException) {
            return CheckResult.UNRESOLVED
        }
        if (trusted == CheckResult.UNRESOLVED) {
            val i1 = stateB + 97
            stateA = i1 % 128
            var keepResult = false
            try {
                if (hasBlockedContainer(data)) {
                    val i3 = stateB + 23
                    stateA = i3 % 128
                    keepResult = containsHidden(data)
                }
            } catch (e: CheckException) {
                return CheckResult.UNRESOLVED
            }
            if (!keepResult) {
                return try {
                    initFunction.evaluate(data, key)
                } catch (e: CheckException) {
                    CheckResult.UNRESOLVED
                }
            }
        }
        val i = stateB + 79
        stateA = i % 128
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return trusted
    }

    /** @return true when every one of the listed tags is present, usable and holds the expected value. */
    private fun hasBlockedContainer(data: TagStore): Boolean {
        val iterable: Iterable<TagDefinition> = listOf(
            TagDefinitions.lookup(arrayOf<Any?>(), -379289945, 379290005, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1915925688, -1915925343, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -924164799, 924164835, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1772435218, -1772435124, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -1139173515, 1139173735, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1940310376, -1940310030, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1196236112, -1196235837, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1605148372, -1605148218, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1199360699, -1199360657, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -723855524, 723855815, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1824435141, -1824434907, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -1035682771, 1035682891, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1983406315, -1983406097, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -1626831878, 1626831945, System.currentTimeMillis().toInt()) as TagDefinition,
        )
        if (iterable is Collection<*>) {
            val i = stateA + 109
            stateB = i % 128
            if (iterable.isEmpty()) {
                return true
            }
        }
        for (container in iterable) {
            if (dispatch(arrayOf<Any?>(data, container), -1120244457, 1120244457, System.currentTimeMillis().toInt()) as Boolean &&
                matchesExpectedValue(data, container)
            ) {
                continue
            }
            val i = stateB + 75
            stateA = i % 128
            return false
        }
        return true
    }

    /** @return true when every listed tag that is present with a non-empty value is usable. */
    private fun containsHidden(data: TagStore): Boolean {
        val iterable: Iterable<TagDefinition> = listOf(
            TagDefinitions.lookup(arrayOf<Any?>(), 1141559325, -1141559237, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.getTag(),
            TagDefinitions.lookup(arrayOf<Any?>(), -1832687045, 1832687057, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -1313384661, 1313384926, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -1374213876, 1374213894, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 549842074, -549841748, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -760802716, 760802844, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 359182370, -359182247, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), -969762139, 969762407, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1190738263, -1190738089, System.currentTimeMillis().toInt()) as TagDefinition,
            TagDefinitions.lookup(arrayOf<Any?>(), 1978997198, -1978997074, System.currentTimeMillis().toInt()) as TagDefinition,
        )
        val found = ArrayList<TagEntry>()
        val iterator = iterable.iterator()
        while (iterator.hasNext()) {
            val i = stateB + 117
            stateA = i % 128
            if (i % 2 != 0) {
                data.find(iterator.next())
                throw NullPointerException()
            }
            val entry = data.find(iterator.next())
            if (entry != null) {
                found.add(entry)
            } else {
                val i1 = stateB + 57
                stateA = i1 % 128
            }
        }
        val populated = ArrayList<TagEntry>()
        val i = stateB + 65
        stateA = i % 128
        for (entry in found) {
            if ((TagEntry.query(arrayOf<Any?>(entry), 1694133534, -1694133530, System.identityHashCode(entry)) as ParsedValue).size() > 0) {
                populated.add(entry)
            }
        }
        if (!populated.isEmpty()) {
            val iterator2 = populated.iterator()
            while (iterator2.hasNext()) {
                val i2 = stateB + 37
                stateA = i2 % 128
                if (i2 % 2 != 0) {
                    blockedRotation(iterator2.next())
                    throw NullPointerException()
                }
                if (!blockedRotation(iterator2.next())) {
                    return false
                }
            }
        }
        return true
    }

    /** @return true when the entry has a non-empty value, its flag query holds and it reports itself valid. */
    private fun blockedRotation(summary: TagEntry): Boolean {
        if ((TagEntry.query(arrayOf<Any?>(summary), 1694133534, -1694133530, System.identityHashCode(summary)) as ParsedValue).size() > 0 &&
            TagEntry.query(arrayOf<Any?>(summary), 2114156792, -2114156791, System.identityHashCode(summary)) as Boolean
        ) {
            val i = stateA + 19
            stateB = i % 128
            if (summary.isValid()) {
                val i1 = stateB + 17
                stateA = i1 % 128
                return true
            }
        }
        return false
    }

    private fun matchesExpectedValue(data: TagStore, definition: TagDefinition): Boolean {
        val i = stateA + 33
        stateB = i % 128
        if (i % 2 != 0) {
            if (definition == TagDefinitions.lookup(arrayOf<Any?>(), -924164799, 924164835, System.currentTimeMillis().toInt()) as TagDefinition) {
                val request = PrimaryReadRequest(data)
                val satisfied = (ValueParser.parse(arrayOf<Any?>(request), 2106415163, -2106415163, System.identityHashCode(request)) as PrimaryReadResult).isSatisfied()
                val i1 = stateB + 43
                stateA = i1 % 128
                return satisfied
            }
            if (definition == TagDefinitions.lookup(arrayOf<Any?>(), 1772435218, -1772435124, System.currentTimeMillis().toInt()) as TagDefinition) {
                val request = SecondaryReadRequest(data)
                return (ValueParser.parse(arrayOf<Any?>(request), 2106415163, -2106415163, System.identityHashCode(request)) as SecondaryReadResult).isMatching()
            }
            if (definition == TagDefinitions.lookup(arrayOf<Any?>(), -379289945, 379290005, System.currentTimeMillis().toInt()) as TagDefinition) {
                val bytes = data.getEntry(definition).value()
                val expectedLength = (TagDefinition.describe(arrayOf<Any?>(definition), 1802023159, -1802023155, System.identityHashCode(definition)) as TagFormat).length()
                if (bytes.size >= expectedLength) {
                    var counter = stateA
                    val i1 = counter + 61
                    stateB = i1 % 128
                    if (bytes.size == expectedLength) {
                        counter += 65
                        stateB = counter % 128
                        if (counter % 2 == 0) {
                            val formatted = ByteFormatter.format(bytes)
                            val length = 1 shl (KeyEvent.getMaxKeyCode() ushr 44)
                            val output = arrayOfNulls<Any>(1)
                            decrypt("", length, output)
                            if (formatted.endsWith((output[0] as String).intern(), ignoreCase = true)) {
                                return true
                            }
                        } else {
                            val formatted = ByteFormatter.format(bytes)
                            val length = 1 - (KeyEvent.getMaxKeyCode() shr 16)
                            val output = arrayOfNulls<Any>(1)
                            decrypt("", length, output)
                            if (formatted.endsWith((output[0] as String).intern())) {
                                return true
                            }
                        }
                    }
                    return false
                }
            }
            return true
        }
        definition == TagDefinitions.lookup(arrayOf<Any?>(), -924164799, 924164835, System.currentTimeMillis().toInt()) as TagDefinition
        throw NullPointerException()
    }

    internal fun initChars() {
        charA = '\ud86d'
        charC = '\u9ba5'
        charD = '\u04b4'
        charB = '\u9de6'
    }

    private fun contains(detector: TagStore, t: TagDefinition): Boolean =
        dispatch(arrayOf<Any?>(detector, t), -1120244457, 1120244457, System.currentTimeMillis().toInt()) as Boolean

    private fun containerAt(args: Array<Any?>): Any {
        val data = args[0] as TagStore
        val definition = args[1] as TagDefinition
        val i = stateB + 77
        stateA = i % 128
        if (i % 2 == 0) {
            if (data.hasTag(TagDefinition.describe(arrayOf<Any?>(definition), -523876338, 523876338, System.identityHashCode(definition)) as String) &&
                blockedRotation(data.getEntry(definition))
            ) {
                val i1 = stateA + 117
                stateB = i1 % 128
                return true
            }
            return false
        }
        data.hasTag(TagDefinition.describe(arrayOf<Any?>(definition), -523876338, 523876338, System.identityHashCode(definition)) as String)
        throw NullPointerException()
    }

    /**
     * Reverses a 16-round Feistel cipher over pairs of characters, whose round functions are looked up
     * reflectively, and stores the first [length] characters of the result in output[0].
     */
    private fun decrypt(raw: String, length: Int, output: Array<Any?>) {
        val i1 = counterB + 81
        counterA = i1 % 128
        val input = raw.toCharArray()
        val s = DecodeCursor()
        val result = CharArray(input.size)
        s.index = 0
        val t = CharArray(2)
        outer@ while (s.index < input.size) {
            var position = s.index
            t[0] = input[position]
            position++
            t[1] = input[position]
            val i3 = counterA + 95
            counterB = i3 % 128
            var c = 58224
            var r = 0
            var failure: Throwable? = null
            while (r < 16) {
                val i7 = counterB + 47
                counterA = i7 % 128
                val right = t[1]
                val left = t[0]
                val mixed = (left.code + c) xor ((left.code shl 4) + (charC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shifted = left.code ushr 5
                val firstResult: Char
                try {
                    val args = arrayOf<Any?>(right.code, mixed, shifted, charA.code)
                    val methods = ReflectionCache.methods
                    var method = methods[278554171]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 43,
                            (52941 - AndroidCharacter.getMirror('0').code).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 339,
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        methods[278554171] = method
                    }
                    firstResult = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                t[1] = firstResult
                val other = t[0]
                val mixedAgain = (firstResult.code + c) xor ((firstResult.code shl 4) + (charD.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedAgain = firstResult.code ushr 5
                val secondResult: Char
                try {
                    val args = arrayOf<Any?>(other.code, mixedAgain, shiftedAgain, charB.code)
                    val methods = ReflectionCache.methods
                    var method = methods[278554171]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Color.alpha(0) + 43,
                            (52893 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                            339 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        methods[278554171] = method
                    }
                    secondResult = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                t[0] = secondResult
                c -= 40503
                r++
            }
            if (failure == null) {
                val index = s.index
                result[index] = t[0]
                result[index + 1] = t[1]
                try {
                    val args = arrayOf<Any?>(s, s)
                    val methods = ReflectionCache.methods
                    var method = methods[575768547]
                    if (method == null) {
                        val nameLength = 39 - KeyEvent.getDeadChar(0, 0)
                        val complex = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.loadClass(
                            nameLength,
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                            1739 - TextUtils.indexOf("", '0'),
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1, b1.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[575768547] = method
                    }
                    // Advances the cursor to the next pair.
                    (method as Method).invoke(null, *args)
                    continue@outer
                } catch (e: Throwable) {
                    failure = e
                }
            }
            val cause = failure!!.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }
        output[0] = String(result, 0, length)
    }

    /** Builds a name from [keyBytes]; each byte becomes the character with the same code. */
    private fun decodeName(first: Byte, second: Byte, third: Int, output: Array<Any?>) {
        val table = keyBytes
        var value = 110 - first * 4
        var index = 3 - second * 4
        val size = 1 - third * 4
        val bytes = ByteArray(size)
        var count: Int
        if (table == null) {
            value = index + size
            count = 0
        } else {
            count = 0
        }
        while (true) {
            bytes[count] = value.toByte()
            count++
            index++
            if (count == size) {
                output[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![index]
        }
    }

    internal fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 93
    }
}
