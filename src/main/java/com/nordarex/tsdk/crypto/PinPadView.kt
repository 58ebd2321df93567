/*
 * Turns session requests into an EventResult. The entry points choose a result mode and a panel
 * state, requestResult fills in the defaults, and buildResult turns the arguments into panel,
 * terminal and result settings through builders, using freshly built settings wherever collection
 * gives null. assembleResult then reduces those settings to an optional PanelConfig, an optional
 * TerminalConfig and a ResultOptions, and hands them with the owner's current state to
 * BaseSession.dispatch. The companion's dispatch routes packed argument arrays to
 * createTerminalSession, applyPackedTerminalSettings or publishTerminal, so static helpers can
 * reach instance and private members. Each builder is configured first and read back afterwards
 * through SettingsBuilder.dispatch.
 */
package com.nordarex.tsdk.crypto

/**
 * Implements SessionFactory on top of BaseSession with no fields of its own, so each call works
 * only from its arguments and the context it is given.
 */
class PinPadView : BaseSession(), SessionFactory {

    /**
     * The context is cast to Owner, so a context that is not an Owner fails with
     * ClassCastException before any settings are built.
     */
    override fun startSession(context: SessionContext, listener: SessionListener): EventResult =
        createSession(context as Owner, listener)

    /**
     * Packs this, the context and the listener in the order that branch 1 of the companion
     * dispatch unpacks for createTerminalSession. That private method is not reachable from
     * outside the class any other way.
     */
    override fun startTerminalSession(context: SessionContext, listener: SessionListener): EventResult =
        dispatch(
            arrayOf<Any?>(this, context, listener), -1072351308, 1072351309,
            System.identityHashCode(this)
        ) as EventResult

    /**
     * Uses secondary mode and secondary panel state with includeTerminal false, so assembleResult
     * never builds a TerminalConfig on this path.
     */
    fun createSession(owner: Owner, listener: SessionListener): EventResult =
        requestResult(owner, listener, ResultMode.SECONDARY, state = PanelState.SECONDARY, includeTerminal = false)

    /**
     * Uses primary mode and primary panel state and leaves includeTerminal at its default of true,
     * so terminal settings are collected and can yield a TerminalConfig.
     */
    private fun createTerminalSession(owner: Owner, listener: SessionListener): EventResult =
        requestResult(owner, listener, ResultMode.PRIMARY, state = PanelState.PRIMARY)

