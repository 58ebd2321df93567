/*
 * Turns a PinPadConfiguration into the values the PIN pad view uses. toViewStyle copies the
 * configuration into a ViewStyle and turns its viewports into FloatQuad groups. resolveStyle,
 * toStyleSnapshot and layoutFor then derive colors, pixel sizes, labels, icon bytes, a snapshot
 * and a layout choice from that ViewStyle. Style resolution and viewport conversion both run
 * through dispatch, whose selector pair picks the branch; default texts are rebuilt at run time by
 * decodeString or decodeTableString, which find helper methods by reflection and cache them in
 * ReflectionCache.methods. The object keeps mutable counters across calls, and several methods
 * return or throw depending on a counter's parity, so results depend on which calls came before.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.nordarex.tsdk.R
import com.nordarex.tsdk.api.models.PinPadConfiguration
import com.nordarex.tsdk.api.models.PinPadType
import com.nordarex.tsdk.api.models.PinViewportDp
import com.nordarex.tsdk.api.models.PinViewports
import java.lang.reflect.Method
import kotlin.math.roundToInt
import kotlin.math.sign

/**
 * As a Kotlin object this is a single instance whose init block runs once, on first access, before
 * any member executes.
 */
object PinPadStyleMapper {
    // Equals 0xf0a445a3044a0a79 as a signed long.
    private const val TABLE_MASK = -0x0f5bba5cfbb5f587L

    /**
     * Read by decodeName, which subtracts successive bytes from a running value to build member
     * names; initKeys sets it.
     */
    private var lookupBytes: ByteArray? = null
    private var lookupSeed = 0
    private var shortTable: ShortArray? = null
    /**
     * markA and markB are stepped by the decoding methods and kept in 0..127 by the modulo;
     * decodeTableString branches or throws on their parity.
     */
    private var markA = 0
    private var markB = 1
    /**
     * rotationIndex and rotationNext are stepped by the layout and conversion helpers;
     * toViewportRect, toPixels, layoutFor and createViewportSpec choose a branch or throw by the
     * parity of a value built from them.
     */
    private var rotationIndex = 0
    private var rotationNext = 1
    /**
     * seedA and seedB are xored with TABLE_MASK to give the start offset and length addend for
     * table reads, and also go to the reflected lookup; seedC is passed unchanged to the reflected
     * call that yields the first character.
     */
    private var seedA = -51807941
    private var seedB = 71961120
    private var seedC = 1967294836
    /**
     * Source tables for decodeTableString: the byte table is used whenever it is non-null, and the
     * short table only when it is null.
     */
    private var byteTable: ByteArray? = byteArrayOf()
    /**
     * Xored with a constant before being handed to CharDecoder.decode, and passed raw as the key
     * for each per-character call in decodeString.
     */
    private var longKey = 4694096656408916426L

    /**
     * Must run before any decode call, because decodeName reads lookupBytes and treats null
     * differently from a set array.
     */
    init {
        initKeys()
    }

    private fun initKeys() {
        lookupBytes = byteArrayOf()
        lookupSeed = 161
    }

