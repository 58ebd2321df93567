/*
 * Plays the same function-reference role for EventBridge as FocusChangeHandler, but its string
 * transform works on pairs of characters. Each pair goes through 16 rounds. In each round, one
 * half is updated from the other half, that half's values shifted left by 4 and right by 5, a
 * falling running sum, and one of four seed characters. The combining step of each round and the
 * step that advances between pairs are static methods looked up by reflection and cached in
 * ReflectionHelper.methodCache by integer key. The seeds and keyBytes come from the companion
 * init, and all counters are unsynchronised shared fields.
 */
package com.nordarex.tsdk.i

import com.nordarex.tsdk.crypto.DecodeState
import com.nordarex.tsdk.crypto.ReflectionHelper
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and signature strings are decoded at construction time and then interned.
 */
internal class LongClickHandler(boundReceiver: Any) : FunctionReferenceImpl(1, boundReceiver, EventBridge::class.java, decodeString("", AndroidCharacter.getMirror('0').code - 16).intern(), decodeString("", 119 - TextUtils.indexOf("", "", 0)).intern(), 0), Function1<ViewEvent, Any?> {
   companion object {

      private var keyOffset: Int = 0
      private var cursorA: Int = 0
      private var cursorB: Int = 1
      private var stateA: Int = 0
      private var stateB: Int = 1
      /**
       * The four seed characters are filled in by the companion init. seedA and seedC are mixed
       * into the shifted term, while seedB and seedD go straight to the reflected combining
       * method.
       */
      private var seedA: Char = 0L.toChar()
      private var seedB: Char = 0L.toChar()
      private var seedC: Char = 0L.toChar()
      private var seedD: Char = 0L.toChar()

      // Decodes an obfuscated string pair by pair in 16 rounds; each step is resolved reflectively and cached by key.
      private fun decodeString(encoded: String, length: Int): String {
         val entry = cursorA + 41
         cursorB = entry % 128
         val chars: CharArray = encoded.toCharArray()
         val state = DecodeState()
         // The output is as long as the input, and the returned string takes its first length
         // characters. So length must not exceed the input size.
         val decoded = CharArray(chars.size)
         state.index = 0
         val pair = CharArray(2)
         outer@ while (true) {
            var pos = state.index
            if (pos >= chars.size) {
               break
            }
            pair[0] = chars[pos]
            pos++
            pair[1] = chars[pos]
            val pairStep = cursorB + 27
            cursorA = pairStep % 128
            // The sum starts at 58224 and drops by 40503 each round. Round 1 uses 17721, round 2
            // uses -22782, and the sixteenth round uses 58224 - 15*40503.
            var sum = 58224
            var round = 0
            while (true) {
               if (round < 16) {
                  val roundStep = cursorA + 119
                  cursorB = roundStep % 128
                  val high = pair[1]
                  val low = pair[0]
                  // The seed is xored with a 64-bit constant and then cut down to 16 bits by the
                  // Char conversion before being added to low shifted left by 4.
                  val mixLow = (low.code + sum) xor ((low.code shl 4) + (seedA.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                  val shiftedLow = (low.code ushr 5)
                  try {
                     // The new high half is produced from the old high half, the mixed term, low
                     // shifted right by 5 and seedB.
                     val args = arrayOf<Any>(high.code, mixLow, shiftedLow, seedB.code)
                     val cache = ReflectionHelper.methodCache
                     var method = cache[278554171]
                     if (method == null) {
                        val specBase = View.MeasureSpec.makeMeasureSpec(0, 0) + 43
                        val minVolume = AudioTrack.getMinVolume()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val ownerClass = ReflectionHelper.lookupClass(specBase,
                            (52893 - (if (minVolume > 0.0f) 1 else (if (minVolume == 0.0f) 0 else -1))).toChar(),
                            340 - (if (maxVolume > 0.0f) 1 else (if (maxVolume == 0.0f) 0 else -1))
                        ) as Class<*>
                        method = ownerClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[278554171] = method
                     }
                     pair[1] = (method as Method).invoke(null, *args) as Char
                  } catch (e: Throwable) {
                     throw e.cause ?: e
                  }
                  val lowAgain = pair[0]
                  val updatedHigh = pair[1]
                  // The second half-round uses the updated high half with seedC and seedD to
                  // produce the new low half.
                  val mixHigh = (updatedHigh.code + sum) xor ((updatedHigh.code shl 4) + (seedC.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                  val shiftedHigh = (updatedHigh.code ushr 5)
                  try {
                     val args = arrayOf<Any>(lowAgain.code, mixHigh, shiftedHigh, seedD.code)
                     val cache = ReflectionHelper.methodCache
                     // This lookup shares key 278554171 with the first half-round. Whichever runs
                     // first fills the cache, and the other class lookup is skipped after that.
                     var method = cache[278554171]
                     if (method == null) {
                        val ownerClass = ReflectionHelper.lookupClass((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43,
                            ((KeyEvent.getModifierMetaStateMask().toByte()).toInt() + 52894).toChar(),
                            339 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        method = ownerClass.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[278554171] = method
                     }
                     pair[0] = (method as Method).invoke(null, *args) as Char
                  } catch (e: Throwable) {
                     throw e.cause ?: e
                  }
                  sum -= 40503
                  round++
               } else {
                  // After 16 rounds the pair is written back to the same two positions it was read
                  // from.
                  val writePos = state.index
                  decoded[writePos] = pair[0]
                  decoded[writePos + 1] = pair[1]
                  try {
                     // Like the advance call in FocusChangeHandler, this call must move
                     // state.index forward by the pair, because the outer loop reads it again.
                     val args = arrayOf<Any>(state, state)
                     val cache = ReflectionHelper.methodCache
                     var method = cache[575768547]
                     if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val ownerClass = ReflectionHelper.lookupClass(
                            40 - (if (globalActionKeyTimeout < 0L) -1 else (if (globalActionKeyTimeout == 0L) 0 else 1)),
                            (TextUtils.getOffsetAfter("", 0)).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 1740
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameHolder)
                        method = ownerClass.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache[575768547] = method
                     }
                     (method as Method).invoke(null, *args)
                     continue@outer
                  } catch (e: Throwable) {
                     throw e.cause ?: e
                  }
               }
            }
         }

         // Only length characters are kept, so any trailing decoded characters are discarded.
         return String(decoded, 0, length)
      }

      /**
       * Builds an ISO-8859-1 string of 1 - 2*lengthArg bytes, starting from valueArg*3 + 110 and
       * subtracting each later key byte. With a null key, the index moves one step and the start
       * value is reduced by the length.
       */
      private fun decodeBytes(indexArg: Int, valueArg: Short, lengthArg: Int, out: Array<Any?>) {
         var value = valueArg * 3 + 110
         val length = 1 - lengthArg * 2
         val key = keyBytes
         var index = 4 - indexArg * 2
         val bytes = ByteArray(length)
         var pos: Int
         if (key == null) {
            index++
            value += -length
            pos = 0
         } else {
            pos = 0
         }
         while (true) {
            val next = pos + 1
            bytes[pos] = value.toByte()
            if (next == length) {
               out[0] = String(bytes, Charsets.ISO_8859_1)
               return
            }
            // Reading starts at index 4 - 2*indexArg. With a null key, any length above 1 throws
            // here.
            val delta = key!![index]
            index++
            value += -delta
            pos = next
         }
      }

      private var keyBytes: ByteArray? = null

      private fun initKeys() {
         keyBytes = byteArrayOf()
         keyOffset = 120
      }

      /**
       * All four seeds must be set before any instance decodes, because the constructor's
       * decodeString calls read them.
       */
      init {
         seedA = '\uba73'
         seedB = '\u4ad1'
         seedC = '\u5094'
         seedD = '\uec44'
         initKeys()
      }
   }

   /**
    * This steps stateA/stateB modulo 128 before and after forwarding the event.
    */
   override fun invoke(event: ViewEvent) {
      val entry = stateB + 83
      stateA = entry % 128
      handleEvent(event)
      val exit = stateA + 115
      stateB = exit % 128
   }

   fun handleEvent(event: ViewEvent) {
      val entry = stateB + 61
      stateA = entry % 128
      // The receiver bound at construction must be an EventBridge, or this cast throws.
      EventBridge.handle(receiver as EventBridge, event)
      if (entry % 2 != 0) {
         throw NullPointerException()
      }
   }
}
