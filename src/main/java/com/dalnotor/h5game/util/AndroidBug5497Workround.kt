package com.dalnotor.h5game.util

import android.app.Activity
import android.graphics.Rect
import android.widget.FrameLayout

/**
 * In full screen the window does not resize for the soft keyboard: this fits the content to the
 * part left visible while the keyboard shows, and gives it the whole height back after.
 */
object AndroidBug5497Workround {

    fun assistActivity(activity: Activity) {
        // The first child of the content frame is the activity's own layout, so call this after
        // setContentView.
        val content = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
        var usableHeightPrevious = 0
        content.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { content.getWindowVisibleDisplayFrame(it) }.bottom
            // requestLayout starts another layout pass; acting only on a change keeps that from
            // looping.
            if (visible != usableHeightPrevious) {
                val fullHeight = content.rootView.height
                // Root 2000, visible 1200: 800 is above 500, so keyboard open, height 1200.
                // Visible 1900: full 2000.
                content.layoutParams.height = if (fullHeight - visible > fullHeight / 4) visible else fullHeight
                content.requestLayout()
                usableHeightPrevious = visible
            }
        }
    }
}
