package com.nordarex.tsdk.crypto

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The certificate wrapper's factory: it wraps what it is given, also after the wrapper's key info was read. */
class ConfigWrapperTest {
    /** An instance made without its constructor, whose parse needs the hidden tables. */
    private fun <T> blank(type: Class<T>): T {
        val unsafeClass = Class.forName("sun.misc.Unsafe")
        val field = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }
        return type.cast(unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(field.get(null), type))
    }

    private fun wrapper(): ConfigWrapper {
        val wrapper = blank(ConfigWrapper::class.java)
        ConfigWrapper::class.java.getDeclaredField("listHolder").apply { isAccessible = true }
            .set(wrapper, blank(ListItemHolder::class.java))
        return wrapper
    }

    @Test
    fun wrapGivesBackWhatItIsGiven() {
        assertNull(ConfigWrapper.wrap(null))
        val wrapper = wrapper()
        assertSame(wrapper, ConfigWrapper.wrap(wrapper))
    }

    @Test
    fun wrapStillWorksAfterTheKeyInfoIsRead() {
        val wrapper = wrapper()
        wrapper.getDigestInfo()
        assertSame(wrapper, ConfigWrapper.wrap(wrapper))
    }
}
