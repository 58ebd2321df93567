/*
 * Turns a three-argument function call into a report for ErrorReporter2. invoke casts (kind,
 * message, cause), and report hands them, together with the bound reporter, to
 * ErrorReporter2.dispatch. At construction, the reference's name and signature come from
 * decodeString. It uses the same reflected transform and advance methods, cached under the same
 * keys, as IntErrorHandler, but with this class's own seed.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to [ErrorReporter2] that forwards (kind, message, cause) reports to it.
 */
internal class ResultErrorHandler(target: Any?) :
    FunctionReferenceImpl(
        3,
        target,
        ErrorReporter2::class.java,
        decodeString("", ViewConfiguration.getDoubleTapTimeout() shr 16).intern(),
        decodeString("", AndroidCharacter.getMirror('0').code - 48).intern(),
        0
    ),
    (Any?, Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // p2 is cast to a non-null String, so a null message throws. p1 must be an ErrorLines, and
        // p3 may be null.
        report(p1 as ErrorLines, p2 as String, p3 as Throwable?)
        return Unit
    }

    fun report(kind: ErrorLines, message: String, cause: Throwable?) {
        // The cast fails with ClassCastException if the bound target is not an ErrorReporter2.
        val reporter = receiver as ErrorReporter2
        // The dispatch keys sum to 3, and the last argument is the reporter's identity hash; the
        // reporter itself travels as the first array element.
        ErrorReporter2.dispatch(
            arrayOf<Any?>(reporter, kind, message, cause),
            754196190, -754196187, System.identityHashCode(reporter)
        )
    }

    private companion object {
        private val keyBytes: ByteArray? = byteArrayOf()

        private const val seedLong: Long = -8236911662435301415L

        /** Unscrambles [seq]; the first four chars of the prepared buffer act as key. */
        private fun decodeString(seq: String, id: Int): String {
            val chars = seq.toCharArray()

            val regions = DecodeState()

            // The key given to prepare is this class's seed XORed with the same constant
            // IntErrorHandler uses.
            val raw = DecodeState.prepare(seedLong xor 0x25344A1DF206043BL, chars, id)

            regions.index = 4
            // The loop ends only when the reflected advance call moves regions.index forward,
            // since the body never sets it.
            while (regions.index < raw.size) {

                val idx = regions.index

                regions.offset = idx - 4

                // idx % 4 picks key char 0..3, so the key repeats every four positions; for
                // example, index 9 pairs with index 1.
                val mixed = (raw[idx].code xor raw[idx % 4].code).toLong()

                try {
                    val methods = ReflectionCache.methods
                    // Resolved once and then cached. The method name comes from decodeBytes, and
                    // the method must take three long parameters.
                    var transform = methods[-45983516]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 35,
                            (View.MeasureSpec.getMode(0) + 54922).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2693
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        val longType = java.lang.Long.TYPE
                        transform = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                        methods[-45983516] = transform
                    }
                    // The result replaces the char at idx, so later positions never read an
                    // already transformed char except through the unchanged key chars.
                    raw[idx] = (transform as Method).invoke(null, mixed, (idx - 4).toLong(), seedLong) as Char

                    // Advances the position held in regions
                    var advance = methods[2129558084]
                    if (advance == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        advance = (ReflectionCache.loadClass(
                            50 - TextUtils.indexOf("", '0'),
                            Color.argb(0, 0, 0, 0).toChar(),
                            92 - packed.compareTo(0L)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[2129558084] = advance
                    }
                    (advance as Method).invoke(null, regions, regions)
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException added by reflection, so callers see
                    // the underlying exception.
                    throw e.cause ?: e
                }
            }

            // Drops the four key chars.
            return String(raw, 4, raw.size - 4)
        }

        private fun decodeBytes(
            base: Short,
            start: Short,
            count: Byte,
            ret: Array<Any?>
        ) {
            val el = keyBytes
            // count must be 0 or less to give a positive size. At count 0, as called here, the
            // size is 1, so the loop exits after its first store without reading keyBytes.
            val resultSize = 1 - count * 2
            var keyIdx = 4 - start * 2
            // Each unit of base shifts the starting value by three.
            var arg = base * 3 + 113

            val raw = ByteArray(resultSize)

            if (el == null) {
                arg += resultSize
                keyIdx++
            }

            var i = 0
            while (true) {
                val next = i + 1
                raw[i] = arg.toByte()
                if (next == resultSize) {
                    // Each byte becomes one char with a zero high byte
                    ret[0] = String(CharArray(raw.size) { (raw[it].toInt() and 0xFF).toChar() })
                    return
                }

                // Unlike the IntErrorHandler version, each further byte adds the next key byte to
                // the running value.
                arg += el!![keyIdx]
                keyIdx++
                i = next
            }
        }
    }
}
