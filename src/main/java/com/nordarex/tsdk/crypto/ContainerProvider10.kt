/*
 * Supplies a ContainerDescriptor when the object is invoked as a function, by way of
 * createContainer. That method builds type, provider and key strings with decode, takes a feature
 * set from SetProvider.dispatch, and adds fixed dependency and mode values. decode reads its
 * source back to front, looks each entry up in an alphabet translated by mapChar, and subtracts a
 * key from resolveKey. mapChar, resolveKey and advance each load a class through ClassResolver and
 * find a static method whose name comes from buildName. They cache that Method in
 * ClassResolver.methodCache under a fixed id. The init block must set the fields first, because
 * buildName reads data_bytes and decode reads the cipher fields.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object Ofus : () -> ContainerDescriptor {
    /**
     * Read by buildName, which adds its bytes one by one to step from one name byte to the next.
     */
    private var data_bytes: ByteArray? = null
    private var data_salt: Int = 0

    /**
     * cipherKey seeds resolveKey; decodeBytes puts the byte source first, and decodeChars picks
     * chars over ints when decodeBytes is false.
     */
    private var cipherKey: Int = 0
    private var alphabet: CharArray? = null
    private var decodeChars: Boolean = false
    private var decodeBytes: Boolean = false

    /**
     * Runs once on first access, so the fields are set before createContainer can reach decode.
     */
    init {
        init0()
        initDecoder()
    }

    override fun invoke(): ContainerDescriptor {
        val container = createContainer()
        return container
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ContainerDescriptor {
        val type = decode(null, "", null, (ViewConfiguration.getJumpTapTimeout() shr 16) + 127).intern()
        val provider = decode(null, "", null, 127 - Color.blue(0)).intern()
        // The cast to Set<String> is unchecked, so a non-String element only fails where it is
        // read.
        val features = SetProvider.dispatch(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val deps = Dependencies(DependencyScope.PRIMARY, 2)
        val mode = ContainerMode.DEFAULT
        val key = decode(null, "", null, 126 - TextUtils.indexOf("", '0', 0)).intern()
        return ContainerDescriptor(type, provider, features, deps, mode, key)
    }

    private fun init0() {
        data_bytes = byteArrayOf()
        data_salt = 18
    }

    private fun initDecoder() {
        decodeChars = true
        decodeBytes = true
        cipherKey = 1517327347
        alphabet = charArrayOf()
    }

    /**
     * Decodes a string from one of three sources (bytes, ints or chars), read back to front,
     * through the remapped alphabet shifted by [offset] and a resolved key.
     */
    private fun decode(chars: String?, bytes: String?, ints: IntArray?, offset: Int): String {
        val byteSource = bytes?.toByteArray(charset("ISO-8859-1"))
        val charSource = chars?.toCharArray()
        val state = CipherState()
        // Each entry goes through mapChar into a fresh array, so the stored alphabet stays
        // unchanged and the reflective call runs once per entry on every decode.
        var table = alphabet
        if (table != null) {
            val mapped = CharArray(table.size)
            for (i in table.indices) {
                mapped[i] = mapChar(table[i])
            }
            table = mapped
        }
        val key = resolveKey(cipherKey)
        if (decodeBytes) {
            state.length = byteSource!!.size
            val out = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                // Position i reads source entry length-1-i, so the text comes out reversed; with
                // length 3, out[0] reads index 2. The byte plus offset indexes the mapped table,
                // then the key is subtracted.
                out[state.index] = table!![byteSource[state.length - 1 - state.index] + offset] - key
                // The loop has no increment of its own, so it ends only if advance raises
                // state.index.
                advance(
                    state,
                    33 - View.resolveSize(0, 0),
                    ((Process.myTid() shr 22) + 60900).toChar(),
                    KeyEvent.keyCodeFromString("") + 1228
                )
            }
            return String(out)
        }
        // Reached only when decodeBytes is false; this path steps its own index, copies it into
        // state.index each round and subtracts offset instead of adding it.
        if (!decodeChars) {
            state.length = ints!!.size
            val out = CharArray(state.length)
            var index = 0
            while (true) {
                state.index = index
                if (index >= state.length) break
                out[index] = table!![ints[state.length - 1 - index] - offset] - key
                index++
            }
            return String(out)
        }
        state.length = charSource!!.size
        val out = CharArray(state.length)
        state.index = 0
        while (state.index < state.length) {
            out[state.index] = table!![charSource[state.length - 1 - state.index].code - offset] - key
            advance(
                state,
                33 - View.combineMeasuredStates(0, 0),
                (60900 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                AndroidCharacter.getMirror('0').code + 1180
            )
        }
        return String(out)
    }

    private fun mapChar(value: Char): Char {
        try {
            val cache = ClassResolver.methodCache
            // The Method is found once, stored under this id and reused on later calls.
            var method = cache[437526885]
            if (method == null) {
                val owner = ClassResolver.loadClass(
                    51 - View.getDefaultSize(0, 0),
                    (15254 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 424
                ) as Class<*>
                method = owner.getMethod(buildName(0, 0, 0), Int::class.javaPrimitiveType)
                cache[437526885] = method
            }
            // Called as a static method with the char code; a non-Char result makes the cast
            // throw.
            return (method as Method).invoke(null, value.code) as Char
        } catch (e: Throwable) {
            // Unwraps an InvocationTargetException so callers see the helper's own exception;
            // other failures are rethrown as they are.
            throw e.cause ?: e
        }
    }

    private fun resolveKey(seed: Int): Int {
        try {
            val cache = ClassResolver.methodCache
            var method = cache[-1505531103]
            if (method == null) {
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                // Maps the timeout to -1, 0 or 1, so the last loadClass argument is 1154, 1153 or
                // 1152.
                val timeoutSign = if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
                val owner = ClassResolver.loadClass(
                    42 - TextUtils.getTrimmedLength(""),
                    (-1 - Process.getGidForName("")).toChar(),
                    1153 - timeoutSign
                ) as Class<*>
                method = owner.getMethod(buildName(0, 3, 0), Int::class.javaPrimitiveType)
                cache[-1505531103] = method
            }
            return (method as Method).invoke(null, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Moves the cipher state on to the next position through the resolved helper.
    private fun advance(state: CipherState, classId: Int, classKey: Char, classSize: Int) {
        try {
            val cache = ClassResolver.methodCache
            var method = cache[1644889849]
            if (method == null) {
                val owner = ClassResolver.loadClass(classId, classKey, classSize) as Class<*>
                // The helper takes two Object parameters, and both receive the same state object.
                method = owner.getMethod(buildName(0, 1, 0), Any::class.java, Any::class.java)
                cache[1644889849] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a member name byte by byte from a start value and the running sums of data_bytes.
    private fun buildName(count: Int, start: Int, position: Int): String {
        // For position 0 the index starts at 3 and is raised before each read, so the first byte
        // added is source[4].
        var index = 3 - position * 4
        // A count of 0 gives a one-byte name of start + 103, and the loop returns before source is
        // read.
        val length = count * 3 + 1
        var value = start + 103
        val source = data_bytes
        val out = ByteArray(length)
        // With no source, the first byte is raised by the name length.
        if (source == null) {
            value += length
        }
        var i = 0
        while (true) {
            out[i] = value.toByte()
            i++
            if (i == length) {
                // ISO-8859-1 maps each byte to the char of the same unsigned value, so the name
                // bytes pass into the String unchanged.
                return String(out, Charsets.ISO_8859_1)
            }
            index++
            value += source!![index]
        }
    }
}
