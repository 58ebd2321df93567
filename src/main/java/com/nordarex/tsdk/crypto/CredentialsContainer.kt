package com.nordarex.tsdk.crypto

/** The container config the credential factories build; same six slots. */
typealias CredentialsContainer = ContainerConfig
