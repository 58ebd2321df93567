package com.nordarex.tsdk.crypto

/** The same six-part container entry as [ContainerConfig], under the name its factories use. */
typealias DeviceConfig = ContainerConfig
