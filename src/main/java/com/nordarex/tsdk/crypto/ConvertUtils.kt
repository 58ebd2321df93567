package com.nordarex.tsdk.crypto

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/** Bitmap conversions. */
object ConvertUtils {
    /** args[0] is a bitmap; gives its PNG bytes. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, selectorA: Int, selectorB: Int, salt: Int): Any? {
        val out = ByteArrayOutputStream()
        (args[0] as Bitmap).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }
}
