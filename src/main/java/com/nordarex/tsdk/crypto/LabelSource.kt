package com.nordarex.tsdk.crypto

/** The label a container descriptor is built with; its value sits in the hidden tables. */
enum class LabelSource {
    label
}
