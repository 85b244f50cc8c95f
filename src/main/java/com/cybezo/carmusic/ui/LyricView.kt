/*
 * Wraps a RecyclerView of lyric lines whose highlight follows a playback position. setLines resets
 * the list and the highlight. The caller then keeps passing positions to updatePosition, which
 * finds the current line by binary search, resubmits the whole list with that index marked and
 * scrolls to it unless the user is dragging. The scroll listener sets userScrolling on a drag, and
 * a delayed runnable clears it three seconds after the last scroll state change.
 */
package com.cybezo.carmusic.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cybezo.carmusic.R
import com.cybezo.carmusic.data.LyricLine

/**
 * 歌词视图
 *
 * - 当前播放的行高亮放大, 上下少许边距
 * - 播放中自动平滑滚动到当前行
 * - 用户手动滚动 3 秒后恢复自动跟随
 * - 使用二分查找当前行, O(log n)
 */
class LyricView(context: Context) {

    /**
     * clipToPadding false lets rows scroll into the 80 px top and 160 px bottom padding, so the
     * first and last lines can sit away from the edges.
     */
    private val rv: RecyclerView = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context).apply {
            stackFromEnd = false
        }
        overScrollMode = View.OVER_SCROLL_NEVER
        // Without an item animator, the full rebind on each line change redraws rows with no
        // change animation.
        itemAnimator = null
        setVerticalScrollBarEnabled(false)
        // 上下留出空白
        setPadding(0, 80, 0, 160)
        clipToPadding = false
    }

    private val adapter = LyricAdapter()

    private var lines: List<LyricLine> = emptyList()
    /**
     * -1 means no line has been reached yet.
     */
    private var activeIndex: Int = -1

    /** 用户是否正在手动滚动 (此时不要自动跟随) */
    private var userScrolling = false
    /** 恢复自动跟随 */
    private val resumeAutoScroll = Runnable { userScrolling = false }

    init {
        rv.adapter = adapter
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // Only a drag counts, not settling from smoothScrollToPosition. Each later state,
                // idle too, restarts the 3000 ms after which the runnable clears the flag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) userScrolling = true
                if (userScrolling) {
                    // Removing before posting keeps only one pending resume, so the 3000 ms count
                    // restarts from the latest state change.
                    rv.removeCallbacks(resumeAutoScroll)
                    rv.postDelayed(resumeAutoScroll, 3000)
                }
            }
        })
    }

    fun getView(): View = rv

    fun setLines(newLines: List<LyricLine>) {
        lines = newLines
        // Resetting to -1 makes the next updatePosition highlight and scroll even if it finds the
        // same index as before.
        activeIndex = -1
        adapter.submit(newLines, -1)
        scrollToPosition(0)
    }

    /**
     * 根据当前播放位置(ms)更新高亮
     * 用二分查找定位 activeIndex
     * @return 是否找到当前行
     */
    fun updatePosition(positionMs: Long): Boolean {
        if (lines.isEmpty()) return false
        // LyricLine.time is compared in seconds, so 7000 ms becomes 7.0.
        val sec = positionMs.toDouble() / 1000.0

        // 二分查找: 找到最后一个 time <= sec 的下标
        var lo = 0
        // Requires lines sorted by ascending time: with times 0, 5.2, 10.0 and 7.0 s, mid 1
        // matches (result 1, lo 2), mid 2 is too late (hi 1), and the result is 1.
        var hi = lines.size - 1
        var result = -1
        while (lo <= hi) {
            // ushr 1 halves the sum as an unsigned value, so lo + hi cannot turn negative.
            val mid = (lo + hi) ushr 1
            if (lines[mid].time <= sec) {
                result = mid
                lo = mid + 1
            } else {
                hi = mid - 1
            }
        }
        // Before the first line's time, nothing is highlighted and false is returned, with
        // activeIndex left unchanged.
        if (result < 0) return false
        // The list is resubmitted only when the line changes, not on every position update.
        if (result != activeIndex) {
            activeIndex = result
            adapter.submit(lines, result)
            // During a drag the highlight still moves, but the view is not scrolled.
            if (!userScrolling) {
                scrollToPosition(result)
            }
        }
        return true
    }

    private fun scrollToPosition(index: Int) {
        // Out-of-range indices, such as 0 on an empty list, are ignored.
        if (index in lines.indices) {
            rv.smoothScrollToPosition(index)
        }
    }

    /** RecyclerView 适配器, 用 notifyDataSetChanged 整体刷新 */
    private class LyricAdapter : RecyclerView.Adapter<LyricAdapter.VH>() {

        /**
         * Separate copies of the lines and the active index, set only through submit.
         */
        private var lines: List<LyricLine> = emptyList()
        private var active: Int = -1

        fun submit(newLines: List<LyricLine>, activeIndex: Int) {
            this.lines = newLines
            this.active = activeIndex
            // Every submit rebinds all rows, because moving the highlight changes the style of
            // rows both before and after it.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = lines.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_lyric, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val line = lines[position]
            holder.text.text = line.text

            val ctx = holder.itemView.context
            when {
                // Sizes are in sp: the current line is 19, earlier lines are 14 and later lines
                // are 15, each with its own color.
                position == active -> {
                    holder.text.setTextColor(ctx.getColor(R.color.lyric_current))
                    holder.text.setTextSize(19f)
                }
                position < active -> {
                    holder.text.setTextColor(ctx.getColor(R.color.lyric_past))
                    holder.text.setTextSize(14f)
                }
                else -> {
                    holder.text.setTextColor(ctx.getColor(R.color.lyric_normal))
                    holder.text.setTextSize(15f)
                }
            }
        }

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val text: TextView = v.findViewById(R.id.tvLyricLine)
        }
    }
}
