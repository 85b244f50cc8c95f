package com.cybezo.carmusic

import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * A device's AudioTrack, where Robolectric's takes any amount of audio at once: it holds half a
 * second of audio and plays it in real time while playing.
 */
@Implements(AudioTrack::class)
class RealTimeAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var written = 0L
    private var played = 0L
    private var at = 0L

    private fun played(): Long {
        val now = SystemClock.elapsedRealtime()
        if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
            played = minOf(written, played + (now - at) * track.sampleRate / 1000)
        }
        at = now
        return played
    }

    @Implementation
    override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int {
        val frame = track.channelCount * 2
        val room = (track.sampleRate / 2 - (written - played())) * frame
        val n = minOf(size.toLong(), room).toInt()
        if (n <= 0) return 0
        written += n / frame
        return super.native_write_native_bytes(data, position, n, format, blocking)
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int = played().toInt()

    @Implementation
    override fun flush() {
        super.flush()
        written = 0
        played = 0
    }
}
