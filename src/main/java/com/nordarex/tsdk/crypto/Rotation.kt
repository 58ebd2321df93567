package com.nordarex.tsdk.crypto

/** A rotation entry of a record: a key and its value, described as a pair. */
class Rotation(val key: String, val value: String) {
    companion object {
        @JvmStatic
        fun toPair(rotation: Rotation): Pair<String, String> = rotation.key to rotation.value
    }
}
