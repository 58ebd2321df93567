/*
 * Converts image bytes to and from Bitmap as PNG, turning null decodes and failed compression into
 * exceptions and wrapping every failure in a decoding or encoding exception.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

fun decodeBitmap(bytes: ByteArray): Bitmap =
    runCatching {
        // decodeStream returns null for unreadable data instead of throwing, so null is turned
        // into an error here.
        BitmapFactory.decodeStream(ByteArrayInputStream(bytes))
            ?: throw NullBitmapException()
    }.getOrElse { throw BitmapDecodingException(it) }

fun encodeBitmap(bitmap: Bitmap): ByteArray =
    runCatching {
        val out = ByteArrayOutputStream()
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw CompressionFailedException()
        out.toByteArray()
    }.getOrElse { throw BitmapEncodingException(it) }
