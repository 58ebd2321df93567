package com.nordarex.tsdk.crypto

/**
 * What a request is aimed at: a tag (TagTarget), an id (IdHolder, a Java class passing null) or a
 * container's value (NamedTarget).
 */
abstract class Target(marker: Any? = null) {
    companion object {
        /** The target ReflectionBridge attaches to an [Owner] for a container, named by its value. */
        @JvmStatic
        fun create(name: String): Target = NamedTarget(name)
    }
}
