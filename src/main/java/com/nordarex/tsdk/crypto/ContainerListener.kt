package com.nordarex.tsdk.crypto

/** The listener kind a container is built with; a plain value. */
object ContainerListener
