/*
 * Stateless singleton callback that calls navBarTitle on any ReflectionPropertyHolder passed to
 * it, as used by ViewBinder's Operation.start.
 */
package com.nordarex.tsdk.crypto

/**
 * Applies the defaults of a [ReflectionPropertyHolder].
 */
internal class NavBarTitleAction private constructor() : (ReflectionPropertyHolder) -> Unit {

    override fun invoke(holder: ReflectionPropertyHolder) {
        holder.navBarTitle()
    }

    companion object {
        val INSTANCE = NavBarTitleAction()
    }
}
