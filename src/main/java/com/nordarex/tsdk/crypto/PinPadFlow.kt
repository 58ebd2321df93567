/*
 * Runs one PIN pad record-handling pass by sending every call through a branch table keyed on the
 * sum of two integers. handle enters execute, which asks branch 3 for a pair of an optional ready
 * result and a flag. A staged result, or one built by the handler, is returned as is. When the
 * result is null, the dispatcher is called twice, the second time with a terminal and config
 * picked by the flag, and its answer becomes the result.
 */
package com.nordarex.tsdk.crypto

class PinPadFlow(
    controller: PinPadController,
    deviceInfo: DeviceInfo,
    dispatcher: TaskDispatcher,
    env: Environment
) : AbstractRecordHandler(controller, deviceInfo, dispatcher, env) {

    override fun handle(opts: FlowOptions): Result2 {
        // 874351470 + (-874351469) = 1, so this always runs execute with this flow and the
        // options; the tag argument plays no part in choosing the branch.
        return dispatch(arrayOf(this, opts), 874351470, -874351469, System.identityHashCode(this)) as Result2
    }

    companion object {

        // The selector and seed given by each caller add up to the number of the branch to run
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, seed: Int, tag: Int): Any? {
            // Branch 1 yields a Result2, while branches 2, 3, 4 and the fallback each yield a Pair
            // of an optional Result2 and a Boolean flag.
            val role = when (selector + seed) {
                1 -> execute(args)
                2 -> Pair(null, false)
                3 -> {
                    val controller = args[0] as PinPadController
                    val info = args[1] as DeviceInfo
                    @Suppress("UNCHECKED_CAST")
                    val handler = args[2] as RequestHandler<PinPadController>
                    val flow = args[3] as FlowOptions
                    val step = args[4] as StepResult
                    // A non-null answer from BaseHolder is returned at once with the flag false,
                    // and the pad-type lookup below is skipped.
                    val staged = BaseHolder.dispatch(
                        arrayOf(BaseHolder, controller, info, flow, handler, step),
                        1696871888,
                        -1696871887,
                        System.identityHashCode(BaseHolder)
                    ) as Result2?
                    if (staged != null) {
                        Pair(staged, false)
                    } else {
                        // Only when nothing is staged are a choice-mode provider and a panel built
                        // from the controller; the panel is passed through BaseHolder to get the
                        // resolver whose pad type picks the branch below.
                        val provider = ChoiceModeProvider(controller)
                        BaseHolder.dispatch(
                            arrayOf(provider, PinPadFlowStep),
                            -162011425,
                            162011427,
                            System.identityHashCode(provider)
                        )
                        val panel = BasePanel(controller)
                        val resolver = BaseHolder.dispatch(
                            arrayOf(panel),
                            2106415163,
                            -2106415163,
                            System.identityHashCode(panel)
                        ) as PinPadTypeResolver
                        val mode = PinPadTypeResolver.dispatch(
                            arrayOf(resolver),
                            -1307944863,
                            1307944863,
                            System.identityHashCode(resolver)
                        ) as PinPadType
                        // SIMPLE sums to 553351351 - 553351347 = 4 and gives (null, true);
                        // ADVANCED sums to -492662911 + 492662913 = 2 and gives (null, false); any
                        // other type sums to 0 and reaches the fallback, which gives
                        // (handler.buildResult(...), false).
                        when (mode) {
                            PinPadType.SIMPLE -> dispatch(
                                arrayOf(),
                                553351351,
                                -553351347,
                                System.currentTimeMillis().toInt()
                            )
                            PinPadType.ADVANCED -> dispatch(
                                arrayOf(),
                                -492662911,
                                492662913,
                                System.currentTimeMillis().toInt()
                            )
                            else -> dispatch(
                                arrayOf(handler.buildResult(controller, info)),
                                823007295,
                                -823007295,
                                System.currentTimeMillis().toInt()
                            )
                        }
                    }
                }
                4 -> Pair(null, true)
                else -> {
                    // Reached for any sum outside 1 to 4, such as the 0 from the other-type case;
                    // a null here means no result yet.
                    val rs = args[0] as Result2?
                    Pair(rs, false)
                }
            }
            return role
        }

        private fun execute(args: Array<Any?>): Result2 {
            val pad = args[0] as PinPadFlow
            val opts = args[1] as FlowOptions
            // -928940301 + 928940304 = 3 selects the resolution branch, which reads controller,
            // info, handler, options and step by position, so this array order must match.
            val pair = dispatch(
                arrayOf(pad.controllerRef(), pad.flowState(), pad.dispatcherRef(), opts, StepResult.current),
                -928940301,
                928940304,
                System.currentTimeMillis().toInt()
            ) as Pair<*, *>

            val result = pair.first as Result2?
            val useSimpleMedia = pair.second as Boolean

            if (result == null) {
                val dispatcher = pad.dispatcherRef()

                // This call runs before the final one, and its return value is discarded.
                TaskDispatcher.dispatch(
                    arrayOf(dispatcher, pad.controllerRef(), pad.flowState()),
                    613739342,
                    -613739333,
                    System.identityHashCode(dispatcher)
                )

                // Only the SIMPLE case sets the flag, giving the current terminal and primary
                // config; ADVANCED, and other types whose handler built nothing, use the fallback
                // terminal and secondary config.
                val configRole =
                    if (useSimpleMedia) Pair(Terminal.current, DefaultConfig.primary)
                    else Pair(Terminal.fallback, DefaultConfig.secondary)

                val target = pad.dispatcherRef()
                // Whatever this call returns is cast to Result2 and becomes the flow's result.
                return TaskDispatcher.dispatch(
                    arrayOf(
                        target,
                        pad.controllerRef(),
                        pad.flowState(),
                        configRole.first,
                        configRole.second,
                        pad.controllerRef().terminalContext()
                    ),
                    500964640,
                    -500964625,
                    System.identityHashCode(target)
                ) as Result2
            }

            return result
        }

        private fun simpleResult(): Pair<*, *> {
            // The sum is 4, so this always returns (null, true).
            return dispatch(arrayOf(), 553351351, -553351347, System.currentTimeMillis().toInt()) as Pair<*, *>
        }

        private fun advancedResult(): Pair<*, *> {
            // The sum is 2, so this always returns (null, false).
            return dispatch(arrayOf(), -492662911, 492662913, System.currentTimeMillis().toInt()) as Pair<*, *>
        }

        private fun wrapResult(result: Result2?): Pair<*, *> {
            // The sum is 0, which reaches the fallback branch and returns (result, false).
            return dispatch(arrayOf(result), 823007295, -823007295, System.currentTimeMillis().toInt()) as Pair<*, *>
        }

        private fun resolveResult(
            controller: PinPadController,
            info: DeviceInfo,
            handler: RequestHandler<PinPadController>,
            flow: FlowOptions,
            step: StepResult
        ): Pair<*, *> {
            // Makes the same branch 3 call that execute makes, with the arguments in the order
            // that branch reads them.
            return dispatch(
                arrayOf(controller, info, handler, flow, step),
                -928940301,
                928940304,
                System.currentTimeMillis().toInt()
            ) as Pair<*, *>
        }
    }
}
