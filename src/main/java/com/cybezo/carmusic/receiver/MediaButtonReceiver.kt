/*
 * Handles ACTION_MEDIA_BUTTON broadcasts. It reads the KeyEvent with the typed getParcelableExtra
 * on API 33 and later and the deprecated form below that. Only key-down events are forwarded to
 * PlaybackBridge, so a press and release act once.
 */
package com.cybezo.carmusic.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.KeyEvent

/**
 * 兼容 ACTION_MEDIA_BUTTON：
 * - 捕获按下事件并转发到播放控制。
 */
class MediaButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event =
            if (Build.VERSION.SDK_INT >= 33) {
                intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            } ?: run {
                Log.d("MediaButton", "no KeyEvent, let system handle")
                return
            }
        if (event.action != KeyEvent.ACTION_DOWN) return
        Log.i("MediaButton", "keyCode=${event.keyCode}")
        PlaybackBridge.handle(context, event.keyCode)
    }
}
