package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import kotlin.text.Charsets

/**
 * Collects the first line of a named file inside every entry of a directory.
 * Both the directory and the file name are decoded at runtime.
 */
class FirstLineReader(private val reporter: Reporter) {

    fun readFirstLines(): List<String> {
        val base = File(
            decode(
                (30 - Process.getGidForName("")).toByte(), "",
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 15
            ).intern()
        )
        val children = base.listFiles()
        val files: List<File>
        if (children == null) {
            // Rolling counters; an unexpected parity aborts with an NPE.
            val step = sequenceB + 121
            sequenceA = step % 128
            if (step % 2 != 0) throw NullPointerException()
            sequenceA = (sequenceB + 17) % 128
            files = emptyList()
        } else {
            val appended = children.map {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                File(
                    it,
                    decode(
                        ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 67).toByte(), "",
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 6
                    ).intern()
                )
            }
            val existing = arrayListOf<File>()
            for (f in appended) {
                val step = sequenceA + 25
                sequenceB = step % 128
                val isFile = try {
                    val result = f.isFile
                    if (step % 2 == 0) throw NullPointerException()
                    result
                } catch (e: IOException) {
                    reportFailure(
                        f, e.message,
                        ((Process.myTid() shr 22) + 22).toByte(),
                        20 - ExpandableListView.getPackedPositionGroup(0L),
                        (14 - (ViewConfiguration.getPressedStateDuration() shr 16)).toByte(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2
                    )
                    false
                } catch (e: SecurityException) {
                    reportFailure(
                        f, e.message,
                        (21 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
                        ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 21,
                        (14 - View.resolveSizeAndState(0, 0, 0)).toByte(),
                        1 - KeyEvent.getModifierMetaStateMask().toByte()
                    )
                    false
                }
                if (isFile) existing.add(f)
            }
            files = existing
        }
        return files.map { f ->
            try {
                BufferedReader(InputStreamReader(FileInputStream(f), Charsets.UTF_8), 8192).use { it.readLine() }
            } catch (e: IOException) {
                reportFailure(
                    f, e.message,
                    (SystemClock.elapsedRealtime().compareTo(0L) + 21).toByte(),
                    ExpandableListView.getPackedPositionChild(0L) + 21,
                    (14 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
                    SystemClock.uptimeMillis().compareTo(0L) + 1
                )
                ""
            }
        }
    }

    private fun reportFailure(
        f: File,
        m: String?,
        prefixKey: Byte,
        prefixLength: Int,
        separatorKey: Byte,
        separatorLength: Int
    ) {
        val msg = decode(prefixKey, "", prefixLength).intern() + f.canonicalPath +
            decode(separatorKey, "", separatorLength).intern() + m
        Reporter.report(arrayOf<Any?>(msg), -1178705032, 1178705042, System.currentTimeMillis().toInt())
    }

    companion object {
        private var charSeed: Char = '\u0000'
        private var charTable: CharArray? = null
        private var indexA: Int = 0
        private var indexB: Int = 0
        private var keySeed: Int = 0
        private var keyBytes: ByteArray? = null
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0

        init {
            initKeys()
            indexA = 0
            indexB = 1
            sequenceA = 0
            sequenceB = 1
            initTable()
            ViewConfiguration.getLongPressTimeout()
            SystemClock.elapsedRealtime()
            Drawable.resolveOpacity(0, 0)
            Process.getThreadPriority(0)
            val step = sequenceB + 39
            sequenceA = step % 128
            if (step % 2 != 0) throw NullPointerException()
        }

        private fun initTable() {
            charSeed = '\u59cc'
            charTable = charArrayOf()
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 0x45
        }

        private fun decode(key: Byte, encoded: String?, length: Int): String {
            try {
                val chars: CharArray?
                if (encoded == null) {
                    chars = null
                } else {
                    chars = encoded.toCharArray()
                    indexB = (indexA + 35) % 128
                }
                val state = DecoderState()
                val cache = DynamicClasses.methodCache
                var table = charTable
                if (table != null) {
                    indexB = (indexA + 19) % 128
                    val remapped = CharArray(table.size)
                    for (i in table.indices) {
                        var mapper = cache.get(-2089971396)
                        if (mapper == null) {
                            val owner = DynamicClasses.loadClass(
                                38 - TextUtils.getTrimmedLength(""),
                                (Gravity.getAbsoluteGravity(0, 0) + 58892).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 2037
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 2).toByte()
                            mapper = owner.getMethod(
                                decodeName(first, second.toShort(), (second - 2).toByte()),
                                Int::class.java
                            )
                            cache.put(-2089971396, mapper)
                        }
                        remapped[i] = (mapper as Method).invoke(null, table[i].code) as Char
                    }
                    table = remapped
                }
                var seedMapper = cache.get(-2089971396)
                if (seedMapper == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = DynamicClasses.loadClass(
                        Color.blue(0) + 38,
                        (58892 - View.MeasureSpec.getMode(0)).toChar(),
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2037
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 2).toByte()
                    seedMapper = owner.getMethod(
                        decodeName(first, second.toShort(), (second - 2).toByte()),
                        Int::class.java
                    )
                    cache.put(-2089971396, seedMapper)
                }
                val seed = (seedMapper as Method).invoke(null, charSeed.code) as Char
                val width = seed.code

                val result = CharArray(length)
                val pairLength: Int
                if (length % 2 != 0) {
                    pairLength = length - 1
                    result[pairLength] = chars!![pairLength] - key.toInt()
                } else {
                    pairLength = length
                }
                if (pairLength > 1) {
                    state.position = 0
                    while (true) {
                        val position = state.position
                        if (position >= pairLength) break
                        val step = indexB + 79
                        indexA = step % 128
                        state.firstChar = chars!![position]
                        // The odd-counter variant pairs with the first character.
                        state.secondChar = chars[if (step % 2 != 0) 0 else position + 1]
                        if (state.firstChar == state.secondChar) {
                            result[position] = state.firstChar - key.toInt()
                            result[position + 1] = state.secondChar - key.toInt()
                        } else {
                            val pairArgs = arrayOf<Any?>(
                                state, state, width, state, state, width, state,
                                state, width, state, state, width, state
                            )
                            var pairMethod = cache.get(-2029485309)
                            if (pairMethod == null) {
                                val owner = DynamicClasses.loadClass(
                                    Color.blue(0) + 48,
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 2728
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = decodeName(first, second.toShort(), (second - 1).toByte())
                                val objectType = Any::class.java
                                val intType = Int::class.java
                                pairMethod = owner.getMethod(
                                    name,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache.put(-2029485309, pairMethod)
                            }
                            val located = (pairMethod as Method).invoke(null, *pairArgs) as Int
                            val secondColumn = state.secondColumn
                            if (located == secondColumn) {
                                val indexArgs = arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                var indexMethod = cache.get(1124461150)
                                if (indexMethod == null) {
                                    val owner = DynamicClasses.loadClass(
                                        -16777163 - Color.rgb(0, 0, 0),
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                        View.MeasureSpec.getSize(0) + 1053
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second: Byte = first
                                    val name = decodeName(first, second.toShort(), second)
                                    val objectType = Any::class.java
                                    val intType = Int::class.java
                                    indexMethod = owner.getMethod(
                                        name,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache.put(1124461150, indexMethod)
                                }
                                val firstIndex = (indexMethod as Method).invoke(null, *indexArgs) as Int
                                val secondIndex = state.secondRow * width + state.secondColumn
                                val target = state.position
                                result[target] = table!![firstIndex]
                                result[target + 1] = table[secondIndex]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                if (firstRow == secondRow) {
                                    state.firstColumn = (state.firstColumn + width - 1) % width
                                    val firstColumn = state.firstColumn
                                    state.secondColumn = (secondColumn + width - 1) % width
                                    val shiftedSecond = state.secondColumn
                                    val target = state.position
                                    result[target] = table!![firstRow * width + firstColumn]
                                    result[target + 1] = table[secondRow * width + shiftedSecond]
                                } else {
                                    val secondIndex = secondRow * width + state.firstColumn
                                    val target = state.position
                                    result[target] = table!![firstRow * width + secondColumn]
                                    result[target + 1] = table[secondIndex]
                                }
                            }
                        }
                        state.position += 2
                    }
                }
                var j = 0
                while (j < length) {
                    result[j] = (result[j].code xor 0x359a).toChar()
                    j += 1
                }
                return String(result)
            } catch (e: Throwable) {
                // Reflective failures surface their underlying cause.
                throw e.cause ?: e
            }
        }

        private fun decodeName(lengthKey: Byte, startKey: Short, offsetKey: Byte): String {
            var index = offsetKey * 2 + 4
            val source = keyBytes
            var value = startKey * 2 + 112
            val size = lengthKey * 3 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            if (source == null) {
                value = last - index
                index++
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes the low byte of a char, high byte zero.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                val delta = source!![index]
                index++
                position++
                value -= delta
            }
        }
    }
}
