package com.nordarex.tsdk.crypto

/** UTF-8 sizes of strings. */
object Utf8Util {
    /** How many bytes [s] takes in UTF-8. */
    @JvmStatic
    fun byteCount(s: String): Long {
        var count = 0L
        var i = 0
        while (i < s.length) {
            val c = s[i].code
            when {
                c < 0x80 -> count++
                c < 0x800 -> count += 2
                c < 0xd800 || c > 0xdfff -> count += 3
                else -> {
                    val low = if (i + 1 < s.length) s[i + 1].code else 0
                    if (c > 0xdbff || low < 0xdc00 || low > 0xdfff) {
                        count++ // an unpaired surrogate is written as '?'
                    } else {
                        count += 4
                        i++
                    }
                }
            }
            i++
        }
        return count
    }
}
