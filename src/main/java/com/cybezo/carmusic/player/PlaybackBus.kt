/*
 * Announces playback changes with two broadcasts: an in-app intent limited to this package, then
 * an external now-playing intent. The external intent carries the current song's metadata and the
 * player state read from PlayerHolder. Any failure sending the external intent is logged and
 * swallowed.
 */
package com.cybezo.carmusic.player

import android.content.Context
import android.content.Intent
import android.util.Log

import com.cybezo.carmusic.receiver.PlayerHolder

/** App 内部播放状态广播。 */
object PlaybackBus {
    const val ACTION_STATE = "com.cybezo.carmusic.STATE_CHANGED"

    /** 外部「正在播放」状态广播 Action。 */
    const val ACTION_EXTERNAL_NOW_PLAYING = "com.android.mediacenter.session.PlaybackState"

    /**
     * The in-app state broadcast goes first, limited to this package, then the external one, open
     * to any receiver.
     */
    fun notifyStateChanged(context: Context) {
        // App 内部状态广播：限定本包。
        context.sendBroadcast(Intent(ACTION_STATE).setPackage(context.packageName))
        broadcastExternal(context)
    }

    private const val TAG = "PlaybackBus"

    private fun broadcastExternal(context: Context) {
        // Only the external broadcast is skipped when no song is current; the in-app one has
        // already gone out.
        val song = PlayerHolder.current() ?: return
        // The controller may be absent, in which case playing is sent as false and position and
        // duration as 0.
        val ctrl = PlayerHolder.controllerOrNull()
        val intent = Intent(ACTION_EXTERNAL_NOW_PLAYING).apply {
            putExtra("title", song.displayTitle)
            putExtra("artist", song.artist)
            putExtra("album", song.album)
            putExtra("song_id", song.id)
            putExtra("playing", ctrl?.isPlaying == true)
            putExtra("position", ctrl?.currentPosition ?: 0L)
            putExtra("duration", ctrl?.duration ?: 0L)
            // Sends the enum constant's name as a string, not its ordinal.
            putExtra("repeat_mode", PlayerHolder.repeatMode.name)
        }
        // 外部广播失败只记录日志，不影响内部流程。
        runCatching { context.sendBroadcast(intent) }
            .onFailure { Log.w(TAG, "external broadcast failed: ${it.message}") }
    }
}
