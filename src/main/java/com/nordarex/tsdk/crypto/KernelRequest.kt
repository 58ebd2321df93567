/*
 * Holds the inputs of one kernel request: a config, a qualifier, three run flags, a flow type, and
 * an optional layout, 9F1E tag bytes and session. Values are set in init and only read through
 * getters until clear resets every field. describe combines the config, qualifier, layout, session
 * and three flags into one text.
 */
package com.nordarex.tsdk.crypto

class KernelRequest  (
    config: DefaultConfig,
    qualifier: Qualifier,
    origFlowRun: Boolean,
    KernelRun: Boolean,
    FlowOnly: Boolean,
    flowType: Byte,
    layout: LayoutHolder?,
    tag9F1E: ByteArray? = null,
    session: WindowHolder? = null
) : Describable {
    /**
     * These fields are var only so clear can overwrite them; nothing else assigns them after init.
     */
    private var config: DefaultConfig
    private var qualifier: Qualifier
    private var origFlowRun: Boolean
    private var KernelRun: Boolean
    private var FlowOnly: Boolean
    private var flowType: Byte
    private var layout: LayoutHolder?
    private var tag9F1E: ByteArray?
    private var session: WindowHolder?

    init {
        this.config = config
        this.qualifier = qualifier
        this.origFlowRun = origFlowRun
        this.KernelRun = KernelRun
        this.FlowOnly = FlowOnly
        this.flowType = flowType
        this.layout = layout
        this.tag9F1E = tag9F1E
        this.session = session
    }

    fun getConfig(): DefaultConfig {
        return config
    }

    fun getQualifier(): Qualifier {
        return qualifier
    }

    fun isOrigFlowRun(): Boolean {
        return origFlowRun
    }

    fun isKernelRun(): Boolean {
        return KernelRun
    }

    fun isFlowOnly(): Boolean {
        return FlowOnly
    }

    fun getFlowType(): Byte {
        return flowType
    }

    fun getTag9F1E(): ByteArray? {
        return tag9F1E
    }

    fun getSession(): WindowHolder? {
        return session
    }

    fun getLayout(): LayoutHolder? {
        return layout
    }

    /**
     * After clear, the getters return the NONE config and qualifier, false flags, flow type -1 and
     * null for the rest.
     */
    fun clear() {
        config = DefaultConfig.NONE
        qualifier = Qualifier.NONE
        origFlowRun = false
        KernelRun = false
        FlowOnly = false
        flowType = -0x1
        layout = null
        // The tag bytes go to ByteArrayCleaner before the reference is dropped; this step is
        // skipped when there is no tag.
        tag9F1E?.let {
            ByteArrayCleaner.dispatch(arrayOf<Any?>(it), 1267559380, -1267559380, System.currentTimeMillis().toInt())
        }
        tag9F1E = null
        session = null
    }

    /**
     * A null layout or session adds a null entry to the array, and tag9F1E and flowType never
     * appear in the text.
     */
    override fun describe(): String {
        return CompositeDescribable(
            arrayOf<Describable?>(
                Describables.of(config.value()),
                Describables.of(qualifier.value()),
                layout?.let { Describables.of(it.value()) },
                session?.let { Describables.of(it.value()) },
                FlagDescribables.dispatch(arrayOf<Any?>(origFlowRun), -1136085814, 1136085814, System.currentTimeMillis().toInt()) as Describable?,
                FlagDescribables.dispatch(arrayOf<Any?>(KernelRun), -1136085814, 1136085814, System.currentTimeMillis().toInt()) as Describable?,
                FlagDescribables.dispatch(arrayOf<Any?>(FlowOnly), -1136085814, 1136085814, System.currentTimeMillis().toInt()) as Describable?
            )
        ).describe()
    }

    companion object {
        /**
         * Lets Java code call emptyString as a static method on KernelRequest.
         */
        @JvmStatic
        fun emptyString(): String {
            // Referencing the object makes sure it is initialised.
            SdkEnvironment
            return ""
        }
    }
}
