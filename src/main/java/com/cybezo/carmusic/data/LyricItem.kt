package com.cybezo.carmusic.data

import com.google.gson.annotations.SerializedName

/** structuredLyrics 中的一项；lines 取自 JSON 的 "line"。 */
data class LyricItem(
    @SerializedName("displayArtist") val displayArtist: String = "",
    @SerializedName("displayTitle") val displayTitle: String = "",
    @SerializedName("lang") val lang: String = "",
    @SerializedName("offset") val offset: Int = 0,
    @SerializedName("synced") val synced: Boolean = false,
    @SerializedName("line") val lines: List<LyricLine> = emptyList(),
    @SerializedName("value") val value: String = ""
)
