/*
 * Chooses a pin pad launch request listener for a LaunchContext, routing every step through one
 * integer-selected dispatch entry. The public resolveLaunchListener lands in resolveListener,
 * which uses the launch flags, the pin pad type and command responses to pick a confirmed or
 * unconfirmed launch. The mode-switch branch may first change the shared context to the alternate
 * pin pad type. Both launch paths run a LaunchCommand with a forwarder, report event 20018, then
 * call back into dispatch to build the listener from the same context.
 */
package com.nordarex.tsdk.crypto

object LaunchDispatcher {

    // The sum of first and second picks the implementation; noise is not used for the choice.
    @JvmStatic
    fun dispatch(args: Array<Any?>, first: Int, second: Int, noise: Int): Any {
        // Example: listenerFor passes 785391355 and -785391354, which sum to 1.
        // resolveLaunchListener passes a pair that sums to 0, which falls through to
        // resolveListener. Sum 3 and the else branch read the context from args[1], because their
        // callers put the dispatcher itself at args[0].
        return when (first + second) {
            1 -> listenerOf(args[0] as LaunchContext)
            2 -> launchSession(args)
            3 -> resolveWithModeSwitch(args)
            4 -> launchUnconfirmedSession(args)
            else -> resolveListener(args)
        }
    }

    private fun listenerOf(context: LaunchContext): Any {
        val value = context.get(
            ConfigKeys.dispatch(arrayOf(), 1605148372, -1605148218, System.currentTimeMillis().toInt()) as ConfigKey
        )
        // Stores the value read above under a second key before the listener is built from this
        // context.
        context.put(
            ConfigKeys.dispatch(arrayOf(), 663168669, -663168355, System.currentTimeMillis().toInt()) as ConfigKey,
            value
        )
        return DefaultLaunchRequestListener(context.get(ConfigKeys.listenerKey()), LaunchCommand(context))
    }

    private fun resolveWithModeSwitch(args: Array<Any?>): Any {
        val context = args[1] as LaunchContext
        val supportCommand = ModeSupportCommand(context)
        val permissionCommand = ModePermissionCommand(context)
        // The pin pad type becomes ALTERNATE only when the mode is both supported and allowed.
        // Otherwise the context keeps its type, and the unconfirmed launch still runs.
        if ((CommandRunner.dispatch(
                arrayOf(supportCommand), 2106415163, -2106415163, System.identityHashCode(supportCommand)
            ) as ModeSupportResponse).isSupported()
        ) {
            if ((CommandRunner.dispatch(
                    arrayOf(permissionCommand), 2106415163, -2106415163, System.identityHashCode(permissionCommand)
                ) as ModePermissionResponse).isAllowed()
            ) {
                context.updatePinPadType(PinPadType.ALTERNATE)
            }
        }
        return launchFor(context)
    }

    private fun resolveListener(args: Array<Any?>): Any {
        val context = args[1] as LaunchContext
        // Only flags exactly equal to 0x80 can lead to a confirmed launch. Any other value goes
        // straight to the unconfirmed launch at the end.
        if (context.launchFlags() == 0x80.toUByte()) {
            val modeCheck = ModeCheckCommand(context)
            if ((CommandRunner.dispatch(
                    arrayOf(modeCheck), 2106415163, -2106415163, System.identityHashCode(modeCheck)
                ) as ModeCheckResponse).isModeSwitchNeeded()
            ) {
                return modeSwitchLaunchFor(context)
            }
            // With the alternate type, a confirmed launch needs the feature check to pass and the
            // status to be READY. If either fails, the code falls back to the unconfirmed launch.
            if (context.pinPadType() == PinPadType.ALTERNATE) {
                val statusCommand = StatusCommand(context)
                val key = ConfigKeys.dispatch(arrayOf(), 1977576370, -1977576074, System.currentTimeMillis().toInt()) as ConfigKey
                val keyName = ConfigKey.dispatch(arrayOf(key), -523876338, 523876338, System.identityHashCode(key)) as String
                if (FeatureChecks.dispatch(
                        arrayOf(context, keyName), -2035730395, 2035730395, System.identityHashCode(context)
                    ) as Boolean
                ) {
                    if ((CommandRunner.dispatch(
                            arrayOf(statusCommand), 2106415163, -2106415163, System.identityHashCode(statusCommand)
                        ) as StatusResponse).status() == CommandStatus.READY
                    ) {
                        return confirmedLaunchFor(context)
                    }
                }
                return launchFor(context)
            }
            // Any pin pad type other than ALTERNATE is confirmed without further checks.
            return confirmedLaunchFor(context)
        }
        return launchFor(context)
    }

