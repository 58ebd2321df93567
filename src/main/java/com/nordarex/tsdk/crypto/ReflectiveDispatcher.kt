/*
 * Builds SessionResult requests for a record and configurator by combining an AppearanceSpec, a
 * TerminalContext from KernelBridge.buildTerminalContext and options from
 * KernelBridge.buildOptions, then passing them all to KernelBridge.buildResult. The public
 * builders differ in which terminal, visibility, layout, mode and qualifier they pick, and several
 * of these values come from static dispatch calls keyed by integer pairs. The raw-payload and
 * UI-message requests go through the companion dispatch, which chooses a branch from its first two
 * integers. describe extends the superclass text with strings produced at runtime by decode.
 * decode resolves helper methods reflectively and caches them in ReflectionCache.methods.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Serves as both the KernelBridge subclass and the KernelConfigurator, and it is passed as `this`
 * into every buildResult call, so each result refers back to this instance.
 */
class ReflectiveDispatcher : KernelBridge(), KernelConfigurator {

    override fun request(
        container: Container,
        configurator: Configurator
    ): SessionResult {
        // The cast to RecordHolder is unchecked, so any other Container throws ClassCastException
        // before a request is built.
        val record = container as RecordHolder
        return createStandardRequest(record, configurator)
    }

    /**
     * The terminal argument feeds only the context, while the appearance keeps KernelBridge's
     * default terminal; highlight goes into the options, and the rotation is derived from the
     * record.
     */
    fun createCustomRequest(
        record: RecordHolder,
        configurator: Configurator,
        terminal: Terminal,
        mode: RequestMode,
        fontSize: FontSizeSpec,
        highlight: HighlightSpec
    ): SessionResult {
        val appearance = AppearanceSpec(
            KernelBridge.defaultTerminal(),
            KernelBridge.defaultTextSizeMode(),
            KernelBridge.defaultLayoutMode(),
            KernelBridge.defaultCheckState(),
            KernelBridge.defaultPayload()
        )

        val context = KernelBridge.buildTerminalContext(
            record, terminal, Visibility.hidden,
            KernelBridge.dispatch(arrayOf(), 351232332, -351232324, System.currentTimeMillis().toInt()) as ByteArray
        )

        // Unlike the other builders, these options pass false as the fourth argument and carry
        // highlight where the others pass null.
        val options = KernelBridge.buildOptions(
            mode,
            KernelBridge.dispatch(arrayOf(), 1988894167, -1988894155, System.currentTimeMillis().toInt()) as ValueQualifier,
            true, false, null, highlight
        )

        // This is the only builder here that hands buildResult a non-null Rotation, taken from
        // RotationFactory.dispatch on the record.
        return KernelBridge.buildResult(
            this,
            record,
            configurator,
            RotationFactory.dispatch(arrayOf(record), 881800968, -881800966, System.currentTimeMillis().toInt()) as Rotation,
            options,
            context,
            appearance
        )
    }

    /**
     * Passes the same arguments to buildRequest as createVisibilityRequest: the standard terminal
     * and mode plus the caller's visibility and layout.
     */
    fun createLayoutRequest(
        record: RecordHolder,
        configurator: Configurator,
        visibility: Visibility,
        layout: LayoutMode
    ): SessionResult {
        return buildRequest(Terminal.standard, RequestMode.standard, record, configurator, visibility, layout)
    }

    fun createVisibilityRequest(
        record: RecordHolder,
        configurator: Configurator,
        visibility: Visibility,
        layout: LayoutMode
    ): SessionResult {
        return buildRequest(Terminal.standard, RequestMode.standard, record, configurator, visibility, layout)
    }

    /**
     * Shared path for the layout and visibility builders: the terminal feeds both the appearance
     * and the context, no rotation is supplied, and the options carry only the mode, a dispatched
     * qualifier and the true flag.
     */
    private fun buildRequest(
        terminal: Terminal,
        mode: RequestMode,
        record: RecordHolder,
        configurator: Configurator,
        visibility: Visibility,
        layout: LayoutMode
    ): SessionResult {
        val appearance = AppearanceSpec(
            terminal,
            KernelBridge.defaultTextSizeMode(),
            layout,
            KernelBridge.defaultCheckState(),
            KernelBridge.defaultPayload()
        )

        val context = KernelBridge.buildTerminalContext(
            record, terminal, visibility,
            KernelBridge.dispatch(arrayOf(), 351232332, -351232324, System.currentTimeMillis().toInt()) as ByteArray
        )

        return KernelBridge.buildResult(
            this,
            record,
            configurator,
            null,
            KernelBridge.buildOptions(
                mode,
                KernelBridge.dispatch(arrayOf(), 1988894167, -1988894155, System.currentTimeMillis().toInt()) as ValueQualifier,
                true, null, null, null
            ),
            context,
            appearance
        )
    }