    /**
     * Narrows buildResult to the few options the entry points vary. Size, layout and state default
     * to values from BaseSession.defaults, and Kotlin evaluates those only when a caller omits the
     * argument. Every other buildResult parameter keeps its own default.
     */
    private fun requestResult(
        owner: Owner,
        listener: SessionListener,
        mode: ResultMode,
        qualifier: ValueQualifier = ValueQualifier.DEFAULT,
        size: PanelSize = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 459869130, -459869125, System.currentTimeMillis().toInt()
        ) as PanelSize,
        layout: PanelLayout = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 1330086671, -1330086665, System.currentTimeMillis().toInt()
        ) as PanelLayout,
        state: PanelState = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), -325474486, 325474496, System.currentTimeMillis().toInt()
        ) as PanelState,
        code: Byte? = null,
        includeTerminal: Boolean = true
    ): EventResult = buildResult(
        owner,
        listener,
        mode = mode,
        qualifier = qualifier,
        size = size,
        layout = layout,
        state = state,
        code = code,
        includeTerminal = includeTerminal
    )

    /**
     * Each non-null default is fetched from BaseSession.defaults at call time. enabled, confirmed,
     * code, style and attachment default to null, and update and includeTerminal default to true.
     */
    private fun buildResult(
        context: SessionContext,
        listener: SessionListener,
        terminal: Terminal = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 966921636, -966921625, System.currentTimeMillis().toInt()
        ) as Terminal,
        visibility: TerminalVisibility = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 568984760, -568984760, System.currentTimeMillis().toInt()
        ) as TerminalVisibility,
        terminalData: ByteArray? = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 351232332, -351232324, System.currentTimeMillis().toInt()
        ) as ByteArray?,
        mode: ResultMode = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), -683931252, 683931253, System.currentTimeMillis().toInt()
        ) as ResultMode,
        qualifier: ValueQualifier = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 1988894167, -1988894155, System.currentTimeMillis().toInt()
        ) as ValueQualifier,
        enabled: Boolean? = null,
        panelTerminal: Terminal = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), -1703140908, 1703140915, System.currentTimeMillis().toInt()
        ) as Terminal,
        size: PanelSize = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 459869130, -459869125, System.currentTimeMillis().toInt()
        ) as PanelSize,
        panelData: ByteArray? = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), -674088402, 674088411, System.currentTimeMillis().toInt()
        ) as ByteArray?,
        layout: PanelLayout = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), 1330086671, -1330086665, System.currentTimeMillis().toInt()
        ) as PanelLayout,
        state: PanelState = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), -325474486, 325474496, System.currentTimeMillis().toInt()
        ) as PanelState,
        keyType: TerminalKeyType = TerminalKeyType.DEFAULT,
        auxData: ByteArray? = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), -2013160171, 2013160173, System.currentTimeMillis().toInt()
        ) as ByteArray?,
        signature: ByteArray? = BaseSession.defaults.dispatch(
            arrayOf<Any?>(), -285606802, 285606805, System.currentTimeMillis().toInt()
        ) as ByteArray?,
        confirmed: Boolean? = null,
        code: Byte? = null,
        style: ResultStyle? = null,
        update: Boolean = true,
        includeTerminal: Boolean = true,
        attachment: ByteArray? = null
    ): EventResult {
        // A context that is not an Owner fails here with ClassCastException, before any builder is
        // touched.
        val owner = context as Owner
        // collectSettings gives a null panel when every panel option is at its default. It gives
        // null terminal settings when update is true and both terminal and visibility are NONE.
        // Result settings are never null. The elvis fallbacks below replace those nulls.
        val (collectedPanel, collectedTerminal, collectedResult) = collectSettings(
            owner, panelTerminal, size, layout, state, panelData, terminal, visibility, terminalData, auxData,
            keyType, signature, mode, qualifier, enabled, null, code, style, null, update
        )
        context.lookup(
            ContextKeys.dispatch(
                arrayOf<Any?>(), -2117994640, 2117994762, System.currentTimeMillis().toInt()
            ) as ContextKey
        )
        context.lookup(
            ContextKeys.dispatch(
                arrayOf<Any?>(), -2081880195, 2081880214, System.currentTimeMillis().toInt()
            ) as ContextKey
        )
        val tag = createTag()
        // When collection returned null, an unconfigured PanelSettingsBuilder is read back to
        // supply the panel settings.
        val panel = collectedPanel ?: PanelSettingsBuilder(context).let { builder ->
            SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as PanelSettings
        }
        // This is the same fallback for terminal settings. It is only needed on the update path,
        // because without update collectSettings already returns unconfigured settings.
        val terminalSettings = collectedTerminal ?: TerminalSettingsBuilder(context).let { builder ->
            SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as TerminalSettings
        }
        val resultSettings = collectedResult ?: ResultSettingsBuilder(context).let { builder ->
            SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as ResultSettings
        }
        // With includeTerminal, the terminal values come from the collected or fallback terminal
        // settings. The signature and the code are read through the dispatch helpers of
        // TerminalSettings and ResultSettings rather than through getters.
        if (includeTerminal) {
            return assembleResult(
                owner,
                listener,
                terminalSettings.terminal(),
                terminalSettings.visibility(),
                terminalSettings.data(),
                resultSettings.mode(),
                resultSettings.qualifier(),
                resultSettings.isEnabled(),
                panel.terminal(),
                panel.size(),
                panel.data(),
                panel.layout(),
                panel.state(),
                terminalSettings.keyType(),
                terminalSettings.auxData(),
                TerminalSettings.dispatch(
                    arrayOf<Any?>(terminalSettings), 1307041419, -1307041418,
                    System.identityHashCode(terminalSettings)
                ) as ByteArray?,
                resultSettings.isConfirmed(),
                ResultSettings.dispatch(
                    arrayOf<Any?>(resultSettings), -1793638424, 1793638424,
                    System.identityHashCode(resultSettings)
                ) as Byte,
                resultSettings.style(),
                update,
                includeTerminal,
                terminalSettings.attachment(),
                tag
            )
        }
        // Without includeTerminal, every terminal value is replaced by a BaseSession default, the
        // key type by DEFAULT and the attachment by null, so the terminal settings built above are
        // not forwarded. Result and panel values are still taken from the collected settings.
        return assembleResult(
            owner,
            listener,
            BaseSession.defaults.dispatch(
                arrayOf<Any?>(), 966921636, -966921625, System.currentTimeMillis().toInt()
            ) as Terminal,
            BaseSession.defaults.dispatch(
                arrayOf<Any?>(), 568984760, -568984760, System.currentTimeMillis().toInt()
            ) as TerminalVisibility,
            BaseSession.defaults.dispatch(
                arrayOf<Any?>(), 351232332, -351232324, System.currentTimeMillis().toInt()
            ) as ByteArray?,
            resultSettings.mode(),
            resultSettings.qualifier(),
            resultSettings.isEnabled(),
            panel.terminal(),
            panel.size(),
            panel.data(),
            panel.layout(),
            panel.state(),
            TerminalKeyType.DEFAULT,
            BaseSession.defaults.dispatch(
                arrayOf<Any?>(), -2013160171, 2013160173, System.currentTimeMillis().toInt()
            ) as ByteArray?,
            BaseSession.defaults.dispatch(
                arrayOf<Any?>(), -285606802, 285606805, System.currentTimeMillis().toInt()
            ) as ByteArray?,
            resultSettings.isConfirmed(),
            ResultSettings.dispatch(
                arrayOf<Any?>(resultSettings), -1793638424, 1793638424,
                System.identityHashCode(resultSettings)
            ) as Byte,
            resultSettings.style(),
            update,
            includeTerminal,
            null,
            tag
        )
    }

    /**
     * Receives the settings as flat values and turns them into the configs and options that
     * BaseSession.dispatch takes, together with owner.currentState() as read at the moment of the
     * call.
     */
    private fun assembleResult(
        owner: Owner,
        listener: SessionListener,
        terminal: Terminal,
        visibility: TerminalVisibility,
        terminalData: ByteArray?,
        mode: ResultMode,
        qualifier: ValueQualifier,
        enabled: Boolean?,
        panelTerminal: Terminal,
        size: PanelSize,
        panelData: ByteArray?,
        layout: PanelLayout,
        state: PanelState,
        keyType: TerminalKeyType,
        auxData: ByteArray?,
        signature: ByteArray?,
        confirmed: Boolean?,
        code: Byte?,
        style: ResultStyle?,
        update: Boolean,
        includeTerminal: Boolean,
        attachment: ByteArray?,
        tag: String
    ): EventResult {
        // No panel configuration is sent when every panel option is at its default.
        val panelConfig = if (panelTerminal == Terminal.NONE && size == PanelSize.DEFAULT &&
            layout == PanelLayout.DEFAULT && state == PanelState.NONE
        ) {
            null
        } else {
            // A missing panelData falls back to the default panel bytes. buildPanelSettings
            // applies the same four-way default check, so the two checks must change together.
            PanelConfig(
                panelTerminal, size, layout, state,
                panelData ?: BaseSession.defaults.dispatch(
                    arrayOf<Any?>(), -674088402, 674088411, System.currentTimeMillis().toInt()
                ) as ByteArray?
            )
        }
        var terminalConfig: TerminalConfig? = null
        // A TerminalConfig needs includeTerminal and at least one of terminal or visibility set.
        // For example, terminal NONE with a non-NONE visibility still builds one, while both NONE
        // leave it null.
        if (includeTerminal && (terminal != Terminal.NONE || visibility != TerminalVisibility.NONE)) {
            terminalConfig = TerminalConfig(
                terminal, visibility,
                terminalData ?: BaseSession.defaults.dispatch(
                    arrayOf<Any?>(), 351232332, -351232324, System.currentTimeMillis().toInt()
                ) as ByteArray?,
                auxData, keyType, signature, attachment
            )
        }
        // With update, the options come straight from the arguments. Without update, a fresh
        // ResultSettingsBuilder's options are used, so mode, qualifier, enabled, confirmed, code
        // and style are ignored.
        val options: ResultOptions = if (update) {
            BaseSession.createResultOptions(mode, qualifier, enabled, confirmed, code, style, null, null, 192)
        } else {
            val builder = ResultSettingsBuilder(owner)
            (SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as ResultSettings).options()
        }
        // Either config can be null in the packed array, and the result is cast to EventResult.
        return BaseSession.dispatch(
            arrayOf<Any?>(this, owner, listener, owner.currentState(), options, terminalConfig, panelConfig, tag),
            1445183838, -1445183837, System.identityHashCode(this)
        ) as EventResult
    }

    /**
     * Configures terminal settings from the arguments, using default aux data, the DEFAULT key
     * type, default signature and no attachment. It then reports them to the listener instead of
     * starting a session.
     */
    fun publishTerminal(
        context: SessionContext,
        listener: SessionListener,
        terminal: Terminal,
        visibility: TerminalVisibility,
        update: Boolean,
        data: ByteArray
    ) {
        // Precondition: terminal and visibility must not both be NONE. In that case
        // buildTerminalSettings returns null and the !! throws NullPointerException.
        val settings = buildTerminalSettings(
            context,
            terminal,
            visibility,
            data,
            BaseSession.defaults.dispatch(
                arrayOf<Any?>(), -2013160171, 2013160173, System.currentTimeMillis().toInt()
            ) as ByteArray?,
            TerminalKeyType.DEFAULT,
            BaseSession.defaults.dispatch(
                arrayOf<Any?>(), -285606802, 285606805, System.currentTimeMillis().toInt()
            ) as ByteArray?,
            null,
            update
        )!!
        // The listener receives the settings object's toString() as the description, alongside its
        // terminal, visibility and data.
        BaseSession.reportTerminal(
            context, listener, settings.terminal(), settings.visibility(), settings.data(), settings.toString()
        )
    }

    /**
     * Builds the three settings groups in the order panel, terminal, result. The panel step also
     * registers its builder with PanelRegistry as a side effect on every call.
     */
    private fun collectSettings(
        owner: Owner,
        panelTerminal: Terminal,
        size: PanelSize,
        layout: PanelLayout,
        state: PanelState,
        panelData: ByteArray?,
        terminal: Terminal,
        visibility: TerminalVisibility,
        terminalData: ByteArray?,
        auxData: ByteArray?,
        keyType: TerminalKeyType,
        signature: ByteArray?,
        mode: ResultMode,
        qualifier: ValueQualifier,
        enabled: Boolean?,
        confirmed: Boolean?,
        code: Byte?,
        style: ResultStyle?,
        attachment: ByteArray?,
        update: Boolean
    ): Triple<PanelSettings?, TerminalSettings?, ResultSettings?> {
        val panel = buildPanelSettings(owner, panelTerminal, size, layout, state, panelData)
        // Without update, the terminal arguments are not applied and an unconfigured builder's
        // settings are returned, which are non-null.
        val terminalSettings: TerminalSettings? = if (update) {
            buildTerminalSettings(owner, terminal, visibility, terminalData, auxData, keyType, signature, attachment, true)
        } else {
            val builder = TerminalSettingsBuilder(owner)
            SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as TerminalSettings
        }
        // buildResultSettings never returns null. Without update, it also gives an unconfigured
        // builder's settings.
        val resultSettings = buildResultSettings(owner, mode, qualifier, enabled, confirmed, code, style, update)
        return Triple(panel, terminalSettings, resultSettings)
    }

    /**
     * Returns null when there is nothing to set. Otherwise it configures a new builder through
     * applyTerminalSettings and reads the settings back.
     */
    private fun buildTerminalSettings(
        context: SessionContext,
        terminal: Terminal,
        visibility: TerminalVisibility,
        data: ByteArray?,
        auxData: ByteArray?,
        keyType: TerminalKeyType,
        signature: ByteArray?,
        attachment: ByteArray?,
        update: Boolean
    ): TerminalSettings? {
        // For example, terminal NONE with visibility NONE returns null here even when data, aux
        // data or a signature were passed.
        if (terminal == Terminal.NONE && visibility == TerminalVisibility.NONE) {
            return null
        }
        val builder = TerminalSettingsBuilder(context)
        // Both branches give the builder the same configuring lambda; only the selector pair
        // passed to SettingsBuilder.dispatch changes with update.
        if (update) {
            SettingsBuilder.dispatch(
                arrayOf<Any?>(builder, { settings: TerminalSettings ->
                    applyTerminalSettings(
                        settings, terminal, visibility, data, context, auxData, attachment, keyType, signature
                    )
                }),
                -162011425, 162011427, System.identityHashCode(builder)
            )
        } else {
            SettingsBuilder.dispatch(
                arrayOf<Any?>(builder, { settings: TerminalSettings ->
                    applyTerminalSettings(
                        settings, terminal, visibility, data, context, auxData, attachment, keyType, signature
                    )
                }),
                811402314, -811402313, System.identityHashCode(builder)
            )
        }
        // The builder is read back only after the configuring call, so the lambda's changes are in
        // place when the settings come out.
        return SettingsBuilder.dispatch(
            arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
        ) as TerminalSettings
    }

    /**
     * Holds the static helpers and the dispatch router. They keep no state of their own, and
     * everything they use comes in through their arguments.
     */
    companion object {

        // Routes a packed call to one of the class's entry points, chosen by the selector arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, key: Int, seed: Int): Any? {
            // masked and branch mix selector, key and seed with bitwise and linear terms into one
            // int. Only the values 1 and 2 have their own cases, and any other value falls through
            // to publishTerminal.
            val masked = (selector.inv() or key).inv()
            val branch = selector * 71 + key * -69 + ((key or seed).inv() or masked) * -140 +
                (selector or key or seed).inv() * 70 +
                ((selector or seed).inv() or ((key.inv() or selector).inv() or masked)) * 70
            return when (branch) {
                // args must be [PinPadView, Owner, SessionListener], which is the layout
                // startTerminalSession packs. Any other layout fails with ClassCastException.
                1 -> (args[0] as PinPadView).createTerminalSession(args[1] as Owner, args[2] as SessionListener)
                // args must hold the nine values in applyTerminalSettings' parameter order,
                // starting with the TerminalSettings to configure.
                2 -> applyPackedTerminalSettings(args)
                else -> {
                    (args[0] as PinPadView).publishTerminal(
                        args[1] as SessionContext,
                        args[2] as SessionListener,
                        args[3] as Terminal,
                        args[4] as TerminalVisibility,
                        false,
                        args[5] as ByteArray
                    )
                    // publishTerminal returns Unit, so this branch yields null. update is always
                    // false here, whatever the caller intended.
                    null
                }
            }
        }

        /**
         * Packs its nine arguments in the order applyPackedTerminalSettings reads them and sends
         * them through dispatch. Both configuring lambdas in buildTerminalSettings call this
         * helper.
         */
        @JvmStatic
        fun applyTerminalSettings(
            settings: TerminalSettings,
            terminal: Terminal,
            visibility: TerminalVisibility,
            data: ByteArray?,
            context: SessionContext,
            auxData: ByteArray?,
            attachment: ByteArray?,
            keyType: TerminalKeyType,
            signature: ByteArray?
        ) {
            dispatch(
                arrayOf<Any?>(settings, terminal, visibility, data, context, auxData, attachment, keyType, signature),
                1569467420, -1569467418, System.currentTimeMillis().toInt()
            )
        }

        /**
         * Packs the view and the publish arguments in the layout read by dispatch's fallthrough
         * branch, which calls publishTerminal with update false.
         */
        @JvmStatic
        fun publishTerminalDefault(
            view: PinPadView,
            context: SessionContext,
            listener: SessionListener,
            terminal: Terminal,
            visibility: TerminalVisibility,
            data: ByteArray
        ) {
            dispatch(
                arrayOf<Any?>(view, context, listener, terminal, visibility, data),
                731987800, -731987800, System.currentTimeMillis().toInt()
            )
        }

        /**
         * Reads the builder's settings twice: once to fill the TerminalConfig from all seven
         * terminal fields, and once for the description. It then sends both to the listener as a
         * TerminalEvent through SessionListener.dispatch.
         */
        @JvmStatic
        fun reportBuiltTerminal(listener: SessionListener, builder: TerminalSettingsBuilder) {
            val settings = SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as TerminalSettings
            val config = TerminalConfig(
                settings.terminal(), settings.visibility(), settings.data(), settings.auxData(),
                settings.keyType(), settings.signature(), settings.attachment()
            )
            val description = (SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as TerminalSettings).toString()
            SessionListener.dispatch(
                arrayOf<Any?>(listener, TerminalEvent(config, description)), -1902234903, 1902234909,
                System.identityHashCode(listener)
            )
        }

        /**
         * Unpacks args by position, so a value of the wrong type at any index fails with
         * ClassCastException.
         */
        private fun applyPackedTerminalSettings(args: Array<Any?>): Any? {
            val settings = args[0] as TerminalSettings
            val terminal = args[1] as Terminal
            val visibility = args[2] as TerminalVisibility
            // data is a var because it may be replaced by the fallbacks below.
            var data = args[3] as ByteArray?
            val context = args[4] as SessionContext
            val auxData = args[5] as ByteArray?
            val attachment = args[6] as ByteArray?
            val keyType = args[7] as TerminalKeyType
            val signature = args[8] as ByteArray?
            settings.setTerminal(terminal)
            // Visibility is applied through TerminalSettings.dispatch rather than a setter, right
            // after the terminal.
            TerminalSettings.dispatch(
                arrayOf<Any?>(settings, visibility), -1566509823, 1566509825, System.identityHashCode(settings)
            )
            if (data == null) {
                // Fall back to the stored entry, then to the default bytes.
                data = context.lookupStored(
                    ContextKeys.dispatch(
                        arrayOf<Any?>(), -1496900452, 1496900491, System.currentTimeMillis().toInt()
                    ) as ContextKey
                )?.bytes()
                // Reached when there is no stored entry or the entry has no bytes. The default
                // bytes are used then, and they may themselves be null.
                if (data == null) {
                    data = BaseSession.defaults.dispatch(
                        arrayOf<Any?>(), 351232332, -351232324, System.currentTimeMillis().toInt()
                    ) as ByteArray?
                }
            }
            // Terminal, visibility, data and key type are always written. Aux data, attachment and
            // signature are written only when non-null, so a null keeps whatever the settings
            // already held.
            settings.setData(data)
            if (auxData != null) {
                settings.setAuxData(auxData)
            }
            if (attachment != null) {
                TerminalSettings.dispatch(
                    arrayOf<Any?>(settings, attachment), 1792665657, -1792665657, System.identityHashCode(settings)
                )
            }
            settings.setKeyType(keyType)
            if (signature != null) {
                settings.setSignature(signature)
            }
            return null
        }

        /**
         * Without update, nothing is applied and the builder's unconfigured settings are returned,
         * so every argument is ignored.
         */
        private fun buildResultSettings(
            context: SessionContext,
            mode: ResultMode,
            qualifier: ValueQualifier,
            enabled: Boolean?,
            confirmed: Boolean?,
            code: Byte?,
            style: ResultStyle?,
            update: Boolean
        ): ResultSettings {
            val builder = ResultSettingsBuilder(context)
            if (update) {
                SettingsBuilder.dispatch(
                    arrayOf<Any?>(builder, { settings: ResultSettings ->
                        ResultSettings.dispatch(
                            arrayOf<Any?>(settings, mode), 808724031, -808724029, System.identityHashCode(settings)
                        )
                        settings.setQualifier(qualifier)
                        // enabled null gives enabled false and optional false. true gives enabled
                        // true and optional false. false gives enabled false and optional true.
                        settings.setEnabled(enabled ?: false)
                        settings.setOptional(!(enabled ?: true))
                        // The primary and secondary entry flags record only whether the context
                        // resolves each key, not the values found.
                        settings.setHasPrimaryEntry(
                            context.lookup(
                                ContextKeys.dispatch(
                                    arrayOf<Any?>(), -2081880195, 2081880214, System.currentTimeMillis().toInt()
                                ) as ContextKey
                            ) != null
                        )
                        val hasSecondaryEntry = context.lookup(
                            ContextKeys.dispatch(
                                arrayOf<Any?>(), -2117994640, 2117994762, System.currentTimeMillis().toInt()
                            ) as ContextKey
                        ) != null
                        ResultSettings.dispatch(
                            arrayOf<Any?>(settings, hasSecondaryEntry), 382906660, -382906657,
                            System.identityHashCode(settings)
                        )
                        // confirmed, code and style are optional overrides; null leaves the
                        // builder's existing value as it was.
                        if (confirmed != null) {
                            settings.setConfirmed(confirmed)
                        }
                        if (code != null) {
                            settings.setCode(code)
                        }
                        if (style != null) {
                            settings.setStyle(style)
                        }
                    }),
                    -162011425, 162011427, System.identityHashCode(builder)
                )
            }
            return SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as ResultSettings
        }

        /**
         * Returns null when all four panel options are at their defaults, even if data is set. For
         * example, data alone with terminal NONE, size and layout DEFAULT and state NONE gives
         * null.
         */
        private fun buildPanelSettings(
            owner: Owner,
            terminal: Terminal,
            size: PanelSize,
            layout: PanelLayout,
            state: PanelState,
            data: ByteArray?
        ): PanelSettings? {
            if (terminal == Terminal.NONE && size == PanelSize.DEFAULT &&
                layout == PanelLayout.DEFAULT && state == PanelState.NONE
            ) {
                return null
            }
            val builder = PanelSettingsBuilder(owner)
            SettingsBuilder.dispatch(
                arrayOf<Any?>(builder, { settings: PanelSettings ->
                    settings.setTerminal(terminal)
                    settings.setSize(size)
                    settings.setLayout(layout)
                    settings.setState(state)
                    // A null data keeps the builder's existing panel data.
                    if (data != null) {
                        settings.setData(data)
                    }
                }),
                -162011425, 162011427, System.identityHashCode(builder)
            )
            // Registration with PanelRegistry happens after configuration and before the settings
            // are read back, so the registry sees a configured builder.
            PanelRegistry.dispatch(
                arrayOf<Any?>(owner, builder), -1282993113, 1282993115, System.currentTimeMillis().toInt()
            )
            return SettingsBuilder.dispatch(
                arrayOf<Any?>(builder), 2106415163, -2106415163, System.identityHashCode(builder)
            ) as PanelSettings
        }

        private fun createTag(): String {
            TagSource
            return ""
        }
    }
}
