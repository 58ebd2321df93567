package com.nordarex.tsdk.crypto

/**
 * Every public override packs its arguments into an array and calls dispatch with a key pair. The
 * array order must match the casts in the target *Impl function.
 */
class DispatchHandler : AccessGuard() {

    companion object {
        // Counters stepped by the opaque branch checks below.
        private var flowState = 1
        private var flowIndex = 0

        // Routes a call to one of the implementations; the three keys select the target.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // These three lines reduce to selector = first + second, and third never changes it.
            // For items, -1405764639 + 1405764640 = 1.
            val notFirst = first.inv()
            val mixed = (notFirst or third).inv() or (second.inv() or notFirst).inv()
            val selector = first * -495 + second * -495 + mixed * 992 +
                ((first or third.inv() or second).inv() or mixed) * -496 + (second or third) * 496
            // Key sums map 1 to items, 2 to labels, 3 to icons, 4 to check and 5 to render.
            // Titles' keys sum to 0, and that or any other sum goes to titlesImpl.
            return when (selector) {
                1 -> itemsImpl(args)
                2 -> {
                    args[0] as DispatchHandler
                    val seed = flowIndex
                    // XOR plus twice the AND is addition, so next = seed + 39; starting from
                    // flowIndex 0 this gives 39.
                    val next = (seed xor 0x27) - (-(-((seed and 0x27) shl 1))).inv() - 1
                    // Each counter update sets one counter to the other plus a constant, mod 128,
                    // so both stay in 0..127.
                    flowState = next % 128
                    val base: Collection<InputType>
                    val extra: List<InputType?>
                    // The parity of next picks the branch, and both fetch the same registry list
                    // first.
                    if ((if (next % 2 == 0) 97 else 78) != 78) {
                        @Suppress("UNCHECKED_CAST")
                        base = DefaultItemRegistry.dispatch(emptyArray(), -452955864, 452955868,
                            System.currentTimeMillis().toInt()) as List<InputType>
                        val types = arrayOfNulls<InputType>(5)
                        types[1] = InputType.Primary
                        types[0] = InputType.Layout
                        extra = listOf(*types)
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        base = DefaultItemRegistry.dispatch(emptyArray(), -452955864, 452955868,
                            System.currentTimeMillis().toInt()) as List<InputType>
                        extra = listOf(InputType.Primary, InputType.Layout)
                    }
                    // Plus returns a new list, so the registry's list is left as it was.
                    base + extra
                }
                3 -> iconsImpl(args)
                4 -> checkImpl(args)
                5 -> renderImpl(args)
                else -> titlesImpl(args)
            }
        }

