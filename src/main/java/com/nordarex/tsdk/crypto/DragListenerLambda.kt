/*
 * Singleton callback for DataStore.update that calls drag on the given ReflectionPropertyHolder.
 */
package com.nordarex.tsdk.crypto

internal object DragListenerLambda : (ReflectionPropertyHolder) -> Unit {
    override fun invoke(holder: ReflectionPropertyHolder) {
        holder.drag()
    }
}
