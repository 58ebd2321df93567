/*
 * Checks date and time fields against calendar ranges and turns two- or three-byte arrays, or a
 * Date, into DateParts and TimeParts. Range checks throw ValidationException with code 1013 for
 * date fields, 1014 for time fields and 1010 for byte arrays of the wrong size. Message text comes
 * from decode, which fetches its per-character transform and index step by reflection and keeps
 * those Method objects in ReflectionCache.methodCache. Leap-year checks and Calendar creation both
 * go through dispatch, which chooses its branch from three selector integers. The load-time
 * tables, keyBytes and initialSeed are shared by every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Calendar
import java.util.Date

/**
 * Date and time helpers: validation of date and time fields and conversion
 * of byte arrays and [Date]s into date and time parts.
 */
object DateTimeChecks {

    // --- computed at load -------------------------------------------------
    private lateinit var keyBytes: ByteArray  // table read by decodeName()
    private var keyOffset = 0
    /**
     * Set once by initSeed at load and passed as the second argument of every per-character
     * transform call in decode.
     */
    private var initialSeed = 0

    private val emptyInts = intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)  // days per month in a common year
    private lateinit var monthOffsets: IntArray        // days per month in a leap year

    init {
        // Kotlin runs property initializers and init blocks in textual order, so emptyInts is
        // already filled here when monthOffsets is derived from it below.
        initKeys()
        initSeed()

        // leap-year table: the common-year table with one more day in February
        monthOffsets = (0 until 12).map {
            emptyInts[it] + (if (it == 1) 1 else 0)
        }.toIntArray()
    }

    /**
     * Routes [args] either to the leap-year check or to calendar creation,
     * depending on the selector values [a], [b] and [c].
     */
    @JvmStatic
    fun dispatch(args: Array<Any?>, a: Int, b: Int, c: Int): Any {
        // The selectors are mixed with bitwise and multiply steps, and the second branch is taken
        // only when the sum equals 1. isLeap casts the result to Boolean and calendarOf casts it
        // to Calendar, so each caller's selectors must reach the branch that matches its cast. In
        // the leap branch args[0] must be a Number; in the other branch cal needs a Date.
        val notA = a.inv()
        val notB = b.inv()
        val notAOrNotB = notA or notB
        val notC = c.inv()
        val result: Any
        if (a * -496 + b * -496 + notAOrNotB.inv() * 497 +
            ((notAOrNotB or c).inv() or (notB or notC or a).inv()) * 497 +
            ((a or notB or c).inv() or ((b or notA).inv() or (notA or notC).inv())) * 497 != 1
        ) {
            result = cal(args)
        } else {
            val year = (args[0] as Number).toInt()
            // Example: 2024 gives true, 1900 gives false because it divides by 100 but not by 400,
            // and 2000 gives true through the % 400 test.
            result = year % 4 == 0 && year % 100 != 0 || year % 400 == 0
        }
        return result
    }

    /** Checks a year in 1950..2049, a month in 1..12 and a day that exists in that month. */
    fun validateDate(year: Int, month: Int, day: Int) {
        // Each failed check appends the bad value to a prefix from decode; the interned prefix is
        // reused across calls.
        if (year < 1950 || year > 2049) {
            throw ValidationException(
                1013,
                decode(
                    TextUtils.getOffsetBefore("", 0) + 1,
                    70 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    true,
                    "",
                    TextUtils.lastIndexOf("", '0', 0, 0) + 4
                ).intern() + year
            )
        }
        if (month <= 0 || month > 12) {
            throw ValidationException(
                1013,
                decode(
                    3 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    66 - View.combineMeasuredStates(0, 0),
                    false,
                    "",
                    4 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
                ).intern() + month
            )
        }
        // This coarse 1..31 test runs first; the month-specific limit is checked after it.
        if (day <= 0 || day > 31) {
            throw ValidationException(
                1013,
                decode(
                    Drawable.resolveOpacity(0, 0) + 3,
                    ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 63,
                    false,
                    "",
                    3 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                ).intern() + day
            )
        }
        // month is already known to be 1..12, so month - 1 indexes 0..11. Example: 2023, 2, 29 is
        // not a leap year, so the limit is emptyInts[1] = 28 and the call throws with the message
        // "2023,2,29".
        if (day > md(year)[month - 1]) {
            throw ValidationException(1013, "$year,$month,$day")
        }
    }

    /** Checks an hour in 0..23 and a minute and second in 0..59. */
    @JvmStatic
    fun validateTime(hour: Int, minute: Int, second: Int) {
        // Time errors use code 1014 and follow the same message pattern as validateDate.
        if (hour < 0 || hour > 23) {
            throw ValidationException(
                1014,
                decode(
                    1 - TextUtils.getOffsetBefore("", 0),
                    TextUtils.lastIndexOf("", '0', 0) + 65,
                    true,
                    "",
                    KeyEvent.normalizeMetaState(0) + 3
                ).intern() + hour
            )
        }
        if (minute < 0 || minute > 59) {
            throw ValidationException(
                1014,
                decode(
                    2 - MotionEvent.axisFromString(""),
                    65 - KeyEvent.getModifierMetaStateMask().toByte(),
                    false,
                    "",
                    TextUtils.lastIndexOf("", '0') + 4
                ).intern() + minute
            )
        }
        if (second < 0 || second > 59) {
            throw ValidationException(
                1014,
                decode(
                    2 - (ViewConfiguration.getTapTimeout() shr 16),
                    68 - (ViewConfiguration.getTouchSlop() shr 8),
                    false,
                    "",
                    Color.blue(0) + 3
                ).intern() + second
            )
        }
    }

    // --- private helpers ---------------------------------------------------

    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 0x94  // 148
    }

    private fun initSeed() {
        initialSeed = -952213046
    }

    /** Days per month for the given year. */
    private fun md(year: Int): IntArray {
        // The shared table itself is returned, so a caller that changed an entry would alter every
        // later validation and day lookup.
        val months = if (isLeap(year)) monthOffsets else emptyInts
        return months
    }

    /** Gregorian leap-year rule. */
    private fun isLeap(year: Int): Boolean =
        dispatch(arrayOf<Any?>(year), 518272535, -518272534, year) as Boolean

    /**
     * The current time truncated to an Int is passed as the third selector, and the result must be
     * a Calendar for the cast to succeed.
     */
    private fun calendarOf(date: Date): Calendar =
        dispatch(arrayOf<Any?>(date), -645432407, 645432407, System.currentTimeMillis().toInt()) as Calendar

    /**
     * Decodes an encoded string: adds [key] to each char, maps it through a
     * reflectively loaded transform, then rotates the result by [shift] and
     * reverses it if [reverse] is set.
     */
    private fun decode(shift: Int, key: Int, reverse: Boolean, encoded: String?, length: Int): String {
        // Each output character is key plus the input code, replaced by the reflective transform
        // applied with initialSeed. The result is then rotated left by shift and optionally
        // reversed. chars is indexed up to length, so encoded must hold at least length
        // characters.
        val chars = encoded?.toCharArray()
        val state = DecodeState()
        var out = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            val encodedChar = chars!![index]
            state.current = encodedChar
            out[index] = (key + encodedChar.code).toChar()
            val methodCache = ReflectionCache.methodCache
            val decodedChar: Char
            try {
                // Methods are cached under fixed integer keys, so the class load and getMethod
                // call run once per key. The reverse loop below shares key 1146700402 with this
                // loop.
                var method = methodCache[-1852852329]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 44,
                        (46746 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                        Color.alpha(0) + 725
                    ) as Class<*>
                    method = cls.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methodCache[-1852852329] = method
                }
                decodedChar = (method as Method).invoke(null, out[index].code, initialSeed) as Char
            } catch (e: Throwable) {
                // Reflective calls wrap the thrown error, so its cause is rethrown when one
                // exists, which lets callers see the original exception.
                throw e.cause ?: e
            }
            out[index] = decodedChar
            // advances state.index
            try {
                // The loop never increments state.index itself; it terminates only because this
                // invoked method advances the index.
                var method = methodCache[1146700402]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        40 - ExpandableListView.getPackedPositionGroup(0L),
                        (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 475
                    ) as Class<*>
                    method = cls.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                    methodCache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // rotate by shift (if shift > 0)
        if (shift > 0) {
            // shift must not exceed length, or the arraycopy calls below go out of bounds.
            // Example: "abcde" with shift 2 gives "cdeab".
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(out, 0, copy, 0, length)
            System.arraycopy(copy, 0, out, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, out, 0, length - state.shift)
        }

        // reverse if requested
        if (reverse) {
            // Fills reversed from the end of out, so "cdeab" becomes "baedc"; as in the first
            // loop, the index moves only through the reflective call.
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = out[length - state.index - 1]
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1146700402]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            40 - View.getDefaultSize(0, 0),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            475 - Color.green(0)
                        ) as Class<*>
                        method = cls.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                        methodCache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out = reversed
        }
        return String(out)
    }

    /** Builds a short name from [keyBytes], starting at a position and value derived from the arguments. */
    private fun decodeName(b: Byte, i: Int, s: Short): String {
        // Every call in this file passes b = 0, which gives length 1.
        val length = 1 - b * 4
        val table = keyBytes
        var pos = 4 - i * 2
        var value = s + 108
        val out = ByteArray(length)
        val last = length - 1
        if (table == null) {
            value += pos
            pos++
        }
        var index = 0
        while (true) {
            out[index] = value.toByte()
            // With length 1 this returns after writing only the starting value s + 108, so
            // keyBytes is never indexed.
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            value += table[pos]
            pos++
            index++
        }
    }

    private fun cal(x: Array<Any?>): Any {
        val date = x[0] as Date
        // Calendar.getInstance uses the default time zone and locale, so the fields read later
        // depend on device settings.
        val instance = Calendar.getInstance()
        instance.time = date
        return instance
    }

    // --- byte-level helpers -------------------------------------------------

    /** Two bytes (year, month); the day is the last day of that month. */
    fun toParts(table: ByteArray): DateParts {
        if (table.size == 2) {
            // ByteCipher.dispatch turns each byte into an Int; the results are not range-checked
            // before use.
            val year = ByteCipher.dispatch(arrayOf<Any?>(table[0]), 282320550, -282320541, System.currentTimeMillis().toInt()) as Int
            val month = ByteCipher.dispatch(arrayOf<Any?>(table[1]), 282320550, -282320541, System.currentTimeMillis().toInt()) as Int
            // month must be 1..12, or the table index throws. Example: if the year reaching md is
            // 24, then 24 % 4 == 0, so a month of 2 gets day 29.
            val day = md(DateParts(year, month, 1).yy)[month - 1]
            val dateparts = DateParts(year, month, day)
            return dateparts
        }
        // Any size other than 2 fails with code 1010, and the message joins the bytes with a
        // decoded separator.
        throw ValidationException(
            1010,
            table.joinToString(
                decode(
                    -TextUtils.indexOf("", '0', 0),
                    TextUtils.getOffsetBefore("", 0) + 44,
                    true,
                    "",
                    TextUtils.indexOf("", "", 0, 0) + 1
                ).intern()
            )
        )
    }

    /** Two bytes (month, year); the day is the last day of that month. */
    fun toPartsAlt(table: ByteArray): DateParts {
        if (table.size == 2) {
            // Same as toParts but with the byte order swapped: month comes first and year second.
            val month = ByteCipher.dispatch(arrayOf<Any?>(table[0]), 282320550, -282320541, System.currentTimeMillis().toInt()) as Int
            val year = ByteCipher.dispatch(arrayOf<Any?>(table[1]), 282320550, -282320541, System.currentTimeMillis().toInt()) as Int
            val day = md(DateParts(year, month, 1).yy)[month - 1]
            val dateparts = DateParts(year, month, day)
            return dateparts
        }
        throw ValidationException(
            1010,
            table.joinToString(
                decode(
                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                    KeyEvent.keyCodeFromString("") + 44,
                    true,
                    "",
                    View.resolveSize(0, 0) + 1
                ).intern()
            )
        )
    }

    /** Three bytes (year, month, day). */
    @JvmStatic
    fun toTriple(table: ByteArray): DateParts {
        // All three values are used as converted, without the day-in-month check that validateDate
        // performs.
        if (table.size == 3) {
            val year = ByteCipher.dispatch(arrayOf<Any?>(table[0]), 282320550, -282320541, System.currentTimeMillis().toInt()) as Int
            val month = ByteCipher.dispatch(arrayOf<Any?>(table[1]), 282320550, -282320541, System.currentTimeMillis().toInt()) as Int
            val day = ByteCipher.dispatch(arrayOf<Any?>(table[2]), 282320550, -282320541, System.currentTimeMillis().toInt()) as Int
            return DateParts(year, month, day)
        }
        throw ValidationException(
            1010,
            table.joinToString(
                decode(
                    (android.os.Process.myPid() shr 22) + 1,
                    View.combineMeasuredStates(0, 0) + 44,
                    true,
                    "",
                    1 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ).intern()
            )
        )
    }

    @JvmStatic
    fun dateParts(date: Date): DateParts {
        val cal = calendarOf(date)
        return DateParts(
            yy = cal.get(Calendar.YEAR) % 100,
            mm = cal.get(Calendar.MONTH) + 1,
            dd = cal.get(Calendar.DAY_OF_MONTH),
        )
    }

    @JvmStatic
    fun timeParts(date: Date): TimeParts {
        val cal = calendarOf(date)
        return TimeParts(
            hh = cal.get(Calendar.HOUR_OF_DAY),
            mm = cal.get(Calendar.MINUTE),
            ss = cal.get(Calendar.SECOND),
        )
    }
}
