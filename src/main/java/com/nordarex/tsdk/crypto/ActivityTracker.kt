/*
 * Tracks the app's activity lifecycle and keeps a weak reference to the activity most recently
 * resumed. Each lifecycle callback decodes a message and passes it to StringLogger under
 * LogTag.LIFECYCLE. Resume and pause are also forwarded to registered ActivityLifecycleListener
 * observers. Message text comes from decodeString or decodeText, which call helper methods found
 * by reflection and cached in ReflectionCache.methodCache. The shared cursor and slice counters
 * are advanced on almost every call, and some paths throw when a computed step is odd or even, so
 * the order of calls changes which paths run.
 */
package com.nordarex.tsdk.crypto

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.ref.WeakReference
import java.lang.reflect.Method

/**
 * A single instance that must be registered as Application.ActivityLifecycleCallbacks; all of its
 * state lives in the object and persists for the life of the process.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Observers in the order they registered; register refuses duplicates, so each listener is
     * notified at most once per event.
     */
    private val observers = mutableListOf<ActivityLifecycleListener>()
    /**
     * Weak so the tracker never keeps an activity alive; set in onActivityResumed and cleared by
     * notifyPaused only when the paused activity is the one stored here.
     */
    private var currentActivityRef: WeakReference<Activity>? = null

    /**
     * Byte source that unpackName reads after its first character; initSeed sets it to an empty
     * array.
     */
    private var seedBytes: ByteArray? = null
    private var keyIndex: Int = 0
    /**
     * streamKey is combined into each value in decodeString, while charKey, intKey and longKey are
     * folded into every character in decodeText.
     */
    private var streamKey: Long = 0L
    private var charKey: Char = '\u0000'
    private var intKey: Int = 0
    private var longKey: Long = 0L

    // Counters whose parity decides whether a call goes on or throws.
    private var cursorA: Int = 0
    /**
     * cursorB starts at 1, which gives the init block step 100, an even value, so construction
     * does not throw.
     */
    private var cursorB: Int = 1
    private var sliceA: Int = 0
    private var sliceB: Int = 1

    /**
     * initSeed and initConstants run before anything reads the key fields. Trace: cursorB is 1, so
     * step is 100, cursorA becomes 100 % 128 = 100, and since 100 is even no exception is thrown.
     */
    init {
        initSeed()
        initConstants()
        val step = cursorB + 99
        cursorA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * The three int arguments are ignored; arr must hold this tracker at index 0 and the paused
     * Activity at index 1, because notifyPaused casts both.
     */
    @JvmStatic fun dispatch(arr: Array<Any?>, int1: Int, int2: Int, int3: Int): Any? {
        return notifyPaused(arr)
    }

    /**
     * Sets the keys read by decodeString and decodeText, so it has to run before either decoder is
     * first used.
     */
    private fun initConstants() {
        charKey = '\ubefe'
        longKey = 8622998613442540819L
        intKey = 2000469758
        streamKey = -7529691390135504475L
    }

    /**
     * unpackName reads seedBytes, and keyIndex is masked to produce name bases, for example
     * keyIndex and 0x1f gives 22 and keyIndex and 0x3d gives 52.
     */
    private fun initSeed() {
        seedBytes = ByteArray(0)
        keyIndex = 246
    }

    @Synchronized
    fun register(observer: ActivityLifecycleListener) {
        // Synchronized on the ActivityTracker object, so concurrent register and unregister calls
        // cannot interleave their list updates; the cursor writes do not affect whether the
        // observer is added.
        cursorA = (cursorB + 111) % 128
        if (!observers.contains(observer)) {
            cursorA = (cursorB + 111) % 128
            observers.add(observer)
            cursorA = (cursorB + 121) % 128
        }
    }

    @Synchronized
    fun unregister(observer: ActivityLifecycleListener) {
        // The observer is removed before the parity check, so the list has already changed even
        // when the odd step throws NullPointerException.
        cursorA = (cursorB + 9) % 128
        observers.remove(observer)
        val step = cursorB + 27
        cursorA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun getCurrentActivity(): Activity? {
        // Starts from cursorA and writes cursorB. With a stored reference it returns ref.get(),
        // which is null once the activity has been collected.
        var step = cursorA
        cursorB = (step + 85) % 128
        val ref = currentActivityRef
        if (ref != null) {
            step += 93
            cursorB = step % 128
            return ref.get()
        }
        // No stored reference: an odd step returns null and an even step throws. For example,
        // cursorA 100 gives 207, which is odd, so the result is null.
        step += 107
        cursorB = step % 128
        if (step % 2 != 0) {
            return null
        }
        throw NullPointerException()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The parity of cursorA + 83 only chooses between two seed and mask expressions.
        // View.MeasureSpec.getMode(0) is 0, so both branches pass the seed -161156334 to
        // decodeText before logging.
        val step = cursorA + 83
        cursorB = step % 128
        if (step % 2 == 0) {
            val seed = -161156334 ushr View.MeasureSpec.getMode(0)
            val mask = (11740 shl (ViewConfiguration.getFadingEdgeLength() - 94)).toChar()
            val out = arrayOfNulls<Any>(1)
            decodeText(seed, "", "", "", mask, out)
            StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (out[0] as String).intern()),
                1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        } else {
            val seed = View.MeasureSpec.getMode(0) - 161156334
            val mask = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 16228).toChar()
            val out = arrayOfNulls<Any>(1)
            decodeText(seed, "", "", "", mask, out)
            StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (out[0] as String).intern()),
                1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        }
    }

    /**
     * Handles onActivityPaused through dispatch. It logs the event, clears currentActivityRef if
     * it points at the paused activity, then calls onActivityStopped on every observer and returns
     * null.
     */
    private fun notifyPaused(args: Array<Any?>): Any? {
        args[0] as ActivityTracker
        val activity = args[1] as Activity
        cursorB = (cursorA + 119) % 128
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        // The sign of the packed position, -1, 0 or 1, is subtracted from 55661 to form the
        // decodeString seed.
        val seed = 55661 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        decodeString("", seed, out)
        StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (out[0] as String).intern()),
            1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        val ref = currentActivityRef
        val previous: Activity?
        if (ref != null) {
            val step = cursorA + 75
            cursorB = step % 128
            // When cursorA + 75 is even the path throws after reading the reference; when it is
            // odd, the stored activity becomes previous.
            if (step % 2 == 0) {
                ref.get()
                throw NullPointerException()
            }
            previous = ref.get()
        } else {
            cursorB = (cursorA + 121) % 128
            previous = null
        }
        // Clears the reference only when it matches, so a pause for an activity other than the
        // current one leaves the tracked activity untouched.
        if (previous == activity) {
            cursorA = (cursorB + 83) % 128
            currentActivityRef = null
        }
        // Iterates over a toList copy, so an observer that registers or unregisters during the
        // callback does not change the list being walked.
        val iterator = observers.toList().iterator()
        while (iterator.hasNext()) {
            iterator.next().onActivityStopped(activity)
        }
        return null
    }

    /**
     * Declared as returning Nothing, so callers can write throw rethrow(th) and the compiler
     * treats the branch as ending.
     */
    private fun rethrow(e: Throwable): Nothing {
        throw e
    }

    // Decodes an encoded string into out[0] through reflectively resolved helpers.
    private fun decodeString(text: String?, seed: Int, out: Array<Any?>) {
        // Two passes. The first maps each input char through the cached transform and advance
        // helpers into a long, and the second narrows each long to a char and advances state
        // again. When sliceB + 81 is odd, nothing is decoded and NullPointerException is thrown.
        try {
            val entry = sliceB + 81
            sliceA = entry % 128
            if (entry % 2 == 0) {
                val chars: CharArray? = text?.toCharArray()
                val state = DecodeState()
                state.seed = seed
                // A null text fails here. An empty text skips both loops and out[0] becomes an
                // empty string.
                val length = chars!!.size
                val values = LongArray(length)
                state.index = 0
                try {
                    while (state.index < chars.size) {
                        val pos = state.index
                        val step = sliceB + 121
                        sliceA = step % 128
                        val c = chars[pos]
                        val methodCache = ReflectionCache.methodCache
                        // A helper is resolved by class lookup and an unpacked name only on first
                        // use, then stored under a fixed integer key, so later characters reuse
                        // the cached Method.
                        var transform = methodCache[-948056705]
                        if (step % 2 == 0) {
                            if (transform == null) {
                                val type = ReflectionCache.lookupClass(View.MeasureSpec.getMode(0) + 69,
                                    (TextUtils.indexOf("", '0', 0, 0) + 32227).toChar(),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 934) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                unpackName((keyIndex and 0x1f).toByte().toShort(), 0, 0, nameOut)
                                transform = type.getMethod(nameOut[0] as String,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                methodCache[-948056705] = transform
                            }
                            val mixed = (transform as Method).invoke(null, c.code, state, state) as Long
                            // The even branch XORs the helper result with a derived streamKey
                            // value; the odd branch at the matching spot adds a different derived
                            // value. The chosen branch therefore changes the decoded output.
                            values[pos] = mixed xor (streamKey xor 0x34278295192ff578L)
                            var advance = methodCache[-1317872680]
                            if (advance == null) {
                                val type = ReflectionCache.lookupClass((ViewConfiguration.getTapTimeout() shr 16) + 46,
                                    (AndroidCharacter.getMirror('0').code + 43136).toChar(),
                                    TextUtils.getCapsMode("", 0, 0) + 1106) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                unpackName(21, 0, 0, nameOut)
                                advance = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methodCache[-1317872680] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        } else {
                            if (transform == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionCache.lookupClass(
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 69,
                                    (32227 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                    934 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                unpackName((keyIndex and 0x1f).toByte().toShort(), 0, 0, nameOut)
                                transform = type.getMethod(nameOut[0] as String,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                methodCache[-948056705] = transform
                            }
                            val mixed = (transform as Method).invoke(null, c.code, state, state) as Long
                            values[pos] = mixed + (streamKey - 3758115990948279672L)
                            var advance = methodCache[-1317872680]
                            if (advance == null) {
                                val type = ReflectionCache.lookupClass(46 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    ((ViewConfiguration.getJumpTapTimeout() shr 16) + 43184).toChar(),
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 1107) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                unpackName(21, 0, 0, nameOut)
                                advance = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methodCache[-1317872680] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        }
                    }
                    // The second pass keeps only the low 16 bits of each value, through toInt and
                    // then toChar, and must reset state.index because the first pass left it at
                    // the end.
                    val decoded = CharArray(length)
                    state.index = 0
                    while (state.index < chars.size) {
                        val pos = state.index
                        val step = sliceA + 79
                        sliceB = step % 128
                        decoded[pos] = values[pos].toInt().toChar()
                        val methodCache = ReflectionCache.methodCache
                        var advance = methodCache[-1317872680]
                        // When sliceA + 79 is even, the advance helper runs and then
                        // NullPointerException is thrown, so decoding stops part way.
                        if (step % 2 == 0) {
                            if (advance == null) {
                                val type = ReflectionCache.lookupClass((ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                                    (43184 - TextUtils.getOffsetAfter("", 0)).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 1107) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                unpackName(21, 0, 0, nameOut)
                                advance = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methodCache[-1317872680] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                            throw NullPointerException()
                        }
                        if (advance == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = ReflectionCache.lookupClass(KeyEvent.getDeadChar(0, 0) + 46,
                                (Color.argb(0, 0, 0, 0) + 43184).toChar(),
                                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                                        + 1107) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            unpackName(21, 0, 0, nameOut)
                            advance = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[-1317872680] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    }
                    out[0] = String(decoded)
                    return
                } catch (e: Throwable) {
                    // Reflective invocation wraps a helper's exception, so the cause, when
                    // present, is rethrown in its place.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            throw NullPointerException()
        } catch (th: Throwable) {
            throw rethrow(th)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Logs the start event. Observers are not notified here; they are notified from
        // onActivityResumed instead.
        cursorB = (cursorA + 77) % 128
        val out = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getTapTimeout() shr 16) + 9781, out)
        StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (out[0] as String).intern()),
            1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        // Throws ArithmeticException after logging when cursorB + 25 is odd.
        val step = cursorB + 25
        cursorA = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    override fun onActivityResumed(activity: Activity) {
        val minVolume = AudioTrack.getMinVolume()
        // The sign of AudioTrack.getMinVolume(), -1, 0 or 1, is subtracted from 61627 to form the
        // seed.
        val seed = 61627 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val arr = arrayOfNulls<Any>(1)
        decodeString("", seed, arr)
        StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (arr[0] as String).intern()),
            1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        // The resumed activity becomes the value returned by getCurrentActivity, replacing any
        // earlier reference before observers are notified.
        currentActivityRef = WeakReference<Activity>(activity)
        val iterator = observers.toList().iterator()
        cursorB = (cursorA + 85) % 128
        while (iterator.hasNext()) {
            val step = cursorA + 121
            cursorB = step % 128
            // On an even step, one observer is notified and then ArithmeticException is thrown, so
            // any remaining observers are skipped for this resume.
            if (step % 2 == 0) {
                iterator.next().onActivityStarted(activity)
                throw ArithmeticException("/ by zero")
            }
            iterator.next().onActivityStarted(activity)
        }
    }

    // Builds a reflection member name from seedBytes into out[0].
    private fun unpackName(base: Short, lengthSeed: Short, offsetSeed: Short, out: Array<Any?>) {
        // Output length is lengthSeed * 3 + 1 and reading starts at offsetSeed * 2 + 4. Every call
        // here passes 0 for both, so the name is a single character with code (119 - base) and
        // 0xff, and no source byte is read.
        var pos = offsetSeed * 2 + 4
        val length = lengthSeed * 3 + 1
        var value = 119 - base
        val source = seedBytes
        val buffer = ByteArray(length)
        val last = length - 1
        var index: Int
        // With no source, the first value becomes last + start instead of 119 - base; that source
        // is only dereferenced if more than one character is needed.
        if (source == null) {
            val start = pos
            index = 0
            pos++
            value = last + start
        } else {
            index = 0
        }
        // Each later byte is the running sum of the source bytes added to the first value. The
        // loop ends right after writing index last.
        while (true) {
            buffer[index] = value.toByte()
            if (index == last) {
                // Each byte is masked with 0xff, so every character is in the range 0 to 255 and
                // never negative.
                out[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            val step = source!![pos]
            pos++
            value += step
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // The three ints do not affect the result; the real work happens in notifyPaused.
        dispatch(arrayOf<Any?>(this, activity), 482672481, -482672481, System.identityHashCode(this))
    }

    override fun onActivityStopped(activity: Activity) {
        cursorB = (cursorA + 101) % 128
        val seed = TextUtils.getOffsetBefore("", 0) - 390276448
        val mask = (TextUtils.indexOf("", "", 0, 0) + 27606).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out)
        StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (out[0] as String).intern()),
            1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        val step = cursorA + 91
        cursorB = step % 128
        // After logging, an odd cursorA + 91 returns normally and an even value throws
        // NullPointerException.
        if (step % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        // Logs the save event and advances both cursors. Neither the bundle nor the activity is
        // used.
        cursorB = (cursorA + 109) % 128
        val seed = -1714271455 - TextUtils.getOffsetAfter("", 0)
        val mask = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 23216).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out)
        StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (out[0] as String).intern()),
            1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        cursorA = (cursorB + 33) % 128
    }

    override fun onActivityDestroyed(activity: Activity) {
        cursorB = (cursorA + 59) % 128
        val seed = 397912548 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val mask = ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 55794).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeText(seed, "", "", "", mask, out)
        StringLogger.log(arrayOf<Any?>(LogTag.LIFECYCLE, (out[0] as String).intern()),
            1445757122, -1445757115, (System.currentTimeMillis() and 0xffffffffL).toInt())
        // After logging, an odd cursorA + 49 returns normally and an even value throws
        // ArithmeticException.
        val step = cursorA + 49
        cursorB = step % 128
        if (step % 2 != 0) {
            return
        }
        throw ArithmeticException("/ by zero")
    }

    // Decodes an encoded string into out[0] using a rolling key and table through reflectively resolved helpers.
    private fun decodeText(offset: Int, keyText: String?, tableText: String?, cipherText: String?, mask: Char, out: Array<Any?>) {
        // Runs a keyed stream over cipherText. Per character, two indexes come from state, helpers
        // update state and the table, and the key slot is refreshed from state.current. The output
        // char XORs that key char, the cipher char and the folded key constants.
        try {
            val chars: CharArray? = cipherText?.toCharArray()
            val tableSource: CharArray? = tableText?.toCharArray()
            val keySource: CharArray?
            if (keyText == null) {
                keySource = null
            } else {
                sliceA = (sliceB + 123) % 128
                keySource = keyText.toCharArray()
            }
            val state = AlignState()
            // keyText, tableText and cipherText must be non-null; the key needs at least one char
            // and the table at least three, because of the writes that follow.
            val keyLength = keySource!!.size
            val key = CharArray(keyLength)
            val tableLength = tableSource!!.size
            val table = CharArray(tableLength)
            System.arraycopy(keySource, 0, key, 0, keyLength)
            System.arraycopy(tableSource, 0, table, 0, tableLength)
            // Only key[0] is masked and only table[2] is offset, so mask and offset act on the
            // stream through these two seed slots.
            key[0] = (key[0].code xor mask.code).toChar()
            table[2] = (table[2].code + offset).toChar()
            val length = chars!!.size
            val result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                sliceB = (sliceA + 103) % 128
                try {
                    val methodCache = ReflectionCache.methodCache
                    var firstIndexMethod = methodCache[353130590]
                    if (firstIndexMethod == null) {
                        val type = ReflectionCache.lookupClass(53 - TextUtils.getOffsetBefore("", 0),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            1053 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        unpackName(0, 0, 0, nameOut)
                        firstIndexMethod = type.getMethod(nameOut[0] as String, Any::class.java)
                        methodCache[353130590] = firstIndexMethod
                    }
                    // firstIndex and secondIndex come from the state helpers and are used directly
                    // as table and key indexes, so they must fall within those arrays.
                    val firstIndex = (firstIndexMethod as Method).invoke(null, state) as Int
                    var secondIndexMethod = methodCache[-691465544]
                    if (secondIndexMethod == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.lookupClass(52 - Drawable.resolveOpacity(0, 0),
                            (View.MeasureSpec.getSize(0) + 31654).toChar(),
                            2113 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        unpackName(1, 0, 0, nameOut)
                        secondIndexMethod = type.getMethod(nameOut[0] as String, Any::class.java)
                        methodCache[-691465544] = secondIndexMethod
                    }
                    val secondIndex = (secondIndexMethod as Method).invoke(null, state) as Int
                    // Reads one of key slots 0 to 3 by index % 4; for example, at index 5 it reads
                    // key[1], multiplied by 32718.
                    val keyProduct = key[state.index % 4].code * 32718
                    val tableChar = table[firstIndex]
                    var shuffleMethod = methodCache[-661413683]
                    if (shuffleMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.lookupClass(Color.alpha(0) + 40,
                            (46272 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                            1700 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        unpackName(53, 0, 0, nameOut)
                        shuffleMethod = type.getMethod(nameOut[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[-661413683] = shuffleMethod
                    }
                    (shuffleMethod as Method).invoke(null, state, keyProduct, tableChar.code)
                    val mixProduct = key[secondIndex].code * 32718
                    val mixChar = table[firstIndex]
                    var mixMethod = methodCache[902311227]
                    if (mixMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.lookupClass(49 - KeyEvent.getDeadChar(0, 0),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2982) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        unpackName((keyIndex and 0x3d).toByte().toShort(), 0, 0, nameOut)
                        mixMethod = type.getMethod(nameOut[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[902311227] = mixMethod
                    }
                    val mixed = (mixMethod as Method).invoke(null, mixProduct, mixChar.code) as Char
                    table[secondIndex] = mixed
                    // The key is fed back from state.current after each step, so each output char
                    // depends on every earlier step.
                    key[secondIndex] = state.current
                    val current = key[secondIndex]
                    val pos = state.index
                    // The long and int key constants are XORed with the same mask; the int and
                    // char terms are narrowed to 32 bits and 16 bits before the final XOR. The
                    // result is then cut to a char.
                    result[pos] = (current.code.toLong() xor chars[pos].code.toLong()
                            xor (longKey xor -0x6d0b1d5f88c34102L)
                            xor (intKey.toLong() xor -0x6d0b1d5f88c34102L).toInt().toLong()
                            xor (charKey.code.toLong() xor -0x6d0b1d5f88c34102L).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    // The index is advanced here rather than by a helper, so each loop pass
                    // produces exactly one output char.
                    state.index = pos + 1
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // On empty cipher text the loop never runs and out[0] becomes an empty string.
            out[0] = String(result)
        } catch (th: Throwable) {
            throw rethrow(th)
        }
    }
}
