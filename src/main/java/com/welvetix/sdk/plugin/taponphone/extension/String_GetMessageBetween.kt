/*
 * Extracts the text between the first initialSubstring and the next endString after it.
 */
package com.welvetix.sdk.plugin.taponphone.extension

fun String.getMessageBetween(initialSubstring: String, endString: String): String? {
    try {

        val startIndex = this.indexOf(initialSubstring)
        if (startIndex == -1) {
            return null
        }

        // A missing endString gives -1, so substring throws and the catch returns null.
        val endIndex = this.indexOf(
            endString,
            startIndex + initialSubstring.length
        )

        return this.substring(
            startIndex + initialSubstring.length,
            endIndex
        )

    } catch (ex: Exception) {
        println(ex)
        return null
    }
}
