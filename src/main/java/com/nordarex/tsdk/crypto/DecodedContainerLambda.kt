package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Lambda sans capture qui construit le conteneur décodé.
 */
internal object DecodedContainerLambda : () -> DecodedContainer {
    // Octets servant à reconstruire les noms des méthodes appelées par réflexion
    private var nameTable: ByteArray? = byteArrayOf()

    // Clé du déchiffrement par blocs
    private var keyTable: IntArray? = intArrayOf()

    /**
     * Each call builds a new container; nothing is cached between calls.
     */
    override fun invoke(): DecodedContainer {
        return createContainer()
    }

    /**
     * The unchecked cast is the Set<String> cast of dispatch's untyped result; intern() makes
     * equal decoded strings share one instance.
     */
    @Suppress("UNCHECKED_CAST")
    fun createContainer(): DecodedContainer {
        val first = deobfuscateString(intArrayOf(-1501866417, -1663879733), 4 - (KeyEvent.getMaxKeyCode() shr 16)).intern()
        val second = deobfuscateString(intArrayOf(), 39 - TextUtils.lastIndexOf("", '0')).intern()
        // dispatch receives an empty argument array and three ints, the last being the low 32 bits
        // of the current time; a non-set result throws ClassCastException here, while non-string
        // elements fail only when read.
        val values = ValueDispatcher.dispatch(
            arrayOfNulls<Any>(0),
            -1572179973,
            1572179982,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val spec = ContainerSpec(SpecKind.PRIMARY, 0, 34)
        val mode = ContainerMode.STANDARD
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The length adds the sign of the elapsed CPU time (-1, 0 or 1) to 96.
        val third = deobfuscateString(
            intArrayOf(),
            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 96
        ).intern()
        return DecodedContainer(first, second, values, spec, mode, third)
    }

    /**
     * Déchiffre des blocs de deux entiers (quatre caractères) avec la clé transformée.
     *
     * @param data Blocs chiffrés, deux entiers par bloc.
     * @param lengthInBytes Nombre de caractères à garder dans le résultat.
     */
    private fun deobfuscateString(data: IntArray, lengthInBytes: Int): String {
        // One state object holds the block index and both halves and is handed to the reflected
        // round and advance methods, so they all read and update the same values.
        val listener = CipherState()
        val charBuf = CharArray(4)
        // Two chars per input int: a block of two ints yields four chars.
        val resultChars = CharArray(data.size * 2)

        // Première transformation de la clé : ne sert qu'à en fixer la longueur
        var firstKey = keyTable
        if (firstKey != null) {
            val transformed = IntArray(firstKey.size)
            var index = 0
            while (index < firstKey.size) {
                // Each key word is mapped through a static reflected method taking one int; its
                // handle is looked up under id 2088758631 only when absent, so later words and
                // later calls reuse it.
                val value = try {
                    val args = arrayOf<Any?>(firstKey[index])
                    val cache = ReflectionCache.methods
                    var method = cache[2088758631]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            33 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1194
                        ) as Class<*>
                        method = type.getMethod(decodeBytesWithKey(0, 0, 0), Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflection wraps callee exceptions in InvocationTargetException; rethrowing
                    // the cause surfaces the callee's own exception, and a Throwable without a
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
                transformed[index] = value
                index++
            }
            firstKey = transformed
        }
        // The round loop reads key[0] through key[17], so keyTable needs at least 18 words for any
        // non-empty input.
        val length = firstKey!!.size
        val key = IntArray(length)

        // Seconde transformation de la clé, copiée dans la clé de travail
        var secondKey = keyTable
        if (secondKey != null) {
            val transformed = IntArray(secondKey.size)
            var index = 0
            while (index < secondKey.size) {
                val value = try {
                    val args = arrayOf<Any?>(secondKey[index])
                    val cache = ReflectionCache.methods
                    var method = cache[2088758631]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 35,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1194
                        ) as Class<*>
                        method = type.getMethod(decodeBytesWithKey(0, 0, 0), Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[index] = value
                index++
            }
            secondKey = transformed
        }
        // Copies length words; both transformed arrays come from the same table, so their sizes
        // match.
        System.arraycopy(secondKey, 0, key, 0, length)

        listener.position = 0
        // La position du bloc est avancée par l'appel réflexif en fin de tour
        while (listener.position < data.size) {
            var position = listener.position
            val word = data[position]
            val c0 = (word shr 16).toChar()
            charBuf[0] = c0
            val c1 = word.toChar()
            charBuf[1] = c1
            val c2 = (data[position + 1] shr 16).toChar()
            charBuf[2] = c2
            // Only the local copy advances to reach the second int; listener.position stays on the
            // block start, which the output index below relies on.
            position++
            val c3 = data[position].toChar()
            charBuf[3] = c3
            // c0 and c1 are the high and low 16 bits of the first int, so this sum rebuilds that
            // int exactly; right does the same for the second int.
            listener.left = (c0.code shl 16) + c1.code
            listener.right = (c2.code shl 16) + c3.code
            // transformKeys changes key in place before and after every block, so each block uses
            // the key as the previous block left it.
            CipherState.transformKeys(key)
            // In each round, left is combined with key[round] and mixed by roundFunction. The
            // reflected method turns the mixed value and the state into the new right half, and
            // the old right half becomes left.
            for (round in 0 until 16) {
                listener.left = listener.left xor key[round]
                val mixed = CipherState.roundFunction(listener.left)
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = listener
                    args[2] = listener
                    args[1] = mixed
                    args[0] = listener
                    val cache = ReflectionCache.methods
                    var method = cache[-525720768]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 50,
                            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 9556).toChar(),
                            (Process.myPid() shr 22) + 3031
                        ) as Class<*>
                        // The looked-up name depends on nameTable's size, which is passed as the
                        // third argument.
                        method = type.getMethod(
                            decodeBytesWithKey(0, 0, nameTable!!.size.toByte().toShort()),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(-525720768, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                listener.left = listener.right
                listener.right = result
            }
            // The halves are swapped back after the last round, and key[16] and key[17] are
            // applied to the output halves.
            val tempKey = listener.left
            val tempData = listener.right
            val newRight = tempKey xor key[16]
            listener.right = newRight
            val newLeft = tempData xor key[17]
            listener.left = newLeft
            // ushr brings the high bits down without sign extension; toChar keeps only the low 16
            // bits of each value.
            charBuf[0] = (newLeft ushr 16).toChar()
            charBuf[1] = newLeft.toChar()
            charBuf[2] = (newRight ushr 16).toChar()
            charBuf[3] = newRight.toChar()
            CipherState.transformKeys(key)
            val blockPosition = listener.position
            // The output index is the block's int index times two, so the block starting at int 2
            // writes chars 4 to 7.
            resultChars[blockPosition * 2] = charBuf[0]
            resultChars[blockPosition * 2 + 1] = charBuf[1]
            resultChars[blockPosition * 2 + 2] = charBuf[2]
            resultChars[blockPosition * 2 + 3] = charBuf[3]
            // This reflected call has to move listener.position past the block, since the while
            // loop has no other increment.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = listener
                args[0] = listener
                val cache = ReflectionCache.methods
                var method = cache[-1688645334]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val type = ReflectionCache.loadClass(
                        Color.blue(0) + 52,
                        (TextUtils.indexOf("", "") + 31654).toChar(),
                        2112 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                    ) as Class<*>
                    method = type.getMethod(decodeBytesWithKey(0, 0, 1), Any::class.java, Any::class.java)
                    cache.put(-1688645334, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Decoded chars beyond lengthInBytes are dropped.
        return String(resultChars, 0, lengthInBytes)
    }

    /**
     * Reconstruit un nom de méthode à partir de la table d'octets, un caractère par octet.
     */
    private fun decodeBytesWithKey(first: Byte, second: Short, third: Short): String {
        // Reading starts at index second * 3 + 4. resultSize is 1 - 2 * first, so first = 0 gives
        // one byte and first = -2 gives five.
        var index = second * 3 + 4
        val source = nameTable
        val resultSize = 1 - first * 2
        // The first byte is 121 minus third, and each later byte is the previous one minus the
        // next table byte; for example, with third = 0 and table bytes 3 and 5, the bytes are 121,
        // 118 and 113.
        var value = 121 - third
        val buffer = ByteArray(resultSize)
        var offset: Int
        // With no table, the start value is reduced by the start index and the index moves forward
        // by one.
        if (source == null) {
            var next = index
            next++
            offset = 0
            value = -index + value
            index = next
        } else {
            offset = 0
        }
        while (true) {
            val next = offset + 1
            buffer[offset] = value.toByte()
            // With resultSize 1 this returns right after the first write, before the table is
            // read; every call in this object passes first = 0.
            if (next == resultSize) {
                // ISO_8859_1 maps each byte to the char with the same unsigned value, so the name
                // has exactly resultSize chars.
                return String(buffer, Charsets.ISO_8859_1)
            }
            val current = source!![index]
            index++
            offset = next
            value = -current + value
        }
    }
}
