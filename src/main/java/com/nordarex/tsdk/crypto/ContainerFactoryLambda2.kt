/*
 * Supplies a ScrollContainer through a no-argument function object, with one shared INSTANCE built
 * in the companion init. buildContainer decodes three strings with decode, takes a Set<String>
 * from SetProvider.dispatch, and passes these with a default ScrollAnimation and ContainerKind to
 * the ScrollContainer constructor. decode first maps the grid through a method found by
 * reflection, then reverses a pairwise grid substitution, then XORs each character with 0x359a.
 * Reflected methods are cached in ReflectionCache.methods under fixed int keys, so each lookup
 * runs only until its key is filled. The counter and parity fields are shared by every method here
 * and are advanced modulo 128 on each call, steering several branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class ContainerFactoryLambda2 internal constructor() : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    companion object {
        /**
         * Byte deltas that decodeMethodName subtracts between output bytes; filled by
         * initMethodNameTable.
         */
        private var methodNameTable: ByteArray? = null
        /**
         * Only its low three bits are used, as the first argument when naming the pair method; 249
         * and 7 gives 1.
         */
        private var methodNameSeed = 0
        /**
         * Passed through the reflected character-mapping method to produce gridWidth, the column
         * count used for every row and column index.
         */
        private var encodedGridWidth = '\u0000'
        /**
         * When non-null it is mapped character by character into a fresh array before use; when
         * null, grid stays null.
         */
        private var encodedGrid: CharArray? = null
        /**
         * These four fields are kept in 0..127 by the % 128 updates, and the parity of each
         * intermediate sum picks a branch.
         */
        private var decodeCounter = 0
        private var decodeParity = 1
        private var stateCounter = 0
        private var stateParity = 1

        @JvmField
        val INSTANCE: ContainerFactoryLambda2

        /**
         * initMethodNameTable and initGrid must run before INSTANCE is created, because decode and
         * decodeMethodName read the state they set.
         */
        init {
            initMethodNameTable()
            initGrid()
            INSTANCE = ContainerFactoryLambda2()
            val step = stateCounter + 67
            stateParity = step % 128
            if (step % 2 == 0) {
                val quotient = 59 / 0
            }
        }

        // Decodes a string that was encrypted pairwise with a character grid, then XOR-masked.
        private fun decode(key: Byte, encoded: String?, length: Int, out: Array<Any?>) {
            val counter = decodeCounter + 101
            decodeParity = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            // source is null when encoded is null; it is dereferenced only for an odd trailing
            // character or inside the pair loop, so a null input fails with NullPointerException
            // once length is 1 or more.
            val source = encoded?.toCharArray()
            val mappings = CharMappings()
            var grid = encodedGrid
            try {
                if (grid != null) {
                    val step = decodeParity + 123
                    decodeCounter = step % 128
                    val size = grid.size
                    val decoded = CharArray(size)
                    var index = if (step % 2 != 0) 1 else 0
                    while (index < size) {
                        val methods = ReflectionCache.methods
                        // Checked on every loop pass, but the reflective lookup below runs only
                        // while the cache has no entry for this key.
                        var method = methods.get(-2089971396)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            // With complexToFloat(0) equal to 0 and getMode(0) equal to 0, the
                            // first two arguments are 38 and 58892; the third is 2037 whenever the
                            // repeat timeout is below 65536.
                            val type = ReflectionCache.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 38,
                                (View.MeasureSpec.getMode(0) + 58892).toChar(),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2037
                            ) as Class<*>
                            val first: Byte = 2
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(first.toShort(), second.toShort(), second.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods.put(-2089971396, method)
                        }
                        // Invoked as a static method with the grid character's code as an Int; its
                        // Char result becomes the working grid entry.
                        decoded[index] = (method as Method).invoke(null, grid[index].code) as Char
                        index++
                        val next = decodeCounter + 53
                        decodeParity = next % 128
                    }
                    grid = decoded
                }

                val gridWidth: Int
                val methods = ReflectionCache.methods
                // Same cache key as the grid loop, so if that loop ran, this reuses the Method
                // already stored instead of loading it again.
                var widthMethod = methods.get(-2089971396)
                if (widthMethod == null) {
                    // indexOf returns -1 when the character is not found, so the length argument
                    // is 38, and with a non-negative thread time and a pid below 4194304 this
                    // resolves the same class as the grid loop.
                    val classNameLength = 37 - TextUtils.indexOf("", '0', 0, 0)
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val type = ReflectionCache.loadClass(
                        classNameLength,
                        ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 58891).toChar(),
                        2037 - (android.os.Process.myPid() shr 22)
                    ) as Class<*>
                    val first: Byte = 2
                    val second = (first - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toShort(), second.toShort(), second.toShort(), name)
                    widthMethod = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods.put(-2089971396, widthMethod)
                }
                // gridWidth is the row length: a character at row r and column c sits at grid
                // index r * gridWidth + c.
                gridWidth = ((widthMethod as Method).invoke(null, encodedGridWidth.code) as Char).code

                val result = CharArray(length)
                val pairEnd: Int
                // An even length is covered entirely by pairs; for length 5, pairEnd is 4 and only
                // result[4] takes the key-shift path.
                if (length % 2 == 0) {
                    pairEnd = length
                } else {
                    // An odd trailing character is only shifted by the key
                    pairEnd = length - 1
                    result[pairEnd] = (source!![pairEnd].code - key).toChar()
                }
                // At least two characters are needed to form a pair; for length 0 or 1 the loop is
                // skipped and only the XOR step runs.
                if (pairEnd > 1) {
                    val step = decodeParity + 91
                    decodeCounter = step % 128
                    if (step % 2 == 0) {
                        mappings.pos = 0
                    } else {
                        mappings.pos = 1
                    }
                    while (true) {
                        val pos = mappings.pos
                        if (pos >= pairEnd) {
                            break
                        }
                        val charA = source!![pos]
                        mappings.charA = charA
                        val charB = source[pos + 1]
                        mappings.charB = charB
                        // Identical characters in a pair are not looked up in the grid; each is
                        // only shifted down by key.
                        if (charA == charB) {
                            result[pos] = (charA.code - key).toChar()
                            result[pos + 1] = (charB.code - key).toChar()
                        } else {
                            // Called with the shared mappings object and gridWidth in fixed
                            // positions; the code after it reads r1, c1, r2 and c2 from mappings,
                            // so this call is what fills them, and its Int result is compared with
                            // c2.
                            var pairMethod = methods.get(-2029485309)
                            if (pairMethod == null) {
                                val type = ReflectionCache.loadClass(
                                    48 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2728
                                ) as Class<*>
                                val first = (methodNameSeed and 7).toByte()
                                val second = (first - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(first.toShort(), second.toShort(), second.toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                pairMethod = type.getMethod(name[0] as String, *parameterTypes)
                                methods.put(-2029485309, pairMethod)
                            }
                            val pairResult = (pairMethod as Method).invoke(
                                null,
                                mappings, mappings, gridWidth,
                                mappings, mappings, gridWidth,
                                mappings, mappings, gridWidth,
                                mappings, mappings, gridWidth,
                                mappings
                            ) as Int
                            val c2 = mappings.c2
                            // A result equal to c2 selects the branch where indexMethod computes
                            // the first character's grid index.
                            if (pairResult == c2) {
                                var indexMethod = methods.get(1124461150)
                                if (indexMethod == null) {
                                    val classNameLength = 53 - View.MeasureSpec.getMode(0)
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val type = ReflectionCache.loadClass(
                                        classNameLength,
                                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                                        1053 - (KeyEvent.getMaxKeyCode() shr 16)
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(first.toShort(), second.toShort(), second.toShort(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    indexMethod = type.getMethod(name[0] as String, *parameterTypes)
                                    methods.put(1124461150, indexMethod)
                                }
                                // Any changes this call makes to mappings are seen by the next
                                // line, which reads r2 and c2 after it to compute the second
                                // index.
                                val firstIndex = (indexMethod as Method).invoke(
                                    null,
                                    mappings, mappings, gridWidth, gridWidth,
                                    mappings, mappings, gridWidth, gridWidth,
                                    mappings, gridWidth, mappings
                                ) as Int
                                val secondIndex = mappings.r2 * gridWidth + mappings.c2
                                val current = mappings.pos
                                result[current] = grid!![firstIndex]
                                result[current + 1] = grid[secondIndex]
                            } else {
                                val r1 = mappings.r1
                                val r2 = mappings.r2
                                if (r1 == r2) {
                                    // Same row: step both columns back by one
                                    val next = decodeCounter + 71
                                    decodeParity = next % 128
                                    // Adding gridWidth before the modulo keeps the column
                                    // non-negative; with gridWidth 5, column 0 wraps to 4 and
                                    // column 3 becomes 2.
                                    mappings.c1 = (mappings.c1 + gridWidth - 1) % gridWidth
                                    val newC1 = mappings.c1
                                    // c2 was read before the branch and mappings.c2 has not
                                    // changed since, so both hold the same old column.
                                    mappings.c2 = (c2 + gridWidth - 1) % gridWidth
                                    val newC2 = mappings.c2
                                    val current = mappings.pos
                                    result[current] = grid!![r1 * gridWidth + newC1]
                                    result[current + 1] = grid[r2 * gridWidth + newC2]
                                } else {
                                    // Rectangle: swap the columns of the two characters
                                    val secondIndex = r2 * gridWidth + mappings.c1
                                    val current = mappings.pos
                                    // Example with gridWidth 5, r1 0, c1 1, r2 2, c2 3: the first
                                    // output is grid[3] and the second is grid[11].
                                    result[current] = grid!![r1 * gridWidth + c2]
                                    result[current + 1] = grid[secondIndex]
                                }
                            }
                        }
                        // Each pass consumes exactly two source characters, so pos stays below
                        // pairEnd only while a full pair remains.
                        mappings.pos += 2
                    }
                }
                val step = decodeCounter + 61
                decodeParity = step % 128
                // The XOR covers the whole length, including an odd trailing character that
                // skipped the pair loop.
                for (index in 0 until length) {
                    result[index] = (result[index].code xor 0x359a).toChar()
                }
                out[0] = String(result)
            } catch (error: Throwable) {
                // Exceptions from Method.invoke arrive wrapped in InvocationTargetException, so
                // the cause is rethrown to expose the underlying exception; errors without a cause
                // are rethrown unchanged.
                val cause = error.cause
                if (cause != null) {
                    throw cause
                }
                throw error
            }
        }

        /**
         * Sets the state that decode reads; it must run before any decode call, which the
         * companion init ensures.
         */
        internal fun initGrid() {
            encodedGridWidth = '\u59cc'
            encodedGrid = charArrayOf()
        }

        /**
         * Builds a byte array of size 1 - third * 4; the first byte is first * 2 + 112, and each
         * later byte subtracts the next table entry, starting at index 3 - second * 2 plus one.
         */
        private fun decodeMethodName(first: Short, second: Short, third: Short, out: Array<Any?>) {
            val table = methodNameTable
            val size = 1 - third * 4
            var value = first * 2 + 112
            var index = 3 - second * 2
            val bytes = ByteArray(size)
            var position: Int
            if (table == null) {
                value += -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                val nextPosition = position + 1
                bytes[position] = value.toByte()
                // Every call in this class passes third as 0, so size is 1 and the method returns
                // after one byte without reading the table.
                if (nextPosition == size) {
                    // This String constructor takes a high byte of 0, so each byte becomes a
                    // character between 0 and 255.
                    out[0] = java.lang.String(bytes, 0)
                    return
                }
                value += -table!![index]
                position = nextPosition
            }
        }

        /**
         * Must run before decode, because decodeMethodName reads methodNameTable and the
         * pair-method lookup reads methodNameSeed.
         */
        internal fun initMethodNameTable() {
            methodNameTable = byteArrayOf()
            methodNameSeed = 249
        }
    }

    override fun invoke(): ScrollContainer {
        // stateParity, shared with decode and buildContainer, decides which path runs; both paths
        // call buildContainer.
        val step = stateParity + 101
        stateCounter = step % 128
        if (step % 2 == 0) {
            val container = buildContainer()
            val next = stateParity + 95
            stateCounter = next % 128
            if (next % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        buildContainer()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun buildContainer(): ScrollContainer {
        // makeMeasureSpec(0, 0) is 0, so the key is 78; the length is 2 whenever the fade duration
        // is below 65536.
        val firstKey = (78 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte()
        val firstLength = 2 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstKey, "", firstLength, firstOut)
        // Each decoded string is interned, so equal values share one String instance.
        val firstValue = (firstOut[0] as String).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        // A thread time of 0 or more gives key 57; Color.green(0) is 0, so the length is 15.
        val secondKey = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 56).toByte()
        val secondLength = 15 - Color.green(0)
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondKey, "", secondLength, secondOut)
        val secondValue = (secondOut[0] as String).intern()
        // dispatch returns an untyped result that is cast to Set<String> without a check, which is
        // why the method suppresses UNCHECKED_CAST.
        val values = SetProvider.dispatch(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<String>
        val animation = ScrollAnimation(AnimationStyle.DEFAULT, -1, -1)
        val kind = ContainerKind.DEFAULT
        // The key is 79 whenever the scroll delay is below 65536; lastIndexOf on an empty text
        // returns -1, so the length is 35.
        val thirdKey = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 79).toByte()
        val thirdLength = TextUtils.lastIndexOf("", '0') + 36
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdKey, "", thirdLength, thirdOut)
        val thirdValue = (thirdOut[0] as String).intern()
        // The constructor receives, in this order, the first decoded string, the second, the set,
        // the animation, the kind and the third decoded string.
        val container = ScrollContainer(firstValue, secondValue, values, animation, kind, thirdValue)
        // Advances the shared state after the container is built; the returned container does not
        // depend on it.
        val step = stateParity + 51
        stateCounter = step % 128
        return container
    }
}
