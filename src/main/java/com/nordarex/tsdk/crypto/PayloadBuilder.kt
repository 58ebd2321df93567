/*
 * Turns key material and identifiers into signed JSON request bodies, and turns JSON responses
 * into key-block and key-response objects. Every JSON key comes from decodeKey, as do some fixed
 * values and each hash name. decodeKey rebuilds a string from charTable and seedValue through
 * methods it looks up by reflection and caches in ReflectionCache.methodCache. The builders encode
 * byte arrays with ByteEncoder, nest them in JSONObjects, serialize the tree and pass it with a
 * Hasher to CertificateHolder.create. The parsers fetch nested objects, decode their string values
 * with ByteDecoder and parse identifiers with UUID.fromString. The init block fills the tables
 * before any decodeKey call, and several methods step the shared stateA/stateB counters as they
 * go.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method
import java.util.UUID

/**
 * Builds request payloads and parses response payloads. JSON keys are decoded at runtime.
 */
object PayloadBuilder {

    // Tables and seed used by decodeString/decodeName
    private var decodeTable: ByteArray? = null
    private val decodeSeed = 0x92
    /**
     * Source characters for decodeString; each decoded key is the slice of this array chosen by
     * its offset and length arguments. initCharTable resets it.
     */
    private var charTable = charArrayOf()
    /**
     * Mixed into every character by the reflective mix step, together with that character's
     * position and the caller's key char; initCharTable sets it back to this same value.
     */
    private var seedValue = -5207948312721548879L

    // Counters stepped by the opaque branch checks
    private var cursorA = 0
    /**
     * Stepped modulo 128 inside decodeString, so once decodeString has run they stay in 0..127;
     * the parity of cursorB + 75 picks which of decodeString's two read branches runs for each
     * character.
     */
    private var cursorB = 1
    /**
     * Stepped modulo 128 by the builders, the parsers and some hex digit cases; they are plain
     * fields of this object shared by every caller, so concurrent calls interleave their updates.
     */
    private var stateA = 0
    private var stateB = 1

    /**
     * Runs once, on first use of the object and before any of its methods, so decodeTable,
     * charTable and seedValue are set before decodeKey or decodeName read them.
     */
    init {
        // Comes first because decodeName reads decodeTable whenever it builds more than one
        // character.
        initDecodeTable()
        cursorA = 0
        cursorB = 1
        stateA = 0
        stateB = 1
        // Sets charTable and seedValue, the two inputs decodeString reads for every key.
        initCharTable()
        // These platform calls run here only for their return values, which are discarded.
        TextUtils.indexOf("", '0')
        Process.myTid()
        KeyEvent.getMaxKeyCode()
        SystemClock.currentThreadTimeMillis()
        KeyEvent.getDeadChar(0, 0)
        ViewConfiguration.getWindowTouchSlop()
        val step = stateA + 3
        stateB = step % 128
        if (step % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 72 / 0
        }
    }

    /**
     * Forwards args unchanged to buildUuidRequestImpl. key, inverseKey and timestamp are accepted
     * but not read, so the only contract is the array layout: a UUID at index 0 and a ByteArray at
     * index 1.
     */
    @JvmStatic
    fun dispatchUuidRequest(args: Array<Any?>, key: Int, inverseKey: Int, timestamp: Int): Any? {
        return buildUuidRequestImpl(args)
    }

