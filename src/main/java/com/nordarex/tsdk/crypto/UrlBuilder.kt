package com.nordarex.tsdk.crypto

/** Builds request URLs from a base URL and a path. */
object UrlBuilder {
    /** Joins [base] and [path] with exactly one slash between them. */
    @JvmStatic
    fun join(base: String, path: String): String = base.trimEnd('/') + "/" + path.trimStart('/')
}
