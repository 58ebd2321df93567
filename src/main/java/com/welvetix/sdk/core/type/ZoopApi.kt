/*
 * Exposes a fixed Version; the getter builds a new instance on each read.
 */
package com.welvetix.sdk.core.type

object ZoopApi {
	val version: Version
		get() {
			return Version(
				name = "1.3.3",
				branch = "unknown",
				commit = "8593c69cc4f90b79e7b115bbc4fd377c80d9dfc6"
			)
		}
}
