/*
 * Calls PaymentResolver with the terminal's pin pad type and either returns the gate it produces
 * or, when there is none, dispatches work and runs a card session.
 */
package com.nordarex.tsdk.crypto

/**
 * Resolves a record and, when no result is available yet, runs a card session for it.
 */
class CardPaymentFlow(
    terminal: TerminalContext,
    annotations: FlowAnnotations,
    taskDispatcher: TaskDispatcher,
    component: FlowBinding
) : CardRecordHandler(terminal, annotations, taskDispatcher, component) {

    override fun process(annotation: RecordInput): EventResult {
        // compute returns a pair: first is a ready result or null, and second selects the session
        // source.
        val result = PaymentResolver.compute(
            terminal(), annotations(), dispatcher(), annotation, RecordStore.DEFAULT,
            (terminal() as TerminalContext).pinPadType()
        )

        val gate = result.first
        val isPin = result.second

        if (gate == null) {
            (dispatcher() as TaskDispatcher).dispatch(terminal() as TerminalContext, annotations())
            // Example: a null gate with isPin true runs the session from FlowConfig.PRIMARY, while
            // false picks SECONDARY.
            val source = if (isPin) FlowConfig.PRIMARY else FlowConfig.SECONDARY
            return CardSession2(
                terminal() as TerminalContext, annotations(), dispatcher() as TaskDispatcher
            ).run(source)
        } else {
            return gate
        }
    }
}
