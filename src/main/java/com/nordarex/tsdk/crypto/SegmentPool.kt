package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.sign

/**
 * Pool of reusable [Segment]s, split into [slotCount] slots to reduce contention.
 *
 * Each thread uses the slot selected by its `Thread.id`. A slot holds a singly linked
 * free list; the head's `limit` is the total number of bytes held in that slot.
 *
 * A slot's reference is either:
 * - **null**: the slot is empty.
 * - **a Segment**: the head of the slot's free list.
 * - **[EMPTY]**: a thread is currently taking from the slot. Other threads then neither
 *   take from nor add to it.
 */
internal object SegmentPool {
    /** Maximum number of bytes a single slot may hold. */
    @JvmField
    var maxCapacity: Int = 64 * 1024

    /** Marks a slot that a thread is currently taking from. */
    private val EMPTY = Segment(ByteArray(0), 0, 0, false)

    /** Power of two, `Integer.highestOneBit` rounds `2 * cores - 1` down. */
    private val slotCount = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() shl 1) - 1)

    private val slots = Array(slotCount) { AtomicReference<Segment?>() }

    /** 0x8c7f1b8cf2d29489 as a signed long. */
    private const val KEY_MASK = -0x7380e4730d2d6b77L

/**
 * Returns a pooled [Segment], or a new one if the slot is empty or in use.
 *
 * Pops from the slot selected by the current thread's stable id hash.
 */
    @JvmStatic
    fun take(): Segment {
        val slot = currentSlot()

        while (true) {
            val head = slot.getAndSet(EMPTY)

            when {
                // Another thread is taking from this slot.
                head === EMPTY -> return Segment()
                head == null -> {
                    // The slot was empty; release it and allocate.
                    slot.set(null)
                    return Segment()
                }
            }

            slot.set(head.next)
            head.next = null
            head.limit = 0
            return head
        }
    }

/**
 * Recycle a [Segment] back into the current thread's slot.
 *
 * The segment must have `next == null && prev == null` (i.e., it's not part of
 * any chain or circular list), otherwise an [IllegalArgumentException] is thrown.
 * Its `pos` and `limit` are overwritten by the pool.
 *
 * The segment is silently dropped if it is shared, if the slot is in use or full,
 * or if another thread changes the slot at the same time.
 */
    @JvmStatic
    fun recycle(segment: Segment) {
        require(segment.next == null && segment.prev == null) {
            decryptString("", 18 - ExpandableListView.getPackedPositionChild(0L)).intern()
        }

        if (segment.shared) return

        val slot = currentSlot()
        val head = slot.get()

        if (head === EMPTY) return

        val headSize = head?.limit ?: 0
        if (headSize >= maxCapacity) return

        // This segment becomes the new head. Link it to the current head
        // and set its `limit` to the slot's new byte total (8192 per segment).
        segment.next = head
        segment.pos = 0
        segment.limit = headSize + 8192

        if (!slot.compareAndSet(head, segment)) {
            // Another thread changed the head; drop this segment instead of retrying.
            segment.next = null
        }
    }

    private fun currentSlot(): AtomicReference<Segment?> {
        return slots[(Thread.currentThread().id and (slotCount - 1).toLong()).toInt()]
    }

    // ============================================================
    //  String decoding
    // ============================================================
    private val keySeed = 0x6D
    private var keyBytes = ByteArray(0)

    private var xorKey1: Char = '\u0000'
    private var xorKey2: Char = '\u0000'
    private var xorKey3: Char = '\u0000'
    private var xorKey4: Char = '\u0000'

    /**
     * Decrypts [encoded] two chars at a time over 16 rounds; the round functions and the
     * cursor step are methods loaded at runtime through [DynamicLoader].
     */
    private fun decryptString(encoded: String, length: Int): String {
        val source = encoded.toCharArray()
        val cursor = DecodeCursor()
        val result = CharArray(source.size)
        cursor.index = 0
        val block = CharArray(2)
        while (cursor.index < source.size) {
            var position = cursor.index
            block[0] = source[position]
            position++
            block[1] = source[position]
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (xorKey2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val newRight = try {
                    val args = arrayOf<Any?>(right.code, leftMix, leftShift, xorKey1.code)
                    val methodCache = DynamicLoader.methodCache
                    var method = methodCache[278554171]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val roundClass = DynamicLoader.loadClass(
                            43 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (52894 - uptime.sign).toChar(),
                            339 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>
                        method = roundClass.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[1] = newRight
                val currentLeft = block[0]
                val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (xorKey3.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val newLeft = try {
                    val args = arrayOf<Any?>(currentLeft.code, rightMix, rightShift, xorKey4.code)
                    val methodCache = DynamicLoader.methodCache
                    var method = methodCache[278554171]
                    if (method == null) {
                        val roundClass = DynamicLoader.loadClass(
                            42 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (52893 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            AndroidCharacter.getMirror('0').code + 291
                        ) as Class<*>
                        method = roundClass.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
            }
            val index = cursor.index
            result[index] = block[0]
            result[index + 1] = block[1]
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val methodCache = DynamicLoader.methodCache
                var method = methodCache[575768547]
                if (method == null) {
                    val cursorClass = DynamicLoader.loadClass(
                        38 - TextUtils.lastIndexOf("", '0'),
                        TextUtils.getCapsMode("", 0, 0).toChar(),
                        1740 - TextUtils.indexOf("", "")
                    ) as Class<*>
                    method = cursorClass.getMethod(decodeKey(0, 0, 0), Any::class.java, Any::class.java)
                    methodCache.put(575768547, method)
                }
                // Advances the cursor to the next block.
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result, 0, length)
    }

    /** Builds a method name from [keyBytes], one running sum per character. */
    private fun decodeKey(lengthSeed: Byte, offsetSeed: Int, valueSeed: Short): String {
        var index = 4 - offsetSeed * 4
        var value = valueSeed * 2 + 110
        val bytes = keyBytes
        val length = 1 - lengthSeed * 3
        val out = ByteArray(length)
        var count = 0

        while (true) {
            val next = count + 1
            out[count] = value.toByte()
            if (next == length) {
                return String(out, Charsets.ISO_8859_1)
            }
            value += bytes[index]
            index++
            count = next
        }
    }

    init {
        initKeys()
    }

    private fun initKeys() {
        xorKey1 = '\u35f5'
        xorKey2 = '\uc5fe'
        xorKey3 = '\u58eb'
        xorKey4 = '\ua1d9'
    }
}
