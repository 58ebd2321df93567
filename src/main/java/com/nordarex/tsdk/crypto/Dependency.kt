package com.nordarex.tsdk.crypto

/** A container's dependency: its kind and version. */
class Dependency(val kind: DependencyKind, val version: Int)
