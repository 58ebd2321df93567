package com.nordarex.tsdk.crypto

/**
 * Étape de traitement : renvoie le résultat anticipé fourni par le répartiteur
 * s'il existe, sinon calcule le résultat à partir de l'état de l'étape.
 */
class TransactionProcessor(
    securePinPadSession: PinPadSession5,
    applicationSecurityPolicy: Binding,
    currentWorkflowStep: TransactionFlow2,
    activeHardwareComponent: TransactionComponent,
    private val executionEnvironment: PinPadType
) : BaseSuspendStep(securePinPadSession, applicationSecurityPolicy, currentWorkflowStep, activeHardwareComponent) {

    /**
     * The dispatcher check must come first; only a null from it lets the result be computed from
     * the step state.
     */
    override fun execute(request: FeedbackRequest): Result2 {
        // 1. Résultat anticipé éventuel du répartiteur
        val continuation = TransactionDispatcher.validate(
            pinPadSession(),
            securityPolicy(),
            internalMessageHandler,
            request
        )
        // A non-null result from TransactionDispatcher.validate ends the step here, so
        // KeyedStringDecoder.process never runs for that request.
        if (continuation != null) return continuation

        // 2. Sinon, calcul du résultat
        val result = KeyedStringDecoder.process(
            pinPadSession(),
            securityPolicy(),
            workflowStep(),
            executionEnvironment,
            internalMessageHandler
        )

        return result
    }

}
