/*
 * Calls handleResult on the handler when a fast, mostly vertical swipe starts at the top or bottom
 * screen edge. Every touch goes through a GestureDetector. onDown claims the down event so that
 * onFling later gets the gesture's start and end, and onFling runs the companion checks in order.
 */
package com.nordarex.tsdk.crypto

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.RequiresApi
import kotlin.math.abs

class TouchHandler(
    private val activity: Activity,
    private val handler: HandlePinPadLaunchRequestResult
) : View.OnTouchListener {

    private val gestureDetector = GestureDetector(activity, GestureListener())

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Because onDown returns true, the down event is consumed and the rest of the gesture
        // keeps arriving here.
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        // On API 30+ the touch counts when it lies within 50 px of the bottom of the window bounds.
        private fun isTouchTracked(event: MotionEvent): Boolean {
            val currentScreenHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.windowManager.currentWindowMetrics.bounds.height() - 50
            } else {
                val displayMetrics = activity.resources.displayMetrics
                displayMetrics.heightPixels - 50
            }
            // Example: a 2400 px window gives 2350, so a start at rawY 2380 is tracked but one at
            // exactly 2350 is not.
            return event.rawY > currentScreenHeight
        }

        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        // Reacts to a vertical swipe down from the top edge or up from the bottom edge.
        @RequiresApi(Build.VERSION_CODES.R)
        override fun onFling(
            event1: MotionEvent?,
            event2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // The platform passes no first event when the gesture's down event was not seen.
            if (event1 == null) return false
            // Screen Y grows downward, so a start at rawY 20 that ends at 400 gives diffY 380, a
            // downward swipe.
            val diffY = event2.rawY - event1.rawY
            val diffX = event2.rawX - event1.rawX
            return when {
                !isDominantVertical(diffX, diffY) -> false
                // The vertical distance and the vertical speed must both exceed 100 in magnitude.
                !isSwipe(diffY, velocityY) -> false
                // Downward swipes must start within the top 50 px, which the example above does.
                diffY > 0 && isInitialTouch(event1) -> {
                    handler.handleResult()
                    true
                }
                // Upward swipes must start in the bottom band computed by isTouchTracked.
                diffY < 0 && isTouchTracked(event1) -> {
                    handler.handleResult()
                    true
                }
                else -> false
            }
        }
    }

    companion object {
        private fun isSwipe(x: Float, y: Float): Boolean {
            return abs(x) > 100f && abs(y) > 100f
        }

        private fun isDominantVertical(diffX: Float, diffY: Float): Boolean {
            return abs(diffX) < abs(diffY)
        }

        private fun isInitialTouch(event: MotionEvent): Boolean {
            return event.rawY < 50.0F
        }
    }
}
