/*
 * Orders songs by ascending track value, using compareValues on each song's track.
 */
package com.cybezo.carmusic.net

import com.cybezo.carmusic.data.Song

/** 按曲目序号排序。 */
private class TrackComparator : Comparator<Song> {
    override fun compare(a: Song, b: Song): Int = compareValues(a.track, b.track)
}
