/*
 * Runs a SessionHandler on the terminal context first, then passes the terminal and binding to
 * InputTypeResolver and returns its result unchanged.
 */
package com.nordarex.tsdk.crypto

class AsyncPaymentFlow(
    terminalContext: TerminalContext,
    flowConfig: FlowAnnotations,
    taskDispatcher: TaskDispatcher,
    private val binding: FlowBinding
) : AbstractRecordHandler(terminalContext, flowConfig, taskDispatcher) {

    override suspend fun run(): EventResult {
        // invoke session handler
        val sessionHandler = SessionHandler(terminalContext())
        sessionHandler.run()
        
        val inputResolver = InputTypeResolver(terminalContext(), binding)
        return inputResolver.resolve()
    }
}