    /**
     * The appearance fixes Terminal.standard and TextSizeMode.standard, while the context uses the
     * terminal returned by Terminal.dispatch with masked visibility.
     */
    fun createStandardRequest(
        record: RecordHolder,
        configurator: Configurator
    ): SessionResult {
        val appearance = AppearanceSpec(
            Terminal.standard,
            TextSizeMode.standard,
            KernelBridge.defaultLayoutMode(),
            KernelBridge.defaultCheckState(),
            KernelBridge.defaultPayload()
        )

        val context = KernelBridge.buildTerminalContext(
            record,
            Terminal.dispatch(arrayOf(), 1768902838, -1768902837, System.currentTimeMillis().toInt()) as Terminal,
            Visibility.masked,
            KernelBridge.dispatch(arrayOf(), 351232332, -351232324, System.currentTimeMillis().toInt()) as ByteArray
        )

        return KernelBridge.buildResult(
            this,
            record,
            configurator,
            null,
            KernelBridge.buildOptions(
                RequestMode.standard,
                KernelBridge.dispatch(arrayOf(), 1988894167, -1988894155, System.currentTimeMillis().toInt()) as ValueQualifier,
                true, null, null, null
            ),
            context,
            appearance
        )
    }

    /**
     * Posts rather than builds, so nothing is returned; the payload is three zero bytes, with
     * hidden visibility and null as the last argument.
     */
    fun sendUpdate(
        record: RecordHolder,
        configurator: Configurator
    ) {
        KernelBridge.postUpdate(
            record,
            configurator,
            Terminal.updateNotice,
            Visibility.hidden,
            ByteArray(3),
            null
        )
    }

    /**
     * Builds with no TerminalContext and marks the appearance with CheckState.uiMessage and the
     * extended qualifier; this method is private and is reached through dispatchUiMessage.
     */
    private fun createUiMessageRequest(
        record: RecordHolder,
        configurator: Configurator
    ): SessionResult {
        val appearance = AppearanceSpec(
            Terminal.uiMessage,
            KernelBridge.defaultTextSizeMode(),
            KernelBridge.defaultLayoutMode(),
            CheckState.uiMessage,
            KernelBridge.defaultPayload()
        )

        return KernelBridge.buildResult(
            this,
            record,
            configurator,
            null,
            KernelBridge.buildOptions(RequestMode.standard, ValueQualifier.extended, true, null, null, null),
            null,
            appearance
        )
    }

    /**
     * This is the only builder whose text size comes from the caller, through
     * feedback.textSizeMode(); it shows the context and uses RequestMode.feedback with the primary
     * qualifier.
     */
    fun createFeedbackRequest(
        record: RecordHolder,
        configurator: Configurator,
        feedback: Feedback
    ): SessionResult {
        val appearance = AppearanceSpec(
            Terminal.uiMessage,
            feedback.textSizeMode(),
            KernelBridge.defaultLayoutMode(),
            KernelBridge.defaultCheckState(),
            KernelBridge.defaultPayload()
        )

        val context = KernelBridge.buildTerminalContext(
            record,
            Terminal.dispatch(arrayOf(), 1768902838, -1768902837, System.currentTimeMillis().toInt()) as Terminal,
            Visibility.shown,
            KernelBridge.dispatch(arrayOf(), 351232332, -351232324, System.currentTimeMillis().toInt()) as ByteArray
        )

        return KernelBridge.buildResult(
            this,
            record,
            configurator,
            null,
            KernelBridge.buildOptions(RequestMode.feedback, ValueQualifier.primary, true, null, null, null),
            context,
            appearance
        )
    }