    // Routes either to the button style resolution or to the viewport construction, depending on the selectors.
    @JvmStatic
    fun dispatch(args: Array<Any?>, selectorA: Int, selectorB: Int, hash: Int): Any {
        val notB = selectorB.inv()
        val notA = selectorA.inv()
        val result: Any
        // The expression reduces to selectorA + selectorB, so the viewport branch runs only when
        // the sum is 1. resolveStyle passes 299781313 and -299781313, a sum of 0, and reaches the
        // style branch; toStageChain passes -1589539167 and 1589539168, a sum of 1, and reaches
        // createViewportSpec.
        if (selectorA * 630 + selectorB * -628 + notB * -629 + (notB or notA).inv() * -629 + (notA or selectorB) * 629 != 1) {
            // The argument layout must match resolveStyle: ViewStyle, Context, then two Numbers.
            // Any other type throws ClassCastException here.
            val style = args[0] as ViewStyle
            val context = args[1] as Context
            val autoDensity = (args[2] as Number).toFloat()
            val immersiveMode = (args[3] as Number).toInt()
            // True only when the configuration's night bits equal UI_MODE_NIGHT_YES; an undefined
            // night mode counts as day, so each default color below comes in a night and a day
            // variant.
            val nightMode =
                (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            // A configured color is used as its Int value; only when it is null is default text
            // decoded and parsed.
            val buttonBgColor = style.colorN?.toInt() ?: run {
                val out = arrayOfNulls<Any>(1)
                if (nightMode) {
                    // The decode arguments are constants adjusted by platform calls, and all of
                    // them must reach decodeTableString unchanged to yield the intended text.
                    val xorKey = (107 - TextUtils.indexOf("", '0')).toByte()
                    val lengthKey = Process.getGidForName("") - 89
                    val charKey = -1896383210 + (ViewConfiguration.getJumpTapTimeout() shr 16)
                    val offset = 123505854 - View.getDefaultSize(0, 0)
                    val addend = (ImageFormat.getBitsPerPixel(0) + 1).toShort()
                    decodeTableString(xorKey, lengthKey, charKey, offset, addend, out)
                } else {
                    decodeString("", (ViewConfiguration.getPressedStateDuration() shr 16) + 1, out)
                }
                // Color.parseColor throws IllegalArgumentException if the decoded text is not a
                // color it recognizes, so any change to the decode inputs can fail here at run
                // time.
                Color.parseColor((out[0] as String).intern())
            }
            // The text color follows the same pattern, but night mode uses decodeString and day
            // mode uses the table decoder.
            val buttonTextColor = style.colorO?.toInt() ?: run {
                val out = arrayOfNulls<Any>(1)
                if (nightMode) {
                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    decodeString("", actionTimeout.sign, out)
                } else {
                    val xorKey = (108 - View.resolveSizeAndState(0, 0, 0)).toByte()
                    val lengthKey = -90 - View.resolveSize(0, 0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val charKey = -1896383211 + if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                    val cpuTime = Process.getElapsedCpuTime()
                    val offset = 123505853 + cpuTime.sign
                    val addend = (TextUtils.lastIndexOf("", '0', 0) + 1).toShort()
                    decodeTableString(xorKey, lengthKey, charKey, offset, addend, out)
                }
                Color.parseColor((out[0] as String).intern())
            }
            // The progress color defaults only when colorP is null; it is resolved here and also
            // passed raw into toStyleSnapshot.
            val progressColor = style.colorP?.toInt() ?: run {
                val out = arrayOfNulls<Any>(1)
                if (nightMode) {
                    val xorKey = (View.MeasureSpec.getMode(0) + 17).toByte()
                    val lengthKey = View.MeasureSpec.getSize(0) - 90
                    val charKey = Process.getGidForName("") - 1896383209
                    val offset = 123505860 - TextUtils.lastIndexOf("", '0', 0)
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val addend = (packedPosition.sign + 1).toShort()
                    decodeTableString(xorKey, lengthKey, charKey, offset, addend, out)
                } else {
                    val minVolume = AudioTrack.getMinVolume()
                    decodeString("", 1 - if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1, out)
                }
                Color.parseColor((out[0] as String).intern())
            }
            // Sizes default to 28 and 14 units when unset and are converted by toPixels, whose
            // unit depends on the rotation counters.
            val numberTextSize = toPixels(style.alphaD?.toFloat() ?: 28.0f, context)
            val buttonTextSize = toPixels(style.alphaE?.toFloat() ?: 14.0f, context)
            // Spacing defaults to 10 dp; at density 3.0 that becomes 30 px through dpToPx.
            val iconTextSpacing = dpToPx(style.sizeA?.toInt() ?: 10, context)
            // Each label falls back to decoded default text only when its style field is null; an
            // empty configured string is kept as it is.
            val enterText = style.labelD ?: run {
                val xorKey = (TextUtils.indexOf("", "") + 94).toByte()
                val lengthKey = -90 - (KeyEvent.getMaxKeyCode() shr 16)
                val charKey = Gravity.getAbsoluteGravity(0, 0) - 1896383176
                val offset = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 123505870
                val addend = Gravity.getAbsoluteGravity(0, 0).toShort()
                val out = arrayOfNulls<Any>(1)
                decodeTableString(xorKey, lengthKey, charKey, offset, addend, out)
                (out[0] as String).intern()
            }
            val clearText = style.labelC ?: run {
                val out = arrayOfNulls<Any>(1)
                decodeString("", 1 - (ViewConfiguration.getLongPressTimeout() shr 16), out)
                (out[0] as String).intern()
            }
            val cancelText = style.labelB ?: run {
                val out = arrayOfNulls<Any>(1)
                decodeString("", 1 - KeyEvent.normalizeMetaState(0), out)
                (out[0] as String).intern()
            }
            // Each icon uses its configured drawable id when present, otherwise the bundled
            // drawable passed as the fallback.
            val enterIcon = loadIconBytes(context, style.iconC, R.drawable.mpp_ic_pinpad_enter)
            val clearIcon = loadIconBytes(context, style.iconB, R.drawable.mpp_ic_pinpad_clear)
            val cancelIcon = loadIconBytes(context, style.iconA, R.drawable.mpp_ic_pinpad_cancel)
            // The ResolvedStyle arguments are positional, so their order must match its
            // constructor; autoDensity and immersiveMode pass through unchanged.
            result = ResolvedStyle(
                buttonBgColor,
                buttonTextColor,
                progressColor,
                numberTextSize,
                buttonTextSize,
                iconTextSpacing,
                enterText,
                clearText,
                cancelText,
                enterIcon,
                clearIcon,
                cancelIcon,
                autoDensity,
                immersiveMode
            )
        } else {
            // Only args[0] is read on this branch and must be a PinViewportDp.
            result = createViewportSpec(args)
        }
        return result
    }

    // Decodes an obfuscated string through reflectively resolved helper methods.
    private fun decodeString(s: String?, i: Int, out: Array<Any?>) {
        // Steps the shared counters on entry, at the end and on each pass; these steps do not
        // affect the text produced.
        val startCounter = markB + 53
        markA = startCounter % 128
        val chars = s?.toCharArray()
        val charDecoder = CharDecoder()
        // The decoded array carries four leading chars that serve only as mixing partners; the
        // returned text starts after them.
        val decoded = CharDecoder.decode(longKey xor 0x25344a1df206043bL, chars, i)
        charDecoder.offset = 4
        // The loop ends once charDecoder.offset reaches decoded.size; nothing in this method
        // changes the offset inside the loop, so progress relies on the second reflected call,
        // which receives charDecoder.
        while (true) {
            val offset = charDecoder.offset
            if (offset >= decoded.size) {
                val text = String(decoded, 4, decoded.size - 4)
                val endCounter = markA + 9
                markB = endCounter % 128
                out[0] = text
                return
            }
            val loopCounter = markA + 119
            markB = loopCounter % 128
            val position = offset - 4
            charDecoder.position = position
            // Each char from index 4 on is xored with one of the four leading chars, chosen by
            // offset % 4, before the reflected call transforms it with its position and longKey.
            val mixed = (decoded[offset].code xor decoded[offset % 4].code).toLong()
            val key = longKey
            val methods = ReflectionCache.methods
            val next = try {
                val args = arrayOf<Any?>(mixed, position.toLong(), key)
                // The reflected Method is cached under a fixed key, so the class load and name
                // lookup happen only on the first call.
                var method = methods[-45983516]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val cls = ReflectionCache.loadClass(
                        35 - if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1,
                        (54923 - zoomTimeout.sign).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2693
                    ) as Class<*>
                    val zero: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    decodeName(zero.toShort(), (zero.toInt() or 0xb).toByte().toInt(), zero, names)
                    val longType = Long::class.javaPrimitiveType
                    method = cls.getMethod(names[0] as String, longType, longType, longType)
                    methods[-45983516] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target in InvocationTargetException;
                // rethrowing the cause surfaces the original error to the caller.
                throw e.cause ?: e
            }
            // The transformed char replaces the mixed one in place, so later passes that read
            // decoded[offset % 4] still see the untouched leading chars.
            decoded[offset] = next
            try {
                val args = arrayOf<Any?>(charDecoder, charDecoder)
                var method = methods[2129558084]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51,
                        TextUtils.getTrimmedLength("").toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 93
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[2129558084] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val nextCounter = markB + 113
            markA = nextCounter % 128
        }
    }

    /**
     * Reads four floats from a FloatQuad through FloatQuad.dispatch and packs them into a
     * ViewportRect. It returns only when rotationIndex + 11 is odd and throws NullPointerException
     * otherwise.
     */
    private fun toViewportRect(spec: FloatQuad): ViewportRect {
        val rect = ViewportRect(
            FloatQuad.dispatch(arrayOf<Any?>(spec), 1547048728, -1547048727, System.identityHashCode(spec)) as Float,
            FloatQuad.dispatch(arrayOf<Any?>(spec), 977944027, -977944024, System.identityHashCode(spec)) as Float,
            FloatQuad.dispatch(arrayOf<Any?>(spec), -896181686, 896181686, System.identityHashCode(spec)) as Float,
            FloatQuad.dispatch(arrayOf<Any?>(spec), 81549792, -81549790, System.identityHashCode(spec)) as Float
        )
        val counter = rotationIndex + 11
        rotationNext = counter % 128
        if (counter % 2 != 0) {
            return rect
        }
        throw NullPointerException()
    }

    /**
     * Expands each of the four FloatQuads held by a StageChain2 into a ViewportRect. This is the
     * reverse of toStageChain, and toStyleSnapshot relies on it.
     */
    private fun toViewportGroup(group: StageChain2): ViewportGroup {
        val result = ViewportGroup(
            toViewportRect(StageChain2.dispatch(arrayOf<Any?>(group), 912400825, -912400825, System.identityHashCode(group)) as FloatQuad),
            toViewportRect(StageChain2.dispatch(arrayOf<Any?>(group), -1360725606, 1360725607, System.identityHashCode(group)) as FloatQuad),
            toViewportRect(StageChain2.dispatch(arrayOf<Any?>(group), 851885967, -851885964, System.identityHashCode(group)) as FloatQuad),
            toViewportRect(StageChain2.dispatch(arrayOf<Any?>(group), -510228117, 510228119, System.identityHashCode(group)) as FloatQuad)
        )
        // Rewrites rotationIndex, which changes the parity that the next toViewportRect call
        // tests.
        val counter = rotationNext + 71
        rotationIndex = counter % 128
        return result
    }

    // Decodes an obfuscated string from the byte or short tables.
    private fun decodeTableString(xorKey: Byte, lengthKey: Int, charKey: Int, offset: Int, addend: Short, out: Array<Any?>) {
        // Collects the decoded chars; the result is written to out[0] even when no char was
        // produced.
        val state = DecodeState()
        val builder = StringBuilder()
        val seed = seedB
        // The reflected call maps lengthKey and seedB to a length; a result of -1 means the length
        // must be read from a table instead.
        var length = try {
            val args = arrayOf<Any?>(lengthKey, seed)
            val methods = ReflectionCache.methods
            var method = methods[1450409688]
            if (method == null) {
                val classIndex = 67 - (KeyEvent.getMaxKeyCode() shr 16)
                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val cls = ReflectionCache.loadClass(
                    classIndex,
                    (zoomTimeout.sign + 38943).toChar(),
                    actionTimeout.sign + 828
                ) as Class<*>
                val zero: Byte = 0
                val names = arrayOfNulls<Any>(1)
                decodeName(zero.toShort(), zero.toInt(), zero, names)
                method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Remembered because a table-read length moves the start index by one more place below.
        val lengthFromTable = length == -1
        if (lengthFromTable) {
            val matchCounter = markB + 123
            markA = matchCounter % 128
            val checkCounter = markA + 43
            markB = checkCounter % 128
            // On this path the method throws unless markA + 43 is odd.
            if (checkCounter % 2 == 0) {
                throw NullPointerException()
            }
            var table = byteTable
            if (table != null) {
                // The byte table is copied through a reflected per-byte transform, so byteTable
                // itself is never modified.
                val copy = ByteArray(table.size)
                for (k in table.indices) {
                    val value = table[k]
                    copy[k] = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val methods = ReflectionCache.methods
                        var method = methods[41066018]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27,
                                (52538 - KeyEvent.keyCodeFromString("")).toChar(),
                                TextUtils.lastIndexOf("", '0') + 2166
                            ) as Class<*>
                            val zero: Byte = 0
                            val three = (zero + 3).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(zero.toShort(), three.toInt(), (three - 3).toByte(), names)
                            method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            methods[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = copy
            }
            if (table == null) {
                // With no byte table, the length is one short unmasked with TABLE_MASK and offset
                // by the unmasked seedB, then narrowed to Short.
                length = ((shortTable!![offset + (seedA.toLong() xor TABLE_MASK).toInt()].toLong() xor TABLE_MASK).toInt()
                    .toShort() + (seedB.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
            } else {
                val byteCounter = markB + 105
                markA = byteCounter % 128
                val source = byteTable
                val seedValue = seedA
                // The reflected call turns offset and seedA into the index of the byte that holds
                // the length.
                val index = try {
                    val args = arrayOf<Any?>(offset, seedValue)
                    val methods = ReflectionCache.methods
                    var method = methods[1450409688]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            67 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (TextUtils.getOffsetBefore("", 0) + 38944).toChar(),
                            829 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toInt(), zero, names)
                        method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((source!![index].toLong() xor TABLE_MASK).toInt().toByte() +
                    (seedB.toLong() xor TABLE_MASK).toInt()).toByte().toInt()
            }
        }
        // A length of zero or less leaves the builder empty, so out[0] becomes an empty string.
        if (length > 0) {
            // The start index is offset + length - 2 plus the unmasked seedA, plus one more when
            // the length came from a table.
            state.index = offset + length - 2 + (seedA.toLong() xor TABLE_MASK).toInt() + if (lengthFromTable) 1 else 0
            val seedValue = seedC
            // This reflected call sets state.current to the first char, using charKey and seedC,
            // and returns the builder it appends to.
            val appended = try {
                val args = arrayOf<Any?>(state, charKey, seedValue, builder)
                val methods = ReflectionCache.methods
                var method = methods[1865008631]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val cls = ReflectionCache.loadClass(
                        42 - uptime.sign,
                        Color.red(0).toChar(),
                        TextUtils.indexOf("", '0', 0) + 183
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methods[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            // Each following char is built from the previous one, so state.previous must be set
            // before the loop.
            state.previous = state.current
            var table = byteTable
            if (table != null) {
                val copy = ByteArray(table.size)
                var k = 0
                while (k < table.size) {
                    val counter = markB + 31
                    markA = counter % 128
                    if (counter % 2 != 0) {
                        copy[k] = (table[k].toLong() or TABLE_MASK).toInt().toByte()
                        k %= 1
                        continue
                    }
                    copy[k] = (table[k].toLong() xor TABLE_MASK).toInt().toByte()
                    k++
                }
                table = copy
            }
            // This flag is tested on every pass, while the loop body itself reads byteTable and
            // shortTable afresh.
            val useByteTable = table != null
            state.count = 1
            // Count starts at 1 because the first char is already appended, so exactly length
            // chars are produced in total.
            while (state.count < length) {
                if (useByteTable) {
                    val counter = markA + 43
                    markB = counter % 128
                    val next: Char
                    if (counter % 2 == 0) {
                        val source = byteTable
                        val index = state.index
                        state.index = index % 1
                        val value = (source!![index].toLong() and TABLE_MASK).toInt().toByte()
                        next = (state.previous.code shl ((value.toInt() shr addend.toInt()).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        // In the main step, the byte at state.index is unmasked, added to addend,
                        // xored with xorKey and added to the previous char; the index then moves
                        // one place down.
                        val value = (byteTable!![state.index--].toLong() xor TABLE_MASK).toInt().toByte()
                        next = (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    }
                    state.current = next
                } else {
                    // The short table follows the same rule with 16-bit values, also walking the
                    // index downward.
                    val value = (shortTable!![state.index--].toLong() xor TABLE_MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        out[0] = builder.toString()
    }

    /**
     * Uses the configured drawable id when present, otherwise the fallback, and steps the rotation
     * counters differently on each path. getDrawable returning null throws NullPointerException;
     * the bitmap is turned into bytes by ConvertUtils.dispatch, and its nullable result is
     * returned as is.
     */
    private fun loadIconBytes(context: Context, id: Int?, fallback: Int): ByteArray? {
        var resId = fallback
        if (id != null) {
            resId = id
            val counter = rotationIndex + 93
            rotationNext = counter % 128
        } else {
            val counter = rotationNext + 65
            rotationIndex = counter % 128
        }
        val drawable = AppCompatResources.getDrawable(context, resId)!!
        return ConvertUtils.dispatch(
            arrayOf<Any?>(drawable.toBitmap()),
            1023622051,
            -1023622050,
            System.currentTimeMillis().toInt()
        ) as ByteArray?
    }

    /**
     * Scales a size value by display metrics. The unit comes from the parity of rotationNext + 21:
     * odd uses points, even uses scaled pixels. With rotationNext at 0 the sum is 21, which is
     * odd, so points are used.
     */
    private fun toPixels(dp: Float, context: Context): Float {
        val counter = rotationNext + 21
        rotationIndex = counter % 128
        val pixels = if (counter % 2 != 0) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, dp, context.resources.displayMetrics)
        } else {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, context.resources.displayMetrics)
        }
        val endCounter = rotationIndex + 97
        rotationNext = endCounter % 128
        return pixels
    }

    /**
     * Multiplies dp by display density and rounds to the nearest integer, so 10 dp at density
     * 2.625 gives 26.25, rounded to 26. Rounding can turn a small nonzero dp into 0 px at low
     * density.
     */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int {
        val counter = rotationIndex + 1
        rotationNext = counter % 128
        val pixels = (context.resources.displayMetrics.density * dp).roundToInt()
        val endCounter = rotationNext + 69
        rotationIndex = endCounter % 128
        return pixels
    }

    /**
     * Maps the pad type to a layout: SHUFFLED gives FIRST and SHIFTED gives SECOND, while STANDARD
     * gives SECOND when PinPadFlags.useShiftedLayout is set and THIRD otherwise. It throws
     * ArithmeticException when rotationIndex + 29 is even, and on the STANDARD shifted path it
     * throws NullPointerException when rotationIndex + 77 is even.
     */
    @JvmStatic
    fun layoutFor(style: ViewStyle): ViewLayout {
        val counter = rotationIndex + 29
        rotationNext = counter % 128
        val type = style.pinPadType
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return when (type) {
            PinPadType.STANDARD -> {
                if (PinPadFlags.useShiftedLayout) {
                    val flagCounter = rotationIndex + 77
                    rotationNext = flagCounter % 128
                    if (flagCounter % 2 == 0) {
                        throw NullPointerException()
                    }
                    ViewLayout.SECOND
                } else {
                    ViewLayout.THIRD
                }
            }
            PinPadType.SHIFTED -> ViewLayout.SECOND
            PinPadType.SHUFFLED -> ViewLayout.FIRST
        }
    }

    /**
     * Copies the style fields used by the display, together with the given amount, card and token
     * values, into a StyleSnapshot by position, so the argument order must match its constructor.
     */
    @JvmStatic
    fun toStyleSnapshot(
        style: ViewStyle,
        amountString: String,
        cardString: String?,
        tokens: Int,
        amount: Float
    ): StyleSnapshot {
        return StyleSnapshot(
            style.colorA,
            style.colorB,
            style.colorC,
            style.labelA,
            style.colorD,
            style.alphaA,
            style.colorE,
            style.colorF,
            amountString,
            style.colorG,
            style.colorH,
            style.alphaB,
            cardString,
            style.colorI,
            style.colorJ,
            style.alphaC,
            style.colorK,
            style.labelE,
            tokens,
            amount,
            style.colorP,
            style.flagA,
            style.labelF,
            style.scrollerA?.let { viewports -> toViewportGroup(viewports) }
        )
    }

    /**
     * Copies each configuration field into the matching ViewStyle field by name. Only pinViewports
     * is converted, through toStageChain, and a null value stays null.
     */
    @JvmStatic
    fun toViewStyle(cfg: PinPadConfiguration): ViewStyle = ViewStyle(
        pinPadType = cfg.pinPadType,
        colorA = cfg.statusBarColor,
        colorB = cfg.generalBgColor,
        colorC = cfg.navBarBgColor,
        labelA = cfg.navBarTitleString,
        colorD = cfg.navBarTextColor,
        alphaA = cfg.navBarTextSizeSp,
        colorE = cfg.pinDigitTintColor,
        colorF = cfg.pinDigitBgColor,
        colorG = cfg.amountFieldBgColor,
        colorH = cfg.amountFieldTextColor,
        alphaB = cfg.amountFieldTextSizeSp,
        colorI = cfg.detailsFieldBgColor,
        colorJ = cfg.detailsFieldTextColor,
        alphaC = cfg.detailsFieldTextSizeSp,
        colorK = cfg.pinGridBgColor,
        colorL = cfg.pinGridButtonTextColor,
        colorM = cfg.pinGridButtonBgColor,
        alphaD = cfg.pinGridButtonNumFontSizeSp,
        iconA = cfg.cancelButtonIconDrawableId,
        labelB = cfg.cancelButtonText,
        iconB = cfg.clearButtonIconDrawableId,
        labelC = cfg.clearButtonText,
        iconC = cfg.enterButtonIconDrawableId,
        labelD = cfg.enterButtonText,
        colorN = cfg.dynamicButtonBackgroundColor,
        colorO = cfg.dynamicButtonTextColor,
        alphaE = cfg.dynamicButtonTextSizeSp,
        sizeA = cfg.dynamicButtonIconTextSpacingDp,
        labelE = cfg.tooFewDigitsMessage,
        colorP = cfg.progressBarColor,
        flagA = cfg.immersiveMode,
        labelF = cfg.revealSystemBarToastMessage,
        scrollerA = cfg.pinViewports
            ?.let { pinViewports -> toStageChain(pinViewports) }
    )

    /**
     * Builds a FloatQuad as x, y, width, height from the dp viewport. It returns only when
     * rotationNext + 63 is even and throws NullPointerException otherwise.
     */
    private fun createViewportSpec(args: Array<Any?>): Any {
        val dp = args[0] as PinViewportDp
        val spec = FloatQuad(dp.x, dp.y, dp.width, dp.height)
        val counter = rotationNext + 63
        rotationIndex = counter % 128
        if (counter % 2 == 0) {
            return spec
        }
        throw NullPointerException()
    }

    /**
     * Converts the four viewports in a fixed order, transaction portrait, pin pad portrait,
     * transaction landscape and pin pad landscape, each through dispatch's viewport branch. The
     * order fixes the StageChain2 positions that toViewportGroup reads back.
     */
    private fun toStageChain(v: PinViewports): StageChain2 {
        val a = dispatch(arrayOf<Any?>(v.transactionPortrait), -1589539167, 1589539168, System.currentTimeMillis().toInt()) as FloatQuad
        val b = dispatch(arrayOf<Any?>(v.pinPadPortrait), -1589539167, 1589539168, System.currentTimeMillis().toInt()) as FloatQuad
        val c = dispatch(arrayOf<Any?>(v.transactionLandscape), -1589539167, 1589539168, System.currentTimeMillis().toInt()) as FloatQuad
        val d = dispatch(arrayOf<Any?>(v.pinPadLandscape), -1589539167, 1589539168, System.currentTimeMillis().toInt()) as FloatQuad
        val group = StageChain2(a, b, c, d)
        val counter = rotationIndex + 97
        rotationNext = counter % 128
        return group
    }

    /**
     * Routes one viewport through dispatch's viewport branch; the current time only fills the hash
     * argument.
     */
    private fun toViewportSpec(dp: PinViewportDp): FloatQuad =
        dispatch(arrayOf<Any?>(dp), -1589539167, 1589539168, System.currentTimeMillis().toInt()) as FloatQuad

    /**
     * Wraps its four inputs in the array layout that dispatch's style branch reads. The selector
     * pair sums to 0, which selects that branch.
     */
    @JvmStatic
    fun resolveStyle(
        style: ViewStyle,
        context: Context,
        autoDensity: Float,
        immersiveMode: Int,
    ): ResolvedStyle =
        dispatch(arrayOf<Any?>(style, context, autoDensity, immersiveMode), 299781313, -299781313, immersiveMode) as ResolvedStyle

    // Builds a reflective member name from the lookup bytes.
    private fun decodeName(lengthKey: Short, start: Int, sizeKey: Byte, out: Array<Any?>) {
        // Builds a name of sizeKey * 4 + 1 chars. The first char is start + 102, and each later
        // char subtracts the next lookupBytes entry, starting at index 4 - lengthKey * 2. With
        // sizeKey 0 the size is 1, so only the first value is written and lookupBytes is never
        // read.
        var value = start + 102
        val size = sizeKey * 4 + 1
        var index = 4 - lengthKey * 2
        val source = lookupBytes
        val bytes = ByteArray(size)
        val last = size - 1
        var position = 0
        // With no lookup table, the start value drops by last and the index moves one place, so a
        // multi-char name would reach the non-null assertion on the first read and throw.
        if (source == null) {
            value += -last
            index++
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            position++
            value += -source!![index]
            index++
        }
    }
}
