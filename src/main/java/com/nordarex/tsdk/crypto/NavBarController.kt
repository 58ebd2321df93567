package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

public class NavBarController : BaseDecoder(Registry.navBarEntry().key()) {
    private val delegate: DelegatesKt = DelegatesKt()

    public fun getPinKeyViewHolder(): PinKeyViewHolder {
        val i: Int = cursorB + 117
        cursorA = i % 128
        return (if ((if (i % 2 != 0) 0 else 1) != 0)
            DelegatesKt.getQuarterLayoutParams(arrayOf<Any?>(this, propertyDelegates[0]), -918419286, 918419286,
                    System.currentTimeMillis().toInt())
        else
            DelegatesKt.getQuarterLayoutParams(arrayOf<Any?>(this, propertyDelegates[0]), -918419286, 918419286,
                    System.currentTimeMillis().toInt())) as PinKeyViewHolder
    }

    public fun isAvailable(): Boolean {
        val i: Int = cursorB + 51
        cursorA = i % 128
        val branch: Int = if (i % 2 != 0) 59 else 68
        var available = false
        try {
            if (branch != 68) {
                getPinKeyViewHolder()
            } else {
                getPinKeyViewHolder()
                available = true
            }
        } catch (e: ResolveException) {
            // the value could not be read, so it is reported as unavailable
        }
        return available
    }

    private companion object {
        private var keyBytes: ByteArray? = null

        private var keyOffset: Int = 0

        private var charTable: CharArray? = null

        private var seedValue: Long = 0

        private var sequenceA: Int = 0

        private var sequenceB: Int = 0

        private var cursorA: Int = 0

        private var cursorB: Int = 0

        private val propertyDelegates: Array<KProperty<*>?>

        init {
            keyOffset = 0
            initializeKeyVault()
            sequenceA = 0
            sequenceB = 1
            cursorA = 0
            cursorB = 1
            setPadding()
            val properties = arrayOfNulls<KProperty<*>>(1)
            val timeout: Long = ViewConfiguration.getGlobalActionKeyTimeout()
            val nameLength: Int = 10 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
            val nameOffset: Int = KeyEvent.keyCodeFromString("")
            val nameKey: Char = (13321 - MotionEvent.axisFromString("")).toChar()
            val nameResult = arrayOfNulls<Any>(1)
            decodeString(nameLength, nameOffset, nameKey, nameResult)
            val name: String = (nameResult[0] as String).intern()
            val signatureLength: Int = View.MeasureSpec.getSize(0) + 77
            val signatureOffset: Int = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 9
            val signatureKey: Char = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 31326).toChar()
            val signatureResult = arrayOfNulls<Any>(1)
            decodeString(signatureLength, signatureOffset, signatureKey, signatureResult)
            val owner = NavBarController::class.java
            val signature: String = (signatureResult[0] as String).intern()
            properties[0] = Reflection.property1(PropertyReference1Impl(owner, name, signature, 0))
            propertyDelegates = properties
            val next: Int = cursorB + 79
            cursorA = next % 128
            val parity: Int = next % 2
        }

        // Decodes a string from charTable through reflectively loaded helper methods.
        private fun decodeString(length: Int, offset: Int, key: Char, result: Array<Any?>) {
            val counter = IndexHolder()
            val values = LongArray(length)
            counter.index = 0
            while (true) {
                val current: Int = counter.index
                if ((if (current < length) 67 else 27) != 67) {
                    break
                }
                val entry: Int = sequenceA + 85
                sequenceB = entry % 128
                val entryParity: Int = entry % 2
                val encoded: Char = charTable!![offset + current]
                val methods = ReflectionCache.methods
                val charValue: Long = try {
                    val args = arrayOf<Any?>(encoded.code)
                    var method: Any? = methods.get(1073987954)
                    if (method == null) {
                        val uptime: Long = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(35 - (android.os.Process.myTid() shr 22),
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 54921).toChar(),
                                2692 - TextUtils.indexOf("", '0', 0)) as Class<*>
                        val first: Byte = (keyOffset and 3).toByte()
                        val second: Byte = (first - 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second, methodName)
                        method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        methods.put(1073987954, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position: Long = counter.index.toLong()
                val seed: Long = seedValue
                val decoded: Long = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = seed
                    args[1] = position
                    args[0] = charValue
                    var method: Any? = methods.get(1625422853)
                    if (method == null) {
                        val realtime: Long = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(48
                                - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1),
                                (AndroidCharacter.getMirror('0').code + 60624).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 2432) as Class<*>
                        val first: Byte = 2.toByte()
                        val second: Byte = (first - 2).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second, methodName)
                        val name = methodName[0] as String
                        val types = arrayOfNulls<Class<*>>(4)
                        val longType = Long::class.javaPrimitiveType
                        types[0] = longType
                        types[1] = longType
                        types[2] = longType
                        types[3] = Int::class.javaPrimitiveType
                        method = owner.getMethod(name, *types)
                        methods.put(1625422853, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[current] = decoded
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = counter
                    args[0] = counter
                    var method: Any? = methods.get(-9173745)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(KeyEvent.normalizeMetaState(0) + 38,
                                (-1 - TextUtils.indexOf("", '0')).toChar(),
                                896 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>
                        val first: Byte = 0.toByte()
                        val second: Byte = first
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second, methodName)
                        method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methods.put(-9173745, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val exit: Int = sequenceA + 121
                sequenceB = exit % 128
                val exitParity: Int = exit % 2
            }
            val chars = CharArray(length)
            counter.index = 0
            while (true) {
                val current: Int = counter.index
                if (current >= length) {
                    val text = String(chars)
                    val end: Int = sequenceB + 115
                    sequenceA = end % 128
                    if ((if (end % 2 != 0) 72 else 70) == 70) {
                        result[0] = text
                        return
                    }
                    throw NullPointerException()
                }
                chars[current] = values[current].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = counter
                    args[0] = counter
                    val methods = ReflectionCache.methods
                    var method: Any? = methods.get(-9173745)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(TextUtils.getTrimmedLength("") + 38,
                                View.getDefaultSize(0, 0).toChar(), Color.alpha(0) + 896) as Class<*>
                        val first: Byte = 0.toByte()
                        val second: Byte = first
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second, methodName)
                        method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methods.put(-9173745, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        internal fun setPadding() {
            seedValue = 6647099734370702225L
            charTable = charArrayOf()
        }

        // Builds a method name from keyBytes; each char is the low byte of the running value.
        private fun decodeBytes(shift: Byte, lengthSeed: Int, indexSeed: Byte, result: Array<Any?>) {
            var index: Int = 3 - indexSeed * 2
            val length: Int = 1 - lengthSeed * 3
            var value: Int = 101 - shift
            val source: ByteArray? = keyBytes
            val buffer = ByteArray(length)
            val last: Int = length - 1
            var position: Int
            if (source == null) {
                position = 0
                value = -last + index
            } else {
                position = 0
            }
            while (true) {
                index++
                buffer[position] = value.toByte()
                if (position == last) {
                    result[0] = String(buffer, Charsets.ISO_8859_1)
                    return
                }
                val next: Byte = source!![index]
                position++
                value = -next + value
            }
        }

        internal fun initializeKeyVault() {
            keyBytes = byteArrayOf()
            keyOffset = 165
        }
    }
}
