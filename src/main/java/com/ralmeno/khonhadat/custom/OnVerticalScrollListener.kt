package com.ralmeno.khonhadat.custom

import androidx.recyclerview.widget.RecyclerView

/**
 * Reports a downward scroll that has reached the end of the list, so screens can load the next
 * page there.
 */
abstract class OnVerticalScrollListener : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // dy > 0 means the user scrolled down; canScrollVertically(1) is false at the bottom.
        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
            onScrolledToBottom()
        }
    }

    open fun onScrolledToBottom() {}
}
