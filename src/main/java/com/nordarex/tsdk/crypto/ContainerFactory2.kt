/*
 * Builds a ContainerConfig from three strings made by a 16-round two-char block routine, a set
 * from SetProvider.dispatch, a DependencyList and ContainerType.STANDARD. The singleton's init
 * fills the byte table and the four char keys before any decode runs. decodeString reads those
 * keys on each round and finds its round and cursor-advance methods by reflection, caching them in
 * MethodRegistry.methodCache under fixed ids. decodeName supplies the cursor method's name. The
 * decodeState and flowState counters are shared by all calls, stepped modulo 128, and their parity
 * picks branches in decodeString, invoke and createConfig.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ContainerFactory2 : Lambda<ContainerConfig>(0), Function0<ContainerConfig> {
   private var nameBytes: ByteArray? = null
   private var nameSeed = 0
   private var secondRoundKey = '\u0000'
   private var secondMixKey = '\u0000'
   private var firstMixKey = '\u0000'
   private var firstRoundKey = '\u0000'
   private var decodeStateA = 0
   private var decodeStateB = 0
   private var flowStateA = 0
   private var flowStateB = 0

   init {
      // Runs before initKeys. Both must finish before any decode: decodeName reads nameBytes, and
      // every round reads the four keys.
      initNameBytes()
      decodeStateA = 0
      decodeStateB = 1
      flowStateA = 0
      flowStateB = 1
      initKeys()
      val step = flowStateA + 81
      flowStateB = step % 128
   }

   // Decodes an encoded string two chars at a time with a 16-round routine resolved by reflection.
   private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
      // Each step is taken modulo 128, so the counters stay within 0..127.
      var state = (decodeStateA + 83) % 128
      decodeStateB = state
      val chars: CharArray?
      if (encoded != null) {
         state += 61
         decodeStateA = state % 128
         // An odd sum takes the throwing path. An even one converts the input to chars.
         if (state % 2 != 0) {
            encoded.toCharArray()
            throw NullPointerException()
         }
         chars = encoded.toCharArray()
      } else {
         chars = null
      }
      val cursor = DecodeCursor()
      val output = CharArray(chars!!.size)
      cursor.position = 0
      val block = CharArray(2)
      // Each pass reads the chars at position and position+1, so the input is expected to have an
      // even length. The cursor moves only through the reflective call after the rounds, never in
      // this loop.
      while (cursor.position < chars.size) {
         var position = cursor.position
         block[0] = chars[position]
         position++
         block[1] = chars[position]
         decodeStateA = (decodeStateB + 67) % 128
         // sum starts at 58224 and drops by 40503 after each round. After 16 rounds it is 58224 -
         // 648048 = -589824.
         var sum = 58224
         var round = 0
         while (round < 16) {
            val right = block[1]
            val left = block[0]
            // The key is XORed with the 64-bit constant, and toInt().toChar() then keeps only its
            // low 16 bits before the value is added to left shl 4.
            val leftMix = (left.code + sum) xor
                  ((left.code shl 4) + (firstMixKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
            val leftShift = left.code ushr 5
            // The round method takes right, leftMix, leftShift and the key as four ints and
            // returns the Char that replaces block[1].
            val newRight = try {
               val args = arrayOfNulls<Any>(4)
               args[3] = firstRoundKey.code
               args[2] = leftShift
               args[1] = leftMix
               args[0] = right.code
               val methodCache = MethodRegistry.methodCache
               // Both halves share id 278554171, so whichever half resolves the method first fills
               // the cache for the other.
               var method: Any? = methodCache.get(278554171)
               if (method == null) {
                  val classId = Color.argb(0, 0, 0, 0) + 43
                  val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                  val roundClass = MethodRegistry.resolveClass(classId,
                        (52893 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                        Color.alpha(0) + 339) as Class<*>
                  val intType = Int::class.javaPrimitiveType
                  method = roundClass.getMethod("", intType, intType, intType, intType)
                  methodCache.put(278554171, method)
               }
               (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
               // Unwraps the cause of a reflective failure so callers see the original exception,
               // not the invocation wrapper.
               throw e.cause ?: e
            }
            // The new right is stored before the second half runs, because rightMix and rightShift
            // are built from it.
            block[1] = newRight
            val currentLeft = block[0]
            val rightMix = (newRight.code + sum) xor
                  ((newRight.code shl 4) + (secondMixKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
            val rightShift = newRight.code ushr 5
            val newLeft = try {
               val args = arrayOfNulls<Any>(4)
               args[3] = secondRoundKey.code
               args[2] = rightShift
               args[1] = rightMix
               args[0] = currentLeft.code
               val methodCache = MethodRegistry.methodCache
               var method: Any? = methodCache.get(278554171)
               if (method == null) {
                  val roundClass = MethodRegistry.resolveClass(42 - TextUtils.indexOf("", '0', 0),
                        (52892 - MotionEvent.axisFromString("")).toChar(),
                        KeyEvent.keyCodeFromString("") + 339) as Class<*>
                  val intType = Int::class.javaPrimitiveType
                  method = roundClass.getMethod("", intType, intType, intType, intType)
                  methodCache.put(278554171, method)
               }
               (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
               throw e.cause ?: e
            }
            block[0] = newLeft
            // Lowered once per round, after both halves, so each round uses a different sum.
            sum -= 40503
            round++
            decodeStateA = (decodeStateB + 71) % 128
         }
         val blockStart = cursor.position
         // The finished pair is written at the current cursor position before the reflective call
         // advances the cursor.
         output[blockStart] = block[0]
         output[blockStart + 1] = block[1]
         try {
            val args = arrayOfNulls<Any>(2)
            args[1] = cursor
            args[0] = cursor
            val methodCache = MethodRegistry.methodCache
            // The name for the cursor method comes from decodeName, called with zero seed, offset
            // and length.
            var method: Any? = methodCache.get(575768547)
            if (method == null) {
               val minVolume = AudioTrack.getMinVolume()
               val uptimeMillis = SystemClock.uptimeMillis()
               val cursorClass = MethodRegistry.resolveClass(
                     39 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                     ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar(),
                     1740 - TextUtils.indexOf("", "", 0, 0)) as Class<*>
               val zero: Byte = 0
               val offset = zero
               val nameOut = arrayOfNulls<Any>(1)
               decodeName(zero.toShort(), offset, offset.toInt(), nameOut)
               method = cursorClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
               methodCache.put(575768547, method)
            }
            (method as Method).invoke(null, *args)
         } catch (e: Throwable) {
            throw e.cause ?: e
         }
      }
      // Only the first length chars are kept. A length larger than the input makes the String
      // constructor throw.
      out[0] = String(output, 0, length)
   }

   override fun invoke(): ContainerConfig {
      val step = flowStateB + 17
      flowStateA = step % 128
      // An even step returns the config. An odd one builds it and then throws.
      if (step % 2 == 0) {
         return createConfig()
      }
      createConfig()
      throw NullPointerException()
   }

   fun createConfig(): ContainerConfig {
      val elapsedRealtime = SystemClock.elapsedRealtime()
      // Takes the sign of the boot-relative clock plus 3. A positive reading gives a length of 4.
      val nameLength = (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 3
      val nameOut = arrayOfNulls<Any>(1)
      decodeString("", nameLength, nameOut)
      val name = (nameOut[0] as String).intern()
      // The length is 40 minus the bits of the maximum drawing cache size above bit 24.
      val labelLength = 40 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
      val labelOut = arrayOfNulls<Any>(1)
      decodeString("", labelLength, labelOut)
      val label = (labelOut[0] as String).intern()
      @Suppress("UNCHECKED_CAST")
      val entries = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<Nothing>
      val dependencies = DependencyList(DependencyKind.DEFAULT, 1)
      val type = ContainerType.STANDARD
      // With empty text at offset 0 this yields 0, so the tag length is 79.
      val tagLength = TextUtils.getOffsetBefore("", 0) + 79
      val tagOut = arrayOfNulls<Any>(1)
      decodeString("", tagLength, tagOut)
      val tag = (tagOut[0] as String).intern()
      // The arguments follow the constructor's order: name, label, entries, dependencies, type,
      // tag.
      val config = ContainerConfig(name, label, entries, dependencies, type, tag)
      val step = flowStateA + 51
      flowStateB = step % 128
      if (step % 2 == 0) {
         val zeroDivision = 19 / 0
         return config
      }
      return config
   }

   /**
    * The first pair of keys feeds the half that rewrites block[1]. The second pair feeds the half
    * that rewrites block[0].
    */
   internal fun initKeys() {
      firstRoundKey = '\u89af'
      firstMixKey = '\u15e9'
      secondMixKey = '\u08a3'
      secondRoundKey = '\uad27'
   }

   // Builds a method name from nameBytes, starting from a value derived from the arguments.
   private fun decodeName(seed: Short, offset: Byte, length: Int, out: Array<Any?>) {
      // Trace for length 0: size is 1 and last is 0. The loop stores one byte and returns before
      // it reads nameBytes.
      val size = length * 2 + 1
      var index = 4 - offset * 2
      var value = 110 - seed * 3
      val source = nameBytes
      val result = ByteArray(size)
      var position = -1
      val last = size - 1
      if (source == null) {
         // Taken only when nameBytes is null. It resets value and index from last.
         value = index + -last
         index++
         position = -1
      }
      while (true) {
         position++
         result[position] = value.toByte()
         if (position == last) {
            // This constructor makes one char per byte, with the high byte set to 0.
            out[0] = java.lang.String(result, 0).toString()
            return
         }
         // Each later byte is the previous value minus the table byte at index, with index moving
         // forward by one each step.
         value += -source!![index]
         index++
      }
   }

   internal fun initNameBytes() {
      // Leaves the table empty, so only zero-length names can be built without reading past its
      // end.
      nameBytes = byteArrayOf()
      nameSeed = 33
   }
}
