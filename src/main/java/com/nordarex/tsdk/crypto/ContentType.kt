package com.nordarex.tsdk.crypto

import java.nio.charset.Charset

/** A media type such as `application/json; charset=utf-8`: its type, subtype and charset. */
class ContentType private constructor(
    private val text: String,
    val type: String,
    val subtype: String,
    private val charsetName: String?,
) {
    /** The charset parameter, or [default] when there is none or it is not supported. */
    fun charset(default: Charset? = null): Charset? =
        try {
            if (charsetName == null) default else Charset.forName(charsetName)
        } catch (e: IllegalArgumentException) {
            default
        }

    override fun toString(): String = text

    override fun equals(other: Any?): Boolean = other is ContentType && other.text == text

    override fun hashCode(): Int = text.hashCode()

    companion object {
        /** Parses [text]; null when it is not of the form `type/subtype` followed by `; name=value` parameters. */
        @JvmStatic
        fun parse(text: String): ContentType? {
            val parts = text.split(';')
            val mime = parts[0].trim().lowercase().split('/')
            if (mime.size != 2 || mime[0].isEmpty() || mime[1].isEmpty()) return null
            var charset: String? = null
            for (parameter in parts.drop(1)) {
                val pair = parameter.trim()
                if (pair.isEmpty()) continue
                val eq = pair.indexOf('=')
                if (eq <= 0) return null
                if (pair.substring(0, eq).trim().equals("charset", ignoreCase = true)) {
                    charset = pair.substring(eq + 1).trim().removeSurrounding("\"")
                }
            }
            return ContentType(text, mime[0], mime[1], charset)
        }
    }
}
