/*
 * Receives broadcasts from head-unit media keys. It finds a key code in the intent extras, or
 * decides from keywords in the action string whether the broadcast is a media event. It drops
 * repeats within a debounce window and then passes the key code and action to
 * PlaybackBridge.handle.
 */
package com.cybezo.carmusic.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.KeyEvent

/**
 * 车机媒体键适配层：
 *
 * 从广播中提取键码（int extra 或 KeyEvent extra），或根据 Action 字符串中的
 * 媒体关键字判断是否为媒体控制事件，防抖后统一分发到 PlaybackBridge。
 */
class LeapKeyReceiver : BroadcastReceiver() {
    /**
     * Time in ms of the last accepted key, kept per receiver instance. It starts at 0, so the
     * first media key always passes the debounce.
     */
    private var lastHitAt = 0L

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action ?: return
        val key = extractKeyCode(intent)
        if (!looksLikeMedia(action, key)) {
            Log.d(TAG, "ignore: action=$action keyCode=$key")
            return
        }

        val now = System.currentTimeMillis()
        // Example: keys at 1000 and 1200 ms mean the second is dropped (200 < 320). A third key at
        // 1400 passes, because only accepted keys move lastHitAt and it is still 1000.
        if (now - lastHitAt < DEBOUNCE_MS) return
        lastHitAt = now

        Log.i(TAG, "leap media key: action=$action keyCode=$key")
        // The key may be -1 here. The bridge then maps by keywords in the action.
        PlaybackBridge.handle(context, key, action)
    }

    /**
     * Tries every name as an int extra first, then every name as a KeyEvent extra. Returns -1 when
     * none is found, so a genuine int extra of -1 reads as missing.
     */
    private fun extractKeyCode(intent: Intent): Int {
        for (name in KEY_EXTRA_NAMES) {
            val v = intent.getIntExtra(name, -1)
            if (v != -1) return v
        }
        for (name in KEY_EXTRA_NAMES) {
            val ev = intent.extras?.get(name) as? KeyEvent
            if (ev != null) return ev.keyCode
        }
        return -1
    }

    private fun looksLikeMedia(action: String, keyCode: Int): Boolean {
        // Media key codes (play-pause, stop, next, previous, rewind, fast-forward, then play to
        // record) and the volume keys count as media even when the action carries no hint.
        if (keyCode in KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE..KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
            keyCode in KeyEvent.KEYCODE_MEDIA_PLAY..KeyEvent.KEYCODE_MEDIA_RECORD) return true
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) return true
        // For a key of -1, an action containing "music" or "steering", for example, still counts
        // as media.
        val a = action.lowercase()
        return MEDIA_HINTS.any { a.contains(it) }
    }

    companion object {
        private const val TAG = "LeapKeyReceiver"
        private const val DEBOUNCE_MS = 320L

        private val KEY_EXTRA_NAMES = arrayOf(
            "keyCode", "keycode", "KeyCode",
            "android.intent.extra.KEYCODE", "key_event", "event",
        )

        private val MEDIA_HINTS = listOf(
            "media", "music", "avrc", "steering", "media_key", "mediakey",
        )
    }
}
