/*
 * Parses one backend JSON message into a CommandResponse: invoke casts its argument to JSONObject
 * and hands it to parse, which reads a type byte, an entry list, a flattened list of entry groups
 * and an optional nested object whose required fields depend on the type. Each JSON key is
 * produced at runtime by decodeTea or decodeShift from key tables kept in the companion. Those
 * helpers call round, length and step functions found by reflection and cached by slot number in
 * ReflectionCache.methods. The companion initializer must fill the name table, counters and key
 * tables before it builds INSTANCE, because the superclass constructor arguments are themselves
 * decoded strings. The counters and tables are plain static fields with no locking.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * Function reference that turns a backend JSON message into a [CommandResponse].
 * Its JSON keys and reference name are stored encrypted and decoded at runtime.
 */
internal class SouthPacificEndpointResponseParser :
    FunctionReferenceImpl(1, ResponseParsers::class.java, referenceName(), referenceSignature(), 1),
    Function1<Any?, Any?> {

    /**
     * Entry point as a Function1: an argument that is not a JSONObject, including null, fails the
     * cast before parse runs.
     */
    override fun invoke(p1: Any?): Any? {
        val step = flowCounter + 11
        flowMirror = step % 128
        val parity = step % 2
        // Any JSONException thrown by the required reads in parse propagates out of invoke
        // unchanged.
        val response = parse(p1 as JSONObject)
        // flowMirror is odd at this point, so step2 is even; for example 11 + 125 = 136 leaves
        // flowCounter at 8 and the response is returned by the final statement.
        val step2 = flowMirror + 125
        flowCounter = step2 % 128
        if ((if (step2 % 2 != 0) 0 else 1) != 1) {
            val trap = 33 / 0
            return response
        }
        return response
    }

    /**
     * Each key is decoded just before its read and then interned, so equal keys share one String
     * instance across calls. The returned CommandResponse always carries type, items and
     * groupedItems, while payload stays null when the nested object is null or the type matches no
     * branch.
     */
    fun parse(json: JSONObject): CommandResponse {
        // The length argument for decodeTea comes from platform-call arithmetic, and decodeTea
        // keeps only that many leading chars of its decrypted output.
        val typeKeyLength = TextUtils.indexOf("", '0', 0, 0) + 9
        val typeKeyOut = arrayOfNulls<Any>(1)
        decodeTea("", typeKeyLength, typeKeyOut)
        // The dispatch result is cast to Byte, so any other boxed type throws ClassCastException;
        // this byte selects the payload branch below.
        val type = JsonReaders.dispatch(
            arrayOf<Any?>(json, (typeKeyOut[0] as String).intern()),
            748575638, -748575628, System.currentTimeMillis().toInt()
        ) as Byte

        // The five values built here are decodeShift's xor key, length seed, state seed, table
        // offset and per-char shift, and every later decodeShift call builds the same five in the
        // same order.
        val itemsXorKey = (-9 - View.getDefaultSize(0, 0)).toByte()
        val itemsLengthSeed = TextUtils.getOffsetAfter("", 0) - 7
        val itemsStateSeed = 1800222985 + (ViewConfiguration.getPressedStateDuration() shr 16)
        val itemsOffset = TextUtils.lastIndexOf("", '0', 0) + 1920043535
        val itemsShift = (-87 - java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0))).toShort()
        val itemsKeyOut = arrayOfNulls<Any>(1)
        decodeShift(itemsXorKey, itemsLengthSeed, itemsStateSeed, itemsOffset, itemsShift, itemsKeyOut)
        // The entry list is read with EntryParserReference.INSTANCE passed alongside the key, and
        // the result is cast unchecked, so element types are not verified here.
        @Suppress("UNCHECKED_CAST")
        val items = JsonReaders.dispatch(
            arrayOf<Any?>(json, (itemsKeyOut[0] as String).intern(), EntryParserReference.INSTANCE),
            -1745423952, 1745423958, System.currentTimeMillis().toInt()
        ) as List<Any?>

        val groupsKeyLength = 11 - View.combineMeasuredStates(0, 0)
        val groupsKeyOut = arrayOfNulls<Any>(1)
        decodeTea("", groupsKeyLength, groupsKeyOut)
        // Same dispatch pair as for items but with the group parser; each element must be
        // Iterable, and flatten concatenates them in order, so groups [a, b] and [c] become [a, b,
        // c], and an empty outer list yields an empty list.
        @Suppress("UNCHECKED_CAST")
        val groupedItems = (JsonReaders.dispatch(
            arrayOf<Any?>(json, (groupsKeyOut[0] as String).intern(), EntryGroupParserReference.INSTANCE),
            -1745423952, 1745423958, System.currentTimeMillis().toInt()
        ) as List<Iterable<Any?>>).flatten()

        val dataXorKey = (Color.argb(0, 0, 0, 0) + 121).toByte()
        val dataLengthSeed = ExpandableListView.getPackedPositionType(0L) - 7
        val dataStateSeed = 1800222993 - ExpandableListView.getPackedPositionGroup(0L)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val dataOffset = 1920043540 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val dataShift = ((ViewConfiguration.getLongPressTimeout() shr 16) - 60).toShort()
        val dataKeyOut = arrayOfNulls<Any>(1)
        decodeShift(dataXorKey, dataLengthSeed, dataStateSeed, dataOffset, dataShift, dataKeyOut)
        val dataKey = (dataKeyOut[0] as String).intern()
        // This read uses a different integer pair plus a trailing 2 with null neighbours, and its
        // result is cast to a nullable JSONObject, so a null result leaves payload null instead of
        // throwing.
        val data = JsonReaders.dispatch(arrayOf<Any?>(json, dataKey, null, 2, null), -784056088, 784056091, 2) as JSONObject?

        var payload: ResponsePayload? = null
        // The type switch runs only when data is present; on the other path only the flow counters
        // move.
        if ((if (data == null) 1 else 0) != 1) {
            data!!
            // Type 2: one required boolean becomes FlagPayload; getBoolean throws JSONException if
            // the key is absent or its value is not a boolean.
            if (type == 2.toByte()) {
                val xorKey = (Color.alpha(0) + 43).toByte()
                val lengthSeed = -7 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                val stateSeed = View.resolveSize(0, 0) + 1800223001
                val offset = 1920043552 - java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0))
                val shift = ((ViewConfiguration.getKeyRepeatDelay() shr 16) - 40).toShort()
                val keyOut = arrayOfNulls<Any>(1)
                decodeShift(xorKey, lengthSeed, stateSeed, offset, shift, keyOut)
                val flag = data.getBoolean((keyOut[0] as String).intern())
                payload = FlagPayload(flag)
            } else if (type == 3.toByte()) {
                // Type 3 reads five booleans and one int, all required, with keys taken
                // alternately from decodeTea and decodeShift.
                val firstLength = 21 - android.os.Process.getGidForName("")
                val firstOut = arrayOfNulls<Any>(1)
                decodeTea("", firstLength, firstOut)
                val first = data.getBoolean((firstOut[0] as String).intern())

                val secondXorKey = (73 - View.MeasureSpec.getSize(0)).toByte()
                val secondLengthSeed = -7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                val secondStateSeed = 1800222986 - View.MeasureSpec.getSize(0)
                val secondOffset = TextUtils.lastIndexOf("", '0', 0) + 1920043565
                val secondShift = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 16).toShort()
                val secondOut = arrayOfNulls<Any>(1)
                decodeShift(secondXorKey, secondLengthSeed, secondStateSeed, secondOffset, secondShift, secondOut)
                val second = data.getBoolean((secondOut[0] as String).intern())

                val thirdLength = 23 - java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0))
                val thirdOut = arrayOfNulls<Any>(1)
                decodeTea("", thirdLength, thirdOut)
                val third = data.getBoolean((thirdOut[0] as String).intern())

                val fourthXorKey = (81 - View.MeasureSpec.getSize(0)).toByte()
                val fourthLengthSeed = -6 - java.lang.Long.signum(SystemClock.uptimeMillis())
                val fourthStateSeed = 1800222983 - (android.os.Process.myPid() shr 22)
                val fourthOffset = MotionEvent.axisFromString("") + 1920043595
                val fourthShift = (25 - TextUtils.lastIndexOf("", '0', 0, 0)).toShort()
                val fourthOut = arrayOfNulls<Any>(1)
                decodeShift(fourthXorKey, fourthLengthSeed, fourthStateSeed, fourthOffset, fourthShift, fourthOut)
                val fourth = data.getBoolean((fourthOut[0] as String).intern())

                val fifthXorKey = (-84 - TextUtils.getCapsMode("", 0, 0)).toByte()
                val fifthLengthSeed = -6 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout())
                val fifthStateSeed = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1800222987
                val fifthOffset = (ViewConfiguration.getFadingEdgeLength() shr 16) + 1920043619
                val fifthShift = (-32 - (android.os.Process.myPid() shr 22)).toShort()
                val fifthOut = arrayOfNulls<Any>(1)
                decodeShift(fifthXorKey, fifthLengthSeed, fifthStateSeed, fifthOffset, fifthShift, fifthOut)
                val fifth = data.getBoolean((fifthOut[0] as String).intern())

                val numberLength = 24 - java.lang.Long.signum(SystemClock.elapsedRealtimeNanos())
                val numberOut = arrayOfNulls<Any>(1)
                decodeTea("", numberLength, numberOut)
                // getInt throws JSONException when the value is missing or not numeric; the int
                // goes first into FlagSetPayload, ahead of the five booleans in read order.
                val number = data.getInt((numberOut[0] as String).intern())
                payload = FlagSetPayload(number, first, second, third, fourth, fifth)
                // flowCounter is even here, so adding 51 keeps flowMirror odd.
                val step = flowCounter + 51
                flowMirror = step % 128
                val parity = step % 2
            } else if (type == 4.toByte()) {
                // Type 4: flag and text use getBoolean and getString, which throw JSONException on
                // a missing key, while the number is read through JsonReaders.optLongOrNull and
                // becomes the third FlagTextLongPayload argument.
                val payloadCompanion = FlagTextLongPayload.Companion
                val flagXorKey = (-23 - ExpandableListView.getPackedPositionType(0L)).toByte()
                val flagLengthSeed = KeyEvent.normalizeMetaState(0) - 7
                val flagStateSeed = TextUtils.indexOf("", "", 0) + 1800222997
                val zeroLength = PointF.length(0.0f, 0.0f)
                val flagOffset = 1920043639 - (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1)
                val zeroComplex = TypedValue.complexToFloat(0)
                val flagShift = (-126 - (if (zeroComplex > 0.0f) 1 else if (zeroComplex == 0.0f) 0 else -1)).toShort()
                val flagOut = arrayOfNulls<Any>(1)
                decodeShift(flagXorKey, flagLengthSeed, flagStateSeed, flagOffset, flagShift, flagOut)
                val flag = data.getBoolean((flagOut[0] as String).intern())

                val textXorKey = (TextUtils.indexOf("", "") + 88).toByte()
                val textLengthSeed = -8 - TextUtils.lastIndexOf("", '0')
                val textStateSeed = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1800223002
                val textOffset = 1920043648 - TextUtils.lastIndexOf("", '0', 0)
                val textShift = (-26 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toShort()
                val textOut = arrayOfNulls<Any>(1)
                decodeShift(textXorKey, textLengthSeed, textStateSeed, textOffset, textShift, textOut)
                val text: String = data.getString((textOut[0] as String).intern())

                val numberXorKey = (126 - Gravity.getAbsoluteGravity(0, 0)).toByte()
                val numberLengthSeed = -7 - (ViewConfiguration.getLongPressTimeout() shr 16)
                val numberStateSeed = java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 1800223000
                val numberOffset = 1920043657 - KeyEvent.getModifierMetaStateMask().toByte()
                val numberShift = (java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) - 27).toShort()
                val numberOut = arrayOfNulls<Any>(1)
                decodeShift(numberXorKey, numberLengthSeed, numberStateSeed, numberOffset, numberShift, numberOut)
                val number = JsonReaders.optLongOrNull(data, (numberOut[0] as String).intern(), null, 2, null)
                payload = FlagTextLongPayload(flag, text, number)
            } else if (type == 6.toByte()) {
                // Type 6 has the same shape as type 2, but its key comes from decodeTea and it
                // builds SecondaryFlagPayload.
                val flagLength = 22 - (android.os.Process.myTid() shr 22)
                val flagOut = arrayOfNulls<Any>(1)
                decodeTea("", flagLength, flagOut)
                val flag = data.getBoolean((flagOut[0] as String).intern())
                payload = SecondaryFlagPayload(flag)
            } else if (type != 13.toByte()) {
                // Types -15 and -14 each read one required string under separately decoded keys,
                // giving TextPayload and SecondaryTextPayload respectively.
                if (type == (-15).toByte()) {
                    val payloadCompanion = TextPayload.Companion
                    val xorKey = (java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)) + 88).toByte()
                    val lengthSeed = java.lang.Long.signum(SystemClock.uptimeMillis()) - 8
                    val minVolume = AudioTrack.getMinVolume()
                    val stateSeed = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1800223002
                    val offset = 1920043649 - Color.red(0)
                    val shift = (-26 - (ViewConfiguration.getTapTimeout() shr 16)).toShort()
                    val keyOut = arrayOfNulls<Any>(1)
                    decodeShift(xorKey, lengthSeed, stateSeed, offset, shift, keyOut)
                    val text: String = data.getString((keyOut[0] as String).intern())
                    payload = TextPayload(text)
                } else if (type == (-14).toByte()) {
                    val payloadCompanion = SecondaryTextPayload.Companion
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val xorKey = (java.lang.Long.signum(cpuTime) + 87).toByte()
                    val lengthSeed = TextUtils.indexOf("", '0', 0) - 6
                    val stateSeed = (KeyEvent.getMaxKeyCode() shr 16) + 1800223002
                    val offset = java.lang.Long.signum(SystemClock.uptimeMillis()) + 1920043648
                    val shift = (-26 - TextUtils.indexOf("", "", 0, 0)).toShort()
                    val keyOut = arrayOfNulls<Any>(1)
                    decodeShift(xorKey, lengthSeed, stateSeed, offset, shift, keyOut)
                    val text: String = data.getString((keyOut[0] as String).intern())
                    payload = SecondaryTextPayload(text)
                }
            } else {
                // Reached only for type 13: two required strings, the first keyed through
                // decodeShift and the second through decodeTea, form TextPairPayload in read
                // order.
                val payloadCompanion = TextPairPayload.Companion
                val zeroComplex = TypedValue.complexToFloat(0)
                val firstXorKey = ((if (zeroComplex > 0.0f) 1 else if (zeroComplex == 0.0f) 0 else -1) + 88).toByte()
                val firstLengthSeed = -7 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                val firstStateSeed = 1800223003 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout())
                val firstOffset = 1920043649 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                val firstShift = ((android.os.Process.myPid() shr 22) - 26).toShort()
                val firstOut = arrayOfNulls<Any>(1)
                decodeShift(firstXorKey, firstLengthSeed, firstStateSeed, firstOffset, firstShift, firstOut)
                val first: String = data.getString((firstOut[0] as String).intern())

                val zeroLength = PointF.length(0.0f, 0.0f)
                val secondLength = (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1) + 11
                val secondOut = arrayOfNulls<Any>(1)
                decodeTea("", secondLength, secondOut)
                val second: String = data.getString((secondOut[0] as String).intern())
                payload = TextPairPayload(first, second)
                // flowMirror is odd here, so flowCounter becomes even again, for example 11 + 5 =
                // 16.
                val step = flowMirror + 5
                flowCounter = step % 128
                val parity = step % 2
            }
        } else {
            // Same parity rule on the null-data path: odd flowMirror plus 125 leaves flowCounter
            // even.
            val step = flowMirror + 125
            flowCounter = step % 128
            val parity = step % 2
        }
        // items and groupedItems are returned even when payload is null.
        return CommandResponse(type, payload, items, groupedItems)
    }

    companion object {
        // 0x8c7f1b8cf2d29489 as a signed long.
        private const val TEA_KEY_MASK = -0x7380E4730D2D6B77L

        // 0xf0a445a3044a0a79 as a signed long.
        private const val SHIFT_MASK = -0x0F5BBA5CFBB5F587L

        /**
         * Delta table read by decodeName; initNameTable sets it before any decoding runs.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Passed as is as the fourth argument of the round function for the right half in
         * decodeTea; roundKey3 plays the same role for the left half.
         */
        private var roundKey1 = '\u0000'
        /**
         * Kept xor-masked: decodeShift unmasks it with SHIFT_MASK before adding it to an offset,
         * and passes it unmasked-free, as stored, when computing a byte-table index.
         */
        private var tableOffset = 0
        /**
         * Passed to the reflective first-char function in decodeShift together with the caller's
         * stateSeed.
         */
        private var charSeed = 0
        /**
         * Unmasked with TEA_KEY_MASK and cut to 16 bits before being added to the shifted half;
         * roundKey2 is used the same way in the other half-round.
         */
        private var roundKey0 = '\u0000'
        /**
         * Table that decodeShift falls back to when keyBytes is null, read backwards and unmasked
         * with SHIFT_MASK per element.
         */
        private var keyShorts: ShortArray? = null
        private var roundKey2 = '\u0000'
        private var roundKey3 = '\u0000'
        /**
         * When non-null, decodeShift takes its char deltas and any table-read length from here,
         * each byte xored with SHIFT_MASK and truncated to 8 bits.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Passed as stored, with lengthSeed, to the reflective length function, and unmasked with
         * SHIFT_MASK when a length is read from a table.
         */
        private var lengthKey = 0

        // Opaque counters used only for control-flow obfuscation.
        private var decodeMirror = 0
        /**
         * decodeTea goes ahead only when decodeCounter plus 19 is even, so this counter must stay
         * odd; every update assigns an even decodeMirror plus an odd constant, modulo 128, which
         * keeps it odd.
         */
        private var decodeCounter = 0
        /**
         * Starts at 0 and stays even, because each assignment adds an odd constant to the odd
         * flowMirror, modulo 128.
         */
        private var flowCounter = 0
        /**
         * Stays odd, because each assignment adds an odd constant to the even flowCounter.
         */
        private var flowMirror = 0

        /**
         * Single shared instance, assigned at the end of the companion initializer so that the
         * tables its construction decodes from already exist.
         */
        @JvmField
        val INSTANCE: SouthPacificEndpointResponseParser

        /**
         * Order matters: the name table, counters and keys are set before the constructor runs,
         * since the superclass arguments come from referenceName and referenceSignature; with
         * decodeCounter at 1, decodeTea's first check sees 1 + 19 = 20 and goes ahead.
         */
        init {
            initNameTable()
            decodeMirror = 0
            decodeCounter = 1
            flowCounter = 0
            flowMirror = 1
            initKeys()
            INSTANCE = SouthPacificEndpointResponseParser()
            // Leaves flowMirror at 121, odd, the parity the flow counters keep from here on.
            val step = flowCounter + 121
            flowMirror = step % 128
            val parity = step % 2
        }

        @JvmStatic
        internal fun initKeys() {
            // Overwrites the key fields with fixed values without touching the counters, keyShorts
            // or the reflection cache.
            tableOffset = -1983611779
            lengthKey = 71961215
            charSeed = -1862742749
            keyBytes = byteArrayOf()
            roundKey1 = '\u0321'
            roundKey0 = '\ucceb'
            roundKey2 = '\u6ee5'
            roundKey3 = '\u70aa'
        }

        @JvmStatic
        internal fun initNameTable() {
            // nameBytes is consulted by decodeName only when it is asked for more than one byte.
            nameBytes = byteArrayOf()
            nameSeed = 116
        }

        /**
         * Runs during construction of INSTANCE, inside the companion initializer, because its
         * result is a superclass constructor argument.
         */
        private fun referenceName(): String {
            val minVolume = AudioTrack.getMinVolume()
            val xorKey = (19 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toByte()
            val friction = ViewConfiguration.getScrollFriction()
            val lengthSeed = -6 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
            val stateSeed = 1800223001 - TextUtils.indexOf("", '0', 0, 0)
            val offset = 1920043515 - TextUtils.lastIndexOf("", '0')
            val shift = (72 - (KeyEvent.getMaxKeyCode() shr 16)).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeShift(xorKey, lengthSeed, stateSeed, offset, shift, out)
            return (out[0] as String).intern()
        }

        /**
         * The requested length bounds the returned signature string and must not exceed the
         * decrypted size.
         */
        private fun referenceSignature(): String {
            val length = TextUtils.indexOf("", '0', 0) + 101
            val out = arrayOfNulls<Any>(1)
            decodeTea("", length, out)
            return (out[0] as String).intern()
        }

        /**
         * Decrypts [source] in two-char blocks with a 16-round TEA-style cipher whose
         * round functions are looked up reflectively, and stores the first [length] chars in out[0].
         */
        private fun decodeTea(source: String?, length: Int, out: Array<Any?>) {
            // Every call first checks counter parity; with decodeCounter odd the even branch runs,
            // otherwise NullPointerException is thrown.
            val step = decodeCounter + 19
            decodeMirror = step % 128
            if (step % 2 == 0) {
                // source must be non-null and of even length, since each block reads two chars and
                // an odd length would index past the end.
                val cipher = source!!.toCharArray()
                // cursor.position marks the current block start and changes only through the
                // reflective advance call below.
                val cursor = CipherCursor()
                val plain = CharArray(cipher.size)
                cursor.position = 0
                val block = CharArray(2)
                while (cursor.position < cipher.size) {
                    var position = cursor.position
                    block[0] = cipher[position]
                    position++
                    block[1] = cipher[position]
                    // sum starts at 58224 and drops by 40503 each round as a plain Int, so 16
                    // rounds lower it by 16 × 40503 = 648048.
                    var sum = 58224
                    var round = 0
                    while (round < 16) {
                        val right = block[1]
                        val left = block[0]
                        // Mixing term: the half plus sum, xored with the half shifted left by 4
                        // plus the unmasked key; all of it is Int arithmetic, so it is not clipped
                        // to 16 bits until the round function returns a Char.
                        val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (roundKey0.code.toLong() xor TEA_KEY_MASK).toInt().toChar().code)
                        val leftShift = left.code ushr 5
                        val key1 = roundKey1
                        val newRight: Char
                        try {
                            val args = arrayOf<Any?>(right.code, leftMix, leftShift, key1.code)
                            // Both half-rounds share cache slot 278554171, so the class lookup and
                            // getMethod run only while that slot is empty and later rounds reuse
                            // the cached Method.
                            var method = ReflectionCache.methods[278554171]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    java.lang.Long.signum(SystemClock.elapsedRealtimeNanos()) + 42,
                                    (52893 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                                    (android.os.Process.myTid() shr 22) + 339
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod("", intType, intType, intType, intType)
                                ReflectionCache.methods[278554171] = method
                            }
                            // Static invocation with a null receiver; the result must be a boxed
                            // Char.
                            newRight = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps failures in InvocationTargetException, so the
                            // underlying cause is rethrown when there is one.
                            throw e.cause ?: e
                        }
                        // The new half is stored before the other half is recomputed, so the
                        // second half-round of each round sees the updated value, in alternating
                        // Feistel style.
                        block[1] = newRight
                        val currentLeft = block[0]
                        val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (roundKey2.code.toLong() xor TEA_KEY_MASK).toInt().toChar().code)
                        val rightShift = newRight.code ushr 5
                        val key3 = roundKey3
                        val newLeft: Char
                        try {
                            val args = arrayOf<Any?>(currentLeft.code, rightMix, rightShift, key3.code)
                            var method = ReflectionCache.methods[278554171]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    43 - ExpandableListView.getPackedPositionType(0L),
                                    (52893 - View.resolveSize(0, 0)).toChar(),
                                    TextUtils.indexOf("", '0', 0, 0) + 340
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod("", intType, intType, intType, intType)
                                ReflectionCache.methods[278554171] = method
                            }
                            newLeft = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = newLeft
                        sum -= 40503
                        round++
                    }
                    // Output goes to the block's own start position, so plain lines up with cipher
                    // one char for one char.
                    val blockStart = cursor.position
                    plain[blockStart] = block[0]
                    plain[blockStart + 1] = block[1]
                    // Advances the cursor to the next block.
                    try {
                        // The cursor is passed twice; the outer loop ends only if this call moves
                        // position forward.
                        val args = arrayOf<Any?>(cursor, cursor)
                        var method = ReflectionCache.methods[575768547]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.getOffsetAfter("", 0) + 39,
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                1740 - ExpandableListView.getPackedPositionGroup(0L)
                            ) as Class<*>
                            val nameZero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            // decodeName with count 0 yields a one-char method name derived from
                            // its start argument.
                            decodeName(8, nameZero.toShort(), nameZero.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[575768547] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // A length above the decrypted size makes String throw
                // StringIndexOutOfBoundsException; a shorter length drops trailing chars.
                val decoded = String(plain, 0, length)
                // decodeMirror is even here, so tail is odd and the result is stored, which also
                // leaves decodeCounter odd for the next call.
                val tail = decodeMirror + 73
                decodeCounter = tail % 128
                if ((if (tail % 2 == 0) 92 else 63) == 63) {
                    out[0] = decoded
                    return
                }
                throw NullPointerException()
            }
            throw NullPointerException()
        }

        /**
         * Builds a string char by char from the key tables, each char offset from the previous one,
         * and stores it in out[0].
         */
        private fun decodeShift(xorKey: Byte, lengthSeed: Int, stateSeed: Int, offset: Int, shift: Short, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            // The length comes first, from a reflective two-int function of lengthSeed and
            // lengthKey; a result of -1 means it must instead be read from a key table.
            val lengthKeyValue = lengthKey
            var length: Int
            try {
                val args = arrayOf<Any?>(lengthSeed, lengthKeyValue)
                var method = ReflectionCache.methods[1450409688]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        java.lang.Long.signum(SystemClock.uptimeMillis()) + 66,
                        (38943 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 829
                    ) as Class<*>
                    // decodeName(0, 0, 0) yields a one-char method name; slot 1450409688 is shared
                    // with the table-index lookup below, so both calls use the same function.
                    val nameStart: Byte = 0
                    val nameCount = nameStart
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameStart.toInt(), nameCount.toShort(), nameCount.toInt(), nameOut)
                    val intType = Int::class.javaPrimitiveType
                    method = cls.getMethod(nameOut[0] as String, intType, intType)
                    ReflectionCache.methods[1450409688] = method
                }
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val fromTable: Int
            // fromTable records that the length came from a table, and it also adds one to the
            // start index computed later.
            if (length == -1) {
                val step = decodeCounter + 67
                decodeMirror = step % 128
                val parity = step % 2
                fromTable = 1
            } else {
                fromTable = 0
            }
            if (fromTable != 0) {
                val step = decodeMirror + 13
                decodeCounter = step % 128
                val parity = step % 2
                // When keyBytes exists, each byte passes through a reflective one-int function
                // cached in slot 41066018 and the results fill a new array of the same size.
                var table = keyBytes
                if (table != null) {
                    val size = table.size
                    val decodedTable = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val value = table[index]
                        val decodedValue: Byte
                        try {
                            val args = arrayOf<Any?>(value.toInt())
                            var method = ReflectionCache.methods[41066018]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    Color.red(0) + 27,
                                    (52538 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                                    2165 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                ) as Class<*>
                                val nameStart: Byte = 3
                                val nameCount = (nameStart - 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameStart.toInt(), nameCount.toShort(), nameCount.toInt(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[41066018] = method
                            }
                            decodedValue = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedTable[index] = decodedValue
                        index++
                        val loopStep = decodeCounter + 75
                        decodeMirror = loopStep % 128
                        val loopParity = loopStep % 2
                    }
                    table = decodedTable
                }
                if ((if (table != null) 0 else 1) != 0) {
                    // Short-table path: keyShorts at offset plus unmasked tableOffset, unmasked
                    // and added to unmasked lengthKey, then cut to 16 bits, so a sum above 32767
                    // wraps negative and the result stays empty.
                    length = ((keyShorts!![offset + (tableOffset.toLong() xor SHIFT_MASK).toInt()].toLong() xor SHIFT_MASK)
                        .toInt().toShort() + (lengthKey.toLong() xor SHIFT_MASK).toInt()).toShort().toInt()
                } else {
                    // Byte-table path: the index is the shared two-int function of offset and the
                    // stored tableOffset, and the unmasked byte plus unmasked lengthKey is cut to
                    // 8 bits, so lengths above 127 wrap negative.
                    val currentTable = keyBytes
                    val tableOffsetValue = tableOffset
                    val tableIndex: Int
                    try {
                        val args = arrayOf<Any?>(offset, tableOffsetValue)
                        var method = ReflectionCache.methods[1450409688]
                        if (method == null) {
                            val friction = ViewConfiguration.getScrollFriction()
                            val cls = ReflectionCache.loadClass(
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 66,
                                (38944 - TextUtils.getTrimmedLength("")).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 829
                            ) as Class<*>
                            val nameStart: Byte = 0
                            val nameCount = nameStart
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameStart.toInt(), nameCount.toShort(), nameCount.toInt(), nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(nameOut[0] as String, intType, intType)
                            ReflectionCache.methods[1450409688] = method
                        }
                        tableIndex = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((currentTable!![tableIndex].toLong() xor SHIFT_MASK).toInt().toByte() +
                        (lengthKey.toLong() xor SHIFT_MASK).toInt()).toByte().toInt()
                }
            }
            // Zero or negative lengths skip decoding entirely, leaving an empty string in out[0].
            if (length > 0) {
                // Start index for the backwards walk: offset 10 and length 5 give 13 plus unmasked
                // tableOffset, or 14 plus it when fromTable is set.
                state.index = offset + length - 2 + (tableOffset.toLong() xor SHIFT_MASK).toInt() + (if (fromTable != 0) 1 else 0)
                val seed = charSeed
                val result: Any?
                try {
                    // The first char comes from a reflective call that receives the state,
                    // stateSeed, charSeed and builder; its return value must be a StringBuilder,
                    // to which state.current is then appended.
                    val args = arrayOf<Any?>(state, stateSeed, seed, builder)
                    var method = ReflectionCache.methods[1865008631]
                    if (method == null) {
                        val classSeed = -16777175 - Color.rgb(0, 0, 0)
                        val zeroLength = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            classSeed,
                            (if (zeroLength > 0.0f) 1 else if (zeroLength == 0.0f) 0 else -1).toChar(),
                            182 - TextUtils.indexOf("", "", 0)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", Any::class.java, intType, intType, Any::class.java)
                        ReflectionCache.methods[1865008631] = method
                    }
                    result = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                // state.previous anchors the running sum, since each later char is an offset from
                // the one before it.
                state.previous = state.current
                var table = keyBytes
                if (table != null) {
                    val size = table.size
                    val decodedTable = ByteArray(size)
                    for (index in 0 until size) {
                        decodedTable[index] = (table[index].toLong() xor SHIFT_MASK).toInt().toByte()
                    }
                    table = decodedTable
                }
                // useBytes is 1 exactly when keyBytes is non-null, which picks keyBytes over
                // keyShorts for the remaining chars.
                val useBytes = if (table != null) 1 else 0
                // count starts at 1 because the first char is already appended, so the loop adds
                // length minus 1 more.
                state.count = 1
                while ((if (state.count < length) 0 else 1) != 1) {
                    if (useBytes != 0) {
                        // Reads then decrements the index, walking the table backwards; the value
                        // is unmasked, added to shift, cut back to a byte, xored with xorKey and
                        // added to the previous char, so previous 'a' (97), value 5, shift 3 and
                        // xorKey 1 give (8 xor 1) = 9 and the next char 'j' (106).
                        val value = (keyBytes!![state.index--].toLong() xor SHIFT_MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        // The short-table variant keeps 16 bits before the xor, so values beyond
                        // the byte range survive.
                        val value = (keyShorts!![state.index--].toLong() xor SHIFT_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                    val step = decodeCounter + 3
                    decodeMirror = step % 128
                    val parity = step % 2
                }
            }
            // A String is stored on every path that reaches here.
            out[0] = builder.toString()
        }

        /** Builds a short method name from running sums over [nameBytes]. */
        private fun decodeName(start: Int, count: Short, cursorSeed: Int, out: Array<Any?>) {
            // cursorSeed picks where reading starts in nameBytes: seed 0 starts at index 4 and
            // seed 1 at index 2.
            var cursor = 4 - cursorSeed * 2
            // The first output byte is start plus 102, truncated to a byte when stored.
            var value = start + 102
            // count 0 gives size 1, so the loop returns after the first byte without reading
            // nameBytes; count 1 gives five bytes built from four consecutive deltas.
            val size = count * 4 + 1
            val table = nameBytes
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            // nameBytes must be non-null whenever count is above 0, because the loop dereferences
            // it after the first byte.
            if (table == null) {
                value = last + cursor++
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // One char per byte.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each delta is a signed byte, so stored values above 127 subtract from the
                // running value.
                val delta = table!![cursor]
                cursor++
                value += delta
            }
        }
    }
}
