/*
 * Turns a JSON object into a SchemeConfig, made of a string, a list of TouchSequence values built
 * by TouchListenerMapper, a string list, a list of CardScheme entries and a closing string. None
 * of the JSON keys appears as a literal. Each key is produced at run time by decodeText or
 * decodeTable, which read this object's static tables and call helper methods. Those helpers are
 * found by reflection through ReflectionCache and cached there under fixed integer ids, and their
 * method names come from buildString over cipherStream. parseSchemes picks a builder for each
 * array entry by the hash of its type string and then confirms the match by exact comparison. Four
 * shared counters, stateA to stateD, are advanced modulo 128 along most paths, and their parity
 * decides several branches.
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
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds a [SchemeConfig] and its [CardScheme] entries from JSON.
 */
object CardParser {
    // 0xf0a445a3044a0a79 as a signed long
    private const val TABLE_KEY = -0x0f5bba5cfbb5f587L

    /**
     * Byte stream that buildString walks to produce the names of the reflective helper methods;
     * initCipher sets it before any decoding runs.
     */
    private var cipherStream: ByteArray? = null
    /**
     * Seed for reflective method names: decodeText uses cipherSeed ushr 2, and decodeTable uses
     * cipherSeed minus 1, 3 or 5, as the name base passed to buildString.
     */
    private var cipherSeed: Int = 0
    /**
     * Character grid for decodeTable. Each lookup is row * keySize + column, where keySize comes
     * from decodeCharKey.
     */
    private var decodedChars: CharArray? = null
    private var decodeOffsetB: Int = 0
    /**
     * Passed with initKey to the helper that produces the first character of every decodeText
     * string.
     */
    private var decodeSeedA: Int = 0
    /**
     * Fallback table for decodeText, read only on the paths where byteTable is null.
     */
    private var decodeShortTable: ShortArray? = null
    /**
     * Run through a reflective helper in decodeTable; the code of the resulting character becomes
     * keySize, the row width of the character grid.
     */
    private var decodeCharKey: Char = '\u0000'
    private var decodeOffsetA: Int = 0
    /**
     * Primary table for decodeText. Its entries are XORed with the low bits of TABLE_KEY as they
     * are read.
     */
    private var byteTable: ByteArray? = null
    /**
     * stateA and stateB are advanced by decodeText and decodeTable, and stateC and stateD by the
     * parse methods. Every update keeps the value in 0..127 with % 128.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var stateC: Int = 0
    private var stateD: Int = 0

    /**
     * The object initializer runs before the first call into CardParser, so the cipher seed and
     * the decode tables are in place before any parse method decodes a key.
     */
    init {
        cipherSeed = 0
        initCipher()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        decodeStatics()
        // With stateC still 0, flow is 11, so stateD becomes 11 before the first parse call.
        val flow = stateC + 11
        stateD = flow % 128
        val parity = flow % 2
    }

