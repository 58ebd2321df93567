/*
 * Supplies ScrollContainer instances as a zero-argument function: each invoke call builds one
 * through createContainer, which recovers three strings with decryptString and combines them with
 * a set from SetSource, default dependencies and a default container type. decryptString reads
 * characters from charTable and passes each through three methods that are found by reflection and
 * cached in ClassLocator.methodCache. decodeBytes builds the names used to look those methods up.
 * The init block runs initKeys and initCharTable before any decoding, because they set keyBytes,
 * charTable and seedLong. The counters nextSlot, slotCursor, hopIndex and hopStep are shared by
 * all calls and kept modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements () -> ScrollContainer, so callers can pass the object
 * itself wherever a function value is expected.
 */
internal object ContainerFactory26 : Lambda<ScrollContainer>(0), () -> ScrollContainer {

    /**
     * Key table that decodeBytes reads from index pos onward; set by initKeys.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Table that decryptString indexes per output character; set by initCharTable.
     */
    private var charTable: CharArray = CharArray(0)
    /**
     * Passed unchanged as the third long argument of the cached transform method for every
     * character.
     */
    private var seedLong: Long = 0L
    /**
     * nextSlot and slotCursor are rewritten on each pass of decryptString and carried over between
     * calls, each value taken modulo 128.
     */
    private var nextSlot: Int = 0
    private var slotCursor = 1
    /**
     * hopIndex and hopStep are stepped by the init block, invoke and createContainer, each write
     * taken modulo 128.
     */
    private var hopIndex: Int = 0
    private var hopStep = 1