    override fun describe(
        container: Container,
        options: RequestOptions?,
        appearance: AppearanceSpec?,
        context: TerminalContext?,
        rotation: Rotation?
    ): String {
        val fields = listOf(
            FieldKeys.dispatch(arrayOf(), 330540592, -330540444, System.currentTimeMillis().toInt()) as FieldKey,
            FieldKeys.dispatch(arrayOf(), -848112345, 848112561, System.currentTimeMillis().toInt()) as FieldKey
        )
        // Only keys for which container.findRotation returns non-null add a pair, so the joined
        // text can be empty.
        val pairs = fields.mapNotNull { field ->
            container.findRotation(field)?.let { Rotation.toPair(it) }
        }

        // decode reports its result through a one-element array, and the cast below throws if
        // decode leaves the slot null.
        val separator = arrayOfNulls<Any>(1)
        decode(
            -MotionEvent.axisFromString(""),
            45 - Color.alpha(0),
            true,
            "",
            -TextUtils.indexOf("", '0'),
            separator
        )
        // Interning lets repeated describe calls share one instance of the separator string.
        val joined = pairs.joinToString((separator[0] as String).intern())

        // The output order is the superclass description, then the suffix, then the joined pairs.
        val builder = StringBuilder().append(super.describe(container, options, appearance, context, rotation))
        // These arguments for decode are computed from platform calls at runtime; decode needs the
        // rotation to be no larger than the length.
        val suffixRotation = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 17
        val suffixOffset = 124 - ExpandableListView.getPackedPositionGroup(0L)
        val suffixLength = 22 - SystemClock.elapsedRealtimeNanos().sign
        val suffix = arrayOfNulls<Any>(1)
        decode(suffixRotation, suffixOffset, false, "", suffixLength, suffix)
        return builder.append((suffix[0] as String).intern()).append(joined).toString()
    }

    /**
     * The pair -528427095 and 528427095 sums to 0, so the companion dispatch takes the UI message
     * branch; the identity hash passed as the third value does not change the branch.
     */
    override fun requestUiMessage(
        container: Container,
        configurator: Configurator
    ): SessionResult {
        return dispatch(
            arrayOf(this, container, configurator),
            -528427095,
            528427095,
            System.identityHashCode(this)
        ) as SessionResult
    }

    /**
     * This pair sums to 1 and selects the raw payload branch, which reads all four array entries
     * in exactly this order.
     */
    fun createRawRequest(
        record: RecordHolder,
        configurator: Configurator,
        payload: ByteArray
    ): SessionResult {
        return dispatch(
            arrayOf(this, record, configurator, payload),
            -638506891,
            638506892,
            System.identityHashCode(this)
        ) as SessionResult
    }

    companion object {
        /**
         * decodeName reads this difference table only when it must produce more than one byte.
         */
        private val NAME_BYTES: ByteArray? = byteArrayOf()
        /**
         * Only the bits kept by masking with 5 are used, in the first method lookup inside decode.
         */
        private const val NAME_SEED = 115
        /**
         * Passed as the second int argument to the first reflected per-character method.
         */
        private const val CIPHER_KEY = -952213015

        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // These bitwise complements feed the selector expression below, and mixed is used in
            // two of its terms.
            val notFirst = first.inv()
            val notThird = third.inv()
            val notSecond = second.inv()
            val mixed = (first or notSecond or third).inv()
            val result: Any?
            // The selector evaluates to first + second: 1 builds the raw payload request,
            // any other value the UI message request.
            if (first * 714 + second * -712 +
                ((notFirst or second).inv() or (notFirst or notThird).inv() or mixed) * -713 +
                mixed * 1426 + (notSecond or notThird).inv() * 713 != 1
            ) {
                result = dispatchUiMessage(args)
            } else {
                // The raw branch expects args in the order dispatcher, record, configurator,
                // payload; entries of the wrong type throw ClassCastException.
                val dispatcher = args[0] as ReflectiveDispatcher
                val record = args[1] as RecordHolder
                val configurator = args[2] as Configurator
                val payload = args[3] as ByteArray
                val terminal = Terminal.rawData
                // The caller's payload travels in the appearance, with the rawData terminal and
                // layout, and the context is shown.
                val appearance = AppearanceSpec(
                    terminal,
                    KernelBridge.defaultTextSizeMode(),
                    LayoutMode.rawData,
                    KernelBridge.defaultCheckState(),
                    payload
                )
                val context = KernelBridge.buildTerminalContext(
                    record, terminal, Visibility.shown,
                    KernelBridge.dispatch(arrayOf(), 351232332, -351232324, System.currentTimeMillis().toInt()) as ByteArray
                )
                result = KernelBridge.buildResult(
                    dispatcher,
                    record,
                    configurator,
                    null,
                    KernelBridge.buildOptions(RequestMode.standard, ValueQualifier.primary, true, null, null, null),
                    context,
                    appearance
                )
            }
            return result
        }

