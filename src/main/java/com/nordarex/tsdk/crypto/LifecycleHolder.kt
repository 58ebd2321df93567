/*
 * Implements PinPadDisplay by launching PadActivity in a new task and reaching it through
 * application-wide activity lifecycle callbacks. show registers the callbacks and starts the
 * activity. When the activity is created, the callbacks keep a weak reference to it and install
 * the position, gradient, focus and duration callbacks and the built layout. refresh, updateValue
 * and showImage post work to the activity's UI thread through that reference, and do nothing when
 * there is no activity or closing was requested. close sets the ready flag, which hides the
 * activity from those methods and makes the callbacks dismiss a pad activity that is created,
 * started or resumed later.
 */
package com.nordarex.tsdk.crypto

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows the PIN pad in a [PadActivity] and forwards display updates to it while it is open.
 */
class LifecycleHolder : PinPadDisplay {

    // ── Activity / ready signal ──────────────────────────────────────────────
    private var activityRef: WeakReference<PadActivity>? = null

    /** Set once closing was requested; a [PadActivity] that comes up afterwards is dismissed at once. */
    private val ready = AtomicBoolean(false)
    /**
     * Kept so that dismiss and the destroy callback can unregister the same instance that show
     * registered; each show call replaces it.
     */
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null

    /** Decodes the image bytes ([jpgBytes]) and hands the bitmap to the activity. */
    private fun decodeAndSet(act: PadActivity, jpgBytes: ByteArray) {
        // decodeStream returns null when the bytes are not a decodable image, and that null is
        // passed on to setPadBitmap.
        val bmp = BitmapFactory.decodeStream(ByteArrayInputStream(jpgBytes))
        act.setPadBitmap(bmp)
    }

    override fun screenInfo(context: Context) = DeviceInfo.screenInfo(context)

    override fun close() {
        // Set before dismissing, so later updates are dropped by getActivity, and a pad activity
        // still starting is dismissed by the lifecycle callbacks.
        ready.set(true)
        val act = activityRef?.get()
        if (act != null) {
            dismiss(act)
        }
        activityRef = null
    }

    override fun refresh() {
        val act = getActivity() ?: return
        // The update may be called off the main thread, so it is posted to the activity's UI
        // thread.
        act.runOnUiThread { act.refresh() }
    }

    override fun updateValue(newVal: Int) {
        val act = getActivity() ?: return
        act.runOnUiThread { act.updateValue(newVal) }
    }

    override fun showImage(jpg: ByteArray) {
        val act = getActivity() ?: return
        act.runOnUiThread { decodeAndSet(act, jpg) }
    }

    /** The open activity, or null once closing was requested. */
    private fun getActivity(): PadActivity? = if (ready.get()) null else activityRef?.get()

    private fun dismiss(act: PadActivity) {
        act.dismiss()
        act.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Starts the PIN pad activity and wires the given callbacks into it once it is created.
     */
    override fun show(
        context: Context,
        drawable: PadConfig,
        position: (Int, Int) -> Unit,
        gradient: (Float, Float) -> Unit,
        focus: () -> Unit,
        duration: () -> Unit
    ) {
        // Cleared first so that a close from an earlier session does not dismiss the new activity
        // as soon as it is created.
        ready.set(false)
        val callbacks = ActivityCallbacks(
            onCreated = { activity, _ ->
                if (activity is PadActivity) {
                    // close ran between startActivity and creation, so the new activity is
                    // dismissed instead of wired up.
                    if (ready.get()) {
                        dismiss(activity)
                    } else {
                        activityRef = WeakReference(activity)
                        activity.setPositionCallback(position)
                        activity.setGradientCallback(gradient)
                        activity.setDurationCallback(duration)
                        activity.setFocusCallback(focus)
                        val supported = DeviceInfo.isSupported(context)
                        activity.applyLayout(PadLayoutBuilder(supported, drawable).build())
                    }
                }
            },
            onStarted = { activity ->
                if (activity is PadActivity && ready.get()) {
                    dismiss(activity)
                }
            },
            onResumed = { activity ->
                if (activity is PadActivity && ready.get()) {
                    dismiss(activity)
                }
            },
            onDestroyed = { activity ->
                if (activity is PadActivity) {
                    activityRef = null
                    activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
                }
            }
        )
        lifecycleCallbacks = callbacks

        // The callbacks are registered on the application, so they see every activity, which is
        // why each callback checks for PadActivity.
        val application = context.applicationContext as Application
        application.registerActivityLifecycleCallbacks(callbacks)

        val intent = Intent(context, PadActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from the application context. NO_HISTORY
            // keeps the pad off the back stack once it is left.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY
        }
        application.startActivity(intent)
    }

    /** Forwards each lifecycle event to its callback, if one is set. */
    private class ActivityCallbacks(
        @JvmField var onCreated: ((Activity, Bundle?) -> Unit)? = null,
        @JvmField var onStarted: ((Activity) -> Unit)? = null,
        @JvmField var onResumed: ((Activity) -> Unit)? = null,
        @JvmField var onPaused: ((Activity) -> Unit)? = null,
        @JvmField var onStopped: ((Activity) -> Unit)? = null,
        @JvmField var onSaveInstanceState: ((Activity, Bundle) -> Unit)? = null,
        @JvmField var onDestroyed: ((Activity) -> Unit)? = null
    ) : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            onCreated?.invoke(activity, savedInstanceState)
        }

        override fun onActivityStarted(activity: Activity) {
            onStarted?.invoke(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            onResumed?.invoke(activity)
        }

        /**
         * show sets only onCreated, onStarted, onResumed and onDestroyed, so this and the next two
         * events invoke nothing here.
         */
        override fun onActivityPaused(activity: Activity) {
            onPaused?.invoke(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            onStopped?.invoke(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            onSaveInstanceState?.invoke(activity, outState)
        }

        override fun onActivityDestroyed(activity: Activity) {
            onDestroyed?.invoke(activity)
        }
    }
}
