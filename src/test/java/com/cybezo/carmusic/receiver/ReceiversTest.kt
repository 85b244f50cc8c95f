package com.cybezo.carmusic.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.view.KeyEvent
import androidx.media3.common.Player
import com.cybezo.carmusic.FakeSubsonic
import com.cybezo.carmusic.Host
import com.cybezo.carmusic.data.RepeatMode
import com.cybezo.carmusic.data.Song
import com.cybezo.carmusic.net.SubsonicClient
import com.cybezo.carmusic.player.MusicService
import com.cybezo.carmusic.player.PlaybackBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val fake = FakeSubsonic()
    private val app get() = RuntimeEnvironment.getApplication()
    private val songs = listOf("a", "b", "c").map { Song(id = it, title = it.uppercase(), artist = "歌手", album = "专辑") }
    private lateinit var service: ServiceController<MusicService>

    @Before fun setUp() {
        service = Host.bindMusicService()
        SubsonicClient.get(app).saveConfig(fake.url, "demo", "secret", 0)
        PlayerHolder.bindContext(app)
        PlayerHolder.repeatMode = RepeatMode.SEQUENCE
        PlayerHolder.playQueue(app, songs, 0)
        Host.until { PlayerHolder.controllerOrNull()?.isPlaying == true }
    }

    @After fun tearDown() {
        PlayerHolder.release()
        service.destroy()
        fake.server.shutdown()
    }

    private val index get() = PlayerHolder.currentIndex
    private fun playing(): Boolean {
        Host.run(100)
        return PlayerHolder.controllerOrNull()!!.playWhenReady
    }

    @Test fun bridgeMapsKeysBeforeActions() {
        val keys = listOf(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK,
            KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_REWIND)
        assertEquals(listOf(1, 2, 0, 2, 1), keys.map { PlaybackBridge.handle(app, it, "play"); index })
        assertEquals(listOf(2, 1, 2, 1), listOf("car.NEXT", "prev_song", "next play", "skip_backward").map { PlaybackBridge.handle(app, -1, it); index })

        PlaybackBridge.handle(app, KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertFalse(playing())
        PlaybackBridge.handle(app, KeyEvent.KEYCODE_MEDIA_PLAY)
        assertTrue(playing())
        Host.until { PlayerHolder.controllerOrNull()!!.isPlaying }
        PlaybackBridge.handle(app, -1, "com.car.PLAY_PAUSE")
        assertFalse(playing())
        PlaybackBridge.handle(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(playing())
        PlaybackBridge.handle(app, -1, "unknown")
        assertEquals(1, index)
        PlaybackBridge.handle(app, KeyEvent.KEYCODE_MEDIA_STOP)
        Host.until { PlayerHolder.controllerOrNull()!!.playbackState == Player.STATE_IDLE }
    }

    @Test fun volumeKeysStepByFiveWithinRange() {
        val am = app.getSystemService(AudioManager::class.java)
        val max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        am.setStreamVolume(AudioManager.STREAM_MUSIC, max - 2, 0)
        PlaybackBridge.handle(app, KeyEvent.KEYCODE_VOLUME_UP)
        assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC))
        PlaybackBridge.handle(app, KeyEvent.KEYCODE_VOLUME_DOWN)
        assertEquals(max - 5, am.getStreamVolume(AudioManager.STREAM_MUSIC))
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        PlaybackBridge.handle(app, KeyEvent.KEYCODE_VOLUME_DOWN)
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC))
    }

    @Test fun leapKeysAreExtractedFilteredAndDebounced() {
        val r = LeapKeyReceiver()
        fun send(intent: Intent): Int {
            r.onReceive(app, intent)
            Host.run(320)
            return index
        }
        assertEquals(0, send(Intent("car.key").putExtra("keyCode", KeyEvent.KEYCODE_HOME)))
        assertEquals(1, send(Intent("car.key").putExtra("keyCode", KeyEvent.KEYCODE_MEDIA_NEXT)))
        assertEquals(2, send(Intent("car.media.key").putExtra("keycode", KeyEvent.KEYCODE_MEDIA_NEXT)
            .putExtra("android.intent.extra.KEYCODE", KeyEvent.KEYCODE_MEDIA_PREVIOUS)))
        assertEquals(1, send(Intent("steering.wheel").putExtra("event", KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS))))
        assertEquals(2, send(Intent("music.next")))

        r.onReceive(app, Intent("music.next"))
        r.onReceive(app, Intent("music.next"))
        assertEquals(0, index)
        Thread.sleep(320)
        r.onReceive(app, Intent("music.next"))
        assertEquals(1, index)

        r.onReceive(app, Intent().putExtra("keyCode", KeyEvent.KEYCODE_MEDIA_PAUSE))
        assertTrue(playing())
    }

    @Test fun mediaButtonActsOnKeyDownOnly() {
        val r = MediaButtonReceiver()
        fun press(action: Int) = Intent(Intent.ACTION_MEDIA_BUTTON)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT))
        r.onReceive(app, press(KeyEvent.ACTION_UP))
        r.onReceive(app, Intent(Intent.ACTION_MEDIA_BUTTON))
        assertEquals(0, index)
        r.onReceive(app, press(KeyEvent.ACTION_DOWN))
        assertEquals(1, index)
    }

    @Test fun nextAndPreviousFollowTheRepeatMode() {
        assertEquals(listOf(1, 2, 0), List(3) { PlayerHolder.next(); index })
        assertEquals(listOf(2, 1), List(2) { PlayerHolder.previous(); index })

        PlayerHolder.cycleRepeat(app)
        PlayerHolder.cycleRepeat(app)
        PlayerHolder.cycleRepeat(app)
        assertEquals(RepeatMode.SHUFFLE, PlayerHolder.repeatMode)
        Host.run(100)
        val c = PlayerHolder.controllerOrNull()!!
        assertTrue(c.shuffleModeEnabled)
        assertEquals(Player.REPEAT_MODE_ALL, c.repeatMode)
        val seen = List(30) { if (it % 2 == 0) PlayerHolder.next() else PlayerHolder.previous(); index }.toSet()
        assertEquals(setOf(0, 1, 2), seen)

        PlayerHolder.cycleRepeat(app)
        Host.run(100)
        assertFalse(c.shuffleModeEnabled)
        assertEquals(Player.REPEAT_MODE_OFF, c.repeatMode)
    }

    @Test fun playQueueClampsTheStart() {
        PlayerHolder.playQueue(app, songs, 7)
        assertEquals(2, index)
        PlayerHolder.playQueue(app, songs.take(2), -3)
        assertEquals(0, index)
        PlayerHolder.playQueue(app, emptyList(), 0)
        assertEquals(2, PlayerHolder.queue.size)
        Host.until { PlayerHolder.controllerOrNull()!!.mediaItemCount == 2 }
    }

    @Test fun connectingTwiceKeepsOneController() {
        val session = service.get().sessions.single()
        val before = session.connectedControllers.size
        PlayerHolder.release()
        PlayerHolder.playQueue(app, songs, 1)
        PlayerHolder.playQueue(app, songs, 2)
        Host.until { PlayerHolder.controllerOrNull()?.currentMediaItemIndex == 2 }
        Host.run(200)
        assertEquals(before, session.connectedControllers.size)
    }

    @Test fun busSendsTheNowPlayingExtras() {
        val got = mutableListOf<Intent>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { got += intent }
        }, IntentFilter(PlaybackBus.ACTION_EXTERNAL_NOW_PLAYING), Context.RECEIVER_NOT_EXPORTED)
        PlayerHolder.next()
        // Right after the skip the player is still buffering; wait for the broadcast of it playing.
        Host.until { got.lastOrNull()?.let { it.getLongExtra("duration", 0) == 30_000L && it.getBooleanExtra("playing", false) } == true }
        val e = got.last()
        assertNull(e.`package`)
        assertEquals(listOf("B", "歌手", "专辑", "b", "SEQUENCE"),
            listOf("title", "artist", "album", "song_id", "repeat_mode").map { e.getStringExtra(it) })
    }
}
