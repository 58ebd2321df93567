/*
 * A ResultBase subtype that stores a callback accepting a Target.
 */
package com.nordarex.tsdk.crypto

class CallbackHolder2(val callback: (Target) -> Unit) : ResultBase()
