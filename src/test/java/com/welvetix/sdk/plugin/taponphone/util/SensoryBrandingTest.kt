package com.welvetix.sdk.plugin.taponphone.util

import android.app.Activity
import android.os.Looper
import com.welvetix.sdk.plugin.taponphone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The branding host: playing on a brand change when the brand sets up no view. */
@RunWith(RobolectricTestRunner::class)
class SensoryBrandingTest {
    @Test
    fun unknownBrandPlaysWithoutAView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.playOnCardBrandChanges, "true").build()
        val view = SensoryBranding(activity, attrs)
        view.setCardBrand("MASTERCARD")
        activity.setContentView(view)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(view.isAttachedToWindow)
        assertEquals(0, view.childCount)
    }
}
