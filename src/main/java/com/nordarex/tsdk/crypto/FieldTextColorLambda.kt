/*
 * Wraps a FieldRegistry as a (String) -> FieldValue? function that returns whatever find gives for
 * the name, null included.
 */
package com.nordarex.tsdk.crypto

internal class FieldTextColorLambda(
    private val version: FieldRegistry
) : (String) -> FieldValue? {

    override fun invoke(name: String): FieldValue? {
        return lookup(name)
    }

    fun lookup(name: String): FieldValue? {
        return version.find(name)
    }
}
