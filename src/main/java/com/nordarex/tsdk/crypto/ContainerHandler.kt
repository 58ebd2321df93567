package com.nordarex.tsdk.crypto

/** The handler mode a scroll container is built with; read by the hidden machinery. */
object ContainerHandler : Mode()
