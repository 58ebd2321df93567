/*
 * Awaits a CompletableDeferred of bytes as a two-argument suspend lambda and returns its value.
 * invoke makes a fresh copy through create and runs that copy's state machine. Label 0 starts
 * await with the copy as its continuation, and label 1 takes the resumed result. Any other label
 * throws an IllegalStateException whose message comes from decodeString. decodeString and
 * decodeName share companion state, and they share a method cache in DynamicClasses that resolves
 * each helper method by reflection once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * The arity of 2 matches invoke's scope and continuation arguments, and every copy made by create
 * gets the same deferred.
 */
internal class DeferredAwaiter(
    private val deferred: CompletableDeferred<ByteArray>,
    continuation: Continuation<DeferredAwaiter>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * 0 means await has not started, and 1 means a resumption is due; any other value reaches the
     * throwing branch.
     */
    private var label = 0

    /**
     * Each copy shares the deferred but starts at label 0, so separate runs never share progress.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return DeferredAwaiter(this.deferred, completion as Continuation<DeferredAwaiter>) as Continuation<Unit>
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val coroutineScope = p1 as CoroutineScope?
        val continuation = p2 as Continuation<*>?
        return this.awaitDeferred(coroutineScope, continuation as Continuation<ByteArray>)
    }

    /**
     * Runs a new copy from label 0 with a successful Unit result and returns either the bytes or
     * COROUTINE_SUSPENDED.
     */
    private fun awaitDeferred(scope: CoroutineScope?, continuation: Continuation<ByteArray>): Any? {
        return (create(scope, continuation) as DeferredAwaiter).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutineSuspended = COROUTINE_SUSPENDED
        val value: Any?
        when (this.label) {
            0 -> {
                result.throwOnFailure()
                val awaited: Deferred<ByteArray> = this.deferred
                val continuation: Continuation<ByteArray> = this as Continuation<ByteArray>
                // This is set before await starts because await can resume this object later, and
                // that resumption must enter the branch for label 1.
                this.label = 1
                // calls await with this object as its continuation
                val o = awaited::await.startCoroutineUninterceptedOrReturn(continuation)
                // COROUTINE_SUSPENDED is passed up so the caller suspends too; any other value
                // means await finished at once and is returned directly.
                if (o === coroutineSuspended) {
                    return coroutineSuspended
                }
                value = o
            }
            1 -> {
                // On resumption the result holds await's outcome, so a failure, including
                // cancellation, is thrown here.
                result.throwOnFailure()
                value = result.value
            }
            else -> {
                // Any other label is an invalid state. The message is built at run time from
                // ViewConfiguration values, with a key character picked by the sign of degrees.
                val n = (ViewConfiguration.getJumpTapTimeout() shr 16) + 47
                val n2 = ViewConfiguration.getEdgeSlop() shr 16
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0x0)
                val longHex = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                val chr = (0x33B2 - longHex).toChar()
                val arrobj = arrayOfNulls<Any>(1)
                decodeString(n, n2, chr, arrobj)
                val string: String = (arrobj[0] as String).intern()
                throw IllegalStateException(string)
            }
        }
        return value
    }

    companion object {
        /**
         * This companion state is shared by every instance: decodeName reads encodedBytes, and
         * decodeString reads chars and seed.
         */
        private var encodedBytes: ByteArray? = ByteArray(0)
        private var seed = 4372981095301880153L
        private var chars = CharArray(0)

        /**
         * Sets out[0] to a string of length characters read from chars starting at offset. Each
         * character code passes through two methods resolved by reflection, and the second also
         * gets the position, seed and key. The results are kept as longs in values until the first
         * loop ends.
         */
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            val cursor = Cursor()
            val values = LongArray(length)
            // cursor.position changes only through the third resolved method, so each pass depends
            // on that call moving it on.
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val encoded = chars[offset + position]
                val methodCache = DynamicClasses.methodCache
                val charValue: Long
                try {
                    // On a cache miss the class is resolved from three computed arguments and the
                    // method name is built by decodeName. The Method is then stored so later
                    // passes skip the reflection lookup.
                    var method = methodCache.get(1073987954)
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = DynamicClasses.resolveClass(
                            35 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            (TextUtils.indexOf("", '0', 0) + 54923).toChar(),
                            Color.red(0) + 2693
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(1073987954, method)
                    }
                    charValue = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException, so rethrowing the cause surfaces the original,
                    // and any other throwable is rethrown as it is.
                    throw e.cause ?: e
                }
                val mixed: Long
                try {
                    var method = methodCache.get(1625422853)
                    if (method == null) {
                        val cls = DynamicClasses.resolveClass(
                            (Process.myTid() shr 22) + 47,
                            (View.MeasureSpec.getMode(0) + 60672).toChar(),
                            2431 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        methodCache.put(1625422853, method)
                    }
                    mixed = (method as Method).invoke(null, charValue, cursor.position.toLong(), seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                // the resolved method moves the cursor on
                try {
                    // When length is above zero, this stores the method that the second loop then
                    // finds in the cache under the same key.
                    var method = methodCache.get(-9173745)
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = DynamicClasses.resolveClass(
                            38 - TextUtils.indexOf("", "", 0),
                            (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                            Color.blue(0) + 896
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass narrows each stored long through Int to Char, which keeps its low 16
            // bits.
            val decoded = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                decoded[position] = values[position].toInt().toChar()
                try {
                    val methodCache = DynamicClasses.methodCache
                    var method = methodCache.get(-9173745)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = DynamicClasses.resolveClass(
                            ImageFormat.getBitsPerPixel(0) + 39,
                            (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                            895 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // With length 0 both loops are skipped, and the result is an empty string.
            out[0] = String(decoded)
        }

        // builds a method name from the running sum of encodedBytes
        private fun decodeName(start: Short, base: Byte, size: Int, out: Array<Any?>) {
            val bytes = encodedBytes
            var value = 101 - base
            var index = 3 - start * 4
            // With size 0 the length is 1, so the loop stores the single byte 101 - base and
            // returns before encodedBytes is indexed; every call in this file passes size 0.
            val length = size * 2 + 1
            val result = ByteArray(length)
            var count = 0
            // When encodedBytes is null the first byte is shifted by index, and a name longer than
            // one byte would throw NullPointerException at the !! below.
            if (bytes == null) {
                value = index + value
            }
            while (true) {
                result[count] = value.toByte()
                if (++count == length) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so
                    // negative bytes become chars 128 to 255.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += bytes!![index]
            }
        }
    }
}
