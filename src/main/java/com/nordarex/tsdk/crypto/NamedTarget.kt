package com.nordarex.tsdk.crypto

/** A [Target] known by its container's value. */
class NamedTarget(val name: String) : Target()