        /**
         * The args are the handler, color, annotations, builder and label, in that order.
         */
        private fun renderImpl(args: Array<Any?>): Any? {
            val handler = args[0] as DispatchHandler
            val color = args[1] as FieldColor
            val annotations = args[2] as Annotations
            val builder = args[3] as ViewBuilder
            var label = args[4] as String
            val state = flowState
            // Together with the next two lines this computes flowState + 47.
            val doubled = ((state xor 0x2f) or (state and 0x2f)) shl 1
            val negated = -((state.inv() and 0x2f) or (state and 0x2f.inv()))
            val next = (doubled xor negated) + ((negated and doubled) shl 1)
            flowIndex = next % 128
            // Only a label equal to Message can be rewritten, and only when check(color) returns
            // false.
            if ((if (label == InputType.Message.label()) 0 else 1) == 0) {
                val current = flowState
                val diff = (current and 7.inv()) or (current.inv() and 7)
                val carry = -(-((current and 7) shl 1))
                val stepped = (diff xor carry) + ((carry and diff) shl 1)
                flowIndex = stepped % 128
                if ((if (stepped % 2 != 0) 0 else 1) == 0) {
                    handler.check(color)
                    throw NullPointerException()
                }
                if ((if (!handler.check(color)) 74 else 47) == 74) {
                    val seed = flowIndex
                    val overlap = seed and 0x5f
                    val rest = (seed or 0x5f) and overlap.inv()
                    val shifted = -(-(overlap shl 1))
                    val advanced = ((rest or shifted) shl 1) - (rest xor shifted)
                    flowState = advanced % 128
                    // A label that came in as Message now also takes the Navigation block below.
                    label = InputType.Navigation.label()
                    val sum = flowState + 28 - 1
                    flowIndex = sum % 128
                }
            }
            if (label == InputType.Navigation.label()) {
                val panel = DividerPanel(color)
                val settings = RequestDispatcher.dispatch(arrayOf(panel), 2106415163, -2106415163,
                    System.identityHashCode(panel)) as ThemeSettings
                // In Active mode the builder runs and the call returns, skipping both the
                // DetailsCache step and superRender.
                if ((if (settings.mode() == EnumState.Active) 87 else 12) != 12) {
                    val current = flowState
                    val doubledState = ((current xor 1) or (current and 1)) shl 1
                    val negatedState = -((current.inv() and 1) or (current and 1.inv()))
                    val stepped = (doubledState and negatedState) + (negatedState or doubledState)
                    flowIndex = stepped % 128
                    builder.build(color, annotations)
                    val sum = flowState + 119
                    flowIndex = sum % 128
                    return null
                }
                // Unlocked settings without a title also build and return early. Locked or titled
                // settings fall through.
                if ((if (!settings.isLocked()) 91 else 92) != 92) {
                    val current = flowState
                    val overlap = current and 0x55
                    val merged = -(-((current xor 0x55) or overlap))
                    val stepped = (overlap and merged) + (merged or overlap)
                    flowIndex = stepped % 128
                    val titled: Boolean
                    if ((if (stepped % 2 != 0) 1 else 0) != 1) {
                        titled = settings.hasTitle()
                    } else {
                        titled = settings.hasTitle()
                        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                        val quotient = 74 / 0
                    }
                    if (!titled) {
                        builder.build(color, annotations)
                        val latest = flowState
                        val sum = (latest and 0x7d) + (latest or 0x7d)
                        flowIndex = sum % 128
                        return null
                    }
                }
                // This is reached for Navigation only when the mode is not Active and the settings
                // are locked or have a title.
                val details = DetailsCache(color)
                (RequestDispatcher.dispatch(arrayOf(details), 2106415163, -2106415163,
                    System.identityHashCode(details)) as SecureConfig).isEnabled(true)
                val sum = flowIndex + 99 - 1
                // Because (sum or -1) is -1, this equals sum - 1, which is flowIndex + 97.
                val stepped = ((sum or -1) shl 1) - sum.inv()
                flowState = stepped % 128
            }
            // The label passed up may differ from the caller's, since Message can arrive here as
            // Navigation.
            handler.superRender(color, annotations, builder, label)
            val seed = flowIndex
            val last = (seed xor 0x71) + ((seed and 0x71) shl 1)
            flowState = last % 128
            return null
        }

        private fun checkImpl(args: Array<Any?>): Any? {
            args[0] as DispatchHandler
            val color = args[1] as FieldColor
            val seed = flowIndex
            // This computes flowIndex + 97. Odd values return the registry's Boolean for color.
            val next = (((seed xor 0x61) or (seed and 0x61)) shl 1) - ((seed.inv() and 0x61) or (seed and 0x61.inv()))
            flowState = next % 128
            if ((if (next % 2 == 0) 1 else 0) != 1) {
                return DefaultItemRegistry.dispatch(arrayOf(color), 1780463378, -1780463376,
                    System.currentTimeMillis().toInt()) as Boolean
            }
            DefaultItemRegistry.dispatch(arrayOf(color), 1780463378, -1780463376,
                System.currentTimeMillis().toInt()) as Boolean
            throw NullPointerException()
        }

        /**
         * The result is always a one-element list holding Navigation when the parity test passes.
         */
        private fun titlesImpl(args: Array<Any?>): Any? {
            args[0] as DispatchHandler
            val state = flowState
            val overlap = state and 0x5f
            val next = ((state or 0x5f) and overlap.inv()) + (overlap shl 1)
            flowIndex = next % 128
            val list = listOf(InputType.Navigation)
            val current = flowState
            val stepped = (current and 0x31) + (current or 0x31)
            flowIndex = stepped % 128
            if ((if (stepped % 2 != 0) 37 else 24) == 24) {
                return list
            }
            throw NullPointerException()
        }

