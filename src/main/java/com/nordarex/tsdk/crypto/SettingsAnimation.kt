package com.nordarex.tsdk.crypto

/** A settings container's animation: its effect and two bounds, the same holder as [ContainerSpec]. */
typealias SettingsAnimation = ContainerSpec
