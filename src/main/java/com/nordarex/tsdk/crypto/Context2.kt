/*
 * Keeps a primary and a secondary key, a binding of keys and three state flags on top of
 * BaseContext, registered with ContextKind.CONTEXT2. Keys added through addKey go through a
 * duplicate-id check before storeKey. encode prefers the base encoding and falls back to the
 * attributes of the key in a slot. release frees the base first, then the binding and both keys.
 * The flags and key fields are plain setters with no order enforced between them.
 */
package com.nordarex.tsdk.crypto

/**
 * Context that keeps a primary and a secondary key, a binding of keys and a few state flags.
 */
class KeyContext(
    context: ContextHost,
    config: ConfigSource?,
    externalHandler: ExternalHandler,
) : BaseContext<ContextSettings>(context, config, externalHandler, ContextKind.CONTEXT2) {

    /**
     * Computed once when the object is built, so later changes to settings() do not change
     * isEnabledInSettings.
     */
    private val enabledInSettings: Boolean = settings().let { settings ->
        ContextSettings.dispatch(
            arrayOf<Any?>(settings),
            -1546649003,
            1546649003,
            System.identityHashCode(settings),
        ) as Boolean
    }

    private val binding: Binding = Binding()

    /**
     * These five fields change only through their setters or markFinished; nothing here checks
     * that prepared, verified and finished are set in any particular sequence.
     */
    private var secondaryKey: KeyMaterial? = null
    private var primaryKey: KeyMaterial? = null
    private var prepared: Boolean = false
    private var verified: Boolean = false
    private var finished: Boolean = false

    /**
     * Stores the key. A key whose id is already present is refused when a credential is given
     * and the access policy does not accept it.
     */
    override fun addKey(key: KeyMaterial, credential: Credential?): Boolean {
        // Refusal needs both conditions: a new key id, or a null credential, always reaches
        // storeKey and returns true.
        if (hasKey(key.info().keyId()) && credential != null) {
            val policy = AccessPolicy.DEFAULT
            val accepted = AccessPolicy.dispatch(
                arrayOf<Any?>(policy, key.info().keyId(), credential),
                -1598868287,
                1598868293,
                System.identityHashCode(policy),
            ) as Boolean
            // Example: the id is already stored, a credential is given and the policy result is
            // false, so the method returns false without storing.
            if (!accepted) {
                return false
            }
        }
        storeKey(key)
        return true
    }

    override fun release() {
        // The base is released before the binding is cleared and the keys are destroyed; the key
        // fields keep their references afterwards.
        super.release()
        binding.clear()
        primaryKey?.destroy()
        secondaryKey?.destroy()
    }

    /**
     * Uses the base encoding; without one, encodes the attributes of the key found in the slot.
     */
    override fun encode(): ByteArray? {
        val bytes = super.encode()
        // A non-null base encoding is returned unchanged at the end; the slot lookup runs only
        // when the base gives null.
        if (bytes == null) {
            val key = findKey(
                KeySlots.dispatch(
                    arrayOf<Any?>(),
                    -1139173515,
                    1139173735,
                    System.currentTimeMillis().toInt(),
                ) as KeySlot
            )
            if (key != null) {
                val reference = KeyReference(key)
                return Encoding.toByteArray(
                    (AttributeResolver.dispatch(
                        arrayOf<Any?>(reference),
                        2106415163,
                        -2106415163,
                        System.identityHashCode(reference),
                    ) as EncodedAttributes).encoded()
                )
            }
            // Null only when the base has no encoding and the slot holds no key.
            return null
        }
        return bytes
    }

    fun bindKey(key: KeyMaterial) {
        // The key is added through the static Binding.add with the flag set to true.
        Binding.add(binding, key, true)
    }

    fun markFinished() {
        this.finished = true
    }

    fun isFinished(): Boolean = finished

    fun setPrimaryKey(key: KeyMaterial?) {
        this.primaryKey = key
    }

    fun getPrimaryKey(): KeyMaterial? = primaryKey

    fun getBinding(): Binding = binding

    fun setVerified(z: Boolean) {
        this.verified = z
    }

    fun isVerified(): Boolean = verified

    fun setSecondaryKey(key: KeyMaterial?) {
        this.secondaryKey = key
    }

    fun getSecondaryKey(): KeyMaterial? = secondaryKey

    fun setPrepared(z: Boolean) {
        this.prepared = z
    }

    fun isPrepared(): Boolean = prepared

    fun isEnabledInSettings(): Boolean = enabledInSettings

    companion object {
        /**
         * Copies every bound key with its attributes and joins their material into one new key.
         */
        @JvmStatic
        fun combine(binding: Binding): KeyMaterial {
            val builder = MaterialBuilder()
            // Only the side effects of this pass are used: each copy receives a snapshot of its
            // source key's attributes before its material is appended, so material is joined in
            // binding order.
            binding.map { key ->
                val copy = key.copy()
                (KeyMaterial.dispatch(
                    arrayOf<Any?>(copy),
                    1694133534,
                    -1694133530,
                    System.identityHashCode(copy),
                ) as KeyAttributes).update(
                    (KeyMaterial.dispatch(
                        arrayOf<Any?>(key),
                        1694133534,
                        -1694133530,
                        System.identityHashCode(key),
                    ) as KeyAttributes).snapshot()
                )
                // Appends the copy's material after its attributes have been updated from the
                // source key.
                builder.append(copy.material())
            }
            val slot = KeySlots.dispatch(
                arrayOf<Any?>(),
                -1615469829,
                1615469915,
                System.currentTimeMillis().toInt(),
            ) as KeySlot
            // The new key takes its id string from the slot; with an empty binding, nothing is
            // appended before build.
            return KeyMaterial.create(
                KeySlot.dispatch(
                    arrayOf<Any?>(slot),
                    -523876338,
                    523876338,
                    System.identityHashCode(slot),
                ) as String,
                builder.build(),
            )
        }
    }
}
