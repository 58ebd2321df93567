/*
 * Parses a serialized byte array into a tree of Node objects and returns the entries at a fixed
 * path whose child nodes pass a rule check. The constructor parses once and keeps the root, and
 * filterNames then walks it. The tag names it compares against come from Binding and Container
 * dispatch calls at each use, not from constants. On any failure, filterNames builds a message
 * with decodeString, which relies on cached reflective helpers and on decodeName for the method
 * names, passes it to Shell, and throws.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class NodeFilter(
    bytes: ByteArray
) {
    /**
     * Stays null if parsing yields no root; then the root name check in filterNames fails and the
     * call ends in DecodeException(10).
     */
    private var node: Node? = null
    
    init {
        // Runs during construction, so a parse failure surfaces from the constructor rather than
        // from filterNames.
        attach(bytes)
    }
    
    /**
     * 解析序列化字节数据并保存根节点
     */
    private fun attach(bytes: ByteArray) {
        this.node = Node.Registry.attach(bytes).first
    }
    
    /**
     * 筛选名称匹配且其余子节点全部通过校验的节点
     *
     * @param exclude 校验时跳过的子节点名称
     */
    fun filterNames(exclude: List<String>): NodeList {
        try {
            // The root tag name must equal the dispatched string; a mismatch throws code 9, but
            // the catch below replaces it, so callers only ever see code 10.
            if (node?.tag()?.name() != (run {
                    val container = Binding.dispatch(arrayOf<Any>(), 619510704, -619510353,
                        System.currentTimeMillis().toInt()) as Container
                    Container.dispatch(arrayOf<Any>(container), -523876338, 523876338,
                        System.identityHashCode(container)) as String
                })) {
                throw DecodeException(9)
            }
            
            // Descends two named levels; if either child is missing the safe calls make list null
            // rather than throwing.
            val list = node?.child(run {
                val container = Binding.dispatch(arrayOf<Any>(), 195508491, -195508372,
                    System.currentTimeMillis().toInt()) as Container
                Container.dispatch(arrayOf<Any>(container), -523876338, 523876338,
                    System.identityHashCode(container)) as String
            })?.child(run {
                val container = Binding.dispatch(arrayOf<Any>(), -1866122741, 1866123013,
                    System.currentTimeMillis().toInt()) as Container
                Container.dispatch(arrayOf<Any>(container), -523876338, 523876338,
                    System.identityHashCode(container)) as String
            })?.children()?.filter { entry ->
                entry.tag().name() == (run {
                    // An entry is kept only if its tag name matches and every child not named in
                    // exclude passes Node.dispatch with NodeRule.DEFAULT and no options; all() is
                    // true on an empty sequence, so an entry whose children are all excluded is
                    // kept.
                    val container = Binding.dispatch(arrayOf<Any>(), -1309982332, 1309982440,
                        System.currentTimeMillis().toInt()) as Container
                    Container.dispatch(arrayOf<Any>(container), -523876338, 523876338,
                        System.identityHashCode(container)) as String
                }) && entry.children()
                    .filter { child -> child.tag().name() !in exclude }
                    .all { child ->
                        Node.dispatch(arrayOf<Any>(child, NodeRule.DEFAULT, arrayOf<NodeOption>()),
                            -1103869517, 1103869517, System.identityHashCode(child)) as Boolean
                    }
            }
            
            val result = NodeList()
            // A missing path therefore returns an empty NodeList, not null.
            if (list != null) {
                result.addAll(list)
            }
            return result
        } catch (e: Exception) {
            val decoded = arrayOfNulls<Any>(1)
            // Any exception in the try block, including the name check's own, lands here; the
            // decoded message goes to Shell before code 10 is thrown.
            decodeString(
                21 - (ViewConfiguration.getLongPressTimeout() shr 16),
                276 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                false,
                "",
                ((Process.getThreadPriority(0) + 20) shr 6) + 28,
                decoded
            )
            Shell.dispatch(arrayOf<Any>((decoded[0] as String).intern()), 2130773188, -2130773187,
                System.currentTimeMillis().toInt())
            throw DecodeException(10)
        }
    }
    
    companion object {
        /**
         * Byte table read by decodeName; each step subtracts one of its bytes.
         */
        private var encodedString: ByteArray? = byteArrayOf()
        /**
         * Only its low three bits are used, to derive the first two decodeName arguments.
         */
        private var staticSwap: Int = 193
        
        /**
         * Passed as the second int to the reflected per-character transform.
         */
        private var decodeKey = -952213128
        
        /**
         * 解码字符串：逐字符加偏移并经反射变换，再按需循环移位、反转
         */
        private fun decodeString(shift: Int, offset: Int, reverse: Boolean, poolId: String, length: Int, target: Array<Any?>) {
            // Builds a string of length chars: each char is offset plus the source char code,
            // passed through a reflected transform, then the whole array is optionally rotated
            // left by shift and reversed; the result is written to target[0].
            val encodedStr = poolId.toCharArray()
            val state = DecoderState()
            var decodedChars = CharArray(length)
            state.index = 0
            // Nothing in this loop increments state.index; termination depends on the reflected
            // advance call moving it forward.
            while (state.index < length) {
                val i = state.index
                state.current = encodedStr[i]
                decodedChars[i] = (offset + state.current.code).toChar()
                val methods = ReflectionCache.methods
                try {
                    // Reflected methods are looked up once and cached in ReflectionCache.methods
                    // under a fixed int key, so later characters skip the class load and
                    // decodeName.
                    var transform = methods[-1852852329]
                    if (transform == null) {
                        val cls = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 44,
                            (46746 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            KeyEvent.normalizeMetaState(0) + 725
                        ) as Class<*>
                        val b = (staticSwap and 7).toByte()
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1, (b1 - 1).toByte().toInt(), name)
                        transform = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        methods[-1852852329] = transform
                    }
                    decodedChars[i] = (transform as Method).invoke(null, decodedChars[i].code, decodeKey) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps thrown exceptions, so the cause is rethrown to give
                    // callers the original exception.
                    throw e.cause ?: e
                }
                try {
                    var advance = methods[1146700402]
                    if (advance == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            40 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            KeyEvent.keyCodeFromString("").toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, -1, name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        // The same cache key is used in the reverse loop below, so whichever
                        // lookup runs first supplies the method for both.
                        methods[1146700402] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Left rotation by shift, e.g. length 5, shift 2: "abcde" becomes "cdeab"; a shift
            // larger than length makes arraycopy throw.
            if (shift > 0) {
                state.shift = shift
                val temp = CharArray(length)
                System.arraycopy(decodedChars, 0, temp, 0, length)
                System.arraycopy(temp, 0, decodedChars, length - state.shift, state.shift)
                System.arraycopy(temp, state.shift, decodedChars, 0, length - state.shift)
            }
            // Mirrors the array, e.g. "cdeab" becomes "baedc"; index again advances only through
            // the reflected call.
            if (reverse) {
                val reordered = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reordered[state.index] = decodedChars[length - state.index - 1]
                    try {
                        val methods = ReflectionCache.methods
                        var advance = methods[1146700402]
                        if (advance == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = ReflectionCache.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 39,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, -1, name)
                            advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                decodedChars = reordered
            }
            target[0] = String(decodedChars)
        }
        
        // 由内置字节表解出方法名
        private fun decodeName(
            activationTrigger: Short,
            keys: Byte,
            initialState: Int,
            target: Any
        ) {
            // Writes buffer.size bytes: the first is the starting accumulator, and each later one
            // subtracts the next table byte from the previous value.
            val bytes = encodedString
            var index = initialState + 4
            // Size is 1 - 4*keys, so keys 0 gives a single byte and the loop breaks before reading
            // the table.
            val buffer = ByteArray(1 - keys * 4)
            val len = buffer.size - 1
            // A null table replaces the start value with len - index.
            var accumulator = 109 - activationTrigger
            if (bytes == null) {
                accumulator = len - index
            }
            
            var idx = 0
            while (true) {
                buffer[idx] = accumulator.toByte()
                
                if (idx == len) break
                index++
                idx++
                accumulator -= bytes!![index]
            }
            
            (target as Array<Any?>)[0] = String(buffer, 0, buffer.size, Charsets.ISO_8859_1)
        }
    }
}
