/*
 * Handles a flow binding by handing the terminal, dispatcher, record and binding together to
 * FlowHelper.dispatch and returning its Result2; handle delegates to the companion's
 * resolveResult.
 */
package com.nordarex.tsdk.crypto

class ExtendedRecordHandler  (
    terminal: PinPadController,
    dispatcher: Dispatcher8,
    taskDispatcher: TaskDispatcher,
    config: HandlerConfig
) : AbstractRecordHandler(
    terminal,
    dispatcher,
    taskDispatcher,
    config
) {
    companion object {
        // Falls back to the default result when the dispatch yields none.
        fun resolveResult(handler: ExtendedRecordHandler, flow: Binding): Result2 {
            // The cast to the nullable Result2? lets a null dispatch result reach the fallback
            // below instead of throwing.
            val result = FlowHelper.dispatch(
                arrayOf<Any?>(handler.terminal(), handler.dispatcher(),
                handler.record(), flow), 502619626, -502619625,
                System.currentTimeMillis().toInt()) as Result2?
            return result ?: Result2.DEFAULT
        }
    }

    override fun handle(flow: Binding): Result2 {
        return resolveResult(this, flow)
    }
}
