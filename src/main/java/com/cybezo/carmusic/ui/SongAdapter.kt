package com.cybezo.carmusic.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cybezo.carmusic.data.Song
import com.cybezo.carmusic.databinding.ItemSongBinding

/**
 * 右侧歌曲列表适配器；点击某行时交出整个列表和该行下标。
 */
class SongAdapter(
    private val onClick: (List<Song>, Int) -> Unit
) : RecyclerView.Adapter<SongAdapter.VH>() {

    private var songs: List<Song> = emptyList()

    fun submit(list: List<Song>) {
        songs = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = songs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemSongBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val s = songs[position]
        holder.b.tvIndex.text = "${position + 1}"
        holder.b.tvTitle.text = s.displayTitle
        holder.b.tvArtist.text = s.artist
        holder.b.tvBadge.visibility = if (s.isLossless) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onClick(songs, position) }
    }

    class VH(val b: ItemSongBinding) : RecyclerView.ViewHolder(b.root)
}
