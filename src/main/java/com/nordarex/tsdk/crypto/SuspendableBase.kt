/*
 * Wraps a stored details value, connector and action factory, and runs one dispatch step as a
 * suspend call. execute asks the connector through a first dispatch call, uses the subclass's
 * fallback when that call returns false, and otherwise suspends on a second connector call for a
 * LineSpacing command whose kind picks the result path. The FIRST kind builds a result through the
 * factory, and the other kinds go to open handlers whose base versions throw DispatchException.
 * Each getter and helper also steps two companion counters, pathCounter and pathShadow, which all
 * instances share without locking, and several getters throw unless those counters have a given
 * parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.PointF
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Base for actions that ask a [Connector] for a command and dispatch on its kind.
 */
abstract class SuspendableBase<D: Details, O: ActionFactory<D>>(
    private val storedDetails: D,
    private val storedConnector: Connector,
    private val storedFactory: O
){
    /**
     * Returns storedDetails only when pathCounter is even, so that pathCounter + 97 is odd, and
     * otherwise throws NullPointerException. Example: pathCounter 0 gives step 97 and pathShadow
     * 97, then pathShadow becomes 5 and the details are returned.
     */
    val details: D get()
    {
        var current = pathCounter
        val step = current + 97
        pathShadow = step % 128
        if (step % 2 != 0) {
            val result = storedDetails
            current += 5
            pathShadow = current % 128
            return result
        }
        throw NullPointerException()
    }

    /**
     * Returns storedFactory only when pathShadow is odd, because then both pathShadow + 117 and
     * pathShadow + 101 are even. Example: pathShadow 1 sets pathCounter to 118 and then 102, and
     * the factory is returned. An even pathShadow throws NullPointerException.
     */
    val factory: O get()
    {
        var current = pathShadow
        val step = current + 117
        pathCounter = step % 128
        if (step % 2 == 0) {
            val result = storedFactory
            current += 101
            pathCounter = current % 128
            if (current % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Goes through connectorOf, which advances the shared counters and can throw, instead of
     * returning storedConnector directly.
     */
    val connector: Connector get() =
        connectorOf(arrayOf(this), 2087295604, -2087295604, System.identityHashCode(this)) as Connector

    /**
     * Builds a new result on each read by passing the stored details and connector to the
     * factory's create. The counter updates around that call do not change the result.
     */
    open val asyncContort: Result2 get()
    {
        val step = pathCounter + 67
        pathShadow = step % 128
        val result = storedFactory.create(storedDetails, storedConnector)
        val next = pathCounter + 117
        pathShadow = next % 128
        return result
    }

    /**
     * Returns fallback() when the first Connector.dispatch call returns false. Otherwise it waits
     * for a command and maps its SelectorPosition to a result. Any kind not listed throws
     * DispatchException with code 32 and the command's content.
     */
    suspend fun execute() : Result2?
    {
        val cycle = connectorOf(arrayOf(this), 2087295604, -2087295604, System.identityHashCode(this)) as Connector
        // The dispatch result is cast to Boolean, so any other return type fails with
        // ClassCastException before fallback is reached.
        if (!(Connector.dispatch(arrayOf(cycle), -147108672, 147108680, System.identityHashCode(cycle)) as Boolean)) {
            return fallback()
        }
        val step = pathCounter + 37
        pathShadow = step % 128
        // If the lambda below returns COROUTINE_SUSPENDED, the coroutine suspends and later
        // resumes with the value passed to the continuation. Otherwise the value it returns is
        // used at once. Either value must be a LineSpacing.
        val source = connectorOf(arrayOf(this), 2087295604, -2087295604, System.identityHashCode(this)) as Connector
        // The connector call may suspend; it receives the continuation in its argument array.
        val command = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            Connector.dispatch(arrayOf(source, continuation), 609269511, -609269508, System.identityHashCode(source))
        } as LineSpacing
        val kind = LineSpacing.kindOf(arrayOf(command), 949611815, -949611813, System.identityHashCode(command)) as SelectorPosition
        return when (kind){
            SelectorPosition.FIRST -> {
                // Reading asyncContort calls the factory, so each FIRST command gets a newly
                // created result.
                val result = asyncContort
                val next = pathCounter + 119
                pathShadow = next % 128
                result
            }
            // handleSecond returns Any?, so its value is cast here.
            SelectorPosition.SECOND -> handleSecond(command) as Result2?
            SelectorPosition.THIRD -> handleThird()
            SelectorPosition.FOURTH -> handleFourth(command)
            else -> throw DispatchException(32, command.content().toString())
        }
    }

    /**
     * In the base version, rejectCommand throws DispatchException with code 32 and the command's
     * content on both parity branches, so this never returns normally. A subclass must override it
     * to accept SECOND commands.
     */
    protected open fun handleSecond(command: LineSpacing) : Any?{
        val step = pathCounter + 81
        pathShadow = step % 128
        if (step % 2 != 0) {
            val result = rejectCommand(command)
            val next = pathCounter + 107
            pathShadow = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
        rejectCommand(command)
        throw NullPointerException()
    }

    /**
     * execute calls this when the first dispatch check returns false, and the subclass supplies
     * the result for that case.
     */
    protected abstract suspend fun fallback(): Result2

    /**
     * Base behaviour for THIRD commands throws code 32 with no message text, since no command is
     * passed in.
     */
    open fun handleThird() : Result2{
        throw DispatchException(32, null)
    }

    open fun handleFourth(command: LineSpacing) : Result2{
        throw DispatchException(32, command.content().toString())
    }

    companion object {
        /**
         * init sets this to an empty array, so decodeName sees a non-null source that holds no
         * deltas.
         */
        private var data: ByteArray? = null
        private var cipherKey : Int = 0x78
        private var cipherIndex : Int = 0
        private var cipherStep : Int = 1
        /**
         * These counters are shared by every instance. The parity checks in the getters and in
         * connectorOf read them, so concurrent calls can change which branch is taken.
         */
        private var pathCounter : Int = 0
        private var pathShadow : Int = 1
        private var keyA : Char = '\u1aac'
        private var keyB : Char = '\u3402'
        private var keyC : Char = '\ud3e0'
        private var keyD : Char = '\u9296'
        init {
            data = byteArrayOf()
        }

        /**
         * Ignores key, check and hash. It returns the stored connector of args[0] when pathCounter
         * is even, because adding 33 and then 113 keeps pathCounter's parity. Example: pathCounter
         * 0 gives pathShadow 33 and next 146, which is even, so pathCounter becomes 18 and the
         * connector is returned. An odd pathCounter throws ArithmeticException.
         */
        @JvmStatic
        fun connectorOf(args: Array<Any?>, key: Int, check: Int, hash: Int): Any {
            val base = args[0] as SuspendableBase<*, *>
            val step = pathCounter + 33
            pathShadow = step % 128
            val result = base.storedConnector
            val next = pathShadow + 113
            pathCounter = next % 128
            if (next % 2 == 0) {
                return result
            }
            throw ArithmeticException("/ by zero")
        }

        private fun rejectCommand(command: LineSpacing): Any {
            throw DispatchException(32, command.content().toString())
        }

        /**
         * Decodes an encrypted string with a 16-round block cipher whose round
         * function is looked up reflectively and cached in [ClassResolver.methodCache].
         */
        private fun decode(text: String?, length: Int, out: Array<Any?>){
            // Expects non-null text with an even number of chars, because each pass reads the pair
            // at position and position + 1. The output has the same size as the input, and only
            // its first length chars go into out[0].
            var step = cipherStep + 95
            cipherIndex = step % 128
            val chars: CharArray?
            if (text != null) {
                chars = text.toCharArray()
                step = cipherIndex + 113
                cipherStep = step % 128
            } else {
                chars = null
            }
            // After the initial 0, only the reflected call that receives the cursor after each
            // block can change position, so that call must advance it for the outer loop to end.
            val cursor = CipherCursor()
            val output = CharArray(chars!!.size)
            cursor.position = 0
            val block = CharArray(2)
            var counter = cipherStep + 51
            blocks@ while (true) {
                cipherIndex = counter % 128
                val position = cursor.position
                if (position >= chars.size) {
                    break
                }
                block[0] = chars[position]
                block[1] = chars[position + 1]
                // sum starts at 58224 and drops by 40503 each round, so the rounds see 58224, then
                // 17721, then -22782, and so on.
                var sum = 58224
                var round = 0
                lateinit var failure: Throwable
                // The loop is left only through continue@blocks after round 16 or through break
                // when a reflected call fails, so the throw after it runs only when failure is
                // set.
                while (true) {
                    if (round >= 16) {
                        val index = cursor.position
                        output[index] = block[0]
                        output[index + 1] = block[1]
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache: MutableMap<Any?, Any?> = ClassResolver.methodCache
                            // Each method is resolved once and cached under a fixed key in
                            // ClassResolver.methodCache, so later blocks skip resolve and
                            // getMethod.
                            var method = cache[575768547]
                            if (method == null) {
                                val classLength = 39 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                val distance = PointF.length(0.0f, 0.0f)
                                val resolved = ClassResolver.resolve(classLength,
                                    (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1).toChar(),
                                    1740 - View.MeasureSpec.makeMeasureSpec(0, 0)) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                // With all seeds zero, decodeName builds a one-char name from its
                                // seed value alone and returns before it reads data.
                                decodeName(zero.toShort(), zero.toInt(), zero, name)
                                method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[575768547] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            failure = e
                            break
                        }
                        counter = cipherStep + 77
                        continue@blocks
                    }
                    step = cipherIndex + 95
                    cipherStep = step % 128
                    val right = block[1]
                    val left = block[0]
                    // Each half-round mixes one half with sum and a key-derived char, shifting it
                    // left by 4 and unsigned right by 5. It then passes those pieces, the other
                    // half and a second key char to the reflected method, whose Char result
                    // replaces the other half.
                    val mixLeft = (left.code + sum) xor ((left.code shl 4) +
                        (keyB.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftLeft = left.code ushr 5
                    val firstKey = keyA
                    val cache: MutableMap<Any?, Any?>
                    val first: Char
                    try {
                        val args = arrayOf<Any?>(right.code, mixLeft, shiftLeft, firstKey.code)
                        cache = ClassResolver.methodCache
                        var method = cache[278554171]
                        if (method == null) {
                            val classLength = View.resolveSizeAndState(0, 0, 0) + 43
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val resolved = ClassResolver.resolve(classLength,
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 52893).toChar(),
                                338 - ImageFormat.getBitsPerPixel(0)) as Class<*>
                            method = resolved.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            cache[278554171] = method
                        }
                        first = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    // The new right half feeds the second half-round, which uses keyC and keyD
                    // instead of keyB and keyA to produce the new left half.
                    block[1] = first
                    val leftNow = block[0]
                    val mixRight = (first.code + sum) xor ((first.code shl 4) +
                        (keyC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftRight = first.code ushr 5
                    val secondKey = keyD
                    val second: Char
                    try {
                        val args = arrayOf<Any?>(leftNow.code, mixRight, shiftRight, secondKey.code)
                        // Both half-rounds share cache key 278554171, so whichever lookup runs
                        // first serves the other.
                        var method = cache[278554171]
                        if (method == null) {
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val resolved = ClassResolver.resolve(44 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                (52893 - View.MeasureSpec.getSize(0)).toChar(),
                                339 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                            method = resolved.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            cache[278554171] = method
                        }
                        second = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    block[0] = second
                    sum -= 40503
                    round++
                }
                // Rethrows the cause when there is one, which unwraps exceptions that
                // Method.invoke wraps, and otherwise rethrows the failure itself.
                throw failure.cause ?: failure
            }
            out[0] = String(output, 0, length)
        }

        // Builds a string from a seed value and the running deltas stored in data.
        private fun decodeName(offsetSeed: Short, indexSeed: Int, lengthSeed: Byte, out: Array<Any?>){
            // Example: lengthSeed 1 gives size 3, so the seed value is followed by two more
            // values, each the previous one plus the next signed byte of data from index onward.
            val source = data
            var index = 4 - (indexSeed * 4)
            val size = (lengthSeed * 2) + 1
            var value = 110 - (offsetSeed * 3)
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // When data is null, the first value becomes the start index plus last, and index is
            // moved past it.
            if (source == null) {
                val start = index
                index++
                value = start + last
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte is masked to 0..255 before it becomes a char, so negative running
                    // values map to chars 128 to 255.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = source!![index]
                index++
                value += delta
            }
        }
    }
}
