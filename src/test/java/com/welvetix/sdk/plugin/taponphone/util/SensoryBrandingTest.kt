package com.welvetix.sdk.plugin.taponphone.util

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.welvetix.sdk.plugin.taponphone.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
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

    @Test
    fun reattachKeepsTheOneBrandingChild() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = FrameLayout(activity)
        activity.setContentView(host)
        val view = SensoryBranding(activity)
        view.setCardBrand("ELO")
        host.addView(view)
        host.removeView(view)
        host.addView(view)
        assertEquals(1, view.childCount)
    }

    @Test
    fun brandSetWhileAttachedIsShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = SensoryBranding(activity)
        activity.setContentView(view)
        view.setCardBrand("ELO")
        view.setCardBrand("VISA")
        assertEquals(1, view.childCount)
        assertSame(view.branding, view.getChildAt(0))
    }
}
