package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import kotlin.math.sign

internal object StringDecryptor : () -> ComponentDescriptor {

    private var keyInt:Int=0; private var keyLong:Long=0L; private var keyChar:Char=0.toChar(); private var keyBytes:ByteArray?=null
    private var tableMarker:Int=0
    private var cipherStep:Int=0; private var cipherPhase:Int=0; private var flowStep:Int=0; private var flowPhase:Int=0
    private val mask:Long = 0x92F4E2A0773CBEFEuL.toLong()
    private fun setKeys() { keyLong=8719514445550023513L; keyInt=2000469758; keyChar=0xBEFE.toChar() }
    private fun initTable() { keyBytes=byteArrayOf(); tableMarker=157 }
    init {
        initTable()
        cipherStep = 0
        cipherPhase = 1
        flowStep = 0
        flowPhase = 1
        setKeys()
        val step = flowPhase + 111
        flowStep = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    private fun decryptString(nt:Int,ps:String,ent:String,key:String,seed:Char,output:Array<Any?>){
        val entry = cipherPhase + 17
        cipherStep = entry % 128
        if (entry % 2 == 0) {
            val cache=key.toCharArray()
            val cacheStep = cipherStep + 107
            cipherPhase = cacheStep % 128
            val length=ent.toCharArray()
            val lastIndexStep = cipherPhase + 35
            cipherStep = lastIndexStep % 128
            val lastIndex=ps.toCharArray()
            val state = CipherState()
            val leftKey = CharArray(lastIndex.size)
            val rightKey = CharArray(length.size)
            System.arraycopy(lastIndex, 0, leftKey, 0, lastIndex.size)
            System.arraycopy(length, 0, rightKey, 0, length.size)
            leftKey[0]=(leftKey[0].code xor seed.code).toChar()
            rightKey[2]=(rightKey[2].code+nt).toChar()
            val outputString = CharArray(cache.size)
            state.index = 0
            while (state.index < cache.size) {
                val loopStep = cipherStep + 115
                cipherPhase = loopStep % 128
                // Helper methods are resolved by reflection once and cached by id.
                val methods: MutableMap<Int, Any>
                val first: Int
                val second: Int
                try {
                    methods = ReflectionCache.methods
                    var firstMethod = methods[353130590]
                    if (firstMethod == null) {
                        val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 53
                        val classKey = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(classId, classKey, 1054 - nanos.sign) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, name)
                        firstMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[353130590] = firstMethod
                    }
                    first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod = methods[-691465544]
                    if (secondMethod == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 52,
                            (31654 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            2113 - TextUtils.getOffsetBefore("", 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 1, name)
                        secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[-691465544] = secondMethod
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val firstMix = leftKey[state.index % 4].code * 32718
                val firstChar = rightKey[first]
                try {
                    var mixMethod = methods[-661413683]
                    if (mixMethod == null) {
                        val classId = 39 - KeyEvent.getModifierMetaStateMask().toByte()
                        val classKey = (46272 - Color.green(0)).toChar()
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(classId, classKey, timeout.sign + 1699) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0x35, name)
                        mixMethod = owner.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        methods[-661413683] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, state, firstMix, firstChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondMix = leftKey[second].code * 32718
                val secondChar = rightKey[first]
                val mixed = try {
                    var combineMethod = methods[902311227]
                    if (combineMethod == null) {
                        val owner = ReflectionCache.loadClass(TextUtils.indexOf("", "") + 49,
                            (android.os.Process.myTid() shr 22).toChar(),
                            2982 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0x34, name)
                        combineMethod = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        methods[902311227] = combineMethod
                    }
                    (combineMethod as Method).invoke(null, secondMix, secondChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                rightKey[second] = mixed
                val current = state.value
                leftKey[second] = current
                val position = state.index
                outputString[position] = (current.code.toLong() xor cache[position].code.toLong() xor (keyLong xor mask)
                        xor (keyInt.toLong() xor mask).toInt().toLong()
                        xor (keyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
                val endStep = cipherStep + 63
                cipherPhase = endStep % 128
            }
            output[0] = outputString.concatToString()
            return
        }
        throw NullPointerException()
    }

    override fun invoke(): ComponentDescriptor {
        val entry = flowPhase + 121
        flowStep = entry % 128
        val container = buildContainer()
        val exit = flowStep + 109
        flowPhase = exit % 128
        if (exit % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    fun buildContainer(): ComponentDescriptor {
        val idOutput = arrayOfNulls<Any>(1)
        decryptString(View.getDefaultSize(0, 0), "", "", "",
            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2624).toChar(), idOutput)
        val decodedId = (idOutput[0] as String).intern()
        val nameOutput = arrayOfNulls<Any>(1)
        decryptString(-1 - MotionEvent.axisFromString(""), "", "", "",
            (53334 - AndroidCharacter.getMirror('0').code).toChar(), nameOutput)
        val decodedName = (nameOutput[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val entries = SetRegistry.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencies = Dependencies(DependencyType.DEFAULT, 6)
        val category = ComponentCategory.DEFAULT
        val labelOutput = arrayOfNulls<Any>(1)
        decryptString(-144416978 - KeyEvent.normalizeMetaState(0), "", "", "",
            (ExpandableListView.getPackedPositionGroup(0L) + 21547).toChar(), labelOutput)
        val decodedLabel = (labelOutput[0] as String).intern()
        val container = ComponentDescriptor(decodedId, decodedName, entries, dependencies, category, decodedLabel)
        val exit = flowStep + 85
        flowPhase = exit % 128
        if (exit % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // Builds a method name from the byte table.
    private fun decodeString(originalrPos:Short,seed:Short,Pos:Byte,output:Array<Any?>){
        var index = 4 - seed * 3
        val table = keyBytes
        var value = 119 - Pos
        val count = 1 - originalrPos * 3
        val data = ByteArray(count)
        var written: Int
        if (table == null) {
            val start = index
            written = 0
            index++
            value = count + start
        } else {
            written = 0
        }
        while (true) {
            data[written] = value.toByte()
            if (++written == count) {
                output[0] = String(data, StandardCharsets.ISO_8859_1)
                return
            }
            val step = table!![index]
            index++
            value += step
        }
    }
}
