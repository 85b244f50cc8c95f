package com.cybezo.carmusic.data

import com.google.gson.annotations.SerializedName

data class Folder(
    @SerializedName("id") val id: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("songCount") val songCount: Int = 0,
    @SerializedName("albumCount") val albumCount: Int = 0,
    @SerializedName("artist") val artist: String = ""
)
