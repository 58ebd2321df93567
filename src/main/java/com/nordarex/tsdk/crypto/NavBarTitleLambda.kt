/*
 * Singleton callback for DataStore.update that calls navBarTitle on the given
 * ReflectionPropertyHolder.
 */
package com.nordarex.tsdk.crypto

internal object NavBarTitleLambda : (ReflectionPropertyHolder) -> Unit {
    override fun invoke(holder: ReflectionPropertyHolder) {
        holder.navBarTitle()
    }
}