    /** Reads a [CardFriction] from `args[0]` (type) and `args[1]` (JSON data). */
    @JvmStatic
    @Throws(JSONException::class)
    fun parse(args: Array<Any?>, token: Int, negatedToken: Int, timestamp: Int): Any {
        // Callers must pass a String in args[0] and a JSONObject in args[1]; anything else fails
        // here with ClassCastException.
        val s = args[0] as String
        val obj = args[1] as JSONObject
        // The five arguments for decodeText are built from platform calls mixed with constants,
        // and decodeText writes the key it produces into firstOut[0].
        val firstMask = (ImageFormat.getBitsPerPixel(0) + 77).toByte()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val firstLength = -108 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
        val maxVolume = AudioTrack.getMaxVolume()
        val firstInit = 790613875 + (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val firstOffset = View.resolveSize(0, 0) - 448406243
        val firstShift = (ViewConfiguration.getDoubleTapTimeout() shr 16).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeText(firstMask, firstLength, firstInit, firstOffset, firstShift, firstOut)
        // getString throws JSONException if the key is absent, so this field is required. intern()
        // makes equal keys share one String instance.
        val string: String = obj.getString((firstOut[0] as String).intern())
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val secondMask = (-76 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte()
        val secondLength = TextUtils.getOffsetAfter("", 0) - 109
        val secondInit = 790613870 + TextUtils.lastIndexOf("", '0')
        val secondOffset = -448406238 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val secondShift = TextUtils.getOffsetBefore("", 0).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeText(secondMask, secondLength, secondInit, secondOffset, secondShift, secondOut)
        // getLong throws JSONException when the key is missing or its value cannot be read as a
        // number.
        val number = obj.getLong((secondOut[0] as String).intern())
        // The type string from args[0] goes first, followed by the string and the long read above.
        val friction = CardFriction(s, string, number)
        val flow = stateC + 121
        stateD = flow % 128
        val parity = flow % 2
        return friction
    }

    /**
     * Reads the five fields in a fixed order. The first, fourth and last are required and throw
     * JSONException when absent, while the scheme array is optional and gives an empty list when
     * it is missing.
     */
    @JvmStatic
    fun parseConfig(json: JSONObject): SchemeConfig {
        val firstMask = (ExpandableListView.getPackedPositionChild(0L) - 114).toByte()
        val firstLength = -109 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val firstInit = 790613871 - (ViewConfiguration.getTouchSlop() shr 8)
        val firstOffset = TextUtils.indexOf("", "") - 448406336
        val firstShift = KeyEvent.keyCodeFromString("").toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeText(firstMask, firstLength, firstInit, firstOffset, firstShift, firstOut)
        // First required string of the config; a missing key fails the whole parse.
        val string: String = json.getString((firstOut[0] as String).intern())
        val touchShift = (TextUtils.getOffsetBefore("", 0) + 73).toByte()
        val touchLength = Color.blue(0) + 15
        val touchOut = arrayOfNulls<Any>(1)
        // The key for the touch list comes from decodeTable, the pair-based decoder, instead of
        // decodeText.
        decodeTable(touchShift, "", touchLength, touchOut)
        // TouchListenerMapper is passed as the function that turns each object found under this
        // key into a TouchSequence.
        val touches = JsonHelpers.mapObjects(json, (touchOut[0] as String).intern(), TouchListenerMapper)
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val secondMask = (52 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)).toByte()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val secondLength = -108 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
        val secondInit = ExpandableListView.getPackedPositionType(0L) + 790613880
        val secondOffset = -448406326 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val secondShift = (ViewConfiguration.getEdgeSlop() shr 16).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeText(secondMask, secondLength, secondInit, secondOffset, secondShift, secondOut)
        // The second config field is a list of strings read under a decoded key.
        val strings: List<String> = JsonHelpers.getStringList(json, (secondOut[0] as String).intern())
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val thirdMask = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) - 107).toByte()
        val thirdLength = TextUtils.lastIndexOf("", '0') - 108
        val thirdInit = TextUtils.indexOf("", "", 0) + 790613865
        val thirdOffset = -448406310 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val thirdShift = (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeText(thirdMask, thirdLength, thirdInit, thirdOffset, thirdShift, thirdOut)
        // optJSONArray returns null when the key is absent or is not an array, and parseSchemes
        // maps null to an empty list, so this field never causes a failure.
        val schemes = parseSchemes(json.optJSONArray((thirdOut[0] as String).intern()))
        val lastShift = (71 - KeyEvent.getModifierMetaStateMask().toByte()).toByte()
        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val lastLength = (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 9
        val lastOut = arrayOfNulls<Any>(1)
        decodeTable(lastShift, "", lastLength, lastOut)
        // The last required string; a missing key throws JSONException before any config is built.
        val lastString: String = json.getString((lastOut[0] as String).intern())
        // The constructor arguments follow the order of reading: string, touches, string list,
        // schemes, last string.
        val config = SchemeConfig(string, touches, strings, schemes, lastString)
        // The config is returned only when stateC + 109 is odd, which means stateC is even. For
        // example, stateC 0 gives flow 109, which sets stateD to 109 and returns. An odd stateC
        // throws NullPointerException instead.
        val flow = stateC + 109
        stateD = flow % 128
        if (flow % 2 != 0) {
            return config
        }
        throw NullPointerException()
    }

    // Entries with an unknown type or without data are skipped.
    private fun parseSchemes(array: JSONArray?): List<CardScheme> {
        // A null array skips the loop and falls through to the emptyList() at the end.
        if (array != null) {
            val collection = ArrayList<CardScheme>()
            // For an empty array the range is 0..-1, which has no elements, so the result is an
            // empty list.
            val iterator = IntRange(0, array.length() - 1).iterator()
            while (iterator.hasNext()) {
                // getJSONObject throws JSONException when an element is not an object, and that
                // aborts the whole scheme list.
                val item = array.getJSONObject(iterator.nextInt())
                val typeShift = (93 - TextUtils.indexOf("", '0')).toByte()
                val typeLength = 3 - ExpandableListView.getPackedPositionChild(0L)
                val typeOut = arrayOfNulls<Any>(1)
                decodeTable(typeShift, "", typeLength, typeOut)
                // optString returns an empty string, not null, for a missing key. Such an entry
                // reaches the when below and falls to its else branch.
                val type: String? = item.optString((typeOut[0] as String).intern())
                val dataShift = (84 - Drawable.resolveOpacity(0, 0)).toByte()
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val dataLength = 5 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                val dataOut = arrayOfNulls<Any>(1)
                decodeTable(dataShift, "", dataLength, dataOut)
                // optJSONObject gives null when the data key is missing or does not hold an
                // object, and that entry is then dropped.
                val data: JSONObject? = item.optJSONObject((dataOut[0] as String).intern())
                var scheme: CardScheme? = null
                // Without data only the counters move. scheme stays null, and the entry is skipped
                // further down.
                if (data == null) {
                    val flow = stateC + 115
                    stateD = flow % 128
                    val parity = flow % 2
                    val skip = stateD + 113
                    stateC = skip % 128
                    val skipParity = skip % 2
                } else if (type != null) {
                    // Work continues only when stateD + 47 is even, that is when stateD is odd.
                    // Otherwise the branch throws NullPointerException.
                    val flow = stateD + 47
                    stateC = flow % 128
                    if (flow % 2 != 0) {
                        type.hashCode()
                        throw NullPointerException()
                    }
                    // Matching on hashCode is only a quick filter. Each branch then compares the
                    // whole string against the decoded type name, so a different type that shares
                    // a hash still ends as a skipped entry.
                    when (type.hashCode()) {
                        -33617329 -> {
                            val mask = (109 - Color.alpha(0)).toByte()
                            val lengthKey = -110 - TextUtils.indexOf("", '0', 0, 0)
                            val initKey = 790613830 - KeyEvent.getModifierMetaStateMask().toByte()
                            val offset = -448406242 - AndroidCharacter.getMirror('0').code
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val shift = (1 - (if (currentThreadTimeMillis < -1L) -1
                                    else if (currentThreadTimeMillis == -1L) 0 else 1)).toShort()
                            val out = arrayOfNulls<Any>(1)
                            decodeText(mask, lengthKey, initKey, offset, shift, out)
                            // A hash hit whose full string differs leaves scheme null, so the
                            // entry is dropped just as an unknown type would be.
                            if (type != (out[0] as String).intern()) {
                                val skip = stateD + 113
                                stateC = skip % 128
                                val skipParity = skip % 2
                            } else {
                                scheme = parseBytesScheme(type, data)
                            }
                        }
                        442354101 -> {
                            val shift = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6).toByte()
                            val length = Color.green(0) + 19
                            val out = arrayOfNulls<Any>(1)
                            decodeTable(shift, "", length, out)
                            if (type != (out[0] as String).intern()) {
                                val skip = stateD + 113
                                stateC = skip % 128
                                val skipParity = skip % 2
                            } else {
                                scheme = parseBytePairScheme(type, data)
                            }
                        }
                        606512987 -> {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val shift = (21 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toByte()
                            val length = (ViewConfiguration.getTapTimeout() shr 16) + 21
                            val out = arrayOfNulls<Any>(1)
                            decodeTable(shift, "", length, out)
                            if (type != (out[0] as String).intern()) {
                                val skip = stateD + 113
                                stateC = skip % 128
                                val skipParity = skip % 2
                            } else {
                                // This type is built by the same parse entry point used for single
                                // frictions, with type and data wrapped in the args array it
                                // expects.
                                scheme = parse(arrayOf<Any?>(type, data), -1927993962, 1927993962,
                                        System.currentTimeMillis().toInt()) as CardFriction
                            }
                        }
                        827693193 -> {
                            val mask = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 33).toByte()
                            val lengthKey = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 109
                            val initKey = (ViewConfiguration.getScrollBarSize() shr 8) + 790613831
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val offset = -448406267 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                            val shift = Color.red(0).toShort()
                            val out = arrayOfNulls<Any>(1)
                            decodeText(mask, lengthKey, initKey, offset, shift, out)
                            if (type != (out[0] as String).intern()) {
                                val skip = stateD + 113
                                stateC = skip % 128
                                val skipParity = skip % 2
                            } else {
                                scheme = parseStringListScheme(type, data)
                            }
                        }
                        1909367001 -> {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val shift = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 75).toByte()
                            val length = ((Process.getThreadPriority(0) + 20) shr 6) + 16
                            val out = arrayOfNulls<Any>(1)
                            decodeTable(shift, "", length, out)
                            if (type != (out[0] as String).intern()) {
                                val skip = stateD + 113
                                stateC = skip % 128
                                val skipParity = skip % 2
                            } else {
                                scheme = parseLongScheme(type, data)
                            }
                        }
                        else -> {
                            val skip = stateD + 113
                            stateC = skip % 128
                            val skipParity = skip % 2
                        }
                    }
                } else {
                    val skip = stateD + 113
                    stateC = skip % 128
                    val skipParity = skip % 2
                }
                // Entries that produced no scheme are skipped with continue, so they leave no null
                // in the result.
                if (scheme == null) {
                    val flow = stateC + 3
                    stateD = flow % 128
                    val parity = flow % 2
                    continue
                }
                val flow = stateD + 17
                stateC = flow % 128
                val parity = flow % 2
                collection.add(scheme)
            }
            // toList copies the entries gathered so far into the returned list, in array order.
            return collection.toList()
        }
        return emptyList()
    }

    /**
     * Builds a LongValueScheme from a single required long field; getLong throws JSONException if
     * that field is missing or not numeric.
     */
    @Throws(JSONException::class)
    private fun parseLongScheme(type: String, data: JSONObject): LongValueScheme {
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val shift = (57 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toByte()
        val packedPositionAgain = ExpandableListView.getPackedPositionForChild(0, 0)
        val length = (if (packedPositionAgain < 0L) -1 else if (packedPositionAgain == 0L) 0 else 1) + 14
        val out = arrayOfNulls<Any>(1)
        decodeTable(shift, "", length, out)
        val value = data.getLong((out[0] as String).intern())
        val scheme = LongValueScheme(type, value)
        val flow = stateC + 39
        stateD = flow % 128
        val parity = flow % 2
        return scheme
    }

    /**
     * Builds a ByteValueScheme from one byte-array field that JsonHelpers.getBytes reads under a
     * decoded key.
     */
    private fun parseBytesScheme(type: String, data: JSONObject): ByteValueScheme {
        val shift = (KeyEvent.keyCodeFromString("") + 41).toByte()
        val length = (ViewConfiguration.getFadingEdgeLength() shr 16) + 9
        val out = arrayOfNulls<Any>(1)
        decodeTable(shift, "", length, out)
        val bytes = JsonHelpers.getBytes(data, (out[0] as String).intern())
        val scheme = ByteValueScheme(type, bytes)
        val flow = stateC + 99
        stateD = flow % 128
        val parity = flow % 2
        return scheme
    }

    /**
     * Builds a StringListScheme from one string-list field. It returns only when stateC + 27 is
     * odd, that is when stateC is even, and throws ArithmeticException otherwise.
     */
    private fun parseStringListScheme(type: String, data: JSONObject): StringListScheme {
        val pointLength = PointF.length(0.0f, 0.0f)
        val shift = ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 3).toByte()
        val length = 5 - View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        decodeTable(shift, "", length, out)
        val values: List<String> = JsonHelpers.getStringList(data, (out[0] as String).intern())
        val scheme = StringListScheme(type, values)
        val flow = stateC + 27
        stateD = flow % 128
        if (flow % 2 != 0) {
            return scheme
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Builds a BytePairScheme from two byte-array fields. The first key comes from decodeTable and
     * the second from decodeText, so the two decoders feed one object.
     */
    private fun parseBytePairScheme(type: String, data: JSONObject): BytePairScheme {
        val firstShift = ((KeyEvent.getMaxKeyCode() shr 16) + 6).toByte()
        val firstLength = (ViewConfiguration.getTapTimeout() shr 16) + 6
        val firstOut = arrayOfNulls<Any>(1)
        decodeTable(firstShift, "", firstLength, firstOut)
        val firstBytes = JsonHelpers.getBytes(data, (firstOut[0] as String).intern())
        val mask = (75 - TextUtils.indexOf("", '0', 0, 0)).toByte()
        val lengthKey = Color.rgb(0, 0, 0) + 16777107
        val initKey = TextUtils.getCapsMode("", 0, 0) + 790613876
        val offset = -448406243 + (Process.myPid() shr 22)
        val shift = (-1 - TextUtils.indexOf("", '0', 0, 0)).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeText(mask, lengthKey, initKey, offset, shift, secondOut)
        val secondBytes = JsonHelpers.getBytes(data, (secondOut[0] as String).intern())
        val scheme = BytePairScheme(type, firstBytes, secondBytes)
        val flow = stateC + 101
        stateD = flow % 128
        val parity = flow % 2
        return scheme
    }

    // Decodes a string from the byte or short table into out[0].
    private fun decodeText(
        mask: Byte,
        lengthKey: Int,
        initKey: Int,
        offset: Int,
        shift: Short,
        out: Array<Any?>
    ) {
        // padding carries the read position, the current and previous characters and the count of
        // characters written so far.
        val padding = TextPadding()
        val builder = StringBuilder()
        // decodeOffsetB is read once here and passed with lengthKey to the length helper.
        val offsetB = decodeOffsetB
        var length: Int = try {
            // The first call resolves the class through ReflectionCache.loadClass and the method
            // name through buildString, then caches the Method under this id. Later calls reuse
            // the cached entry.
            var method = ReflectionCache.methodCache[1450409688]
            if (method == null) {
                val target = ReflectionCache.loadClass(
                    Drawable.resolveOpacity(0, 0) + 67,
                    ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 38944).toChar(),
                    829 - ExpandableListView.getPackedPositionGroup(0L)
                ) as Class<*>
                val nameBase: Byte = 0
                val namePosition: Byte = nameBase
                val nameOut = arrayOfNulls<Any>(1)
                buildString(nameBase.toInt(), namePosition, namePosition.toInt(), nameOut)
                method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(1450409688, method)
            }
            (method as Method).invoke(null, lengthKey, offsetB) as Int
        } catch (e: Throwable) {
            // Reflection wraps the helper's exception in InvocationTargetException. Rethrowing the
            // cause lets the caller see the original exception, and the wrapper itself is thrown
            // when there is no cause.
            throw e.cause ?: e
        }
        // A length of -1 means the real length is stored in a table instead of coming from the
        // helper.
        val fromTable = length == -1
        if (fromTable) {
            // Each byte of byteTable is passed through a reflective helper into a fresh array. The
            // field itself is left unchanged, and only the local table points to the copy.
            var table = byteTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    val flow = stateB + 53
                    stateA = flow % 128
                    val parity = flow % 2
                    val raw = table[index]
                    val value: Byte = try {
                        var method = ReflectionCache.methodCache[41066018]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val target = ReflectionCache.loadClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 27,
                                (52538 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2165
                            ) as Class<*>
                            val nameBase = (cipherSeed ushr 2).toByte()
                            val namePosition = (nameBase - 3).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(nameBase.toInt(), namePosition, namePosition.toInt(), nameOut)
                            method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(41066018, method)
                        }
                        (method as Method).invoke(null, raw.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                table = decoded
            }
            if (table != null) {
                val flow = stateA + 19
                stateB = flow % 128
                val parity = flow % 2
                // The null test above is made on the local copy, but the stored length byte is
                // read from the byteTable field.
                val source = byteTable
                val offsetA = decodeOffsetA
                val index: Int = try {
                    var method = ReflectionCache.methodCache[1450409688]
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 67,
                            (38944 - TextUtils.getTrimmedLength("")).toChar(),
                            829 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val nameBase: Byte = 0
                        val namePosition: Byte = nameBase
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(nameBase.toInt(), namePosition, namePosition.toInt(), nameOut)
                        method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(1450409688, method)
                    }
                    (method as Method).invoke(null, offset, offsetA) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Both terms are XORed with TABLE_KEY and the sum is cut to a byte. The length
                // therefore falls in -128..127, and any value of 0 or less yields an empty string.
                length = ((source!![index].toLong() xor TABLE_KEY).toInt().toByte()
                        + (decodeOffsetB.toLong() xor TABLE_KEY).toInt()).toByte().toInt()
            } else {
                // On the short-table path the sum is cut to a short instead, which allows lengths
                // up to 32767.
                length = ((decodeShortTable!![offset + (decodeOffsetA.toLong() xor TABLE_KEY).toInt()].toLong()
                        xor TABLE_KEY).toInt().toShort() + (decodeOffsetB.toLong() xor TABLE_KEY).toInt()).toShort().toInt()
            }
        }
        // When the length is not positive the loop is skipped and out[0] receives an empty string.
        if (length > 0) {
            var flow = stateB
            val next = flow + 101
            stateA = next % 128
            // The parity of stateB + 101 selects the formula for the starting table position, and
            // both formulas combine offset, length and the XORed decodeOffsetA.
            val start: Int = if (next % 2 == 0) {
                offset + length - 2 + (decodeOffsetA.toLong() xor TABLE_KEY).toInt()
            } else {
                ((offset - length) / 3) shl (decodeOffsetA.toLong() * -1106683041972352391L).toInt()
            }
            val extra: Int
            // A length that was read from the table occupies one slot, so reading starts one
            // position further on.
            if (!fromTable) {
                extra = 0
            } else {
                flow += 49
                stateA = flow % 128
                val parity = flow % 2
                extra = 1
            }
            padding.position = start + extra
            val seedA = decodeSeedA
            // The helper receives padding, initKey, decodeSeedA and the builder. Its result is
            // cast to StringBuilder, and any other type fails with ClassCastException.
            val result: Any? = try {
                var method = ReflectionCache.methodCache[1865008631]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val target = ReflectionCache.loadClass(
                        (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 40,
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 182
                    ) as Class<*>
                    method = target.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                    ReflectionCache.methodCache.put(1865008631, method)
                }
                (method as Method).invoke(null, padding, initKey, seedA, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(padding.current)
            padding.previous = padding.current
            // This XORed copy is used only to decide fromBytes. The loop below reads byteTable
            // directly and applies the XOR itself.
            var table = byteTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    decoded[index] = (table[index].toLong() xor TABLE_KEY).toInt().toByte()
                }
                table = decoded
            }
            val fromBytes = table != null
            padding.count = 1
            // count starts at 1 because the first character was already appended after the helper
            // call.
            while (padding.count < length) {
                val step = stateA + 27
                stateB = step % 128
                // An even stateA + 27 throws NullPointerException, so every pass depends on the
                // counter parity.
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                if (fromBytes) {
                    // The position moves backwards through the table. Each new character is the
                    // previous one plus ((raw + shift) xor mask), so with previous 97, raw + shift
                    // equal to 3 and mask 0, the next code is 100.
                    val raw = (byteTable!![padding.position--].toLong() xor TABLE_KEY).toInt().toByte()
                    padding.current = (padding.previous.code + ((raw + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val raw = (decodeShortTable!![padding.position--].toLong() xor TABLE_KEY).toInt().toShort()
                    padding.current = (padding.previous.code + ((raw + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(padding.current)
                padding.previous = padding.current
                padding.count++
            }
        }
        // out[0] is always written, holding an empty string when length was not positive.
        out[0] = builder.toString()
    }

    // Decodes a string pair by pair against the character table into out[0].
    private fun decodeTable(
        shift: Byte,
        source: String?,
        length: Int,
        out: Array<Any?>
    ) {
        // The decoder proceeds only when stateA + 115 is odd, and throws NullPointerException
        // otherwise.
        val flow = stateA + 115
        stateB = flow % 128
        if (flow % 2 == 0) {
            throw NullPointerException()
        }
        // A null source gives null chars, and any positive length then fails at one of the !!
        // reads below.
        val chars = source?.toCharArray()
        val state = PairCipherState()
        var table = decodedChars
        if (table != null) {
            val next = stateB + 79
            stateA = next % 128
            val size = table.size
            val decoded = CharArray(size)
            val start = if (next % 2 == 0) 0 else 1
            for (index in start until size) {
                val raw = table[index]
                val value: Char = try {
                    var method = ReflectionCache.methodCache[-2089971396]
                    if (method == null) {
                        val classIndex = Process.getGidForName("") + 39
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val target = ReflectionCache.loadClass(
                            classIndex,
                            ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 58892).toChar(),
                            View.MeasureSpec.getMode(0) + 2037
                        ) as Class<*>
                        val nameBase = (cipherSeed - 1).toByte()
                        val namePosition: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(nameBase.toInt(), namePosition, namePosition.toInt(), nameOut)
                        method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(-2089971396, method)
                    }
                    (method as Method).invoke(null, raw.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = value
            }
            table = decoded
        }
        // The code of this converted key character is keySize, the number of columns in each grid
        // row.
        val keyChar: Char = try {
            var method = ReflectionCache.methodCache[-2089971396]
            if (method == null) {
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val target = ReflectionCache.loadClass(
                    39 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 58892).toChar(),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 2037
                ) as Class<*>
                val nameBase = (cipherSeed - 1).toByte()
                val namePosition: Byte = 0
                val nameOut = arrayOfNulls<Any>(1)
                buildString(nameBase.toInt(), namePosition, namePosition.toInt(), nameOut)
                method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(-2089971396, method)
            }
            (method as Method).invoke(null, decodeCharKey.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val keySize = keyChar.code
        val result = CharArray(length)
        val pairEnd: Int
        // For an odd length the final character has no partner and is decoded alone. For example,
        // length 5 gives pairEnd 4 and result[4] = chars[4] - shift.
        if (length % 2 == 0) {
            pairEnd = length
        } else {
            pairEnd = length - 1
            result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
        }
        // The source is then decoded two characters at a time, and state.index marks the first
        // character of each pair.
        if (pairEnd > 1) {
            state.index = 0
            while (state.index < pairEnd) {
                val index = state.index
                val first = chars!![index]
                state.first = first
                val second = chars[index + 1]
                state.second = second
                // A pair of equal characters bypasses the grid, and each character only has shift
                // subtracted.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                } else {
                    // The helper receives state and keySize repeatedly. The branches below read
                    // the row and column fields of state after this call.
                    val position: Int = try {
                        var method = ReflectionCache.methodCache[-2029485309]
                        if (method == null) {
                            val classIndex = Color.blue(0) + 48
                            val classKey = (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val target = ReflectionCache.loadClass(
                                classIndex,
                                classKey,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2728
                            ) as Class<*>
                            val nameBase = (cipherSeed - 3).toByte()
                            val namePosition: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(nameBase.toInt(), namePosition, namePosition.toInt(), nameOut)
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            method = target.getMethod(nameOut[0] as String,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType)
                            ReflectionCache.methodCache.put(-2029485309, method)
                        }
                        (method as Method).invoke(null,
                                state, state, keySize,
                                state, state, keySize,
                                state, state, keySize,
                                state, state, keySize,
                                state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // When the helper's result equals the second column, another helper supplies
                    // the grid index for the first character. The second character uses secondRow
                    // * keySize + secondColumn.
                    if (position == secondColumn) {
                        val column: Int = try {
                            var method = ReflectionCache.methodCache[1124461150]
                            if (method == null) {
                                val target = ReflectionCache.loadClass(
                                    (ViewConfiguration.getTouchSlop() shr 8) + 53,
                                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                    1053 - Color.argb(0, 0, 0, 0)
                                ) as Class<*>
                                val nameBase = (cipherSeed - 5).toByte()
                                val namePosition: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                buildString(nameBase.toInt(), namePosition, namePosition.toInt(), nameOut)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = target.getMethod(nameOut[0] as String,
                                        objectType, objectType, intType, intType,
                                        objectType, objectType, intType, intType,
                                        objectType, intType, objectType)
                                ReflectionCache.methodCache.put(1124461150, method)
                            }
                            (method as Method).invoke(null,
                                    state, state, keySize, keySize,
                                    state, state, keySize, keySize,
                                    state, keySize, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * keySize + state.secondColumn
                        val target = state.index
                        result[target] = table!![column]
                        result[target + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Characters on the same row each move one column left with wraparound.
                        // With keySize 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (firstRow == secondRow) {
                            state.firstColumn = (state.firstColumn + keySize - 1) % keySize
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + keySize - 1) % keySize
                            val newSecondColumn = state.secondColumn
                            val target = state.index
                            result[target] = table!![firstRow * keySize + firstColumn]
                            result[target + 1] = table[secondRow * keySize + newSecondColumn]
                        } else {
                            val secondIndex = secondRow * keySize + state.firstColumn
                            val target = state.index
                            result[target] = table!![firstRow * keySize + secondColumn]
                            result[target + 1] = table[secondIndex]
                        }
                    }
                }
                state.index += 2
                val step = stateB + 69
                stateA = step % 128
                val parity = step % 2
            }
        }
        // A final pass XORs every character, including the unpaired last one, with one fixed
        // constant before the string is built.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    // Builds a reflective method name from the cipher stream into out[0].
    private fun buildString(
        base: Int,
        position: Byte,
        lengthKey: Int,
        out: Array<Any?>
    ) {
        // With lengthKey 0, as at every call in this object, length is 1 and the name is a single
        // character built from base + 102.
        val length = 1 - lengthKey * 2
        var value = base + 102
        val data = cipherStream
        var index = 3 - position * 2
        val bytes = ByteArray(length)
        var count = 0
        // The stream is needed only when length exceeds 1. A null stream just moves the starting
        // value by -index.
        if (data == null) {
            value += -index
        }
        while (true) {
            val next = count + 1
            bytes[count] = value.toByte()
            index++
            if (next == length) {
                // Each byte is masked with 0xff and widened to a char, so negative bytes map to
                // 128..255 instead of high Unicode code points.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte is the previous value minus the next stream byte, starting one past
            // index 3 - position * 2.
            value += -data!![index]
            count = next
        }
    }

    /**
     * Sets fixed offsets, seeds and tables. byteTable and decodedChars are empty arrays rather
     * than null, so decodeText reads through its byte-table paths.
     */
    private fun decodeStatics() {
        decodeOffsetA = 519055673
        decodeOffsetB = 71961109
        decodeSeedA = -727041405
        byteTable = ByteArray(0)
        decodeCharKey = '\u59cf'
        decodedChars = CharArray(0)
    }

    /**
     * Wraps type and data in the args array that parse expects and casts the result, the same call
     * parseSchemes makes inline.
     */
    @Throws(JSONException::class)
    private fun parseFriction(type: String, data: JSONObject): CardFriction {
        return parse(arrayOf<Any?>(type, data), -1927993962, 1927993962,
                System.currentTimeMillis().toInt()) as CardFriction
    }

    /**
     * cipherStream starts as an empty array and cipherSeed as 15, so decodeText's name base
     * cipherSeed ushr 2 is 3 and its position 3 - 3 is 0.
     */
    private fun initCipher() {
        cipherStream = ByteArray(0)
        cipherSeed = 15
    }
}
