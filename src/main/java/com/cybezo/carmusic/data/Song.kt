/*
 * Describes one song using its JSON fields, plus two values computed from them: whether the file
 * suffix is a lossless format, and a title that falls back to the file path.
 */
package com.cybezo.carmusic.data

import com.google.gson.annotations.SerializedName

data class Song(
    @SerializedName("id") val id: String = "",
    @SerializedName("parent") val parent: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("album") val album: String = "",
    @SerializedName("artist") val artist: String = "",
    @SerializedName("track") val track: Int = 0,
    @SerializedName("year") val year: Int = 0,
    @SerializedName("genre") val genre: String = "",
    @SerializedName("coverArt") val coverArt: String = "",
    @SerializedName("size") val size: Long = 0,
    @SerializedName("contentType") val contentType: String = "",
    @SerializedName("suffix") val suffix: String = "",
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("bitRate") val bitRate: Int = 0,
    @SerializedName("path") val path: String = "",
    @SerializedName("isDir") val isDir: Boolean = false,
    @SerializedName("hasLyrics") val hasLyrics: Boolean = false
) {
    /**
     * The suffix is lowercased first, so "FLAC" matches. Any "m4a" counts as lossless whatever it
     * contains, and an empty suffix never matches.
     */
    val isLossless: Boolean get() = suffix.lowercase() in setOf("flac", "ape", "wav", "alac", "m4a", "aiff", "dsf", "wv")
    /**
     * A blank title falls back to the last path segment, so "Music/a/b.flac" gives "b.flac". A
     * path with no '/' is used whole.
     */
    val displayTitle: String get() = title.ifBlank { path.substringAfterLast('/') }
}
