package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal object ScrollContainerDecryptor : () -> ScrollContainer {

    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    private var indexMode: Boolean = false
    private var shift: Int = 0
    private var charTable: CharArray? = null
    private var bytesMode: Boolean = false
    private var decodeCounter: Int = 0
    private var decodeParity: Int = 0
    private var counterC: Int = 0
    private var counterD: Int = 0

    init {
        init0()
        decodeCounter = 0
        decodeParity = 1
        counterC = 0
        counterD = 1
        setUp()
        val step = counterD + 17
        counterC = step % 128
    }

    override fun invoke(): ScrollContainer {
        val step = counterD + 105
        counterC = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val next = counterD + 73
            counterC = next % 128
            if (next % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val firstOffset = 127 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(null, "", null, firstOffset, firstOut)
        val firstValue = (firstOut[0] as String).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val secondOffset = 128 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(null, "", null, secondOffset, secondOut)
        val secondValue = (secondOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetHolder.loadSet(
            arrayOfNulls<Any>(0),
            -1572179973,
            1572179982,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val animation = Animation(ListenerHolder.defaultListener, -1, -1)
        val source = Sources.defaultSource
        val thirdOffset = 127 - (ViewConfiguration.getEdgeSlop() shr 16)
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt(null, "", null, thirdOffset, thirdOut)
        val thirdValue = (thirdOut[0] as String).intern()
        val container = ScrollContainer(
            firstValue,
            secondValue,
            set,
            animation,
            source,
            thirdValue,
        )
        val step = counterC + 61
        counterD = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun setUp() {
        indexMode = true
        bytesMode = true
        shift = 1517327328
        charTable = charArrayOf()
    }

    /** Builds a short string from the key bytes; used for the names of reflectively resolved methods. */
    private fun decodeChars(count: Short, seed: Int, start: Short, out: Array<Any?>) {
        val source = keyBytes
        val size = count * 2 + 1
        var position = start + 4
        var charCode = seed + 103
        val buffer = ByteArray(size)
        var index = -1
        val lastIndex = size - 1
        if (source == null) {
            index = -1
            charCode = lastIndex + charCode
        }
        while (true) {
            index++
            position++
            buffer[index] = charCode.toByte()
            if (index == lastIndex) {
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            charCode = source!![position] + charCode
        }
    }

    /**
     * Decodes a string through the character table, reading the source either from the key bytes,
     * the index array or the code characters, and stores it in [out].
     */
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decrypt(cleanCode: String?, key: String?, selectMode: IntArray?, selectionMode: Int, out: Array<Any?>) {
        val keyData = key?.let { (it as java.lang.String).getBytes("") }
        val codeChars: CharArray?
        if (cleanCode != null) {
            val step = decodeCounter + 85
            decodeParity = step % 128
            codeChars = cleanCode.toCharArray()
        } else {
            codeChars = null
        }
        val cursor = DecodeCursor()
        var table = charTable
        if (table != null) {
            val length = table.size
            val decodedTable = CharArray(length)
            var position = 0
            while (position < length) {
                val step = decodeCounter + 63
                decodeParity = step % 128
                if (step % 2 == 0) {
                    val raw = table[position]
                    val mapped = try {
                        val args = arrayOf<Any?>(raw.code)
                        val methods = ReflectionCache.methods
                        var method = methods[437526885]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                99 - AndroidCharacter.getMirror('0').code,
                                (15253 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                android.os.Process.getGidForName("") + 425,
                            ) as Class<*>
                            val low: Byte = 0
                            val seed = low
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(low.toShort(), seed.toInt(), (seed - 1).toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[437526885] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[position] = mapped
                    position %= 1
                } else {
                    val raw = table[position]
                    val mapped = try {
                        val args = arrayOf<Any?>(raw.code)
                        val methods = ReflectionCache.methods
                        var method = methods[437526885]
                        if (method == null) {
                            val first = 51 - View.resolveSize(0, 0)
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                first,
                                (15253 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                                424 - TextUtils.getCapsMode("", 0, 0),
                            ) as Class<*>
                            val low: Byte = 0
                            val seed = low
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(low.toShort(), seed.toInt(), (seed - 1).toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[437526885] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[position] = mapped
                    position++
                }
            }
            table = decodedTable
        }
        val shiftSource = shift
        val shiftValue = try {
            val args = arrayOf<Any?>(shiftSource)
            val methods = ReflectionCache.methods
            var method = methods[-1505531103]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    41 - TextUtils.lastIndexOf("", '0', 0, 0),
                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                    KeyEvent.normalizeMetaState(0) + 1152,
                ) as Class<*>
                val low: Byte = 0
                val seed = (low + 3).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeChars(low.toShort(), seed.toInt(), (seed - 4).toShort(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methods[-1505531103] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (bytesMode) {
            val data = keyData!!
            cursor.length = data.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var remaining = cursor.length
                if (index >= remaining) {
                    out[0] = String(decoded)
                    return
                }
                remaining--
                decoded[index] = (table!![data[remaining - index] + selectionMode].code - shiftValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods[1644889849]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            33 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (60900 - KeyEvent.normalizeMetaState(0)).toChar(),
                            1228 - TextUtils.indexOf("", "", 0),
                        ) as Class<*>
                        val low: Byte = 0
                        val seed = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(low.toShort(), seed.toInt(), (-seed).toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (!indexMode) {
            var position = 0
            val indices = selectMode!!
            cursor.length = indices.size
            val decoded = CharArray(cursor.length)
            while (true) {
                cursor.index = position
                position = cursor.index
                var remaining = cursor.length
                if (position >= remaining) {
                    out[0] = String(decoded)
                    return
                }
                remaining--
                decoded[position] = (table!![indices[remaining - position] - selectionMode].code - shiftValue).toChar()
                position++
            }
        }
        val chars = codeChars!!
        cursor.length = chars.size
        val decoded = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val index = cursor.index
            var remaining = cursor.length
            if (index >= remaining) {
                out[0] = String(decoded)
                return
            }
            val step = decodeCounter + 67
            decodeParity = step % 128
            if (step % 2 == 0) {
                decoded[index] = (table!![chars[(remaining shr 1) ushr index].code * selectionMode].code ushr shiftValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods[1644889849]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 34,
                            (View.combineMeasuredStates(0, 0) + 60900).toChar(),
                            1228 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        ) as Class<*>
                        val low: Byte = 0
                        val seed = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(low.toShort(), seed.toInt(), (-seed).toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                remaining--
                decoded[index] = (table!![chars[remaining - index].code - selectionMode].code - shiftValue).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods[1644889849]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.loadClass(
                            34 - (if (scrollFriction > 0.0F) 1 else if (scrollFriction == 0.0F) 0 else -1),
                            (KeyEvent.normalizeMetaState(0) + 60900).toChar(),
                            1228 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                        ) as Class<*>
                        val low: Byte = 0
                        val seed = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(low.toShort(), seed.toInt(), (-seed).toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    private fun init0() {
        keyBytes = byteArrayOf()
        keyOffset = 197
    }
}
