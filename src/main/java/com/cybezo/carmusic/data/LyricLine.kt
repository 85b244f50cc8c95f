/*
 * Holds one lyric line and its time, read from the JSON keys "t" and "text".
 */
package com.cybezo.carmusic.data

import com.google.gson.annotations.SerializedName

data class LyricLine(
    @SerializedName("t") val time: Double = 0.0,
    @SerializedName("text") val text: String = ""
)
