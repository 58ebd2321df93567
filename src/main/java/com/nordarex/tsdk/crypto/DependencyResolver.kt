package com.nordarex.tsdk.crypto

/** The resolver kind a scroll container is built with; a plain value. */
object DependencyResolver
