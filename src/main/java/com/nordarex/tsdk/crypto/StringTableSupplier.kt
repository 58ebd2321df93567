/*
 * Supplies a ContainerConfig through invoke(), built from three strings produced by decrypt plus a
 * token set, fixed options and a default scope. decrypt maps each key element through the
 * character table tbl, subtracts a value derived from seed, and writes characters back to front.
 * The helper methods decrypt calls are found by reflection, named by decodeString over CIPHER, and
 * cached in ReflectCache.methodCache under fixed int keys. init must run hydrateCipher and setUp
 * before any decrypt call, since they set CIPHER, tbl, seed and the dirty and armed flags that
 * choose decrypt's branch.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements () -> ContainerConfig, so callers get the config by invoking the object itself, and
 * every caller shares its mutable fields.
 */
internal object StringTableSupplier : () -> ContainerConfig {

    /**
     * Byte source read by decodeString; a null value takes an extra start adjustment there, while
     * the empty array set in hydrateCipher is non-null.
     */
    private var CIPHER: ByteArray? = null
    private var CIPHER_SEED = 0

    // Obfuscation counters read by the parity checks below.
    private var acc = 0
    private var pc = 1
    private var blkLen = 0
    /**
     * Starting at 1, this gives blkLen = (1 + 31) % 128 = 32 in init, so the first invoke sets ver
     * to (32 + 77) % 128 = 109.
     */
    private var ver = 1

    /**
     * Character table indexed by decrypt; each entry is first passed through a reflectively found
     * Char-returning method before use.
     */
    private var tbl: CharArray? = null
    /**
     * Passed to a reflectively found method whose Int result is subtracted from every output
     * character.
     */
    private var seed = 0
    /**
     * With dirty true, decrypt reads the key bytes; with dirty false and armed false, it reads
     * mainKey; otherwise it reads tableStr.
     */
    private var dirty = false
    private var armed = false

    /**
     * hydrateCipher runs first so CIPHER is set before anything can reach decodeString; the
     * counters are reset before setUp and blkLen is derived last.
     */
    init {
        hydrateCipher()
        acc = 0
        pc = 1
        blkLen = 0
        ver = 1
        setUp()
        blkLen = (ver + 31) % 128
    }

    /**
     * Sets dirty and armed both true, so decrypt takes its key-bytes branch.
     */
    private fun setUp() {
        armed = true
        dirty = true
        seed = 1517327162
        tbl = CharArray(0)
    }

    private fun hydrateCipher() {
        CIPHER = ByteArray(0)
        CIPHER_SEED = 106
    }