        private fun iconsImpl(args: Array<Any?>): Any? {
            val handler = args[0] as DispatchHandler
            val hash = System.identityHashCode(handler)
            // Opaque comparison on the instance hash.
            val left = ((hash and 0x6d65f11a.inv()) or 0x90820ca4.toInt()) * -1188 + 0x2b078fdc +
                ((hash and 0xb4e29dae.toInt().inv()) or 0x90820ca4.toInt() or (0x929a0ee5.toInt() or hash).inv()) * 594 +
                ((hash and 0xb4e29dae.toInt().inv()) or (hash and 0x929a0ee5.toInt().inv()) or 0x49056010) * 594
            val right = 0x4383733c +
                ((0xf6714efc.toInt() or hash).inv() or 0xfeef4fef.toInt()) * -366 +
                ((hash or 0xfeff4fff.toInt()).inv() or 0xf6614eec.toInt()) * 366
            // The list is returned only when keep holds, and keep depends solely on the instance's
            // identity hash.
            val keep = left > right
            @Suppress("UNCHECKED_CAST")
            val list = DefaultItemRegistry.dispatch(emptyArray(), -404412216, 404412216,
                System.currentTimeMillis().toInt()) as List<InputType>
            if (keep) {
                return list
            }
            throw NullPointerException()
        }

        /**
         * The result is the registry list with Message appended at the end.
         */
        private fun itemsImpl(args: Array<Any?>): Any? {
            args[0] as DispatchHandler
            val state = flowState
            val overlap = state and 0x6d
            val merged = -(-(state or 0x6d))
            // This computes flowState + 0x6d.
            val next = ((overlap or merged) shl 1) - (merged xor overlap)
            flowIndex = next % 128
            if ((if (next % 2 != 0) 0 else 1) != 0) {
                @Suppress("UNCHECKED_CAST")
                val list = (DefaultItemRegistry.dispatch(emptyArray(), 1097410788, -1097410785,
                    System.currentTimeMillis().toInt()) as List<InputType>) + listOf(InputType.Message)
                val seed = flowIndex
                val low = seed and 0x1f
                val high = -(-((seed xor 0x1f) or low))
                val stepped = ((low or high) shl 1) - (high xor low)
                flowState = stepped % 128
                return list
            }
            @Suppress("UNCHECKED_CAST")
            (DefaultItemRegistry.dispatch(emptyArray(), 1097410788, -1097410785,
                System.currentTimeMillis().toInt()) as List<InputType>) + listOf(InputType.Message)
            throw NullPointerException()
        }
    }

    /**
     * The keys sum to 1, selecting itemsImpl.
     */
    @Suppress("UNCHECKED_CAST")
    override fun items(): List<InputType> =
        dispatch(arrayOf(this), -1405764639, 1405764640, System.identityHashCode(this)) as List<InputType>

    /**
     * The keys sum to 2, selecting the labels branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun labels(): List<InputType> =
        dispatch(arrayOf(this), -1414146077, 1414146079, System.identityHashCode(this)) as List<InputType>

    /**
     * The keys sum to 3, selecting iconsImpl.
     */
    @Suppress("UNCHECKED_CAST")
    override fun icons(): List<InputType> =
        dispatch(arrayOf(this), 732328361, -732328358, System.identityHashCode(this)) as List<InputType>

    /**
     * The keys sum to 0, which falls to the else branch and titlesImpl.
     */
    @Suppress("UNCHECKED_CAST")
    override fun titles(): List<InputType> =
        dispatch(arrayOf(this), -1063721675, 1063721675, System.identityHashCode(this)) as List<InputType>

    /**
     * The keys sum to 4, selecting checkImpl.
     */
    override fun check(color: FieldColor): Boolean =
        dispatch(arrayOf(this, color), -704191486, 704191490, System.identityHashCode(this)) as Boolean

    /**
     * The keys sum to 5, selecting renderImpl. The argument order matches its casts.
     */
    override fun render(color: FieldColor, annotations: Annotations, builder: ViewBuilder, label: String) {
        dispatch(arrayOf(this, color, annotations, builder, label), 846286702, -846286697,
            System.identityHashCode(this))
    }

    /**
     * This lets renderImpl, which lives in the companion and cannot use super, reach the
     * superclass render.
     */
    private fun superRender(color: FieldColor, annotations: Annotations, builder: ViewBuilder, label: String) {
        super.render(color, annotations, builder, label)
    }
}
