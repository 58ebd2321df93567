/*
 * Reads the tagged records in a ResponseData, logs them, and passes the text of qualifying records
 * to an AccessGuard. It reports FAILED to the ResultListener when the expected tag is missing or a
 * record fails the DataRecord check. processRecords fetches the RecordList through
 * ResponseData.dispatch and checks once for the default tag. It then walks every record, treating
 * the default tag and one other registry tag differently and skipping all the rest. Log text comes
 * from decryptString, which builds strings from a shared char table using character-mapping
 * methods found by reflection and cached in ReflectionCache.methods; decodeBytes builds those
 * method names from keyBytes.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Subclasses supply the AccessGuard. processRecords calls guard() once for each default-tag record
 * that passes the DataRecord check, so it can run several times for one response.
 */
abstract class RecordProcessor {
    abstract fun guard(): AccessGuard

    open fun processRecords(
        context: SessionContext,
        state: TransactionState,
        listener: ResultListener,
        response: ResponseData
    ) {
        // Steps the shared counters: flowSeed becomes (flowMix + 111) mod 128.
        val step = flowMix + 111
        flowSeed = step % 128
        val parity = step % 2
        val records = ResponseData.dispatch(arrayOf<Any?>(response), 1816300930, -1816300927,
            System.identityHashCode(response)) as RecordList
        val defaultTag = TagRegistry.defaultTag()
        // The default tag must be present before any record is examined. If it is missing, event
        // 30005 is recorded, FAILED is reported once and no record is processed.
        if (!records.containsTag(TagRef.dispatch(arrayOf<Any?>(defaultTag), -523876338, 523876338,
                System.identityHashCode(defaultTag)) as String)) {
            EventLog.record(30005, null, 6)
            listener.onResult(context, state, Outcome.FAILED)
            return
        }
        // The RecordList is requested from the response again instead of reusing records, so the
        // presence check above covers the iterated list only if both calls return the same
        // records.
        val iterator: Iterator<DataRecord> = (ResponseData.dispatch(arrayOf<Any?>(response), 1816300930,
            -1816300927, System.identityHashCode(response)) as RecordList).iterator()
        while (true) {
            // The method returns only when the iterator is exhausted; each record is handled on
            // its own and never ends the loop early.
            if ((if (iterator.hasNext()) 1 else 0) != 1) {
                return
            }
            // Before each record is read, flowMix is set to (flowSeed + 125) mod 128.
            val loopStep = flowSeed + 125
            flowMix = loopStep % 128
            val loopParity = loopStep % 2
            val record = iterator.next()
            val code: String = record.tag().code()
            val expectedTag = TagRegistry.defaultTag()
            // A record matches when its tag code string equals the default tag's string form,
            // obtained again through TagRef.dispatch.
            if (code == (TagRef.dispatch(arrayOf<Any?>(expectedTag), -523876338, 523876338,
                    System.identityHashCode(expectedTag)) as String)) {
                // The value bytes are read as UTF-8 text for the log and the guard; the raw bytes
                // are also hex-encoded for the same log line.
                val value = String(record.value(), Charsets.UTF_8)
                val builder = StringBuilder()
                val prefixOut = arrayOfNulls<Any>(1)
                // decryptString writes its result into prefixOut[0]. The separator and the message
                // below are built the same way, each in its own one-slot array.
                decryptString(false, intArrayOf(), "", prefixOut)
                val withHex = builder.append((prefixOut[0] as String).intern())
                    .append(HexEncoder.encode(record.value()))
                val separatorOut = arrayOfNulls<Any>(1)
                decryptString(false, intArrayOf(), "", separatorOut)
                // The log line is, in order, prefix, hex bytes, separator and then the UTF-8 text.
                EventLog.dispatch(arrayOf<Any?>(withHex.append((separatorOut[0] as String).intern())
                    .append(value).toString()), 222530559, -222530559, System.currentTimeMillis().toInt())
                EventLog.record(30003,
                    TextDetail.dispatch(arrayOf<Any?>(value), -2092177403, 2092177403,
                        System.currentTimeMillis().toInt()) as EventDetail, 4)
                // DataRecord.dispatch decides whether the text goes on to guard().handle. A false
                // result records event 30005 and reports FAILED, and the loop continues. One
                // response can therefore produce several results, one per default-tag record.
                if (DataRecord.dispatch(arrayOf<Any?>(record), 2114156792, -2114156791,
                        System.identityHashCode(record)) as Boolean) {
                    val handleStep = flowSeed + 13
                    flowMix = handleStep % 128
                    if (handleStep % 2 == 0) {
                        guard().handle(context, state, listener, value)
                        continue
                    }
                    guard().handle(context, state, listener, value)
                    throw NullPointerException()
                }
                EventLog.record(30005, null, 6)
                listener.onResult(context, state, Outcome.FAILED)
                continue
            }
            // Records without the default tag are compared with a second TagRef from TagRegistry.
            // Records that match neither tag are skipped without logging.
            val otherTag = TagRegistry.dispatch(arrayOf<Any?>(), -614596657, 614596837,
                System.currentTimeMillis().toInt()) as TagRef
            if ((if (code == (TagRef.dispatch(arrayOf<Any?>(otherTag), -523876338, 523876338,
                    System.identityHashCode(otherTag)) as String)) 0 else 1) != 0) {
                continue
            }
            val messageOut = arrayOfNulls<Any>(1)
            decryptString(false, intArrayOf(), "", messageOut)
            EventLog.dispatch(arrayOf<Any?>((messageOut[0] as String).intern() +
                HexEncoder.encode(record.value())), 222530559, -222530559, System.currentTimeMillis().toInt())
            val emptyFlag: Int
            // emptyFlag is 1 for a zero-length value and 0 otherwise. FlagDetail receives
            // emptyFlag == 0, so a three-byte value gives true and an empty value gives false.
            if (record.value().size == 0) {
                val flagStep = flowSeed + 7
                flowMix = flagStep % 128
                val flagParity = flagStep % 2
                emptyFlag = 1
            } else {
                val flagStep = flowSeed + 15
                flowMix = flagStep % 128
                val flagParity = flagStep % 2
                emptyFlag = 0
            }
            EventLog.record(30004,
                FlagDetail.dispatch(arrayOf<Any?>(emptyFlag == 0), -1136085814, 1136085814,
                    System.currentTimeMillis().toInt()) as EventDetail, 4)
        }
    }

