package com.lorvirio.lorvirio.ui

import android.widget.GridLayout
import android.widget.LinearLayout

import com.lorvirio.lorvirio.util.MainUtils

import kotlin.jvm.internal.Ref

/**
 * Runs the per-game layout step; any failure inside, including a params cast or addView error, is
 * swallowed by runCatching.
 */
class GameLayoutRunnable(
    private val ref: Ref.ObjectRef<*>,
    private val activity: MainActivity,
    private val layout: GridLayout,
    private val first: String,
    private val second: String,
    private val third: String,
) : Runnable {
    override fun run() {
        runCatching {
            val p = ref.element as LinearLayout.LayoutParams

            val gamesSize = MainUtils.gamesSize(activity.estimatedGamesCount)

            p.width = gamesSize
            // Right and bottom margins scale with the tile width, e.g. width 300 gives right
            // margin 20 and bottom margin 8.
            p.setMargins(0, 0, gamesSize / 15, gamesSize / 35)

            layout.addView(
                activity.makeLayout(first, second, third),
                ref.element as LinearLayout.LayoutParams
            )
        }
    }
}
