package com.nordarex.tsdk.crypto

/** The source a container's dependency list is built with; its value sits in the hidden tables. */
enum class SourceHolder {
    source
}
