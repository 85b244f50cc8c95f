/*
 * Lists the playback repeat modes, each with a display label, and steps through them in declared
 * order.
 */
package com.cybezo.carmusic.data

enum class RepeatMode(val label: String) {
    SEQUENCE("顺序"),
    REPEAT_ALL("列表循环"),
    REPEAT_ONE("单曲循环"),
    SHUFFLE("随机");

    /**
     * Returns the next mode by ordinal. After SHUFFLE (ordinal 3) there is no index 4, so it wraps
     * back to SEQUENCE.
     */
    fun next(): RepeatMode = entries.getOrElse(ordinal + 1) { SEQUENCE }
}
