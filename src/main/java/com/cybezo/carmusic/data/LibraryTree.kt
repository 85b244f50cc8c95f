package com.cybezo.carmusic.data

/** 曲库树：文件夹 -> 艺人 -> 专辑，各 Map 以 Folder.id 为键。 */
data class LibraryTree(
    val folders: List<Folder> = emptyList(),
    val artistsByFolder: Map<String, List<Artist>> = emptyMap(),
    val albumsByFolder: Map<String, List<Album>> = emptyMap(),
    val countByFolder: Map<String, Int> = emptyMap()
)
