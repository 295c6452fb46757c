/*
 * Makes the orders menu button visible; if the menu or the item is missing, nothing happens.
 */
package com.lorvirio.lorvirio.ui

import com.lorvirio.lorvirio.R

class ShowOrdersButtonRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.HomeMenu?.findItem(R.id.menu_orders_btn)?.isVisible = true
    }
}
