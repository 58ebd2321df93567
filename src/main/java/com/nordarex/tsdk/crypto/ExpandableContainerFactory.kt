package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ExpandableContainerFactory : () -> Any {

    private const val KEY_MASK: Long = 0x34278295192ff578L

    private var encodedData: ByteArray? = null
    private var dataOffset: Int = 0
    private var keyE: Long = 0L
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        init0()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initKeys()
        stateB = (stateA + 27) % 128
    }

    // Maps each char through a reflectively loaded function, xors it with the key, then steps the cursor
    private fun decode(s: String?, key: Int, os: Array<Any?>) {
        val cs: CharArray = s!!.toCharArray()
        val cursor = XorCursor()
        cursor.key = key
        val length = cs.size
        val lr: LongArray = LongArray(length)
        cursor.position = 0
        while (cursor.position < cs.size) {
            val position = cursor.position
            counterA = (counterB + 117) % 128
            val c = cs[position]
            val cache = DynamicLoader.methodCache
            val longValue = try {
                var method = cache.get(-948056705)
                if (method == null) {
                    val type = DynamicLoader.loadClass(
                        70 - SystemClock.uptimeMillis().compareTo(0L),
                        (View.getDefaultSize(0, 0) + 32226).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 935
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name: Array<Any?> = arrayOfNulls<Any>(1)
                    decodeChunk(b.toInt(), b1.toInt(), b1.toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.java, Any::class.java, Any::class.java)
                    cache.put(-948056705, method)
                }
                (method as Method).invoke(null, c.code, cursor, cursor) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            lr[position] = longValue xor (keyE xor KEY_MASK)
            try {
                var method = cache.get(-1317872680)
                if (method == null) {
                    val type = DynamicLoader.loadClass(
                        46 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (((Process.getThreadPriority(0) + 20) shr 6) + 43184).toChar(),
                        1106 - ((Process.getThreadPriority(0) + 20) shr 6)
                    ) as Class<*>
                    val b: Byte = 1
                    val b1: Byte = (b - 1).toByte()
                    val name: Array<Any?> = arrayOfNulls<Any>(1)
                    decodeChunk(b.toInt(), b1.toInt(), b1.toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1317872680, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            counterA = (counterB + 109) % 128
        }
        val cs1: CharArray = CharArray(length)
        cursor.position = 0
        while (cursor.position < cs.size) {
            val position = cursor.position
            cs1[position] = lr[position].toInt().toChar()
            try {
                val cache = DynamicLoader.methodCache
                var method = cache.get(-1317872680)
                if (method == null) {
                    val classId = 46 - KeyEvent.keyCodeFromString("")
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val type = DynamicLoader.loadClass(
                        classId,
                        (timeout.compareTo(0L) + 43183).toChar(),
                        1105 - packedPosition.compareTo(0L)
                    ) as Class<*>
                    val b: Byte = 1
                    val b1: Byte = (b - 1).toByte()
                    val name: Array<Any?> = arrayOfNulls<Any>(1)
                    decodeChunk(b.toInt(), b1.toInt(), b1.toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1317872680, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        os[0] = String(cs1)
    }

    private fun decodeChunk(i: Int, b: Int, s: Short, os: Array<Any?>) {
        var idx: Int = 3 - s * 4
        var acc = i + 97
        val data = encodedData
        val chunkLen = b * 2 + 1
        val cs = ByteArray(chunkLen)
        var j: Int
        if (data == null) {
            j = 0
            acc = -chunkLen + idx
        } else {
            j = 0
        }
        while (true) {
            val next = j + 1
            cs[j] = acc.toByte()
            idx++
            if (next == chunkLen) {
                os[0] = String(cs, Charsets.ISO_8859_1)
                return
            }
            val byteVal = data!![idx]
            j = next
            acc = -byteVal + acc
        }
    }

    @Suppress("DIVISION_BY_ZERO")
    override fun invoke(): Any {
        val i = stateB + 87
        stateA = i % 128
        val container: ContainerSpec
        // The counters stay in step, so the second branch is never taken
        if (i % 2 == 0) {
            container = createContainer()
        } else {
            container = createContainer()
            12 / 0
        }
        val next = stateB + 75
        stateA = next % 128
        return container
    }

    /** Creates a container with decrypted values */
    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ContainerSpec {
        val i: Int = 35617 - (ViewConfiguration.getEdgeSlop() shr 16)
        val os: Array<Any?> = arrayOfNulls<Any>(1)
        decode("", i, os)
        val s: String = (os[0] as String).intern()

        val i_2: Int = (KeyEvent.getMaxKeyCode() shr 16) + 41243
        val os_2: Array<Any?> = arrayOfNulls<Any>(1)
        decode("", i_2, os_2)
        val s_2: String = (os_2[0] as String).intern()

        val set_3 = SetFactory.create(arrayOf<Any>(), 1489547042, -1489547038, System.currentTimeMillis().toInt())
                as Set<Nothing>
        val rule = RangeRule(RuleKind.RANGED, 0, 32)
        val mode = ContainerMode.SECONDARY

        val container = ContainerSpec(s, s_2, set_3, rule, mode, "")
        val next = stateB + 81
        stateA = next % 128
        // The counters stay in step, so the throw is never reached
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initKeys() {
        keyE = 4326001544462909168L
    }

    private fun init0() {
        encodedData = byteArrayOf()
        dataOffset = 50
    }
}
