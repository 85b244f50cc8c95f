/*
 * Shows the folder list with a song count for each row and highlights the selected folder. submit
 * replaces the list, while setSelected and setCounts rebind only the rows they touch, which they
 * find by folder id. Counts from setCounts are kept across submit calls and take precedence over
 * the folder's own songCount.
 */
package com.cybezo.carmusic.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cybezo.carmusic.R
import com.cybezo.carmusic.data.Folder

/**
 * 左侧文件夹列表适配器
 */
class FolderAdapter(
    private val onClick: (Folder) -> Unit
) : RecyclerView.Adapter<FolderAdapter.VH>() {

    /**
     * Row order follows this list; lookups by id scan it linearly.
     */
    private var folders: List<Folder> = emptyList()
    /** folderId -> 歌曲数 */
    private val songCounts = mutableMapOf<String, Int>()
    /**
     * Null means no row is highlighted.
     */
    private var selectedId: String? = null

    fun submit(list: List<Folder>) {
        folders = list
        // Rebinds every row, since the new list may differ in length and order.
        notifyDataSetChanged()
    }

    fun setSelected(id: String?) {
        // Setting the same id again triggers no rebind.
        if (selectedId != id) {
            val old = selectedId
            selectedId = id
            // Rebinds both the old and the new selected row; a null, or an id not in the list, is
            // skipped.
            listOfNotNull(old, id).forEach { fid ->
                val idx = folders.indexOfFirst { it.id == fid }
                if (idx >= 0) notifyItemChanged(idx)
            }
        }
    }

    fun setCounts(folderId: String, count: Int) {
        // The map is never cleared, so a stored count also applies after a later submit.
        songCounts[folderId] = count
        // 仅刷新该 item
        val idx = folders.indexOfFirst { it.id == folderId }
        if (idx >= 0) notifyItemChanged(idx)
    }

    override fun getItemCount() = folders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val f = folders[position]
        val ctx = holder.itemView.context
        holder.name.text = f.name
        // A count from setCounts wins; otherwise the folder's own songCount is shown.
        val count = songCounts[f.id] ?: f.songCount
        holder.count.text = "$count 首"

        // The selected row gets a different background and name color; all others get the
        // defaults.
        val selected = f.id == selectedId
        holder.itemView.setBackgroundColor(
            ctx.getColor(if (selected) R.color.bg_item_sel else R.color.bg_left)
        )
        holder.name.setTextColor(
            ctx.getColor(if (selected) R.color.ncm_red_light else R.color.text_primary)
        )
        // The listener captures this position's Folder, so it must be set again on each bind.
        holder.itemView.setOnClickListener { onClick(f) }
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val name: TextView = v.findViewById(R.id.tvFolderName)
        val count: TextView = v.findViewById(R.id.tvFolderCount)
    }
}
