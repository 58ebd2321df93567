/*
 * Gives subclasses helpers that report a result or a UI-only message to a KernelQueue. sendOutcome
 * copies the UI data and fills in attached bytes from the DefaultConfig. It takes the given log or
 * builds one through the overridable buildTransactionLog. In primary or secondary mode it stores a
 * status TLV in the database, then sends one OutcomeSignal and records a DatabaseEvent. The only
 * mutable instance state is onceOnlyStatusSent, which the deprecated UI-only overload reads and
 * sets. The companion holds default values and private helpers that rebuild strings by running
 * character pairs through reflectively found methods cached in ClassResolver.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

abstract class BaseSession {

    /**
     * Per-instance flag, set only by the four-argument sendUiOnlyKernelSignal after its first
     * ONCE_ONLY send and never cleared in this class, so later ONCE_ONLY requests on the same
     * session are not sent again.
     */
    private var onceOnlyStatusSent: Boolean = false

    /**
     * Always returns EventResult.DONE. The mode-specific status update runs before the signal is
     * built, so any TLV assigned to outcome is already in it when the signal is queued.
     */
    protected fun sendOutcome(
        database: DefaultConfig,
        kernelQ: KernelQueue,
        outcome: SetRotation?,
        request: Request?,
        uiData: UiRequestData?,
        appearance: TextAppearance?,
        transactionLog: String? = null
    ): EventResult {
        // The copy, not the caller's uiData, is both logged and sent; a null uiData stays null.
        val outcomeUiData = withAttachedData(database, uiData)
        // A non-null transactionLog skips buildTransactionLog entirely, so the override is only
        // consulted when the caller passes none.
        val log = transactionLog ?: this.buildTransactionLog(database, request, appearance, outcomeUiData, outcome)

        // Any mode other than PRIMARY or SECONDARY leaves both database and outcome untouched.
        when (database.mode()) {
            ScrollBarDefault.PRIMARY -> updatePrimaryOutcome(request, database, outcome)
            ScrollBarDefault.SECONDARY -> updateSecondaryOutcome(request, database, outcome)
            else -> {}
        }

        val version = resolveEmvLibVersion(request, database)
        // The record bytes are cloned so the signal holds its own array, independent of later
        // writes to the database record.
        kernelQ.send(
            OutcomeSignal(
                request,
                appearance,
                outcomeUiData,
                outcome,
                database.record().bytes().clone(),
                database.mode().code(),
                version,
                log
            )
        )
        // Recorded only after the signal has been handed to the queue; an exception from send
        // skips it.
        EventLog.record(30002, DatabaseEvent(database))
        return EventResult.DONE
    }

    /**
     * Only requests with flavor SECONDARY, PRIMARY or TERTIARY and a non-null highlight colour
     * qualify. For example, flavor TERTIARY with HighlightColor.SECONDARY stores primaryStatusTag
     * with the single byte CancelButtonIcon.SECONDARY.code().
     */
    private fun updatePrimaryOutcome(request: Request?, database: DefaultConfig, outcome: SetRotation?) {
        // Repeats the caller's mode check, so a direct call in another mode does nothing.
        if (database.mode() == ScrollBarDefault.PRIMARY) {
            // Declared as a list of nullable flavors so a null request can be tested; null is not
            // in it, so a null request is skipped.
            val flavors: List<Flavor?> = listOf(Flavor.SECONDARY, Flavor.PRIMARY, Flavor.TERTIARY)
            if (flavors.contains(request?.flavor())) {
                val icon = when (request?.highlightColor()) {
                    HighlightColor.PRIMARY -> CancelButtonIcon.PRIMARY
                    HighlightColor.SECONDARY -> CancelButtonIcon.SECONDARY
                    HighlightColor.TERTIARY -> CancelButtonIcon.TERTIARY
                    HighlightColor.QUATERNARY -> CancelButtonIcon.QUATERNARY
                    else -> null
                }

                // Any other or null highlight colour produces no TLV.
                if (icon != null) {
                    val tag = ImageTint.primaryStatusTag
                    val tagHex = tag.hexString()
                    val statusTlv = SetRotation.create(tagHex, byteArrayOf(icon.code()), ScrollBarDefault.PRIMARY)
                    // The database receives the TLV even when outcome is null.
                    database.put(statusTlv)
                    // outcome is changed only if the database lists the tag after the put.
                    if (database.tags().contains(ImageTint.primaryStatusTag)) {
                        if (outcome != null) {
                            outcome.assign(statusTlv)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same mapping as the primary case, but only flavor SECONDARY qualifies, and the TLV uses
     * secondaryStatusTag.
     */
    private fun updateSecondaryOutcome(request: Request?, database: DefaultConfig, outcome: SetRotation?) {
        if (database.mode() == ScrollBarDefault.SECONDARY) {
            if (request?.flavor() == Flavor.SECONDARY) {
                val icon = when (request?.highlightColor()) {
                    HighlightColor.PRIMARY -> CancelButtonIcon.PRIMARY
                    HighlightColor.SECONDARY -> CancelButtonIcon.SECONDARY
                    HighlightColor.TERTIARY -> CancelButtonIcon.TERTIARY
                    HighlightColor.QUATERNARY -> CancelButtonIcon.QUATERNARY
                    else -> null
                }

                if (icon != null) {
                    val tag = ImageTint.secondaryStatusTag
                    val tagHex = tag.hexString()
                    val statusTlv = SetRotation.create(tagHex, byteArrayOf(icon.code()), ScrollBarDefault.SECONDARY)
                    database.put(statusTlv)
                    if (database.tags().contains(ImageTint.secondaryStatusTag) && outcome != null) {
                        outcome.assign(statusTlv)
                    }
                }
            }
        }
    }

    /**
     * Five flavors get a version from KernelVersion; any other flavor or a null request yields
     * null.
     */
    private fun resolveEmvLibVersion(request: Request?, database: DefaultConfig): EmvLibVersion? {
        return when (request?.flavor()) {
            Flavor.PRIMARY,
            Flavor.SECONDARY,
            Flavor.TERTIARY,
            Flavor.QUATERNARY,
            Flavor.QUINARY -> KernelVersion.versionFor(database)
            else -> null
        }
    }

    @Deprecated(
        "This method is kept for kernel 3 backward compatibility",
        ReplaceWith("sendUiOnlyKernelSignal(database, kernelQ, uiMessage, uiStatus, holdTime, transactionLog)")
    )
    /**
     * Builds UI data with no attached bytes, value or code and sends it under the default label.
     * The database is not consulted, unlike the newer overload.
     */
    protected fun sendUiOnlyKernelSignal(
        kernelQ: KernelQueue,
        uiMessage: Terminal,
        uiStatus: TransitionVisibility,
        holdTime: ByteArray
    ) {
        // Once the one-shot status has been sent, repeats of it are only logged
        if (onceOnlyStatusSent) {
            if (uiStatus == TransitionVisibility.ONCE_ONLY) {
                val out = arrayOfNulls<Any>(1)
                decode("", KeyEvent.normalizeMetaState(0) + 26, out)
                EventLog.write((out[0] as String).intern())
                return
            }
        }

        // holdTime is passed through as given; no default is substituted here.
        val uiData = UiRequestData(uiMessage, uiStatus, holdTime, null, PinGridButton.DEFAULT, null, null)
        val label = UiRequestData.defaultLabel()
        kernelQ.send(UiSignal(uiData, label))
        // The flag is set only after send returns, so a throwing send leaves the next ONCE_ONLY
        // request free to go out.
        if (!onceOnlyStatusSent) {
            if (uiStatus == TransitionVisibility.ONCE_ONLY) {
                onceOnlyStatusSent = true
            }
        }
    }

    /**
     * Attached bytes come from the database's requestDataTag entry, and transactionLog replaces
     * the default label when non-null.
     */
    protected fun sendUiOnlyKernelSignal(
        database: DefaultConfig,
        kernelQ: KernelQueue,
        uiMessage: Terminal,
        uiStatus: TransitionVisibility,
        holdTime: ByteArray,
        transactionLog: String?
    ) {
        val uiData = prepareUiRequestData(database, uiMessage, uiStatus, holdTime)
        val label = transactionLog ?: UiRequestData.defaultLabel()
        kernelQ.send(UiSignal(uiData, label))
    }

    /**
     * flag maps to two booleans: true gives (true, false), false gives (false, true), and null
     * gives (false, false).
     */
    protected fun createRequest(flavor: Flavor, qualifier: ValueQualifier, flag: Boolean?, data: ByteArray?): Request {
        return buildRequest(flavor, qualifier, flag, null, null, null, data)
    }

    private fun buildRequest(
        flavor: Flavor,
        qualifier: ValueQualifier,
        flag: Boolean?,
        extraFlag: Boolean?,
        code: Byte?,
        highlightColor: HighlightColor?,
        data: ByteArray? = null,
        windowFit: FitsSystemWindows? = null
    ): Request {
        // A null extraFlag becomes false and a null code becomes -1.
        return Request(
            flavor,
            qualifier,
            flag ?: false,
            !(flag ?: true),
            extraFlag ?: false,
            code ?: (-1).toByte(),
            highlightColor,
            data,
            windowFit
        )
    }

    @Deprecated(
        "This method is kept for kernel 3 compatibility only",
        ReplaceWith("prepareUiRequestData(database, uiMessage, uiStatus, holdTime)")
    )
    /**
     * Only a null holdTime is defaulted, to an empty array; attached data is always null here.
     */
    protected fun prepareUiRequestData(
        uiMessage: Terminal,
        uiStatus: TransitionVisibility,
        holdTime: ByteArray?,
        value: ByteArray?,
        pinGridButton: PinGridButton,
        code: ByteArray?
    ): UiRequestData {
        return UiRequestData(uiMessage, uiStatus, holdTime ?: defaultHoldTime, value, pinGridButton, code, null)
    }

    /**
     * Value, code and button are fixed defaults; only the attached bytes depend on the database.
     */
    protected fun prepareUiRequestData(
        database: DefaultConfig,
        uiMessage: Terminal,
        uiStatus: TransitionVisibility,
        holdTime: ByteArray
    ): UiRequestData {
        val tlv = database.get(ImageTint.requestDataTag)
        val attached: ByteArray? = if (tlv != null) {
            tlv.value()
        } else {
            null
        }
        // The companion getters build a new array on each access, so every UiRequestData gets its
        // own buffers.
        val value = defaultValue
        val pinGridButton = PinGridButton.DEFAULT
        val code = defaultCode
        return UiRequestData(uiMessage, uiStatus, holdTime, value, pinGridButton, code, attached)
    }

    /**
     * Called by sendOutcome only when no transactionLog is supplied; subclasses may override it to
     * produce the log text.
     */
    open fun buildTransactionLog(
        database: DefaultConfig,
        request: Request?,
        appearance: TextAppearance?,
        uiData: UiRequestData?,
        outcome: SetRotation?
    ): String {
        AttestationSettings
        return ""
    }

    // Copies the UI request data, filling in missing attached data from the database
    private fun withAttachedData(database: DefaultConfig, uiData: UiRequestData?): UiRequestData? {
        // Attached bytes already on uiData win; the database is read only when they are null, and
        // not at all when uiData is null.
        if (uiData != null) {
            var attached = uiData.attachedData()
            if (attached == null) {
                val tlv = database.get(ImageTint.requestDataTag)
                attached = if (tlv != null) {
                    tlv.value()
                } else {
                    null
                }
            }
            return UiRequestData(
                uiData.message(),
                uiData.status(),
                uiData.holdTime(),
                uiData.value(),
                uiData.pinGridButton(),
                uiData.code(),
                attached
            )
        }
        return null
    }

    companion object {
        val defaultMessage: Terminal = Terminal.DEFAULT
        val defaultStatus: TransitionVisibility = TransitionVisibility.DEFAULT
        val fallbackMessage: Terminal = defaultMessage
        val defaultTextSize: TextSize = TextSize.DEFAULT
        val defaultPositionX: PositionX = PositionX.DEFAULT
        val defaultItemChecked: ItemChecked = ItemChecked.DEFAULT
        val defaultFlavor: Flavor = Flavor.DEFAULT
        val defaultValueQualifier: ValueQualifier = ValueQualifier.DEFAULT

        /**
         * Alias of defaultValue, so it too returns a fresh six-byte zero array each time.
         */
        val zeroValue: ByteArray
            get() = defaultValue

        val defaultValue: ByteArray
            get() = ByteArray(6)

        /**
         * defaultCode and zeroCode hold equal contents, but each access returns a separate
         * two-byte array.
         */
        val defaultCode: ByteArray
            get() = byteArrayOf(0, 0)

        val zeroCode: ByteArray
            get() = byteArrayOf(0, 0)

        val defaultHoldTime: ByteArray
            get() = byteArrayOf()

        /**
         * Read by decodeName as the table it subtracts from.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        /**
         * These four chars are fed into decode's rounds: A and D as direct arguments, B and C
         * after XOR with KEY_MASK.
         */
        private var keyCharA: Char = '\u9c77'
        private var keyCharB: Char = '\u42df'
        private var keyCharC: Char = '\uef7d'
        private var keyCharD: Char = '\u98eb'

        private const val KEY_MASK = -0x7380e4730d2d6b77L

        // Deciphers the scrambled character pairs of a string and stores its first `length` chars in out[0]
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            // Reads the input two chars at a time and writes each processed pair back at the same
            // two positions.
            val chars = encoded.toCharArray()
            val cursor = CipherCursor()
            val result = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)

            while (cursor.index < chars.size) {
                var position = cursor.index
                block[0] = chars[position]
                position++
                block[1] = chars[position]

                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every
                // round mixes in a different value.
                var sum = 58224

                for (round in 0 until 16) {
                    val high = block[1]
                    val low = block[0]
                    // Kotlin's named infix functions such as xor and shl bind looser than +, so
                    // this is (low + sum) xor ((low shl 4) + masked keyCharB).
                    val mixedLow = low.code + sum xor (low.code shl 4) +
                        (keyCharB.code.toLong() xor KEY_MASK).toInt().toChar().code
                    val shiftedLow = low.code ushr 5
                    // The method takes four ints and returns a Char, and the result replaces
                    // block[1]. It is looked up once and cached under 278554171.
                    val nextHigh: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyCharA.code
                        args[2] = shiftedLow
                        args[1] = mixedLow
                        args[0] = high.code
                        // Both halves of the round share this cache key, so whichever runs first
                        // fills the entry for the other.
                        var method = ClassResolver.methodCache.get(278554171)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ClassResolver.resolve(
                                43 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (52892 - packed.sign).toChar(),
                                339 - Color.blue(0)
                            ) as Class<*>
                            method = owner.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ClassResolver.methodCache.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper so callers see the invoked method's own
                        // exception; an exception without a cause is rethrown as is.
                        throw e.cause ?: e
                    }
                    // The new high char feeds the second half of the same round.
                    block[1] = nextHigh

                    val lowAgain = block[0]
                    // Same precedence as above: (nextHigh + sum) xor ((nextHigh shl 4) + masked
                    // keyCharC).
                    val mixedHigh = nextHigh.code + sum xor (nextHigh.code shl 4) +
                        (keyCharC.code.toLong() xor KEY_MASK).toInt().toChar().code
                    val shiftedHigh = nextHigh.code ushr 5
                    val nextLow: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyCharD.code
                        args[2] = shiftedHigh
                        args[1] = mixedHigh
                        args[0] = lowAgain.code
                        var method = ClassResolver.methodCache.get(278554171)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ClassResolver.resolve(
                                packed.sign + 44,
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 52893).toChar(),
                                339 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            method = owner.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ClassResolver.methodCache.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // After both halves the pair is fully replaced before sum changes.
                    block[0] = nextLow

                    sum -= 40503
                }

                val at = cursor.index
                result[at] = block[0]
                result[at + 1] = block[1]

                // Moves the cursor on to the next pair
                try {
                    // The loop never changes cursor.index itself, so the invoked method must
                    // advance it, or the while loop would not end.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    // Cached separately under 575768547, so the lookup and name rebuild happen
                    // only on the first pair.
                    var method = ClassResolver.methodCache.get(575768547)
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ClassResolver.resolve(
                            40 - nanos.sign,
                            TextUtils.indexOf("", "").toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1740
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // The method name is rebuilt by decodeName from three zero arguments.
                        decodeName(zero.toShort(), zero, zero, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(575768547, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length chars are kept, so length must not exceed the input length.
            out[0] = String(result, 0, length)
        }

        // Rebuilds a short name from the key bytes and stores it in out[0]
        private fun decodeName(seed: Short, offset: Byte, size: Byte, out: Array<Any?>) {
            val table = keyBytes
            // With size zero, length is one, so the loop stores a single byte and returns before
            // reading the table.
            val length = size * 2 + 1
            var position = 3 - offset * 2
            var value = seed * 4 + 110
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            if (table == null) {
                value = -value + position
                index = -1
            }
            while (true) {
                index++
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // The deprecated String(bytes, hibyte) constructor with hibyte 0 turns each
                    // byte into a char from 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Each later byte is the previous value minus the next table entry, with position
                // starting at 4 minus twice offset.
                value = -table!![position] + value
            }
        }
    }
}
