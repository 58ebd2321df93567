/*
 * NavigationConfig exposes enum-valued settings (`first`, `third`) on a ByteBufferBase built from
 * the settings' navigation key, each read by passing an EnumPropertyDelegate, `this` and a
 * KProperty to EnumPropertyDelegate.dispatch. The companion init builds those KProperty references
 * from names and signatures produced at runtime by `decode`. `decode` maps each input character
 * through two static helper methods, found by reflection and kept in ReflectionCache.methodCache.
 * Those helpers' names come from `decodeMethodName`, which reads `methodNameBytes`, so
 * `initMethodNames` and `initKey` must run before the first `decode`. Four companion counters are
 * shared mutable state, advanced modulo 128 on every decode and getter call, and their parity
 * picks branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/**
 * The three delegates below take 0, 1 and 2 as their first argument; the getters pair
 * `tintDelegate` with `properties[0]` and `thirdDelegate` with `properties[2]`.
 */
class NavigationConfig
  : ByteBufferBase( ImageTintList.settings().navigationKey() ) {

    companion object {
        // Table and seed used to rebuild the names of reflectively called methods
        private var methodNameBytes: ByteArray? = null
        private var methodNameKey: Int = 0
        /**
         * Set only by `initKey`; each character value in `decode` is combined with this key and a
         * fixed constant.
         */
        private var xorKey: Long = 0L
        /**
         * Each of these counters is updated as (other counter + constant) % 128, so it stays in
         * 0..127, and the parity of the sum decides which path runs.
         */
        private var decodeRound: Int = 0
        private var decodeStep: Int = 0
        private var accessStep: Int = 0
        private var accessRound: Int = 0
        /**
         * Holds three references in build order; the getters index into it, so the order of the
         * slots must not change.
         */
        private val properties: Array<KProperty<*>>

        init {
            // Must run before any `decode`, because the reflective lookups inside `decode` call
            // `decodeMethodName`, which reads the table set here.
            initMethodNames()
            // With `decodeRound` at 0, the first `decode` computes 0 + 19 = 19, which is odd, so
            // it converts the source with a plain null check.
            decodeRound = 0
            decodeStep = 1
            accessStep = 0
            accessRound = 1
            // Must also precede the `decode` calls below, since every character step reads
            // `xorKey`.
            initKey()
            // Slots are filled one by one; `requireNoNulls` at the end throws
            // IllegalArgumentException if any slot is still null.
            val __kPropertyArray = arrayOfNulls<KProperty<*>>(3)
            val name0 = arrayOfNulls<Any>(1)
            // `decode` writes its result into `name0[0]`; the value is then cast to String and
            // interned before it is used as the property name.
            decode("", 31063 - View.MeasureSpec.getMode(0), name0)
            val signature0 = arrayOfNulls<Any>(1)
            decode("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 36451, signature0)
            // The reference is made from the owner class, the decoded name and the JVM signature
            // with flags 0, then wrapped by Reflection.property1 into a KProperty1 for the
            // delegate lookups.
            __kPropertyArray[0] = Reflection.property1(PropertyReference1Impl(NavigationConfig::class.java, (name0[0] as String).intern(), (signature0[0] as String).intern(), 0))
            val name1 = arrayOfNulls<Any>(1)
            decode("", 48809 - (ViewConfiguration.getJumpTapTimeout() shr 16), name1)
            val signature1 = arrayOfNulls<Any>(1)
            decode("", AndroidCharacter.getMirror('0').code + 63929, signature1)
            __kPropertyArray[1] = Reflection.property1(PropertyReference1Impl(NavigationConfig::class.java, (name1[0] as String).intern(), (signature1[0] as String).intern(), 0))
            val name2 = arrayOfNulls<Any>(1)
            decode("", 27583 - Drawable.resolveOpacity(0, 0), name2)
            // PointF.length(0, 0) is 0, so the comparison chain below yields 0 and the key stays
            // 17183.
            val length = PointF.length(0.0f, 0.0f)
            val signature2 = arrayOfNulls<Any>(1)
            decode("", 17183 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), signature2)
            __kPropertyArray[2] = Reflection.property1(PropertyReference1Impl(NavigationConfig::class.java, (name2[0] as String).intern(), (signature2[0] as String).intern(), 0))
            properties = __kPropertyArray.requireNoNulls()
            // With `accessStep` still 0, this computes 0 + 95 = 95, so `accessRound` becomes 95
            // and the odd sum skips the block below.
            val i7 = accessStep + 95
            accessRound = i7 % 128
            if (i7 % 2 == 0) {
                val trap = 55 / 0
            }
        }

        // Decodes the given characters with the key and stores the result in out[0]
        private fun decode(source: String?, key: Int, out: Array<Any?>) {
            // Stores (decodeRound + 19) % 128 in `decodeStep`, which the per-character loop then
            // reads.
            val i = decodeRound + 19
            decodeStep = i % 128
            val chars: CharArray?
            if (i % 2 == 0) {
                val trap = 37 / 0
                val marker = if (source != null) 58 else 33
                chars = if (marker == 33) null else source!!.toCharArray()
            } else if (source == null) {
                chars = null
            } else {
                chars = source.toCharArray()
            }
            // `state` is passed to both reflective helpers; the loops below never increment
            // `position` themselves, so they only end when the helper cached under -1317872680
            // moves `state.position`.
            val state = DecoderState()
            state.seed = key
            val length = chars!!.size
            // Holds one long per character; an empty source gives empty arrays, both loops are
            // skipped and the result is an empty String.
            val values = LongArray(length)
            state.position = 0
            while (state.position < chars.size) {
                val position = state.position
                // (decodeStep + 95) % 128 goes into `decodeRound`; an odd sum takes the
                // subtracting path and an even sum takes the xor path.
                val i1 = decodeStep + 95
                decodeRound = i1 % 128
                if (i1 % 2 != 0) {
                    val c = chars[position]
                    val longValue = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = c.code
                        // The first character resolves the class and method and stores them under
                        // this key; later characters and later `decode` calls reuse the cached
                        // Method.
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-948056705]
                        if (method == null) {
                            // A packed child position always has its top bit set, so the value is
                            // negative and the first argument is 68 - (-1) = 69, the same as
                            // `MeasureSpec.getMode(0) + 69` in the other branch.
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val clazz = ReflectionCache.loadClass(68 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                                    (TextUtils.getTrimmedLength("") + 32226).toChar(),
                                    934 - (android.os.Process.myPid() shr 22)) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            // With i = 0, `decodeMethodName` builds a one-byte name; s = 1 here
                            // and 0 for the second helper, so the two names start from different
                            // bytes.
                            decodeMethodName(b.toInt(), b1, (b1 + 1).toByte().toShort(), name)
                            // The method takes (int, Object, Object) and is invoked with a null
                            // receiver, so it must be a public static method.
                            method = clazz.getMethod(name[0] as String, Integer.TYPE, Any::class.java, Any::class.java)
                            methodCache[-948056705] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException;
                        // rethrowing the cause lets callers see the helper's own exception, and a
                        // Throwable with no cause is rethrown unchanged.
                        throw e.cause ?: e
                    }
                    // This path subtracts (xorKey or constant), while the even path below uses
                    // xor; the two operations give different values for the same input.
                    values[position] = longValue - (xorKey or 0x34278295192ff578L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-1317872680]
                        if (method == null) {
                            // Every lookup of -1317872680 gives the same arguments: 46 - 0, 45 -
                            // (-1) and 94 - '0'.code all equal 46, the offsets added to 43184 are
                            // 0, and the last argument works out to 1106 each time.
                            val clazz = ReflectionCache.loadClass(46 - TextUtils.getOffsetBefore("", 0),
                                    (43184 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                    1106 - TextUtils.indexOf("", "", 0)) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), b1, b1.toShort(), name)
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[-1317872680] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val c = chars[position]
                    val longValue = try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = c.code
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-948056705]
                        if (method == null) {
                            val i2 = View.MeasureSpec.getMode(0) + 69
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val clazz = ReflectionCache.loadClass(i2,
                                    (32227 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 934) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), b1, (b1 + 1).toByte().toShort(), name)
                            method = clazz.getMethod(name[0] as String, Integer.TYPE, Any::class.java, Any::class.java)
                            methodCache[-948056705] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This xors with (xorKey xor constant) instead of subtracting, as on the odd
                    // path.
                    values[position] = longValue xor (xorKey xor 0x34278295192ff578L)
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-1317872680]
                        if (method == null) {
                            val i2 = 45 - TextUtils.lastIndexOf("", '0', 0, 0)
                            val c1 = (Color.green(0) + 43184).toChar()
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val clazz = ReflectionCache.loadClass(i2, c1,
                                    1105 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(b.toInt(), b1, b1.toShort(), name)
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[-1317872680] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Each long is cut down to a char through `toInt().toChar()`, which keeps the low 16
            // bits; for example, 0x10041 becomes char 0x0041.
            val result = CharArray(length)
            // The position is reset because the first loop leaves it at the end of the array.
            state.position = 0
            while (state.position < chars.size) {
                val position = state.position
                result[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-1317872680]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(94 - AndroidCharacter.getMirror('0').code,
                                (43184 - View.resolveSize(0, 0)).toChar(),
                                1106 - (ViewConfiguration.getTapTimeout() shr 16)) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toInt(), b1, b1.toShort(), name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1317872680] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Advances `decodeRound` from `decodeStep` once per output character, so the
                // shared counters keep moving between calls.
                val i1 = decodeStep + 105
                decodeRound = i1 % 128
                val parity = i1 % 2
            }
            // `out[0]` is the only output; the method returns nothing.
            out[0] = String(result)
        }

        // Rebuilds a method name from the byte table into out[0]
        private fun decodeMethodName(i: Int, b: Byte, s: Short, out: Array<Any?>) {
            // With b = 0 the table index starts at 4, and it moves up by one for each byte after
            // the first.
            var index = 4 - b * 4
            val start = 98 - s
            // The name has 4·i + 1 bytes; with i = 0 only `bytes[0] = 98 - s` is written, so the
            // table is never read.
            val size = i * 4 + 1
            val table = methodNameBytes
            val bytes = ByteArray(size)
            run {
                var delta: Int
                var written: Int
                var accumulator: Int
                // Without a table, the loop starts with accumulator = size and delta = start, and
                // writes from index 0 instead of setting the first byte directly.
                if (table == null) {
                    delta = start
                    written = 0
                    accumulator = size
                } else {
                    bytes[0] = start.toByte()
                    written = 1
                    if (written == size) {
                        return@run
                    }
                    delta = table[index].toInt()
                    accumulator = start
                }
                while (true) {
                    index++
                    accumulator += -delta
                    bytes[written++] = accumulator.toByte()
                    if (written == size) {
                        break
                    }
                    delta = table!![index].toInt()
                }
            }
            // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to the char with
            // the same low 8 bits, so no charset is involved.
            out[0] = java.lang.String(bytes, 0).toString()
        }

        @JvmStatic
        internal fun initKey() {
            xorKey = 940789266644014835L
        }

        @JvmStatic
        internal fun initMethodNames() {
            methodNameBytes = byteArrayOf()
            methodNameKey = 83
        }
    }
    // Each delegate gets its own adapter from the enum type's `dispatch`; the two int arguments in
    // each call are negatives of each other, and the current time is passed cut to an Int.
    private val tintDelegate: EnumPropertyDelegate<ByteSource8> = EnumPropertyDelegate(0, 7, 0,
            ByteSource8.dispatch(arrayOfNulls<Any>(0), -1396700310, 1396700310, System.currentTimeMillis().toInt()) as ValueAdapter<ByteSource8>)
    private val pagesDelegate: EnumPropertyDelegate<PageMode> = EnumPropertyDelegate(1, 7, 0,
            PageMode.dispatch(arrayOfNulls<Any>(0), -1242828835, 1242828835, System.currentTimeMillis().toInt()) as ValueAdapter<PageMode>)
    private val thirdDelegate: EnumPropertyDelegate<ModeSource> = EnumPropertyDelegate(2, 7, 0,
            ModeSource.dispatch(arrayOfNulls<Any>(0), 948127071, -948127071, System.currentTimeMillis().toInt()) as ValueAdapter<ModeSource>)

    // Reads the value through `EnumPropertyDelegate.dispatch` with the same argument order as a
    // Kotlin getValue: the delegate, the receiver and the property.
    val first: ByteSource8
        get() {
            // Sets `accessStep` to (accessRound + 73) % 128 before the read and `accessRound` to
            // (accessStep + 27) % 128 after it, so every read changes the shared counters.
            val i = accessRound + 73
            accessStep = i % 128
            val i1 = i % 2
            val delegate = tintDelegate
            // Both getters pass the id pair -954497719 and 954497720; only the delegate, the
            // property and the identity hash differ.
            val value = EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, properties[0]),
                    -954497719, 954497720, System.identityHashCode(delegate)) as ByteSource8
            val i2 = accessStep + 27
            accessRound = i2 % 128
            val i3 = i2 % 2
            return value
        }

    // Same as `first`, but reads through `thirdDelegate` with `properties[2]`.
    val third: ModeSource
        get() {
            // Unlike `first`, this getter starts from `accessStep` and writes `accessRound` both
            // before and after the read.
            val i = accessStep + 125
            accessRound = i % 128
            val i1 = i % 2
            val delegate = thirdDelegate
            val value = EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, properties[2]),
                    -954497719, 954497720, System.identityHashCode(delegate)) as ModeSource
            val i2 = accessStep + 95
            accessRound = i2 % 128
            val i3 = i2 % 2
            return value
        }
}
