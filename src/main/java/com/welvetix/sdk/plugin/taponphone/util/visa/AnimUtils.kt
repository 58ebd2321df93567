/*
 * Builds scale, translate, alpha and rotate view animations. Each one is given the caller's
 * duration and has fillAfter set, so the view keeps its final transformed state after the
 * animation ends. The type arguments are Animation constants such as ABSOLUTE, RELATIVE_TO_SELF or
 * RELATIVE_TO_PARENT, and they decide how the matching value is read.
 */
package com.welvetix.sdk.plugin.taponphone.util.visa

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object AnimUtils {

    /**
     * For example, scales of 1f to 2f with pivot type RELATIVE_TO_SELF and pivot value 0.5f on
     * both axes doubles the view's size around its centre.
     */
    fun scaleAnimation(fromXScale: Float, toXScale: Float,
                       fromYScale: Float, toYScale: Float,
                       pivotXType: Int, pivotXValue: Float,
                       pivotYType: Int, pivotYValue: Float,
                       duration: Long): Animation {

        val animation = ScaleAnimation(
            fromXScale, toXScale,
            fromYScale, toYScale,
            pivotXType, pivotXValue,
            pivotYType, pivotYValue)

        // fillAfter keeps the transformation as drawn only; the view's layout bounds and touch
        // area stay where they were.
        animation.fillAfter = true
        animation.duration = duration
        return animation
    }

    /**
     * With RELATIVE_TO_SELF, a value of 1f moves the view by its own width or height on that axis.
     */
    fun translateAnimation(fromXType: Int, fromXValue: Float,
                           toXType: Int, toXValue: Float,
                           fromYType: Int, fromYValue: Float,
                           toYType: Int, toYValue: Float,
                           duration: Long): Animation {

        val animation = TranslateAnimation(
            fromXType, fromXValue,
            toXType, toXValue,
            fromYType, fromYValue,
            toYType, toYValue)

        animation.fillAfter = true
        animation.duration = duration
        return animation
    }

    /**
     * Fading from 1f to 0f leaves the view drawn invisible afterwards, because fillAfter is set.
     */
    fun alphaAnimation(fromAlpha: Float, toAlpha: Float, duration: Long): Animation {
        val animation = AlphaAnimation(fromAlpha, toAlpha)
        animation.fillAfter = true
        animation.duration = duration
        return animation
    }

    /**
     * For example, 0f to 360f with both pivots at RELATIVE_TO_SELF 0.5f turns the view one full
     * turn about its centre.
     */
    fun rotateAnimation(fromDegrees: Float, toDegrees: Float,
                        pivotXType: Int, pivotXValue: Float,
                        pivotYType: Int, pivotYValue: Float,
                        duration: Long): Animation {

        val animation = RotateAnimation(
            fromDegrees, toDegrees,
            pivotXType, pivotXValue,
            pivotYType, pivotYValue)

        animation.fillAfter = true
        animation.duration = duration
        return animation
    }
}
