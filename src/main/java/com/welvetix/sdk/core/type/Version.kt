/*
 * Bundles a name, branch and commit; toString renders "1.0 [main:abc]".
 */
package com.welvetix.sdk.core.type

class Version(
	val name: String,
	val branch: String,
	val commit: String
) {
	override fun toString(): String {
		return "$name [$branch:$commit]"
	}
}