    init {
        // Keys and the table are set before the counters are reset, so both are ready before any
        // decode runs.
        initKeys()
        nextSlot = 0
        slotCursor = 1
        hopIndex = 0
        hopStep = 1
        initCharTable()
        // With hopStep reset to 1, step is 120, so hopIndex becomes 120 and the even check lets
        // construction finish.
        val step = hopStep + 119
        hopIndex = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string of length n from the character table through reflectively resolved helpers.
    private fun decryptString(n: Int, off: Int, sel: Char, out: Array<Any?>) {
        // LoopState holds the shared position. After it is reset, only the cached advance method
        // moves loop.index, so each loop ends only through that call.
        val loop = LoopState()
        // Holds one transformed value per output character until the second loop narrows them to
        // chars.
        val longs = LongArray(n)
        loop.index = 0
        slotCursor = (nextSlot + 7) % 128
        while (true) {
            val index = loop.index
            if (index >= n) {
                break
            }
            val step = nextSlot + 51
            slotCursor = step % 128
            // The parity of nextSlot + 51 picks a branch. Both branches resolve the same three
            // cached methods and differ only in the table index and the arguments used for lookup.
            if (step % 2 != 0) {
                val ch = charTable[off + index]
                try {
                    val methodCache = ClassLocator.methodCache
                    // Each method is looked up once, stored under a fixed key in the shared cache,
                    // and reused by later characters and later calls.
                    var toLong = methodCache[1073987954]
                    if (toLong == null) {
                        val owner = ClassLocator.findClass(35 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (54922 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2693) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        // With shift 0, decodeBytes yields a one-character name, which getMethod
                        // then resolves on the located class.
                        decodeBytes(b.toInt(), b1, (b1 - 1).toShort(), name)
                        toLong = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[1073987954] = toLong
                    }
                    // Static invocation (null receiver) that turns the table character's code into
                    // a long.
                    val encoded = (toLong as Method).invoke(null, ch.code) as Long
                    val position = loop.index.toLong()
                    val seed = seedLong
                    var transform = methodCache[1625422853]
                    if (transform == null) {
                        val base = Color.argb(0, 0, 0, 0) + 47
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ClassLocator.findClass(base,
                            (60672 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            2431 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(b.toInt(), b1, b1.toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        transform = owner.getMethod(name[0] as String, longType, longType, longType,
                            Int::class.javaPrimitiveType)
                        methodCache[1625422853] = transform
                    }
                    // The transform receives the encoded character, its position, seedLong and the
                    // selector code, and its result is stored for this position.
                    longs[index] = (transform as Method).invoke(null, encoded, position, seed, sel.code) as Long
                    var advance = methodCache[-9173745]
                    if (advance == null) {
                        val owner = ClassLocator.findClass((ViewConfiguration.getLongPressTimeout() shr 16) + 38,
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 896) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(b.toInt(), b1, (b1 - 2).toShort(), name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, loop, loop)
                } catch (e: Throwable) {
                    // Reflective calls wrap failures in InvocationTargetException. Rethrowing the
                    // cause surfaces the underlying exception, and other throwables pass through
                    // unchanged.
                    throw e.cause ?: e
                }
            } else {
                val ch = charTable[off / index]
                try {
                    val methodCache = ClassLocator.methodCache
                    var toLong = methodCache[1073987954]
                    if (toLong == null) {
                        val owner = ClassLocator.findClass(35 - KeyEvent.getDeadChar(0, 0),
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 54923).toChar(),
                            2692 - TextUtils.lastIndexOf("", '0', 0, 0)) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(b.toInt(), b1, (b1 - 1).toShort(), name)
                        toLong = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[1073987954] = toLong
                    }
                    val encoded = (toLong as Method).invoke(null, ch.code) as Long
                    val position = loop.index.toLong()
                    val seed = seedLong
                    var transform = methodCache[1625422853]
                    if (transform == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ClassLocator.findClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 47,
                            (60672 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            2431 - (ViewConfiguration.getTapTimeout() shr 16)) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(b.toInt(), b1, b1.toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        transform = owner.getMethod(name[0] as String, longType, longType, longType,
                            Int::class.javaPrimitiveType)
                        methodCache[1625422853] = transform
                    }
                    longs[index] = (transform as Method).invoke(null, encoded, position, seed, sel.code) as Long
                    var advance = methodCache[-9173745]
                    if (advance == null) {
                        val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val length = PointF.length(0.0f, 0.0f)
                        val owner = ClassLocator.findClass(
                            (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1) + 39,
                            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                                - 1).toChar(),
                            896 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeBytes(b.toInt(), b1, (b1 - 2).toShort(), name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, loop, loop)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // The second pass narrows each long to its low 16 bits as a char and moves the index with
        // the same cached advance method.
        val chars = CharArray(n)
        loop.index = 0
        while (true) {
            val index = loop.index
            if (index >= n) {
                // The result goes into out[0] because the method returns nothing; callers read it
                // there and cast it.
                out[0] = String(chars)
                return
            }
            nextSlot = (slotCursor + 101) % 128
            chars[index] = longs[index].toInt().toChar()
            try {
                val methodCache = ClassLocator.methodCache
                var advance = methodCache[-9173745]
                if (advance == null) {
                    val owner = ClassLocator.findClass(Color.rgb(0, 0, 0) + 16777254,
                        (-1 - TextUtils.indexOf("", '0')).toChar(),
                        896 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 2).toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeBytes(b.toInt(), b1, (b1 - 2).toShort(), name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-9173745] = advance
                }
                (advance as Method).invoke(null, loop, loop)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // nextSlot is written twice per character, and only this second value carries into the
            // next iteration or the next call.
            nextSlot = (slotCursor + 11) % 128
        }
    }

    /**
     * Called through the function type; each call builds a new container.
     */
    override fun invoke(): ScrollContainer {
        hopStep = (hopIndex + 119) % 128
        val container = createContainer()
        // On the first call after init, hopStep becomes 111 and createContainer sets hopIndex to
        // 96, so step is 209, which is odd, and the container is returned.
        val step = hopIndex + 113
        hopStep = step % 128
        if (step % 2 != 0) {
            return container
        }
        // Branch not taken in practice; fails with an arithmetic error when reached.
        val quotient = 69 / 0
        return container
    }

    /**
     * The three decryptString calls run in a fixed order, and each one updates nextSlot and
     * slotCursor, so reordering them changes the state each call starts from.
     */
    fun createContainer(): ScrollContainer {
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstLength = (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 4
        val firstOffset = ExpandableListView.getPackedPositionType(0L)
        val firstSel = (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 35638).toChar()
        val firstOut = arrayOfNulls<Any?>(1)
        decryptString(firstLength, firstOffset, firstSel, firstOut)
        // Each decoded string is interned, so equal values share one instance.
        val first = (firstOut[0] as String).intern()
        val threadMillis = SystemClock.currentThreadTimeMillis()
        val secondLength = (if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1) + 26
        val secondOffset = TextUtils.indexOf("", '0', 0) + 5
        val secondSel = (ImageFormat.getBitsPerPixel(0) + 9668).toChar()
        val secondOut = arrayOfNulls<Any?>(1)
        decryptString(secondLength, secondOffset, secondSel, secondOut)
        val second = (secondOut[0] as String).intern()
        // The set comes from SetSource.dispatch with an empty argument array, two fixed keys and
        // the current time truncated to an Int, and it is cast to Set<String> without a check.
        @Suppress("UNCHECKED_CAST")
        val set = SetSource.dispatch(arrayOfNulls<Any>(0), -462593472, 462593480,
            System.currentTimeMillis().toInt()) as Set<String>
        val dependencies = Dependencies(DependencyType.DEFAULT, 5)
        val type = ContainerType.DEFAULT
        val thirdLength = (ViewConfiguration.getTouchSlop() shr 8) + 101
        val thirdOffset = 79 - AndroidCharacter.getMirror('0').code
        val thirdSel = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
        val thirdOut = arrayOfNulls<Any?>(1)
        decryptString(thirdLength, thirdOffset, thirdSel, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, set, dependencies, type, third)
        // Sets hopIndex from hopStep; invoke checks its parity right after this returns.
        hopIndex = (hopStep + 113) % 128
        return container
    }

    private fun initCharTable() {
        // Sets the seed given to the transform method and the table that decryptString indexes.
        seedLong = -7669311134127287690L
        charTable = charArrayOf()
    }

    // Builds a short string whose bytes are accumulated from the key table.
    private fun decodeBytes(start: Int, base: Byte, shift: Short, out: Array<Any?>) {
        // pos starts at start * 3 + 4 and acc at base + 99. count is 1 - shift * 2, so every call
        // here, which passes shift 0, gets a count of 1.
        var pos = start * 3 + 4
        var acc = base + 99
        val count = 1 - shift * 2
        val raw = keyBytes
        val bytes = ByteArray(count)
        var written: Int
        // When keyBytes is null, pos and acc are each bumped once before any byte is written.
        if (raw == null) {
            pos++
            acc += count
            written = 0
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            // acc is written before the end check, so with count 1 the loop stores one byte and
            // returns without reading raw. Longer counts add successive key bytes to acc.
            bytes[written] = acc.toByte()
            if (next == count) {
                // Each byte is read unsigned (0..255) and widened to a char, so bytes map
                // one-to-one onto Latin-1 characters.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            val byteVal = raw!![pos]
            pos++
            acc += byteVal
            written = next
        }
    }

    private fun initKeys() {
        // Sets the key table that decodeBytes reads, along with keyOffset.
        keyBytes = byteArrayOf()
        keyOffset = 67
    }

}
