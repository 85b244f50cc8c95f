/*
 * Robolectric tests that drive MainActivity in a landscape tablet configuration against a
 * FakeSubsonic server, covering the library load, the settings and search dialogs, the folder and
 * song lists, playback controls, progress, lyrics, cover art and media keys. setUp binds
 * MusicService and saves a working config, and tests that need another config overwrite it before
 * calling start(). start() builds the activity and waits until PlayerHolder reports a connection,
 * so later steps can reach the controller. Asynchronous results are awaited with Host.until
 * conditions rather than asserted once. tearDown releases PlayerHolder, destroys the service and
 * shuts the fake server down.
 */
package com.cybezo.carmusic.ui

import android.app.AlertDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import com.cybezo.carmusic.FakeSubsonic
import com.cybezo.carmusic.Host
import com.cybezo.carmusic.R
import com.cybezo.carmusic.net.SubsonicClient
import com.cybezo.carmusic.player.MusicService
import com.cybezo.carmusic.receiver.LeapKeyReceiver
import com.cybezo.carmusic.receiver.PlayerHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h600dp-land")
class MainActivityTest {
    /**
     * JUnit builds a new test instance for every test, so each test gets its own fake server with
     * fresh call counts.
     */
    private val fake = FakeSubsonic()
    /**
     * Getters, so each access reads the current application and the client bound to it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val client get() = SubsonicClient.get(app)
    private lateinit var service: ServiceController<MusicService>
    /**
     * Assigned only by start(), so every helper that reads views needs start() to have run first.
     */
    private lateinit var activity: MainActivity

    @Before fun setUp() {
        service = Host.bindMusicService()
        client.saveConfig(fake.url, "demo", "secret", 0)
    }

    @After fun tearDown() {
        PlayerHolder.release()
        service.destroy()
        fake.server.shutdown()
    }

