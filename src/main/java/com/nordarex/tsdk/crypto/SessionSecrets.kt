package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class SessionSecrets(val kernelRequest: KernelRequest?, val credential: Credential?, val terminalSession: TerminalSession2?, private val decoder: SessionDecoder?, private var bytes: ByteArray, keyMaterial: KeyMaterial?, val emvContext: EmvContext?, text: String) : BaseHandler(),
    Wipeable {
    private val modeType: ModeType = ModeType.SESSION

    var keyMaterial: KeyMaterial? = keyMaterial
        private set

    var text: String = text
        private set

    override fun wipe() {
        terminalSession?.release()
        credential?.release()
        kernelRequest?.release()
        decoder?.release()
        ArrayWiper.execute(arrayOf<Any?>(bytes), 1267559380, -1267559380, (System.currentTimeMillis()).toInt())
        keyMaterial = null
        emvContext?.release()
        text = ""
    }

    override fun describe(): String {
        val items = arrayOfNulls<Wipeable>(5)
        val keyMaterial1 = keyMaterial
        items[0] = keyMaterial1?.let { KeyMaterialAdapter.execute(arrayOf<Any?>(it), 1325015029, -1325015029, (System.currentTimeMillis()).toInt()) as Wipeable }
        items[1] = ByteArrayData.of(bytes)
        items[2] = terminalSession
        items[3] = kernelRequest
        items[4] = credential

        val magicInt = -1802018438 - TextUtils.indexOf("", "", 0)
        val extraKey = (Gravity.getAbsoluteGravity(0, 0) + 30662).toChar()
        val result = arrayOfNulls<Any>(1)
        decryptString(magicInt, "", "", "", extraKey, result)
        val name = (result[0] as String).intern()
        return WipeableGroup(items, name).describe()
    }

    override fun type(): ModeType {
        return this.modeType
    }

    fun getBytes(): ByteArray {
        return dispatch(arrayOf(this), 1197703333, -1197703332, (System.identityHashCode(this))) as ByteArray
    }

    fun getDecoder(): SessionDecoder? {
        return dispatch(arrayOf(this), 902158419, -902158419, (System.identityHashCode(this))) as SessionDecoder?
    }

    companion object {
        private const val charKey: Char = '\ubefe'
        private const val longKey: Long = 4397065294487227971L
        private const val intKey: Int = 2000469758

        private var keyData: ByteArray? = byteArrayOf()
        private val keySeed = 61

        // Returns the session's byte data when the arguments evaluate to 1, otherwise its decoder.
        @JvmStatic
        fun dispatch(args: Array<Any?>, opcode: Int, operand: Int, seed: Int): Any? {
            if (opcode * 306 + 610 + operand * 306 + ((opcode or operand).inv() or (opcode or seed).inv()) * 305 + ((opcode or seed.inv()).inv() or operand.inv()) * 305 != 1) {
                val session = args[0] as SessionSecrets
                return session.decoder
            }
            return bytesOf(args)
        }

        private fun bytesOf(args: Array<Any?>): Any {
            val session = args[0] as SessionSecrets
            return session.bytes
        }

        // Decodes a protected string; the per-character steps are looked up by reflection and cached.
        private fun decryptString(magicInt: Int, secretKey: String?, ciphertext: String?, iv: String?, extraKey: Char, out: Array<Any?>) {
            val data = iv?.toCharArray()
            val magic = ciphertext?.toCharArray()
            val secretKeyArray = secretKey?.toCharArray()
            val state = CipherState()

            val keyStart = secretKeyArray!!.copyOf()
            val magicStart = magic!!.copyOf()
            keyStart[0] = (keyStart[0].code xor extraKey.code).toChar()
            magicStart[2] = (magicStart[2].code + magicInt).toChar()

            val decrypted = CharArray(data!!.size)
            state.index = 0
            val mask = 0x92f4e2a0773cbefeuL.toLong()
            while (state.index < data.size) {
                try {
                    val methodCache = ReflectionCache.methodCache
                    var indexMethod = methodCache[353130590]
                    if (indexMethod == null) {
                        val owner = ReflectionCache.loadClass(53 - Color.red(0), TextUtils.indexOf("", "", 0).toChar(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1053) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(zero, (-keyData!![3]).toByte(), zero, name)
                        indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methodCache[353130590] = indexMethod
                    }
                    val magicIndex = (indexMethod as Method).invoke(null, state) as Int

                    var slotMethod = methodCache[-691465544]
                    if (slotMethod == null) {
                        val owner = ReflectionCache.loadClass(52 - Color.green(0), ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 31654).toChar(), 2161 - AndroidCharacter.getMirror('0').code) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(zero, (zero.toInt() or 0x34).toByte(), zero, name)
                        slotMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methodCache[-691465544] = slotMethod
                    }
                    val slot = (slotMethod as Method).invoke(null, state) as Int

                    val mixed = keyStart[state.index % 4].code * 32718
                    val magicChar = magicStart[magicIndex]
                    var mixMethod = methodCache[-661413683]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(AndroidCharacter.getMirror('0').code - 8, ((Process.myPid() shr 22) + 46272).toChar(), TextUtils.indexOf("", "", 0) + 1700) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(zero, zero, zero, name)
                        mixMethod = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[-661413683] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, state, mixed, magicChar.code)

                    val slotMixed = keyStart[slot].code * 32718
                    val slotMagicChar = magicStart[magicIndex]
                    var charMethod = methodCache[902311227]
                    if (charMethod == null) {
                        val owner = ReflectionCache.loadClass(49 - KeyEvent.getDeadChar(0, 0), TextUtils.indexOf("", "", 0, 0).toChar(), View.getDefaultSize(0, 0) + 2982) as Class<*>
                        val zero: Byte = 0
                        val one: Byte = 1
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(zero, one, zero, name)
                        charMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methodCache[902311227] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, slotMixed, slotMagicChar.code) as Char

                    magicStart[slot] = charValue
                    val current = state.value
                    keyStart[slot] = current
                    val index = state.index
                    decrypted[index] = ((current.code xor data[index].code).toLong() xor (longKey xor mask) xor (intKey.toLong() xor mask).toInt().toLong() xor (charKey.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index = index + 1
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }

            out[0] = String(decrypted)
        }

        // Builds a method name from the key data; each byte maps to one Latin-1 character.
        private fun decodeKey(k: Byte, s: Byte, i: Byte, obj: Array<Any?>) {
            var position = i * 2 + 4
            val length = 1 - k * 3
            val data = keyData
            var value = s + 66
            val result = ByteArray(length)
            val last = length - 1
            if (data == null) {
                value = position + -value
                position++
            }
            var index = 0
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    obj[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -data!![position]
                position++
            }
        }
    }
}
