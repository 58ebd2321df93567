/*
 * Hosts one card-brand animation view inside a FrameLayout and plays it on request. Options read
 * from XML at construction (auto-play, play on brand change, delay, sound, haptics, short
 * animation) shape both how the child view is built and when it plays. setCardBrand builds the
 * VISA or ELO view and swaps it in as the only managed child. play() reports onStart at once, then
 * posts the child's animate call and reports onComplete from its completion handler. The XML
 * attributes must be read before setCardBrand, because the VISA setup copies them into the new
 * view.
 */
package com.welvetix.sdk.plugin.taponphone.util

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.welvetix.sdk.plugin.taponphone.R
import com.welvetix.sdk.plugin.taponphone.util.visa.SensoryBrandingCompletionHandler
import com.welvetix.sdk.plugin.taponphone.util.visa.SensoryBrandingView

class SensoryBranding @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Callbacks bracket each play(): onStart fires synchronously, and onComplete fires when the
     * child's completion handler runs, even if it reports an error.
     */
    interface AnimationListener {
        fun onStart(view: SensoryBranding)
        fun onComplete(view: SensoryBranding)
    }

    /**
     * Copied into the VISA view only when setCardBrand builds it, so set this before choosing the
     * brand; later changes don't reach an existing view.
     */
    internal var brandBackgroundColor: Int? = null
    private var vibrateEnabled = false
    private var soundEffectEnabled = false
    private var autoPlay = false
    private var playOnCardBrandChanges = false
    private var isCheckMarkShown: Boolean = false
    /**
     * Taken from an integer attribute and passed to postDelayed, so it is in milliseconds; 0
     * selects a plain post instead.
     */
    private var delay = 0L
    /**
     * Keeps the last non-null brand given to setCardBrand; a null argument leaves it unchanged.
     */
    private var cardBrand: String = "UNKNOWN"
    var branding: View? = null
    internal var animListener: AnimationListener? = null

    init {
        loadAttributes()
    }

    // Helper functions

    private fun loadAttributes() {
        val options = context.theme.obtainStyledAttributes(attrs, R.styleable.SensoryBranding, 0, 0)
        try {
            autoPlay = options.getBoolean(R.styleable.SensoryBranding_autoPlay, false)
            playOnCardBrandChanges = options.getBoolean(R.styleable.SensoryBranding_playOnCardBrandChanges, false)
            delay = options.getInteger(R.styleable.SensoryBranding_delay, 0).toLong()
            vibrateEnabled = options.getBoolean(R.styleable.SensoryBranding_vibrateEnabled, false)
            soundEffectEnabled = options.getBoolean(R.styleable.SensoryBranding_soundEffectEnabled, false)
            // The shortAnimation attribute becomes the check-mark flag passed to the VISA view.
            isCheckMarkShown = options.getBoolean(R.styleable.SensoryBranding_shortAnimation, false)
        } finally {
            // Recycled in finally so the typed array is released even if a read throws.
            options.recycle()
        }
    }

    /**
     * Builds a fresh view on each call, so every VISA brand change replaces the child and picks up
     * the current flags.
     */
    private fun setupVisaParameters() {
        val view = SensoryBrandingView(context)
        view.isCheckMarkShown = this.isCheckMarkShown
        view.soundEnabled = this.soundEffectEnabled
        view.isHapticFeedbackEnabled = this.vibrateEnabled
        view.brandBackgroundColor = this.brandBackgroundColor

        branding = view
    }

    /**
     * The ELO view takes none of the sound, haptic or colour flags; it only gets layout params
     * that fill the parent.
     */
    private fun setupEloParameters() {
        val view: View = com.welvetix.sdk.plugin.taponphone.util.elo.SensoryBrandingView(context)
        view.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        branding = view
    }

    // View lifecycle overrides
    override fun onAttachedToWindow() {
        // Plays on each attach while autoPlay is set, not just the first one; with no brand set
        // yet, branding is null and only the listener's onStart fires.
        super.onAttachedToWindow()
        // setCardBrand adds the branding view, which stays a child across a detach.
        if (autoPlay) play()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
    }

    // Public methods

    fun play() {
        if (animListener != null) animListener?.onStart(this)
        // Both branches post to the view's message queue, so animate never runs inside play()
        // itself, even with no delay.
        if (delay == 0L) post {
            (branding as ISensoryBrandingView?)?.animate(object : SensoryBrandingCompletionHandler {
                override fun onComplete(error: Error?) {
                    if (animListener != null) animListener?.onComplete(this@SensoryBranding)
                }
            })
        } else postDelayed({
            (branding as ISensoryBrandingView?)?.animate(object : SensoryBrandingCompletionHandler {
                override fun onComplete(error: Error?) {
                    if (animListener != null) animListener?.onComplete(this@SensoryBranding)
                }
            })
        }, delay)
    }

    /**
     * Matching is exact and case-sensitive: "visa" or null returns false.
     */
    fun isPlayableBrand(cardBrand: String?): Boolean {
        return listOf("VISA", "VISA_ELECTRON", "ELO").contains(cardBrand)
    }

    fun setCardBrand(cardBrand: String?) {

        val previous = branding
        // Any other brand builds nothing, so branding and the displayed child stay as they were.
        when (cardBrand) {
            "VISA", "VISA_ELECTRON" -> setupVisaParameters()
            "ELO" -> setupEloParameters()
        }
        // A newly built view replaces the previous one in the layout, attached or not.
        if (branding !== previous) { removeView(previous); addView(branding) }

        if (cardBrand != null) this.cardBrand = cardBrand

        // Runs on every call, including repeats of the same brand or an unknown one, replaying
        // whatever view is current.
        if (playOnCardBrandChanges) play()
    }

    fun setAnimationListener(listener: AnimationListener) {
        animListener = listener
    }
}
