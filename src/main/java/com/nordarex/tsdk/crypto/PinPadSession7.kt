/*
 * Wraps a component15 source as a StateReader. The constructor checks the source's two amounts,
 * its slot code, its date and five optional byte fields, and throws coded errors on bad input. It
 * then fixes a Token and a category code for later reads. setOnFocusChangeListener writes the same
 * values into a new CipherDelegate as a fixed sequence of tagged entries. getNavBarTitleString
 * adds the two amounts. Two companion counters are shared by every instance and advanced by almost
 * every method, and several returns depend on the parity of a counter step.
 */
package com.nordarex.tsdk.crypto

import java.util.Date

/**
 * context is only handed back by setCompoundDrawableTintBlendMode. boneForAuthCookies is read at
 * construction and again by getNavBarTitleString, setOnFocusChangeListener, setOnDragListener and
 * setNavigationOnClickListener. If the source can change, those methods see the change, but token,
 * categoryCode and supportsAtomicParallel do not.
 */
internal class PinPadSession7(
    private val context: setDrawSelectorOnTop,
    private val boneForAuthCookies: component15
) : StateReader {

    /**
     * Read once at construction. setDividerPadding returns this captured value and does not ask
     * boneForAuthCookies again.
     */
    private val supportsAtomicParallel = boneForAuthCookies.setNavigationOnClickListener()
    /**
     * Set at the end of init by passing the source's failure cause through mapFailureCause. It is
     * returned by setX and written as a one-byte entry by setOnFocusChangeListener.
     */
    private val token: Token
    /**
     * Holds the setX() code of the slot's setProgressTintList category. It is null when the source
     * has no slot or the slot has no category, and it is returned by setY.
     */
    private val categoryCode: Int?

    companion object {
        // Control-flow counters that are advanced on almost every call.
        private var flowIndex = 0
        // Every write is a value already in 0..127 plus a positive step, taken modulo 128, so both
        // counters stay in 0..127. Example: from flowKey 1, setX sets flowIndex to (1 + 87) % 128
        // = 88. The next step is 88 + 67 = 155, so flowKey becomes 27, and because 155 is odd the
        // token is returned.
        private var flowKey = 1

        // Selects readFirstAmount or describe from the three keys.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val notFirst = first.inv()
            // A result other than 1 goes to describe, and exactly 1 goes to readFirstAmount.
            // getNavBarTitleString and firstAmount cast the result to Long, and toString casts it
            // to String. Each caller's keys must therefore reach the branch whose return type
            // matches, or the cast fails.
            return if (first * 303 + second * -301 +
                ((third.inv() or notFirst or second).inv() or (first or second or third).inv()) * -302 +
                (notFirst or second or third).inv() * -604 +
                ((first or second.inv()).inv() or (second or third).inv()) * 302 != 1
            ) describe(args) else readFirstAmount(args)
        }

        // Reads the same amount that init checks first, through component15.setY with the key pair
        // 789506542 / -789506542. A missing amount comes back as 0L, so getNavBarTitleString
        // cannot tell an absent amount from a zero one.
        private fun readFirstAmount(args: Array<Any?>): Any {
            // args[0] must be a PinPadSession7; anything else fails the cast with
            // ClassCastException.
            val data = (args[0] as PinPadSession7).boneForAuthCookies
            val amount = component15.setY(arrayOf<Any?>(data), 789506542, -789506542,
                System.identityHashCode(data)) as Long?
            if (amount != null) {
                val step = flowIndex + 63
                flowKey = step % 128
                if (step % 2 != 0) {
                    return amount
                }
                throw NullPointerException()
            }
            val step = flowKey + 99
            flowIndex = step % 128
            return 0L
        }

        // Serves toString. It casts args[0] to PinPadSession7 and, on an even counter step,
        // returns an empty string, so toString includes none of the session's values.
        private fun describe(args: Array<Any?>): Any {
            args[0] as PinPadSession7
            flowIndex = (flowKey + 63) % 128
            // Only loads the object so that it gets initialised.
            getEnableLocalAttestationForDebugBuilds
            val step = flowKey + 107
            flowIndex = step % 128
            if (step % 2 == 0) {
                return ""
            }
            throw NullPointerException()
        }

        // Runs the same setIndeterminateDrawable.setY conversion of the date that
        // setOnFocusChangeListener later uses for its date entry. As a result, an unconvertible
        // date stops construction here with code 3026 and the copydefault message.
        private fun validateDate(date: Date?) {
            flowIndex = (flowKey + 105) % 128
            try {
                setIndeterminateDrawable.setY(date)
            } catch (ex: copydefault) {
                // Only copydefault is translated; any other exception thrown by setY passes
                // through unchanged.
                throw setNextFocusLeftId(3026, ex.message)
            }
            flowIndex = (flowKey + 115) % 128
        }

        // A null or empty value skips both checks and only advances the counters, so optional
        // fields may be absent or empty. A non-empty value must pass two predicates of the
        // setFocusable looked up for tag, in this order. The first is
        // setCompoundDrawableTintBlendMode, which reports the value's size on failure. The second
        // is setOnFocusChangeListener, which reports value.toString(). Both failures use code
        // 3026.
        private fun validateField(tag: setScrollContainer, value: ByteArray?) {
            var index = flowIndex
            flowKey = (index + 3) % 128
            if (value != null) {
                val empty: Boolean
                if (value.isEmpty()) {
                    flowKey = (index + 77) % 128
                    empty = true
                } else {
                    empty = false
                }
                if (!empty) {
                    if (!(setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), 1802023159, -1802023155,
                            System.identityHashCode(tag)) as setFocusable).setCompoundDrawableTintBlendMode(value)
                    ) {
                        // Example: a 40-byte value rejected by the first predicate throws
                        // setNextFocusLeftId with 3026 and "40".
                        throw setNextFocusLeftId(3026, value.size.toString())
                    }
                    // The setFocusable is looked up again here rather than reused, so the lookup
                    // runs once per check.
                    if (!(setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), 1802023159, -1802023155,
                            System.identityHashCode(tag)) as setFocusable).setOnFocusChangeListener(value)
                    ) {
                        throw setNextFocusLeftId(3026, value.toString())
                    }
                    // Returning here skips the counter update below, which only the null or empty
                    // path performs.
                    return
                }
            }
            index += 123
            flowKey = index % 128
            if (index % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        // Maps each failure cause to one Token. A null cause falls back to Token.setX, the same
        // Token as the setOnFocusChangeListener cause, so the token alone cannot tell a missing
        // cause from that one. The constant names on the two sides do not match (setX maps to
        // Token.setY), so read each pair when editing. Two branches also advance a counter.
        private fun mapFailureCause(reason: SessionActivationFailureCause?): Token = when (reason) {
            SessionActivationFailureCause.setX -> Token.setY
            SessionActivationFailureCause.setOnFocusChangeListener -> Token.setX
            SessionActivationFailureCause.setIncludeFontPadding -> Token.setIncludeFontPadding
            SessionActivationFailureCause.setAlwaysDrawnWithCacheEnabled -> Token.UiMessageCallbackKtWhenMappings
            SessionActivationFailureCause.setY -> Token.setCompoundDrawableTintBlendMode
            SessionActivationFailureCause.setNavigationOnClickListener -> {
                flowIndex = (flowKey + 37) % 128
                Token.setOnLongClickListener_2
            }
            SessionActivationFailureCause.setZ -> Token.setTextAlignment
            SessionActivationFailureCause.setTextAlignment -> Token.setAlwaysDrawnWithCacheEnabled
            SessionActivationFailureCause.getNavBarTitleString -> Token.getNavBarTitleString
            SessionActivationFailureCause.setCompoundDrawableTintBlendMode -> Token.setDividerPadding
            SessionActivationFailureCause.getAmountFieldTextColor -> Token.getAmountFieldTextColor
            SessionActivationFailureCause.setLayoutAnimation -> {
                flowKey = (flowIndex + 105) % 128
                Token.setNavigationOnClickListener
            }
            SessionActivationFailureCause.setOnDragListener -> Token.setOnDragListener
            SessionActivationFailureCause.UiMessageCallbackKtWhenMappings -> Token.setZ
            SessionActivationFailureCause.setOnLongClickListener -> Token.setLayoutAnimation
            null -> Token.setX
        }
    }

    /**
     * Checks run in this order: first amount, second amount, slot code, date, then the five
     * optional fields. Any failing check throws out of the constructor before token and
     * categoryCode are assigned, so no instance is built from input that fails them.
     */
    init {
        (component15.setY(
            arrayOf<Any?>(boneForAuthCookies),
            789506542,
            -789506542,
            System.identityHashCode(boneForAuthCookies)
        ) as Long?)?.let { amount ->
            if (amount < 0L) throw InvalidArgument(
                3005,
                amount.toString()
            )
            // Reaching this point means the amount is at least 0; -5 would already have thrown
            // InvalidArgument with 3005 and "-5". The amount's decimal text, for example "1250",
            // is formatted with formatTag's setFocusable.setY(), and the resulting bytes are
            // checked against tag.
            val tag = setImageTintList.setTextAlignment()
            val formatTag = setImageTintList.setTextAlignment()
            validateField(
                tag,
                setOnCreateContextMenuListener.setDividerPadding(
                    amount.toString(),
                    (setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(formatTag), 1802023159, -1802023155,
                        System.identityHashCode(formatTag)) as setFocusable).setY()
                )
            )
        }

        (component15.setY(
            arrayOf<Any?>(boneForAuthCookies),
            2084845662,
            -2084845661,
            System.identityHashCode(boneForAuthCookies)
        ) as Long?)?.let { amountOther ->
            if (amountOther < 0L) throw InvalidArgument(
                3005,
                amountOther.toString()
            )
            // The second amount has its own key pair and tag. setOnFocusChangeListener uses the
            // same tag when it writes this amount as a separate entry.
            val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -277852138, 277852278,
                System.currentTimeMillis().toInt()) as setScrollContainer
            val formatTag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -277852138, 277852278,
                System.currentTimeMillis().toInt()) as setScrollContainer
            validateField(
                tag,
                setOnCreateContextMenuListener.setDividerPadding(
                    amountOther.toString(),
                    (setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(formatTag), 1802023159, -1802023155,
                        System.identityHashCode(formatTag)) as setFocusable).setY()
                )
            )
        }

        // If setSelectedGroup has a group for the slot code, any code is accepted; otherwise only
        // 0..7 passes. Example: an unknown code 9 throws InvalidArgument with 3026 and the slot's
        // text. An unknown code 5 passes, and setOnDragListener later returns it.
        boneForAuthCookies.setDividerPadding()?.let { slot ->
            if (setSelectedGroup.setCompoundDrawableTintBlendMode.setOnFocusChangeListener(
                    arrayOf<Any?>(component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(slot), 835193760,
                        -835193759, System.identityHashCode(slot)) as Byte),
                    -594449097, 594449097, System.currentTimeMillis().toInt()
                ) as setSelectedGroup? == null
            ) {
                val code = component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(slot), 835193760,
                    -835193759, System.identityHashCode(slot)) as Byte
                if (code !in 0..7) {
                    throw InvalidArgument(3026, slot.toString())
                }
            }
        }

        // Converts the date now, so that a bad date fails construction instead of failing later in
        // setOnFocusChangeListener.
        validateDate(boneForAuthCookies.setY())
        // Each optional field is checked against the same tag that setOnFocusChangeListener uses
        // when writing it. Changing a tag in one place requires the same change in the other.
        validateField(
            setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), 70820728, -70820397,
                System.currentTimeMillis().toInt()) as setScrollContainer,
            boneForAuthCookies.setLayoutAnimation()
        )
        validateField(setImageTintList.setTouchscreenBlocksFocus(), boneForAuthCookies.setOnLongClickListener())
        validateField(
            setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -1022259385, 1022259398,
                System.currentTimeMillis().toInt()) as setScrollContainer,
            boneForAuthCookies.setIncludeFontPadding()
        )
        validateField(
            setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), 758724349, -758724140,
                System.currentTimeMillis().toInt()) as setScrollContainer,
            boneForAuthCookies.setAlwaysDrawnWithCacheEnabled()
        )
        validateField(
            setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -2083819014, 2083819274,
                System.currentTimeMillis().toInt()) as setScrollContainer,
            boneForAuthCookies.getNavBarTitleString()
        )
        // The cause is read once here, so later changes to the source's cause affect neither setX
        // nor the token entry.
        token = mapFailureCause(boneForAuthCookies.setOnFocusChangeListener())
        // Null when there is no slot or when component16 finds no setProgressTintList for it.
        categoryCode = boneForAuthCookies.setDividerPadding()?.let {
            (component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(it), 1754214432, -1754214432,
                System.identityHashCode(it)) as setProgressTintList?)?.setX()
        }
    }

    /**
     * Hands back the context passed to the constructor.
     */
    override fun setCompoundDrawableTintBlendMode(): setDrawSelectorOnTop {
        val key = flowKey
        flowIndex = (key + 57) % 128
        flowIndex = (key + 89) % 128
        return context
    }

    /**
     * Returns the Token fixed in init, never a fresh read of the source's cause.
     */
    override fun setX(): Token {
        flowIndex = (flowKey + 87) % 128
        val step = flowIndex + 67
        flowKey = step % 128
        if (step % 2 != 0) {
            return token
        }
        throw NullPointerException()
    }

    /**
     * Adds the first amount, obtained through dispatch into readFirstAmount, to secondAmount, and
     * each is 0 when absent. Both are re-read from the source on every call. Example: 1000 and
     * null give 1000, while 1000 and 250 give 1250. Long addition wraps on overflow without an
     * error.
     */
    override fun getNavBarTitleString(): Long {
        flowIndex = (flowKey + 51) % 128
        val total = (dispatch(arrayOf<Any?>(this), 1246029468, -1246029467, System.identityHashCode(this)) as Long) +
            secondAmount()
        val step = flowIndex + 107
        flowKey = step % 128
        if (step % 2 != 0) {
            return total
        }
        throw NullPointerException()
    }

    /**
     * Returns the flag captured in supportsAtomicParallel at construction.
     */
    override fun setDividerPadding(): Boolean {
        val index = flowIndex
        flowKey = (index + 33) % 128
        flowKey = (index + 101) % 128
        return supportsAtomicParallel
    }

    /**
     * Each call builds a fresh CipherDelegate and appends entries in this order: combined amount,
     * second amount, slot category, slot code, date, request, token, then the optional fields.
     * Each entry comes from setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode
     * with tag name, value, extra argument, flag and number. Each entry is appended by
     * CipherDelegate.setX with sb first in the argument array.
     */
    override fun setOnFocusChangeListener(): CipherDelegate {
        val sb = CipherDelegate()

        val amountTlv: setRotationX
        // The amount entry is always written. When both amounts are absent it carries a null value
        // and final argument 30; otherwise it carries the formatted total and final argument 28.
        // Example: amounts 1000 and 250 write "1250" under the first amount's tag.
        if ((component15.setY(arrayOf<Any?>(boneForAuthCookies), 789506542, -789506542,
                System.identityHashCode(boneForAuthCookies)) as Long?) == null
            && (component15.setY(arrayOf<Any?>(boneForAuthCookies), 2084845662, -2084845661,
                System.identityHashCode(boneForAuthCookies)) as Long?) == null
        ) {
            val tag = setImageTintList.setTextAlignment()
            amountTlv = setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                    System.identityHashCode(tag)) as String,
                null, null, false, 30
            )
        } else {
            val total = getNavBarTitleString()
            val tag = setImageTintList.setTextAlignment()
            val tagName = setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                System.identityHashCode(tag)) as String
            val formatTag = setImageTintList.setTextAlignment()
            amountTlv = setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                tagName,
                setOnCreateContextMenuListener.setDividerPadding(
                    total.toString(),
                    (setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(formatTag), 1802023159, -1802023155,
                        System.identityHashCode(formatTag)) as setFocusable).setY()
                ),
                null, false, 28
            )
        }
        CipherDelegate.setX(arrayOf<Any?>(sb, amountTlv), -1174384836, 1174384837,
            System.identityHashCode(sb)) as Boolean

        (component15.setY(arrayOf<Any?>(boneForAuthCookies), 2084845662, -2084845661,
            System.identityHashCode(boneForAuthCookies)) as Long?)?.let { amountOther ->
            flowKey = (flowIndex + 17) % 128
            // Written only when the second amount exists, so that amount appears both inside the
            // total above and as its own entry here.
            val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -277852138, 277852278,
                System.currentTimeMillis().toInt()) as setScrollContainer
            val tagName = setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                System.identityHashCode(tag)) as String
            val formatTag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -277852138, 277852278,
                System.currentTimeMillis().toInt()) as setScrollContainer
            CipherDelegate.setX(
                arrayOf<Any?>(
                    sb,
                    setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                        tagName,
                        setOnCreateContextMenuListener.setDividerPadding(
                            amountOther.toString(),
                            (setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(formatTag), 1802023159,
                                -1802023155, System.identityHashCode(formatTag)) as setFocusable).setY()
                        ),
                        null, false, 28
                    )
                ),
                -1174384836, 1174384837, System.identityHashCode(sb)
            ) as Boolean
        }

        // The category and slot-code entries are written only when the source has a slot.
        val slot = boneForAuthCookies.setDividerPadding()
        if (slot != null) {
            flowKey = (flowIndex + 63) % 128
            val category = component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(slot), 1754214432, -1754214432,
                System.identityHashCode(slot)) as setProgressTintList?
            // Category setProgressTintList.setX is written with an empty value. Any other non-null
            // category carries its setX() code as formatted text.
            when (category) {
                null -> {}
                setProgressTintList.setX -> {
                    val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -229819654, 229819706,
                        System.currentTimeMillis().toInt()) as setScrollContainer
                    CipherDelegate.setX(
                        arrayOf<Any?>(
                            sb,
                            setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                                setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                                    System.identityHashCode(tag)) as String,
                                byteArrayOf(), null, false, 28
                            )
                        ),
                        -1174384836, 1174384837, System.identityHashCode(sb)
                    ) as Boolean
                }
                else -> {
                    val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -229819654, 229819706,
                        System.currentTimeMillis().toInt()) as setScrollContainer
                    val tagName = setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                        System.identityHashCode(tag)) as String
                    // Example: a category whose setX() is 12 is written as the formatted text
                    // "12".
                    val code = (component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(slot), 1754214432,
                        -1754214432, System.identityHashCode(slot)) as setProgressTintList).setX().toString()
                    val formatTag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -229819654,
                        229819706, System.currentTimeMillis().toInt()) as setScrollContainer
                    CipherDelegate.setX(
                        arrayOf<Any?>(
                            sb,
                            setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                                tagName,
                                setOnCreateContextMenuListener.setDividerPadding(
                                    code,
                                    (setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(formatTag), 1802023159,
                                        -1802023155, System.identityHashCode(formatTag)) as setFocusable).setY()
                                ),
                                null, false, 28
                            )
                        ),
                        -1174384836, 1174384837, System.identityHashCode(sb)
                    ) as Boolean
                }
            }

            // The slot code has three outcomes. If it equals setSelectedGroup.setY's code, an
            // empty value is written. If it equals setSelectedGroup.setDividerPadding's code,
            // nothing is written. Any other code is written as a single byte, so code 5 becomes
            // the one byte 5. Both written cases use the same tag.
            val slotCode = component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(slot), 835193760, -835193759,
                System.identityHashCode(slot)) as Byte
            if (slotCode == setSelectedGroup.setY.setX()) {
                flowKey = (flowIndex + 85) % 128
                val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), 654102714, -654102479,
                    System.currentTimeMillis().toInt()) as setScrollContainer
                CipherDelegate.setX(
                    arrayOf<Any?>(
                        sb,
                        setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                            setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                                System.identityHashCode(tag)) as String,
                            byteArrayOf(), null, false, 28
                        )
                    ),
                    -1174384836, 1174384837, System.identityHashCode(sb)
                ) as Boolean
                flowKey = (flowIndex + 83) % 128
            } else if (slotCode != setSelectedGroup.setDividerPadding.setX()) {
                val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), 654102714, -654102479,
                    System.currentTimeMillis().toInt()) as setScrollContainer
                CipherDelegate.setX(
                    arrayOf<Any?>(
                        sb,
                        setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                            setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                                System.identityHashCode(tag)) as String,
                            byteArrayOf(component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(slot), 835193760,
                                -835193759, System.identityHashCode(slot)) as Byte),
                            null, false, 28
                        )
                    ),
                    -1174384836, 1174384837, System.identityHashCode(sb)
                ) as Boolean
                flowIndex = (flowKey + 93) % 128
            }
        }

        // Uses the same conversion as validateDate, but a copydefault thrown here is not
        // translated into code 3026.
        val dateTag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -2034218481, 2034218702,
            System.currentTimeMillis().toInt()) as setScrollContainer
        val dateTagName = setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(dateTag), -523876338, 523876338,
            System.identityHashCode(dateTag)) as String
        CipherDelegate.setX(
            arrayOf<Any?>(
                sb,
                setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                    dateTagName,
                    setIndeterminateDrawable.setY(boneForAuthCookies.setY()).setCompoundDrawableTintBlendMode(),
                    null, false, 28
                )
            ),
            -1174384836, 1174384837, System.identityHashCode(sb)
        ) as Boolean

        val requestTag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -88038407, 88038550,
            System.currentTimeMillis().toInt()) as setScrollContainer
        val requestTagName = setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(requestTag), -523876338,
            523876338, System.identityHashCode(requestTag)) as String
        // The request object is derived from the same date and turned into bytes by
        // CancelPinPadLaunchRequest.setOnFocusChangeListener.
        val request = setIndeterminateDrawable.setOnFocusChangeListener(boneForAuthCookies.setY())
        CipherDelegate.setX(
            arrayOf<Any?>(
                sb,
                setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                    requestTagName,
                    CancelPinPadLaunchRequest.setOnFocusChangeListener(arrayOf<Any?>(request), 1680197012, -1680197009,
                        System.identityHashCode(request)) as ByteArray,
                    null, false, 28
                )
            ),
            -1174384836, 1174384837, System.identityHashCode(sb)
        ) as Boolean

        // token.setX() is a Byte, so this entry's value is exactly one byte long.
        val tokenTag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -341748241, 341748542,
            System.currentTimeMillis().toInt()) as setScrollContainer
        CipherDelegate.setX(
            arrayOf<Any?>(
                sb,
                setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                    setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tokenTag), -523876338, 523876338,
                        System.identityHashCode(tokenTag)) as String,
                    byteArrayOf(token.setX()),
                    null, false, 28
                )
            ),
            -1174384836, 1174384837, System.identityHashCode(sb)
        ) as Boolean

        // Each optional field below is written only when non-null. An empty array is non-null and
        // is therefore written, even though validateField let it through without checks. Only this
        // field passes setScrollBarDefaultDelayBeforeFade.setDividerPadding as the third argument
        // and 24 as the last.
        if (boneForAuthCookies.getNavBarTitleString() != null) {
            val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -2083819014, 2083819274,
                System.currentTimeMillis().toInt()) as setScrollContainer
            CipherDelegate.setX(
                arrayOf<Any?>(
                    sb,
                    setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                        setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                            System.identityHashCode(tag)) as String,
                        boneForAuthCookies.getNavBarTitleString(),
                        setScrollBarDefaultDelayBeforeFade.setDividerPadding, false, 24
                    )
                ),
                -1174384836, 1174384837, System.identityHashCode(sb)
            ) as Boolean
        }

        if (boneForAuthCookies.setOnLongClickListener() != null) {
            val tag = setImageTintList.setTouchscreenBlocksFocus()
            CipherDelegate.setX(
                arrayOf<Any?>(
                    sb,
                    setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                        setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                            System.identityHashCode(tag)) as String,
                        boneForAuthCookies.setOnLongClickListener(),
                        null, false, 28
                    )
                ),
                -1174384836, 1174384837, System.identityHashCode(sb)
            ) as Boolean
        }

        if (boneForAuthCookies.setIncludeFontPadding() != null) {
            val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), -1022259385, 1022259398,
                System.currentTimeMillis().toInt()) as setScrollContainer
            CipherDelegate.setX(
                arrayOf<Any?>(
                    sb,
                    setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                        setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                            System.identityHashCode(tag)) as String,
                        boneForAuthCookies.setIncludeFontPadding(),
                        null, false, 28
                    )
                ),
                -1174384836, 1174384837, System.identityHashCode(sb)
            ) as Boolean
            flowIndex = (flowKey + 51) % 128
        }

        if (boneForAuthCookies.setAlwaysDrawnWithCacheEnabled() != null) {
            // Both branches append the same value under the same tag. They differ only in the flag
            // passed to the entry builder.
            val step = flowIndex + 15
            flowKey = step % 128
            val added: Any?
            if (step % 2 == 0) {
                val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), 758724349, -758724140,
                    System.currentTimeMillis().toInt()) as setScrollContainer
                added = CipherDelegate.setX(
                    arrayOf<Any?>(
                        sb,
                        setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                            setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                                System.identityHashCode(tag)) as String,
                            boneForAuthCookies.setAlwaysDrawnWithCacheEnabled(),
                            null, true, 28
                        )
                    ),
                    -1174384836, 1174384837, System.identityHashCode(sb)
                )
            } else {
                val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), 758724349, -758724140,
                    System.currentTimeMillis().toInt()) as setScrollContainer
                added = CipherDelegate.setX(
                    arrayOf<Any?>(
                        sb,
                        setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                            setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                                System.identityHashCode(tag)) as String,
                            boneForAuthCookies.setAlwaysDrawnWithCacheEnabled(),
                            null, false, 28
                        )
                    ),
                    -1174384836, 1174384837, System.identityHashCode(sb)
                )
            }
            added as Boolean
        }

        if (boneForAuthCookies.setLayoutAnimation() != null) {
            val tag = setImageTintList.setCompoundDrawableTintBlendMode(arrayOf<Any?>(), 70820728, -70820397,
                System.currentTimeMillis().toInt()) as setScrollContainer
            CipherDelegate.setX(
                arrayOf<Any?>(
                    sb,
                    setRotationX.setOnFocusChangeListener.setCompoundDrawableTintBlendMode(
                        setScrollContainer.setOnFocusChangeListener(arrayOf<Any?>(tag), -523876338, 523876338,
                            System.identityHashCode(tag)) as String,
                        boneForAuthCookies.setLayoutAnimation(),
                        null, false, 28
                    )
                ),
                -1174384836, 1174384837, System.identityHashCode(sb)
            ) as Boolean
        }

        // sb holds the entries in the order they were appended above.
        return sb
    }

    /**
     * Returns the slot code only when setSelectedGroup has no group for it. It returns null when
     * there is no slot or the code belongs to a known group. Under init's rule such a code was in
     * 0..7 at construction, so an unknown code 5 returns 5.
     */
    override fun setOnDragListener(): Byte? {
        val step = flowKey + 73
        flowIndex = step % 128
        if (step % 2 != 0) {
            boneForAuthCookies.setDividerPadding()
            throw ArithmeticException("/ by zero")
        }
        val slot = boneForAuthCookies.setDividerPadding()
        if (slot == null) {
            flowIndex = (flowKey + 93) % 128
            return null
        }
        val code = component16.setCompoundDrawableTintBlendMode(arrayOf<Any?>(slot), 835193760, -835193759,
            System.identityHashCode(slot)) as Byte
        if (setSelectedGroup.setCompoundDrawableTintBlendMode.setOnFocusChangeListener(
                arrayOf<Any?>(code), -594449097, 594449097, System.currentTimeMillis().toInt()
            ) as setSelectedGroup? == null
        ) {
            flowIndex = (flowKey + 123) % 128
            return code
        }
        flowIndex = (flowKey + 93) % 128
        return null
    }

    /**
     * Returns categoryCode as fixed in init, not a fresh read of the slot.
     */
    override fun setY(): Int? {
        flowIndex = (flowKey + 107) % 128
        flowKey = (flowIndex + 83) % 128
        return categoryCode
    }

    /**
     * Reads the list from the source on every call. A missing entries object and a null list both
     * become an empty list.
     */
    override fun setNavigationOnClickListener(): List<String> {
        val entries = boneForAuthCookies.setOnDragListener()
        val list: List<String>?
        if (entries != null) {
            list = entries.setDividerPadding()
            flowKey = (flowIndex + 7) % 128
        } else {
            flowIndex = (flowKey + 95) % 128
            list = null
        }
        if (list == null) {
            flowKey = (flowIndex + 23) % 128
            val empty = emptyList<String>()
            val step = flowKey + 51
            flowIndex = step % 128
            if (step % 2 == 0) {
                return empty
            }
            throw ArithmeticException("/ by zero")
        }
        return list
    }

    /**
     * Routed through dispatch into describe, so the result is an empty string.
     */
    override fun toString(): String =
        dispatch(arrayOf<Any?>(this), -289272044, 289272044, System.identityHashCode(this)) as String

    /**
     * Makes the same dispatch call as the first operand in getNavBarTitleString: the first amount,
     * or 0 when absent.
     */
    private fun firstAmount(): Long =
        dispatch(arrayOf<Any?>(this), 1246029468, -1246029467, System.identityHashCode(this)) as Long

    /**
     * Reads the second amount with the same key pair that init checks and setOnFocusChangeListener
     * writes. Null becomes 0L, matching how readFirstAmount handles the first amount.
     */
    private fun secondAmount(): Long {
        val amount = component15.setY(arrayOf<Any?>(boneForAuthCookies), 2084845662, -2084845661,
            System.identityHashCode(boneForAuthCookies)) as Long?
        if (amount == null) {
            val index = flowIndex
            flowKey = (index + 15) % 128
            val step = index + 55
            flowKey = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return 0L
        }
        return amount
    }

}
