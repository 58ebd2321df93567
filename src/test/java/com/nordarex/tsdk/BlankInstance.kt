package com.nordarex.tsdk

/** An instance made without running its constructor, for classes whose constructors read the hidden tables. */
fun <T> blankInstance(type: Class<T>): T {
    val unsafeClass = Class.forName("sun.misc.Unsafe")
    val field = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }
    return type.cast(unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(field.get(null), type))
}
