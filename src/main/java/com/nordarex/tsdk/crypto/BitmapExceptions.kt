package com.nordarex.tsdk.crypto

/** BitmapFactory returned no bitmap for the bytes. */
class NullBitmapException : Exception()

/** Decoding the bytes into a bitmap failed; [cause] tells why. */
class BitmapDecodingException(cause: Throwable) : Exception(cause)

/** Bitmap.compress reported failure. */
class CompressionFailedException : Exception()

/** Encoding the bitmap into bytes failed; [cause] tells why. */
class BitmapEncodingException(cause: Throwable) : Exception(cause)
