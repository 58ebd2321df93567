/*
 * Builds a hidden intent action string at runtime, then asks the PackageManager which activities
 * handle it and keeps only those that are exported and enabled. decryptString assembles the string
 * one character at a time from the companion's XOR-masked seeds and tables, and calls helper
 * methods looked up by reflection through invokeCached, whose names come from decodeName. The
 * companion's counters stateA, stateB, scanCounter and scanCounterAlt are shared across calls and
 * updated modulo 128, so each stays in 0..127. resolveExportedActivities returns its list only
 * when the counter check at its end comes out odd.
 */
package com.nordarex.tsdk.crypto

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import java.lang.reflect.Method

/** Lists the exported, enabled activities that handle a decoded intent action. */
class ActivityResolver(private val packageManager: PackageManager) {

    fun resolveExportedActivities(): Array<ResolvedActivity> {
        // The action comes from a single decryptString call; intern() makes equal decoded strings
        // share one instance.
        val action = {
            val os = arrayOfNulls<Any>(1)
            decryptString(
                0.toByte(),
                -43,
                135106941,
                1421808695,
                0.toShort(),
                os,
            )
            (os[0] as String).intern()
        }()
        val intent = { Intent(action) }()
        val activities: Array<ResolvedActivity> = try {
            // Flags 0 applies no extra match filtering; each ResolveInfo names one matching
            // activity.
            val resolved = packageManager.queryIntentActivities(intent, 0)
            resolved
                .filter {
                    // An entry without activityInfo is dropped, and enabled is read only once
                    // exported is true.
                    val ai = it.activityInfo ?: return@filter false
                    val exported = ai.exported
                    if (!exported) return@filter false
                    scanCounter = (scanCounterAlt + 65) % 128
                    val enabled = ai.enabled
                    exported && enabled
                }
                .map {
                    ResolvedActivity(
                        it.activityInfo.name,
                        it.activityInfo.packageName,
                    )
                }
                .toTypedArray()
        } catch (e: ActivityNotFoundException) {
            // A failed lookup yields an empty array rather than propagating, so callers see no
            // matches.
            emptyArray()
        }
        // Integrity counter: scanCounter is always even here, so the result is returned.
        val check = scanCounter + 19
        scanCounterAlt = check % 128
        // An odd check returns the list; an even one throws NullPointerException instead.
        if (check % 2 != 0) {
            return activities
        }
        throw NullPointerException()
    }