    companion object {
        /**
         * Key table read by decodeBytes; only initKeys assigns it, during class initialisation.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * Counters stepped by decryptString. Every added constant is positive and every result is
         * taken modulo 128, so these, like flowMix and flowSeed, stay in 0..127.
         */
        private var decodeMix: Int = 0
        private var decodeSeed: Int = 0
        private var flowMix: Int = 0
        private var flowSeed: Int = 0
        /**
         * Source characters for decryptString. When it is non-null, every entry is remapped on
         * each call before a slice is taken.
         */
        private var charTable: CharArray? = null

        /**
         * Runs once at class load. The key table is set first, then the counters and charTable; no
         * other shown code reassigns charTable or keyBytes.
         */
        init {
            initKeys()
            decodeMix = 0
            decodeSeed = 1
            flowMix = 0
            flowSeed = 1
            charTable = charArrayOf()
        }

        // Rebuilds a string from the char table: per-char mapping, optional mask, rotation, reversal and shift.
        private fun decryptString(reversed: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // params needs at least four entries. offset and length pick the slice of the mapped
            // table, rotation rotates that slice, and shift is subtracted from each char. offset +
            // length must not exceed the table size, or System.arraycopy throws.
            val maskBytes: ByteArray?
            if (mask != null) {
                val maskStep = decodeSeed + 11
                decodeMix = maskStep % 128
                val maskParity = maskStep % 2
                maskBytes = mask.toByteArray(charset(""))
            } else {
                maskBytes = null
            }
            val holder = NavBarTitleHolder()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                var i = 0
                // Each table char is passed as an Int to a static method that takes one int and
                // returns a char. That Method is resolved on first use and cached under its key,
                // so later calls skip the lookup.
                while ((if (i < size) 36 else 94) != 94) {
                    val c = table[i]
                    val charValue: Char
                    try {
                        val callArgs = arrayOf<Any?>(c.code)
                        val methods = ReflectionCache.methods
                        var method = methods[436394827]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            // The owning class is found through ReflectionCache.loadClass with
                            // arguments derived from platform calls, such as the sign of
                            // AudioTrack.getMinVolume(); decodeBytes supplies the method name.
                            val type = ReflectionCache.loadClass(
                                51 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (ExpandableListView.getPackedPositionChild(0L) + 15255).toChar(),
                                424 - KeyEvent.getDeadChar(0, 0)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1, (b1.toInt() or 0x13).toByte().toInt(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[436394827] = method
                        }
                        charValue = (method as Method).invoke(null, *callArgs) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the invoked method's exception, so rethrowing the cause
                        // lets callers see the original exception; exceptions without a cause,
                        // such as lookup failures, are rethrown unchanged.
                        throw e.cause ?: e
                    }
                    mapped[i] = charValue
                    i++
                }
                table = mapped
            }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (maskBytes != null) {
                val masked = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        chars = masked
                        break
                    }
                    val maskStep = decodeSeed + 5
                    decodeMix = maskStep % 128
                    val maskParity = maskStep % 2
                    // maskBytes is read at the same positions as chars, so it must be at least
                    // length bytes long.
                    if ((if (maskBytes[index].toInt() == 1) 0 else 1) != 1) {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = previous.code
                            callArgs[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[927710185]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    33 - TextUtils.indexOf("", '0', 0, 0),
                                    (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                    1193 - TextUtils.indexOf("", '0', 0, 0)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(b, b1, (b1.toInt() or 0x12).toByte().toInt(), nameOut)
                                val name = nameOut[0] as String
                                method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                methods[927710185] = method
                            }
                            charValue = (method as Method).invoke(null, *callArgs) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val callArgs = arrayOfNulls<Any>(2)
                            callArgs[1] = previous.code
                            callArgs[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[2014389375]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val classId = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 68
                                val classKey = (32226 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val type = ReflectionCache.loadClass(classId, classKey,
                                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 933) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(b, b1, b1.toInt(), nameOut)
                                val name = nameOut[0] as String
                                method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                methods[2014389375] = method
                            }
                            charValue = (method as Method).invoke(null, *callArgs) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[index] = charValue
                    }
                    // Nothing in this loop increments holder.index directly. It advances only
                    // through the reflective call below, which gets the holder as both arguments,
                    // so the loop ends only if that call moves the index forward.
                    previous = masked[holder.index]
                    try {
                        val callArgs = arrayOfNulls<Any>(2)
                        callArgs[1] = holder
                        callArgs[0] = holder
                        val methods = ReflectionCache.methods
                        var method = methods[625315228]
                        if (method == null) {
                            val classId = 51 - TextUtils.indexOf("", "")
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            method = (ReflectionCache.loadClass(classId,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                41 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            methods[625315228] = method
                        }
                        (method as Method).invoke(null, *callArgs)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Left rotation: with length 5 and rotation 2, "abcde" becomes "cdeab". rotation must
            // not exceed length, or split is negative and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Copies each position from its mirror at length - index - 1 into a fresh array, which
            // then replaces chars.
            if (reversed) {
                val reverseStep = decodeSeed + 85
                decodeMix = reverseStep % 128
                val flipped: CharArray
                if (reverseStep % 2 != 0) {
                    flipped = CharArray(length)
                    holder.index = 1
                } else {
                    flipped = CharArray(length)
                    holder.index = 0
                }
                while (true) {
                    var index = holder.index
                    if (index >= length) {
                        break
                    }
                    flipped[index] = chars[length - index - 1]
                    index++
                    holder.index = index
                }
                chars = flipped
            }
            // Each char is lowered by params[2], the same value as shift. Char minus Int keeps
            // only 16 bits, so 'd' with shift 3 gives 'a'.
            if ((if (shift > 0) 0 else 1) != 1) {
                val shiftStep = decodeMix + 105
                decodeSeed = shiftStep % 128
                if (shiftStep % 2 == 0) {}
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    val loopStep = decodeSeed + 39
                    decodeMix = loopStep % 128
                    val loopParity = loopStep % 2
                    chars[index] = chars[index] - params[2]
                    index++
                }
            }
            // The result goes back through out[0] rather than a return value; callers cast it to
            // String and intern it.
            out[0] = String(chars)
        }

        // Builds a method name from the key table as single-byte characters.
        private fun decodeBytes(indexSeed: Byte, sizeSeed: Byte, valueSeed: Int, out: Array<Any?>) {
            // The output has sizeSeed*4 + 1 bytes. The first is 122 - 3*valueSeed, and each later
            // byte adds the next keyBytes entry, read from index 4 - 4*indexSeed onward, to the
            // one before. With sizeSeed 0, which every shown caller passes, only that first byte
            // is written and keyBytes is never read.
            val table = keyBytes
            var index = 3 - indexSeed * 4
            var value = 122 - valueSeed * 3
            val size = sizeSeed * 4 + 1
            val decoded = ByteArray(size)
            val last = size - 1
            val position0 = 0
            var position = position0
            // With no key table, the first byte is index + last instead of the valueSeed-based
            // value.
            if (table == null) {
                value = index + last
            }
            while (true) {
                index++
                decoded[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same value, so the name has
                    // exactly size characters.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                position++
                value += delta
            }
        }

        private fun initKeys() {
            // Called from the companion init before the counters and charTable are assigned.
            keyBytes = byteArrayOf()
            keyOffset = 76
        }
    }
}
