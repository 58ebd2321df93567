/*
 * Handles a submitted PIN for a pin pad session in stages, and any stage may return a result
 * early. First come a pre-check, tag checks and a branch on the pin pad type. If none of these
 * returns, it may configure capture, applies the settings, and then either shows the pin pad view
 * or starts setup. Finally it stops the pin pad and finishes the flow, returning FINISHED.
 */
package com.nordarex.tsdk.crypto

/**
 * PIN entry step.
 *
 * Picks the flow for the session from the configured [PinPadType]. When no
 * flow applies, it brings up the pin pad view or starts the pin pad setup.
 */
class PinPadController2(
    panel: PinPadSession5,
    annotations: PinPadSession5Annotations,
    flow: TransactionFlow2,
    dispatcher: PinPadDispatcher,
    private val pinPadType: PinPadSettings,
    private val decoder: PinPadTypeResolver,
    private val eventBus: DispatchController,
) : BaseSuspendStep(panel, annotations, flow, dispatcher) {

    /**
     * The lambda reads the reader mode of this.panel each time it is called, so setup tests the
     * mode current at that call, not at construction.
     */
    private val modeCheck: (ModeFilter) -> Boolean = { filter -> isModeAllowed(this.panel, filter) }

    override fun submitPin(request: ByteSource6): EventResult {
        // Reset runs before every check, so each path below starts from a reset panel.
        panel.reset()
        val earlyResult = PreCheck.evaluate(panel, annotations, request, flow, panel.mode())
        // A non-null pre-check result ends the step before any tag or type is examined.
        if (earlyResult != null) {
            return earlyResult
        }
        if (!hasUsableTag(panel, PinTags.primaryTag)) {
            return flow.runDefault(panel, annotations)
        }
        // Bit 2 of flagsTag must be set to go on; otherwise the default flow runs, as it does when
        // the primary tag is unusable.
        if (!panel.hasTagBit(PinTags.flagsTag, 2)) {
            return flow.runDefault(panel, annotations)
        }

        val type = (PinPadTypeQuery(panel).build() as PinPadTypeInfo).type()
        // A null result falls through to capture and pin pad handling. For example, Conditional
        // gives null in Capture mode, or outside it when bit 8 of extraFlagsTag is set.
        val result: EventResult? = when (type) {
            PinPadType.Standard ->
                if ((ReaderModeQuery(panel).build() as ReaderModeInfo).mode() == ReaderMode.Extended) {
                    PinEntryStep(panel, annotations, flow).run(EntryOption.Standard)
                } else {
                    flow.runDefault(panel, annotations)
                }
            PinPadType.Disabled -> null
            PinPadType.Conditional ->
                if (panel.mode() != SessionMode.Capture && !panel.hasTagBit(PinTags.extraFlagsTag, 8)) {
                    flow.runDefault(panel, annotations)
                } else {
                    null
                }
            PinPadType.Alternate -> flow.runExternal(panel, annotations)
        }
        if (result != null) {
            return result
        }

        if (panel.mode() == SessionMode.Capture) {
            // Capture is still required unless it is done or the encoded request verifies.
            CaptureModule(panel).configure { capture: ContentCaptureProvider ->
                capture.setResult(
                    capture.isDone() || !SessionCrypto.verify(panel, SessionCrypto.encode(panel, request))
                )
            }
        }

        PinPadSetup.applySettings(panel, pinPadType)
        val display = DisplayQuery(panel).build() as DisplayInfo
        val layout = LayoutQuery(panel)
        // build() is only reached when the layout value has more than 9 entries; for example, 10
        // entries and an active layout enable the view.
        val layoutActive = layout.value().size > 9 && (layout.build() as LayoutInfo).isActive()

        if (display.isEnabled() && layoutActive) {
            panel.updateState(PanelState.Waiting)
            PinPadViewModule(panel).configure { controller: PinpadController ->
                controller.setColors(Defaults2.Main.colors())
                controller.setModeFilter(ModeFilter.Off)
                controller.setKeyLayout(KeyLayout.Standard)
            }
        } else {
            // A non-null setup result returns at once, skipping stop and finish.
            val started = PinPadSetup.start(panel, annotations, flow, true, modeCheck)
            if (started != null) {
                return started
            }
        }

        // This is reached after the view is configured or when setup returned null.
        PinPadSetup.stop(panel, eventBus, decoder, false)
        flow.finish(panel, annotations)
        return EventResult.FINISHED
    }

    /** Whether the reader mode of [session] passes [filter]. */
    private fun isModeAllowed(session: PinPadSession5, filter: ModeFilter): Boolean {
        val mode = (ReaderModeQuery(session).build() as ReaderModeInfo).mode()
        return when (filter) {
            ModeFilter.Only -> mode == ReaderMode.Primary
            // Except passes every mode but Primary and Secondary; any other filter, such as Off,
            // always fails.
            ModeFilter.Except -> mode != ReaderMode.Primary && mode != ReaderMode.Secondary
            else -> false
        }
    }

    private fun isUsable(element: DataElement): Boolean =
        element.isPresent() && element.isValid()

    /** Whether [session] holds [tag] and its element is usable. */
    private fun hasUsableTag(session: PinPadSession5, tag: DataTag): Boolean =
        session.containsTag(tag.name) && isUsable(session.getTag(tag))
}
