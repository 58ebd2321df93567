/*
 * Waits once for either of two readiness signals and reports which one arrived on the main thread.
 * start() creates a HandlerThread whose looper receives the callbacks. It tries the registry first
 * and, only if that registration fails, waits on the content state. Each callback goes through
 * postResult onto the main looper. stop() undoes start() by releasing the registry, notifying
 * ContentState and quitting the thread, after which start() can run again. Both methods are
 * synchronized on the instance, so they cannot interleave.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class CallbackDispatcher(
    private val registry: CallbackRegistry, private val contentState: ContentState
) : TransactionParameters
{


    // Returns CONTENT_READY at once, without a thread, when content is already ready. Returns
    // REGISTRY_CALLBACK or CONTENT_CALLBACK after a successful registration. Returns null when
    // both registrations fail. The callback outcome is delivered to function later, on the main
    // thread.
    @Synchronized
    //@Synchronized用来保证线程安全。他实际上是java中的加锁同步，
    override fun start(function: (TransactionParameters.Outcome) -> Unit): TransactionParameters.Outcome?{
        // function用来返回响应结果的
        if ( handlerThread != null) //检查 handlerThread ，看之前是否是创建过的。创建的话就抛异常
        {
            throw TransactionParameters.AlreadyStartedException()
        }

        if(contentState.isReady())
        {
            return TransactionParameters.Outcome.CONTENT_READY
        }

        handlerThread = HandlerThread( decodeString("", TextUtils.indexOf("", '0') + 4).intern()) //线程
        // The thread must be started before its looper is read below, because an unstarted
        // HandlerThread has no looper.
        handlerThread?.start()

        val mResult = registry.registerCallback(handlerThread!!.looper
        ) { postResult(TransactionParameters.Outcome.REGISTRY_CALLBACK, function) }

        // The content state is used only when the registry refused the callback.
        if (!mResult)
        {
            val itemCallback = contentState.waitForCameraReady(handlerThread!!.looper)
            {
                postResult(
                    TransactionParameters.Outcome.CONTENT_CALLBACK,
                    function
                )
            }

            return if (itemCallback) {
                // stop() clears handlerThread, so a later start() does not throw
                // AlreadyStartedException.
                stop()
                TransactionParameters.Outcome.CONTENT_CALLBACK
            } else {
                // In this case neither source accepted a callback, and stop() is not called, so
                // the thread keeps running and handlerThread stays set.
                null
            }
        }
        stop()
        return TransactionParameters.Outcome.REGISTRY_CALLBACK
    }

    private var handlerThread: HandlerThread? = null //独立的线程
    @Synchronized
    override fun stop()
    {
        registry.release()
        // Notifies ContentState through its static dispatch entry, passing this dispatcher's
        // contentState as the argument.
        ContentState.dispatch(arrayOf<Any?>(contentState), -1795693314, 1795693314, System.identityHashCode(contentState))
        // The null check lets stop() run harmlessly when start() never created a thread or stop()
        // already ran.
        if (handlerThread != null) {
            handlerThread!!.quit()
        }
        handlerThread = null
    }

    // Bound to the main looper, so callbacks raised on the handler thread are delivered on the UI
    // thread.
    private val mainHandler = Handler(Looper.getMainLooper()) //主线程


    private fun postResult(
        listener: TransactionParameters.Outcome,
        function: (TransactionParameters.Outcome) -> Unit)
    {
        val returnCode: TransactionParameters.Outcome = listener
        // Because the call is posted rather than made directly, function runs on the main thread
        // after the triggering callback has returned.
        mainHandler.post(Runnable { function(returnCode) })
    }

    private companion object {

        /**
         * buildString reads these bytes from index offset+5 onward, and decodeString reads index 1
         * to derive the method name.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        var tableOffset = 250

        /**
         * Only the low 16 bits of key XOR MASK survive the toInt().toChar() conversions in the
         * round mixes.
         */
        private val MASK: Long = 0x8c7f1b8cf2d29489uL.toLong()
        private var firstMixKey = '\u9f3d'
        private var firstRoundKey = '\udb57'
        private var secondRoundKey = '\uf981'
        private var secondMixKey = '\u380a'

        // 每次处理两个字符，做 16 轮变换；轮函数和游标推进都通过反射调用
        private fun decodeString(encoded:String, length:Int):String
        {
            val input: CharArray = encoded.toCharArray()
            val cursor = DecodeCursor()

            val output=CharArray(input.size)
            cursor.index = 0
            val block=CharArray(2)

            // Characters are consumed in pairs, so an odd-length input makes input[position] go
            // out of bounds after the increment.
            while (cursor.index < input.size)
                {
                var position = cursor.index
                block[0] = input[position]
                position++
                block[1] = input[position]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every
                // round mixes in a different value. Int arithmetic lets sum go negative.
                var sum: Int =58224
                var round=0
                while (round < 16)
                {
                    val right : Char = block[1]
                    val left : Char = block[0]
                    // mixedLeft and shiftedLeft go to the reflected round function together with
                    // right and firstMixKey, which produces the new right half.
                    val mixedLeft = (left.code + sum) xor ((left.code shl 4) + (firstRoundKey.code.toLong() xor MASK).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5

                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, firstMixKey.code)
                        val methods = ReflectionCache.methods
                        // The method is looked up once and cached under 278554171. Both
                        // half-rounds share this entry, so whichever runs first fills it.
                        var method = methods.get(278554171)
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val clazz = ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 43,
                                (elapsedCpuTime.sign + 52892).toChar(),
                                339 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = clazz.getMethod("", intType, intType, intType, intType)
                            methods.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException, so the exception thrown inside the
                        // reflected method propagates unchanged.
                        throw e.cause ?: e
                    }

                    block[1] = newRight

                    val currentLeft : Char = block[0]
                    // This half-round uses the right half that was just updated, so the two
                    // half-updates must stay in this order.
                    val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) + (secondRoundKey.code.toLong() xor MASK).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5

                    val newLeft = try {
                        val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, secondMixKey.code)
                        val methods = ReflectionCache.methods
                        var method = methods.get(278554171)
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val clazz = ReflectionCache.loadClass(
                                44 - elapsedCpuTime.sign,
                                (52893 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                339 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = clazz.getMethod("", intType, intType, intType, intType)
                            methods.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                val i=cursor.index
                // Each result pair is written at the index it was read from, so output lines up
                // with input.
                output[i]= block[0]
                output[i + 1]= block[1]
                // 推进游标
                try {
                    // The loop advances only through this reflected call, because cursor.index is
                    // not changed anywhere else in the loop body.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methods = ReflectionCache.methods
                    var method = methods.get(575768547)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val clazz = ReflectionCache.loadClass(
                            39 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            1740 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        // The method name is built from keyBytes. first is the negated byte at
                        // index 1, and second is one more than first, used as both seed and size.
                        val first = (-keyBytes!![1]).toByte()
                        val second = (first + 1).toByte()
                        val name = buildString(first, second.toShort(), second)
                        method = clazz.getMethod(name, Any::class.java, Any::class.java)
                        methods.put(575768547, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                }
            // Only the first length characters are returned, so length must not exceed the input
            // size.
            return String(output, 0, length)
        }


        private fun buildString(offset:Byte, seed:Short, size:Byte):String
        {
            // Builds size*4+1 bytes. For size 2 that gives 9 bytes, and seed 2 makes the first
            // byte 110 - 6 = 104.
            val len = size * 4 + 1
            var value = 110 - seed * 3
            val bs = keyBytes
            var position = offset + 4
            val byteArray = ByteArray(len)
            var i = 0

            if (bs == null) {
                value = position + value
            }
            while(true)
            {
                position++
                val next = i + 1
                byteArray[i] = value.toByte()
                if (next == len)
                {
                    // 每个字节按无符号值转成字符
                    return String(CharArray(len) { (byteArray[it].toInt() and 0xff).toChar() })
                }
                // Each following byte is the running sum of the previous byte and keyBytes at the
                // next position, starting at offset+5.
                val b2 = bs!![position]
                i = next
                value = b2 + value
            }
        }
    }

}
