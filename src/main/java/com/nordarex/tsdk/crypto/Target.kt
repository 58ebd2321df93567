package com.nordarex.tsdk.crypto

/** What a request is aimed at: a tag (TagTarget) or an id (IdHolder, a Java class passing null). */
abstract class Target(marker: Any? = null)
