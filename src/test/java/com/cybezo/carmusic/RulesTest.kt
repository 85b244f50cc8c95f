package com.cybezo.carmusic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cybezo.carmusic.data.LyricLine
import com.cybezo.carmusic.data.RepeatMode
import com.cybezo.carmusic.data.Song
import com.cybezo.carmusic.ui.LyricView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test fun repeatModeCyclesInOrder() {
        assertEquals(listOf(RepeatMode.REPEAT_ALL, RepeatMode.REPEAT_ONE, RepeatMode.SHUFFLE, RepeatMode.SEQUENCE),
            RepeatMode.entries.map { it.next() })
    }

    @Test fun songLosslessAndDisplayTitle() {
        assertEquals(listOf(true, true, false, false), listOf("FLAC", "m4a", "mp3", "").map { Song(suffix = it).isLossless })
        assertEquals("名字", Song(title = "名字", path = "a/b.flac").displayTitle)
        assertEquals("b.flac", Song(path = "a/b.flac").displayTitle)
        assertEquals("b.flac", Song(path = "b.flac").displayTitle)
    }

    @Test fun lyricViewHighlightsTheLastLineStarted() {
        val view = LyricView(RuntimeEnvironment.getApplication())
        val rv = view.getView() as RecyclerView
        fun active(): Int {
            rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 400, 2000)
            return (0 until rv.childCount).map { rv.getChildAt(it) as TextView }
                .indexOfFirst { it.textSize == 19f * it.resources.displayMetrics.scaledDensity }
        }
        assertFalse(view.updatePosition(1000))
        view.setLines(listOf(LyricLine(1.0, "a"), LyricLine(5.2, "b"), LyricLine(10.0, "c")))
        assertFalse(view.updatePosition(500))
        assertEquals(-1, active())
        assertTrue(view.updatePosition(7000))
        assertEquals(1, active())
        assertTrue(view.updatePosition(10_000))
        assertEquals(2, active())
        assertFalse(view.updatePosition(0))
        assertEquals(2, active())
        assertTrue(view.updatePosition(1000))
        assertEquals(0, active())
    }
}