        /**
         * Expects args in the order dispatcher, container, configurator, and the container must
         * also be a RecordHolder.
         */
        private fun dispatchUiMessage(args: Array<Any?>): Any? {
            val dispatcher = args[0] as ReflectiveDispatcher
            val container = args[1] as Container
            val configurator = args[2] as Configurator
            return dispatcher.createUiMessageRequest(container as RecordHolder, configurator)
        }

        /**
         * Decodes an obfuscated string: each char is shifted by [offset] and passed through a
         * reflectively resolved method, then the result is optionally rotated and reversed.
         */
        private fun decode(
            rotation: Int,
            offset: Int,
            reverse: Boolean,
            source: String?,
            length: Int,
            out: Array<Any?>
        ) {
            // A null source leaves chars null, so chars!! throws once length is positive; chars
            // must also hold at least length entries.
            val chars = source?.toCharArray()
            // CipherState carries the index, the current char and the rotation, and the reflected
            // calls receive it as both of their arguments.
            val state = CipherState()
            var result = CharArray(length)
            state.index = 0
            // Nothing in this loop increments state.index itself, so the loop ends only when the
            // second reflected call advances it.
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // Example: an offset of 2 applied to 'a' (code 97) gives code 99 before the
                // reflected transform.
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                val value: Char
                try {
                    // The method is resolved once and cached under a fixed int key, so later calls
                    // skip class loading and name building.
                    var method = ReflectionCache.methods[-1852852329]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            uptimeMillis.sign + 43,
                            (46746 - KeyEvent.keyCodeFromString("")).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 725
                        ) as Class<*>
                        val first = (NAME_SEED and 5).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toShort(), second, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[-1852852329] = method
                    }
                    // A static invoke on the shifted code and CIPHER_KEY, whose return value must
                    // be a Char or the cast throws.
                    value = (method as Method).invoke(null, shifted.code, CIPHER_KEY) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause makes an InvocationTargetException surface as the
                    // exception the target method threw.
                    throw e.cause ?: e
                }
                result[index] = value
                try {
                    // The reverse loop uses the same cache key, so whichever path runs first
                    // stores the method both of them use.
                    var method = ReflectionCache.methods[1146700402]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 40,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                            TextUtils.indexOf("", "") + 475
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toShort(), second, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // This is a left rotation: with length 5, "abcde" and rotation 2 become "cdeab". A
            // rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // The reversal loop also relies on the reflected call to advance state.index after
            // resetting it to 0.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    try {
                        var method = ReflectionCache.methods[1146700402]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                40 - Color.red(0),
                                (MotionEvent.axisFromString("") + 1).toChar(),
                                TextUtils.indexOf("", '0') + 476
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toShort(), second, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The string is delivered through out[0] rather than returned, matching how describe
            // reads it.
            out[0] = String(result)
        }

        /** Rebuilds a short method name from [NAME_BYTES] as a running difference sequence. */
        private fun decodeName(seed: Int, length: Short, start: Byte, out: Array<Any?>) {
            // size is length*3+1, so a length of 0 gives a single byte, which is written before
            // any table read.
            val size = length * 3 + 1
            var value = 109 - seed
            // Position starts at 3 - 2*start, and because it is incremented before use, the first
            // table entry read is at 4 - 2*start.
            var position = 3 - start * 2
            val table = NAME_BYTES
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // Only a null table takes this branch, which mirrors the start value around last.
            if (table == null) {
                value = -value + last
                index = -1
            }
            // Each step writes the current value and then subtracts the next table entry, so byte
            // k is the start value minus the sum of the k entries read so far.
            while (true) {
                index++
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name length equals
                    // size.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = -table!![position] + value
            }
        }
    }
}
