package com.nordarex.tsdk.crypto

/** The settings container a provider builds: the same holder as [ContainerDescriptor]. */
typealias SettingsContainer = ContainerDescriptor
