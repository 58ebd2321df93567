/*
 * Plays a bundled raw video once inside a VideoView that stays transparent until its first frame
 * renders, then reports to a completion handler when playback ends. The constructor sets the video
 * source and the listeners, and playback begins only when animate is called.
 */
package com.welvetix.sdk.plugin.taponphone.util.elo

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import com.welvetix.sdk.plugin.taponphone.R
import com.welvetix.sdk.plugin.taponphone.util.ISensoryBrandingView
import com.welvetix.sdk.plugin.taponphone.util.visa.SensoryBrandingCompletionHandler

class SensoryBrandingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : VideoView(context, attrs, defStyle), ISensoryBrandingView {

    init {
        // Hidden until the first video frame is rendered
        alpha = 0f
        setVideoURI(Uri.parse("android.resource://" + context.packageName + "/" + R.raw.elo_animation_white))

        setOnPreparedListener { player ->
            player.isLooping = false
            // VideoView draws on a SurfaceView, so this puts its surface above the window's other
            // content, keeping the video visible over the layout.
            setZOrderOnTop(true)
        }

        setOnInfoListener { _, what, _ ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                alpha = 1f
                // Returning true marks the rendering-start event as handled; every other info code
                // is passed on unhandled.
                true
            } else {
                false
            }
        }
    }

    override fun animate(handler: SensoryBrandingCompletionHandler) {
        requestFocus()
        start()

        // The completion listener is set when playback starts and passes null as the error.
        setOnCompletionListener {
            handler.onComplete(null)
        }
    }
}
