package com.cybezo.carmusic.data

import com.google.gson.annotations.SerializedName

data class Album(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("artist") val artist: String = "",
    @SerializedName("artistId") val artistId: String = "",
    @SerializedName("songCount") val songCount: Int = 0,
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("coverArt") val coverArt: String = "",
    @SerializedName("year") val year: Int = 0
)
