/*
 * Runs a session around the SESSION component taken from the runtime callback, queues incoming
 * tokens with their context value, and filters and evaluates trees of data elements against access
 * policy, support and pending checks. The companion counters stateCounter and stateMirror are
 * shared by every instance and advanced by many members; their parity decides whether several
 * calls return or throw. The companion dispatch maps a selector triple to one of three outcomes: a
 * SessionException, the session's exception handler, or evaluate. process prunes unsupported
 * children first, sends leaf elements through dispatch to evaluate, and recurses into constructed
 * elements.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * aClip and config go straight to SessionBase; context is used only once, in init, to look up the
 * session component.
 */
class PinPadSession3(
    aClip: AClip,
    private val exceptionHandler: ExceptionHandler,
    config: EMVConfig,
    context: RuntimeTerminalCallback
) : SessionBase(aClip, config) {

    /**
     * Serves both as the lookup key for startTx and as the value componentType returns, so the two
     * always agree.
     */
    private val scrollHolder = ComponentType.SESSION
    private val startTx: SessionComponent
    private var dividerFlag: Boolean = false
    private var longClickFlag: Boolean = false
    /**
     * Built with this session in init and serialized by toBytes.
     */
    private var textKeepState: SessionSerializer

    init {
        // The cast throws ClassCastException if the callback returns anything other than a
        // SessionComponent for this key.
        startTx = context.lookup(scrollHolder) as SessionComponent
        textKeepState = SessionSerializer(this)
    }

    override fun componentType(): ComponentType {
        val counter = stateCounter
        // The counter updates do not affect the result. With stateCounter at 0, stateMirror
        // becomes 77 and then 69.
        stateMirror = (counter + 77) % 128
        val type = scrollHolder
        stateMirror = (counter + 69) % 128
        return type
    }

    fun component(): SessionComponent {
        val mirror = stateMirror
        stateCounter = (mirror + 9) % 128
        val component = startTx
        stateCounter = (mirror + 65) % 128
        return component
    }

    /**
     * Returns only when stateCounter + 107 is odd, which means stateCounter is even. For example,
     * 0 gives 107 and the flag is returned with stateMirror set to 63; an odd counter leads to
     * NullPointerException.
     */
    fun getDividerFlag(): Boolean {
        var counter = stateCounter
        val step = counter + 107
        stateMirror = step % 128
        if (step % 2 != 0) {
            val flag = dividerFlag
            counter += 63
            stateMirror = counter % 128
            return flag
        }
        throw NullPointerException()
    }

    fun setDividerFlag(flag: Boolean) {
        val counter = stateCounter
        stateMirror = (counter + 93) % 128
        // The flag is stored before the parity check, so the new value is kept even when the call
        // then throws. The call returns when stateCounter is even, because counter + 17 is then
        // odd.
        dividerFlag = flag
        val step = counter + 17
        stateMirror = step % 128
        if (step % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Both checks must see even values, so the flag is returned only when stateMirror is odd. For
     * example, 1 gives 18 and then 44, and the call returns with stateCounter at 44. An even
     * stateMirror throws before the second check.
     */
    fun getLongClickFlag(): Boolean {
        var mirror = stateMirror
        val step = mirror + 17
        stateCounter = step % 128
        val flag = longClickFlag
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        mirror += 43
        stateCounter = mirror % 128
        if (mirror % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return flag
    }

    fun setLongClickFlag(flag: Boolean) {
        val counter = stateCounter
        stateMirror = (counter + 103) % 128
        // As in setDividerFlag, the value is written first. The call returns when stateCounter is
        // even, because counter + 111 is then odd.
        longClickFlag = flag
        val step = counter + 111
        stateMirror = step % 128
        if (step % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Has no throwing path and always returns the serializer built in init; it only advances the
     * counters.
     */
    fun getTextKeepState(): SessionSerializer {
        val step = stateCounter + 27
        val mirror = step % 128
        stateMirror = mirror
        val state = textKeepState
        stateCounter = (mirror + 113) % 128
        return state
    }

    /**
     * Both branches run the same serializer dispatch, so its side effects happen either way. The
     * bytes are returned only when stateMirror + 39 is even, meaning stateMirror is odd; otherwise
     * NullPointerException follows the call.
     */
    override fun toBytes(): ByteArray {
        val step = stateMirror + 39
        stateCounter = step % 128
        if (step % 2 == 0) {
            val state = textKeepState
            return SessionSerializer.dispatch(arrayOf<Any?>(state), 380390600, -380390600,
                System.identityHashCode(state)) as ByteArray
        }
        val state = textKeepState
        SessionSerializer.dispatch(arrayOf<Any?>(state), 380390600, -380390600,
            System.identityHashCode(state)) as ByteArray
        throw NullPointerException()
    }

    /**
     * The order matters: the SecureConfig is enabled from the component's Boolean result before
     * the second TaskRunner call on the same callback, and the token is queued last.
     */
    override fun handle(token: Token, tokenContext: TokenContext) {
        val callback = GetDetailsFieldColor(this)
        val config = TaskRunner.dispatch(arrayOf<Any?>(callback), 2106415163, -2106415163,
            System.identityHashCode(callback)) as SecureConfig
        val component = startTx
        config.setEnabled(SessionComponent.dispatch(arrayOf<Any?>(component), 1208459539, -1208459532,
            System.identityHashCode(component)) as Boolean)
        TaskRunner.dispatch(arrayOf<Any?>(callback), -7437292, 7437295, System.identityHashCode(callback))
        // The token is paired with the context value as read at this moment, not with the context
        // itself.
        val pending = PendingToken(token, tokenContext.value())
        val queue = tokenQueue()
        TokenQueue.dispatch(arrayOf<Any?>(queue, pending), 1046438066, -1046438066, System.identityHashCode(queue))
        // This check runs after the token is queued, so a NullPointerException here, raised when
        // stateMirror is even, does not undo the enqueue.
        val step = stateMirror + 31
        stateCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Pruning runs before anything else and changes the element's own child list. Leaf elements go
     * to dispatch with this session, the element and the filter, the same call evaluateElement
     * makes.
     */
    override fun process(element: DataElement, filter: ElementFilter?): Boolean {
        val entry = stateMirror + 67
        stateCounter = entry % 128
        try {
            filterSupported(element.children() as ElementList)
            if (!element.descriptor().isConstructed()) {
                return dispatch(arrayOf<Any?>(this, element, filter), -177991945, 177991945,
                    System.identityHashCode(this)) as Boolean
            }
            // Each child is processed recursively and the first false result stops the loop.
            // stateCounter can change inside the recursive calls, so the parity seen on each pass
            // depends on the work done for earlier children.
            if (!element.children().isEmpty()) {
                val iterator = element.children().iterator()
                var flag = false
                while (iterator.hasNext()) {
                    val step = stateCounter + 27
                    stateMirror = step % 128
                    if (step % 2 != 0) {
                        flag = process(iterator.next(), filter)
                        if (!flag) {
                            return flag
                        }
                        continue
                    }
                    process(iterator.next(), filter)
                    throw NullPointerException()
                }
                // Reached only after every child returned true, because any false result returned
                // earlier, so this is true.
                return flag
            }
        } catch (e: Exception) {
            // Any exception from pruning, evaluation or recursion ends here: a message built by
            // decode is interned, passed to ErrorReporter, and the element counts as rejected. A
            // failure inside a recursive call is caught at that level and shows up as false to its
            // parent.
            val base = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 137
            val shift = (ViewConfiguration.getPressedStateDuration() shr 16) + 32
            val length = (ViewConfiguration.getJumpTapTimeout() shr 16) + 39
            val out = arrayOfNulls<Any>(1)
            decode(base, "", true, shift, length, out)
            ErrorReporter.dispatch(arrayOf<Any?>((out[0] as String).intern()), 2130773188, -2130773187,
                System.currentTimeMillis().toInt())
            return false
        }
        // No children to process.
        val step = stateCounter + 41
        // Also reached by constructed elements with no children. The result is true when
        // stateCounter is even; for example, 0 gives 41, which is odd, so the method returns true.
        stateMirror = step % 128
        return step % 2 != 0
    }

    override fun receive(bytes: ByteArray) {
        // The bytes are handed to dispatch together with this session, and whatever dispatch
        // returns is discarded.
        dispatch(arrayOf<Any?>(this, bytes), -906282667, 906282668, System.identityHashCode(this))
    }

    /**
     * The cast succeeds only when dispatch takes its operation-2 branch, which returns
     * exceptionHandler; the evaluate branch returns a Boolean, and operation 1 throws.
     */
    fun getExceptionHandler(): ExceptionHandler =
        dispatch(arrayOf<Any?>(this), -385026901, 385026903, System.identityHashCode(this)) as ExceptionHandler

    // Sets the list's scope and drops the elements this session does not support.
    private fun filterSupported(list: ElementList) {
        // The scope comes from the current ConfigRegistry entry and is set before the list's own
        // dispatch runs.
        val container = ConfigRegistry.current()
        list.setScope(ConfigEntry.dispatch(arrayOf<Any?>(container), -523876338, 523876338,
            System.identityHashCode(container)) as String)
        ElementList.dispatch(arrayOf<Any?>(list), 822052361, -822052358, System.identityHashCode(list))

        // Unsupported items are collected first and removed after the loop, so the list is not
        // changed while it is being iterated.
        val temp = ArrayList<DataElement>()
        for (item in list) {
            val step = stateCounter + 99
            stateMirror = step % 128
            if (!isSupported(item.descriptor().id())) {
                val next = stateCounter + 89
                stateMirror = next % 128
                temp.add(item)
            }
        }
        list.removeAll(temp)
    }

    private fun evaluateElement(element: DataElement, filter: ElementFilter?): Boolean =
        dispatch(arrayOf<Any?>(this, element, filter), -177991945, 177991945, System.identityHashCode(this)) as Boolean

    companion object {
        /**
         * Read by decodeName, and set together with nameSeed by initNameTable when the companion
         * initializes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        init {
            initNameTable()
        }

        /**
         * decodeCounter and decodeMirror are used only by decode, while stateCounter and
         * stateMirror are shared by all sessions. The % 128 updates keep each value in 0..127 as
         * long as the sums stay non-negative.
         */
        private var decodeCounter = 0
        private var decodeMirror = 1
        private var stateCounter = 0
        private var stateMirror = 1
        /**
         * Passed as the second argument to the per-character method that decode invokes through
         * reflection.
         */
        private var decodeKey = -952213023

        // Picks the operation from the selector arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, salt: Int): Any? {
            val notOffset = offset.inv()
            val notSalt = salt.inv()
            val operation = selector * -830 + offset * 832 +
                ((notOffset or notSalt).inv() or (selector or offset or salt).inv()) * -831 +
                (notOffset or selector or salt).inv() * -1662 +
                ((selector or salt).inv() or (selector.inv() or notSalt).inv() or (offset or salt).inv()) * 831
            if (operation == 1) {
                throw SessionException(46)
            }
            val result: Any?
            if (operation != 2) {
                result = evaluate(args)
            } else {
                val session = args[0] as PinPadSession3
                val mirror = stateMirror
                stateCounter = (mirror + 27) % 128
                result = session.exceptionHandler
                stateCounter = (mirror + 105) % 128
            }
            return result
        }

        /**
         * On the odd-entry path, both checks run and then ArithmeticException is thrown.
         * Otherwise, first holds the AccessPolicy verdict and second holds isSupported for the
         * element's id.
         */
        private fun evaluate(args: Array<Any?>): Any? {
            val session = args[0] as PinPadSession3
            val options = args[1] as DataElement
            val callback = args[2] as ElementFilter?
            val entry = stateMirror + 73
            stateCounter = entry % 128
            if (entry % 2 != 0) {
                AccessPolicy.dispatch(arrayOf<Any?>(AccessPolicy.instance, session,
                    options.descriptor().id(), SessionScope.current), -992675120, 992675129,
                    System.currentTimeMillis().toInt()) as Boolean
                session.isSupported(options.descriptor().id())
                throw ArithmeticException("/ by zero")
            }
            val first = AccessPolicy.dispatch(arrayOf<Any?>(AccessPolicy.instance, session,
                options.descriptor().id(), SessionScope.current), -992675120, 992675129,
                System.currentTimeMillis().toInt()) as Boolean
            val second = session.isSupported(options.descriptor().id())

            if (second) {
                // A supported element of kind RESTRICTED is rejected outright when the policy
                // denies it.
                if (options.descriptor().kind() == ElementKind.RESTRICTED && !first) {
                    return false
                }
            }

            if (!second) {
                // An unsupported element that is not pending is not accepted here, but it still
                // reaches the final check and can return true.
                if (session.isPending(options.descriptor().id())) {
                    val step = stateCounter + 29
                    stateMirror = step % 128
                    if (step % 2 == 0) {
                        session.isAllowed(options.descriptor().id())
                        throw NullPointerException()
                    }
                    // A pending element is accepted only if isAllowed and the policy both agree.
                    if (!session.isAllowed(options.descriptor().id()) || !first) {
                        return false
                    }
                    val next = stateMirror + 101
                    stateCounter = next % 128
                    if (next % 2 != 0) {
                        session.accept(options)
                        throw NullPointerException()
                    }
                    session.accept(options)
                }
            } else {
                val step = stateCounter + 77
                stateMirror = step % 128
                val valid = options.isValid()
                // With no filter, this check passes automatically; otherwise AccessPolicy decides
                // for this id and filter.
                val phase = if (callback != null) {
                    val policy = AccessPolicy.instance
                    AccessPolicy.dispatch(arrayOf<Any?>(policy, options.descriptor().id(), callback),
                        -1598868287, 1598868293, System.identityHashCode(policy)) as Boolean
                } else {
                    true
                }
                // For example, a supported element with policy true, isValid true and a null
                // filter passes this check and is accepted before the final check.
                if (!first || !valid || !phase) {
                    return false
                }
                session.accept(options)
                val next = stateCounter + 63
                stateMirror = next % 128
            }

            // If the element's id equals the current ConfigEntry string, the element also needs
            // its completion task to report complete. A null current value matches only a null id.
            val id = options.descriptor().id()
            val container = ConfigRegistry.dispatch(arrayOf<Any?>(), 2009038401, -2009038234,
                System.currentTimeMillis().toInt()) as ConfigEntry
            val current = ConfigEntry.dispatch(arrayOf<Any?>(container), -523876338, 523876338,
                System.identityHashCode(container)) as String?
            if (id == current && !isTaskComplete(options)) {
                return false
            }
            return true
        }

        /**
         * Runs a SessionCompleteAction for the element through TaskRunner and reads isComplete
         * from the returned handle. The result is returned only when stateMirror is even;
         * otherwise ArithmeticException is thrown.
         */
        private fun isTaskComplete(element: DataElement): Boolean {
            val task = SessionCompleteAction(element)
            val complete = (TaskRunner.dispatch(arrayOf<Any?>(task), 2106415163, -2106415163,
                System.identityHashCode(task)) as TaskHandle).isComplete()
            val step = stateMirror + 33
            stateCounter = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return complete
        }

        // Builds a string of the given length from the source characters into out[0].
        private fun decode(base: Int, text: String?, reverse: Boolean, shift: Int, length: Int, out: Array<Any?>) {
            val entry = decodeCounter + 87
            decodeMirror = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val source: CharArray?
            if (text != null) {
                source = text.toCharArray()
                val step = decodeMirror + 113
                decodeCounter = step % 128
            } else {
                source = null
            }
            val state = CipherState()
            var result = CharArray(length)
            state.index = 0
            // Nothing here increments state.index; the loop depends on the reflected call made
            // with state as both arguments to advance it, in this loop and in the reverse loop.
            while (true) {
                val index = state.index
                if (index >= length) {
                    // Rotates the result left by state.offset characters. For example, abcde with
                    // shift 2 becomes cdeab, because the first two characters move to the end.
                    if (shift > 0) {
                        state.offset = shift
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        System.arraycopy(copy, 0, result, length - state.offset, state.offset)
                        System.arraycopy(copy, state.offset, result, 0, length - state.offset)
                    }
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.index = 0
                        while (state.index < length) {
                            val position = state.index
                            reversed[position] = result[length - position - 1]
                            try {
                                val methods = ReflectionCache.methods
                                var method = methods[1146700402]
                                if (method == null) {
                                    val size = 40 - View.resolveSize(0, 0)
                                    val maxVolume = AudioTrack.getMaxVolume()
                                    val type = ReflectionCache.loadClass(size,
                                        (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                        View.combineMeasuredStates(0, 0) + 475) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, name)
                                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    methods[1146700402] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // The reflected call wraps failures, so the cause is rethrown if
                                // there is one, letting callers see the original exception.
                                throw e.cause ?: e
                            }
                        }
                        result = reversed
                    }
                    out[0] = String(result)
                    return
                }
                val step = decodeCounter + 1
                decodeMirror = step % 128
                state.current = source!![index]
                val mixed = (base + state.current.code).toChar()
                result[index] = mixed
                val methods = ReflectionCache.methods
                val charValue: Char
                try {
                    var method = methods[-1852852329]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(Color.green(0) + 44,
                            (TextUtils.getCapsMode("", 0, 0) + 46746).toChar(),
                            MotionEvent.axisFromString("") + 726) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                        methods[-1852852329] = method
                    }
                    charValue = (method as Method).invoke(null, mixed.code, decodeKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = charValue
                try {
                    var method = methods[1146700402]
                    if (method == null) {
                        val size = 40 - View.getDefaultSize(0, 0)
                        val marker = TextUtils.indexOf("", "", 0, 0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(size, marker,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 474) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a short name from the byte table into out[0].
        private fun decodeName(base: Short, start: Byte, size: Byte, out: Array<Any?>) {
            var value = 109 - base
            val count = 1 - size * 2
            val table = nameBytes
            var position = 3 - start * 2
            val bytes = ByteArray(count)
            val last = count - 1
            if (table == null) {
                value += position
            }
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += table!![position]
            }
        }

        /**
         * Runs from the companion init block, which sits before the counter initializers, so it
         * touches only nameBytes and nameSeed.
         */
        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 202
        }
    }
}
