/*
 * Keeps one MediaController connected to MusicService together with its own copy of the queue, the
 * current index and the repeat mode. playQueue connects, replaces the queue and hands the songs to
 * the controller as media items. next and previous work out the target index themselves, and
 * playAt then seeks the controller to it. The shared Listener copies the controller's index back
 * into currentIndex when the player moves on its own. Each change is announced through PlaybackBus
 * with a context, and the parameterless methods only get one after bindContext has stored it.
 */
package com.cybezo.carmusic.receiver

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import com.cybezo.carmusic.data.RepeatMode
import com.cybezo.carmusic.data.Song
import com.cybezo.carmusic.net.SubsonicClient
import com.cybezo.carmusic.player.MusicService
import com.cybezo.carmusic.player.PlaybackBus

/**
 * 播放器连接 + 当前队列 + 当前索引 的统一持有者。
 */
object PlayerHolder {

    private const val TAG = "PlayerHolder"
    /**
     * Set only inside the connect callback and cleared only by release; volatile because that
     * callback runs on whatever thread completes the future.
     */
    @Volatile private var controller: MediaController? = null
    /** 应用级 context (ApplicationContext) */
    private var currentAppContext: Context? = null

    /** 当前播放队列 */
    @Volatile
    var queue: List<Song> = emptyList()
        /**
         * Replaced only by playQueue, so after an empty playQueue call it still holds the earlier
         * list.
         */
        private set

    /** 当前播放下标 (-1 = 未开始) */
    @Volatile
    var currentIndex: Int = -1
        /**
         * Written by playQueue, playAt and the Listener; -1 until the first playQueue.
         */
        private set

    /** 当前循环策略 */
    @Volatile
    var repeatMode: RepeatMode = RepeatMode.SEQUENCE

    /**
     * False both when no controller exists and when one exists but has lost its connection.
     */
    val isConnected: Boolean get() = controller?.isConnected == true

    fun controllerOrNull(): MediaController? =
        controller?.takeIf { it.isConnected }

    /**
     * getOrNull returns null for the initial -1 or for an index past the end of the queue.
     */
    fun current(): Song? = queue.getOrNull(currentIndex)

    /** 连接到 MusicService 并拿到 MediaController (幂等) */
    fun connect(context: Context, onReady: (MediaController) -> Unit) {
        // An already connected controller is reused and onReady runs at once on the caller's
        // thread; a disconnected one falls through and is replaced.
        controller?.let { if (it.isConnected) { onReady(it); return } }
        val sessionToken = SessionToken(
            context.applicationContext,
            ComponentName(context, MusicService::class.java)
        )
        // directExecutor runs the listener on the thread that completes the future, with no hop to
        // the main thread.
        val future = MediaController.Builder(context, sessionToken).buildAsync()
        future.addListener({
            try {
                // get rethrows a failed build, which the catch only logs, so onReady is never
                // called in that case.
                val c = future.get()
                // A controller from an earlier connect is released before this one takes its place.
                release()
                controller = c
                c.addListener(Listener)
                onReady(c)
            } catch (e: Exception) {
                Log.e(TAG, "connect failed", e)
            }
        }, MoreExecutors.directExecutor())
    }

    /** 用一个歌单覆盖队列并开始播放 */
    fun playQueue(context: Context, songs: List<Song>, startIndex: Int) {
        // An empty list returns before connecting and leaves queue and currentIndex unchanged.
        if (songs.isEmpty()) return
        connect(context) { c ->
            queue = songs
            // Clamped into range: with 5 songs a startIndex of 7 becomes 4 and -2 becomes 0.
            currentIndex = startIndex.coerceIn(0, songs.lastIndex)
            // Each conversion calls SubsonicClient.get to build the stream and cover URLs.
            val items = songs.map { it.toMediaItem(context) }
            c.setMediaItems(items, currentIndex, 0L)
            c.prepare()
            c.play()
            // Pushes the stored repeatMode onto the controller so its repeat and shuffle flags
            // match the newly set items.
            applyRepeat(c)
            PlaybackBus.notifyStateChanged(context)
        }
    }

    /**
     * Does nothing without a controller or when the index falls outside the local queue; notifies
     * through the stored app context.
     */
    fun playAt(index: Int) {
        val c = controller ?: return
        if (index !in queue.indices) return
        currentIndex = index
        c.seekTo(index, 0L)
        c.play()
        notify(currentAppContext)
    }

    fun togglePlayPause(context: Context) {
        val c = controller ?: return
        // Chooses the action from the controller's current isPlaying state.
        if (c.isPlaying) c.pause() else c.play()
        notify(context)
    }

