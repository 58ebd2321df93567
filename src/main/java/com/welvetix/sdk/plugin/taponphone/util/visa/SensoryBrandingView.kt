package com.welvetix.sdk.plugin.taponphone.util.visa

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.welvetix.sdk.plugin.taponphone.R
import com.welvetix.sdk.plugin.taponphone.databinding.SensoryBrandingBinding
import com.welvetix.sdk.plugin.taponphone.util.ISensoryBrandingView

/**
 * Visa's sensory branding: the flags sweep across, the overlays open on the logo, then the check
 * mark shows when asked for. Sound and haptic feedback go with the logo reveal.
 */
class SensoryBrandingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ISensoryBrandingView {

    var isCheckMarkShown = false
    var soundEnabled = false
    var brandBackgroundColor: Int? = null

    private val binding = SensoryBrandingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val blue = ContextCompat.getColor(context, R.color.visa_blue)
        binding.leftOverlay.setColor(blue)
        binding.rightOverlay.setColor(blue)
        binding.checkmark.visibility = View.INVISIBLE
    }

    override fun animate(handler: SensoryBrandingCompletionHandler) {
        brandBackgroundColor?.let { binding.container.setBackgroundColor(it) }

        val sweep = AnimUtils.translateAnimation(
            Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 1f,
            Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, FLAG_DURATION
        )
        listOf(binding.topFlag, binding.bottomFlag).forEach { it.startAnimation(sweep) }

        val reveal = AnimUtils.alphaAnimation(0f, 1f, REVEAL_DURATION).apply { startOffset = FLAG_DURATION }
        reveal.setAnimationListener(object : Animation.AnimationListener {
            // Android reports the start on the first frame, before the start offset has passed, so the
            // sound and haptic wait out the offset to go with the logo's reveal.
            override fun onAnimationStart(animation: Animation) {
                postDelayed({
                    if (isHapticFeedbackEnabled) performHapticFeedback(
                        // CONFIRM exists from API 30 on; older devices ignore it, so they get the key tap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) HapticFeedbackConstants.CONFIRM
                        else HapticFeedbackConstants.VIRTUAL_KEY
                    )
                    if (soundEnabled) playSound()
                }, animation.startOffset)
            }

            override fun onAnimationEnd(animation: Animation) {
                binding.hideMask.visibility = View.GONE
                if (isCheckMarkShown) {
                    binding.checkmark.visibility = View.VISIBLE
                    binding.checkmark.startAnimation(AnimUtils.alphaAnimation(0f, 1f, CHECK_DURATION))
                    postDelayed({ handler.onComplete(null) }, CHECK_DURATION)
                } else {
                    handler.onComplete(null)
                }
            }

            override fun onAnimationRepeat(animation: Animation) = Unit
        })
        binding.visaLogo.startAnimation(reveal)
    }

    private fun playSound() {
        MediaPlayer.create(context, R.raw.visa_sound)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }

    private companion object {
        const val FLAG_DURATION = 400L
        const val REVEAL_DURATION = 300L
        const val CHECK_DURATION = 300L
    }
}
