/*
 * Builds a ResultBuilder from the source's configured mode on first access and caches it. Because
 * isMatch reads the value, it triggers that build and can throw.
 */
package com.nordarex.tsdk.crypto

import kotlin.Lazy

class LazyHolder(private val source: ResponseSource) {
    /**
     * Synchronized lazy, so once createResult succeeds its result is reused by every later read.
     */
    private val lazyValue: Lazy<ResultBuilder> = lazy { createResult() }
    val value: ResultBuilder
        get() = lazyValue.value

    // Fills the result according to the mode configured on the source.
    private fun createResult(): ResultBuilder {
        val result = ResultBuilder()
        val modeName = source.config.mode.name
        if (modeName == ModeRegistry.singleMode.name) {
            result.add(SourceConfig.create(ModeRegistry.defaultMode.name, source.config.id, null, false, 28))
        } else {
            if (modeName != ModeRegistry.listMode.name) {
                // Any mode whose name matches neither the single mode nor the list mode ends here.
                throw SdkException(49)
            }
            result.addAll(source.config.entries)
        }
        return result
    }

    fun isMatch(flags: ConfigFlagsHelper): Boolean =
        value.matches(flags, SessionScope.DEFAULT) && value.supports(ModeRegistry.defaultMode.name)
}
