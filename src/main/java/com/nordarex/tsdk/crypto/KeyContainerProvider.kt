/*
 * Builds a ScrollContainer whose name, value and comment strings are recovered at runtime by a
 * block decryption routine instead of being held as plain literals. createContainer hands int
 * arrays to decryptToIntArrayString, which builds a subkey table through reflectively resolved
 * methods, runs each pair of ints through sixteen rounds, and cuts the chars to a requested
 * length. decodeString rebuilds the method names for those lookups, and the Method objects are
 * cached in ReflectionCache.methods under fixed int keys so each is resolved once. Counter fields
 * step modulo 128 on each call, and parity checks on some of them choose between paths.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies a [ScrollContainer] whose string values are stored encrypted.
 */
internal object KeyContainerProvider : () -> ScrollContainer {
    // ── Decryption primitives ────────────────────────────────────────────────
    private const val seed = 80
    /**
     * Byte source that decodeString walks to rebuild method names; its size also seeds the name
     * lookups in decryptToIntArrayString.
     */
    private var encodedBytes: ByteArray? = ByteArray(0)

    // Counters feeding the branch predicates.
    private var cipherCounter = 0
    private var cipherCounterMod = 1
    private var flowCounter = 0
    private var flowCounterMod = 1

    // ── Block-cipher decryption ───────────────────────────────────────────────
    private var intTable: IntArray? = IntArray(0)