    /** Decodes an obfuscated string and stores it in outBuffers[0]. */
    private fun decryptString(
        offset: Byte,
        x: Int,
        y: Int,
        seed: Int,
        func: Short,
        outBuffers: Array<Any?>,
    ) {
        val padding = PaddingState()
        val sb = StringBuilder()
        // lengthSeed is read once here; the length lookup and later arithmetic use this snapshot
        // or the live field.
        val lengthKey = lengthSeed
        val intMethodName = {
            val name = arrayOfNulls<Any>(1)
            decodeName(0, 0, 0, name)
            name[0] as String
        }
        val byteMethodName = {
            val name = arrayOfNulls<Any>(1)
            decodeName(0, 1, 0, name)
            name[0] as String
        }
        val intParameters = arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
        // The reflected method combines x with the length seed; a result of -1 means the length
        // must instead be derived from the tables below.
        var count = invokeCached(1450409688, 67, 38944.toChar(), 829, intMethodName, intParameters, x, lengthKey) as Int
        val lengthMissing: Int
        if (count != -1) {
            lengthMissing = 0
        } else {
            stateA = (stateB + 19) % 128
            lengthMissing = 1
        }
        if (lengthMissing != 0) {
            // Each byte of a local copy is passed through a reflected single-int method; i
            // advances only when step is odd, so an even step repeats the same position.
            var table = byteTable
            if (table != null) {
                val length = table.size
                val decoded = ByteArray(length)
                var i = 0
                while (i < length) {
                    val step = stateA + 3
                    stateB = step % 128
                    decoded[i] = invokeCached(
                        41066018,
                        27,
                        52538.toChar(),
                        2165,
                        byteMethodName,
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType),
                        table[i].toInt(),
                    ) as Byte
                    // On an even step the same position is decoded again.
                    if (step % 2 != 0) {
                        i++
                    }
                }
                table = decoded
            }
            if (table == null) {
                // With no byte table, the length is the shortTable entry at seed plus the unmasked
                // indexSeed, plus the unmasked lengthSeed, truncated to a Short.
                val tableOffset = (indexSeed.toLong() xor XOR_KEY).toInt()
                count = ((shortTable!![seed + tableOffset].toLong() xor XOR_KEY).toInt().toShort() +
                    (lengthSeed.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                stateA = (stateB + 73) % 128
            } else {
                val step = stateB + 53
                stateA = step % 128
                // Both branches read the same position of byteTable; the odd branch multiplies the
                // unmasked entry by a quotient of lengthSeed, the even branch adds the unmasked
                // lengthSeed.
                val mixed = if (step % 2 != 0) {
                    val source = byteTable
                    val position = invokeCached(1450409688, 67, 38944.toChar(), 829, intMethodName, intParameters, seed, indexSeed) as Int
                    (source!![position].toLong() xor XOR_KEY).toInt().toByte() *
                        (lengthSeed.toLong() / -1106683041972352391L).toInt()
                } else {
                    val source = byteTable
                    val position = invokeCached(1450409688, 67, 38944.toChar(), 829, intMethodName, intParameters, seed, indexSeed) as Int
                    (source!![position].toLong() xor XOR_KEY).toInt().toByte() +
                        (lengthSeed.toLong() xor XOR_KEY).toInt()
                }
                // Truncating to Byte limits the derived length to -128..127; anything not positive
                // skips decoding and yields an empty string.
                count = mixed.toByte().toInt()
            }
        }
        if (count > 0) {
            // The start index points past the first character's entry, since the loop below reads
            // the table backward; one is added when the length had to be derived.
            padding.tableIndex = seed + count - 2 + (indexSeed.toLong() xor XOR_KEY).toInt() + (if (lengthMissing != 0) 1 else 0)
            val charKey = charSeed
            // On a cache miss the empty name lambda is what getMethod receives; the invoked method
            // takes padding, y, the char seed and sb, and its returned builder receives the first
            // character.
            val sequence = invokeCached(
                1865008631,
                41,
                0.toChar(),
                182,
                { "" },
                arrayOf<Class<*>?>(Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java),
                padding,
                y,
                charKey,
                sb,
            ) as StringBuilder
            sequence.append(padding.charValue)
            padding.previousChar = padding.charValue

            var table = byteTable
            if (table != null) {
                stateB = (stateA + 9) % 128
                val length = table.size
                val decoded = ByteArray(length)
                for (i in 0 until length) {
                    stateA = (stateB + 91) % 128
                    decoded[i] = (table[i].toLong() xor XOR_KEY).toInt().toByte()
                }
                table = decoded
            }
            // The choice between byte and short entries is fixed once here from whether byteTable
            // is non-null.
            val useBytes = table != null
            padding.index = 1
            while (padding.index < count) {
                if (!useBytes) {
                    val stored = (shortTable!![padding.tableIndex--].toLong() xor XOR_KEY).toInt().toShort()
                    // Each character is the previous one plus the entry, shifted by func,
                    // truncated to Short, then XORed with offset; for example previous code 65,
                    // entry 2, func 0, offset 0 gives 67.
                    padding.charValue = (padding.previousChar.code + ((stored + func).toShort().toInt() xor offset.toInt())).toChar()
                } else {
                    val stored = (byteTable!![padding.tableIndex--].toLong() xor XOR_KEY).toInt().toByte()
                    padding.charValue = (padding.previousChar.code + ((stored + func).toByte().toInt() xor offset.toInt())).toChar()
                }
                sb.append(padding.charValue)
                padding.previousChar = padding.charValue
                padding.index++
                stateB = (stateA + 113) % 128
            }
        }
        // When count was not positive, sb is still empty and an empty string is stored.
        outBuffers[0] = sb.toString()
    }

    /** Resolves a cached static method and invokes it, unwrapping the cause of any failure. */
    private fun invokeCached(
        key: Int,
        classId: Int,
        classKey: Char,
        classOffset: Int,
        methodName: () -> String,
        parameterTypes: Array<Class<*>?>,
        vararg args: Any?,
    ): Any? {
        // The method is cached under key, so the class lookup and name lambda run only on the
        // first call for that key.
        try {
            val methodCache = ReflectionHelper.methodCache
            var method = methodCache[key]
            if (method == null) {
                val owner = ReflectionHelper.resolveClass(classId, classKey, classOffset) as Class<*>
                method = owner.getMethod(methodName(), *parameterTypes)
                methodCache[key] = method
            }
            // A null receiver means the looked-up method must be static.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps failures in InvocationTargetException; rethrowing the cause
            // surfaces the callee's own exception.
            throw e.cause ?: e
        }
    }

    /** Builds a method name from keyBytes and stores it in outBuffers[0]. */
    private fun decodeName(x: Short, y: Short, offset: Byte, outBuffers: Array<Any?>) {
        // With offset 0 the buffer holds one byte, so the loop stores nameByte and returns on its
        // first pass; for y = 1 that byte is 1*3+102 = 105.
        var nameByte = y * 3 + 102
        var byteIndex = x * 4 + 4
        val k: ByteArray? = keyBytes
        val length = offset * 2 + 1
        val nameBuffer = ByteArray(length)
        val lastIndex = length - 1
        var keyIndex = 0
        if (k == null) {
            // When keyBytes is null the start byte also gains x*4+4, and reading the key then
            // starts one step further.
            nameByte = byteIndex++ + nameByte
        }
        while (true) {
            nameBuffer[keyIndex] = nameByte.toByte()
            if (keyIndex == lastIndex) {
                // Each byte becomes one char with a zero high byte.
                outBuffers[0] = String(CharArray(nameBuffer.size) { (nameBuffer[it].toInt() and 0xFF).toChar() })
                return
            }
            val step = k!![byteIndex]
            keyIndex++
            byteIndex++
            nameByte += step
        }
    }

    private companion object {
        /**
         * Every masked seed and table entry is XORed with this key before use; the low 32 bits are
         * what remain after toInt().
         */
        val XOR_KEY: Long = 0xf0a445a3044a0a79uL.toLong()
        var scanCounterAlt: Int = 1
        var charSeed: Int = -206019427
        var scanCounter: Int = 0
        var shortTable: ShortArray? = null
        var stateA: Int = 0
        /**
         * Starts as an empty, non-null array, so the byte-table branches are taken while
         * shortTable stays null.
         */
        var byteTable: ByteArray? = byteArrayOf()
        var stateB: Int = 1
        var keyOffset: Int = 161
        var indexSeed: Int = -1358241360
        var lengthSeed: Int = 71961148
        var keyBytes: ByteArray? = byteArrayOf()
    }
}
