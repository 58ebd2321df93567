package com.nordarex.tsdk.crypto

object TerminalKeySelector {
    // Uses the installation's own key data when its owner is the registered one,
    // otherwise the key data of the first entry decoded from its encoded form.
    @JvmStatic
    fun select(install: Installation?): ByteArray {
        // A null installation raises an exception instead of yielding empty key data.
        if (install == null) throw SdkException(6)
        return if (install.owner().id() == OwnerRegistry.current().ownerId()) {
            install.keyData()
        } else {
            Installation.decode(install.encoded()).first.keyData()
        }
    }
}
