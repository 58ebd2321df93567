/*
 * Serves as the change-set body built by CardSession3: each record's configuration is applied only
 * if the owner knows it and local default validation passes; otherwise it is discarded.
 */
package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.Ref

/** Applies every known and valid configuration of [version], discarding the others. */
internal class CardSessionLambda(
    private val version: Binding,
    private val owner: Owner,
    private val found: Ref.BooleanRef,
) : (PinPadConfigTarget) -> Unit {
    override fun invoke(stView: PinPadConfigTarget) {
        for (record in version) {
            // The && short-circuits, so configurations the owner does not know are never
            // validated.
            if (owner.isKnown(record.descriptor().configuration()) &&
                ConfigValidator.verify(
                    owner,
                    record.descriptor().configuration(),
                    ValidationMode.DEFAULT,
                    ValidationSource.LOCAL,
                    false,
                )
            ) {
                // The flag is never reset, so one accepted record makes the whole set count as
                // accepted.
                found.element = true
                stView.applyConfig(record.descriptor().configuration())
            } else {
                stView.discardConfig(record.descriptor().configuration())
            }
        }
    }
}
