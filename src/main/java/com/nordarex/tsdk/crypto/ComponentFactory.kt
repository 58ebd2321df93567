/*
 * Builds a Component from seven collaborators and returns either the default implementation or a
 * FallbackComponent, depending on ComponentFlags.useDefaultComponent. The dispatch entry takes the
 * same collaborators packed into an array in constructor order and forwards them to
 * createComponent, so index 0 must hold the Context and index 6 the ComponentProvider.
 */
package com.nordarex.tsdk.crypto

import android.content.Context

internal class ComponentFactory {
    companion object {
        /** Reflective entry point for [createComponent]; the integer arguments are not used. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun dispatch(args: Array<Any?>, selector: Int, complement: Int, noise: Int): Any =
            createComponent(
                args[0] as Context,
                args[1] as ComponentHost,
                args[2] as ComponentExecutor,
                args[3] as ComponentSettings,
                args[4] as ComponentResources,
                args[5] as ComponentState,
                args[6] as ComponentProvider,
            )

        @JvmStatic
        fun createComponent(
            context: Context,
            host: ComponentHost,
            executor: ComponentExecutor,
            settings: ComponentSettings,
            resources: ComponentResources,
            state: ComponentState,
            provider: ComponentProvider
        ): Component {
            // the flag chooses the default implementation over the fallback one
            val useDefault: Boolean = ComponentFlags.useDefaultComponent
            if (useDefault) {
                return Component(context, host, executor, settings, resources, state, provider)
            }
            // On the fallback path the host must also be a FallbackComponentHost; any other host
            // type makes this cast throw ClassCastException.
            return FallbackComponent(
                context,
                host as FallbackComponentHost,
                executor,
                settings,
                resources,
                state,
                provider,
            )
        }
    }
}
