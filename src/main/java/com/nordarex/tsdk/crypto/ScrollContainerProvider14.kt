/*
 * Lazily supplies a ScrollContainer through a shared zero-argument function object that the
 * companion's static initializer creates. invoke delegates to getScrollContainer, which decodes
 * three names with decodeString, interns them, and combines them with a set from WidthHelper, a
 * DependencyInfo and ContainerDefaults.mode. decodeString rebuilds text from the shared charTable
 * by mapping characters through reflected methods, then slicing, chaining, rotating, reversing and
 * shifting. decodeKeyed produces the method names those reflected lookups need. The companion's
 * integer counters are advanced mod 128 throughout, and their parity picks branches in invoke,
 * getScrollContainer and the later decodeString stages.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements Function0, so the shared instance can be passed
 * wherever a supplier of ScrollContainer is expected.
 */
internal class ScrollContainerProvider14 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
    companion object {
        /**
         * Supplies the increments that decodeKeyed adds byte by byte; reading begins at index
         * position + 5.
         */
        private var keyBytes: ByteArray? = ByteArray(0)
        private var keySeed: Int = 61
        /**
         * Table that decodeString slices from; when it is null, the per-character mapping step is
         * skipped.
         */
        private var charTable: CharArray? = null
        /**
         * toggleState and cursorState are mod-128 counters that decodeString writes in
         * alternation; their parity changes output only in the reverse and offset stages.
         */
        private var toggleState: Int = 0
        private var cursorState: Int = 1
        /**
         * seedIndex and seedNext feed each other: invoke derives seedIndex from seedNext, and
         * getScrollContainer derives seedNext from seedIndex, each as (x + constant) % 128.
         */
        private var seedIndex: Int = 0
        private var seedNext: Int = 1

        @JvmField
        val instance: ScrollContainerProvider14

        @JvmStatic
        private fun initCharTable() {
            charTable = CharArray(0)
        }

        init {
            initCharTable()
            instance = ScrollContainerProvider14()
            // With seedIndex still 0, this sets seedNext to (0 + 21) % 128 = 21 before any invoke
            // call.
            seedNext = (seedIndex + 21) % 128
        }

        @JvmStatic
        private fun decodeString(isReversed: Boolean, keyIntSequence: IntArray, literal: String?, outResult: Array<Any?>) {
            val cursorData = literal?.toByteArray(charset(""))
            val cursorHolder = CursorHolder()

            // keyIntSequence is read as [start, count, shift, rotation]; start + count must fit
            // within the table, and count sizes every working array below.
            val startIndex = keyIntSequence[0]
            val indexCount = keyIntSequence[1]
            val offsetValue = keyIntSequence[2]
            val rotateAmount = keyIntSequence[3]

            var currentTable = charTable
            if (currentTable != null) {
                val tableSize = currentTable.size
                // Builds a new mapped array, so charTable itself stays unchanged across calls.
                val transformedTable = CharArray(tableSize)
                for (index in 0 until tableSize) {
                    val character = currentTable[index]
                    val codeValue = character.code
                    // Each reflected lookup is cached by its key; failures rethrow the underlying cause
                    val invokedChar = try {
                        var method: Any? = ReflectionCache.lookupCache[436394827]
                        if (method == null) {
                            // The class comes from ReflectionCache.loadClass and the method name
                            // from decodeKeyed; both are resolved only on the first miss for this
                            // key.
                            val loadedClass = ReflectionCache.loadClass(
                                50 - ImageFormat.getBitsPerPixel(0),
                                (15253 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 425
                            ) as Class<*>
                            val nameResult = arrayOfNulls<Any?>(1)
                            decodeKeyed(19.toByte(), (-1).toByte(), 0.toShort(), nameResult)
                            method = loadedClass.getMethod(nameResult[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.lookupCache[436394827] = method
                        }
                        (method as Method).invoke(null, codeValue) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformedTable[index] = invokedChar
                }
                currentTable = transformedTable
            }

            var substringArray = CharArray(indexCount)
            System.arraycopy(currentTable, startIndex, substringArray, 0, indexCount)

            // The literal's bytes choose, per position, which of two reflected two-argument
            // methods combines the sliced character with the previous output character: byte 0x01
            // selects one, and any other value selects the other.
            if (cursorData != null) {
                val branchSeed = cursorState + 11
                toggleState = branchSeed % 128
                val tempArray = CharArray(indexCount)
                // Starts at code 0, so the first character is combined with zero.
                var previousByte: Char = 0.toChar()
                cursorHolder.index = 0
                while (true) {
                    val i = cursorHolder.index
                    if (i >= indexCount) break
                    // cursorData must hold at least count bytes, because it is indexed by the same
                    // cursor as the slice.
                    if (cursorData[i].toInt() == 0x01) {
                        val current = substringArray[i]
                        tempArray[i] = try {
                            var method: Any? = ReflectionCache.lookupCache[927710185]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val loadedClass = ReflectionCache.loadClass(
                                    34 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                                    1194 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                ) as Class<*>
                                val nameResult = arrayOfNulls<Any?>(1)
                                decodeKeyed(18.toByte(), (-1).toByte(), 0.toShort(), nameResult)
                                method = loadedClass.getMethod(
                                    nameResult[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.lookupCache[927710185] = method
                            }
                            (method as Method).invoke(null, current.code, previousByte.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val stepSeed = toggleState + 95
                        cursorState = stepSeed % 128
                    } else {
                        val current = substringArray[i]
                        tempArray[i] = try {
                            var method: Any? = ReflectionCache.lookupCache[2014389375]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val loadedClass = ReflectionCache.loadClass(
                                    70 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                    (32226 - View.getDefaultSize(0, 0)).toChar(),
                                    934 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                ) as Class<*>
                                val nameResult = arrayOfNulls<Any?>(1)
                                decodeKeyed(0.toByte(), (-1).toByte(), 0.toShort(), nameResult)
                                method = loadedClass.getMethod(
                                    nameResult[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.lookupCache[2014389375] = method
                            }
                            (method as Method).invoke(null, current.code, previousByte.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Carries this output into the next step, so each character depends on every
                    // earlier one in the slice.
                    previousByte = tempArray[cursorHolder.index]
                    // Inside the loop, cursorHolder.index is changed only by this reflected call,
                    // which receives the holder as both arguments. The loop therefore ends only
                    // after that call has moved the index to count or beyond.
                    try {
                        var method: Any? = ReflectionCache.lookupCache[625315228]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                50 - ExpandableListView.getPackedPositionChild(0L),
                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.lookupCache[625315228] = method
                        }
                        (method as Method).invoke(null, cursorHolder, cursorHolder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                substringArray = tempArray
            }

            // Rotates the slice left by rotateAmount, which must not exceed count: with count 5
            // and rotation 2, ABCDE becomes CDEAB.
            if (rotateAmount > 0) {
                val rotateSeed = toggleState + 31
                cursorState = rotateSeed % 128
                val tempArray = CharArray(indexCount)
                System.arraycopy(substringArray, 0, tempArray, 0, indexCount)
                val splitIndex = indexCount - rotateAmount
                System.arraycopy(tempArray, 0, substringArray, splitIndex, rotateAmount)
                System.arraycopy(tempArray, rotateAmount, substringArray, 0, splitIndex)
            }

            // stepSeed depends only on cursorState, which this loop does not update, so the same
            // branch is taken at every index. On the even path, position i takes slice[count - 1 -
            // i], so ABC becomes CBA.
            if (isReversed) {
                val reverseSeed = toggleState + 87
                cursorState = reverseSeed % 128
                val tempArray = CharArray(indexCount)
                var i = 0
                while (true) {
                    cursorHolder.index = i
                    i = cursorHolder.index
                    if (i >= indexCount) break
                    val stepSeed = cursorState + 49
                    toggleState = stepSeed % 128
                    if (stepSeed % 2 != 0) {
                        tempArray[i] = substringArray[indexCount ushr i ushr 1]
                        i = i shr 0
                        continue
                    }
                    tempArray[i] = substringArray[indexCount - i - 1]
                    i++
                }
                val doneSeed = cursorState + 47
                toggleState = doneSeed % 128
                substringArray = tempArray
            }

            // Subtracts keyIntSequence[2] from each character code, starting at index 1 instead of
            // 0 when offsetSeed is even; for example, a shift of 3 turns 'D' into 'A'.
            if (offsetValue > 0) {
                val offsetSeed = toggleState + 109
                cursorState = offsetSeed % 128
                var offset = if (offsetSeed % 2 == 0) 1 else 0
                while (true) {
                    cursorHolder.index = offset
                    offset = cursorHolder.index
                    if (offset >= indexCount) break
                    val stepSeed = toggleState + 87
                    cursorState = stepSeed % 128
                    substringArray[offset] = (substringArray[offset].code - keyIntSequence[2]).toChar()
                    offset++
                }
            }

            // Callers pass a one-slot array and read the decoded string back from slot 0.
            outResult[0] = String(substringArray)
        }

        @JvmStatic
        private fun decodeKeyed(seed: Byte, position: Byte, size: Short, outResult: Array<Any?>) {
            val srcKey = keyBytes
            var srcPos = position + 4
            var charVal = 122 - seed * 3
            val bufferSize = size * 4 + 1
            val buff = ByteArray(bufferSize)
            val lastIndex = bufferSize - 1
            var idx = 0
            // A null key only shifts the first value by srcPos; any later step would still index
            // the key.
            if (srcKey == null) {
                charVal += srcPos
            }
            while (true) {
                buff[idx] = charVal.toByte()
                val nextIdx = idx + 1
                if (idx == lastIndex) {
                    // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                    // bufferSize.
                    outResult[0] = String(buff, charset = Charsets.ISO_8859_1)
                    return
                }
                srcPos++
                charVal += srcKey!![srcPos]
                idx = nextIdx
            }
        }
    }

    /**
     * Both branches call getScrollContainer, and the container is returned only when both parity
     * checks pass. Traced from the initial seedNext of 21: first = 144 is even and sets seedIndex
     * to 16. getScrollContainer computes 16 + 5 = 21, which is odd, so it returns and sets
     * seedNext to 21. second = 144 is even, so the container is returned.
     */
    override fun invoke(): ScrollContainer {
        val first = seedNext + 123
        seedIndex = first % 128
        if (first % 2 == 0) {
            val container = getScrollContainer()
            // Recomputed because getScrollContainer has just rewritten seedNext.
            val second = seedNext + 123
            seedIndex = second % 128
            if (second % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        getScrollContainer()
        throw NullPointerException()
    }

    /**
     * Decodes the three names in order, reading only the first one reversed, and interns each so
     * that equal names share one String instance.
     */
    fun getScrollContainer(): ScrollContainer {
        val keyIntArray = IntArray(0)
        val firstResult = arrayOfNulls<Any?>(1)
        decodeString(true, keyIntArray, "", firstResult)
        val firstName = (firstResult[0] as String).intern()
        val secondKeys = IntArray(0)
        val secondResult = arrayOfNulls<Any?>(1)
        decodeString(false, secondKeys, "", secondResult)
        val secondName = (secondResult[0] as String).intern()
        // The current time, truncated to Int, is the last argument, so it differs between calls;
        // the returned value is cast to Set<String> without element checks.
        val widthSet = WidthHelper.computeSet(emptyArray<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencyInfo = DependencyInfo(Holder.ownerToken, 0x1)
        val mode = ContainerDefaults.mode
        val thirdKeys = IntArray(0)
        val thirdResult = arrayOfNulls<Any?>(1)
        decodeString(false, thirdKeys, "", thirdResult)
        val thirdName = (thirdResult[0] as String).intern()
        val container = ScrollContainer(firstName, secondName, widthSet, dependencyInfo, mode, thirdName)
        // Sets seedNext to (seedIndex + 5) % 128, and returns the container only when that sum is
        // odd.
        val next = seedIndex + 5
        seedNext = next % 128
        if (next % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}
