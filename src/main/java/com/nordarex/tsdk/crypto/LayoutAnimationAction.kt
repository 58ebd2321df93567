package com.nordarex.tsdk.crypto

/**
 * Stateless object, so one shared instance serves every binding.
 */
internal object LayoutAnimationAction : (ReflectionPropertyHolder) -> Unit {

    override fun invoke(property: ReflectionPropertyHolder) {
        property.layoutAnim()
    }
}
