/*
 * Reads an HTTP/2-style stream of frames from a ByteSource and hands each decoded frame to a
 * Setter callback. readConnectionPreface comes first: a server-side decoder must check the fixed
 * preface bytes before nextFrame runs, or nextFrame would read those bytes as a frame header.
 * nextFrame then reads one 9-byte header (payload length, type, flags, 31-bit stream id), caps the
 * length at 16384 and dispatches on type to a read method that checks length, stream id and flags
 * before calling the matching Setter method; unknown types are skipped. Header blocks go through
 * the nested SourceImpl, which serves one fragment at a time and pulls follow-on type 9 frames
 * from the same source for HeaderCodec.HeaderBlockReader. The companion holds shared static
 * counters, stepped modulo 128 by most methods, together with text tables and keys used to build
 * exception and log messages at the moment they are needed.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.Closeable
import java.io.EOFException
import java.io.IOException
import java.lang.reflect.Method
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The client flag is consulted only by readConnectionPreface. The decoder owns source: close()
 * closes it, and SourceImpl wraps the very same object, so every read, direct or through header
 * decoding, advances one shared position.
 */
class PacketDecoder(
    private val source: ByteSource,
    private val client: Boolean,
) : Closeable {

    /**
     * One SourceImpl is reused for every header and push-promise block, so readHeaderBlock must
     * reset its left, length, padding, flags and stream id before each block is decoded.
     */
    private val continuation: SourceImpl = SourceImpl(source)
    /**
     * The header reader pulls bytes only through continuation and never from source directly, so a
     * header block split across several frames reads as one unbroken stream; 4096 is passed
     * through to HeaderCodec unchanged.
     */
    private val headerReader: HeaderCodec.HeaderBlockReader = HeaderCodec.HeaderBlockReader(continuation, 4096)

    /**
     * A server-side decoder (client false) reads exactly CONNECTION_PREFACE.size() bytes and
     * compares them with the expected preface, logging their hex form at FINE first; a mismatch
     * throws IOException with the received bytes appended as UTF-8. A client-side decoder instead
     * reads one frame with requireSettings true, so the peer's first frame must be type 4, and
     * running out of input before its header is also an IOException.
     */
    @Throws(IOException::class)
    fun readConnectionPreface(handler: Setter) {
        // If no other method has touched the shared counters since class init, flowCounterA is 126
        // here, so this computes 126 + 41 = 167, which is odd and lets the body run, and stores
        // 167 % 128 = 39 in flowCounterB.
        val i = flowCounterA + 41
        flowCounterB = i % 128
        if (i % 2 != 0) {
            if (!client) {
                val prefix = FrameSpec.CONNECTION_PREFACE
                val received = source.readByteString(prefix.size().toLong())
                val logger = loggerInstance
                // The log text is decoded and the received bytes are hex-encoded only inside this
                // check, so neither cost is paid while FINE logging is off.
                if (logger.isLoggable(Level.FINE)) {
                    val i1 = flowCounterB + 23
                    flowCounterA = i1 % 128
                    val seed = ViewConfiguration.getTouchSlop() shr 8
                    val mask = (59077 - KeyEvent.getDeadChar(0, 0)).toChar()
                    val out = arrayOfNulls<Any>(1)
                    decodeText(seed, "", "", "", mask, out)
                    logger.fine(CodecUtil.format((out[0] as String).intern() + received.hex()))
                }
                // Comparison is by content; any extra, missing or changed byte fails, and the
                // received bytes stay consumed whether or not they match.
                if (prefix != received) {
                    val out = arrayOfNulls<Any>(1)
                    decodeFromTable(true, intArrayOf(), "", out)
                    throw IOException((out[0] as String).intern() + received.utf8())
                }
            } else if (!nextFrame(true, handler)) {
                val seed = ViewConfiguration.getFadingEdgeLength() shr 16
                val mask = View.resolveSizeAndState(0, 0, 0).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeText(seed, "", "", "", mask, out)
                throw IOException((out[0] as String).intern())
            }
            return
        }
        throw NullPointerException()
    }

    /**
     * Consumes exactly one frame: the 9-byte header, then a payload that a read method parses,
     * hands to the Setter, or that is skipped for unknown types, leaving the source at the next
     * header. It returns false only for the EOFException raised while requiring the header, i.e.
     * when input ends at a frame boundary; every malformed frame throws IOException instead.
     */
    @Throws(IOException::class)
    fun nextFrame(requireSettings: Boolean, handler: Setter): Boolean {
        try {
            source.require(9L)
        } catch (e: EOFException) {
            return false
        }
        val i = flowCounterA + 9
        flowCounterB = i % 128
        // The payload length comes from CodecUtil.dispatch over the source, ahead of the type
        // byte, the flags byte and the 4-byte stream id; these reads must stay in this order
        // because each one consumes the bytes the next expects.
        val length = CodecUtil.dispatch(arrayOf<Any?>(source), 1687052795, -1687052787,
            System.currentTimeMillis().toInt()) as Int
        // A length above 16384 is rejected before the type byte is read, so the rest of that
        // header stays unread and the message ends with the length, e.g. 16385.
        if (length <= 16384) {
            val type = CodecUtil.byteToInt(source.readByte())
            val flags = CodecUtil.byteToInt(source.readByte())
            // Masking clears the top bit, so the stream id is always a non-negative 31-bit value;
            // a raw 0x80000003 becomes 3.
            val streamId = source.readInt() and 0x7fffffff
            val logger = loggerInstance
            if (logger.isLoggable(Level.FINE)) {
                val i3 = flowCounterA + 25
                flowCounterB = i3 % 128
                logger.fine(FrameSpec.frameLog(true, streamId, length, type, flags))
            }
            // Only the client path of readConnectionPreface sets this; any type other than 4
            // throws with FrameSpec's formatted type appended, before any payload byte is
            // consumed.
            if (requireSettings) {
                val i3 = flowCounterA + 29
                flowCounterB = i3 % 128
                if (type != 4) {
                    val out = arrayOfNulls<Any>(1)
                    decodeFromTable(false, intArrayOf(), "", out)
                    throw IOException((out[0] as String).intern() + FrameSpec.formattedType(type))
                }
            }
            // Type 2 goes through the companion dispatch with selectors -1765069636 and
            // 1765069637, whose sum is 1, the value that routes to priorityFrame; the length
            // passed as the third selector does not affect the choice. Unknown types have their
            // whole payload skipped, which keeps the source aligned on the next header.
            when (type) {
                0 -> readData(handler, length, flags, streamId)
                1 -> readHeaders(handler, length, flags, streamId)
                2 -> dispatch(arrayOf<Any?>(this, handler, length, streamId), -1765069636, 1765069637, length)
                3 -> readRstStream(handler, length, streamId)
                4 -> readSettings(handler, length, flags, streamId)
                5 -> readPushPromise(handler, length, flags, streamId)
                6 -> readPing(handler, length, flags, streamId)
                7 -> readGoAway(handler, length, streamId)
                8 -> readWindowUpdate(handler, length, streamId)
                else -> source.skip(length.toLong())
            }
            return true
        }
        val out = arrayOfNulls<Any>(1)
        decodeFromTable(false, intArrayOf(), "", out)
        throw IOException((out[0] as String).intern() + length)
    }

    /**
     * Header frame on a non-zero stream: flag 8 puts a one-byte pad length first, flag 0x20 adds 5
     * priority bytes that are read and discarded, and flag 1 feeds endStream. Example: length 40,
     * flags 0x2C, pad byte 3 leaves 40 - 5 = 35, and lengthWithoutPadding turns that into 35 - 1 -
     * 3 = 31 bytes of header block, with the 3 trailing pad bytes skipped by continuation.
     */
    @Throws(IOException::class)
    private fun readHeaders(handler: Setter, length: Int, flags: Int, streamId: Int) {
        // remaining loses only the priority bytes here; the pad-length byte and the trailing
        // padding are taken off later by lengthWithoutPadding.
        var remaining = length
        if (streamId != 0) {
            val endStream: Boolean
            if ((flags and 1) != 0) {
                val i1 = flowCounterA + 73
                flowCounterB = i1 % 128
                endStream = i1 % 2 != 0
            } else {
                endStream = false
            }
            val padding: Int
            if ((flags and 8) != 0) {
                val i1 = flowCounterA + 71
                flowCounterB = i1 % 128
                if (i1 % 2 == 0) {
                    CodecUtil.byteToInt(source.readByte())
                    throw NullPointerException()
                }
                padding = CodecUtil.byteToInt(source.readByte())
            } else {
                padding = 0
            }
            if ((flags and 0x20) != 0) {
                // readPriority must consume its 5 bytes before the header block is read, or the
                // block would start inside the priority fields.
                readPriority()
                remaining -= 5
            }
            // readHeaderBlock runs to completion, pulling any type 9 frames it needs, before
            // handler.headers is called, so the callback always gets the complete decoded list.
            handler.headers(endStream, streamId,
                readHeaderBlock(lengthWithoutPadding(remaining, flags, padding), padding, flags, streamId))
            val i1 = flowCounterA + 109
            flowCounterB = i1 % 128
            if (i1 % 2 != 0) {
                return
            }
            throw NullPointerException()
        }
        // Stream id 0 lands here; the message is built from framework getter results only at the
        // moment of the throw.
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        val seed = -1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
        val mask = (ImageFormat.getBitsPerPixel(0) + 201).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out)
        throw IOException((out[0] as String).intern())
    }

    /**
     * Primes continuation for one block and drains it through headerReader. left is set first
     * because length is copied from currentLeft; padding and stream id are then stored through
     * SourceImpl.dispatch, whose selector pairs sum to 1 (padding) and 0 (stream id). The stored
     * stream id is what readContinuationHeader checks later frames against, flag 4 in flags
     * decides whether the block ends with this frame, and getAndResetHeaderList returns the list
     * while clearing the reader for the next block.
     */
    @Throws(IOException::class)
    private fun readHeaderBlock(length: Int, padding: Int, flags: Int, streamId: Int): List<HeaderField> {
        val i = flowCounterB + 19
        flowCounterA = i % 128
        continuation.updateLeft(length)
        continuation.updateLength(continuation.currentLeft())
        SourceImpl.dispatch(arrayOf<Any?>(continuation, padding), 1588535852, -1588535851, padding)
        continuation.updateFlags(flags)
        SourceImpl.dispatch(arrayOf<Any?>(continuation, streamId), -906932037, 906932037, streamId)
        headerReader.readHeaders()
        val list = headerReader.getAndResetHeaderList()
        val i2 = flowCounterB + 45
        flowCounterA = i2 % 128
        if (i2 % 2 == 0) {
            return list
        }
        throw NullPointerException()
    }

    /**
     * Payload frame on a non-zero stream: flag 1 marks the stream's last frame, flag 0x20 is
     * refused outright, and flag 8 adds a leading pad-length byte. Example: length 10, flags 8 and
     * pad byte 2 give lengthWithoutPadding 10 - 1 - 2 = 7 bytes for the handler, after which the 2
     * pad bytes are skipped.
     */
    @Throws(IOException::class)
    private fun readData(handler: Setter, length: Int, flags: Int, streamId: Int) {
        var padding = 0
        if (streamId != 0) {
            val inFinished = (flags and 1) != 0
            val compressed: Int
            if ((flags and 0x20) != 0) {
                val i2 = flowCounterA + 1
                flowCounterB = i2 % 128
                compressed = 1
            } else {
                compressed = 0
            }
            if (compressed == 0) {
                if ((flags and 8) != 0) {
                    val i2 = flowCounterB + 43
                    flowCounterA = i2 % 128
                    padding = CodecUtil.byteToInt(source.readByte())
                }
                val dataLength = lengthWithoutPadding(length, flags, padding)
                // The handler gets the shared source itself and must read exactly dataLength bytes
                // from it, because the padding skip and the next header read start wherever the
                // handler stopped.
                handler.data(inFinished, streamId, source, dataLength)
                source.skip(padding.toLong())
                val i2 = flowCounterB + 37
                flowCounterA = i2 % 128
                return
            }
            // Reached only when flag 0x20 is set on a payload frame.
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(true, intArrayOf(), "", out)
            throw IOException((out[0] as String).intern())
        }
        // Stream id 0 lands here, with its message built from framework getters at throw time.
        val seed = -937044492 - TextUtils.indexOf("", "")
        val mask = (View.resolveSize(0, 0) + 48519).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out)
        throw IOException((out[0] as String).intern())
    }

    /**
     * Consumes a 4-byte int and one byte, five bytes in all, and keeps neither; readHeaders and
     * priorityFrame both rely on it to step over priority fields.
     */
    @Throws(IOException::class)
    private fun readPriority() {
        val i = flowCounterB + 101
        flowCounterA = i % 128
        source.readInt()
        CodecUtil.byteToInt(source.readByte())
        val i2 = flowCounterA + 85
        flowCounterB = i2 % 128
        if (i2 % 2 != 0) {
            return
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Accepts only a 4-byte payload on a non-zero stream. The error code int is passed to
     * StreamError.dispatch; a null result throws with the raw number appended, otherwise
     * handler.rstStream receives the returned value.
     */
    @Throws(IOException::class)
    private fun readRstStream(handler: Setter, length: Int, streamId: Int) {
        val i2 = flowCounterB + 13
        flowCounterA = i2 % 128
        // Length is tested before the stream id, so a wrong-length frame on stream 0 reports its
        // length, placed between two decoded texts in the message.
        if (length == 4) {
            if (streamId != 0) {
                val errorCodeValue = source.readInt()
                val errorCode = StreamError.dispatch(arrayOf<Any?>(errorCodeValue), 1257883119, -1257883119,
                    errorCodeValue) as StreamError?
                if (errorCode != null) {
                    handler.rstStream(streamId, errorCode)
                    val i4 = flowCounterA + 65
                    flowCounterB = i4 % 128
                    return
                }
                val seed = (ViewConfiguration.getDoubleTapTimeout() shr 16) - 1871259153
                val mask = (TextUtils.getTrimmedLength("") + 43879).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeText(seed, "", "", "", mask, out)
                throw IOException((out[0] as String).intern() + errorCodeValue)
            }
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(true, intArrayOf(), "", out)
            throw IOException((out[0] as String).intern())
        }
        val builder = StringBuilder()
        val out = arrayOfNulls<Any>(1)
        decodeFromTable(true, intArrayOf(), "", out)
        val builder1 = builder.append((out[0] as String).intern()).append(length)
        val seed = -563895630 - View.getDefaultSize(0, 0)
        val mask = (42997 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
        val out1 = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out1)
        throw IOException(builder1.append((out1[0] as String).intern()).toString())
    }

    /**
     * Settings frames must use stream 0. With flag 1 the payload must be empty and the method
     * returns without calling the handler. Otherwise the payload is a run of 6-byte entries, a
     * 2-byte id then a 4-byte value, gathered into one PeerSettings and delivered once after every
     * entry passes its check; an entry that fails throws part-way, so the handler sees nothing
     * from that frame.
     */
    @Throws(IOException::class)
    private fun readSettings(handler: Setter, length: Int, flags: Int, streamId: Int) {
        var counter = flowCounterA
        val i = counter + 37
        flowCounterB = i % 128
        if (i % 2 != 0) {
            if (streamId == 0) {
                // A non-empty frame with flag 1 throws here before any payload byte is read,
                // leaving that payload in the source.
                if ((flags and 1) != 0) {
                    counter += 123
                    flowCounterB = counter % 128
                    if (length == 0) {
                        return
                    }
                    val seed = Color.blue(0) + 1081377078
                    val mask = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 17889).toChar()
                    val out = arrayOfNulls<Any>(1)
                    decodeText(seed, "", "", "", mask, out)
                    throw IOException((out[0] as String).intern())
                }
                // Example: length 18 gives three entries at offsets 0, 6 and 12; length 8 fails
                // here with 8 appended to the message.
                if (length % 6 == 0) {
                    val settings = PeerSettings()
                    for (offset in 0 until length step 6) {
                        // id is a var because ids 3 and 4 are stored under other keys below.
                        var id = CodecUtil.shortToInt(source.readShort())
                        val value = source.readInt()
                        // Id 1 and any id not listed here are stored with their value unchecked.
                        when (id) {
                            1 -> {
                                val i2 = flowCounterA + 29
                                flowCounterB = i2 % 128
                            }
                            // Id 2 takes only 0 or 1; any other value throws.
                            2 -> if (value != 0 && value != 1) {
                                val seed = View.combineMeasuredStates(0, 0) - 133088038
                                val mask = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51926).toChar()
                                val out = arrayOfNulls<Any>(1)
                                decodeText(seed, "", "", "", mask, out)
                                throw IOException((out[0] as String).intern())
                            }
                            // Id 3 is stored under key 4 with no range check.
                            3 -> id = 4
                            4 -> {
                                // The value arrives as a signed int, so anything with the top bit
                                // set counts as negative and is rejected; accepted values are
                                // stored under key 7.
                                if (value < 0) {
                                    val seed = Color.green(0)
                                    val mask = (Color.blue(0) + 16493).toChar()
                                    val out = arrayOfNulls<Any>(1)
                                    decodeText(seed, "", "", "", mask, out)
                                    throw IOException((out[0] as String).intern())
                                }
                                id = 7
                            }
                            // Id 5 must lie in 16384..16777215 inclusive; 16383 or 16777216 throws
                            // with the value appended.
                            5 -> if (value < 16384 || value > 16777215) {
                                val seed = -1 - MotionEvent.axisFromString("")
                                val mask = (View.MeasureSpec.makeMeasureSpec(0, 0) + 47589).toChar()
                                val out = arrayOfNulls<Any>(1)
                                decodeText(seed, "", "", "", mask, out)
                                throw IOException((out[0] as String).intern() + value)
                            }
                        }
                        // The remapped id, not the one read from the wire, is passed both in args
                        // and as the third selector, so ids 3 and 4 reach PeerSettings.dispatch as
                        // 4 and 7.
                        PeerSettings.dispatch(arrayOf<Any?>(settings, id, value), -1521952226, 1521952229, id)
                    }
                    handler.settings(settings)
                    return
                }
                val out = arrayOfNulls<Any>(1)
                decodeFromTable(false, intArrayOf(), "", out)
                throw IOException((out[0] as String).intern() + length)
            }
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(true, intArrayOf(), "", out)
            throw IOException((out[0] as String).intern())
        }
        throw NullPointerException()
    }

    /**
     * Push-promise frame on a non-zero stream: an optional pad-length byte (flag 8), then a 4-byte
     * promised stream id masked to 31 bits, then the header block. Example: length 30, flags 8,
     * pad byte 5 give lengthWithoutPadding(26, 8, 5) = 26 - 1 - 5 = 20 bytes of block.
     */
    @Throws(IOException::class)
    private fun readPushPromise(handler: Setter, length: Int, flags: Int, streamId: Int) {
        var counter = flowCounterB
        val i = counter + 113
        flowCounterA = i % 128
        var padding = 0
        if (i % 2 == 0) {
            if (streamId != 0) {
                if ((flags and 8) == 0) {
                    counter += 83
                    flowCounterA = counter % 128
                } else {
                    padding = CodecUtil.byteToInt(source.readByte())
                }
                // Kotlin evaluates arguments left to right, so the promised id is read from the
                // source before readHeaderBlock starts consuming the block.
                handler.pushPromise(source.readInt() and 0x7fffffff,
                    readHeaderBlock(lengthWithoutPadding(length - 4, flags, padding), padding, flags, streamId))
                return
            }
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(false, intArrayOf(), "", out)
            throw IOException((out[0] as String).intern())
        }
        throw NullPointerException()
    }

    /**
     * Ping frames must use stream 0 and carry two 4-byte ints, which are passed to handler.ping
     * unchanged and in the order read.
     */
    @Throws(IOException::class)
    private fun readPing(handler: Setter, length: Int, flags: Int, streamId: Int) {
        val i = flowCounterA + 3
        flowCounterB = i % 128
        if (if (i % 2 != 0) length == 8 else length == 109) {
            if (streamId == 0) {
                val payload1 = source.readInt()
                val payload2 = source.readInt()
                val ack: Boolean
                // Flag 1 marks a reply to an earlier ping; any other flag bits are ignored.
                if ((flags and 1) != 0) {
                    ack = true
                } else {
                    val i3 = flowCounterB + 7
                    flowCounterA = i3 % 128
                    ack = false
                }
                handler.ping(ack, payload1, payload2)
                val i3 = flowCounterB + 125
                flowCounterA = i3 % 128
                if (i3 % 2 == 0) {
                    return
                }
                throw NullPointerException()
            }
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(true, intArrayOf(), "", out)
            throw IOException((out[0] as String).intern())
        }
        val out = arrayOfNulls<Any>(1)
        decodeFromTable(true, intArrayOf(), "", out)
        throw IOException((out[0] as String).intern() + length)
    }

    /**
     * Go-away frame on stream 0: a last stream id (not masked, unlike the other stream ids here),
     * an error code passed through StreamError.dispatch, then length - 8 bytes of opaque data.
     * Example: length 13 reads 5 trailing bytes as a byte string, while length 8 passes
     * ByteBlock.EMPTY and reads nothing more.
     */
    @Throws(IOException::class)
    private fun readGoAway(handler: Setter, length: Int, streamId: Int) {
        val i2 = flowCounterA + 51
        flowCounterB = i2 % 128
        if (if (i2 % 2 == 0) length >= 21 else length >= 8) {
            if (streamId == 0) {
                val lastStreamId = source.readInt()
                val errorCodeValue = source.readInt()
                // Computed before the error code is checked, but the trailing bytes are only read
                // after a non-null code, so a null result throws with those bytes still in the
                // source.
                val opaqueDataLength = length - 8
                val errorCode = StreamError.dispatch(arrayOf<Any?>(errorCodeValue), 1257883119, -1257883119,
                    errorCodeValue) as StreamError?
                if (errorCode != null) {
                    val empty = ByteBlock.EMPTY
                    handler.goAway(lastStreamId, errorCode,
                        if (opaqueDataLength > 0) source.readByteString(opaqueDataLength.toLong()) else empty)
                    val i6 = flowCounterB + 107
                    flowCounterA = i6 % 128
                    if (i6 % 2 == 0) {
                        return
                    }
                    throw ArithmeticException("/ by zero")
                }
                val seed = -724571947 - TextUtils.lastIndexOf("", '0', 0)
                val mask = (-16777216 - Color.rgb(0, 0, 0)).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeText(seed, "", "", "", mask, out)
                throw IOException((out[0] as String).intern() + errorCodeValue)
            }
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(true, intArrayOf(), "", out)
            throw IOException((out[0] as String).intern())
        }
        val seed = ViewConfiguration.getScrollBarSize() shr 8
        val mask = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out)
        throw IOException((out[0] as String).intern() + length)
    }

    /**
     * Reads a 4-byte increment, widens it through CodecUtil.intToLong and passes it as a Long;
     * zero throws, any other value reaches handler.windowUpdate. Stream id 0 is not refused and is
     * passed on like any other id.
     */
    @Throws(IOException::class)
    private fun readWindowUpdate(handler: Setter, length: Int, streamId: Int) {
        val i2 = flowCounterA + 21
        flowCounterB = i2 % 128
        // A length other than 4 throws with the length appended before any payload byte is read.
        if (length == 4) {
            val increment = CodecUtil.intToLong(source.readInt())
            if (increment != 0L) {
                handler.windowUpdate(streamId, increment)
                val i5 = flowCounterB + 105
                flowCounterA = i5 % 128
                if (i5 % 2 == 0) {
                    return
                }
                throw NullPointerException()
            }
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val seed = -10870711 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
            val mask = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
            val out = arrayOfNulls<Any>(1)
            decodeText(seed, "", "", "", mask, out)
            throw IOException((out[0] as String).intern())
        }
        val seed = -477902877 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val mask = (TextUtils.indexOf("", "") + 57166).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out)
        throw IOException((out[0] as String).intern() + length)
    }

    /**
     * Selectors 177391270 and -177391268 sum to 2, the companion dispatch branch that closes this
     * decoder's source; SourceImpl.close never touches the source, so this is the only path here
     * that closes it.
     */
    @Throws(IOException::class)
    override fun close() {
        dispatch(arrayOf<Any?>(this), 177391270, -177391268, System.identityHashCode(this))
    }

    /**
     * Makes the same call as the type 2 case in nextFrame: the selectors sum to 1, dispatch parses
     * a priority frame, and its null result is dropped.
     */
    @Throws(IOException::class)
    private fun readPriority(handler: Setter, length: Int, streamId: Int) {
        dispatch(arrayOf<Any?>(this, handler, length, streamId), -1765069636, 1765069637, length)
    }

    /**
     * Shared by every decoder instance: text tables and keys, the two flow counters stepped by the
     * instance methods, the logger, and a second group of counters and four pair keys used by
     * lengthWithoutPadding and decodePair.
     */
    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed: Int = 0
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        private var flowCounterA: Int = 0
        private var flowCounterB: Int = 0
        private var cipherKeyLong: Long = 0L
        private var cipherKeyInt: Int = 0
        private var cipherKeyChar: Char = '\u0000'
        private var cipherTable: CharArray? = null
        /**
         * Assigned once in init and returned by dispatch whenever the selector sum is neither 1
         * nor 2.
         */
        private val loggerInstance: Logger

        private var helperTable: ByteArray? = null
        private var helperSeed: Int = 0
        private var helperDecodeCounterA: Int = 0
        private var helperDecodeCounterB: Int = 0
        private var helperFlowCounterA: Int = 0
        private var helperFlowCounterB: Int = 0
        private var pairKeyA: Char = '\u0000'
        private var pairKeyB: Char = '\u0000'
        private var pairKeyC: Char = '\u0000'
        private var pairKeyD: Char = '\u0000'

        /**
         * The last step computes (1 + 125) % 128, so instance methods first see flowCounterA at
         * 126 and flowCounterB at 1.
         */
        init {
            initDecodeTable()
            decodeCounterA = 0
            decodeCounterB = 1
            flowCounterA = 0
            flowCounterB = 1
            initKeys()
            initHelperTable()
            helperDecodeCounterA = 0
            helperDecodeCounterB = 1
            helperFlowCounterA = 0
            helperFlowCounterB = 1
            pairKeyA = '\ud512'
            pairKeyB = '\ua3ba'
            pairKeyC = '\u8735'
            pairKeyD = '\ue1ed'
            // The logger is named after FrameSpec's class, so its level is set under that name and
            // not under this class's.
            val logger = Logger.getLogger(FrameSpec::class.java.name)
            loggerInstance = logger
            val i = flowCounterB + 125
            flowCounterA = i % 128
        }

        /** Selects, from the mixed arguments, priority reading, closing the source or the logger. */
        @JvmStatic
        @Throws(IOException::class)
        fun dispatch(args: Array<Any?>, selectorA: Int, selectorB: Int, selectorC: Int): Any? {
            // The weighted expression always equals selectorA + selectorB, whatever selectorC is:
            // checked bit by bit, it gives 0 when neither selector bit is set, 1 when exactly one
            // is and 2 when both are. So close() passes 177391270 and -177391268 (sum 2), the
            // priority callers -1765069636 and 1765069637 (sum 1), and the logger getters
            // 363839640 and -363839640 (sum 0).
            val notB = selectorB.inv()
            val notA = selectorA.inv()
            val notC = selectorC.inv()
            val selector = selectorA * 495 + selectorB * -493 + (selectorA or notB) * -988 +
                (selectorB or notA or notC) * 494 +
                ((selectorA or selectorB).inv() or ((notC or selectorB).inv() or (notB or notA).inv())) * 494
            val result: Any?
            if (selector != 1) {
                // A sum of 2 closes the source of the decoder in args[0] and returns null; any sum
                // other than 1 or 2 returns loggerInstance.
                if (selector != 2) {
                    val i7 = flowCounterB + 7
                    val i8 = i7 % 128
                    flowCounterA = i8
                    result = loggerInstance
                    val i10 = i8 + 7
                    flowCounterB = i10 % 128
                } else {
                    val reader = args[0] as PacketDecoder
                    val i7 = flowCounterA + 17
                    flowCounterB = i7 % 128
                    reader.source.close()
                    val i9 = flowCounterB + 7
                    flowCounterA = i9 % 128
                    result = null
                }
            } else {
                // A sum of 1 expects args as decoder, handler, length and stream id, in the order
                // priorityFrame casts them.
                result = priorityFrame(args)
            }
            return result
        }

        /**
         * The selectors sum to 0, so dispatch returns loggerInstance; the time value is only the
         * third selector and cannot change the branch.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun frameLogger(): Logger {
            return dispatch(arrayOf<Any?>(), 363839640, -363839640, System.currentTimeMillis().toInt()) as Logger
        }

        /**
         * Returns the same logger as frameLogger; SourceImpl reads it to log continuation headers.
         */
        val logger: Logger
            @Throws(IOException::class)
            get() {
                val i = helperFlowCounterB + 33
                helperFlowCounterA = i % 128
                val result = dispatch(arrayOf<Any?>(), 363839640, -363839640,
                    System.currentTimeMillis().toInt()) as Logger
                val i2 = helperFlowCounterB + 5
                helperFlowCounterA = i2 % 128
                return result
            }

        /**
         * Takes the pad-length byte and the padding off a frame length. helperFlowCounterB is
         * written only in init, where it becomes 1, so i is always 58 and even, and flag 8 always
         * removes one byte; i1 is likewise always 98, so the check after the subtraction never
         * throws. Example: length 20, flags 8, padding 4 returns 19 - 4 = 15, while padding 25
         * exceeds 19 and throws with both numbers in the message.
         */
        @Throws(IOException::class)
        fun lengthWithoutPadding(length: Int, flags: Int, padding: Int): Int {
            var result = length
            if ((flags and 8) != 0) {
                val i = helperFlowCounterB + 57
                helperFlowCounterA = i % 128
                if (i % 2 == 0) {
                    result--
                } else {
                    result++
                }
            }
            // Padding equal to the adjusted length is allowed and returns 0.
            if (padding <= result) {
                val remaining = result - padding
                val i1 = helperFlowCounterB + 97
                helperFlowCounterA = i1 % 128
                if (i1 % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return remaining
            }
            // The message puts a decoded text, the padding, a second decoded text and the adjusted
            // length in that order; each text length is 24 or 21 minus the sign of a platform
            // reading.
            val builder = StringBuilder()
            val time = SystemClock.currentThreadTimeMillis()
            val firstLength = 24 - (if (time < -1L) -1 else if (time == -1L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodePair("", firstLength, out)
            val builder1 = builder.append((out[0] as String).intern()).append(padding)
            val maxVolume = AudioTrack.getMaxVolume()
            val secondLength = 21 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val out1 = arrayOfNulls<Any>(1)
            decodePair("", secondLength, out1)
            throw IOException(builder1.append((out1[0] as String).intern()).append(result).toString())
        }

        /**
         * Parses a priority frame from positional args; the handler is only cast and never called.
         * Stream id 0 throws; otherwise readPriority consumes the 5 bytes and null is returned.
         * When the length test fails, the message holds the length between two decoded texts.
         */
        @Throws(IOException::class)
        private fun priorityFrame(args: Array<Any?>): Any? {
            val reader = args[0] as PacketDecoder
            // This cast makes a wrongly typed handler argument fail with ClassCastException before
            // any byte is read.
            args[1] as Setter
            val length = (args[2] as Number).toInt()
            val streamId = (args[3] as Number).toInt()
            val i1 = flowCounterB + 107
            flowCounterA = i1 % 128
            if (if (i1 % 2 != 0) length == 2 else length == 5) {
                if (streamId != 0) {
                    reader.readPriority()
                    val i2 = flowCounterA + 29
                    flowCounterB = i2 % 128
                    if (i2 % 2 != 0) {
                        return null
                    }
                    throw ArithmeticException("/ by zero")
                }
                val minVolume = AudioTrack.getMinVolume()
                val seed = 534351485 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                val mask = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 5842).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeText(seed, "", "", "", mask, out)
                throw IOException((out[0] as String).intern())
            }
            val builder = StringBuilder()
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(false, intArrayOf(), "", out)
            val builder1 = builder.append((out[0] as String).intern()).append(length)
            val seed = 802867030 - Color.green(0)
            val mask = (27433 - Color.blue(0)).toChar()
            val out1 = arrayOfNulls<Any>(1)
            decodeText(seed, "", "", "", mask, out1)
            throw IOException(builder1.append((out1[0] as String).intern()).toString())
        }

        /** Decodes an obfuscated string into out[0]. */
        private fun decodeText(seed: Int, keyText: String?, tableText: String?, data: String?, mask: Char,
                               out: Array<Any?>) {
            // Produces one output char for each data char. keyText and tableText are copied, so
            // the caller's strings are never changed; the first key char is XORed with mask and
            // the third table char raised by seed's low 16 bits. Each step calls cached reflected
            // methods on state to pick the indexes first and second, to update state from a key
            // and table char, and to mix a new table char, so every output char depends on all the
            // earlier steps.
            val dataChars = data?.toCharArray()
            val tableChars: CharArray?
            if (tableText == null) {
                tableChars = null
            } else {
                val i1 = decodeCounterB + 75
                decodeCounterA = i1 % 128
                tableChars = tableText.toCharArray()
            }
            val keyChars = keyText?.toCharArray()
            val state = CipherState()
            val keySize = keyChars!!.size
            val keyCopy = CharArray(keySize)
            val tableSize = tableChars!!.size
            val tableCopy = CharArray(tableSize)
            System.arraycopy(keyChars, 0, keyCopy, 0, keySize)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableSize)
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + seed.toChar().code).toChar()
            val dataSize = dataChars!!.size
            val result = CharArray(dataSize)
            val keyMask = 0x92f4e2a0773cbefeuL.toLong()
            state.index = 0
            while (state.index < dataSize) {
                val methodCache = ClassResolver.methodCache
                val first: Int
                val second: Int
                try {
                    // Each method is looked up once under its key in ClassResolver.methodCache and
                    // reused afterwards; the class comes from ClassResolver.loadClass and the name
                    // from decodeName, so only the first decode pays for the reflection lookup.
                    var method = methodCache[353130590]
                    if (method == null) {
                        val cls = ClassResolver.loadClass(53 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            1053 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                        val b = (decodeSeed or 0x20).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        methodCache[353130590] = method
                    }
                    first = (method as Method).invoke(null, state) as Int
                    var secondMethod = methodCache[-691465544]
                    if (secondMethod == null) {
                        val cls = ClassResolver.loadClass(52 - ExpandableListView.getPackedPositionType(0L),
                            (31654 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            2113 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(53, 0, 0, name)
                        secondMethod = cls.getMethod(name[0] as String, Any::class.java)
                        methodCache[-691465544] = secondMethod
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps what the target throws in InvocationTargetException;
                    // rethrowing the cause surfaces that exception, and a throwable with no cause
                    // is rethrown as it is.
                    throw e.cause ?: e
                }
                // keyCopy is indexed modulo 4, so only its first four chars feed this product.
                val product = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[first]
                try {
                    var method = methodCache[-661413683]
                    if (method == null) {
                        val time = SystemClock.currentThreadTimeMillis()
                        val cls = ClassResolver.loadClass(41 - (if (time < -1L) -1 else if (time == -1L) 0 else 1),
                            (View.MeasureSpec.getMode(0) + 46272).toChar(),
                            1699 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                        methodCache[-661413683] = method
                    }
                    (method as Method).invoke(null, state, product, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val product2 = keyCopy[second].code * 32718
                val tableChar2 = tableCopy[first]
                val mixed: Char
                try {
                    var method = methodCache[902311227]
                    if (method == null) {
                        val classIndex = ExpandableListView.getPackedPositionType(0L) + 49
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ClassResolver.loadClass(classIndex,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2982) as Class<*>
                        val b = (decodeSeed and 0xb).toByte()
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1.toShort(), b1.toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                        methodCache[902311227] = method
                    }
                    mixed = (method as Method).invoke(null, product2, tableChar2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing the mixed char and state.value back makes both arrays evolve through the
                // loop, so chars can only be decoded in order and from the start.
                tableCopy[second] = mixed
                keyCopy[second] = state.value
                val value = state.value
                val index = state.index
                // The XOR runs on longs, but toInt().toChar() keeps only the low 16 bits, so only
                // those bits of each key term affect the output char.
                result[index] = (value.code.toLong() xor dataChars[index].code.toLong() xor
                    (cipherKeyLong xor keyMask) xor
                    (cipherKeyInt.toLong() xor keyMask).toInt().toLong() xor
                    (cipherKeyChar.code.toLong() xor keyMask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            val text = String(result)
            val i1 = decodeCounterB + 21
            decodeCounterA = i1 % 128
            out[0] = text
        }

        /** Decodes an obfuscated string from the character table into out[0]. */
        private fun decodeFromTable(reverse: Boolean, spec: IntArray, text: String?, out: Array<Any?>) {
            // spec holds offset, count, shift and rotation at indexes 0 to 3. The bytes of text
            // pick, per position, which of two reflected two-int methods combines the current char
            // with the previous output char; the result is then rotated, reversed when reverse is
            // set, and shifted down by shift. Rotation example: count 5, rotation 2 turns abcde
            // into cdeab, and reversing that gives baedc.
            var bytes: ByteArray? = null
            if (text != null) {
                bytes = (text as java.lang.String).getBytes("")
                val i = decodeCounterA + 61
                decodeCounterB = i % 128
            }
            val cursor = DecodeCursor()
            val offset = spec[0]
            val count = spec[1]
            val shift = spec[2]
            val rotation = spec[3]
            // Each cipherTable char is passed through a cached one-int reflected method into a
            // fresh array on every call; the static table itself is never replaced.
            var table = cipherTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (k in 0 until size) {
                    val c = table[k]
                    val methodCache = ClassResolver.methodCache
                    val value: Char
                    try {
                        var method = methodCache[436394827]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(51 - TextUtils.indexOf("", "", 0),
                                (15254 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                423 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[436394827] = method
                        }
                        value = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = value
                }
                table = decoded
            }
            var chars = CharArray(count)
            // offset + count must fit inside the table, or System.arraycopy throws an index
            // exception.
            System.arraycopy(table, offset, chars, 0, count)
            if (bytes != null) {
                val mixed = CharArray(count)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= count) {
                        chars = mixed
                        break
                    }
                    val methodCache = ClassResolver.methodCache
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        val value: Char
                        try {
                            var method = methodCache[927710185]
                            if (method == null) {
                                val friction = ViewConfiguration.getScrollFriction()
                                val cls = ClassResolver.loadClass(
                                    (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 33,
                                    KeyEvent.getDeadChar(0, 0).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 1194) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(3, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                methodCache[927710185] = method
                            }
                            value = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[position] = value
                    } else {
                        val current = chars[position]
                        val value: Char
                        try {
                            var method = methodCache[2014389375]
                            if (method == null) {
                                val classIndex = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 69
                                val key = (AndroidCharacter.getMirror('0').code + 32178).toChar()
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val cls = ClassResolver.loadClass(classIndex, key,
                                    934 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(57, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                methodCache[2014389375] = method
                            }
                            value = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[position] = value
                    }
                    // previous takes the char just produced so that each position chains to the
                    // one before; the cursor is then advanced by a reflected call that receives
                    // the cursor twice, so that method sets the step.
                    previous = mixed[cursor.position]
                    try {
                        var method = methodCache[625315228]
                        if (method == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val classIndex = 51 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                            val key = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                            val friction = ViewConfiguration.getScrollFriction()
                            method = (ClassResolver.loadClass(classIndex, key,
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 40) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            methodCache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var index = 0
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                // Rotation moves the first rotation chars to the end: copy[0 until rotation] lands
                // at split, and copy[rotation until count] at 0.
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, and swapping these two steps would give a different
            // string.
            if (reverse) {
                val reversed = CharArray(count)
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= count) {
                        chars = reversed
                        break
                    }
                    reversed[index] = chars[count - index - 1]
                    index++
                }
            }
            // shift equals spec[2], the value subtracted from each char code below.
            if (shift > 0) {
                val i5 = decodeCounterA + 61
                decodeCounterB = i5 % 128
                var position = if (i5 % 2 == 0) 1 else 0
                while (true) {
                    cursor.position = position
                    position = cursor.position
                    if (position >= count) {
                        break
                    }
                    chars[position] = (chars[position].code - spec[2]).toChar()
                    position++
                }
            }
            out[0] = String(chars)
        }

        /** Decodes a reflected method name into out[0]. */
        private fun decodeName(base: Short, start: Short, count: Int, out: Array<Any?>) {
            // Builds count * 2 + 1 bytes. The first is base + 65, and each later byte is the
            // previous one minus the next decodeTable byte, read from index 4 - start * 3 onward;
            // if decodeTable is null the first byte becomes last - value and the index moves up by
            // one. The String(bytes, 0) constructor places each byte in the low 8 bits of a char,
            // with a zero high byte.
            var index = 4 - start * 3
            val table = decodeTable
            val size = count * 2 + 1
            var value = base + 65
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                index++
                value = -value + last
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                val b = table!![index]
                index++
                value = -b + value
            }
        }

        /** Decodes an obfuscated string two characters at a time into out[0]. */
        private fun decodePair(text: String?, length: Int, out: Array<Any?>) {
            // helperDecodeCounterA is written only in init, where it is set to 0, so i1 is always
            // 101 and the body always runs, and i2 is always 95, which takes the branch that loads
            // two consecutive chars into pair[0] and pair[1]. Each pair goes through 16 rounds
            // that update pair[1] from pair[0], then pair[0] from the new pair[1], through one
            // cached four-int reflected method, mixing in the pair keys and a running sum that
            // starts at 58224 and falls by 40503 each round.
            val i1 = helperDecodeCounterA + 101
            helperDecodeCounterB = i1 % 128
            if (i1 % 2 != 0) {
                val chars: CharArray?
                if (text != null) {
                    chars = text.toCharArray()
                    val i2 = helperDecodeCounterA + 21
                    helperDecodeCounterB = i2 % 128
                } else {
                    chars = null
                }
                val cursor = PairCursor()
                val result = CharArray(chars!!.size)
                cursor.position = 0
                val pair = CharArray(2)
                val pairMask = 0x8c7f1b8cf2d29489uL.toLong()
                val intType = Int::class.javaPrimitiveType
                while (true) {
                    var position = cursor.position
                    if (position >= chars.size) {
                        break
                    }
                    val i2 = helperDecodeCounterA + 95
                    helperDecodeCounterB = i2 % 128
                    var sum = 58224
                    if (i2 % 2 == 0) {
                        pair[1] = chars[position]
                        pair[1] = chars[position shr 1]
                    } else {
                        pair[0] = chars[position]
                        position++
                        pair[1] = chars[position]
                    }
                    var round = 0
                    while (round < 16) {
                        val i6 = helperDecodeCounterA + 115
                        helperDecodeCounterB = i6 % 128
                        val high = pair[1]
                        val low = pair[0]
                        val mixA = (low.code + sum) xor
                            ((low.code shl 4) + (pairKeyB.code.toLong() xor pairMask).toInt().toChar().code)
                        val shiftA = low.code ushr 5
                        val keyA = pairKeyA
                        val methodCache = ClassResolver.methodCache
                        val first: Char
                        try {
                            var method = methodCache[278554171]
                            if (method == null) {
                                val cls = ClassResolver.loadClass(View.MeasureSpec.getSize(0) + 43,
                                    (Color.red(0) + 52893).toChar(), Color.red(0) + 339) as Class<*>
                                method = cls.getMethod("", intType, intType, intType, intType)
                                methodCache[278554171] = method
                            }
                            first = (method as Method).invoke(null, high.code, mixA, shiftA, keyA.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pair[1] = first
                        val next = pair[0]
                        val mixB = (first.code + sum) xor
                            ((first.code shl 4) + (pairKeyC.code.toLong() xor pairMask).toInt().toChar().code)
                        val shiftB = first.code ushr 5
                        val keyD = pairKeyD
                        val second: Char
                        try {
                            var method = methodCache[278554171]
                            if (method == null) {
                                val classIndex = Color.rgb(0, 0, 0) + 16777259
                                val key = (52893 - ExpandableListView.getPackedPositionType(0L)).toChar()
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ClassResolver.loadClass(classIndex, key,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 339) as Class<*>
                                method = cls.getMethod("", intType, intType, intType, intType)
                                methodCache[278554171] = method
                            }
                            second = (method as Method).invoke(null, next.code, mixB, shiftB, keyD.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pair[0] = second
                        sum -= 40503
                        round++
                    }
                    val index = cursor.position
                    // Each step reads and writes two chars, so text must have an even length;
                    // String(result, 0, length) then keeps only the first length chars.
                    result[index] = pair[0]
                    result[index + 1] = pair[1]
                    // The cursor is advanced by a reflected method rather than by a fixed step,
                    // and the loop ends once its position reaches the text length.
                    try {
                        val methodCache = ClassResolver.methodCache
                        var method = methodCache[575768547]
                        if (method == null) {
                            val classIndex = TextUtils.getOffsetAfter("", 0) + 39
                            val complex = TypedValue.complexToFloat(0)
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ClassResolver.loadClass(classIndex,
                                (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                                1741 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyName(0, 0, -1, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[575768547] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                val decoded = String(result, 0, length)
                val i2 = helperDecodeCounterA + 19
                helperDecodeCounterB = i2 % 128
                out[0] = decoded
                return
            }
            throw NullPointerException()
        }

        /** Decodes a reflected method name for the pair decoder into out[0]. */
        private fun decodeKeyName(base: Short, count: Int, start: Int, out: Array<Any?>) {
            // Builds count * 4 + 1 bytes: the first is base * 3 + 110, plus size when helperTable
            // is null, and each later byte adds the next helperTable byte, starting from index
            // start + 5 because the index is bumped before each step.
            var value = base * 3 + 110
            val table = helperTable
            val size = count * 4 + 1
            var index = start + 4
            val bytes = ByteArray(size)
            var position = 0
            if (table == null) {
                value += size
            }
            while (true) {
                index++
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == size) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value += table!![index]
                position = next
            }
        }

        /**
         * Sets the three cipherKey values that decodeText folds into every output char, and the
         * char table that decodeFromTable maps and slices.
         */
        private fun initKeys() {
            cipherKeyChar = '\ubefe'
            cipherKeyLong = -7075401381499160736L
            cipherKeyInt = 2000469758
            cipherTable = charArrayOf()
        }

        /**
         * Sets the byte table that decodeName walks and the seed that decodeText masks when
         * building method names.
         */
        private fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeSeed = 22
        }

        /**
         * Sets the byte table that decodeKeyName adds up; helperSeed is stored alongside it.
         */
        private fun initHelperTable() {
            helperTable = byteArrayOf()
            helperSeed = 159
        }
    }

    /**
     * Serves a header block as one byte stream across frame boundaries. read hands out at most
     * left bytes of the current fragment; once left reaches 0 it skips the fragment's padding and
     * either reports the end of the block, when flag 4 was set on the frame in hand, or reads the
     * next frame header, which must be type 9 on the same stream, and carries on with its payload.
     */
    class SourceImpl(
        private val source: ByteSource,
    ) : DataSource {
        /**
         * Flags of the frame whose fragment is being read; flag 4 marks the block's last fragment.
         */
        private var flags: Int = 0
        /**
         * Bytes still unread in the current fragment; read lowers it by exactly what source.read
         * returned.
         */
        private var left: Int = 0
        /**
         * Stream id of the block; a later type 9 frame for any other stream throws.
         */
        private var streamId: Int = 0
        /**
         * Pad bytes skipped once left reaches 0, then reset to 0 so they are skipped only once.
         */
        private var padding: Int = 0
        /**
         * Size of the current fragment, refreshed by readContinuationHeader and passed to the
         * frame log.
         */
        private var length: Int = 0

        fun updateLength(length: Int) {
            val i = readCounterB + 33
            readCounterA = i % 128
            val odd = if (i % 2 != 0) 1 else 0
            this.length = length
            if (odd != 1) {
                return
            }
            throw NullPointerException()
        }

        fun updateFlags(flags: Int) {
            val counter = readCounterB
            val i = counter + 125
            readCounterA = i % 128
            this.flags = flags
            val i2 = counter + 25
            readCounterA = i2 % 128
        }

        /**
         * readHeaderBlock calls this right after updateLeft, so length and left start out equal
         * for each block.
         */
        fun currentLeft(): Int {
            val counter = readCounterA
            val i = counter + 21
            readCounterB = i % 128
            val value = left
            val i2 = counter + 59
            readCounterB = i2 % 128
            return value
        }

        fun updateLeft(left: Int) {
            val counter = readCounterB
            val i = counter + 43
            readCounterA = i % 128
            this.left = left
            val i2 = counter + 85
            readCounterA = i2 % 128
        }

        /**
         * Returns -1 at the end of the block, i.e. once left is 0 and flag 4 is set, after the
         * padding has been skipped. Example: with left 3 and byteCount 8192 at most 3 bytes are
         * read, leaving left at 0; the next call then either ends the block or moves on to a type
         * 9 frame. A -1 from the source itself is passed on without touching left.
         */
        @Throws(IOException::class)
        override fun read(sink: Buffer2, byteCount: Long): Long {
            val i = readCounterA + 11
            readCounterB = i % 128
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            var remaining = left
            // A loop rather than an if, because a type 9 frame with an empty payload leaves left
            // at 0 and the next header has to be read straight away.
            while (remaining == 0) {
                val i1 = readCounterA + 49
                readCounterB = i1 % 128
                source.skip(padding.toLong())
                padding = 0
                if ((flags and 4) != 0) {
                    val i2 = readCounterB + 83
                    readCounterA = i2 % 128
                    return -1L
                }
                readContinuationHeader()
                remaining = left
            }
            // minOf keeps the read inside the fragment, so bytes of the following frame header
            // never reach the header reader.
            val read = source.read(sink, minOf(byteCount, remaining.toLong()))
            if (read == -1L) {
                return -1L
            }
            left -= read.toInt()
            return read
        }

        /**
         * Delegates to the wrapped source's timeout, so reads through this wrapper wait under the
         * same timeout as direct reads.
         */
        override fun timeout(): SourceTimeout {
            val i = readCounterB + 113
            readCounterA = i % 128
            val timeout: SourceTimeout
            if (i % 2 == 0) {
                timeout = source.timeout()
            } else {
                timeout = source.timeout()
                throw ArithmeticException("/ by zero")
            }
            val i1 = readCounterA + 3
            readCounterB = i1 % 128
            return timeout
        }

        /**
         * Does not close source; PacketDecoder.close does that, so closing this wrapper leaves the
         * connection's byte stream open.
         */
        @Throws(IOException::class)
        override fun close() {
            val i = readCounterA + 3
            readCounterB = i % 128
            if (i % 2 != 0) {
                return
            }
            throw NullPointerException()
        }

        /**
         * Reads the next 9-byte header the same way nextFrame does: the length through
         * CodecUtil.dispatch into left and length, then the type, the flags and a 31-bit stream
         * id. The log line is written before streamId is replaced, so it shows the block's stream.
         * Only type 9 on the same stream is accepted; another type throws with its number at the
         * start of the message, and another stream throws without it.
         */
        @Throws(IOException::class)
        private fun readContinuationHeader() {
            val i = readCounterB + 91
            readCounterA = i % 128
            // Saved because streamId is overwritten before the comparison below.
            val previousStreamId = streamId
            left = CodecUtil.dispatch(arrayOf<Any?>(source), 1687052795, -1687052787,
                System.currentTimeMillis().toInt()) as Int
            length = left
            val type = CodecUtil.byteToInt(source.readByte())
            flags = CodecUtil.byteToInt(source.readByte())
            if (PacketDecoder.logger.isLoggable(Level.FINE)) {
                val i2 = readCounterA + 53
                readCounterB = i2 % 128
                if (i2 % 2 == 0) {
                    PacketDecoder.logger.fine(FrameSpec.frameLog(false, streamId, length, type, flags))
                } else {
                    PacketDecoder.logger.fine(FrameSpec.frameLog(true, streamId, length, type, flags))
                }
            }
            streamId = source.readInt() and 0x7fffffff
            // By this point the new flags and left are already stored, so a throw here still
            // leaves them replaced.
            if (type == 9) {
                if (streamId == previousStreamId) {
                    return
                }
                val out = arrayOfNulls<Any>(1)
                decodeFromTable(true, intArrayOf(), "", out)
                throw IOException((out[0] as String).intern())
            }
            val builder = StringBuilder().append(type)
            val out = arrayOfNulls<Any>(1)
            decodeFromTable(true, intArrayOf(), "", out)
            throw IOException(builder.append((out[0] as String).intern()).toString())
        }

        /**
         * The selectors sum to 1, so the companion dispatch stores padding; readHeaderBlock makes
         * the same call directly.
         */
        fun updatePadding(padding: Int) {
            dispatch(arrayOf<Any?>(this, padding), 1588535852, -1588535851, padding)
        }

        /**
         * The selectors sum to 0, which routes to assignStreamId.
         */
        fun updateStreamId(streamId: Int) {
            dispatch(arrayOf<Any?>(this, streamId), -906932037, 906932037, streamId)
        }

        /**
         * readCounterA and readCounterB are stepped by every SourceImpl method, while
         * tableCounterA and tableCounterB are stepped by decodeFromTable.
         */
        companion object {
            private var nameTable: ByteArray? = null
            private var nameSeed: Int = 0
            private var tableCounterA: Int = 0
            private var tableCounterB: Int = 0
            private var readCounterA: Int = 0
            private var readCounterB: Int = 0
            private var charTable: CharArray? = null

            init {
                initNameTable()
                tableCounterA = 0
                tableCounterB = 1
                readCounterA = 0
                readCounterB = 1
                charTable = charArrayOf()
            }

            /** Sets the padding or the stream id of the source in args[0], selected by the mixed arguments. */
            @JvmStatic
            fun dispatch(args: Array<Any?>, selectorA: Int, selectorB: Int, selectorC: Int): Any? {
                // As in PacketDecoder's dispatch, the weighted expression always equals selectorA
                // + selectorB, whatever selectorC is, as a bit-by-bit check shows. A sum of 1
                // stores args[1] as padding of the SourceImpl in args[0]; any other sum stores it
                // as the stream id through assignStreamId.
                val notA = selectorA.inv()
                val mixed = (selectorA or selectorB.inv()).inv()
                val result: Any?
                if (selectorA * -520 + selectorB * 522 + (notA or selectorB or selectorC).inv() * 521 +
                    mixed * -1042 + (mixed or (selectorB or (selectorC.inv() or notA)).inv()) * 521 != 1) {
                    result = assignStreamId(args)
                } else {
                    val target = args[0] as SourceImpl
                    val value = (args[1] as Number).toInt()
                    val counter = readCounterB
                    val i5 = counter + 17
                    readCounterA = i5 % 128
                    target.padding = value
                    val i7 = counter + 121
                    readCounterA = i7 % 128
                    result = null
                }
                return result
            }

            /**
             * args[0] must be a SourceImpl and args[1] a Number; the value is stored as given, so
             * the 31-bit mask has to be applied before this call, as nextFrame does.
             */
            private fun assignStreamId(args: Array<Any?>): Any? {
                val target = args[0] as SourceImpl
                val value = (args[1] as Number).toInt()
                val counter = readCounterB
                val i = counter + 103
                readCounterA = i % 128
                target.streamId = value
                val i2 = counter + 75
                readCounterA = i2 % 128
                if (i2 % 2 == 0) {
                    return null
                }
                throw NullPointerException()
            }

            /** Decodes an obfuscated string from the character table into out[0]. */
            private fun decodeFromTable(reverse: Boolean, spec: IntArray, text: String?, out: Array<Any?>) {
                // Same steps as PacketDecoder's decodeFromTable, but it works over charTable with
                // its own counters: the shift always starts at position 0 here, and the reverse
                // loop advances the cursor itself.
                var bytes: ByteArray? = null
                if (text != null) {
                    val i = tableCounterA + 59
                    tableCounterB = i % 128
                    bytes = (text as java.lang.String).getBytes("")
                    val i2 = tableCounterB + 125
                    tableCounterA = i2 % 128
                }
                val cursor = DecodeCursor()
                val offset = spec[0]
                val count = spec[1]
                val shift = spec[2]
                val rotation = spec[3]
                // charTable is never reassigned; each call maps its chars into a new array.
                var table = charTable
                if (table != null) {
                    val size = table.size
                    val decoded = CharArray(size)
                    for (k in 0 until size) {
                        val i5 = tableCounterA + 117
                        tableCounterB = i5 % 128
                        val c = table[k]
                        val methodCache = ClassResolver.methodCache
                        val value: Char
                        try {
                            var method = methodCache[436394827]
                            if (method == null) {
                                val cls = ClassResolver.loadClass((ViewConfiguration.getEdgeSlop() shr 16) + 51,
                                    (15253 - TextUtils.lastIndexOf("", '0')).toChar(),
                                    423 - TextUtils.indexOf("", '0', 0)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(-1, 0, 19, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methodCache[436394827] = method
                            }
                            value = (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[k] = value
                    }
                    table = decoded
                }
                var chars = CharArray(count)
                System.arraycopy(table, offset, chars, 0, count)
                if (bytes != null) {
                    val i4 = tableCounterB + 31
                    tableCounterA = i4 % 128
                    val mixed = CharArray(count)
                    cursor.position = 0
                    var previous = '\u0000'
                    while (true) {
                        val position = cursor.position
                        if (position >= count) {
                            chars = mixed
                            break
                        }
                        val methodCache = ClassResolver.methodCache
                        if (bytes[position].toInt() == 1) {
                            val current = chars[position]
                            val value: Char
                            try {
                                var method = methodCache[927710185]
                                if (method == null) {
                                    val cls = ClassResolver.loadClass(34 - Gravity.getAbsoluteGravity(0, 0),
                                        TextUtils.indexOf("", "", 0, 0).toChar(),
                                        ExpandableListView.getPackedPositionType(0L) + 1194) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(-1, 0, 18, name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                    methodCache[927710185] = method
                                }
                                value = (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[position] = value
                        } else {
                            val current = chars[position]
                            val value: Char
                            try {
                                var method = methodCache[2014389375]
                                if (method == null) {
                                    val cls = ClassResolver.loadClass((ViewConfiguration.getKeyRepeatDelay() shr 16) + 69,
                                        (32226 - Color.argb(0, 0, 0, 0)).toChar(),
                                        Color.green(0) + 934) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(-1, 0, 0, name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                    methodCache[2014389375] = method
                                }
                                value = (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[position] = value
                        }
                        previous = mixed[cursor.position]
                        try {
                            var method = methodCache[625315228]
                            if (method == null) {
                                val friction = ViewConfiguration.getScrollFriction()
                                val minVolume = AudioTrack.getMinVolume()
                                method = (ClassResolver.loadClass(
                                    (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 50,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                    40 - Process.getGidForName("")) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                                methodCache[625315228] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Rotation moves the first rotation chars to the end; with count 4 and rotation 1,
                // wxyz becomes xyzw.
                if (rotation > 0) {
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                if (reverse) {
                    val reversed = CharArray(count)
                    cursor.position = 0
                    while (true) {
                        var position = cursor.position
                        if (position >= count) {
                            break
                        }
                        reversed[position] = chars[count - position - 1]
                        position++
                        cursor.position = position
                        val i4 = tableCounterA + 29
                        tableCounterB = i4 % 128
                    }
                    chars = reversed
                }
                if (shift > 0) {
                    var position = 0
                    while (true) {
                        cursor.position = position
                        position = cursor.position
                        if (position >= count) {
                            break
                        }
                        chars[position] = (chars[position].code - spec[2]).toChar()
                        position++
                    }
                }
                out[0] = String(chars)
            }

            /** Decodes a reflected method name into out[0]. */
            private fun decodeName(start: Int, count: Int, base: Byte, out: Array<Any?>) {
                // Builds count * 2 + 1 bytes: the first is 122 - base * 3, increased by start + 4
                // when nameTable is null, and each later byte adds the next nameTable byte from
                // index start + 5 on.
                var index = start + 4
                val table = nameTable
                val size = count * 2 + 1
                var value = 122 - base * 3
                val bytes = ByteArray(size)
                var position = 0
                if (table == null) {
                    value = index + value
                }
                while (true) {
                    bytes[position] = value.toByte()
                    if (++position == size) {
                        out[0] = java.lang.String(bytes, 0).toString()
                        return
                    }
                    index++
                    value += table!![index]
                }
            }

            /**
             * Sets the byte table that decodeName walks; nameSeed is stored alongside it.
             */
            private fun initNameTable() {
                nameTable = byteArrayOf()
                nameSeed = 196
            }
        }
    }

    /**
     * Receives decoded frames; each read method calls at most one of these per frame, and only
     * after that frame's checks pass. Priority frames, settings acknowledgements and unknown types
     * produce no callback.
     */
    interface Setter {
        /**
         * Called by readGoAway with the unmasked last stream id, the StreamError value, and the
         * trailing bytes or ByteBlock.EMPTY.
         */
        fun goAway(lastStreamId: Int, errorCode: StreamError, debugData: ByteBlock)

        /**
         * Gets the promised stream id masked to 31 bits and the fully decoded header list; an
         * IOException thrown here propagates out of nextFrame.
         */
        @Throws(IOException::class)
        fun pushPromise(promisedStreamId: Int, headers: List<HeaderField>)

        /**
         * inFinished comes from flag 1; the list holds the whole block, including fragments from
         * any type 9 frames.
         */
        fun headers(inFinished: Boolean, streamId: Int, headers: List<HeaderField>)

        /**
         * increment is never zero when this is called, but streamId may be 0.
         */
        fun windowUpdate(streamId: Int, increment: Long)

        /**
         * Called only for a non-zero stream and a non-null StreamError value.
         */
        fun rstStream(streamId: Int, errorCode: StreamError)

        /**
         * Must consume exactly length bytes from source, because the decoder then skips padding
         * and reads the next header from wherever the handler left off.
         */
        @Throws(IOException::class)
        fun data(inFinished: Boolean, streamId: Int, source: ByteSource, length: Int)

        /**
         * Called once per non-acknowledgement settings frame, after every entry has been read and
         * checked.
         */
        fun settings(settings: PeerSettings)

        /**
         * ack is true when flag 1 is set; both payload ints arrive exactly as read.
         */
        fun ping(ack: Boolean, payload1: Int, payload2: Int)
    }
}
