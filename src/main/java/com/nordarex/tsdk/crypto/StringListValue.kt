package com.nordarex.tsdk.crypto

class StringListValue(key: String, val values: List<String>) : NamedValue(key)
