/*
 * A Java-serializable base type whose subclasses are limited to its own package and module.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

sealed class SealedSerializable : Serializable
