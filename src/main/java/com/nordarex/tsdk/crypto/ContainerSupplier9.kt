/*
 * Supplies a ContainerDescriptor built from three decoded strings, an entry set from
 * SetProvider.dispatch, a Dependency of kind DEFAULT with value 6, and ContainerType.STANDARD.
 * createContainer drives decode three times. decode maps the shared decodedChars table through
 * methods found by reflection and cached in ReflectionCache.methodCache, then reshapes a slice of
 * the result. decodeName builds the names those lookups need from encodedBytes. cursorA, cursorB,
 * flagA and flagB are shared mutable counters that every method updates, so the outcome of each
 * call depends on the calls made before it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing () -> ContainerDescriptor lets callers use the object itself as a zero-argument
 * supplier, and invoke reaches its result through createContainer.
 */
internal object ContainerSupplier9 : () -> ContainerDescriptor {
    /**
     * Read only by decodeName; when it is null, decodeName moves its start position and starting
     * value instead.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()
    private var seed: Int = 89
    /**
     * The table decode reads; decode writes mapped characters into a new array, so it never
     * changes this table itself.
     */
    private var decodedChars: CharArray = CharArray(0)
    /**
     * These counters are always stored modulo 128, so they stay in 0..127.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var flagA = 0
    private var flagB = 1

    init {
        cursorA = 0
        cursorB = 1
        flagA = 0
        flagB = 1
        // With flagA at 0 the step is 75, which is odd, so the division is skipped and flagB
        // starts at 75.
        val step = flagA + 75
        flagB = step % 128
        if (step % 2 == 0) {
            val zero = 0
            1 / zero
        }
    }

    /**
     * Decodes a string from the shared character table: maps every table entry through a
     * reflectively resolved method, takes [y] (offset, length, subtrahend, rotation) as the slice,
     * optionally chains it with [res0], rotates, reverses when [x] is set and shifts each char.
     */
    @JvmStatic
    private fun decode(x: Boolean, y: IntArray, res0: String?, out0: Array<Any?>) {
        var data: ByteArray? = null
        if (res0 != null) {
            val step = cursorB + 99
            cursorA = step % 128
            // The bytes of res0 pick, position by position, which of two chaining methods handles
            // each character.
            data = (res0 as java.lang.String).getBytes("")
        }
        val hdr = NonceHolder()
        // y must hold at least four entries, because indices 0 to 3 are read.
        val partCount = y[0]
        val partLen = y[1]
        val stride = y[2]
        val mask = y[3]
        val source = decodedChars
        val mappedChars = CharArray(source.size)
        val mapStep = cursorB + 11
        cursorA = mapStep % 128
        // The one-argument mapping method is resolved on the first character and cached under
        // 436394827, so later characters and later calls reuse it.
        for (i in source.indices) {
            val c = source[i]
            val mapped: Char
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[436394827]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 51,
                        ((android.os.Process.myTid() shr 22) + 15254).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 424
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0x13, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[436394827] = method
                }
                mapped = (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            mappedChars[i] = mapped
        }
        var partition = CharArray(partLen)
        // This needs partCount + partLen to be no larger than the table size; otherwise arraycopy
        // throws.
        System.arraycopy(mappedChars, partCount, partition, 0, partLen)
        data?.let {
            val part = CharArray(partLen)
            hdr.nonce = 0
            var b = '\u0000'
            while (hdr.nonce < partLen) {
                // A byte equal to 1 selects the method cached under 927710185, and any other value
                // selects the one under 2014389375; data needs at least partLen bytes.
                if (it[hdr.nonce].toInt() == 1) {
                    val current = partition[hdr.nonce]
                    val chained: Char
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass(
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 33,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                (android.os.Process.myPid() shr 22) + 1194
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x12, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        chained = (method as Method).invoke(null, current.code, b.code) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    part[hdr.nonce] = chained
                } else {
                    val current = partition[hdr.nonce]
                    val chained: Char
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 69,
                                (32226 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                934 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        chained = (method as Method).invoke(null, current.code, b.code) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    part[hdr.nonce] = chained
                }
                b = part[hdr.nonce]
                // The resolved method advances hdr.nonce
                try {
                    // The same NonceHolder is passed as both arguments, so the invoked method
                    // reads and advances the loop index held in hdr.
                    val cache = ReflectionCache.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        val classKey = (ViewConfiguration.getEdgeSlop() shr 16) + 51
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = (ReflectionCache.loadClass(
                            classKey,
                            (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                            41 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, hdr, hdr)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            partition = part
        }
        // Rotates the slice left by mask: with partLen 5, mask 2 and slice "abcde", pivot is 3,
        // "ab" moves to positions 3 and 4, and "cde" moves to the front, which gives "cdeab". mask
        // must not exceed partLen.
        if (mask > 0) {
            val rot = CharArray(partLen)
            System.arraycopy(partition, 0, rot, 0, partLen)
            val pivot = partLen - mask
            System.arraycopy(rot, 0, partition, pivot, mask)
            System.arraycopy(rot, mask, partition, 0, pivot)
        }
        // The reversal runs after the rotation, so the two steps compose in this order.
        if (x) {
            val rev = CharArray(partLen)
            hdr.nonce = 0
            while (hdr.nonce < partLen) {
                rev[hdr.nonce] = partition[partLen - hdr.nonce - 1]
                hdr.nonce++
            }
            partition = rev
        }
        // Subtracts y[2] from each character code, for example 'd' (100) minus 3 gives 'a'. A
        // negative difference wraps around when it is converted to Char.
        if (stride > 0) {
            val strideStep = cursorB + 93
            cursorA = strideStep % 128
            hdr.nonce = 0
            while (hdr.nonce < partLen) {
                val loopStep = cursorB + 95
                cursorA = loopStep % 128
                partition[hdr.nonce] = (partition[hdr.nonce].code - y[2]).toChar()
                hdr.nonce++
            }
        }
        // The result goes back through out0[0], which callers cast to String.
        out0[0] = String(partition)
    }

    /**
     * From the starting flagB of 75, the step is 174, which is even, so flagA becomes 46. Then 46
     * + 7 = 53 is odd, so flagB becomes 53 and the container is returned. Any other parity throws
     * NullPointerException after a container has been built.
     */
    override fun invoke(): ContainerDescriptor {
        val step = flagB + 99
        flagA = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val next = flagA + 7
            flagB = next % 128
            if (next % 2 != 0) {
                return container
            }
            throw NullPointerException()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ContainerDescriptor {
        val firstOut = arrayOfNulls<Any>(1)
        decode(false, intArrayOf(), "", firstOut)
        // intern makes equal decoded strings share one instance.
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decode(
            true, intArrayOf(),
            "",
            secondOut
        )
        val second = (secondOut[0] as String).intern()
        val entries = loadEntries<Any?>()
        val dependency = Dependency(DependencyKind.DEFAULT, 6)
        val type = ContainerType.STANDARD
        val thirdOut = arrayOfNulls<Any>(1)
        // Passing null for res0 skips the chaining stage, so only the slice, rotation, reversal
        // and shift apply.
        decode(true, intArrayOf(), null, thirdOut)
        val third = (thirdOut[0] as String).intern()

        val container = ContainerDescriptor(
            first,
            second,
            entries,
            dependency,
            type,
            third
        )
        // The container is returned only when flagB + 119 is even; otherwise a
        // NullPointerException is thrown, although the container was built.
        val step = flagB + 119
        flagA = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /** Builds a short string from the encoded byte table as running sums of its bytes. */
    @JvmStatic
    private fun decodeName(s1: Short, s2: Short, s3: Short, output: Array<Any?>) {
        // The output length is 1 - 3 * s1. For s1 of 0, as in every shown call, the loop stores
        // the starting value 122 - 3 * s3 and returns before it reads the table.
        var readPos = 4 - s2 * 2
        val length = 1 - s1 * 3
        val source = encodedBytes
        var value = 122 - s3 * 3
        val decodedBytes = ByteArray(length)
        val last = length - 1
        var c = 0
        // A null table moves readPos forward and adds last to the starting value. The table itself
        // is read only when more than one byte is produced.
        if (source == null) {
            readPos++
            value = last + value
        }
        while (true) {
            decodedBytes[c] = value.toByte()
            if (c == last) {
                // ISO_8859_1 maps each byte to the character with the same unsigned value, from 0
                // to 255.
                output[0] = String(decodedBytes, Charsets.ISO_8859_1)
                return
            }
            val next = source!![readPos]
            c++
            readPos++
            value = next + value
        }
    }

    /**
     * Type erasure means only the cast to Set is checked at run time; the element type T is not.
     * The current time is passed truncated to an Int.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> loadEntries(): Set<T> {
        return SetProvider.dispatch(
            arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<T>
    }
}
