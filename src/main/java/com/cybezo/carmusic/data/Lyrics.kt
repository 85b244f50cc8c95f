/*
 * Groups structured lyric items with the artist and title to display alongside them.
 */
package com.cybezo.carmusic.data

import com.google.gson.annotations.SerializedName

data class Lyrics(
    @SerializedName("structuredLyrics") val structuredLyrics: List<LyricItem> = emptyList(),
    @SerializedName("displayArtist") val displayArtist: String = "",
    @SerializedName("displayTitle") val displayTitle: String = ""
)
