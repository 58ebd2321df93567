package com.nordarex.tsdk.crypto

import org.jetbrains.annotations.NotNull

class PaymentFlow3(@NotNull private val requestBuilder: RequestBuilder) {

    // Used when neither pending card data nor a pending entry command can be consumed.
    private fun requestHandshake(owner: Owner, transaction: Transaction): EventResult {
        val terminal = Terminal.DEFAULT
        return requestBuilder.buildHandshakeRequest(
            owner,
            transaction,
            terminal,
            Channel.DEFAULT,
            stage = Stage.FIRST,
            confirmed = true,
            fallbackTerminal = terminal,
            presentation = Presentation.DEFAULT
        )
    }

    @NotNull
    fun execute(
        @NotNull owner: Owner,
        @NotNull transaction: Transaction,
        @NotNull reader: SessionDispatcher,
        @NotNull activityContext: CardDataSink
    ): EventResult {
        owner.setSelectedLabel(owner.applications().selected()?.label()?.text())

        // Hand the pending input (raw data or the first entry of a command response) to the sink.
        val pendingData = owner.pendingData()
        if (pendingData == null) {
            val command = owner.pendingCommand()
            // Pending raw data wins; a pending command is used only if it reads at least one
            // application, and only its first entry is passed on.
            if (command != null && Application.read(command).count() != 0) {
                activityContext.accept(
                    EntryInput(
                        (command.execute() as EntryResponse).entries()[0].id(),
                        (command.execute() as EntryResponse).entries()[0].data()
                    )
                )
                owner.setMode(InputMode.ENTRY)
            } else {
                // This early return skips commitInput and the later checks, so the owner's mode is
                // left unchanged.
                return requestHandshake(owner, transaction)
            }
        } else {
            activityContext.accept(RawInput(Codec.decode(pendingData, 2)))
            owner.setMode(InputMode.RAW)
        }
        owner.commitInput()

        // Both keys are cleared if the primary is available, or if the secondary is and the owner
        // has no applications.
        if (ApplicationChecks.isAvailable(owner, KeyRegistry.primaryKey().name()) ||
            (ApplicationChecks.isAvailable(owner, KeyRegistry.secondaryKey().name()) &&
                owner.applications().size() == 0)
        ) {
            reader.prepare(owner)
            owner.application(KeyRegistry.secondaryKey())?.clear()
            owner.application(KeyRegistry.primaryKey())?.clear()
        }

        val statusCommand = StatusCommand(owner)
        val checkCommand = CheckCommand(owner)
        // The check command runs only when the status reports ready; 0x80 is set only if both
        // pass.
        if ((statusCommand.execute() as StatusResponse).isReady() &&
            (checkCommand.execute() as CheckResponse).isPassed()
        ) {
            owner.setStatus(0x80u.toUByte())
        } else {
            ReadCommand(owner).configure(Callback4)
        }

        // RAW mode, set above, yields DATA_READY.
        return if (owner.mode() != InputMode.ENTRY) {
            EventResult.DATA_READY
        } else {
            EventResult.ENTRY_READY
        }
    }
}