    /**
     * Runs once on first use: 1 + 91 = 92 is even, so nothing is thrown and flowCounter becomes
     * 92.
     */
    init {
        val tick = flowCounterMod + 91
        flowCounter = tick % 128
        if (tick % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Rebuilds a string byte by byte. The length is 1 - 2*i, so i = -2 gives 5 bytes. The first
     * byte is b + 117. Reading starts at offset 3 - 2*i2 and is incremented before each read. Each
     * following byte is the previous value minus bytes[offset]. The bytes are read as ISO-8859-1,
     * so each byte maps to exactly one char.
     */
    private fun decodeString(b: Byte, i: Int, i2: Int, result: Array<Any?>) {
        var offset = 3 - i2 * 2
        val length = 1 - i * 2
        var xorState = b + 117
        val bytes = encodedBytes
        val buffer = ByteArray(length)
        var index = -1
        val last = length - 1
        if (bytes == null) {
            xorState = -xorState + offset
            index = -1
        }
        while (true) {
            index++
            offset++
            buffer[index] = xorState.toByte()
            // The loop stops right after writing the last index, so it reads no source byte beyond
            // the ones the string needs.
            if (index == last) {
                result[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            xorState = -bytes!![offset] + xorState
        }
    }

    /**
     * Decrypts keys as blocks that each read keys[pos] and keys[pos + 1] and produce four chars,
     * so resultChars holds keys.size * 2 chars. The subkey table is intTable with every entry
     * mapped through a reflectively found static (int) -> Int method.
     */
    private fun decryptToIntArrayString(keys: IntArray, length: Int, result: Array<Any?>) {
        val ds = DecryptState()
        val cbuf = CharArray(4)
        val resultChars = CharArray(keys.size * 2)
        var table = intTable
        // This first mapping pass feeds only tableSize below; the values copied into subkeys come
        // from the second pass.
        if (table != null) {
            val size = table.size
            val decoded = IntArray(size)
            for (idx in 0 until size) {
                // cipherCounter is never written in this object, so tick is 3, which is odd, and
                // the second loadClass argument set is the one used.
                val tick = cipherCounter + 3
                cipherCounterMod = tick % 128
                val entry = table[idx]
                val value = try {
                    val cache = ReflectionCache.methods
                    var method = cache.get(2088758631)
                    // On a cache miss the owner class is loaded, the name is rebuilt by
                    // decodeString, and the Method is stored under the same key, so later entries
                    // and calls skip the lookup.
                    if (method == null) {
                        val owner = (if (tick % 2 == 0) {
                            ReflectionCache.loadClass(
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 34,
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                1194 - View.combineMeasuredStates(0, 0),
                            )
                        } else {
                            ReflectionCache.loadClass(
                                33 - TextUtils.indexOf("", '0', 0, 0),
                                View.combineMeasuredStates(0, 0).toChar(),
                                1193 - KeyEvent.getModifierMetaStateMask().toByte(),
                            )
                        }) as Class<*>
                        val nameSeed = encodedBytes!!.size.toByte()
                        val nameShift = (nameSeed - 4).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeString(nameSeed, nameShift.toInt(), nameShift.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, entry) as Int
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown by the target in one whose cause is the
                    // real error; rethrowing the cause gives callers the original exception type.
                    throw e.cause ?: e
                }
                decoded[idx] = value
            }
            table = decoded
        }
        val tableSize = table!!.size
        val subkeys = IntArray(tableSize)
        var source = intTable
        if (source != null) {
            val size = source.size
            val decoded = IntArray(size)
            for (idx in 0 until size) {
                val entry = source[idx]
                val value = try {
                    val cache = ReflectionCache.methods
                    var method = cache.get(2088758631)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 35,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            1194 - View.MeasureSpec.getSize(0),
                        ) as Class<*>
                        val nameSeed = encodedBytes!!.size.toByte()
                        val nameShift = (nameSeed - 4).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeString(nameSeed, nameShift.toInt(), nameShift.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, entry) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[idx] = value
            }
            val tick = cipherCounter + 9
            cipherCounterMod = tick % 128
            source = decoded
        }
        // The round loop reads subkeys[0] through subkeys[17], so the mapped table needs at least
        // 18 entries.
        System.arraycopy(source, 0, subkeys, 0, tableSize)
        ds.counter = 0
        while (ds.counter < keys.size) {
            val pos = ds.counter
            val word = keys[pos]
            // Each int is split into its high and low 16 bits as chars and then rejoined; for word
            // 0x00010002 the chars are 1 and 2, and left = (1 shl 16) + 2 = 0x00010002.
            cbuf[0] = (word shr 16).toChar()
            cbuf[1] = word.toChar()
            cbuf[2] = (keys[pos + 1] shr 16).toChar()
            cbuf[3] = keys[pos + 1].toChar()
            ds.left = (cbuf[0].code shl 16) + cbuf[1].code
            ds.right = (cbuf[2].code shl 16) + cbuf[3].code
            DecryptState.permuteKeys(subkeys)
            val tick = cipherCounter + 79
            cipherCounterMod = tick % 128
            // Sixteen Feistel-style rounds run here. In each round, left is XORed with subkeys[i]
            // and passed through roundFunction. The reflective step's result becomes the new right
            // half, while the old right half moves to left.
            for (i in 0 until 16) {
                ds.left = ds.left xor subkeys[i]
                val mixed = DecryptState.roundFunction(ds.left)
                // Round step, resolved reflectively
                val next = try {
                    val cache = ReflectionCache.methods
                    var method = cache.get(-525720768)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            51 - Color.blue(0),
                            (Drawable.resolveOpacity(0, 0) + 9557).toChar(),
                            3031 - KeyEvent.getDeadChar(0, 0),
                        ) as Class<*>
                        val nameSeed: Byte = 0
                        val nameShift: Byte = nameSeed
                        val name = arrayOfNulls<Any?>(1)
                        decodeString(nameSeed, nameShift.toInt(), nameShift.toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        cache.put(-525720768, method)
                    }
                    (method as Method).invoke(null, ds, mixed, ds, ds) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ds.left = ds.right
                ds.right = next
            }
            val left = ds.left
            val right = ds.right
            // After the rounds the halves swap back and take the last two subkeys: the new right
            // is left xor subkeys[16], and the new left is right xor subkeys[17].
            val newRight = left xor subkeys[16]
            ds.right = newRight
            val newLeft = right xor subkeys[17]
            ds.left = newLeft
            cbuf[0] = (newLeft ushr 16).toChar()
            cbuf[1] = newLeft.toChar()
            cbuf[2] = (newRight ushr 16).toChar()
            cbuf[3] = newRight.toChar()
            DecryptState.permuteKeys(subkeys)
            val outPos = ds.counter
            // A block's chars go to outPos*2 through outPos*2+3, so the counter value decides
            // where each block lands in resultChars.
            resultChars[outPos * 2] = cbuf[0]
            resultChars[outPos * 2 + 1] = cbuf[1]
            resultChars[outPos * 2 + 2] = cbuf[2]
            resultChars[outPos * 2 + 3] = cbuf[3]
            // Advances the block position, resolved reflectively
            try {
                val cache = ReflectionCache.methods
                var method = cache.get(-1688645334)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        53 - Process.getElapsedCpuTime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                        (31654 - TextUtils.indexOf("", "", 0)).toChar(),
                        Color.green(0) + 2113,
                    ) as Class<*>
                    val nameSeed: Byte = 3
                    val nameShift = (nameSeed - 3).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeString(nameSeed, nameShift.toInt(), nameShift.toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1688645334, method)
                }
                (method as Method).invoke(null, ds, ds)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept, so length must not exceed keys.size * 2.
        result[0] = String(resultChars, 0, length)
    }

    // ── Public interface ──────────────────────────────────────────────────────
    override operator fun invoke(): ScrollContainer {
        // Starting from flowCounterMod = 1, tick is 100, which is even, so the container is
        // returned. createContainer then sets flowCounterMod to (100 + 45) % 128 = 17. Each call
        // adds 16 modulo 128, so flowCounterMod stays odd and tick stays even: the next call gives
        // 17 + 99 = 116.
        val tick = flowCounterMod + 99
        flowCounter = tick % 128
        if (tick % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Decrypts the three strings and interns them so equal text shares one instance. It then
     * builds a new ScrollContainer from them, a tag set from SetFactory, an animation on
     * Defaults.dragListener, and EmptyEntries.set. Nothing is cached, so every call decrypts
     * again.
     */
    fun createContainer(): ScrollContainer {
        val name: String = run {
            // Two ints form a single block and so yield at most four chars.
            val _keys = intArrayOf(
                1519695902,
                38305729,
            )
            val _len = 4 - TextUtils.getCapsMode("", 0, 0)
            val _result = arrayOfNulls<Any?>(1)
            decryptToIntArrayString(_keys, _len, _result)
            (_result[0] as String).intern()
        }
        val value: String = run {
            val _keys = intArrayOf()
            val _len = SystemClock.elapsedRealtimeNanos().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 24
            val _result = arrayOfNulls<Any?>(1)
            decryptToIntArrayString(_keys, _len, _result)
            (_result[0] as String).intern()
        }
        val tags: Set<Any> = SetFactory.create(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<Any>
        val animation = ContainerAnimation(
            Defaults.dragListener,
            -1,
            -1,
        )
        val limits = EmptyEntries.set
        val comment: String = run {
            val _keys = intArrayOf()
            val _len = 62 - SystemClock.currentThreadTimeMillis().let { if (it < -1L) -1 else if (it == -1L) 0 else 1 }
            val _result = arrayOfNulls<Any?>(1)
            decryptToIntArrayString(_keys, _len, _result)
            (_result[0] as String).intern()
        }
        val container = ScrollContainer(name, value, tags, animation, limits, comment)
        // Steps flowCounterMod by the amount that keeps the parity check in invoke on its
        // returning path.
        val tick = flowCounter + 45
        flowCounterMod = tick % 128
        return container
    }
}
