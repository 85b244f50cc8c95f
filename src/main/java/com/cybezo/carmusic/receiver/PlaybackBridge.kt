/*
 * Maps a key code, or failing that an action string, to a PlayerHolder call or a music volume
 * change. Both receivers funnel into handle. MediaButtonReceiver passes no action, so unknown
 * codes from it only get logged.
 */
package com.cybezo.carmusic.receiver

import android.content.Context
import android.media.AudioManager
import android.util.Log
import android.view.KeyEvent

/**
 * 播放分发：把按键码或 Action 关键字映射到播放控制。
 */
object PlaybackBridge {
    private const val TAG = "PlaybackBridge"

    fun togglePlayPause(context: Context) {
        PlayerHolder.togglePlayPause(context)
    }

    fun next() {
        PlayerHolder.next()
    }

    fun previous() {
        PlayerHolder.previous()
    }

    /**
     * Known key codes win. Only unmatched codes fall back to case-insensitive action keywords,
     * checked in the order next, previous, then play/pause. So an action containing both "next"
     * and "play" skips forward.
     */
    fun handle(context: Context, keyCode: Int, action: String = "") {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> adjustVolume(context, +5)
            KeyEvent.KEYCODE_VOLUME_DOWN -> adjustVolume(context, -5)
            KeyEvent.KEYCODE_MEDIA_PLAY -> { PlayerHolder.play() }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> PlayerHolder.pause()
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ->
                { PlayerHolder.togglePlayPause(context) }
            KeyEvent.KEYCODE_MEDIA_STOP -> PlayerHolder.stop()
            // Fast-forward and audio-track keys skip to the next track; they do not seek.
            KeyEvent.KEYCODE_MEDIA_NEXT,
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK -> next()
            KeyEvent.KEYCODE_MEDIA_PREVIOUS,
            KeyEvent.KEYCODE_MEDIA_REWIND -> previous()
            else -> {
                when {
                    action.contains("next", true) || action.contains("forward", true) -> next()
                    action.contains("prev", true) || action.contains("backward", true) -> previous()
                    action.contains("play", true) || action.contains("pause", true) -> PlayerHolder.togglePlayPause(context)
                    else -> Log.d(TAG, "unmapped: action=$action")
                }
            }
        }
    }

    /**
     * Moves STREAM_MUSIC by delta steps, clamped to 0..max. Example: at 13 of 15, +5 gives 15.
     * When the value is unchanged, nothing is set. Flags 0 means no volume UI is shown.
     */
    private fun adjustVolume(ctx: Context, delta: Int) {
        val am = ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        val cur = am.getStreamVolume(AudioManager.STREAM_MUSIC)
        val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (max <= 0) return
        val next = (cur + delta).coerceIn(0, max)
        if (next != cur) am.setStreamVolume(AudioManager.STREAM_MUSIC, next, 0)
    }

}