    /** 无参版本, 用绑定的应用级 context 通知 */
    fun play() {
        controller?.play()
        currentAppContext?.let { notify(it) }
    }

    fun pause() {
        controller?.pause()
        currentAppContext?.let { notify(it) }
    }

    fun stop() {
        // Unlike play and pause, stop posts no PlaybackBus notification.
        controller?.stop()
    }

    /** 无参版本 (用上次保存的 context 通知即可) */
    fun togglePlayPause() {
        // Does nothing at all if bindContext was never called.
        currentAppContext?.let { togglePlayPause(it) }
    }

    fun next() {
        if (controller == null || queue.isEmpty()) return
        // Outside SHUFFLE, next always wraps, even in SEQUENCE: index 4 of 5 goes to 0.
        val next = when (repeatMode) {
            // Adds a random offset of 0 to size-1 to the next slot: size 5, currentIndex 2, offset
            // 3 gives (2+1+3)%5 = 1.
            RepeatMode.SHUFFLE -> (currentIndex + 1 + (0 until queue.size).random()).mod(queue.size)
            else -> (currentIndex + 1).mod(queue.size)
        }
        playAt(next)
    }

    fun previous() {
        if (controller == null || queue.isEmpty()) return
        val prev = when (repeatMode) {
            RepeatMode.SHUFFLE -> (0 until queue.size).random()
            else -> (currentIndex - 1).takeIf { it >= 0 } ?: queue.lastIndex
        }
        playAt(prev)
    }

    fun seekTo(ms: Long) {
        controller?.seekTo(ms)
    }

    fun cycleRepeat(context: Context) {
        repeatMode = repeatMode.next()
        // With no controller only the field changes, and the next playQueue applies it.
        controller?.let { applyRepeat(it) }
        PlaybackBus.notifyStateChanged(context)
    }

    fun applyRepeat(c: MediaController) {
        // SHUFFLE maps to REPEAT_MODE_ALL with shuffle turned on; every other mode turns shuffle
        // off.
        c.repeatMode = when (repeatMode) {
            RepeatMode.REPEAT_ONE -> Player.REPEAT_MODE_ONE
            RepeatMode.REPEAT_ALL, RepeatMode.SHUFFLE -> Player.REPEAT_MODE_ALL
            RepeatMode.SEQUENCE -> Player.REPEAT_MODE_OFF
        }
        c.shuffleModeEnabled = repeatMode == RepeatMode.SHUFFLE
    }

    fun release() {
        // Listener is one shared object added to each new controller, so it is detached before
        // that controller is released.
        controller?.removeListener(Listener)
        controller?.release()
        controller = null
    }

    /** 绑定应用级 context */
    fun bindContext(context: Context) {
        currentAppContext = context.applicationContext
    }

    private fun notify(context: Context?) {
        // A null argument falls back to the bound app context; with neither, no notification is
        // sent.
        val c = context ?: currentAppContext ?: return
        PlaybackBus.notifyStateChanged(c)
    }

    /** 取余; n <= 0 时返回 0 */
    private fun Int.mod(n: Int): Int = if (n <= 0) 0 else this % n

    /**
     * Keeps currentIndex in step with transitions the player makes itself and notifies the bus on
     * item and play-state changes.
     */
    private object Listener : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val c = controller ?: return
            val idx = c.currentMediaItemIndex
            // Indices the local queue does not cover are ignored, so currentIndex always stays
            // within queue.indices.
            if (idx != currentIndex && idx in queue.indices) {
                currentIndex = idx
            }
            currentAppContext?.let { PlaybackBus.notifyStateChanged(it) }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            currentAppContext?.let { PlaybackBus.notifyStateChanged(it) }
        }
    }
}

/** 把 Song 包装成 MediaItem */
fun Song.toMediaItem(context: Context): MediaItem {
    // Cover art is requested at size 400 only when coverArt is non-blank; duration is taken as
    // seconds, so 215 becomes 215000 ms.
    val client = SubsonicClient.get(context)
    val coverUrl = if (coverArt.isNotBlank()) client.coverUrl(coverArt, 400) else null
    return MediaItem.Builder()
        .setMediaId(id)
        .setUri(client.streamUrl(this))
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(displayTitle)
                .setArtist(artist)
                .setAlbumTitle(album)
                .setArtworkUri(coverUrl?.let { Uri.parse(it) })
                .setIsPlayable(true)
                .setIsBrowsable(false)
                .setDurationMs(duration * 1000L)
                .build()
        )
        .build()
}