    private fun start() {
        // setup() runs the activity through create, start and resume, so its views exist when this
        // returns.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Later steps call controllerOrNull()!!, which needs the controller to be connected first.
        Host.until { PlayerHolder.isConnected }
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE
    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)
    private fun row(id: Int, i: Int): View {
        // Rows are laid out after the adapter changes, so this waits for the holder to exist
        // before the !! below.
        Host.until { list(id).findViewHolderForAdapterPosition(i) != null }
        return list(id).findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Returns the resource id the drawable was built from, which tells the play and pause icons
     * and the cover placeholder apart.
     */
    private fun image(id: Int) = shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId
    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /** Fills the latest dialog's fields in order and presses its positive button. */
    private fun answerDialog(vararg values: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val view = shadowOf(dialog).view
        // The search dialog's view is a single EditText, and the settings dialog's view is a
        // LinearLayout whose children are all EditTexts. Values fill fields in order, so passing
        // more values than there are fields throws.
        val fields = if (view is EditText) listOf(view) else (0 until (view as LinearLayout).childCount).map { view.getChildAt(it) as EditText }
        values.forEachIndexed { i, v -> fields[i].setText(v) }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun playFirstFolder(index: Int) {
        row(R.id.rvFolders, 0).performClick()
        row(R.id.rvSongs, index).performClick()
        // Waits for both playback and the title, so callers can read the now-playing views right
        // away.
        Host.until { PlayerHolder.controllerOrNull()?.isPlaying == true && text(R.id.tvSongTitle).isNotEmpty() }
    }

    @Test fun firstStartOpensSettingsThenConnects() {
        // Blank user and password leave the client unconfigured, so start() should open settings
        // instead of contacting the server.
        client.saveConfig(fake.url, "", "")
        start()
        // No ping or folder request may happen before the dialog is answered.
        assertEquals(0, fake.calls("ping") + fake.calls("getMusicFolders"))
        answerDialog(fake.url, "demo", "secret", "0")
        Host.until { list(R.id.rvFolders).adapter!!.itemCount == 2 }
        assertEquals("stub 1.0 (OpenSubsonic)", text(R.id.tvServerInfo))
        assertTrue(client.isConfigured)
    }

    @Test fun startLoadsTheLibraryAndRescanReloadsIt() {
        start()
        Host.until { text(R.id.tvServerInfo).startsWith("stub") }
        assertEquals("华语", row(R.id.rvFolders, 0).text(R.id.tvFolderName))
        // The first fake folder holds two songs and the second holds none, which the empty-folder
        // case relies on.
        assertEquals("2 首", row(R.id.rvFolders, 0).text(R.id.tvFolderCount))
        assertEquals("0 首", row(R.id.rvFolders, 1).text(R.id.tvFolderCount))
        assertTrue(!shown(R.id.tvEmpty))

        click(R.id.btnRescan)
        // Read straight after the click, while the reload is still in progress and the loading
        // text is shown.
        assertEquals("正在加载曲库…", text(R.id.tvEmpty))
        // Two folder requests means the initial load plus the rescan.
        Host.until { fake.calls("getMusicFolders") == 2 && !shown(R.id.tvEmpty) }
    }

    @Test fun wrongPasswordIsShownUntilTheSettingsAreFixed() {
        client.saveConfig(fake.url, "demo", "wrong", 0)
        start()
        Host.until { text(R.id.tvServerInfo) == "用户名或密码错误" }
        // The load error stays in the empty view until settings change.
        Host.until { text(R.id.tvEmpty) == "加载失败：用户名或密码错误" && shown(R.id.tvEmpty) }

        click(R.id.btnSettings)
        answerDialog(fake.url, "demo", "secret", "320")
        Host.until { text(R.id.tvServerInfo).startsWith("stub") && list(R.id.rvFolders).adapter!!.itemCount == 2 }
        // The fourth settings field, entered as "320", is stored as the client's maxBitRate.
        assertEquals(320, client.maxBitRate)
    }

    @Test fun folderClickListsItsSongs() {
        start()
        row(R.id.rvFolders, 0).performClick()
        Host.until { text(R.id.tvCount) == "2 首" }
        assertEquals("华语", text(R.id.tvListTitle))
        val first = row(R.id.rvSongs, 0)
        assertEquals(listOf("1", "爱在西元前", "周杰伦"), listOf(R.id.tvIndex, R.id.tvTitle, R.id.tvArtist).map { first.text(it) })
        // The badge shows on the first row and is hidden on the second, whose title is a file
        // name.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tvBadge).visibility)
        val second = row(R.id.rvSongs, 1)
        assertEquals("简单爱.mp3", second.text(R.id.tvTitle))
        assertEquals(View.GONE, second.findViewById<View>(R.id.tvBadge).visibility)

        row(R.id.rvFolders, 1).performClick()
        Host.until { text(R.id.tvCount) == "0 首" }
        assertEquals("没有歌曲", text(R.id.tvEmpty))
        assertTrue(shown(R.id.tvEmpty))
    }

    @Test fun searchListsMatchesAndIgnoresAnEmptyQuery() {
        start()
        click(R.id.btnSearch)
        answerDialog("简单")
        Host.until { text(R.id.tvListTitle) == "搜索：简单" }
        assertEquals("简单爱.mp3", row(R.id.rvSongs, 0).text(R.id.tvTitle))
        // The last search3 request must carry the entered text as its query parameter.
        assertEquals("简单", fake.requests.last { it.path!!.startsWith("/rest/search3") }.requestUrl!!.queryParameter("query"))

        click(R.id.btnSearch)
        answerDialog("  ")
        // A whitespace-only query should send nothing; the wait gives a request time to appear
        // before counting.
        Host.run(200)
        assertEquals(1, fake.calls("search3"))
    }

    @Test fun songClickPlaysTheListFromThatRow() {
        start()
        playFirstFolder(1)
        val c = PlayerHolder.controllerOrNull()!!
        assertEquals(2, c.mediaItemCount)
        // Clicking row 1 queues the whole two-song folder and starts at index 1 instead of
        // queueing only that song.
        assertEquals(1, c.currentMediaItemIndex)
        assertTrue(c.currentMediaItem!!.localConfiguration!!.uri.toString().contains("/rest/stream"))
        Host.until { fake.calls("stream") > 0 }
        assertEquals("简单爱.mp3", text(R.id.tvSongTitle))
        assertEquals("周杰伦", text(R.id.tvSongArtist))
        Host.until { image(R.id.btnPlay) == R.drawable.ic_pause }
    }

    @Test fun controlsDriveThePlayer() {
        start()
        playFirstFolder(0)
        click(R.id.btnNext)
        Host.until { text(R.id.tvSongTitle) == "简单爱.mp3" }
        click(R.id.btnPrev)
        Host.until { text(R.id.tvSongTitle) == "爱在西元前" }
        click(R.id.btnPlay)
        Host.until { image(R.id.btnPlay) == R.drawable.ic_play }
        click(R.id.btnMode)
        Host.until { text(R.id.btnMode) == "列表循环" }
        assertEquals(Player.REPEAT_MODE_ALL, PlayerHolder.controllerOrNull()!!.repeatMode)
    }

    @Test fun tickShowsProgressAndDraggingSeeks() {
        start()
        playFirstFolder(0)
        // The fake song lasts 30 s, and after about a second of play the tick shows 0:01 in m:ss.
        Host.until { text(R.id.tvDuration) == "0:30" && text(R.id.tvPosition) == "0:01" }
        val bar = activity.findViewById<SeekBar>(R.id.seekBar)
        // The bar is scaled in milliseconds: 30_000 equals the 0:30 duration.
        assertEquals(30_000, bar.max)
        // fromUser = true simulates a drag; 20_000 ms should seek to 0:20.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 20_000, true)
        Host.until { text(R.id.tvPosition) == "0:20" }
    }

    @Test fun lyricsFollowTheSong() {
        start()
        playFirstFolder(0)
        Host.until { !shown(R.id.tvLyricEmpty) }
        // The lyric list is the container's first child rather than a view with an id.
        val lyrics = activity.findViewById<FrameLayout>(R.id.lyricContainer).getChildAt(0) as RecyclerView
        // The first song has two lyric lines and the second has none, so switching songs shows the
        // empty view.
        assertEquals(2, lyrics.adapter!!.itemCount)
        click(R.id.btnNext)
        Host.until { text(R.id.tvSongTitle) == "简单爱.mp3" && shown(R.id.tvLyricEmpty) }
    }

    @Test fun coverIsLoadedElseThePlaceholderShows() {
        start()
        playFirstFolder(0)
        // The first song's cover decodes to a bitmap one pixel wide; the second has no cover, so
        // the placeholder resource shows.
        Host.until { (activity.findViewById<ImageView>(R.id.ivCover).drawable as BitmapDrawable).bitmap.width == 1 }
        click(R.id.btnNext)
        Host.until { image(R.id.ivCover) == R.drawable.ic_placeholder_note }
    }

    @Test fun mediaKeysReachThePlayer() {
        start()
        playFirstFolder(0)
        // A standard media-button broadcast carrying KEYCODE_MEDIA_NEXT moves playback from index
        // 0 to 1.
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.packageName)
            .putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)))
        Host.until { PlayerHolder.currentIndex == 1 }
        // A custom steering-wheel action is sent explicitly to LeapKeyReceiver, with the key in a
        // "keyCode" extra. Play/pause pauses playback, so the button returns to the play icon.
        app.sendBroadcast(Intent("com.car.steering.KEY").setClass(app, LeapKeyReceiver::class.java)
            .putExtra("keyCode", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
        Host.until { image(R.id.btnPlay) == R.drawable.ic_play }
    }
}
