/*
 * Runs background playback as a MediaSessionService. onCreate builds an ExoPlayer for music, wraps
 * it in a single MediaSession, and hands that session to every controller that binds. A player
 * listener reports track changes and play/pause changes to PlaybackBus. The session field is set
 * in onCreate, read by onGetSession and onTaskRemoved, and released and cleared in onDestroy.
 */
package com.cybezo.carmusic.player

import android.app.PendingIntent
import android.content.Intent

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

import com.cybezo.carmusic.ui.MainActivity

/**
 * 后台播放服务，同时是 MediaSession。
 *
 * 通过 setHandleAudioBecomingNoisy(true) 自动监听 BECOMING_NOISY 广播（拔耳机/蓝牙断开）
 * 自动暂停播放。
 */
class MusicService : MediaSessionService() {
    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        // The true argument lets ExoPlayer request and react to audio focus itself.
        val player = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                true,
            )
            .setHandleAudioBecomingNoisy(true)   // ★ 自动监听 BECOMING_NOISY 广播，无需手写 Receiver
            .build()

        // Both callbacks broadcast the same state change, so a skip while playing can fire two
        // notifications.
        player.addListener(
            object : Player.Listener {
                override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                    PlaybackBus.notifyStateChanged(this@MusicService)
                }
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    PlaybackBus.notifyStateChanged(this@MusicService)
                }
            },
        )

        session = MediaSession.Builder(this, player)
            .setSessionActivity(openAppIntent())
            .setId("carmusic_session")
            .build()
    }

    /**
     * Returns null before onCreate has run and after onDestroy.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    /**
     * FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent. SINGLE_TOP brings an
     * existing MainActivity forward instead of stacking a new one.
     */
    private fun openAppIntent(): PendingIntent =
        PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

    override fun onTaskRemoved(rootIntent: Intent?) {
        val p = session?.player
        // When the task is swiped away, the service stops only if there is no player, it is not
        // set to play, or its playlist is empty. Otherwise playback continues.
        if (p == null || !p.playWhenReady || p.mediaItemCount == 0) stopSelf()
    }

    override fun onDestroy() {
        // Releases the player before the session that wraps it.
        session?.run {
            player.release()
            release()
        }
        session = null
        super.onDestroy()
    }
}
