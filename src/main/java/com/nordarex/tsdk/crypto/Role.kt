package com.nordarex.tsdk.crypto

/** A container's role: one of the plain [ContainerMode] values. */
typealias Role = ContainerMode
