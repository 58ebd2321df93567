/*
 * Collects acceleration, gravity, rotation and light readings on its own handler thread and
 * reduces each event to one magnitude sample for the callback. startListening creates that thread
 * and registers this listener for each sensor found at construction, at the fastest delay. It then
 * reports whether any registration succeeded. stopListening unregisters the listener and quits the
 * thread, so it belongs after a start. The companion builds the thread name and error text through
 * helper methods it looks up reflectively and caches in ReflectCache.
 */
package com.nordarex.tsdk.core

import com.nordarex.tsdk.crypto.ReflectCache
import com.nordarex.tsdk.crypto.Cursor
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The callback also receives this watcher, so it can call stopListening from the sensor thread.
 */
class SensorWatcher (private val sensorManager: SensorManager, private val callback: (sample: SensorSample, self: SensorWatcher) -> Unit) : SensorEventListener {
    /**
     * Set on the first event and never updated, so each later timestamp counts milliseconds since
     * that first event, not since the previous one.
     */
    private var lastTime : java.util.Date? = null
    /**
     * An entry is null for a sensor type the device lacks or whose lookup threw; startListening
     * skips those entries.
     */
    private val sensors : List<Sensor?> = listOf(
        findSensor(Sensor.TYPE_ACCELEROMETER),
        findSensor(Sensor.TYPE_GRAVITY),
        findSensor(Sensor.TYPE_LINEAR_ACCELERATION),
        findSensor(Sensor.TYPE_ROTATION_VECTOR),
        findSensor(Sensor.TYPE_LIGHT),
    )

