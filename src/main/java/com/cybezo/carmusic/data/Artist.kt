package com.cybezo.carmusic.data

import com.google.gson.annotations.SerializedName

data class Artist(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("albumCount") val albumCount: Int = 0,
    @SerializedName("coverArt") val coverArt: String = ""
)
