package com.nordarex.tsdk.crypto

/** What a request is aimed at: a tag (TagTarget) or an id (IdHolder, a Java class passing null). */
abstract class Target(marker: Any? = null) {
    companion object {
        /** A target named by a container's value, as ReflectionBridge attaches one to an [Owner]. */
        @JvmStatic
        fun create(name: String): Target = NamedTarget(name)
    }
}
