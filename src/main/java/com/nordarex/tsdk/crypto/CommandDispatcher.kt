/*
 * Builds command results for a transaction by sending every builder through one static dispatcher,
 * which picks an implementation from an integer sum and gets its arguments packed in an Any?
 * array. Each implementation builds a CommandDescriptor, usually with a header from
 * BaseSession.createHeader and options from BaseSession.createOptions, and passes them to
 * BaseSession.buildResult. Header prefix bytes come from a second dispatcher, bytesDispatch. The
 * key and mode builders forward through dispatch until they reach the general nine-argument
 * builder. Two pairs of static counters are updated on each route, and in many routes their parity
 * decides whether the call returns or throws, so the outcome depends on the order of calls across
 * all instances.
 */
package com.nordarex.tsdk.crypto

/**
 * Instance entry points only pack this and their arguments into an array and call dispatch with a
 * fixed pair of ints whose sum names the route; the instance's identity hash is passed as the last
 * int.
 */
class CommandDispatcher : BaseSession() {

    /**
     * Goes to route 1 (88687749 + -88687748 = 1). buildCommandImpl casts the nine array slots in
     * exactly this order, so the array layout here must match its casts.
     */
    private fun buildCommand(
        terminal: Terminal,
        route: Route,
        context: TransactionContext,
        target: CommandTarget,
        mode: Mode,
        data: ByteArray,
        qualifier: ValueQualifier,
        key: KeyReference
    ): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, terminal, route, context, target, mode, data, qualifier, key),
            88687749, -88687748, System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * The sum 2024289739 + -2024289731 = 8 selects buildBasicCommandImpl, which builds with no
     * header and with ValueQualifier.BASIC.
     */
    fun buildBasicCommand(context: TransactionContext, target: CommandTarget): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, context, target), 2024289739, -2024289731,
            System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * The sum 7 selects buildLookupCommandImpl. No caller data is used; the descriptor and header
     * parts come from fixed values or defaults.
     */
    fun buildLookupCommand(context: TransactionContext, target: CommandTarget): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, context, target), 22125017, -22125010,
            System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * The sum 5 selects buildDefaultModeCommandImpl, which forwards to route 3 with Mode.STANDARD
     * and KeyReference.PRESET. A null data is replaced by default bytes there.
     */
    fun buildDefaultModeCommand(context: TransactionContext, target: CommandTarget, data: ByteArray?): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, context, target, data), -86734274, 86734279,
            System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * The sum 3 selects buildModeCommandImpl. Route 10 and buildDefaultModeCommandImpl build this
     * same slot order (context, target, mode, key, data), which that method casts.
     */
    private fun buildModeCommand(
        context: TransactionContext,
        target: CommandTarget,
        mode: Mode,
        key: KeyReference,
        data: ByteArray?
    ): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, context, target, mode, key, data), -1958630492, 1958630495,
            System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * The sum 9 selects the inline data branch of dispatch, where data becomes the descriptor
     * payload and the header uses Terminal.DATA and Mode.DATA.
     */
    fun buildCommandWithData(context: TransactionContext, target: CommandTarget, data: ByteArray): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, context, target, data), 1884505826, -1884505817,
            System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * The sum 6 selects prepareImpl, which calls prepareTarget on this session with the prepare
     * prefix. Nothing is returned here because prepareImpl yields null when it completes.
     */
    fun prepare(target: CommandTarget) {
        dispatch(arrayOf<Any?>(this, target), -1121383170, 1121383176, System.identityHashCode(this))
    }

    /**
     * 1744129194 + -1744129194 = 0 matches no case, so the call falls to the else branch,
     * buildKeyCommandImpl, which replaces a null data with default bytes.
     */
    fun buildKeyCommand(
        context: TransactionContext,
        target: CommandTarget,
        key: KeyReference,
        data: ByteArray?
    ): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, context, target, key, data), 1744129194, -1744129194,
            System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * The sum 4 selects the inline transaction branch of dispatch, which also writes a one-byte
     * result-code element into context before the result is built.
     */
    fun buildTransactionCommand(
        context: TransactionContext,
        target: CommandTarget,
        terminal: Terminal,
        route: Route,
        format: HeaderFormat,
        payload: ByteArray?,
        extra: ByteArray?,
        policy: OutputPolicy
    ): CommandResult {
        return dispatch(
            arrayOf<Any?>(this, context, target, terminal, route, format, payload, extra, policy),
            109831352, -109831348, System.identityHashCode(this)
        ) as CommandResult
    }

    /**
     * Every mutable field of this class lives here and is shared by every CommandDispatcher in the
     * process. The prefix pair is touched only by the bytesDispatch family, and the other pair by
     * dispatch and its implementations.
     */
    companion object {
        // Rolling counters whose parity picks the branch taken.
        private var primaryCounter = 1
        private var secondaryCounter = 0
        private var prefixPrimaryCounter = 1
        private var prefixSecondaryCounter = 0

        /**
         * Runs once when the companion loads. With primaryCounter at 1, next = (1 xor 93) + ((1
         * and 93) shl 1) = 92 + 2 = 94, so secondaryCounter becomes 94 and the even value skips
         * the throw. The xor-plus-shifted-and form is plain addition of 0x5d.
         */
        init {
            val current = primaryCounter
            val next = (current xor 0x5d) + ((current and 0x5d) shl 1)
            secondaryCounter = next % 128
            if ((if (next % 2 != 0) 89 else 17) == 89) {
                throw NullPointerException()
            }
        }

        // Routes a call to its implementation by the sum of the first two int arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            // The weighted expression works out to first + second. For example, 2024289739 +
            // -2024289731 = 8 selects buildBasicCommandImpl, and a sum of 0 or any unlisted value
            // reaches the else branch.
            val notFirst = first.inv()
            val notSecond = second.inv()
            val four: Int = 4
            val zeroBit: Byte = 0
            val result: Any?
            when (first * 567 + second * -565 + ((notFirst or second).inv() or (notFirst or salt).inv()) * -566 +
                    (first or notSecond).inv() * 566 + (notFirst or notSecond or salt).inv() * 566) {
                1 -> result = buildCommandImpl(args)
                2 -> result = buildKeyCommandDefaultImpl(args)
                3 -> result = buildModeCommandImpl(args)
                // Route 4, the full transaction build. Slots are cast in the order
                // buildTransactionCommand packs them; payload and extra may be null and go
                // straight into the header.
                4 -> {
                    val dispatcher = args[0] as CommandDispatcher
                    val context = args[1] as TransactionContext
                    val target = args[2] as CommandTarget
                    val terminal = args[3] as Terminal
                    val route = args[4] as Route
                    val format = args[5] as HeaderFormat
                    val payload = args[6] as ByteArray?
                    val extra = args[7] as ByteArray?
                    val policy = args[8] as OutputPolicy
                    // The descriptor uses only defaults; the caller's terminal goes into the
                    // header instead.
                    val descriptor = CommandDescriptor(
                        BaseSession.Defaults.defaultTerminal(),
                        BaseSession.Defaults.defaultEncoding(),
                        BaseSession.Defaults.defaultKeyReference(),
                        BaseSession.Defaults.defaultPadding(),
                        BaseSession.Defaults.defaultPayload()
                    )
                    // The header combines the caller's terminal, format, payload and extra with
                    // Mode.PRIMARY and bytes from Defaults.dispatch.
                    val header = BaseSession.createHeader(
                        terminal,
                        Mode.PRIMARY,
                        BaseSession.Defaults.dispatch(
                            arrayOf<Any?>(), 351232332, -351232324,
                            System.currentTimeMillis().toInt()
                        ) as ByteArray,
                        payload, format, extra
                    )
                    // The options take the caller's route and policy, with a qualifier from the
                    // same Defaults.dispatch call that buildModeCommandImpl uses.
                    val options = BaseSession.createOptions(
                        route,
                        BaseSession.Defaults.dispatch(
                            arrayOf<Any?>(), 1988894167, -1988894155,
                            System.currentTimeMillis().toInt()
                        ) as ValueQualifier,
                        true, false, null, policy
                    )
                    // findElement may return null; the byte rewrite below runs only when an
                    // element is found.
                    val element = context.findElement(
                        DataTags.dispatch(
                            arrayOf<Any?>(), -1793593273, 1793593403,
                            System.currentTimeMillis().toInt()
                        ) as DataTag
                    )
                    // 79 differs from 93 exactly when element is non-null.
                    if ((if (element != null) 79 else 93) != 93) {
                        val counter = primaryCounter
                        val left = ((counter xor 0x35) or (counter and 0x35)) shl 1
                        val right = -((counter.inv() and 0x35) or (counter and 0x35.inv()))
                        // left is twice (counter or 0x35) and right is minus (counter xor 0x35),
                        // so next = counter + 53. From counter 1 that is 106 - 52 = 54, which is
                        // even and takes the else branch.
                        val next = (left xor right) + ((right and left) shl 1)
                        secondaryCounter = next % 128
                        if ((if (next % 2 != 0) 1 else 0) != 0) {
                            // On the odd path, byte 3 of the element value is set from byte 4
                            // passed through ByteBits.dispatch, so the value needs at least five
                            // bytes. The even path reads and writes byte 3 only, which needs four.
                            element!!.value()[3] = ByteBits.dispatch(
                                arrayOf<Any?>(element.value()[4], four, 5, zeroBit),
                                -229038883, 229038885, 4
                            ) as Byte
                        } else {
                            element!!.value()[3] = ByteBits.dispatch(
                                arrayOf<Any?>(element.value()[3], 3, four, zeroBit),
                                -229038883, 229038885, 3
                            ) as Byte
                        }
                    }
                    // A second tag's name keys the new element written below.
                    val tag = DataTags.dispatch(
                        arrayOf<Any?>(), -1124230526, 1124230792,
                        System.currentTimeMillis().toInt()
                    ) as DataTag
                    val tagName = DataTag.dispatch(
                        arrayOf<Any?>(tag), -523876338, 523876338,
                        System.identityHashCode(tag)
                    ) as String
                    // The single byte holds the transaction's processing result code, cut to its
                    // low eight bits by toByte().
                    val resultCode = ByteArray(1)
                    val transaction = context.transaction()
                    resultCode[0] = (Transaction.dispatch(
                        arrayOf<Any?>(transaction), -1680170498, 1680170501,
                        System.identityHashCode(transaction)
                    ) as TransactionProcessingResult).code().toByte()
                    // The write happens before the ElementReader.dispatch read that feeds
                    // buildResult. Reordering the two would change what context holds at that
                    // read.
                    ElementWriter.dispatch(
                        arrayOf<Any?>(context, DataElement.create(tagName, resultCode)),
                        1037938627, -1037938624, System.identityHashCode(context)
                    )
                    result = BaseSession.buildResult(
                        dispatcher, context, target,
                        ElementReader.dispatch(
                            arrayOf<Any?>(context), 881800968, -881800966,
                            System.currentTimeMillis().toInt()
                        ) as DataElement?,
                        options, header, descriptor
                    )
                    // (current and 0x6d) + (current or 0x6d) is current + 109, stored mod 128 as
                    // primaryCounter.
                    val current = secondaryCounter
                    val next = (current and 0x6d) + (current or 0x6d)
                    primaryCounter = next % 128
                    val parity = next % 2
                }
                5 -> result = buildDefaultModeCommandImpl(args)
                6 -> result = prepareImpl(args)
                7 -> result = buildLookupCommandImpl(args)
                8 -> result = buildBasicCommandImpl(args)
                // Route 9, the data command. data becomes the descriptor payload with
                // KeyReference.PRESET. The header prefix comes from bytesDispatch key 5
                // (1908866456 + -1908866451 = 5), the same bytes dataCommandPrefix returns.
                9 -> {
                    val dispatcher = args[0] as CommandDispatcher
                    val context = args[1] as TransactionContext
                    val target = args[2] as CommandTarget
                    val data = args[3] as ByteArray
                    val descriptor = CommandDescriptor(
                        BaseSession.Defaults.defaultTerminal(),
                        BaseSession.Defaults.defaultEncoding(),
                        KeyReference.PRESET,
                        BaseSession.Defaults.defaultPadding(),
                        data
                    )
                    val header = BaseSession.createHeader(
                        Terminal.DATA,
                        Mode.DATA,
                        bytesDispatch(
                            arrayOf<Any?>(), 1908866456, -1908866451,
                            System.currentTimeMillis().toInt()
                        ) as ByteArray,
                        BaseSession.Defaults.dispatch(
                            arrayOf<Any?>(), -1842514321, 1842514325,
                            System.currentTimeMillis().toInt()
                        ) as ByteArray,
                        HeaderFormat.DEFAULT,
                        BaseSession.Defaults.dispatch(
                            arrayOf<Any?>(), -285606802, 285606805,
                            System.currentTimeMillis().toInt()
                        ) as ByteArray
                    )
                    // No element is passed, and the options use Route.DEFAULT with
                    // ValueQualifier.STANDARD.
                    result = BaseSession.buildResult(
                        dispatcher, context, target, null,
                        BaseSession.createOptions(Route.DEFAULT, ValueQualifier.STANDARD, true, null, null, null),
                        header, descriptor
                    )
                    val counter = primaryCounter
                    // ((counter or 0x67) shl 1) - (counter xor 0x67) equals counter + 103. From 1
                    // that is 206 - 102 = 104.
                    val next = ((counter or 0x67) shl 1) - (counter xor 0x67)
                    secondaryCounter = next % 128
                    val parity = next % 2
                }
                // Route 10, reached from buildModeCommandDefault. Its array has no data slot, so
                // it re-enters dispatch on route 3 with null data, and buildModeCommandImpl
                // supplies default bytes.
                10 -> {
                    val dispatcher = args[0] as CommandDispatcher
                    val context = args[1] as TransactionContext
                    val target = args[2] as CommandTarget
                    val mode = args[3] as Mode
                    val key = args[4] as KeyReference
                    val start = primaryCounter + 56
                    // (start and -1) + (start or -1) is start - 1, so secondaryCounter becomes
                    // primaryCounter + 55 mod 128.
                    val adjusted = (start and 0.inv()) + (start or -1)
                    secondaryCounter = adjusted % 128
                    val parity = adjusted % 2
                    result = dispatch(
                        arrayOf<Any?>(dispatcher, context, target, mode, key, null),
                        -1958630492, 1958630495, System.identityHashCode(dispatcher)
                    ) as CommandResult
                    val counter = primaryCounter
                    val left = ((counter xor 0x4d) or (counter and 0x4d)) shl 1
                    val right = -((counter.inv() and 0x4d) or (counter and 0x4d.inv()))
                    // left plus right again gives counter + 77.
                    val next = (left and right) + (right or left)
                    secondaryCounter = next % 128
                    val nextParity = next % 2
                }
                else -> result = buildKeyCommandImpl(args)
            }
            return result
        }

        /**
         * Route 2, from buildKeyCommandDefault, forwards to route 0 with null data, with next =
         * secondaryCounter + 55. On an even next the forwarded call still runs, then
         * ArithmeticException is thrown and its result is lost; on an odd next the result is
         * returned.
         */
        private fun buildKeyCommandDefaultImpl(args: Array<Any?>): Any? {
            val dispatcher = args[0] as CommandDispatcher
            val context = args[1] as TransactionContext
            val target = args[2] as CommandTarget
            val key = args[3] as KeyReference
            val next = secondaryCounter + 56 - 1
            primaryCounter = next % 128
            val result: CommandResult
            if ((if (next % 2 == 0) 98 else 80) != 80) {
                result = dispatch(
                    arrayOf<Any?>(dispatcher, context, target, key, null), 1744129194,
                    -1744129194, System.identityHashCode(dispatcher)
                ) as CommandResult
                throw ArithmeticException("/ by zero")
            } else {
                result = dispatch(
                    arrayOf<Any?>(dispatcher, context, target, key, null), 1744129194,
                    -1744129194, System.identityHashCode(dispatcher)
                ) as CommandResult
            }
            System.currentTimeMillis()
            System.currentTimeMillis()
            return result
        }

        /**
         * Route 0, also the target of any sum that matches no case. With start = primaryCounter +
         * 45, an odd start goes to the tail, which fetches terminal and mode and then throws
         * NullPointerException. Only an even start builds a command.
         */
        private fun buildKeyCommandImpl(args: Array<Any?>): Any? {
            val dispatcher = args[0] as CommandDispatcher
            val context = args[1] as TransactionContext
            val target = args[2] as CommandTarget
            val key = args[3] as KeyReference
            var data = args[4] as ByteArray?
            val start = primaryCounter + 47 - 1 - 1
            secondaryCounter = start % 128
            if ((if (start % 2 != 0) 24 else 53) == 53) {
                // Terminal and Mode come from Defaults.dispatch, while route and qualifier are
                // fixed to KEYED for this builder.
                val terminal = BaseSession.Defaults.dispatch(
                    arrayOf<Any?>(), 966921636, -966921625,
                    System.currentTimeMillis().toInt()
                ) as Terminal
                val route = Route.KEYED
                val mode = BaseSession.Defaults.dispatch(
                    arrayOf<Any?>(), 568984760, -568984760,
                    System.currentTimeMillis().toInt()
                ) as Mode
                // 66 differs from 25 exactly when data is null; default bytes from
                // Defaults.dispatch then take its place.
                if ((if (data == null) 66 else 25) != 25) {
                    val counter = primaryCounter
                    val common = counter and 0x49
                    // The expression reduces to (counter and 0x49) + (counter or 0x49), that is
                    // counter + 73.
                    val next = common - (-(-((counter xor 0x49) or common))).inv() - 1
                    secondaryCounter = next % 128
                    val parity = next % 2
                    data = BaseSession.Defaults.dispatch(
                        arrayOf<Any?>(), -674088402, 674088411,
                        System.currentTimeMillis().toInt()
                    ) as ByteArray
                    val current = secondaryCounter
                    // doubled is current + 110, and adjusted subtracts one, so primaryCounter
                    // becomes current + 109 mod 128.
                    val doubled = ((current or 0x6e) shl 1) - (current xor 0x6e)
                    val adjusted = (doubled and 0.inv()) + (doubled or -1)
                    primaryCounter = adjusted % 128
                    val adjustedParity = adjusted % 2
                } else {
                    val current = secondaryCounter
                    val common = current and 0x21
                    // The expression reduces to current + 33.
                    val next = (((current xor 0x21) or common) shl 1) -
                            (-((current or 0x21) and common.inv())).inv() - 1
                    primaryCounter = next % 128
                    val parity = next % 2
                }
                // Hands off to route 1 with the caller's context, target and key, so the result is
                // whatever buildCommandImpl yields.
                val result = dispatch(
                    arrayOf<Any?>(
                        dispatcher, terminal, route, context, target, mode, data,
                        ValueQualifier.KEYED, key
                    ),
                    88687749, -88687748, System.identityHashCode(dispatcher)
                ) as CommandResult
                // Before returning, primaryCounter becomes secondaryCounter + 67 mod 128.
                val after = secondaryCounter + 68 - 1
                primaryCounter = after % 128
                val afterParity = after % 2
                return result
            }
            val terminal = BaseSession.Defaults.dispatch(
                arrayOf<Any?>(), 966921636, -966921625,
                System.currentTimeMillis().toInt()
            ) as Terminal
            val route = Route.KEYED
            val mode = BaseSession.Defaults.dispatch(
                arrayOf<Any?>(), 568984760, -568984760,
                System.currentTimeMillis().toInt()
            ) as Mode
            throw NullPointerException()
        }

        /**
         * Route 6, with next = secondaryCounter + 39. prepareTarget runs on both parities with
         * Terminal.PREPARE, Mode.PRIMARY and the key 4 prefix (1928798499 + -1928798495 = 4). Only
         * an odd next returns null normally; an even next throws NullPointerException after the
         * call.
         */
        private fun prepareImpl(args: Array<Any?>): Any? {
            val session: BaseSession = args[0] as CommandDispatcher
            val target = args[1] as CommandTarget
            val next = secondaryCounter + 40 - 1
            primaryCounter = next % 128
            if ((if (next % 2 == 0) 1 else 0) != 1) {
                session.prepareTarget(
                    target, Terminal.PREPARE, Mode.PRIMARY,
                    bytesDispatch(
                        arrayOf<Any?>(), 1928798499, -1928798495,
                        System.currentTimeMillis().toInt()
                    ) as ByteArray
                )
                return null
            }
            session.prepareTarget(
                target, Terminal.PREPARE, Mode.PRIMARY,
                bytesDispatch(
                    arrayOf<Any?>(), 1928798499, -1928798495,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
            )
            throw NullPointerException()
        }

        /**
         * Route 3, with start = secondaryCounter + 69. An even start throws ArithmeticException
         * before any work; an odd one fixes Terminal.STANDARD and Route.DEFAULT.
         */
        private fun buildModeCommandImpl(args: Array<Any?>): Any? {
            val dispatcher = args[0] as CommandDispatcher
            val context = args[1] as TransactionContext
            val target = args[2] as CommandTarget
            val mode = args[3] as Mode
            val key = args[4] as KeyReference
            var data = args[5] as ByteArray?
            val current = secondaryCounter
            val start = (current xor 0x46) + ((current and 0x46) shl 1) - 0 - 1
            primaryCounter = start % 128
            val terminal: Terminal
            val route: Route
            val next: Int
            if ((if (start % 2 == 0) 0 else 1) != 0) {
                terminal = Terminal.STANDARD
                route = Route.DEFAULT
            } else {
                terminal = Terminal.STANDARD
                route = Route.DEFAULT
                throw ArithmeticException("/ by zero")
            }
            // 88 differs from 50 exactly when data is null; default bytes then replace it.
            if ((if (data == null) 88 else 50) != 50) {
                data = BaseSession.Defaults.dispatch(
                    arrayOf<Any?>(), -674088402, 674088411,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
                next = primaryCounter + 26 - 1
                secondaryCounter = next % 128
            } else {
                val latest = secondaryCounter
                val sum = (latest xor 0x72) + ((latest and 0x72) shl 1)
                // sum is latest + 114. Because (sum or -1) is -1, next = -2 - (-sum - 1) = sum -
                // 1, that is latest + 113.
                next = ((sum or -1) shl 1) - sum.inv()
                primaryCounter = next % 128
            }
            val parity = next % 2
            // Forwards to route 1 with a qualifier taken from Defaults.dispatch.
            val result = dispatch(
                arrayOf<Any?>(
                    dispatcher, terminal, route, context, target, mode, data,
                    BaseSession.Defaults.dispatch(
                        arrayOf<Any?>(), 1988894167, -1988894155,
                        System.currentTimeMillis().toInt()
                    ) as ValueQualifier,
                    key
                ),
                88687749, -88687748, System.identityHashCode(dispatcher)
            ) as CommandResult
            // With after = primaryCounter + 23, an even after returns the result, while an odd one
            // throws NullPointerException and the built result is discarded.
            val after = primaryCounter + 23
            secondaryCounter = after % 128
            if ((if (after % 2 != 0) 2 else 44) != 2) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Route 5, with start = secondaryCounter + 83 from the and-plus-or sum with 0x53. An odd
         * start returns the route 3 result built with Mode.STANDARD and KeyReference.PRESET; an
         * even start builds the same and then throws NullPointerException.
         */
        private fun buildDefaultModeCommandImpl(args: Array<Any?>): Any? {
            val dispatcher = args[0] as CommandDispatcher
            val context = args[1] as TransactionContext
            val target = args[2] as CommandTarget
            val data = args[3] as ByteArray?
            val current = secondaryCounter
            val start = (current and 0x53) + (current or 0x53)
            primaryCounter = start % 128
            if ((if (start % 2 == 0) 32 else 79) == 79) {
                val result = dispatch(
                    arrayOf<Any?>(dispatcher, context, target, Mode.STANDARD, KeyReference.PRESET, data),
                    -1958630492, 1958630495, System.identityHashCode(dispatcher)
                ) as CommandResult
                val latest = secondaryCounter
                // After the build, primaryCounter becomes latest + 53 mod 128, since 0x36 is 54
                // and one is subtracted.
                val next = (latest xor 0x36) + ((latest and 0x36) shl 1) - 0 - 1
                primaryCounter = next % 128
                val parity = next % 2
                return result
            }
            dispatch(
                arrayOf<Any?>(dispatcher, context, target, Mode.STANDARD, KeyReference.PRESET, data),
                -1958630492, 1958630495, System.identityHashCode(dispatcher)
            ) as CommandResult
            throw NullPointerException()
        }

        /**
         * Route 7. The descriptor uses Terminal.STANDARD with Encoding.SECONDARY. The header's
         * terminal comes from Terminal.Companion.dispatch, and its prefix from bytesDispatch key
         * 2, the same bytes commandPrefix returns.
         */
        private fun buildLookupCommandImpl(args: Array<Any?>): Any? {
            val fallback = 0
            val dispatcher = args[0] as CommandDispatcher
            val context = args[1] as TransactionContext
            val target = args[2] as CommandTarget
            val descriptor = CommandDescriptor(
                Terminal.STANDARD,
                Encoding.SECONDARY,
                BaseSession.Defaults.defaultKeyReference(),
                BaseSession.Defaults.defaultPadding(),
                BaseSession.Defaults.defaultPayload()
            )
            val header = BaseSession.createHeader(
                Terminal.Companion.dispatch(
                    arrayOf<Any?>(), 1768902838, -1768902837,
                    System.currentTimeMillis().toInt()
                ) as Terminal,
                Mode.STANDARD,
                bytesDispatch(
                    arrayOf<Any?>(), 2112528097, -2112528095,
                    System.currentTimeMillis().toInt()
                ) as ByteArray,
                BaseSession.Defaults.dispatch(
                    arrayOf<Any?>(), -1842514321, 1842514325,
                    System.currentTimeMillis().toInt()
                ) as ByteArray,
                HeaderFormat.DEFAULT,
                BaseSession.Defaults.dispatch(
                    arrayOf<Any?>(), -285606802, 285606805,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
            )
            val result = BaseSession.buildResult(
                dispatcher, context, target, null,
                BaseSession.createOptions(Route.DEFAULT, ValueQualifier.STANDARD, true, null, null, null),
                header, descriptor
            )
            val current = secondaryCounter
            val low = (current and 0x7b.inv()) or (current.inv() and 0x7b)
            val high = -(-((current and 0x7b) shl 1))
            // low is current xor 0x7b and high is twice (current and 0x7b), so next = low + high =
            // current + 123. An odd next returns the result; an even one throws after buildResult
            // has run.
            val next = ((low or high) shl 1) - (high xor low)
            primaryCounter = next % 128
            if ((if (next % 2 != 0) 1 else fallback) == 1) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Route 8 is the only builder here that passes a null header to buildResult. Its
         * descriptor uses Terminal.BASIC and Padding.ALTERNATE, and its options use
         * ValueQualifier.BASIC.
         */
        private fun buildBasicCommandImpl(args: Array<Any?>): Any? {
            val dispatcher = args[0] as CommandDispatcher
            val context = args[1] as TransactionContext
            val target = args[2] as CommandTarget
            val descriptor = CommandDescriptor(
                Terminal.BASIC,
                BaseSession.Defaults.defaultEncoding(),
                BaseSession.Defaults.defaultKeyReference(),
                Padding.ALTERNATE,
                BaseSession.Defaults.defaultPayload()
            )
            val result = BaseSession.buildResult(
                dispatcher, context, target, null,
                BaseSession.createOptions(Route.DEFAULT, ValueQualifier.BASIC, true, null, null, null),
                null, descriptor
            )
            val current = secondaryCounter
            // next = current + 51. An odd next returns; an even next throws NullPointerException.
            val next = (current xor 0x33) + ((current and 0x33) shl 1)
            primaryCounter = next % 128
            if ((if (next % 2 == 0) 61 else 44) != 61) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Route 1, where the key and mode builders end. The caller's terminal and key go into the
         * descriptor, with data as its payload. The header is built from the terminal, the mode
         * and the key 2 command prefix, and the route and qualifier go into the options.
         */
        private fun buildCommandImpl(args: Array<Any?>): Any? {
            val dispatcher = args[0] as CommandDispatcher
            val terminal = args[1] as Terminal
            val route = args[2] as Route
            val context = args[3] as TransactionContext
            val target = args[4] as CommandTarget
            val mode = args[5] as Mode
            val data = args[6] as ByteArray
            val qualifier = args[7] as ValueQualifier
            val key = args[8] as KeyReference
            val descriptor = CommandDescriptor(
                terminal,
                BaseSession.Defaults.defaultEncoding(),
                key,
                BaseSession.Defaults.defaultPadding(),
                data
            )
            val header = BaseSession.createHeader(
                terminal,
                mode,
                bytesDispatch(
                    arrayOf<Any?>(), 2112528097, -2112528095,
                    System.currentTimeMillis().toInt()
                ) as ByteArray,
                BaseSession.Defaults.dispatch(
                    arrayOf<Any?>(), -1842514321, 1842514325,
                    System.currentTimeMillis().toInt()
                ) as ByteArray,
                HeaderFormat.DEFAULT,
                BaseSession.Defaults.dispatch(
                    arrayOf<Any?>(), -285606802, 285606805,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
            )
            val result = BaseSession.buildResult(
                dispatcher, context, target, null,
                BaseSession.createOptions(route, qualifier, true, null, null, null),
                header, descriptor
            )
            val current = secondaryCounter
            val mixed = current xor 0x45
            val carry = -(-((current and 0x45) shl 1))
            // mixed plus carry is current + 69. The build is returned on an odd next; on an even
            // next ArithmeticException is thrown after buildResult has already run.
            val next = (mixed and carry) + (carry or mixed)
            primaryCounter = next % 128
            if ((if (next % 2 == 0) 1 else 0) != 1) {
                return result
            }
            throw ArithmeticException("/ by zero")
        }

        /**
         * Static entry for route 10 (475646220 + -475646210 = 10). It passes the current time, cut
         * to Int, as the last int instead of an identity hash.
         */
        @JvmStatic
        fun buildModeCommandDefault(
            dispatcher: CommandDispatcher,
            context: TransactionContext,
            target: CommandTarget,
            mode: Mode,
            key: KeyReference
        ): CommandResult {
            return dispatch(
                arrayOf<Any?>(dispatcher, context, target, mode, key), 475646220, -475646210,
                System.currentTimeMillis().toInt()
            ) as CommandResult
        }

        /**
         * Static entry for route 2 (-429389603 + 429389605 = 2), which leads on to route 0 with
         * null data.
         */
        @JvmStatic
        fun buildKeyCommandDefault(
            dispatcher: CommandDispatcher,
            context: TransactionContext,
            target: CommandTarget,
            key: KeyReference
        ): CommandResult {
            return dispatch(
                arrayOf<Any?>(dispatcher, context, target, key), -429389603, 429389605,
                System.currentTimeMillis().toInt()
            ) as CommandResult
        }

        // Returns the header prefix bytes selected by the sum of the first two int arguments.
        fun bytesDispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            // As in dispatch, the weighted value works out to first + second. Key 2 goes to
            // commandPrefixImpl and key 4 to preparePrefixImpl; keys 1, 3 and 5 are handled
            // inline, and any other value, including 0, goes to rawCommandPrefixImpl.
            val notSecond = second.inv()
            val notSalt = salt.inv()
            val mixed = (notSecond or first).inv() or (notSecond or notSalt).inv() or (notSalt or first).inv()
            val notFirst = first.inv()
            val key = first * -589 + second * 591 + ((salt or (notFirst or second)).inv() or mixed) * 590 +
                    mixed * -1180 + ((notFirst or notSalt).inv() or (second or notSalt).inv()) * 590
            val result: Any?
            if (key != 1) {
                if (key != 2) {
                    if (key != 3) {
                        if (key != 4) {
                            if (key != 5) {
                                result = rawCommandPrefixImpl(args)
                            } else {
                                // Key 5 stores prefixPrimaryCounter + 29 (the and-plus-or sum with
                                // 0x1d) in prefixSecondaryCounter, returns the key 1 bytes, and
                                // then stores prefixSecondaryCounter + 37 in prefixPrimaryCounter.
                                val current = prefixPrimaryCounter
                                val next = (current and 0x1d) + (current or 0x1d)
                                prefixSecondaryCounter = next % 128
                                val parity = next % 2
                                result = bytesDispatch(
                                    arrayOf<Any?>(), 453200750, -453200749,
                                    System.currentTimeMillis().toInt()
                                ) as ByteArray
                                val after = prefixSecondaryCounter
                                val adjusted = ((after and 0x25.inv()) or (after.inv() and 0x25)) +
                                        ((after and 0x25) shl 1)
                                prefixPrimaryCounter = adjusted % 128
                                val adjustedParity = adjusted % 2
                            }
                        } else {
                            result = preparePrefixImpl(args)
                        }
                    } else {
                        // Key 3, with next = prefixPrimaryCounter + 37; an even next yields a
                        // three-byte array.
                        val next = prefixPrimaryCounter + 38 - 1
                        prefixSecondaryCounter = next % 128
                        if ((if (next % 2 != 0) 71 else 82) != 82) {
                            val bytes = ByteArray(2)
                            bytes[1] = 0
                            bytes[1] = 1
                            bytes[3] = 5
                            result = bytes
                        } else {
                            result = byteArrayOf(0, 0, 3)
                        }
                    }
                } else {
                    result = commandPrefixImpl(args)
                }
            } else {
                // Key 1 sets prefixPrimaryCounter to prefixSecondaryCounter + 11 mod 128. An even
                // value gives a four-byte array and an odd value a three-byte one, so callers
                // cannot count on a fixed length.
                val current = prefixSecondaryCounter
                val next = (current xor 0xb) + ((current and 0xb) shl 1)
                prefixPrimaryCounter = next % 128
                if ((if (next % 2 == 0) 0 else 1) != 1) {
                    // Slot 2 is never assigned and keeps the zero that ByteArray gives every
                    // element.
                    val bytes = ByteArray(4)
                    bytes[1] = 0
                    bytes[0] = 1
                    bytes[3] = 20
                    result = bytes
                } else {
                    result = byteArrayOf(0, 0, 13)
                }
            }
            return result
        }

        /**
         * Key 2, with next = prefixSecondaryCounter + 21. An odd next returns the key 0 bytes and
         * sets prefixSecondaryCounter to prefixPrimaryCounter + 41; an even next fetches them and
         * then throws NullPointerException.
         */
        private fun commandPrefixImpl(args: Array<Any?>): Any? {
            val current = prefixSecondaryCounter
            val common = current and 0x15
            val either = current or 0x15
            val next = (common xor either) + ((either and common) shl 1)
            prefixPrimaryCounter = next % 128
            val odd = if (next % 2 == 0) 0 else 1
            val noArgs = arrayOf<Any?>()
            if (odd != 0) {
                val bytes = bytesDispatch(
                    noArgs, -1906091766, 1906091766,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
                val after = prefixPrimaryCounter + 43 - 1
                val adjusted = (after and 0.inv()) + (after or -1)
                prefixSecondaryCounter = adjusted % 128
                val parity = adjusted % 2
                return bytes
            }
            bytesDispatch(
                noArgs, -1906091766, 1906091766,
                System.currentTimeMillis().toInt()
            ) as ByteArray
            throw NullPointerException()
        }

        /**
         * Key 4, with next = prefixPrimaryCounter + 9. An even next fetches the key 3 bytes and
         * continues, while an odd one fetches them and then throws ArithmeticException. A second
         * check on prefixPrimaryCounter + 31 returns the bytes only when that sum is even.
         */
        private fun preparePrefixImpl(args: Array<Any?>): Any? {
            val next = prefixPrimaryCounter + 10 - 1
            prefixSecondaryCounter = next % 128
            val bytes: ByteArray
            if ((if (next % 2 != 0) 69 else 84) != 69) {
                bytes = bytesDispatch(
                    arrayOf<Any?>(), -1939108098, 1939108101,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
            } else {
                bytes = bytesDispatch(
                    arrayOf<Any?>(), -1939108098, 1939108101,
                    System.currentTimeMillis().toInt()
                ) as ByteArray
                throw ArithmeticException("/ by zero")
            }
            val current = prefixPrimaryCounter
            val common = current and 0x1f
            val either = (current xor 0x1f) or common
            val sum = (common and either) + (either or common)
            prefixSecondaryCounter = sum % 128
            if ((if (sum % 2 != 0) 55 else 85) != 55) {
                return bytes
            }
            throw ArithmeticException("/ by zero")
        }

        /**
         * Key 0 first sets prefixSecondaryCounter to prefixPrimaryCounter + 1, then replaces it
         * with prefixPrimaryCounter + 83. The three-byte array is returned when that value is
         * even; otherwise NullPointerException is thrown.
         */
        private fun rawCommandPrefixImpl(args: Array<Any?>): Any? {
            val current = prefixPrimaryCounter
            val sum = (current xor 2) + ((current and 2) shl 1)
            val adjusted = (sum and 0.inv()) + (sum or -1)
            prefixSecondaryCounter = adjusted % 128
            val parity = adjusted % 2
            val bytes = byteArrayOf(0, 0, 0)
            val next = (current and 0x53) + (current or 0x53)
            prefixSecondaryCounter = next % 128
            if ((if (next % 2 != 0) 2 else 12) != 2) {
                return bytes
            }
            throw NullPointerException()
        }

        /**
         * Public accessor for key 2, the prefix that buildCommandImpl and buildLookupCommandImpl
         * put into their headers.
         */
        fun commandPrefix(): ByteArray {
            return bytesDispatch(
                arrayOf<Any?>(), 2112528097, -2112528095,
                System.currentTimeMillis().toInt()
            ) as ByteArray
        }

        /**
         * Key 5, the same prefix that route 9 places in its header.
         */
        fun dataCommandPrefix(): ByteArray {
            return bytesDispatch(
                arrayOf<Any?>(), 1908866456, -1908866451,
                System.currentTimeMillis().toInt()
            ) as ByteArray
        }

        /**
         * Key 4, the prefix prepareImpl passes to prepareTarget.
         */
        fun preparePrefix(): ByteArray {
            return bytesDispatch(
                arrayOf<Any?>(), 1928798499, -1928798495,
                System.currentTimeMillis().toInt()
            ) as ByteArray
        }

        /**
         * Calls key 1 directly, skipping the counter updates of key 5; the result may be three or
         * four bytes long.
         */
        private fun rawDataCommandPrefix(): ByteArray {
            return bytesDispatch(
                arrayOf<Any?>(), 453200750, -453200749,
                System.currentTimeMillis().toInt()
            ) as ByteArray
        }

        /**
         * Calls key 3 directly, without the two parity checks that preparePrefixImpl applies
         * around it.
         */
        private fun rawPreparePrefix(): ByteArray {
            return bytesDispatch(
                arrayOf<Any?>(), -1939108098, 1939108101,
                System.currentTimeMillis().toInt()
            ) as ByteArray
        }

        /**
         * Calls key 0 directly, without the parity check of key 2 in commandPrefixImpl.
         */
        private fun rawCommandPrefix(): ByteArray {
            return bytesDispatch(
                arrayOf<Any?>(), -1906091766, 1906091766,
                System.currentTimeMillis().toInt()
            ) as ByteArray
        }
    }
}