    private var sensorThread : HandlerThread? = null

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (lastTime == null) { lastTime = java.util.Date() }
        val now = java.util.Date()
        // Example: a first event at 1000 ms and a later one at 1250 ms give ts 250; the first
        // event itself always gets 0.
        val ts = (now.time - lastTime!!.time).toUInt()
        // The values are copied before use, and an event with null values produces no sample.
        val values = event.values?.clone() ?: return
        var sumSq = 0.0
        for (i in values.indices) {
            val v = values[i]
            sumSq += (v * v).toDouble()
        }
        // Euclidean norm of all components: values 3, 4, 0 give 5.0, and a single reading becomes
        // its absolute value.
        val mag = Math.sqrt(sumSq)
        this.callback(SensorSample(ts, mag), this)
    }
	
	/**
	 * Any exception from the lookup is treated like a missing sensor and yields null.
	 */
	private fun findSensor(type: Int): Sensor? {
		try {
			return sensorManager.getDefaultSensor(type)
		}catch (e: Exception) {
			return null
		}
	}

    fun startListening() : Boolean {
        val threadName = decodeString("", 6 - KeyEvent.getDeadChar(0, 0)).intern()
        // Events are delivered on this thread's looper, so the callback runs there and not on the
        // caller's thread.
        val thread = HandlerThread(threadName, 5)
        sensorThread = thread
        thread.start()

        // Reading looper waits until the started thread has prepared it, which is why start must
        // come first.
        val looper = thread.looper
        val handler = Handler(looper)

        var anyRegistered = false

        val results = mutableListOf<Boolean>()
        for (s in sensors) {
            if (s == null) continue
            results += sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_FASTEST, handler)
        }

        // An empty list means every sensor was null, so nothing was registered and an exception is
        // thrown instead.
        if (results.isNotEmpty()) {
            // True if at least one registration succeeded; false means sensors were found but none
            // accepted the listener.
            anyRegistered = results.reduce { acc, b -> acc || b }
        } else {
            throw UnsupportedOperationException(decodeString("", 35 - Process.getElapsedCpuTime().compareTo(0L)).intern())
		}

        return anyRegistered
    }

    fun stopListening() {
        try {
            sensorManager.unregisterListener(this)
            // quitSafely lets events already queued be handled before the looper stops; exceptions
            // in this block are swallowed.
            sensorThread?.quitSafely()
        } catch (e: Exception) {
        }
    }

	companion object {
		
		/**
		 * Read by buildKeyString as its byte table.
		 */
		private var key: ByteArray? = byteArrayOf()
		private val keySeed = 220
		
		private val obfs1: Char = '\ub24e'
		private val obfs2: Char = '\u711a'
		private val obfs3: Char = '\u1127'
		private val obfs4: Char = '\ue9a9'

		// Only the low 16 bits of the xor survive the char conversion.
		private fun mask(part: Char): Int =
			(part.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code

		// Decodes an obfuscated string two chars at a time; the round function and the
		// cursor step are resolved reflectively and cached in ReflectCache.
		private fun decodeString(digest: String, length: Int): String {
			val digestArray = digest.toCharArray()
			val cursor = Cursor()
			val output = CharArray(digestArray.size)
			cursor.pos = 0
			val pair = CharArray(2)

			// The input is consumed as pairs of chars, so its length must be even or the second
			// read runs past the end; each pair goes through 16 rounds.
			while (cursor.pos < digestArray.size) {
				pair[0] = digestArray[cursor.pos]
				pair[1] = digestArray[cursor.pos + 1]
				var tweak = 58224
				for (r in 0 until 16) {
					val first = pair[0].code
					val mixed = (first + tweak) xor ((first shl 4) + mask(obfs2))
					val cache = ReflectCache.methodCache
					val second = try {
						// Both halves of a round use the same cache slot, so whichever lookup runs
						// first supplies the method for both.
						var method = cache[278554171]
						if (method == null) {
							val owner = ReflectCache.loadClass(
								43 - TextUtils.getTrimmedLength(""),
								((ViewConfiguration.getTouchSlop() shr 8) + 52893).toChar(),
								339 - View.resolveSizeAndState(0, 0, 0)
							) as Class<*>
							val intType = Int::class.javaPrimitiveType
							method = owner.getMethod("", intType, intType, intType, intType)
							cache[278554171] = method
						}
						(method as Method).invoke(null, pair[1].code, mixed, first ushr 5, obfs1.code) as Char
					} catch (t: Throwable) {
						// Reflection wraps the helper's failure, and rethrowing the cause surfaces
						// the helper's own exception.
						throw t.cause ?: t
					}
					pair[1] = second
					val mixed2 = (second.code + tweak) xor ((second.code shl 4) + mask(obfs3))
					val next = try {
						var method = cache[278554171]
						if (method == null) {
							val owner = ReflectCache.loadClass(
								43 - (ViewConfiguration.getTouchSlop() shr 8),
								((ViewConfiguration.getTapTimeout() shr 16) + 52893).toChar(),
								(ViewConfiguration.getKeyRepeatTimeout() shr 16) + 339
							) as Class<*>
							val intType = Int::class.javaPrimitiveType
							method = owner.getMethod("", intType, intType, intType, intType)
							cache[278554171] = method
						}
						(method as Method).invoke(null, pair[0].code, mixed2, second.code ushr 5, obfs4.code) as Char
					} catch (t: Throwable) {
						throw t.cause ?: t
					}
					pair[0] = next
					// Lowering tweak after each round gives every one of the 16 rounds a different
					// mixing constant.
					tweak -= 40503
				}
				output[cursor.pos] = pair[0]
				output[cursor.pos + 1] = pair[1]
				try {
					val cache = ReflectCache.methodCache
					var method = cache[575768547]
					if (method == null) {
						val owner = ReflectCache.loadClass(
							View.combineMeasuredStates(0, 0) + 39,
							View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
							View.resolveSize(0, 0) + 1740
						) as Class<*>
						val zero: Byte = 0
						val minusOne = (zero - 1).toByte()
						method = owner.getMethod(buildKeyString(zero.toInt(), minusOne, (minusOne + 1).toByte()), Any::class.java, Any::class.java)
						cache[575768547] = method
					}
					// advances the cursor past the decoded pair
					(method as Method).invoke(null, cursor, cursor)
				} catch (t: Throwable) {
					throw t.cause ?: t
				}
			}
			// Only the first length chars of the decoded buffer are returned.
			return String(output, 0, length)
		}

		// Builds a name from the key table, one Latin-1 char per byte.
		private fun buildKeyString(seed: Int, offset: Byte, count: Byte): String {
			// With count 0, as decodeString passes it, len is 1, so the loop writes only the
			// starting value and returns without reading the table.
			val len = count * 3 + 1
			val table = key
			var index = offset + 4
			var value = 110 - seed * 3
			val s = ByteArray(len)
			var idx = -1
			val last = len - 1
			if (table == null) {
				// With no table, the start value is derived from index and last instead of the
				// seed.
				value = -index + last
				idx = -1
			}
			while (true) {
				idx += 1
				s[idx] = value.toByte()
				if (idx == last) {
					return String(CharArray(s.size) { (s[it].toInt() and 0xFF).toChar() })
				}
				index += 1
				// Each further byte is the previous value minus the next table entry, so the table
				// holds differences between successive chars.
				value = -table!![index] + value
			}
		}
	}
}
