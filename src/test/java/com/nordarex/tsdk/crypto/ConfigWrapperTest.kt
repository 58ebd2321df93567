package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.blankInstance
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The certificate wrapper's factory: it wraps what it is given, also after the wrapper's key info was read. */
class ConfigWrapperTest {
    private fun wrapper(): ConfigWrapper {
        val wrapper = blankInstance(ConfigWrapper::class.java)
        ConfigWrapper::class.java.getDeclaredField("listHolder").apply { isAccessible = true }
            .set(wrapper, blankInstance(ListItemHolder::class.java))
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
