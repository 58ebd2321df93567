/*
 * Reports a failed registration as error 100003, then gives the callback a null terminal and a
 * StorageContext built from the mapped exception.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.Terminal

internal class RegistrationExceptionHandler(
    private val function: (Terminal?, SerializableSource?) -> Unit,
) : ExceptionHandlerBase() {
    override fun exceptionHandler(e: Throwable) {
        ErrorLogger.report(100003, ContextLookup.get(CreationStep.slot))
        CallbackRunner.run { function(null, StorageContext(CreationStep.slot, ResultMapper.map(e))) }
    }
}
