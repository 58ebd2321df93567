/*
 * Watches the platform's audio-recording configuration and calls a caller-supplied handler when a
 * change arrives while a recording is active. registerCallback drops any earlier callback through
 * release, installs a new AudioRecordingCallback on a Handler for the given Looper, and reports
 * whether a recording is already running. Each delivery goes to notifyIfStopped, which rechecks
 * active recordings under the same lock before firing the handler. Messages passed to
 * NetworkLog.dispatch come from the companion's decode, which steps a DecoderState through methods
 * looked up reflectively and cached in ClassResolver.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioManager
import android.media.AudioRecordingConfiguration
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Owns the [AudioManager.AudioRecordingCallback] lifecycle.
 *
 * [registerCallback] installs the callback and returns whether an active recording
 * already exists; whenever the recording configuration changes while a recording is
 * active, the violation handler is fired via [notifyIfStopped].
 */
class CallbackRegistry(
  private val audioManager: AudioManager,
  private val provider: EventDispatcher,
) {
  /**
   * Holds the one installed callback, or null when none is registered; it is read and written only
   * under the instance lock.
   */
  private var callback: AudioManager.AudioRecordingCallback? = null

  /**
   * Synchronized so a concurrent registration or callback delivery cannot see a half-replaced
   * callback; calling it twice leaves only the newer callback registered.
   */
  @Synchronized fun registerCallback(looper: Looper, onSecurityViolation: () -> Unit): Boolean {
    val shift = ExpandableListView.getPackedPositionType(0L)
    val complexValue = TypedValue.complexToFloat(0)
    val mask = (if (complexValue > 0f) 1 else if (complexValue == 0f) 0 else -1).toChar()
    val message = decode(shift, "", "\u0000\u0000\u0000\u0000", "", mask)
    NetworkLog.dispatch(arrayOf<Any?>(message.intern()), -550134078, 550134082, System.currentTimeMillis().toInt())
    // Clearing first keeps at most one callback per instance registered with the AudioManager; the
    // nested synchronized call takes the same lock again, which the JVM allows.
    release()

    callback = object : AudioManager.AudioRecordingCallback() {
      override fun onRecordingConfigChanged(configs: MutableList<AudioRecordingConfiguration>?) {
        notifyIfStopped(onSecurityViolation)
      }
    }

    // The Handler built on the supplied Looper decides which thread runs onRecordingConfigChanged.
    audioManager.registerAudioRecordingCallback(callback!!, Handler(looper))
    // Reporting the current state lets a caller react to a recording that began before the
    // callback existed.
    return isRecording()
  }

  fun release() {
    clearCallback()
  }

  /**
   * The configs list from the platform is ignored and the state is read fresh from AudioManager;
   * the handler fires only while a recording is active and the callback is still set, so a
   * delivery queued just before release does nothing.
   */
  @Synchronized private fun notifyIfStopped(onSecurityViolation: () -> Unit) {
    if (isRecording()) {
      if (callback != null) {
        val shift = KeyEvent.getDeadChar(0, 0) - 223812222
        val mask = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
        val message = decode(shift, "", "\u0000\u0000\u0000\u0000", "", mask)
        NetworkLog.dispatch(arrayOf<Any?>(message.intern()), -2022608847, 2022608852, System.currentTimeMillis().toInt())
        onSecurityViolation()
      }
    }
  }

  /**
   * True when activeRecordingConfigurations has at least one entry.
   */
  private fun isRecording(): Boolean {
    return audioManager.activeRecordingConfigurations.isNotEmpty()
  }

  /**
   * Unregisters only when a callback exists, then resets the field, so a call with nothing
   * registered changes nothing.
   */
  @Synchronized private fun clearCallback() {
    callback?.let {
      val shift = ViewConfiguration.getPressedStateDuration() shr 16
      val friction = ViewConfiguration.getScrollFriction()
      val mask = (1 - (if (friction > 0f) 1 else if (friction == 0f) 0 else -1)).toChar()
      val message = decode(shift, "", "\u0000\u0000\u0000\u0000", "", mask)
      NetworkLog.dispatch(arrayOf<Any?>(message.intern()), -550134078, 550134082, System.currentTimeMillis().toInt())
      audioManager.unregisterAudioRecordingCallback(it)
    }
    callback = null
  }

  companion object {
    /**
     * These seeds are each xored with SEED_MASK inside decode's last step before being mixed into
     * every output char.
     */
    private const val SEED_LONG = -7857406271031558402L
    private const val SEED_CHAR = '\ua517'
    private const val SEED_INT = 2000469758

    // 0x92f4e2a0773cbefe as a signed Long
    private const val SEED_MASK = -0x6d0b1d5f88c34102L

    /**
     * decodeName reads this table only when its count is above zero.
     */
    private val nameTable: ByteArray? = byteArrayOf()

    /**
     * Decodes an obfuscated string. The per-character steps are resolved reflectively
     * and cached in [ClassResolver.methodCache].
     */
    private fun decode(shift: Int, key: String, table: String, data: String, mask: Char): String {
      val cipher = data.toCharArray()
      val tableChars = table.toCharArray()
      val keyChars = key.toCharArray()
      // state carries position and keyChar between the reflective steps; decode reads keyChar back
      // after they run.
      val state = DecoderState()
      val keyCopy = keyChars.copyOf()
      val tableCopy = tableChars.copyOf()
      keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
      tableCopy[2] = (tableCopy[2].code + shift.toChar().code).toChar()
      val result = CharArray(cipher.size)
      state.position = 0
      val cache = ClassResolver.methodCache
      // One output char per iteration, so result matches data in length and empty data yields an
      // empty string.
      while (state.position < cipher.size) {
        val tableIndex = try {
          // Resolved on first use and stored under a fixed integer key, so later iterations and
          // calls skip ClassResolver and getMethod.
          var method = cache[353130590]
          if (method == null) {
            val resolved = ClassResolver.resolve(
              54 - Process.getElapsedCpuTime().sign,
              TextUtils.getCapsMode("", 0, 0).toChar(),
              Color.green(0) + 1053,
            ) as Class<*>
            method = resolved.getMethod(decodeName(-1, 0, 0x35), Any::class.java)
            cache[353130590] = method
          }
          (method as Method).invoke(null, state) as Int
        } catch (e: Throwable) {
          // Method.invoke wraps a thrown exception in InvocationTargetException; rethrowing its
          // cause surfaces the step's own exception.
          throw e.cause ?: e
        }
        val keyIndex = try {
          var method = cache[-691465544]
          if (method == null) {
            val resolved = ClassResolver.resolve(
              ((Process.getThreadPriority(0) + 20) shr 6) + 52,
              (31654 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
              Color.blue(0) + 2113,
            ) as Class<*>
            method = resolved.getMethod(decodeName(-1, 0, 0x34), Any::class.java)
            cache[-691465544] = method
          }
          (method as Method).invoke(null, state) as Int
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        // position % 4 cycles through the first four key chars, so keyCopy needs at least four
        // entries.
        val keyProduct = keyCopy[state.position % 4].code * 32718
        val tableChar = tableCopy[tableIndex]
        try {
          var method = cache[-661413683]
          if (method == null) {
            val resolved = ClassResolver.resolve(
              40 - TextUtils.indexOf("", ""),
              (Process.getGidForName("") + 46273).toChar(),
              (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1700,
            ) as Class<*>
            method = resolved.getMethod(
              decodeName(-1, 0, 0),
              Any::class.java,
              Int::class.javaPrimitiveType!!,
              Int::class.javaPrimitiveType!!,
            )
            cache[-661413683] = method
          }
          (method as Method).invoke(null, state, keyProduct, tableChar.code)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        val nextProduct = keyCopy[keyIndex].code * 32718
        val nextTableChar = tableCopy[tableIndex]
        val replacement = try {
          var method = cache[902311227]
          if (method == null) {
            val resolved = ClassResolver.resolve(
              ViewConfiguration.getZoomControlsTimeout().sign + 48,
              (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
              2982 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            ) as Class<*>
            method = resolved.getMethod(
              decodeName(-1, 0, 1),
              Int::class.javaPrimitiveType!!,
              Int::class.javaPrimitiveType!!,
            )
            cache[902311227] = method
          }
          (method as Method).invoke(null, nextProduct, nextTableChar.code) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        // Writing back into tableCopy and keyCopy at keyIndex means later positions see the
        // altered arrays, so the output depends on the order of positions.
        tableCopy[keyIndex] = replacement
        val current = state.keyChar
        keyCopy[keyIndex] = current
        val position = state.position
        // The output char is the data char xor state.keyChar xor the masked seeds; the final
        // toInt().toChar() keeps only the low 16 bits.
        val mixed = (current.code xor cipher[position].code).toLong() xor (SEED_LONG xor SEED_MASK)
        result[position] = ((SEED_INT.toLong() xor SEED_MASK).toInt().toLong() xor mixed xor
          (SEED_CHAR.code.toLong() xor SEED_MASK).toInt().toChar().code.toLong()).toInt().toChar()
        state.position = position + 1
      }
      return String(result)
    }

    /** Builds a short reflective member name from [nameTable]; bytes map to chars 0..255. */
    private fun decodeName(offset: Int, count: Int, seed: Int): String {
      // With count 0 the length is 1, so the loop stores one byte taken from seed + 66 and returns
      // before touching the table.
      val length = count * 2 + 1
      var index = offset + 4
      var value = seed + 66
      val table = nameTable
      val bytes = ByteArray(length)
      var i = 0
      // Without a table the first byte comes from index + length instead of the seed.
      if (table == null) {
        value = index + length
      }
      while (true) {
        bytes[i] = value.toByte()
        i++
        if (i == length) {
          return String(bytes, Charsets.ISO_8859_1)
        }
        // Each further byte adds the next table entry to the running value, which toByte truncates
        // to its low 8 bits.
        index++
        value += table!![index]
      }
    }
  }
}
