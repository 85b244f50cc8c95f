package com.cybezo.carmusic

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import com.cybezo.carmusic.player.MusicService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

/**
 * The device's part under Robolectric, for the tests and the launcher: MusicService is bound as
 * the system binds it, and the main looper runs while the app's background threads work.
 */
object Host {
    fun bindMusicService(): ServiceController<MusicService> {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClass(app, MusicService::class.java)
        val service = Robolectric.buildService(MusicService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicService::class.java), service.get().onBind(intent))
        return service
    }

    /** Runs the main looper, with the clock, for [ms] of real and app time. */
    fun run(ms: Long) {
        repeat((ms / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until [done] holds; fails after [timeoutMs]. */
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (!done()) {
            check(System.nanoTime() < end) { "timed out" }
            run(20)
        }
    }
}