    private fun launchSession(args: Array<Any?>): Any {
        val context = args[0] as LaunchContext
        val command = LaunchCommand(context)
        ResponseHandler.handle(
            ConfigValue.dispatch(arrayOf(command), 1694133534, -1694133530, System.identityHashCode(command)) as Response,
            byteArrayOf()
        )
        // DragForwarder applies the pin pad type and also confirms the request, which matches the
        // true flag reported below.
        CommandRunner.dispatch(
            arrayOf(command, DragForwarder(context)), -162011425, 162011427, System.identityHashCode(command)
        ) as CommandRunner
        EventReporter.report(20018, LaunchEvent(context.pinPadType(), true), 4)
        return listenerFor(context)
    }

    private fun launchUnconfirmedSession(args: Array<Any?>): Any {
        val context = args[0] as LaunchContext
        val command = LaunchCommand(context)
        ResponseHandler.handle(
            ConfigValue.dispatch(arrayOf(command), 1694133534, -1694133530, System.identityHashCode(command)) as Response,
            byteArrayOf()
        )
        // ResultForwarder only applies the pin pad type, so the request stays unconfirmed, which
        // matches the false flag reported below.
        CommandRunner.dispatch(
            arrayOf(command, ResultForwarder(context)), -162011425, 162011427, System.identityHashCode(command)
        ) as CommandRunner
        EventReporter.report(20018, LaunchEvent(context.pinPadType(), false), 4)
        return listenerFor(context)
    }

    /**
     * Sum 1 routes to listenerOf, the shared final step of both launch paths.
     */
    private fun listenerFor(context: LaunchContext): PinPadLaunchRequestListener =
        dispatch(arrayOf(context), 785391355, -785391354, System.currentTimeMillis().toInt()) as PinPadLaunchRequestListener

    /**
     * -677610561 + 677610563 = 2, which routes to launchSession, the confirmed launch.
     */
    private fun confirmedLaunchFor(context: LaunchContext): PinPadLaunchRequestListener =
        dispatch(arrayOf(context), -677610561, 677610563, System.currentTimeMillis().toInt()) as PinPadLaunchRequestListener

    /**
     * Sum 4 routes to launchUnconfirmedSession.
     */
    private fun launchFor(context: LaunchContext): PinPadLaunchRequestListener =
        dispatch(arrayOf(context), -1081943308, 1081943312, System.currentTimeMillis().toInt()) as PinPadLaunchRequestListener

    /**
     * Sum 3 routes to resolveWithModeSwitch. The context must sit at index 1 because that branch
     * reads args[1].
     */
    private fun modeSwitchLaunchFor(context: LaunchContext): PinPadLaunchRequestListener =
        dispatch(arrayOf(this, context), -2121496961, 2121496964, System.identityHashCode(this)) as PinPadLaunchRequestListener

    /**
     * The pair sums to 0, so dispatch falls through to resolveListener.
     */
    fun resolveLaunchListener(context: LaunchContext): PinPadLaunchRequestListener =
        dispatch(arrayOf(this, context), -1220783494, 1220783494, System.identityHashCode(this)) as PinPadLaunchRequestListener
}