    /**
     * Builds a two-level JSON body. One nested object holds text plus the encoded first and second
     * blocks. A second holds the encoded third and fourth blocks plus one fixed decoded pair. Both
     * hang off the root under decoded keys. The serialized body and a Hasher chosen by a decoded
     * name go to CertificateHolder.create, whose result is returned.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun buildSessionRequest(
        text: String,
        firstBlock: ByteArray,
        secondBlock: ByteArray,
        thirdBlock: ByteArray,
        fourthBlock: ByteArray
    ): CertificateHolder {
        // Root object; its two children are attached under firstKey and secondKey.
        val root = JSONObject()
        // Each decodeKey call takes a length, an offset into charTable and a key char, all three
        // computed here from platform calls.
        val firstKey = decodeKey(
            8 - sign(TypedValue.complexToFraction(0, 0.0f, 0.0f)),
            ViewConfiguration.getDoubleTapTimeout() shr 16,
            (TextUtils.getCapsMode("", 0, 0) + 5467).toChar()
        )
        val inner = JSONObject()
        // JSONObject.put returns the object it was called on, so inner, innerWithText and
        // innerWithFirst all name one object; the chain only fixes the order of inserts.
        val innerWithText = inner.put(
            decodeKey(
                ImageFormat.getBitsPerPixel(0) + 3,
                ImageFormat.getBitsPerPixel(0) + 9,
                TextUtils.getOffsetAfter("", 0).toChar()
            ),
            text
        )
        // Byte blocks are stored as the String that encodeBytes returns, not as raw arrays.
        val innerWithFirst = innerWithText.put(
            decodeKey(
                12 - sign(Process.getElapsedCpuTime()),
                9 - TextUtils.indexOf("", '0', 0),
                (TextUtils.lastIndexOf("", '0', 0, 0) + 39074).toChar()
            ),
            encodeBytes(firstBlock)
        )
        // inner receives its last pair inside this call and is then stored under firstKey, so root
        // holds the finished object.
        val rootWithInner = root.put(
            firstKey,
            innerWithFirst.put(
                decodeKey(
                    View.resolveSize(0, 0) + 12,
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 21,
                    (Process.myPid() shr 22).toChar()
                ),
                encodeBytes(secondBlock)
            )
        )
        // Key under which the second child object, holding the third and fourth blocks, is stored.
        val secondKey = decodeKey(
            9 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            34 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
            (-1 - sign(ExpandableListView.getPackedPositionForChild(0, 0))).toChar()
        )
        val second = JSONObject()
        // The third and fourth blocks go into the second child; thirdKey and thirdValue are added
        // to it only when it is attached to root.
        val secondWithThird = second.put(
            decodeKey(
                16 - sign(SystemClock.elapsedRealtimeNanos()),
                (ViewConfiguration.getEdgeSlop() shr 16) + 42,
                (TextUtils.indexOf("", '0') + 1).toChar()
            ),
            encodeBytes(thirdBlock)
        )
        val secondWithFourth = secondWithThird.put(
            decodeKey(
                23 - ExpandableListView.getPackedPositionChild(0L),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 57,
                (sign(SystemClock.uptimeMillis()) + 46690).toChar()
            ),
            encodeBytes(fourthBlock)
        )
        // thirdKey and thirdValue are both decoded strings, so this pair is fixed content and
        // never caller data.
        val thirdKey = decodeKey(
            sign(PointF.length(0.0f, 0.0f)) + 7,
            TextUtils.lastIndexOf("", '0', 0) + 82,
            ((KeyEvent.getMaxKeyCode() shr 16) + 44584).toChar()
        )
        val thirdValue = decodeKey(
            sign(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 13,
            88 - View.resolveSizeAndState(0, 0, 0),
            (18979 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
        )
        // Serializes the whole tree once, after all inserts; body is a snapshot, so later changes
        // to the JSONObjects would not reach it.
        val body = rootWithInner.put(secondKey, secondWithFourth.put(thirdKey, thirdValue)).toString()
        // The hash algorithm is selected by a decoded name passed to Hasher.fromName, and the body
        // is handed over as text.
        val holder = CertificateHolder.create(
            body,
            Hasher.fromName(
                decodeKey(
                    16 - Gravity.getAbsoluteGravity(0, 0),
                    101 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 38049).toChar()
                )
            )
        )
        // Steps stateB from stateA modulo 128 before returning.
        val step = stateA + 79
        stateB = step % 128
        return holder
    }

    /**
     * Parses a key-block response in one of two layouts, chosen by DebugFlag.enabled. When the
     * flag is set, four nested objects are read and all twelve values, including two UUIDs, go
     * into an ExtendedKeyBlock. Otherwise three nested objects plus a top-level string give a
     * PartialKeyBlock whose last field is hex-decoded bytes. Missing keys make getJSONObject or
     * getString throw JSONException. A malformed id makes UUID.fromString throw
     * IllegalArgumentException, as does an odd-length or non-hex digit string.
     */
    @JvmStatic
    @Throws(TerminalException::class, JSONException::class)
    fun parseKeyBlock(jsonObject: JSONObject): KeyBlock {
        // Read once per call; the flag's value at this point fixes which JSON layout the response
        // must have.
        if (DebugFlag.enabled) {
            // The four nested objects are fetched first, so a missing one fails the call before
            // any value is decoded.
            val paramsJson = jsonObject.getJSONObject(
                decodeKey(
                    8 - (ViewConfiguration.getTouchSlop() shr 8),
                    -1 - TextUtils.indexOf("", '0'),
                    (TextUtils.indexOf("", '0', 0, 0) + 5468).toChar()
                )
            )
            val respMetaJson = jsonObject.getJSONObject(
                decodeKey(
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 9,
                    33 - TextUtils.indexOf("", ""),
                    (1 - sign(SystemClock.elapsedRealtimeNanos())).toChar()
                )
            )
            val keyJson = jsonObject.getJSONObject(
                decodeKey(
                    11 - View.getDefaultSize(0, 0),
                    sign(SystemClock.uptimeMillis()) + 116,
                    (sign(AudioTrack.getMaxVolume()) - 1).toChar()
                )
            )
            val extraJson = jsonObject.getJSONObject(
                decodeKey(
                    14 - KeyEvent.getDeadChar(0, 0),
                    KeyEvent.normalizeMetaState(0) + 128,
                    View.combineMeasuredStates(0, 0).toChar()
                )
            )
            // Each string value is turned into bytes by ByteDecoder.decode; six such values come
            // from the params object in this layout.
            val firstParam = ByteDecoder.decode(
                paramsJson.getString(
                    decodeKey(
                        11 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 10,
                        (TextUtils.lastIndexOf("", '0') + 39074).toChar()
                    )
                )
            )
            val secondParam = ByteDecoder.decode(
                paramsJson.getString(
                    decodeKey(
                        sign(SystemClock.elapsedRealtime()) + 10,
                        142 - Drawable.resolveOpacity(0, 0),
                        (38043 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                    )
                )
            )
            val thirdParam = ByteDecoder.decode(
                paramsJson.getString(
                    decodeKey(
                        22 - View.resolveSizeAndState(0, 0, 0),
                        Process.getGidForName("") + 154,
                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                    )
                )
            )
            val fourthParam = ByteDecoder.decode(
                paramsJson.getString(
                    decodeKey(
                        View.MeasureSpec.getSize(0) + 31,
                        (ViewConfiguration.getTouchSlop() shr 8) + 175,
                        (sign(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 21525).toChar()
                    )
                )
            )
            val fifthParam = ByteDecoder.decode(
                paramsJson.getString(
                    decodeKey(
                        ExpandableListView.getPackedPositionType(0L) + 18,
                        206 - (ViewConfiguration.getTapTimeout() shr 16),
                        (sign(ViewConfiguration.getScrollFriction()) + 12476).toChar()
                    )
                )
            )
            val sixthParam = ByteDecoder.decode(
                paramsJson.getString(
                    decodeKey(
                        Color.rgb(0, 0, 0) + 16777243,
                        TextUtils.lastIndexOf("", '0') + 225,
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                    )
                )
            )
            // Two values come from the response-meta object.
            val firstMeta = ByteDecoder.decode(
                respMetaJson.getString(
                    decodeKey(
                        15 - sign(AudioTrack.getMinVolume()),
                        sign(SystemClock.elapsedRealtime()) + 41,
                        (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                    )
                )
            )
            val secondMeta = ByteDecoder.decode(
                respMetaJson.getString(
                    decodeKey(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 24,
                        sign(SystemClock.uptimeMillis()) + 56,
                        (46691 - View.resolveSizeAndState(0, 0, 0)).toChar()
                    )
                )
            )
            // The key object yields key bytes and a UUID; UUID.fromString needs the five
            // hyphen-separated hex groups of the standard form.
            val keyData = ByteDecoder.decode(
                keyJson.getString(
                    decodeKey(
                        20 - sign(ViewConfiguration.getZoomControlsTimeout()),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 251,
                        (60412 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                    )
                )
            )
            val keyId = UUID.fromString(
                keyJson.getString(
                    decodeKey(
                        5 - Drawable.resolveOpacity(0, 0),
                        270 - TextUtils.getOffsetAfter("", 0),
                        TextUtils.getOffsetAfter("", 0).toChar()
                    )
                )
            )
            // The extra object repeats the key object's shape: decoded bytes plus a UUID.
            val extraData = ByteDecoder.decode(
                extraJson.getString(
                    decodeKey(
                        23 - Color.argb(0, 0, 0, 0),
                        sign(ExpandableListView.getPackedPositionForGroup(0)) + 275,
                        (AndroidCharacter.getMirror('0').code + 19753).toChar()
                    )
                )
            )
            val extraId = UUID.fromString(
                extraJson.getString(
                    decodeKey(
                        5 - View.MeasureSpec.getMode(0),
                        270 - sign(TypedValue.complexToFraction(0, 0.0f, 0.0f)),
                        Color.argb(0, 0, 0, 0).toChar()
                    )
                )
            )
            // Arguments go in read order: six params, two metas, key bytes, key id, extra bytes,
            // extra id.
            return ExtendedKeyBlock(
                firstParam,
                secondParam,
                thirdParam,
                fourthParam,
                fifthParam,
                sixthParam,
                firstMeta,
                secondMeta,
                keyData,
                keyId,
                extraData,
                extraId
            )
        }
        // Non-debug layout: params, response-meta and key objects, plus hexSource read as a plain
        // string from the root.
        val paramsJson = jsonObject.getJSONObject(
            decodeKey(
                8 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                ViewConfiguration.getDoubleTapTimeout() shr 16,
                (5467 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
            )
        )
        val respMetaJson = jsonObject.getJSONObject(
            decodeKey(
                9 - (ViewConfiguration.getEdgeSlop() shr 16),
                33 - ExpandableListView.getPackedPositionType(0L),
                Gravity.getAbsoluteGravity(0, 0).toChar()
            )
        )
        val keyJson = jsonObject.getJSONObject(
            decodeKey(
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 11,
                View.MeasureSpec.getMode(0) + 117,
                (sign(SystemClock.elapsedRealtime()) - 1).toChar()
            )
        )
        // Read before any value is decoded, so a missing hex field fails the call early.
        val hexSource = jsonObject.getString(
            decodeKey(
                14 - TextUtils.getOffsetAfter("", 0),
                127 - MotionEvent.axisFromString(""),
                View.MeasureSpec.getMode(0).toChar()
            )
        )
        // Only four params are read in this layout, against six in the debug layout.
        val firstParam = ByteDecoder.decode(
            paramsJson.getString(
                decodeKey(
                    12 - sign(Process.getElapsedCpuTime()),
                    9 - TextUtils.lastIndexOf("", '0', 0),
                    (39073 - TextUtils.getOffsetBefore("", 0)).toChar()
                )
            )
        )
        val secondParam = ByteDecoder.decode(
            paramsJson.getString(
                decodeKey(
                    ExpandableListView.getPackedPositionChild(0L) + 19,
                    205 - TextUtils.indexOf("", '0', 0, 0),
                    (12477 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                )
            )
        )
        val thirdParam = ByteDecoder.decode(
            paramsJson.getString(
                decodeKey(
                    (ViewConfiguration.getEdgeSlop() shr 16) + 27,
                    sign(AudioTrack.getMaxVolume()) + 223,
                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                )
            )
        )
        val fourthParam = ByteDecoder.decode(
            paramsJson.getString(
                decodeKey(
                    12 - Color.green(0),
                    21 - ((Process.getThreadPriority(0) + 20) shr 6),
                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                )
            )
        )
        val firstMeta = ByteDecoder.decode(
            respMetaJson.getString(
                decodeKey(
                    View.MeasureSpec.getSize(0) + 15,
                    43 - sign(SystemClock.elapsedRealtime()),
                    (TextUtils.lastIndexOf("", '0') + 1).toChar()
                )
            )
        )
        val keyData = ByteDecoder.decode(
            keyJson.getString(
                decodeKey(
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 19,
                    251 - (Process.myPid() shr 22),
                    (60460 - AndroidCharacter.getMirror('0').code).toChar()
                )
            )
        )
        val secondMeta = ByteDecoder.decode(
            respMetaJson.getString(
                decodeKey(
                    Color.blue(0) + 24,
                    58 - sign(SystemClock.uptimeMillis()),
                    (46690 - TextUtils.indexOf("", '0')).toChar()
                )
            )
        )
        val keyId = UUID.fromString(
            keyJson.getString(
                decodeKey(
                    KeyEvent.keyCodeFromString("") + 5,
                    TextUtils.getOffsetBefore("", 0) + 270,
                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                )
            )
        )
        // hexSource goes through ByteDecoder first; the resulting bytes are read as UTF-8 text
        // that carries the hex digits.
        val hexText = String(ByteDecoder.decode(hexSource), Charsets.UTF_8)
        // Removes every match of HexFilter.regex() before the length check, so only the characters
        // that remain are paired into bytes.
        val cleaned = HexFilter.regex().replace(hexText, "")
        // Each byte needs two digits. An odd count skips decoding and ends in the exception below.
        // A count of zero passes and yields an empty array.
        if (cleaned.length % 2 == 0) {
            // Hex pairs to bytes
            val decoded = ByteArray(cleaned.length / 2)
            // position walks the even indices, and the length is even, so position + 1 always
            // stays in range. Example: the pair "a7" gives high 10 and low 7, so 10 * 16 + 7 =
            // 167, which is stored as the byte -89.
            for (position in 0 until cleaned.length step 2) {
                val pair = cleaned[position] to cleaned[position + 1]
                val highChar = pair.first
                // Letters a to f map to 10..15 in either case; any character outside 0-9 and
                // a-f/A-F throws IllegalArgumentException carrying that character.
                val high = when (highChar) {
                    '0' -> {
                        val step = stateA + 73
                        stateB = step % 128
                        if (step % 2 != 0) 0 else 1
                    }
                    '1' -> 1
                    '2' -> 2
                    '3' -> 3
                    '4' -> 4
                    '5' -> {
                        val step = stateB + 29
                        stateA = step % 128
                        if (step % 2 == 0) 5 else 3
                    }
                    '6' -> 6
                    '7' -> 7
                    '8' -> 8
                    '9' -> 9
                    'a', 'A' -> 10
                    'b', 'B' -> 11
                    'c', 'C' -> 12
                    'd', 'D' -> 13
                    'e', 'E' -> 14
                    'f', 'F' -> 15
                    else -> throw IllegalArgumentException(highChar.toString())
                }
                // Unsigned arithmetic keeps high * 16 in 0..240 for digits 0..15, so adding a low
                // digit of 0..15 stays within one byte before toByte.
                val highPart = high.toUByte().toUInt() * 16.toUByte().toUInt()
                val lowChar = pair.second
                val low = when (lowChar) {
                    '0' -> {
                        val step = stateB + 121
                        stateA = step % 128
                        0
                    }
                    '1' -> {
                        val step = stateB + 91
                        stateA = step % 128
                        1
                    }
                    '2' -> 2
                    '3' -> {
                        val step = stateA + 19
                        stateB = step % 128
                        3
                    }
                    '4' -> 4
                    '5' -> {
                        val step = stateB + 115
                        stateA = step % 128
                        if (step % 2 == 0) 5 else 3
                    }
                    '6' -> 6
                    '7' -> 7
                    '8' -> {
                        val step = stateA + 23
                        stateB = step % 128
                        8
                    }
                    '9' -> 9
                    'a', 'A' -> 10
                    'b', 'B' -> 11
                    'c' -> {
                        val step = stateA + 95
                        stateB = step % 128
                        12
                    }
                    'C' -> 12
                    'd' -> 13
                    'D' -> {
                        val step = stateA + 29
                        stateB = step % 128
                        if (step % 2 != 0) 13 else 56
                    }
                    'e', 'E' -> 14
                    'f' -> 15
                    'F' -> {
                        val step = stateA + 117
                        stateB = step % 128
                        if (step % 2 == 0) 56 else 15
                    }
                    else -> throw IllegalArgumentException(lowChar.toString())
                }
                // toByte keeps the low 8 bits, so totals of 128..255 become negative bytes; each
                // pair fills the slot at position / 2.
                decoded[position / 2] = (highPart + low.toUInt()).toByte()
            }
            // The constructor order differs from the read order: firstParam, fourthParam,
            // secondParam, thirdParam, then the two metas, the key bytes, the key id and the hex
            // bytes.
            return PartialKeyBlock(
                firstParam,
                fourthParam,
                secondParam,
                thirdParam,
                firstMeta,
                secondMeta,
                keyData,
                keyId,
                decoded
            )
        }
        // Reached only for an odd digit count; the exception message is itself a decoded string.
        val message = decodeKey(
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 19,
            298 - sign(PointF.length(0.0f, 0.0f)),
            (51001 - TextUtils.lastIndexOf("", '0', 0)).toChar()
        )
        throw IllegalArgumentException(message.toString())
    }

    // Decodes `length` chars of charTable from `offset` with `key`; every step runs through reflectively resolved methods
    private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
        // The whole decode is wrapped, so an exception raised inside a reflectively invoked
        // method, which reaches here wrapped, is rethrown as its own cause.
        try {
            // holder is passed to the reflective advance step, which is the only thing that moves
            // holder.index; each loop ends only through that call.
            val holder = IndexHolder()
            // Holds one mixed Long per output character; the first pass fills it and the second
            // narrows each entry to a char.
            val values = LongArray(length)
            holder.index = 0
            cursorA = (cursorB + 47) % 128
            while (holder.index < length) {
                val index = holder.index
                // The parity of cursorB + 75 chooses the branch; both branches resolve and call
                // the same three cached methods and differ only in the charTable position they
                // read.
                val branch = cursorB + 75
                cursorA = branch % 128
                if (branch % 2 == 0) {
                    // Reads the source character at offset + index.
                    val encoded = charTable[offset + index]
                    // Methods are cached under fixed integer keys shared by both branches and the
                    // second loop, so a lookup by class and name happens only when the cache has
                    // no entry for that key.
                    val methodCache = ReflectionCache.methodCache
                    var charStep = methodCache[1073987954]
                    if (charStep == null) {
                        // loadClass gets three numbers derived from platform calls; the method
                        // name comes from decodeName, and getMethod fixes the parameter list, here
                        // a single int.
                        val owner = ReflectionCache.loadClass(
                            sign(ViewConfiguration.getGlobalActionKeyTimeout()) + 34,
                            (54921 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 2694
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        charStep = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[1073987954] = charStep
                    }
                    // Static call with a null receiver that turns the character code into a Long.
                    val charValue = (charStep as Method).invoke(null, encoded.code) as Long
                    var mixStep = methodCache[1625422853]
                    if (mixStep == null) {
                        val owner = ReflectionCache.loadClass(
                            46 - Process.getGidForName(""),
                            (TextUtils.getCapsMode("", 0, 0) + 60672).toChar(),
                            sign(ViewConfiguration.getZoomControlsTimeout()) + 2430
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        mixStep = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1625422853] = mixStep
                    }
                    // Mixes charValue with the current position, seedValue and key.code; only the
                    // low 16 bits of the result survive into the output character.
                    values[index] = (mixStep as Method).invoke(
                        null, charValue, holder.index.toLong(), seedValue, key.code
                    ) as Long
                    var advanceStep = methodCache[-9173745]
                    if (advanceStep == null) {
                        val owner = ReflectionCache.loadClass(
                            38 - sign(TypedValue.complexToFloat(0)),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            895 - Process.getGidForName("")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        advanceStep = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = advanceStep
                    }
                    (advanceStep as Method).invoke(null, holder, holder)
                } else {
                    // This branch reads at offset shl index instead of offset + index.
                    val encoded = charTable[offset shl index]
                    val methodCache = ReflectionCache.methodCache
                    var charStep = methodCache[1073987954]
                    if (charStep == null) {
                        val owner = ReflectionCache.loadClass(
                            34 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (sign(SystemClock.elapsedRealtimeNanos()) + 54921).toChar(),
                            sign(TypedValue.complexToFloat(0)) + 2693
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        charStep = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[1073987954] = charStep
                    }
                    val charValue = (charStep as Method).invoke(null, encoded.code) as Long
                    var mixStep = methodCache[1625422853]
                    if (mixStep == null) {
                        val owner = ReflectionCache.loadClass(
                            sign(SystemClock.elapsedRealtime()) + 46,
                            (60672 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                            2430 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        mixStep = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1625422853] = mixStep
                    }
                    values[index] = (mixStep as Method).invoke(
                        null, charValue, holder.index.toLong(), seedValue, key.code
                    ) as Long
                    var advanceStep = methodCache[-9173745]
                    if (advanceStep == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0, 0) + 39,
                            (sign(ExpandableListView.getPackedPositionForChild(0, 0)) + 1).toChar(),
                            896 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        advanceStep = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = advanceStep
                    }
                    (advanceStep as Method).invoke(null, holder, holder)
                }
                // Steps cursorB from cursorA; the next iteration's branch test reads it.
                cursorB = (cursorA + 13) % 128
            }
            // Second pass: toInt().toChar() keeps the low 16 bits of each mixed Long as one
            // character.
            val chars = CharArray(length)
            holder.index = 0
            while (holder.index < length) {
                val index = holder.index
                chars[index] = values[index].toInt().toChar()
                val methodCache = ReflectionCache.methodCache
                var advanceStep = methodCache[-9173745]
                if (advanceStep == null) {
                    val owner = ReflectionCache.loadClass(
                        38 - (Process.myTid() shr 22),
                        Color.alpha(0).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 896
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 2, 0, name)
                    advanceStep = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-9173745] = advanceStep
                }
                (advanceStep as Method).invoke(null, holder, holder)
                cursorA = (cursorB + 27) % 128
            }
            // The result is passed back through out[0], not a return value; decodeKey reads it
            // from there.
            out[0] = String(chars)
        } catch (e: Throwable) {
            // Reflective failures surface as their cause
            throw e.cause ?: e
        }
    }

    /**
     * Decodes one key and interns it, so equal keys decoded at different call sites share one
     * String instance.
     */
    private fun decodeKey(length: Int, offset: Int, key: Char): String {
        val out = arrayOfNulls<Any>(1)
        decodeString(length, offset, key, out)
        return (out[0] as String).intern()
    }

    /**
     * Builds a JSON body from the encoded byte array, the UUID as text and two fixed decoded
     * pairs, then wraps it with a decoded Hasher like the other builders. args must hold a UUID at
     * index 0 and a ByteArray at index 1; otherwise the casts throw ClassCastException.
     */
    private fun buildUuidRequestImpl(args: Array<Any?>): Any {
        val tgMudBytes = args[0] as UUID
        val tgPkgNameSumBytes = args[1] as ByteArray
        val tgReqBodyJson = JSONObject()
        // The byte array is stored in encoded text form, while the UUID uses its standard toString
        // form.
        val withData = tgReqBodyJson.put(
            decodeKey(
                View.MeasureSpec.makeMeasureSpec(0, 0) + 24,
                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 317,
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar()
            ),
            encodeBytes(tgPkgNameSumBytes)
        )
        val withId = withData.put(
            decodeKey(
                ExpandableListView.getPackedPositionGroup(0L) + 20,
                341 - KeyEvent.keyCodeFromString(""),
                (37014 - View.MeasureSpec.getSize(0)).toChar()
            ),
            tgMudBytes.toString()
        )
        val typeKey = decodeKey(
            Color.alpha(0) + 16,
            TextUtils.indexOf("", '0', 0, 0) + 362,
            (ImageFormat.getBitsPerPixel(0) + 50583).toChar()
        )
        // typeKey and versionKey both map to decoded constants, so only the first two pairs depend
        // on the caller.
        val withType = withId.put(
            typeKey,
            decodeKey(
                13 - (Process.myPid() shr 22),
                88 - Gravity.getAbsoluteGravity(0, 0),
                (ImageFormat.getBitsPerPixel(0) + 18980).toChar()
            )
        )
        val versionKey = decodeKey(
            Color.blue(0) + 17,
            (ViewConfiguration.getLongPressTimeout() shr 16) + 377,
            TextUtils.indexOf("", "", 0, 0).toChar()
        )
        // Serialized once, after all four inserts.
        val body = withType.put(
            versionKey,
            decodeKey(
                (ViewConfiguration.getScrollBarSize() shr 8) + 11,
                394 - sign(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
            )
        ).toString()
        // Same CertificateHolder.create call as the other builders: the serialized body plus a
        // Hasher picked by a decoded name.
        val tgValue = CertificateHolder.create(
            body,
            Hasher.fromName(
                decodeKey(
                    sign(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 16,
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 101,
                    (KeyEvent.getModifierMetaStateMask().toByte() + 38049).toChar()
                )
            )
        )
        val step = stateB + 55
        stateA = step % 128
        if (step % 2 == 0) {
            return tgValue
        }
        throw NullPointerException()
    }

    /**
     * Reads a data object and a key object from the response. Each one gives decoded bytes and a
     * UUID, and all four values are returned in a UuidKeyResponse. A missing key throws
     * JSONException, and a malformed id makes UUID.fromString throw IllegalArgumentException.
     */
    @JvmStatic
    fun parseUuidKeyResponse(jsonObject: JSONObject): UuidKeyResponse {
        val dataJson = jsonObject.getJSONObject(
            decodeKey(
                sign(AudioTrack.getMinVolume()) + 9,
                33 - View.getDefaultSize(0, 0),
                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
            )
        )
        val keyJson = jsonObject.getJSONObject(
            decodeKey(
                11 - sign(PointF.length(0.0f, 0.0f)),
                sign(ViewConfiguration.getZoomControlsTimeout()) + 116,
                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
            )
        )
        val data = ByteDecoder.decode(
            dataJson.getString(
                decodeKey(
                    24 - View.resolveSize(0, 0),
                    (Process.myPid() shr 22) + 317,
                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                )
            )
        )
        val dataId = UUID.fromString(
            dataJson.getString(
                decodeKey(
                    TextUtils.lastIndexOf("", '0', 0, 0) + 21,
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 341,
                    (37014 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                )
            )
        )
        val keyData = ByteDecoder.decode(
            keyJson.getString(
                decodeKey(
                    Color.argb(0, 0, 0, 0) + 19,
                    252 - sign(AudioTrack.getMaxVolume()),
                    (sign(SystemClock.elapsedRealtime()) + 60411).toChar()
                )
            )
        )
        val keyId = UUID.fromString(
            keyJson.getString(
                decodeKey(
                    6 - sign(SystemClock.elapsedRealtimeNanos()),
                    270 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    TextUtils.getOffsetBefore("", 0).toChar()
                )
            )
        )
        // Fields are passed in the order data bytes, data id, key bytes, key id.
        val response = UuidKeyResponse(data, dataId, keyData, keyId)
        val step = stateA + 101
        stateB = step % 128
        if (step % 2 != 0) {
            return response
        }
        throw NullPointerException()
    }

    /**
     * Builds a flat JSON body from the encoded server key, tgHmacKey as given and one fixed
     * decoded pair. It serializes the body and passes it with a decoded Hasher name to
     * CertificateHolder.create.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun buildKeyRequest(svrXauthKey: ByteArray, tgHmacKey: String): CertificateHolder {
        val tgSessionKeyObj = JSONObject()
        val withKey = tgSessionKeyObj.put(
            decodeKey(
                TextUtils.getOffsetAfter("", 0) + 15,
                42 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                Color.argb(0, 0, 0, 0).toChar()
            ),
            encodeBytes(svrXauthKey)
        )
        // tgHmacKey is stored as the caller's string without encodeBytes, unlike svrXauthKey.
        val withHmac = withKey.put(
            decodeKey(
                ImageFormat.getBitsPerPixel(0) + 25,
                TextUtils.lastIndexOf("", '0', 0) + 58,
                (sign(PointF.length(0.0f, 0.0f)) + 46691).toChar()
            ),
            tgHmacKey
        )
        val typeKey = decodeKey(
            ExpandableListView.getPackedPositionGroup(0L) + 7,
            ImageFormat.getBitsPerPixel(0) + 82,
            (View.MeasureSpec.getSize(0) + 44584).toChar()
        )
        // The last pair is fixed decoded content; the body is serialized once after it is added.
        val body = withHmac.put(
            typeKey,
            decodeKey(
                TextUtils.indexOf("", '0', 0, 0) + 14,
                KeyEvent.getModifierMetaStateMask().toByte() + 89,
                (18979 - TextUtils.getTrimmedLength("")).toChar()
            )
        ).toString()
        val holder = CertificateHolder.create(
            body,
            Hasher.fromName(
                decodeKey(
                    16 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    101 - sign(ExpandableListView.getPackedPositionForGroup(0)),
                    (ImageFormat.getBitsPerPixel(0) + 38049).toChar()
                )
            )
        )
        val step = stateA + 47
        stateB = step % 128
        return holder
    }

    /**
     * Reads data and key objects from the response. The data object yields two decoded byte
     * arrays, and the key object yields key bytes and a UUID; all four are returned in that order
     * as a SessionKeyResponse. Missing keys throw JSONException.
     */
    @JvmStatic
    @Throws(TerminalException::class, JSONException::class)
    fun parseSessionKeyResponse(jsonObject: JSONObject): SessionKeyResponse {
        val dataJson = jsonObject.getJSONObject(
            decodeKey(
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 9,
                (ViewConfiguration.getScrollBarSize() shr 8) + 33,
                (ViewConfiguration.getScrollBarSize() shr 8).toChar()
            )
        )
        val keyJson = jsonObject.getJSONObject(
            decodeKey(
                View.MeasureSpec.getSize(0) + 11,
                118 - sign(ViewConfiguration.getScrollFriction()),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            )
        )
        val firstData = ByteDecoder.decode(
            dataJson.getString(
                decodeKey(
                    TextUtils.indexOf("", "", 0, 0) + 15,
                    Color.blue(0) + 42,
                    TextUtils.indexOf("", "").toChar()
                )
            )
        )
        val secondData = ByteDecoder.decode(
            dataJson.getString(
                decodeKey(
                    25 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                    57 - ExpandableListView.getPackedPositionType(0L),
                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 46691).toChar()
                )
            )
        )
        val keyData = ByteDecoder.decode(
            keyJson.getString(
                decodeKey(
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 19,
                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 251,
                    (TextUtils.getOffsetAfter("", 0) + 60412).toChar()
                )
            )
        )
        val keyId = UUID.fromString(
            keyJson.getString(
                decodeKey(
                    5 - Color.red(0),
                    269 - sign(ExpandableListView.getPackedPositionForChild(0, 0)),
                    TextUtils.indexOf("", "", 0, 0).toChar()
                )
            )
        )
        val response = SessionKeyResponse(firstData, secondData, keyData, keyId)
        val step = stateA + 23
        stateB = step % 128
        return response
    }

    /**
     * Called from init after initDecodeTable; seedValue gets the same value as its declaration,
     * and charTable is replaced.
     */
    private fun initCharTable() {
        seedValue = -5207948312721548879L
        charTable = charArrayOf()
    }

    /**
     * Public entry for the UUID request: packs certKeyId then validTimeTimestamp into the array
     * layout buildUuidRequestImpl expects, and casts the result to CertificateHolder. The three
     * int arguments it passes are not read by dispatchUuidRequest.
     */
    @JvmStatic
    fun buildUuidRequest(certKeyId: UUID, validTimeTimestamp: ByteArray): CertificateHolder {
        return dispatchUuidRequest(
            arrayOf<Any?>(certKeyId, validTimeTimestamp),
            1016716218,
            -1016716218,
            System.currentTimeMillis().toInt()
        ) as CertificateHolder
    }

    // Builds a reflective method name from decodeTable
    private fun decodeName(seed: Byte, start: Short, count: Short, out: Array<Any?>) {
        // Worked case: with seed 0 and count 0, size is 1, so the loop writes value = start + 99
        // as its only byte and returns before reading the table. decodeString calls it this way
        // with start 0, 1 and 2 to get three one-character method names.
        var value = start + 99
        var position = 3 - seed * 4
        val table = decodeTable
        // size is 1 - 3 * count: count 0 gives 1 and count -1 gives 4.
        val size = 1 - count * 3
        val bytes = ByteArray(size)
        var written = 0
        // When decodeTable is null, the first byte becomes position + size instead of start + 99.
        if (table == null) {
            value = position + size
        }
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == size) {
                // Each byte is widened unsigned with and 0xff, so every character is in 0..255.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            position++
            value += table!![position]
            written = next
        }
    }

    /**
     * Installs decodeTable; it must run before any decodeName call that reads a table entry.
     */
    private fun initDecodeTable() {
        decodeTable = byteArrayOf()
    }

    /**
     * Turns a byte array into the String form stored in request bodies. It calls
     * ByteEncoder.encode with the array boxed in an Object array, two fixed ints and the current
     * time truncated to an Int. The cast throws if encode returns anything but a String.
     */
    private fun encodeBytes(data: ByteArray): String {
        return ByteEncoder.encode(
            arrayOf<Any>(data),
            -105607957,
            105607959,
            System.currentTimeMillis().toInt()
        ) as String
    }

    /**
     * NaN gives -1 because it is neither above nor equal to zero; 0.0f and -0.0f both give 0.
     */
    private fun sign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    /**
     * Same rule as the Float overload: NaN gives -1, and both signed zeros give 0.
     */
    private fun sign(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    /**
     * Returns -1, 0 or 1 for negative, zero or positive values, with no overflow since nothing is
     * subtracted.
     */
    private fun sign(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1
}
