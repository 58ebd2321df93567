/*
 * Plays a card-brand animation, reports a successful payment through PaymentResultObservable, then
 * closes. onCreate reads the intent extras and sets an optional brand background colour. It then
 * either passes the brand to the animation view or, if that brand cannot be played, finishes at
 * once. onStart plays the animation only when the activity is not already finishing. When the
 * animation completes, the observer is notified and the activity finishes.
 */
package com.welvetix.sdk.plugin.taponphone.ui

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.coroutineScope
import com.welvetix.sdk.plugin.taponphone.R
import com.welvetix.sdk.plugin.taponphone.databinding.ActivitySensoryBrandingBinding
import com.welvetix.sdk.plugin.taponphone.event.PaymentResultObservable
import com.welvetix.sdk.plugin.taponphone.util.SensoryBranding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Activity responsible for showing the sensory branding animation during the payment processing.
 * The animation will be played if the card brand is supported, otherwise the activity finishes.
 *
 * The caller can send the [CARD_BRAND_BACKGROUND] as an intent extra in order to have a custom
 * background color for the brand screen.
 */
class CardBrandAnimationActivity : AppCompatActivity() {

    lateinit var binding: ActivitySensoryBrandingBinding
    private lateinit var sensoryBrand: SensoryBranding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The test flag does two things: it applies a fixed theme here, and it adds a one-second
        // pause before finishing once the animation ends.
        val isInstrumentedTest: Boolean = intent.getBooleanExtra(INSTRUMENTED_TEST_EXTRA, false)

        if (isInstrumentedTest) {
            setTheme(R.style.Theme_ztop_TapOnPhone)
        }

        binding = ActivitySensoryBrandingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.hide()

        sensoryBrand = binding.sensoryBranding

        sensoryBrand.setAnimationListener(object : SensoryBranding.AnimationListener {
            override fun onStart(view: SensoryBranding) { }

            // The success notification fires first; the activity then finishes from a
            // lifecycle-bound coroutine, which is cancelled if the lifecycle is destroyed first.
            override fun onComplete(view: SensoryBranding) {
                PaymentResultObservable.notifySuccessPaymentObserver()

                lifecycle.coroutineScope.launch {

                    if (isInstrumentedTest) {
                        delay(1000)
                    }

                    finish()
                }
            }
        })

        intent.getStringExtra(CARD_BRAND_BACKGROUND)?.let {

            // An unparseable string makes Color.parseColor throw, so the error is logged and null
            // is assigned instead of crashing. Without the extra, the colour property is left
            // untouched.
            val backgroundColor: Int? = try {
                Color.parseColor(it)
            } catch(e: IllegalArgumentException) {
                Log.d(CardBrandAnimationActivity::class.java.simpleName,
                    "Failed to parse color '${it}'. Reason: ${e.message}")
                null
            }

            sensoryBrand.brandBackgroundColor = backgroundColor
        }

        val brand = intent.getStringExtra(CARD_BRAND_EXTRA)

        Log.d(CardBrandAnimationActivity::class.java.simpleName, "Card brand: ${brand}")

        // A null or unsupported brand finishes the activity and still reports success, the same as
        // a completed animation.
        if (!sensoryBrand.isPlayableBrand(brand)) {

            Log.d(CardBrandAnimationActivity::class.java.simpleName, "NOT PLAYABLE! FINISHING!")

            finish()

            PaymentResultObservable.notifySuccessPaymentObserver()

        } else {
            sensoryBrand.setCardBrand(brand)
        }
    }

    override fun onStart() {

        super.onStart()

        // isFinishing is already true when onCreate called finish for an unplayable brand, so play
        // is skipped in that case.
        if (!isFinishing) {
            sensoryBrand.play()
        }
    }

    /**
     * Disabling the back button.
     */
    override fun onBackPressed() {
        // Disable back button press
    }

    /**
     * Intent extra keys read in onCreate; callers must use these exact strings.
     */
    companion object {
        const val CARD_BRAND_BACKGROUND = "CARD_BRAND_BACKGROUND"
        const val CARD_BRAND_EXTRA = "CARD_BRAND_EXTRA"
        const val INSTRUMENTED_TEST_EXTRA = "INSTRUMENTED_TEST_EXTRA"
    }
}
