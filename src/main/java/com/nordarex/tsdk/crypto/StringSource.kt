package com.nordarex.tsdk.crypto

/** Source of the text lines a check looks through. */
fun interface StringSource {
    fun getStrings(): List<String>
}
