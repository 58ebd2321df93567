/*
 * Resolves the pin pad type from the session bytes decoded to a long, maps it to a flavor and
 * returns what a new PinEntryProcessor yields for it.
 */
package com.nordarex.tsdk.crypto

class PinPadResolver(
    session: PinPadSession5,
    config: TerminalConfig,
    flow: TransactionFlow2
) : BaseStep(session, config, flow) {

    override suspend fun execute(): EventResult {
        val pinPadType = PaymentProcessor.resolvePinPadType(this.session,
            ByteCodec.toLong(this.session.readBytes())
        )
        // Offline maps to Extended and Online to Standard; any other type gives Fallback, which
        // handle rejects.
        val flavor = when (pinPadType) {
            PinPadType.Offline -> {
                Flavor.Extended
            }
            PinPadType.Online -> {
                Flavor.Standard
            }
            else -> {
                Flavor.Fallback
            }
        }

        val resolver = PinEntryProcessor(
            this.session,
            this.config,
            this.flow
        )
        return resolver.handle(flavor)
    }
}