    // Decodes a string through the character table and stores it in out[0].
    private fun decrypt(
        tableStr: String?,
        keys: String?,
        mainKey: IntArray?,
        offset: Int,
        out: Array<Any?>
    ) {
        // Stays null when keys is null; the dirty branch dereferences it with !!, so callers must
        // pass keys whenever dirty is set.
        var keyBytes: ByteArray? = null
        if (keys != null) {
            acc = (pc + 19) % 128
            keyBytes = keys.toByteArray(charset(""))
        }
        val original = tableStr?.toCharArray()
        // Carries index and length for the output loops and is handed to the reflective step
        // method.
        val cursor = DecodeCursor()
        var table = tbl
        // Re-maps each table entry through the cached method; the result replaces only the local
        // table, leaving tbl unchanged.
        if (table != null) {
            pc = (acc + 93) % 128
            val length = table.size
            val decoded = CharArray(length)
            for (i in 0 until length) {
                val ch = table[i]
                val charValue = try {
                    @Suppress("UNCHECKED_CAST")
                    val methodCache = ReflectCache.methodCache as MutableMap<Int, Any?>
                    // On a cache miss the class is loaded from three computed arguments, the
                    // method name comes from decodeString, and the Method is stored under the same
                    // key so later calls skip the lookup.
                    var method = methodCache[437526885]
                    if (method == null) {
                        val capsMode = TextUtils.getCapsMode("", 0, 0) + 51
                        val key = (15254 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectCache.loadClass(
                            capsMode,
                            key,
                            425 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 3, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[437526885] = method
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so the helper's own exception propagates
                    // instead of InvocationTargetException.
                    throw e.cause ?: e
                }
                decoded[i] = charValue
            }
            table = decoded
        }

        val theSeed = seed
        // Computed once per call and subtracted from every decoded character in whichever branch
        // runs.
        val intValue = try {
            @Suppress("UNCHECKED_CAST")
            val methodCache = ReflectCache.methodCache as MutableMap<Int, Any?>
            var method = methodCache[-1505531103]
            if (method == null) {
                val cls = ReflectCache.loadClass(
                    Gravity.getAbsoluteGravity(0, 0) + 42,
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1152
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeString(0, 0, 0, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methodCache[-1505531103] = method
            }
            (method as Method).invoke(null, theSeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (dirty) {
            acc = (pc + 53) % 128
            val bytes = keyBytes!!
            cursor.length = bytes.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val position = cursor.index
                var last = cursor.length
                if (position >= last) {
                    out[0] = String(decoded)
                    return
                }
                last--
                decoded[position] = (table!![bytes[last - position] + offset].code - intValue).toChar()
                // Nothing else in this loop changes cursor.index, so the loop ends only once the
                // invoked method has advanced it to cursor.length.
                try {
                    @Suppress("UNCHECKED_CAST")
                    val methodCache = ReflectCache.methodCache as MutableMap<Int, Any?>
                    var method = methodCache[1644889849]
                    if (method == null) {
                        val keyCode = KeyEvent.keyCodeFromString("") + 33
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = ReflectCache.loadClass(
                            keyCode,
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 60899).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1228
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 2, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[1644889849] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        if (!armed) {
            val ints = mainKey!!
            cursor.length = ints.size
            val decoded = CharArray(cursor.length)
            var position = 0
            while (true) {
                // Unlike the other branches, this loop advances position itself and subtracts
                // offset from each key value instead of adding it.
                cursor.index = position
                position = cursor.index
                var last = cursor.length
                if (position >= last) {
                    break
                }
                last--
                decoded[position] = (table!![ints[last - position] - offset].code - intValue).toChar()
                position++
            }
            out[0] = String(decoded)
            return
        }

        // original is null when tableStr is null, so this branch requires a tableStr argument.
        val chars = original!!
        cursor.length = chars.size
        val decoded = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val position = cursor.index
            var last = cursor.length
            if (position >= last) {
                out[0] = String(decoded)
                return
            }
            pc = (acc + 31) % 128
            last--
            decoded[position] = (table!![chars[last - position].code - offset].code - intValue).toChar()
            try {
                @Suppress("UNCHECKED_CAST")
                val methodCache = ReflectCache.methodCache as MutableMap<Int, Any?>
                var method = methodCache[1644889849]
                if (method == null) {
                    val keyCode = 33 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val cls = ReflectCache.loadClass(
                        keyCode,
                        (60901 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                        1228 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 2, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[1644889849] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a byte string from the cipher bytes and stores it in out[0].
    private fun decodeString(
        length: Short,
        offset: Int,
        delta: Int,
        out: Array<Any?>
    ) {
        // state starts at 106 - delta and each later byte subtracts the next cipher byte from it,
        // while remain is the cipher read index, starting at 4 - 3 * offset.
        var state = 106 - delta
        var remain = 4 - offset * 3
        // With length 0, size is 1, so the loop stores only the starting state and returns before
        // reading cipher; every call shown here passes length 0.
        val size = length * 4 + 1
        val cipher = CIPHER
        val result = ByteArray(size)
        var index = 0
        // Applies only to a null CIPHER: moves the read index forward by one and lowers state by
        // size.
        if (cipher == null) {
            remain = remain + 1
            state = -size + state
        }
        while (true) {
            val next = index + 1
            result[index] = state.toByte()
            if (next == size) {
                // ISO-8859-1 maps each byte to the char with the same code, so the string has
                // exactly size characters.
                out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                return
            }
            val key = cipher!![remain]
            remain = remain + 1
            index = next
            state = -key + state
        }
    }

    /**
     * Traced from init, the first call sets ver to 109; createBinding's check is 124, which is
     * even, and then check here is 112, also even, so the container is returned.
     */
    override fun invoke(): ContainerConfig {
        ver = (blkLen + 77) % 128
        val container = createBinding()
        val check = ver + 3
        blkLen = check % 128
        if (check % 2 == 0) {
            return container
        }
        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
        val trap = 21 / 0
        return container
    }

    /**
     * Decrypts three strings with different offsets and interns each, so equal values share one
     * instance.
     */
    fun createBinding(): ContainerConfig {
        val first = arrayOfNulls<Any>(1)
        decrypt(null, "", null, 127 - (ViewConfiguration.getScrollBarSize() shr 8), first)
        val applicationName = (first[0] as String).intern()

        val second = arrayOfNulls<Any>(1)
        decrypt(null, "", null, ExpandableListView.getPackedPositionGroup(0L) + 127, second)
        val applicationIdentifier = (second[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val tokens = SetFactory.dispatch(
            arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val options = BindingOptions(OptionKind.DEFAULT, 0, 253)
        val scope = BindingScope.DEFAULT

        val third = arrayOfNulls<Any>(1)
        decrypt(null, "", null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, third)
        val processName = (third[0] as String).intern()

        val container = ContainerConfig(applicationName, applicationIdentifier, tokens, options, scope, processName)
        // Uses ver as last set by invoke; if this is called directly before any invoke, ver is
        // still 1 and check is 16, which is even.
        val check = ver + 15
        blkLen = check % 128
        if (check % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }
}
